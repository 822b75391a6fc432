package app.wallpaper;

/**
 * Second sink of every statistics event, also those recorded while the event sender is off: the
 * event name goes to the log.
 */
public class StatisticUtil {
    private static final Logger logger = LoggerFactory.getLogger(StatisticUtil.class);

    public static void sendEvent(String name, StatisticData map) {
        logger.debug("statistic event:{} data:{}", name, map != null ? map.getData() : null);
    }
}
