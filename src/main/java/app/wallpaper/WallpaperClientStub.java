/*
 * Receiving side of a binder interface in the standard AIDL layout. The constructor attaches the
 * object under DESCRIPTOR, so asInterface returns the object itself when caller and stub share a
 * process, and a WallpaperClientProxy otherwise. onTransact decodes each incoming call, invokes
 * the abstract sendAction or sendBundle, and writes the result back. Calls from another process
 * arrive on a binder thread.
 */
package app.wallpaper;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.selrorix.plugin.card.impl.action.IAction;

public abstract class WallpaperClientStub extends Binder implements WallpaperClientCallback {

    private static final String DESCRIPTOR = "com.selrorix.ipc.SelrorixWallpaperClientProxy";

    /**
     * These codes must match the ones the proxy sends: sendAction is FIRST_CALL_TRANSACTION and
     * sendBundle is the next one.
     */
    static final int TRANSACTION_sendAction = IBinder.FIRST_CALL_TRANSACTION + 0;

    static final int TRANSACTION_sendBundle = IBinder.FIRST_CALL_TRANSACTION + 1;

    /** Construct the stub at attach it to the interface. */
    public WallpaperClientStub() {
        this.attachInterface( this, DESCRIPTOR );
    }

    /**
     * Cast an IBinder object into an WallpaperClientCallback interface, generating a proxy if needed.
     */
    public static WallpaperClientCallback asInterface( IBinder obj ) {
        if ( ( obj == null ) ) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface( DESCRIPTOR );
        if ( ( ( iin != null ) && ( iin instanceof WallpaperClientCallback ) ) ) {
            return ( (WallpaperClientCallback) iin );
        }
        return new WallpaperClientProxy( obj );
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact( int code, Parcel data, Parcel reply, int flags ) throws RemoteException {
        switch ( code ) {
            case INTERFACE_TRANSACTION: {
                // Answers the framework's descriptor query with this interface token.
                reply.writeString( DESCRIPTOR );
                return true;
            }
            case TRANSACTION_sendBundle: {
                // Checks the interface token the caller wrote first and throws SecurityException
                // on a mismatch.
                data.enforceInterface( DESCRIPTOR );
                Bundle _arg0;
                // A leading int says whether an argument follows: 0 means null, any other value
                // means a parcelled object follows; the reply uses 1 and 0 the same way.
                if ( ( 0 != data.readInt() ) ) {
                    _arg0 = Bundle.CREATOR.createFromParcel( data );
                } else {
                    _arg0 = null;
                }
                Bundle _result = this.sendBundle( _arg0 );
                // Written before the result so that the caller's exception check passes before it
                // reads the flag and value.
                reply.writeNoException();
                if ( ( _result != null ) ) {
                    reply.writeInt( 1 );
                    _result.writeToParcel( reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE );
                } else {
                    reply.writeInt( 0 );
                }
                return true;
            }

            case TRANSACTION_sendAction: {
                data.enforceInterface( DESCRIPTOR );
                IAction _arg0;
                if ( ( 0 != data.readInt() ) ) {
                    _arg0 = (IAction) IAction.CREATOR.createFromParcel( data );
                } else {
                    _arg0 = null;
                }
                IAction _result = this.sendAction( _arg0 );
                reply.writeNoException();
                if ( ( _result != null ) ) {
                    reply.writeInt( 1 );
                    _result.writeToParcel( reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE );
                } else {
                    reply.writeInt( 0 );
                }
                return true;
            }


        }
        // Codes not handled above go to Binder's default handling.
        return super.onTransact( code, data, reply, flags );
    }



}
