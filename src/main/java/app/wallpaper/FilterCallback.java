package app.wallpaper;

/**
 * Callback handed to a view controller together with its action filter.
 */
public interface FilterCallback {
}
