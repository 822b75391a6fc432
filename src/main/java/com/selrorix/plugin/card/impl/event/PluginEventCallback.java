/*
 * Carries a plugin's answer back to the host over Binder, the reverse of PluginEvent's direction.
 * The host creates a Stub and passes it inside callPlugin; on the plugin side asInterface turns
 * that binder into a Proxy, or into the Stub itself when both run in one process. Proxy.pluginCall
 * writes the interface token, a presence flag and the action, and Stub.onTransact reads them in
 * the same order before calling pluginCall on the host.
 */
package com.selrorix.plugin.card.impl.event;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.selrorix.plugin.card.impl.action.IAction;

/**
 * Binder interface through which an event plugin service answers the host.
 */
public interface PluginEventCallback extends IInterface {
    /**
     * Must match on both sides: the Proxy writes it as the token and onTransact enforces it, and
     * the local lookup in asInterface uses it too.
     */
    String DESCRIPTOR = "com.selrorix.plugin.card.impl.event.PluginEventCallback";
    /**
     * Both interfaces use the same code value; they are told apart by their descriptors, not by
     * this number.
     */
    int TRANSACTION_pluginCall = IBinder.FIRST_CALL_TRANSACTION;

    void pluginCall(IAction action) throws RemoteException;

    /**
     * Host side: unpacks the plugin's reply and hands it to pluginCall.
     */
    abstract class Stub extends Binder implements PluginEventCallback {
        public Stub() {
            // Lets queryLocalInterface return this stub, so a callback passed within one process
            // is called directly.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the binder lives in this process, a proxy otherwise; null for null.
         */
        public static PluginEventCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // Anything that is not a local PluginEventCallback, including a remote binder, is
            // wrapped in a Proxy.
            return local instanceof PluginEventCallback ? (PluginEventCallback) local : new Proxy(binder);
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
                case TRANSACTION_pluginCall: {
                    data.enforceInterface(DESCRIPTOR);
                    // A flag of 0 means no action follows and pluginCall receives null; a non-zero
                    // flag means IAction.CREATOR reads the action that follows.
                    pluginCall(data.readInt() != 0 ? IAction.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes are left to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements PluginEventCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void pluginCall(IAction action) throws RemoteException {
                // Pooled Parcels, returned in the finally block whatever happens in between.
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
                    // A two-way call (flags 0): the plugin waits here until the host's pluginCall
                    // has returned.
                    remote.transact(TRANSACTION_pluginCall, data, reply, 0);
                    // Rethrows any exception the host side wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
