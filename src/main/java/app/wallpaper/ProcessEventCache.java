package app.wallpaper;

/**
 * Cached names of the events this process sends (key = event name).
 */
public class ProcessEventCache extends SharedPrefsStore {
    public ProcessEventCache() {
        super("ua_process_event");
    }
}
