package app.wallpaper;

/**
 * A component node rejects a child or a value.
 */
public class NodeException extends Exception {
}
