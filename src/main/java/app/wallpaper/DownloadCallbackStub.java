/*
 * The constructor attaches this object under DESCRIPTOR, so asInterface gets it back through
 * queryLocalInterface in the same process and calls skip parceling; other processes get a
 * DownloadCallbackProxy. onTransact checks the code range, enforces the token, reads the key, then
 * reads each call's remaining arguments in the order the proxy wrote them. isActive and onReset
 * have no transaction code, so only local callers can reach them.
 */
package app.wallpaper;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder of a download service client: unpacks the service's reports (one-way transactions, task
 * key first) and dispatches them to the IDownloadCallback methods.
 */
public abstract class DownloadCallbackStub extends Binder implements IDownloadCallback {
    static final String DESCRIPTOR = "app.wallpaper.IDownloadCallback";

    /**
     * The codes are consecutive, and onTransact's range check takes onDiskAvailable as the lowest
     * and onFail as the highest; a new code must fall inside that range or the check must change,
     * and the proxy must use the same numbers.
     */
    static final int TRANSACTION_onDiskAvailable = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_onRun = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_onException = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_onStatus = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_onStart = IBinder.FIRST_CALL_TRANSACTION + 4;
    static final int TRANSACTION_onProgress = IBinder.FIRST_CALL_TRANSACTION + 5;
    static final int TRANSACTION_onCancel = IBinder.FIRST_CALL_TRANSACTION + 6;
    static final int TRANSACTION_onPause = IBinder.FIRST_CALL_TRANSACTION + 7;
    static final int TRANSACTION_onResume = IBinder.FIRST_CALL_TRANSACTION + 8;
    static final int TRANSACTION_onFinish = IBinder.FIRST_CALL_TRANSACTION + 9;
    static final int TRANSACTION_onFail = IBinder.FIRST_CALL_TRANSACTION + 10;

    public DownloadCallbackStub() {
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * The local object when the binder lives in this process, a proxy otherwise; null for null.
     */
    public static IDownloadCallback asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        // In the same process this returns the stub itself; for a remote binder
        // queryLocalInterface gives null, so a proxy wraps it.
        return local instanceof IDownloadCallback ? (IDownloadCallback) local : new DownloadCallbackProxy(binder);
    }

    public abstract boolean isActive(String key);

    public abstract void onReset(String key);

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Answered before enforceInterface, because this descriptor query carries no interface
        // token.
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        // Codes outside this interface's range are left to Binder's own handling.
        if (code < TRANSACTION_onDiskAvailable || code > TRANSACTION_onFail) {
            return super.onTransact(code, data, reply, flags);
        }
        // Throws when the token is not DESCRIPTOR, so a parcel meant for another interface is not
        // misread.
        data.enforceInterface(DESCRIPTOR);
        String key = data.readString();
        switch (code) {
            case TRANSACTION_onDiskAvailable:
                onDiskAvailable(key, data.readLong());
                break;
            case TRANSACTION_onRun:
                onRun(key, data.readLong(), data.readLong());
                break;
            case TRANSACTION_onException:
                // Reads the presence flag before the intent, matching the proxy's 1/0 marker.
                onException(key, data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null);
                break;
            case TRANSACTION_onStatus:
                onStatus(key, data.readString());
                break;
            case TRANSACTION_onStart:
                onStart(key);
                break;
            case TRANSACTION_onProgress:
                onProgress(key, data.readLong(), data.readLong());
                break;
            case TRANSACTION_onCancel:
                onCancel(key);
                break;
            case TRANSACTION_onPause:
                onPause(key);
                break;
            case TRANSACTION_onResume:
                onResume(key);
                break;
            case TRANSACTION_onFinish:
                onFinish(key);
                break;
            case TRANSACTION_onFail:
                onFail(key);
                break;
        }
        // Every code in range returns true. The calls are one-way, so nothing is written to the
        // reply.
        return true;
    }
}
