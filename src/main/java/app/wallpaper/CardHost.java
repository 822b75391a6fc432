package app.wallpaper;

import com.selrorix.plugin.card.impl.ICard;
import com.selrorix.plugin.card.impl.IEvent;

/**
 * Exposes a primary and a secondary CardPlugin2. createCard builds an ICard from two strings.
 */
public abstract interface CardHost extends PluginModule
{
  public abstract ICard getCard();

  public abstract String getText(String key);

  public abstract void setText(String text);

  public abstract void reset();

  public abstract CardPlugin2 getSecondaryPlugin();

  public abstract CardPlugin2 getPrimaryPlugin();

  public abstract ICard createCard(String first, String second);

  public abstract EventData getEventData();

  public abstract IEvent getEvent(String name);

  public abstract void refresh();
}
