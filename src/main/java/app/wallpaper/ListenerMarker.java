package app.wallpaper;

/**
 * Marker interface without methods, used only for type checks.
 */
public interface ListenerMarker {

    // marker interface.
}
