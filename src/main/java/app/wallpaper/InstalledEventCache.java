package app.wallpaper;

/**
 * Cached event levels (key = event name, value = level).
 */
public class InstalledEventCache extends SharedPrefsStore {
    public InstalledEventCache() {
        super("ua_event_level");
    }
}
