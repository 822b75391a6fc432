package app.wallpaper;

import java.util.List;

/**
 * Task list provider.
 */
public interface TaskListProvider {

    /**
     * Returns a raw List. The element type is not fixed here.
     */
    List getTasks();
}
