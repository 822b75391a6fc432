package app.wallpaper;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.MotionEvent;

import com.selrorix.plugin.card.impl.action.IAction;

/**
 * Client side of the wallpaper IPC service: each call is sent over the binder as the transaction
 * WallpaperServiceStub unpacks (1 register, 2 unregister, 3 action, 4 register with binder,
 * 5 clear, 6 bundle, 7 motion event).
 */
class WallpaperServiceProxy implements IWallpaperService {
    private static final String DESCRIPTOR = "com.selrorix.ipc.SelrorixWallpaperServiceProxy";

    private final IBinder binder;

    WallpaperServiceProxy(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    private Parcel call(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RemoteException | RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    private Parcel start() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        return data;
    }

    private void callWithKey(int code, String key) throws RemoteException {
        Parcel data = start();
        data.writeString(key);
        call(code, data).recycle();
    }

    @Override
    public void registerClient(String clientKey) throws RemoteException {
        callWithKey(1, clientKey);
    }

    @Override
    public void unregisterClient(String pkg) throws RemoteException {
        callWithKey(2, pkg);
    }

    @Override
    public IAction exchangeAction(IAction action) throws RemoteException {
        Parcel data = start();
        if (action != null) {
            data.writeInt(1);
            action.writeToParcel(data, 0);
        } else {
            data.writeInt(0);
        }
        Parcel reply = call(3, data);
        try {
            return reply.readInt() != 0 ? (IAction) IAction.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
        }
    }

    @Override
    public void registerClientBinder(String clientKey, IBinder clientBinder) throws RemoteException {
        Parcel data = start();
        data.writeString(clientKey);
        data.writeStrongBinder(clientBinder);
        call(4, data).recycle();
    }

    @Override
    public void clearClient(String pkg) throws RemoteException {
        callWithKey(5, pkg);
    }

    @Override
    public Bundle exchangeBundle(Bundle bundle) throws RemoteException {
        Parcel data = start();
        if (bundle != null) {
            data.writeInt(1);
            bundle.writeToParcel(data, 0);
        } else {
            data.writeInt(0);
        }
        Parcel reply = call(6, data);
        try {
            return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
        }
    }

    @Override
    public void sendMotionEvent(MotionEvent event) throws RemoteException {
        Parcel data = start();
        if (event != null) {
            data.writeInt(1);
            event.writeToParcel(data, 0);
        } else {
            data.writeInt(0);
        }
        call(7, data).recycle();
    }
}
