package app.wallpaper;

/**
 * Thread priority classes of download work, highest first.
 */
public enum ThreadPriority {
    UI_TOP,
    UI_LOW,
    DEFAULT,
    BG_TOP,
    BG_LOW
}
