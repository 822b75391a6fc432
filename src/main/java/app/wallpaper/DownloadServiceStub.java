package app.wallpaper;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.selrorix.common.lib.data.other.FileDataParcelable;

/**
 * Binder of the download service: unpacks the transactions of DownloadServiceProxy and dispatches
 * them to the IDownloadService methods. A client in this process gets the service's own binder
 * and calls it directly.
 */
public abstract class DownloadServiceStub extends Binder implements IDownloadService {
    static final String DESCRIPTOR = "app.wallpaper.IDownloadService";

    static final int TRANSACTION_register = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_start = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_pause = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_cancel = IBinder.FIRST_CALL_TRANSACTION + 3;

    public DownloadServiceStub() {
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * The local object when the binder lives in this process, a proxy otherwise; null for null.
     */
    public static IDownloadService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        return local instanceof IDownloadService ? (IDownloadService) local : new DownloadServiceProxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_register:
                data.enforceInterface(DESCRIPTOR);
                register(DownloadCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case TRANSACTION_start:
                data.enforceInterface(DESCRIPTOR);
                FileDataParcelable file = data.readInt() != 0 ? FileDataParcelable.CREATOR.createFromParcel(data) : null;
                start(file, data.readString(), data.readString());
                reply.writeNoException();
                return true;
            case TRANSACTION_pause:
                data.enforceInterface(DESCRIPTOR);
                pause(data.readString());
                reply.writeNoException();
                return true;
            case TRANSACTION_cancel:
                data.enforceInterface(DESCRIPTOR);
                cancel(data.readString());
                reply.writeNoException();
                return true;
        }
        return super.onTransact(code, data, reply, flags);
    }
}
