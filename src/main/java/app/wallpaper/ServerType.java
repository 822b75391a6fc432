package app.wallpaper;

/**
 * The server a request goes to.
 */
public enum ServerType {
    java_server
}
