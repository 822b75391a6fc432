package app.wallpaper;

/**
 * Marker interface with no methods. Types implement it only to be recognised by type.
 */
public interface TaskMarker {

    // no methods, marker interface.
}
