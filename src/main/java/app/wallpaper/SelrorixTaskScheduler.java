package app.wallpaper;

import android.content.Intent;

import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one TaskTimer per task, keyed by task.getRequestCode(). cancel() finds timers by that key.
 */
public class SelrorixTaskScheduler {
    static Logger logger = LoggerFactory.getLogger(SelrorixTaskScheduler.class);
    /**
     * A concurrent map, because delayed timer tasks remove their own entries from timer threads.
     */
    static Map timers = new ConcurrentHashMap();

    private SelrorixTaskScheduler() {
    }

    private static SelrorixTaskScheduler instance;

    //手动重置Schedule
    public static void reset() {
        if (instance != null) {
            instance = null;
        }
    }

    public static SelrorixTaskScheduler getInstance() {
        if (instance == null) {
            instance = new SelrorixTaskScheduler();
        }
        return instance;
    }

    public void cancel(SelrorixTask task) {
        TaskTimer selrorixTimer = (TaskTimer) timers.get(task.getRequestCode());
        if (selrorixTimer != null) {
            selrorixTimer.cancel();
            timers.remove(task.getRequestCode());
        } else {
            logger.error(LogOwner.songwenjun, "selrorixTimer == null!");
        }
    }

    /**
     * @param task
     * @param intent
     * @param isCycleOrDelay cycle-->true, delay--->false
     */
    public void schedule(final SelrorixTask task, Intent intent, boolean isCycleOrDelay) {

        if (task == null) {
            logger.error(LogOwner.songwenjun, "selrorix task is null!");
            return;
        }

        long time;
        // True uses getCycleInterval as the repeat period. False uses getDelay as a one-shot delay.
        // Both are in milliseconds.
        if (isCycleOrDelay) {
            time = task.getCycleInterval();
        } else {
            time = task.getDelay();
        }

        logger.debug("SelrorixTaskService schedule task={}, isCycleOrDelay={},time={},requestCode={}",
                task.getInfo(), isCycleOrDelay, time, task.getRequestCode());

        TaskTimer selrorixTimer = new TaskTimer();
        if (isCycleOrDelay) {
            // Tags the caller's intent so SelrorixTaskRunnable does not schedule the cycle again.
            intent.putExtra("has_exe_tag", "exe_cycle");
            logger.info("[SelrorixTaskService] [next awake intervalMillis] [" + time + "]");
            selrorixTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    logger.debug("task run");
                    try {
                        // Exceptions are caught so the Timer thread survives for later runs.
                        task.run(AppContext.getContext());
                    } catch (Exception e) {
                        logger.error(LogOwner.nibaogang,
                                e);
                    }
                }
            }, 0, time);
        } else {
            intent.putExtra("has_exe_tag", "exe_delay");
            selrorixTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    logger.debug("task run");
                    try {
                        task.run(AppContext.getContext());
                    } catch (Exception e) {
                        logger.error(LogOwner.nibaogang,
                                e);
                    }
                    //移除该timer
                    timers.remove(task.getRequestCode());
                }
            }, time);
        }

        TaskTimer oldTimer = (TaskTimer) timers.put(task.getRequestCode(), selrorixTimer);
        if (oldTimer != null) {
            oldTimer.cancel();
        }
    }
}
