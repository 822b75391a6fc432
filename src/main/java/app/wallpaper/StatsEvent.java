package app.wallpaper;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Every event name the app records. The developer events (dev_*) are sent while dev_statistic is
 * on or the cached event list names them, the others always; important events are also kept apart
 * (the JSON file) or uploaded at once.
 */
public enum StatsEvent {
    dev_process_start(false),
    dev_process_end(false),
    dev_exit(false),
    dev_service_start(false),
    dev_service_bind(false),
    dev_service_create(false),
    dev_service_end(false),
    dev_download_stat(false),
    lockscreen_timing(false),
    apk_download_fail(true),
    get_plugin_update(true),
    offline_plugin_download(true),
    offline_plugin_download_end(true),
    use_plugin(true),
    lockscreen_share(true),
    lockscreen_unlock_type(true);

    private static final Set<String> registeredNames = new CopyOnWriteArraySet<String>();
    private static final Set<String> importantNames = new CopyOnWriteArraySet<String>();

    private final boolean important;

    StatsEvent(boolean important) {
        this.important = important;
    }

    /**
     * Null for a name that is no constant.
     */
    public static StatsEvent fromName(String name) {
        for (StatsEvent event : values()) {
            if (event.name().equals(name)) {
                return event;
            }
        }
        return null;
    }

    public static boolean isEnabledEvent(StatsEvent event) {
        return event != null && (!event.name().startsWith("dev_") || FeatureSwitch.dev_statistic.isEnabled()
                || registeredNames.contains(event.name()));
    }

    public static boolean isImportant(String name) {
        StatsEvent event = fromName(name);
        return (event != null && event.important) || importantNames.contains(name);
    }

    /**
     * Names from the cached event list: each is sent, also a developer event.
     */
    public static void registerAll(Set names) {
        for (Object name : names) {
            registeredNames.add(String.valueOf(name));
        }
    }

    /**
     * Name to level from the cached list: a level of "1" or "true" makes the event important.
     */
    public static void registerMap(Map levels) {
        for (Object key : levels.keySet()) {
            String level = String.valueOf(levels.get(key));
            if ("1".equals(level) || "true".equalsIgnoreCase(level)) {
                importantNames.add(String.valueOf(key));
            }
        }
    }
}
