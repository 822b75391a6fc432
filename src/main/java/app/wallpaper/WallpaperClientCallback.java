/*
 * Binder interface with two calls, sendBundle and sendAction; WallpaperClientStub implements the
 * receiving side, and ModuleServiceConnection registers one instance with the service.
 */
package app.wallpaper;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.selrorix.plugin.card.impl.action.IAction;

/**
 * App进程中的回调接口，留给Engine进程使用的。
 */
public interface WallpaperClientCallback extends IInterface {

    public Bundle sendBundle( Bundle bundle ) throws RemoteException;
    public IAction sendAction( IAction action ) throws RemoteException;
}
