package app.wallpaper;

/**
 * Listener handed to the password panel.
 */
public interface PasswordCallback {
}
