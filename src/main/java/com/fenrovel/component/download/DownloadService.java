package com.fenrovel.component.download;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteCallbackList;

import com.selrorix.common.lib.data.other.FileDataParcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.wallpaper.AppContext;
import app.wallpaper.DownloadListener;
import app.wallpaper.DownloadServiceStub;
import app.wallpaper.DownloadType;
import app.wallpaper.DownloadTask;
import app.wallpaper.DownloadTaskController;
import app.wallpaper.IDownloadCallback;
import app.wallpaper.Logger;
import app.wallpaper.LoggerFactory;
import app.wallpaper.MediaResource;
import app.wallpaper.RangeInfo;
import app.wallpaper.SingleDownloadTask;

/**
 * The download service (bound with action com.selrorix.intent.action.DB): it runs downloads for
 * its clients on its own thread and reports each task's events to every registered client
 * callback by task key, the task's state first.
 */
public class DownloadService extends Service {
    private final Logger log = LoggerFactory.getLogger(DownloadService.class);
    /** Each client's callback once, by its binder; dropped when the client's process dies. */
    private final RemoteCallbackList<IDownloadCallback> callbacks = new RemoteCallbackList<>();
    private final Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();
    private HandlerThread thread;

    private final DownloadServiceStub binder = new DownloadServiceStub() {
        @Override
        public void register(IDownloadCallback callback) {
            callbacks.register(callback);
        }

        /**
         * The client decided the network and dialogs already, so the service's task may use any
         * network and asks nothing.
         */
        @Override
        public void start(FileDataParcelable file, String savePath, String type) {
            String key = file.getFilePath();
            DownloadTask task = tasks.get(key);
            if (task == null || task.isCancelRequested()) {
                MediaResource request = new MediaResource();
                request.copyFrom(file);
                task = new SingleDownloadTask(request, AppContext.getDownloadManager(), thread.getLooper());
                task.setType(DownloadType.valueOf(type));
                task.setFlag(0x1F);
                task.setDialogFlag(0);
                task.setSavePath(savePath);
                task.accept(new Reporter(key));
                tasks.put(key, task);
            }
            task.start();
        }

        @Override
        public void pause(String key) {
            DownloadTask task = tasks.get(key);
            if (task != null) {
                task.pause();
            }
        }

        @Override
        public void cancel(String key) {
            DownloadTask task = tasks.remove(key);
            if (task != null) {
                task.cancel();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        thread = new HandlerThread("download_service");
        thread.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        thread.quit();
        super.onDestroy();
    }

    /** The callbacks registered now; one broadcast at a time reads them. */
    private synchronized List<IDownloadCallback> clients() {
        List<IDownloadCallback> list = new ArrayList<>();
        for (int i = 0, n = callbacks.beginBroadcast(); i < n; i++) {
            list.add(callbacks.getBroadcastItem(i));
        }
        callbacks.finishBroadcast();
        return list;
    }

    /**
     * Sends one task's events to the clients.
     */
    private class Reporter extends DownloadListener {
        private final String key;

        Reporter(String key) {
            this.key = key;
        }

        private void status(DownloadTaskController task) {
            for (IDownloadCallback callback : clients()) {
                callback.onStatus(key, String.valueOf(((DownloadTask) task).getState()));
            }
        }

        @Override
        public boolean onStart(DownloadTaskController task) {
            status(task);
            for (IDownloadCallback callback : clients()) {
                callback.onStart(key);
            }
            return false;
        }

        @Override
        public boolean onRun(DownloadTaskController task, long done, long total) {
            for (IDownloadCallback callback : clients()) {
                callback.onRun(key, done, total);
            }
            return false;
        }

        @Override
        public void onSizeChanged(DownloadTaskController task, long oldLength, long newLength) {
            for (IDownloadCallback callback : clients()) {
                callback.onProgress(key, oldLength, newLength);
            }
        }

        @Override
        public void onDiskAvailable(DownloadTaskController task, long size) {
            for (IDownloadCallback callback : clients()) {
                callback.onDiskAvailable(key, size);
            }
        }

        @Override
        public boolean onError(DownloadTaskController task, RangeInfo error) {
            status(task);
            Intent intent = new Intent();
            intent.putExtra("extra_taskException_TaskException", error);
            for (IDownloadCallback callback : clients()) {
                callback.onException(key, intent);
                callback.onFail(key);
            }
            return false;
        }

        @Override
        public boolean onPause(DownloadTaskController task) {
            status(task);
            for (IDownloadCallback callback : clients()) {
                callback.onPause(key);
            }
            return false;
        }

        @Override
        public boolean onResume(DownloadTaskController task) {
            status(task);
            for (IDownloadCallback callback : clients()) {
                callback.onResume(key);
            }
            return false;
        }

        @Override
        public boolean onCancel(DownloadTaskController task) {
            status(task);
            for (IDownloadCallback callback : clients()) {
                callback.onCancel(key);
            }
            return false;
        }

        @Override
        public boolean onFinish(DownloadTaskController task) {
            status(task);
            tasks.remove(key);
            for (IDownloadCallback callback : clients()) {
                callback.onFinish(key);
            }
            return false;
        }
    }
}
