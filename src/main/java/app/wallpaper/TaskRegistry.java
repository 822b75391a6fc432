package app.wallpaper;

import java.util.List;

/**
 * Looks up task positions by name or by SavedDownload instance.
 */
public interface TaskRegistry {

    int indexOfName(String name);

    List getTasks();

    int indexOfTask(SavedDownload downloadTask);

}
