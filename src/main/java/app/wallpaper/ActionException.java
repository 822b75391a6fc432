package app.wallpaper;

/**
 * An action map that cannot answer a call.
 */
public class ActionException extends RuntimeException {
    public ActionException(String message) {
        super(message);
    }
}
