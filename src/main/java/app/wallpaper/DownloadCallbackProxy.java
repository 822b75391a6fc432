/*
 * Every report builds its parcel through start, with the interface token and the task key, then
 * appends its arguments in the order DownloadCallbackStub.onTransact reads them. send hands the
 * parcel to a one-way transact and recycles it. No reply parcel is used, so the service never
 * waits on the client and reads nothing back.
 */
package app.wallpaper;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The download service's side of a client callback in another process: each report is sent over
 * the binder as the one-way transaction DownloadCallbackStub unpacks. A report the client can no
 * longer take (its process is gone) is logged and dropped.
 */
class DownloadCallbackProxy implements IDownloadCallback {
    private final Logger log = LoggerFactory.getLogger(DownloadCallbackProxy.class);
    private final IBinder binder;

    DownloadCallbackProxy(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    /**
     * The token and key lead every parcel, because the stub enforces the token and reads the key
     * before it switches on the code.
     */
    private static Parcel start(String key) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DownloadCallbackStub.DESCRIPTOR);
        data.writeString(key);
        return data;
    }

    /**
     * With FLAG_ONEWAY and a null reply, a slow client cannot block the service thread. A
     * RemoteException is logged rather than thrown. The finally block returns the parcel to the
     * pool even on failure, so the caller must not touch the parcel afterwards.
     */
    private void send(int code, Parcel data) {
        try {
            binder.transact(code, data, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            log.warn("[send] code:{} failed", code, e);
        } finally {
            data.recycle();
        }
    }

    /**
     * Shared by onRun and onProgress: the first long, then the second, matching the stub's two
     * readLong calls in the same order.
     */
    private void sendLongs(int code, String key, long first, long second) {
        Parcel data = start(key);
        data.writeLong(first);
        data.writeLong(second);
        send(code, data);
    }

    @Override
    public void onDiskAvailable(String key, long size) {
        Parcel data = start(key);
        data.writeLong(size);
        send(DownloadCallbackStub.TRANSACTION_onDiskAvailable, data);
    }

    @Override
    public void onRun(String key, long downloaded, long total) {
        sendLongs(DownloadCallbackStub.TRANSACTION_onRun, key, downloaded, total);
    }

    @Override
    public void onException(String key, Intent intent) {
        Parcel data = start(key);
        // A nullable marker: 1 followed by the intent, or 0 alone; the stub reads the int first
        // and builds an intent only when it is nonzero.
        if (intent != null) {
            data.writeInt(1);
            intent.writeToParcel(data, 0);
        } else {
            data.writeInt(0);
        }
        send(DownloadCallbackStub.TRANSACTION_onException, data);
    }

    @Override
    public void onStatus(String key, String status) {
        Parcel data = start(key);
        data.writeString(status);
        send(DownloadCallbackStub.TRANSACTION_onStatus, data);
    }

    @Override
    public void onStart(String key) {
        // Events that carry only the key send just the token and the key.
        send(DownloadCallbackStub.TRANSACTION_onStart, start(key));
    }

    @Override
    public void onProgress(String key, long downloaded, long total) {
        sendLongs(DownloadCallbackStub.TRANSACTION_onProgress, key, downloaded, total);
    }

    @Override
    public void onCancel(String key) {
        send(DownloadCallbackStub.TRANSACTION_onCancel, start(key));
    }

    @Override
    public void onPause(String key) {
        send(DownloadCallbackStub.TRANSACTION_onPause, start(key));
    }

    @Override
    public void onResume(String key) {
        send(DownloadCallbackStub.TRANSACTION_onResume, start(key));
    }

    @Override
    public void onFinish(String key) {
        send(DownloadCallbackStub.TRANSACTION_onFinish, start(key));
    }

    @Override
    public void onFail(String key) {
        send(DownloadCallbackStub.TRANSACTION_onFail, start(key));
    }
}
