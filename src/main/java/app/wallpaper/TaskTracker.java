package app.wallpaper;

/**
 * Logs each task handed to the task service.
 */
public class TaskTracker {
    private static final Logger log = LoggerFactory.getLogger(TaskTracker.class);

    public static void track(SelrorixTask task) {
        log.info("track task:{} type:{} delay:{} cycle:{}", task.getClass().getSimpleName(), task.getInfo(),
                task.getDelay(), task.getCycleInterval());
    }
}
