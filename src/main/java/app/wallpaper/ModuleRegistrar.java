package app.wallpaper;

import android.content.Context;

/**
 * The download manager's task of type WindowCheckTask (registered with the task service when the
 * manager is created). The first commit runs no task of this type and names no job for it, so run
 * only logs.
 */
public class ModuleRegistrar extends BaseTaskWithBundle {
    private final Logger log = LoggerFactory.getLogger(ModuleRegistrar.class);

    @Override
    public TaskType getInfo() {
        return TaskType.WindowCheckTask;
    }

    @Override
    public void run(Context context) {
        log.info("[run] {}", getInfo());
    }
}
