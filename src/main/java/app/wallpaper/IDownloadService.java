package app.wallpaper;

import android.os.IInterface;
import android.os.RemoteException;

import com.selrorix.common.lib.data.other.FileDataParcelable;

/**
 * The download service's binder interface: a client registers its callback, then starts, pauses
 * and cancels downloads by task key (the file path); the service reports each task's events to
 * the callback by key.
 */
public interface IDownloadService extends IInterface {
    void register(IDownloadCallback callback) throws RemoteException;

    void start(FileDataParcelable file, String savePath, String type) throws RemoteException;

    void pause(String key) throws RemoteException;

    void cancel(String key) throws RemoteException;
}
