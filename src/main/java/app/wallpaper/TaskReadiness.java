package app.wallpaper;

import android.os.SystemClock;

/**
 * Task bookkeeping kept across processes: which auto-start types were started since the device
 * booted (their alarms live until the next boot), when the tasks were first set up, and when each
 * timed type last ran.
 */
public class TaskReadiness extends SharedPrefsStore {
    private static final String FIRST_TIME = "first_time";

    public TaskReadiness() {
        super("task_readiness", true);
    }

    private static long bootTime() {
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

    /**
     * Drops the started mark of a type when it was set before the last boot.
     */
    public void refresh(TaskType type) {
        if (contains("started_" + type) && getLong("started_" + type, 0L) < bootTime()) {
            removeAndCommit("started_" + type);
        }
    }

    public boolean isStarted(TaskType type) {
        return contains("started_" + type);
    }

    public void markStarted(TaskType type) {
        putLongAndCommit("started_" + type, System.currentTimeMillis());
    }

    /**
     * Records the time the tasks were first set up; later calls keep it.
     */
    public void init() {
        if (!contains(FIRST_TIME)) {
            putLongAndCommit(FIRST_TIME, System.currentTimeMillis());
        }
    }

    public boolean isReady() {
        return contains(FIRST_TIME);
    }

    /**
     * True, and the run recorded, when the type has a period and that period has passed since its
     * last run (or it never ran).
     */
    public boolean shouldRun(TaskType type, long period) {
        if (period <= 0) {
            return false;
        }
        long now = System.currentTimeMillis();
        long last = getLong("last_run_" + type, 0L);
        if (contains("last_run_" + type) && now - last < period && last <= now) {
            return false;
        }
        putLongAndCommit("last_run_" + type, now);
        return true;
    }
}
