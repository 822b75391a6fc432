/*
 * Module keeping a raw List that can be read, replaced or appended to, and accepting EventData.
 */
package app.wallpaper;

import java.util.List;

public abstract interface ListHolder extends PluginModule
{
  public abstract void addItems(List items);

  public abstract void addEvent(EventData eventData);

  public abstract List getItems();

  public abstract void setItems(List items);
}
