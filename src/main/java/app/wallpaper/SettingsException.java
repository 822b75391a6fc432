package app.wallpaper;

/**
 * A settings file that cannot be parsed.
 */
public class SettingsException extends Exception {
}
