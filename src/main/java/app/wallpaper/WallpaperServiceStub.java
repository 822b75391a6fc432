/*
 * Server-side binder for IWallpaperService: subclasses supply the methods, and onTransact unpacks
 * each incoming call into one of them. asInterface turns a binder into an IWallpaperService. It
 * returns the local object in the same process and a WallpaperServiceProxy otherwise.
 */
package app.wallpaper;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.MotionEvent;

import com.selrorix.plugin.card.impl.action.IAction;

public abstract class WallpaperServiceStub extends Binder implements IWallpaperService {
	public WallpaperServiceStub() {
		// Registering itself under the descriptor lets queryLocalInterface find this object for
		// same-process callers, which then skip parceling.
		attachInterface(this, "com.selrorix.ipc.SelrorixWallpaperServiceProxy");
	}

	public static IWallpaperService asInterface(IBinder iBinder) {
		if (iBinder == null) {
			return null;
		} else {
			IInterface iinterface = iBinder.queryLocalInterface("com.selrorix.ipc.SelrorixWallpaperServiceProxy");
			return ((iinterface != null) && ((iinterface instanceof IWallpaperService)) ? (IWallpaperService) iinterface
					: new WallpaperServiceProxy(iBinder));
		}
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

		// Codes: 1 registerClient, 2 unregisterClient, 3 exchangeAction, 4 registerClientBinder, 5
		// clearClient, 6 exchangeBundle, 7 sendMotionEvent. Each checks the interface token first,
		// which throws SecurityException on a mismatch.
		switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString("com.selrorix.ipc.SelrorixWallpaperServiceProxy");
				return true;
			}
			case 1: {
				data.enforceInterface("com.selrorix.ipc.SelrorixWallpaperServiceProxy");
				registerClient(data.readString());
				reply.writeNoException();
				return true;
			}
			case 4: {
				data.enforceInterface("com.selrorix.ipc.SelrorixWallpaperServiceProxy");
				registerClientBinder(data.readString(), data.readStrongBinder());
				reply.writeNoException();
				return true;
			}
			case 2: {
				data.enforceInterface("com.selrorix.ipc.SelrorixWallpaperServiceProxy");
				unregisterClient(data.readString());
				reply.writeNoException();
				return true;
			}
			case 3: {
				data.enforceInterface("com.selrorix.ipc.SelrorixWallpaperServiceProxy");

				// Nullable parcelables arrive behind a 1/0 flag. The result is returned the same
				// way, written with flag 1, Parcelable.PARCELABLE_WRITE_RETURN_VALUE.
				IAction action = exchangeAction(data.readInt() != 0 ? (IAction) IAction.CREATOR.createFromParcel(data)
						: null);
				reply.writeNoException();
				if (action != null) {
					reply.writeInt(1);
					action.writeToParcel(reply, 1);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			case 6: {
				data.enforceInterface("com.selrorix.ipc.SelrorixWallpaperServiceProxy");

				Bundle bundle = exchangeBundle(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data)
						: null);
				reply.writeNoException();
				if (bundle != null) {
					reply.writeInt(1);
					bundle.writeToParcel(reply, 1);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			case 7: {
				data.enforceInterface("com.selrorix.ipc.SelrorixWallpaperServiceProxy");

				// sendMotionEvent has no result, so only the no-exception marker is written.
				MotionEvent event = data.readInt() != 0 ? MotionEvent.CREATOR.createFromParcel(data) : null;
				sendMotionEvent(event);
				reply.writeNoException();
				return true;

			}
			case 5: {
				data.enforceInterface("com.selrorix.ipc.SelrorixWallpaperServiceProxy");
				clearClient(data.readString());
				reply.writeNoException();
				return true;
			}
		}
		// Unknown codes go to Binder's default handling, which returns false for codes it does not
		// know.
		return super.onTransact(code, data, reply, flags);
	}

}
