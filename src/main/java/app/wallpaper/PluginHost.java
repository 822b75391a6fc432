/*
 * Module that registers and unregisters PluginMarker objects and exposes an IntentReceiver.
 */
package app.wallpaper;

public abstract interface PluginHost extends PluginModule
{
  public abstract void register(PluginMarker marker);

  public abstract void unregister(PluginMarker marker);

  public abstract IntentReceiver getReceiver();
}
