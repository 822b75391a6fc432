/*
 * Passes a client's action map to the service's handleClientAction under the binder key fixed at
 * construction. Any exception is logged and gives a null result.
 */
package app.wallpaper;

import com.selrorix.plugin.card.impl.action.IAction;
import com.selrorix.plugin.card.impl.action.IActionMap;

class EventCallback implements ActionResolver {
    final String binderKey;
    final WallpaperIpcStub outer;

    EventCallback(WallpaperIpcStub stub, String key) {
        outer = stub;
        binderKey = key;
    }

    @Override
    public IAction resolveAction(IActionMap actionMap) {
        IAction action = null;
        try {
            outer.owner.log.debug("notify binderKey:{} event:{}", binderKey, actionMap.getEvent());
            action = outer.owner.handleClientAction(binderKey, actionMap);
        } catch (Exception e) {
            outer.owner.log.error(LogOwner.zhangbo, e);
        }
        // The result is null when no client is bound under the key or when the call failed.
        return action;
    }
}
