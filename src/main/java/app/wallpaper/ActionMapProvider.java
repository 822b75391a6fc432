/*
 * A card holder that also gives out an action map on request.
 */
package app.wallpaper;

import com.selrorix.plugin.card.impl.action.IActionMap;

public interface ActionMapProvider extends CardHolder {
    IActionMap getActionMap();
}
