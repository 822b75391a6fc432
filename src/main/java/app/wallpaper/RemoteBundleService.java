/*
 * A remote endpoint that exchanges Bundles. It connects, answers a call Bundle with a reply,
 * disconnects, reports whether it is connected, and registers a callback.
 */
package app.wallpaper;

import android.os.Bundle;
import android.os.RemoteException;

public interface RemoteBundleService {
    Bundle call(Bundle bundle) throws RemoteException;

    void connect() throws RemoteException;

    void disconnect() throws RemoteException;

    boolean isConnected();

    void register(BundleCallback callback);
}
