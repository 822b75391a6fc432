/*
 * Builds an action map for the battery_change event that carries a fixed action name and an
 * integer "power" value, both given at construction.
 */
package app.wallpaper;

import com.selrorix.plugin.card.impl.action.ActionCreator;
import com.selrorix.plugin.card.impl.action.IActionMap;

public class BatteryChangeTrigger  implements ActionMapProvider {
    
    private String actionName;
    private int power;
    
    public BatteryChangeTrigger(String actionName, int power) {
        this.actionName = actionName;
        this.power = power;
    }

    @Override
    public IActionMap getActionMap() {
        IActionMap actionMap = ActionCreator.createActionMap();
        actionMap.setAction(actionName);
        actionMap.setEvent(EventType.battery_change.name());
        // The power value travels under the key "power" as an integer action, so power 80 gives
        // "power" mapped to 80.
        actionMap.put("power", ActionCreator.createIntegerAction(power));
        
        return actionMap;
    }

    @Override
    public EventType getCardData() {
        return EventType.battery_change;
    }
}
