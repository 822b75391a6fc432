package app.wallpaper;

/**
 * Single-method action with no arguments and no result.
 */
public interface Action {

    void execute();
}
