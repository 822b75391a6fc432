package app.wallpaper;

import java.util.Timer;

/**
 * In-process timer of one task (third-party mode), on a daemon thread.
 */
public class TaskTimer extends Timer {
    public TaskTimer() {
        super("TaskTimer", true);
    }
}
