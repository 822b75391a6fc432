package app.wallpaper;

import android.content.Context;
import android.os.Bundle;

/**
 * The download manager's task of type DownloadApkCheckTask (registered with the task service when
 * the manager is created; ResourceQuery.createSession makes one with its six values). Its values
 * travel in the extras; run only logs them.
 */
public class DownloadApkCheckTask extends BaseTaskWithBundle {
    private static final String[] KEYS = {"image_url", "thumbnail_url", "category_id", "speed", "action_name", "extra"};
    private final Logger log = LoggerFactory.getLogger(DownloadApkCheckTask.class);
    private Bundle extras = new Bundle();

    public DownloadApkCheckTask() {
    }

    public DownloadApkCheckTask(String imageUrl, String thumbnailUrl, String categoryId, String speed, String actionName, String extra) {
        String[] values = {imageUrl, thumbnailUrl, categoryId, speed, actionName, extra};
        for (int i = 0; i < KEYS.length; i++) {
            extras.putString(KEYS[i], values[i]);
        }
    }

    @Override
    public TaskType getInfo() {
        return TaskType.DownloadApkCheckTask;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    @Override
    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    @Override
    public void run(Context context) {
        log.info("[run] [extras:{}]", extras);
    }
}
