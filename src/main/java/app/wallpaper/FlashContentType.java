package app.wallpaper;

/**
 * The kinds of flash content. An unknown or null name gives null.
 */
public enum FlashContentType {
    flash_content,
    panel,
    wallpaper_recommended;

    public static FlashContentType fromName(String name) {
        try {
            return valueOf(name);
        } catch (Exception e) {
            return null;
        }
    }
}
