/*
 * The entry point for logging user-action statistics. currentMap hands out a new real map when the
 * event sender is enabled, and otherwise a shared no-op map. log and endTiming set the event name,
 * plus timing stamps when asked. They then submit the map's data to the event sender if StatsEvent
 * enables that event. Started timings are tracked by name, so starting one again first sends an
 * end for the open one.
 */
package app.wallpaper;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class UaStatistics {
    /**
     * Names of events whose timing has started and not yet ended. Being copy-on-write, the set can
     * be read and changed from several threads without locking.
     */
    private static Set activeTimers;
    private static Logger logger;
    /**
     * The shared no-op map. It is compared by identity so that all further work is skipped.
     */
    private static StatisticData nullMap;
    static {
        logger = LoggerFactory.getLogger(UaStatistics.class);
        activeTimers = new CopyOnWriteArraySet();
        nullMap = new NullUaMap();
    }

    public static StatisticData currentMap() {
        return AppContext.getEventSender().isEnable() ? new UaMapImpl() : nullMap;
    }

    public static void log(String name, StatisticData map) {
        logInternal(name, map, false);
    }

    private static void logInternal(String name, StatisticData map, boolean bTiming) {
        // StatisticUtil receives the event first, whatever the map is, even the no-op map or null.
        StatisticUtil.sendEvent(name, map);
        if (map != nullMap) {
            if (map == null) {
                // A null map is replaced by a fresh one from currentMap, which can itself be the
                // no-op map.
                map = currentMap();
            }
            if (bTiming) {
                map.put("ua_timing_start", String.valueOf(System.currentTimeMillis()));
                if (name != null) {
                    // Starting the same timer twice closes the first one: an end event with a
                    // fresh map is sent before the new start.
                    if (activeTimers.contains(name)) {
                        endTiming(name, null);
                    }
                    activeTimers.add(name);
                }
            }
            sendEvent(name, map);
        }
    }

    public static void log(StatsEvent event, StatisticData map) {
        logInternal(event.name(), map, false);
    }

    public static void log(StatsEvent event, StatisticData map, boolean bTiming) {
        logInternal(event.name(), map, bTiming);
    }

    public static void endTiming(String name, StatisticData map) {
        if (map != nullMap) {
            if (map == null) {
                map = currentMap();
            }
            if (name != null) {
                activeTimers.remove(name);
            }
            map.put("ua_timing_end", String.valueOf(System.currentTimeMillis()));
            sendEvent(name, map);
        }
    }

    public static void endTiming(StatsEvent event, StatisticData map) {
        endTiming(event.name(), map);
    }

    private static void sendEvent(String name, StatisticData map) {
        if (name != null) {
            // The name is put under ua_event last, so it overrides any earlier value. Events that
            // StatsEvent does not enable are only logged at debug level.
            if (StatsEvent.isEnabledEvent(StatsEvent.fromName(name))) {
                map.put("ua_event", name);
                AppContext.getEventSender().submit(map.getData());
                return;
            }
            logger.debug("leve close event {}", name);
        } else {
            // A null name is logged as an error and nothing is submitted.
            logger.error(LogOwner.nibaogang, "event is null");
        }
    }
}
