package app.wallpaper;

/**
 * A record the crypto service stores and loads under a name and key.
 */
public interface DataRecord {
}
