package app.wallpaper;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder of a download service client: the service reports each task's events here by task key.
 * onRun carries progress (bytes done, total), onProgress a size change (old, new length), onStatus
 * the task's TaskState name, onException the failure in extra "extra_taskException_TaskException",
 * onFail a failed download.
 */
public abstract class DownloadCallbackStub extends Binder implements IInterface {

    public abstract void onDiskAvailable(String key, long size);

    public abstract void onRun(String key, long downloaded, long total);

    public abstract void onException(String key, Intent intent);

    public abstract void onStatus(String key, String status);

    public abstract void onStart(String key);

    public abstract void onProgress(String key, long downloaded, long total);

    public abstract void onCancel(String key);

    public abstract void onPause(String key);

    public abstract void onResume(String key);

    public abstract void onFinish(String key);

    public abstract void onFail(String key);

    public abstract boolean isActive(String key);

    public abstract void onReset(String key);

    @Override
    public IBinder asBinder() {
        return this;
    }
}
