/*
 * Declares a plugin module that supplies resources and an action map.
 */
package app.wallpaper;

public interface CardDataSource extends PluginModule {
    public ResourceSet getResources();

    public IntentReceiver getActionMap();
}
