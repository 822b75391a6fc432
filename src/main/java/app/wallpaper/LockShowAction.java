/*
 * Answers the engine's check action by adding a boolean to the same action map and returning it;
 * this provider is tied to the lua_notify_show event.
 */
package app.wallpaper;

import com.selrorix.plugin.card.impl.action.ActionCreator;
import com.selrorix.plugin.card.impl.action.IAction;
import com.selrorix.plugin.card.impl.action.IActionMap;

/**
 * Answers the wallpaper's "check" whether the lock screen is showing
 * (com.selrorix.lockscreen.check.show).
 */
public class LockShowAction implements ActionProvider {
    @Override
    public IAction createAction(IActionMap actionMap) {
        if ("check".equals(actionMap.getAction())) {
            // isShowing yields a Boolean that may be null; Boolean.TRUE.equals turns null into
            // false.
            Boolean showing = AppContext.getLockScreenProvider().isShowing();
            actionMap.put("com.selrorix.lockscreen.check.show", ActionCreator.createBooleanAction(Boolean.TRUE.equals(showing)));
        }
        return actionMap;
    }

    @Override
    public EventType getCardData() {
        return EventType.lua_notify_show;
    }
}
