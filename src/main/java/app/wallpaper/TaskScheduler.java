package app.wallpaper;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's threads: one executor for background work, and the main looper's handler for work on
 * the UI thread and for every delayed call, so that cancel removes a runnable wherever it waits.
 */
public class TaskScheduler {
    private static TaskScheduler instance;

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized void start() {
        if (instance == null) {
            instance = new TaskScheduler();
        }
    }

    public static TaskScheduler getInstance() {
        start();
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public void submit(Runnable runnable) {
        executor.execute(runnable);
    }

    public void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public void runOnUiThread(Runnable runnable) {
        runOnMainThread(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postAtTime(runnable, runnable, SystemClock.uptimeMillis() + delayMillis);
    }

    public void schedule(Runnable runnable, long delayMillis) {
        postDelayed(runnable, delayMillis);
    }

    public void scheduleDelayed(Runnable runnable, long delayMillis) {
        postDelayed(runnable, delayMillis);
    }

    /**
     * Runs the runnable on the executor once the delay has passed.
     */
    public void executeDelayed(Runnable runnable, int delayMillis) {
        mainHandler.postAtTime(() -> executor.execute(runnable), runnable, SystemClock.uptimeMillis() + delayMillis);
    }

    public void cancel(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
        mainHandler.removeCallbacksAndMessages(runnable);
    }
}
