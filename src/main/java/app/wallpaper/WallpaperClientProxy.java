/*
 * Client-side binder proxy for WallpaperClientCallback. Each call writes the interface token, a
 * 1/0 presence flag and the parcelable, then transacts with a fixed code. It rethrows any remote
 * exception and reads an optional result the same way. Parcels are recycled in finally, even on
 * failure.
 */
package app.wallpaper;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.selrorix.plugin.card.impl.action.IAction;

class WallpaperClientProxy implements WallpaperClientCallback {
	private IBinder binder;

	WallpaperClientProxy(IBinder binder) {
		this.binder = binder;
	}

	@Override
	public Bundle sendBundle(Bundle bundle) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		try {
			_data.writeInterfaceToken("com.selrorix.ipc.SelrorixWallpaperClientProxy");

			if (bundle != null) {
				_data.writeInt(1);
				bundle.writeToParcel(_data, 0);
			} else {
				_data.writeInt(0);
			}

			// Code 2 is the bundle call and code 1 the action call; the receiving side must map
			// them the same way.
			this.binder.transact(2, _data, _reply, 0);
			_reply.readException();

			// A null result, like a null argument, travels as a 0 flag with no payload.
			return _reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(_reply) : null;
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public IAction sendAction(IAction action) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		try {
			_data.writeInterfaceToken("com.selrorix.ipc.SelrorixWallpaperClientProxy");

			if (action != null) {
				_data.writeInt(1);
				action.writeToParcel(_data, 0);
			} else {
				_data.writeInt(0);
			}

			this.binder.transact(1, _data, _reply, 0);
			_reply.readException();

			return _reply.readInt() != 0 ? (IAction) IAction.CREATOR.createFromParcel(_reply)
					: null;
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public IBinder asBinder() {
		return binder;
	}

}
