package app.wallpaper;

import java.util.List;

/**
 * Looks up task positions by name or by DownloadTask2 instance.
 */
public interface TaskRegistry {

    int indexOfName(String name);

    List getTasks();

    int indexOfTask(DownloadTask2 downloadTask);

}
