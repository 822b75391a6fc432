/*
 * Connects download tasks to a download service through an Android bound-service binding.
 * newDownloadTask binds on demand and builds IpcDownloadTask objects. A task made before the
 * binder arrives waits in pendingTasks, and a task passed to cacheTask waits in cachedTasks, until
 * onServiceConnected attaches them to the service. The callback stub registered with the service
 * looks up each event's key in the tasks map, which putTask fills, and forwards progress, state
 * and lifecycle events to that task. Disk, exception, pause, finish and fail events also ask the
 * idle listener whether to unbind. bound and service track the binding and are reset on disconnect
 * or unbindService.
 */
package app.wallpaper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.selrorix.common.lib.data.download.CustomerDownloadTaskData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A single instance, obtained through getInstance, is shared by every caller in the process.
 */
public class DownloadIpcManager {
    /**
     * Raw map from event key to DownloadTask. In this class it is written only by putTask and read
     * only by the callback's findTaskByKey, and nothing here removes entries.
     */
    Map tasks;
    /**
     * Binder proxy for the download service. It is null until onServiceConnected and becomes null
     * again after a disconnect or unbindService.
     */
    IDownloadService service;
    private static volatile DownloadIpcManager instance;
    /**
     * Tasks created while service was null, keyed by task URL. The next connection attaches them
     * and empties the map.
     */
    Map<String, IpcDownloadTask> pendingTasks;
    /**
     * Tasks keyed by URL that the next connection attaches and then starts.
     */
    Map<String, IpcDownloadTask> cachedTasks;
    Logger log;
    DownloadCallbackStub callback;
    /**
     * Set by setIdleListener and cleared by clearIdleListener. Each callback checks it for null
     * before calling checkForUnbind.
     */
    Unbindable idleListener;
    private ServiceConnection connection;
    /**
     * Becomes true as soon as a bind is requested, not when the connection arrives, so repeated
     * newDownloadTask calls request only one bind.
     */
    boolean bound;

    public static DownloadIpcManager getInstance() {
        // Double-checked locking: the volatile field makes the second null check inside the lock
        // see an instance published by another thread, so only one manager is built.
        if (instance == null) {
            synchronized (DownloadIpcManager.class) {
                if (instance == null) {
                    instance = new DownloadIpcManager();
                }
            }
        }
        return instance;
    }

    /**
     * log is assigned last. The callback and connection objects read it only when they are
     * invoked, which happens after construction.
     */
    private DownloadIpcManager() {
        this.log = null;
        this.tasks = new ConcurrentHashMap();
        this.service = null;
        this.pendingTasks = new ConcurrentHashMap();
        this.cachedTasks = new ConcurrentHashMap();
        // Every event first resolves its key through findTaskByKey and skips the task-specific
        // step when no task is registered under that key.
        this.callback = new DownloadCallbackStub() {
            // A null key or an unknown key gives null. The debug line records whether the key is
            // present before the lookup.
            DownloadTask findTaskByKey(final String key) {
                DownloadTask downloadTask;
                if (key == null) {
                    downloadTask = null;
                } else {
                    DownloadIpcManager.this.log.debug("getDownloadtask key:{} result:{}", key, DownloadIpcManager.this.tasks.containsKey(key));
                    downloadTask = (DownloadTask) DownloadIpcManager.this.tasks.get(key);
                }
                return downloadTask;
            }

            @Override
            public void onDiskAvailable(final String key, final long size) {
                final DownloadTask taskByKey = this.findTaskByKey(key);
                if (taskByKey != null) {
                    taskByKey.notifyDiskAvailable(taskByKey, size);
                }
                if (DownloadIpcManager.this.idleListener != null) {
                    DownloadIpcManager.this.idleListener.checkForUnbind();
                }
            }

            @Override
            public void onRun(final String key, final long downloaded, final long total) {
                final DownloadTask taskByKey = this.findTaskByKey(key);
                if (taskByKey != null) {
                    taskByKey.notifyProgress(taskByKey, downloaded, total);
                }
            }

            @Override
            public void onException(final String key, final Intent intent) {
                final DownloadTask taskByKey = this.findTaskByKey(key);
                if (taskByKey != null) {
                    // The exception arrives as a serializable extra under a fixed key and is cast
                    // to RangeInfo. A missing extra yields null, which is passed through as is.
                    taskByKey.handleException(taskByKey, (RangeInfo) intent.getSerializableExtra("extra_taskException_TaskException"));
                }
                if (DownloadIpcManager.this.idleListener != null) {
                    DownloadIpcManager.this.idleListener.checkForUnbind();
                }
            }

            @Override
            public void onStatus(final String key, final String status) {
                final DownloadTask taskByKey = this.findTaskByKey(key);
                if (taskByKey != null) {
                    // Any other status string must be the exact name of a TaskState constant,
                    // because TaskState.valueOf throws IllegalArgumentException for unknown names.
                    if (status == null || "null".equals(status)) {
                        taskByKey.setState(null);
                    } else {
                        taskByKey.setState(TaskState.valueOf(status));
                    }
                }
            }

            @Override
            public void onStart(final String key) {
                final DownloadTask taskByKey = this.findTaskByKey(key);
                if (taskByKey != null) {
                    taskByKey.notifyStart(taskByKey);
                }
            }

            @Override
            public void onProgress(final String key, final long downloaded, final long total) {
                final DownloadTask taskByKey = this.findTaskByKey(key);
                if (taskByKey != null) {
                    taskByKey.notifySizeChanged(taskByKey, downloaded, total);
                }
            }

            @Override
            public void onCancel(final String key) {
                final DownloadTask taskByKey = this.findTaskByKey(key);
                if (taskByKey != null) {
                    taskByKey.notifyCancel(taskByKey);
                }
            }

            @Override
            public void onPause(final String key) {
                final DownloadTask taskByKey = this.findTaskByKey(key);
                if (taskByKey != null) {
                    taskByKey.notifyPause(taskByKey);
                }
                if (DownloadIpcManager.this.idleListener != null) {
                    DownloadIpcManager.this.idleListener.checkForUnbind();
                }
            }

            @Override
            public void onResume(final String key) {
                final DownloadTask taskByKey = this.findTaskByKey(key);
                if (taskByKey != null) {
                    taskByKey.notifyResume(taskByKey);
                }
            }

            @Override
            public void onFinish(final String key) {
                final DownloadTask taskByKey = this.findTaskByKey(key);
                if (taskByKey != null) {
                    taskByKey.notifyFinish(taskByKey);
                }
                if (DownloadIpcManager.this.idleListener != null) {
                    DownloadIpcManager.this.idleListener.checkForUnbind();
                }
            }

            @Override
            public void onFail(final String key) {
                final DownloadTask taskByKey = this.findTaskByKey(key);
                if (taskByKey != null) {
                    final CustomerDownloadTaskData data = taskByKey.getData();
                    // Only tasks whose data type is "app" log an apk_download_fail statistic,
                    // carrying the task's ua action and id.
                    if (data != null && "app".equals(data.getType())) {
                        UaStatistics.log(StatsEvent.apk_download_fail, UaStatistics.currentMap().put("ua_action", data.getUaAction()).put("id", data.getId()));
                    }
                }
                if (DownloadIpcManager.this.idleListener != null) {
                    DownloadIpcManager.this.idleListener.checkForUnbind();
                }
            }

            @Override
            public boolean isActive(final String key) {
                // Reports every key as inactive.
                return false;
            }

            @Override
            public void onReset(final String key) {
                final DownloadTask taskByKey = this.findTaskByKey(key);
                if (taskByKey != null) {
                    // A reset event restarts the task through start().
                    taskByKey.start();
                }
            }
        };
        this.connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(final ComponentName componentName, final IBinder binder) {
                DownloadIpcManager.this.log.debug("[downloadservice onServiceConnected]");
                // asInterface wraps the raw binder in the IDownloadService interface used for
                // register and attach.
                DownloadIpcManager.this.service = DownloadServiceStub.asInterface(binder);
                try {
                    // The callback is registered first, and the queued tasks are attached only
                    // after that.
                    DownloadIpcManager.this.service.register(DownloadIpcManager.this.callback);
                    // The values are copied to an array before the map is cleared, so the loop
                    // runs over a fixed snapshot rather than the live map.
                    final IpcDownloadTask[] array = DownloadIpcManager.this.pendingTasks.values().toArray(new IpcDownloadTask[DownloadIpcManager.this.pendingTasks.size()]);
                    DownloadIpcManager.this.pendingTasks.clear();
                    for (int length = array.length, i = 0; i < length; ++i) {
                        array[i].attach(DownloadIpcManager.this.service);
                    }
                    // Cached tasks are attached like pending ones, and then start() is called
                    // on each, the same call the manager makes on reloaded tasks.
                    final IpcDownloadTask[] cached = DownloadIpcManager.this.cachedTasks.values().toArray(new IpcDownloadTask[DownloadIpcManager.this.cachedTasks.size()]);
                    DownloadIpcManager.this.cachedTasks.clear();
                    for (final IpcDownloadTask ipcDownloadTask : cached) {
                        ipcDownloadTask.attach(DownloadIpcManager.this.service);
                        ipcDownloadTask.start();
                    }
                } catch (RemoteException ex) {
                    // A failed register or attach drops the binding and resets bound, so the next
                    // newDownloadTask call binds again.
                    DownloadIpcManager.this.unbindService();
                    DownloadIpcManager.this.log.error(LogOwner.zhangbo, ex);
                }
            }

            @Override
            public void onServiceDisconnected(final ComponentName componentName) {
                DownloadIpcManager.this.log.debug("[downloadservice onServiceDisconnected]");
                // bound is guarded by this manager's monitor, the same lock that bindService and
                // unbindService hold.
                synchronized (DownloadIpcManager.this) {
                    DownloadIpcManager.this.bound = false;
                }
                // With service null again, newDownloadTask parks new tasks in pendingTasks until a
                // later connection attaches them.
                DownloadIpcManager.this.service = null;
            }
        };
        this.bound = false;
        this.log = LoggerFactory.getLogger("NewDownloadIPCManager");
    }

    /**
     * Returns the task previously stored under the key, or null when there was none.
     */
    public DownloadTask putTask(final String key, final DownloadTask downloadTask) {
        return (DownloadTask) this.tasks.put(key, downloadTask);
    }

    /**
     * Binds first if needed, then builds the task with whatever service is current. When the bind
     * was only just requested, service is still null, so the task starts without a service and is
     * queued for attachment.
     */
    public IpcDownloadTask newDownloadTask(final MediaResource mediaResource, final DownloadManager downloadManager, final Looper looper) {
        this.log.debug("newDownloadTask()");
        this.bindService();
        // Read once into a local, so the task and the null test see the same value even if a
        // connection callback changes the field in between.
        final IDownloadService service = this.service;
        final IpcDownloadTask ipcDownloadTask = new IpcDownloadTask(mediaResource, downloadManager, looper, service);
        if (service == null) {
            // Parked until onServiceConnected attaches the service. removeCache takes it out
            // again.
            this.pendingTasks.put(ipcDownloadTask.getUrl(), ipcDownloadTask);
        }
        return ipcDownloadTask;
    }

    /**
     * A second task with the same URL replaces the earlier cached entry.
     */
    public void cacheTask(final IpcDownloadTask ipcDownloadTask) {
        this.log.debug("cacheTask() key={}", ipcDownloadTask.getUrl());
        this.cachedTasks.put(ipcDownloadTask.getUrl(), ipcDownloadTask);
    }

    public void setIdleListener(final Unbindable idleListener) {
        this.idleListener = idleListener;
    }

    public void clearIdleListener() {
        this.idleListener = null;
    }

    /**
     * Removes the task from both queues. A task in neither queue is ignored.
     */
    public void removeCache(final IpcDownloadTask ipcDownloadTask) {
        this.log.debug("removeCache() key={}", ipcDownloadTask.getUrl());
        this.pendingTasks.remove(ipcDownloadTask.getUrl());
        this.cachedTasks.remove(ipcDownloadTask.getUrl());
    }

    /**
     * Synchronized on the manager, so the check and the setting of bound cannot interleave between
     * callers.
     */
    private synchronized void bindService() {
        this.log.debug("bindService() binding={}", this.bound);
        if (!this.bound) {
            this.bound = true;
            final Intent intent = new Intent("com.selrorix.intent.action.DB");
            // The service class name comes from the status provider at run time, so the target
            // depends on the app's configuration.
            intent.setClassName(AppContext.getContext(), AppContext.getStatusProvider().getDownloadServiceClassName());
            intent.addCategory("android.intent.category.DEFAULT");
            intent.setPackage(AppContext.getContext().getPackageName());
            // Context.BIND_AUTO_CREATE creates the service if it is not running.
            // The explicit class name and package keep the intent inside this app.
            if (!AppContext.getContext().bindService(intent, this.connection, Context.BIND_AUTO_CREATE)) {
                this.log.error(LogOwner.songwenjun, "can't bind sevice!!!!!!! download can't run");
                // Reset so the next newDownloadTask call tries to bind again instead of assuming a
                // binding exists.
                this.bound = false;
                return;
            }
            this.log.debug("downloadService bind success~ current:{}", AppContext.getStatusProvider().getParentSource());
        }
    }

    public synchronized void unbindService() {
        this.log.debug("unbindService()");
        try {
            // Cleared before unbinding so the next bindService binds again even if unbindService
            // throws, for example IllegalArgumentException when nothing is bound.
            this.bound = false;
            this.service = null;
            AppContext.getContext().unbindService(this.connection);
        } catch (Exception ex) {
            // Any failure is only logged at debug level. bound and service are already cleared at
            // this point.
            this.log.debug("", ex);
        }
    }
}
