package app.wallpaper;

/**
 * Cached event levels (key = event name, value = level).
 */
public class InstalledEventCache extends PreferenceStore2 {
    public InstalledEventCache() {
        super("ua_event_level");
    }
}
