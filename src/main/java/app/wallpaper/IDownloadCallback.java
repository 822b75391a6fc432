package app.wallpaper;

import android.content.Intent;
import android.os.IInterface;

/**
 * What the download service reports to a client for each task, by task key: onRun carries progress
 * (bytes done, total), onProgress a size change (old, new length), onStatus the task's TaskState
 * name, onException the failure in extra "extra_taskException_TaskException", onFail a failed
 * download. The client's side is DownloadCallbackStub; a client in another process is reached
 * through DownloadCallbackProxy.
 */
public interface IDownloadCallback extends IInterface {
    void onDiskAvailable(String key, long size);

    void onRun(String key, long downloaded, long total);

    void onException(String key, Intent intent);

    void onStatus(String key, String status);

    void onStart(String key);

    void onProgress(String key, long downloaded, long total);

    void onCancel(String key);

    void onPause(String key);

    void onResume(String key);

    void onFinish(String key);

    void onFail(String key);
}
