/*
 * Forwards a download's start, pause and cancel to the download service over binder, or handles
 * them locally through DownloadIpcManager while no service is attached. The task registers itself
 * with DownloadIpcManager under its url at construction; attach can supply the service later,
 * after which the same calls go to the service.
 */
package app.wallpaper;

import android.os.Looper;
import android.os.RemoteException;

import com.selrorix.common.lib.data.other.FileDataParcelable;

/**
 * A download task run by the download service: start, pause and cancel go to the service, and
 * the service's events come back through DownloadIpcManager's callback to this task (by key).
 * Started before the service is connected, the task waits in the manager's cache.
 */
public class IpcDownloadTask extends DownloadTask {
    private final Logger log = LoggerFactory.getLogger(IpcDownloadTask.class);
    private IDownloadService service;

    public IpcDownloadTask(MediaResource request, DownloadManager manager, Looper looper, IDownloadService service) {
        super(request, manager, looper);
        this.service = service;
        DownloadIpcManager.getInstance().putTask(getUrl(), this);
    }

    public void attach(IDownloadService service) throws RemoteException {
        this.service = service;
    }

    @Override
    protected void doStart(boolean async) {
        try {
            if (service == null) {
                DownloadIpcManager.getInstance().cacheTask(this);
            } else {
                // The service receives the request as a parcelable, the save path and the content
                // type's name.
                service.start(new FileDataParcelable(getRequest()), getSavePath(), getInfo().name());
            }
        } catch (RemoteException e) {
            log.warn("[doStart] [key:{}] failed", getUrl(), e);
            // A binder failure ends the task as FAILURE, with a connectionError passed to
            // handleException.
            setState(TaskState.FAILURE);
            handleException(this, new RangeInfo(ErrorType.connectionError, e));
        } finally {
            // Clears the started flag whether the start went to the service, to the cache or
            // failed.
            getStarted().compareAndSet(true, false);
        }
    }

    @Override
    protected void doPause() {
        try {
            // Without a service the pause stays local: the task leaves the cache, its state
            // becomes CANCELLED and a pause is reported.
            if (service == null) {
                DownloadIpcManager.getInstance().removeCache(this);
                setState(TaskState.CANCELLED);
                notifyPause(this);
            } else {
                service.pause(getUrl());
            }
        } catch (RemoteException e) {
            log.warn("[doPause] [key:{}] failed", getUrl(), e);
        }
    }

    @Override
    protected void doCancel() {
        try {
            // The task leaves the cache in either case; with a service attached, the state change
            // is left to the service's events.
            DownloadIpcManager.getInstance().removeCache(this);
            if (service != null) {
                service.cancel(getUrl());
            } else {
                setState(TaskState.CANCELLED);
                notifyCancel(this);
            }
        } catch (RemoteException e) {
            log.warn("[doCancel] [key:{}] failed", getUrl(), e);
        }
    }
}
