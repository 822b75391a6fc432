package app.wallpaper;

/**
 * The form a bean is stored in.
 */
public enum StorageType {
    xml
}
