/*
 * Schedules Runnables to run now, at a time or after a delay. It also cancels, removes or checks
 * Runnables that are already scheduled.
 */
package app.wallpaper;

public interface RunnableScheduler {
    void cancel(Runnable runnable);

    boolean isScheduled(Runnable runnable);

    void post(Runnable runnable);

    boolean postAtTime(Runnable runnable, long millis);

    boolean postDelayed(Runnable runnable, long millis);

    boolean removeCallbacks(Runnable runnable);

    boolean removeCallbacksDelayed(Runnable runnable, long millis);
}
