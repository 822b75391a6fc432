/*
 * Handles pause, resume and cancel broadcasts for download tasks. Each intent must carry a task
 * tag, which is looked up through the injected query object to find the task's controller. The
 * intent's action then decides which controller method runs.
 */
package com.fenrovel.component.download;

import android.content.Context;
import android.content.Intent;

import com.selrorix.framework.provider.abs.AbstractBroadcastReceiver;

import app.wallpaper.DownloadTaskController;
import app.wallpaper.LogOwner;
import app.wallpaper.Logger;
import app.wallpaper.LoggerFactory;
import app.wallpaper.ResourceQuery;

public class NewDownloadReceiver extends AbstractBroadcastReceiver {
    private Logger logger = LoggerFactory.getLogger(NewDownloadReceiver.class);
    /**
     * Source of controllers by tag; supplied by the creator and never replaced.
     */
    private ResourceQuery taskGroupManager;

    public NewDownloadReceiver(ResourceQuery taskGroupManager) {
        super();
        this.taskGroupManager = taskGroupManager;
    }

    @Override
    public void handleReceive(Context context, Intent intent) {
        String action = intent.getAction();

        String taskTag = intent.getStringExtra("download_extra_task_tag");
        // A broadcast without a tag is logged and dropped without touching any task.
        if (taskTag == null) {
            logger.error(LogOwner.songwenjun, "[onReceive] [taskID is null!]");
            return;
        }
        DownloadTaskController downloadTaskGroup = taskGroupManager.findTask(taskTag);
        // An unknown tag, for example a task that has already finished or been removed, is also
        // dropped.
        if (downloadTaskGroup == null) {
            logger.error(LogOwner.songwenjun, "[onReceive] [downloadTaskGroup is null!] [taskTag:{}]", taskTag);
            return;
        }

        // Any action other than these three is ignored without a log line; resume reuses start().
        if ("action.com.selrorix.download.PAUSE_DOWNLOAD".equals(action)) {
            downloadTaskGroup.pause();
            logger.info("[onReceive] [pause download taskTag:{}]", taskTag);
        } else if ("action.com.selrorix.download.RESUME_DOWNLOAD".equals(action)) {
            downloadTaskGroup.start();
            logger.info("[onReceive] [resume download taskTag:{}]", taskTag);
        } else if ("action.com.selrorix.download.CANCEL_DOWNLOAD".equals(action)) {
            downloadTaskGroup.cancel();
            logger.info("[onReceive] [cancel download taskTag:{}]", taskTag);
        }
    }
}
