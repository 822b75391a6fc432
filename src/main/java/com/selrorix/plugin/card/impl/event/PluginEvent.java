/*
 * Carries one call from the host to an event plugin service over Binder, in either process layout.
 * asInterface hands back the service's own Stub when it lives in the caller's process, so the call
 * is direct; otherwise it wraps the binder in a Proxy. The Proxy writes the interface token, a
 * presence flag, the action and the callback binder into a Parcel, and Stub.onTransact reads them
 * back in that same order. Both sides must keep that order, or the fields would be read as the
 * wrong values.
 */
package com.selrorix.plugin.card.impl.event;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.selrorix.plugin.card.impl.action.IAction;

/**
 * Binder interface of an event plugin service: the host sends an action and gets the reply through
 * the callback.
 */
public interface PluginEvent extends IInterface {
    /**
     * Written as the token by the Proxy and checked by enforceInterface in onTransact;
     * attachInterface and queryLocalInterface also look the stub up by it, so both sides must use
     * the same string.
     */
    String DESCRIPTOR = "com.selrorix.plugin.card.impl.event.PluginEvent";
    /**
     * The only code onTransact handles besides INTERFACE_TRANSACTION; any other code falls through
     * to Binder's default handling.
     */
    int TRANSACTION_callPlugin = IBinder.FIRST_CALL_TRANSACTION;

    void callPlugin(IAction action, PluginEventCallback callback) throws RemoteException;

    /**
     * Service side: unpacks a call and hands it to callPlugin.
     */
    abstract class Stub extends Binder implements PluginEvent {
        public Stub() {
            // Registering under DESCRIPTOR is what lets queryLocalInterface find this object, so
            // asInterface skips the Proxy inside one process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the binder lives in this process, a proxy otherwise; null for null.
         */
        public static PluginEvent asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A local hit is called directly with no Parcel; any other binder, including one from
            // another process, gets a Proxy.
            return local instanceof PluginEvent ? (PluginEvent) local : new Proxy(binder);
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
                case TRANSACTION_callPlugin: {
                    data.enforceInterface(DESCRIPTOR);
                    // The flag mirrors the Proxy's writeInt(1) or writeInt(0): with 0 nothing
                    // follows for the action and callPlugin receives null.
                    IAction action = data.readInt() != 0 ? IAction.CREATOR.createFromParcel(data) : null;
                    // A null binder yields a null callback, so implementations of callPlugin can
                    // receive null here.
                    PluginEventCallback callback = PluginEventCallback.Stub.asInterface(data.readStrongBinder());
                    callPlugin(action, callback);
                    // Written only after callPlugin returns, so the caller's readException sees a
                    // normal reply.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements PluginEvent {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void callPlugin(IAction action, PluginEventCallback callback) throws RemoteException {
                // Both Parcels come from the pool and go back in the finally block, even when
                // transact or writeToParcel throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (action != null) {
                        data.writeInt(1);
                        action.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // A null callback crosses as a null binder, which the Stub turns back into
                    // null.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 make this a two-way call, so the caller blocks until the service's
                    // onTransact has returned.
                    remote.transact(TRANSACTION_callPlugin, data, reply, 0);
                    // Rethrows an exception the service recorded in the reply; after
                    // writeNoException it returns normally.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
