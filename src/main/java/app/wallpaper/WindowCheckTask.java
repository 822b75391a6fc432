package app.wallpaper;

import android.content.Context;

/**
 * The download manager's task of type WindowCheckTask (registered with the task service when the
 * manager is created). No job is named for this type, so run only logs.
 */
public class WindowCheckTask extends BaseTaskWithBundle {
    private final Logger log = LoggerFactory.getLogger(WindowCheckTask.class);

    @Override
    public TaskType getInfo() {
        return TaskType.WindowCheckTask;
    }

    @Override
    public void run(Context context) {
        log.info("[run] {}", getInfo());
    }
}
