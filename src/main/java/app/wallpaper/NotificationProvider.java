/*
 * Builds and posts a single ongoing download notification under a fixed id, and removes it by that
 * same id. Each showDownloadNotification call rebuilds the whole notification, so a later call
 * replaces the earlier one instead of adding another. The pause, resume and cancel buttons are
 * broadcasts built by action() and scoped to this app's package.
 */
package app.wallpaper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * The notification module: the download notification. It shows how many downloads run, and its
 * pause, resume and cancel actions send the download broadcasts for the last added task's tag
 * (NewDownloadReceiver).
 */
public class NotificationProvider extends ModuleBase {
    /**
     * Shared by show and cancel, so reposting replaces the shown notification and cancel removes
     * exactly that one.
     */
    static final int DOWNLOAD_NOTIFICATION_ID = 0x646c;
    private static final String CHANNEL = "download";

    @Override
    public ModuleName moduleName() {
        return ModuleName.notification;
    }

    private NotificationManager manager() {
        return (NotificationManager) AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void showDownloadNotification(int count, DownloadTaskController task, boolean showTicker) {
        Context context = AppContext.getContext();
        Notification.Builder builder;
        // Channels exist only from API 26; an existing channel with this id is kept, so creating
        // it on every call adds no extra channels.
        if (Build.VERSION.SDK_INT >= 26) {
            manager().createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.download_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        String text = context.getString(R.string.download_running, count);
        // setOngoing keeps the user from swiping it away; only cancelDownloadNotification removes
        // it.
        builder.setSmallIcon(R.drawable.icon).setContentTitle(context.getString(R.string.app_name))
                .setContentText(text).setOngoing(true);
        if (showTicker) {
            builder.setTicker(text);
        }
        // Only a DownloadTask carries a tag; any other controller, or null, gets a notification
        // with no buttons, because each broadcast needs the tag to name its task.
        Object tag = task instanceof DownloadTask ? ((DownloadTask) task).getTag() : null;
        if (tag != null) {
            builder.addAction(0, context.getString(R.string.download_pause), action(context, "PAUSE_DOWNLOAD", tag, 1));
            builder.addAction(0, context.getString(R.string.download_resume), action(context, "RESUME_DOWNLOAD", tag, 2));
            builder.addAction(0, context.getString(R.string.download_cancel), action(context, "CANCEL_DOWNLOAD", tag, 3));
        }
        manager().notify(DOWNLOAD_NOTIFICATION_ID, builder.build());
    }

    /**
     * FLAG_UPDATE_CURRENT writes the new extras into an already existing matching PendingIntent,
     * so the buttons carry the latest task's tag.
     */
    private static PendingIntent action(Context context, String name, Object tag, int requestCode) {
        Intent intent = new Intent("action.com.selrorix.download." + name);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(context.getPackageName());
        // tag.toString() needs a non-null tag; the caller only builds actions after checking it.
        intent.putExtra("download_extra_task_tag", tag.toString());
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void cancelDownloadNotification() {
        manager().cancel(DOWNLOAD_NOTIFICATION_ID);
    }
}
