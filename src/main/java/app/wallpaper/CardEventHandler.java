/*
 * Declares a configurable plugin module that starts and receives typed events.
 */
package app.wallpaper;

public interface CardEventHandler extends ConfigHolder, PluginModule {
    void onStart();

    void onEvent(String type, int what, String data);
}
