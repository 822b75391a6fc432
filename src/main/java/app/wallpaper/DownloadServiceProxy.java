/*
 * Each call writes the interface token through start, then its arguments in the order
 * DownloadServiceStub reads them, and call sends them in a blocking two-way transact. Failures the
 * service reports come back to the caller as exceptions.
 */
package app.wallpaper;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.selrorix.common.lib.data.other.FileDataParcelable;

/**
 * Client side of the download service in another process: each call is sent over the binder as
 * the transaction DownloadServiceStub unpacks.
 */
class DownloadServiceProxy implements IDownloadService {
    private final IBinder binder;

    DownloadServiceProxy(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    private static Parcel start() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DownloadServiceStub.DESCRIPTOR);
        return data;
    }

    /**
     * Flags 0 make the transaction synchronous, so the caller waits for the service. readException
     * rethrows an exception the service side wrote into the reply. Both parcels are recycled in
     * finally even when transact throws its RemoteException, which still reaches the caller.
     */
    private void call(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void register(IDownloadCallback callback) throws RemoteException {
        Parcel data = start();
        // A null callback is sent as a null binder.
        data.writeStrongBinder(callback != null ? callback.asBinder() : null);
        call(DownloadServiceStub.TRANSACTION_register, data);
    }

    @Override
    public void start(FileDataParcelable file, String savePath, String type) throws RemoteException {
        Parcel data = start();
        // A nullable marker: 1 followed by the file, or 0 alone, which the stub must read before
        // the save path and type.
        if (file != null) {
            data.writeInt(1);
            file.writeToParcel(data, 0);
        } else {
            data.writeInt(0);
        }
        data.writeString(savePath);
        data.writeString(type);
        call(DownloadServiceStub.TRANSACTION_start, data);
    }

    @Override
    public void pause(String key) throws RemoteException {
        Parcel data = start();
        data.writeString(key);
        call(DownloadServiceStub.TRANSACTION_pause, data);
    }

    @Override
    public void cancel(String key) throws RemoteException {
        Parcel data = start();
        data.writeString(key);
        call(DownloadServiceStub.TRANSACTION_cancel, data);
    }
}
