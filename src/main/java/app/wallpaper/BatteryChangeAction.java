/*
 * Maps a card action named "switch_on", "switch_off", "pause" or "resume" onto the matching call
 * on the shared BatteryChangeReceiver instance. It hands the same action map back as the result
 * and registers for the battery_change event.
 */
package app.wallpaper;

import com.fenrovel.component.wallpaper.jni.BatteryChangeReceiver;
import com.selrorix.plugin.card.impl.action.IAction;
import com.selrorix.plugin.card.impl.action.IActionMap;

public class BatteryChangeAction implements ActionProvider {

    @Override
    public IAction createAction(IActionMap actionMap) {
        return handleAction(actionMap);
    }

    /**
     * Any other action name, including null, makes no receiver call, and the map is returned
     * unchanged either way.
     */
    public IActionMap handleAction(IActionMap actionMap) {
        String action = actionMap.getAction();
        
        if("switch_on".equals(action)){
            BatteryChangeReceiver.getInstance().switchOn();
        } else if ("switch_off".equals(action)) {
            BatteryChangeReceiver.getInstance().switchOff();
        } else if ("pause".equals(action)) {
            BatteryChangeReceiver.getInstance().pause();
        } else if ("resume".equals(action)) {
            BatteryChangeReceiver.getInstance().resume();
        }
        return actionMap;
    }
    
    @Override
    public EventType getCardData() {
        return EventType.battery_change;

    }
}
