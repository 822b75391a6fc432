/*
 * A plugin that also exposes its card, its event, an int priority, a summary and a title.
 */
package app.wallpaper;

import com.selrorix.plugin.card.impl.ICard;
import com.selrorix.plugin.card.impl.IEvent;
import com.selrorix.plugin.card.impl.IPlugin;

public interface LoadedPlugin extends IPlugin {
    ICard getCard();

    IEvent getEvent();

    int getPriority();

    String getSummary();

    String getTitle();
}
