package app.wallpaper;

import com.selrorix.plugin.card.impl.ICard;
import com.selrorix.plugin.card.impl.IEvent;

/**
 * Exposes a primary and a secondary LoadedPlugin. createCard builds an ICard from two strings.
 */
public abstract interface CardHost extends PluginModule
{
  public abstract ICard getCard();

  public abstract String getCardPackage(String key);

  public abstract void installApkFile(String text);

  public abstract void copyApks();

  public abstract LoadedPlugin getExtPlugin();

  public abstract LoadedPlugin getCurrentPlugin();

  public abstract ICard loadCard(String first, String second);

  public abstract EventData getCardPlugins();

  public abstract IEvent getEvent(String name);

  public abstract void startLockerService();
}
