package app.wallpaper;

/**
 * Receives the user's answer to a download dialog (DialogProvider).
 */
public interface DialogCallback extends PluginMarker {
    void onAnswer(boolean accepted);
}
