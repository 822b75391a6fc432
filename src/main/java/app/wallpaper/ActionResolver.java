/*
 * Turns a given action map into a single action and returns it.
 */
package app.wallpaper;

import com.selrorix.plugin.card.impl.action.IAction;
import com.selrorix.plugin.card.impl.action.IActionMap;

public interface ActionResolver {
    IAction resolveAction(IActionMap actionMap);
}
