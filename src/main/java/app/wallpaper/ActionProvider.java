/*
 * A card holder that builds one action from a given action map.
 */
package app.wallpaper;

import com.selrorix.plugin.card.impl.action.IAction;
import com.selrorix.plugin.card.impl.action.IActionMap;

public interface ActionProvider extends CardHolder {
    IAction createAction(IActionMap actionMap);
}
