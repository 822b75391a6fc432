package app.wallpaper;

import java.util.List;

/**
 * Stores the SavedDownload records: saves one, lists them, removes one by its task key.
 */
public interface TaskRegistry {

    int removeTask(String key);

    List getTasks();

    int saveTask(SavedDownload downloadTask);

}
