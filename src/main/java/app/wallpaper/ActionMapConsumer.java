/*
 * A card holder that is handed an action map through applyActions.
 */
package app.wallpaper;

import com.selrorix.plugin.card.impl.action.IActionMap;

public interface ActionMapConsumer extends CardHolder {
    void applyActions(IActionMap actionMap);
}
