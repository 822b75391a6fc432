/*
 * Tests one plugin action and tells the caller whether to accept it.
 */
package app.wallpaper;

import com.selrorix.plugin.card.impl.action.IAction;

public interface ActionFilter {
    boolean accept(IAction action);
}
