package app.wallpaper;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.MotionEvent;

import com.selrorix.plugin.card.impl.action.IAction;

/**
 * IPC interface for wallpaper
 * 
 */
public interface IWallpaperService extends IInterface {
	/**
	 * register client to service
	 * 
	 * @param clientKey
	 *            key
	 * @throws RemoteException
	 *             remote exception
	 */
	void registerClient(String clientKey) throws RemoteException;

	/**
	 * register client to service
	 * 
	 * @param clientKey
	 *            key
	 * @param binder
	 *            binder
	 * @throws RemoteException
	 *             remote exception
	 */
	void registerClientBinder(String clientKey, IBinder binder) throws RemoteException;

	/**
	 * unregister client from service
	 * 
	 * @param pkg
	 *            client key
	 * @throws RemoteException
	 *             remote exception
	 */
	void unregisterClient(String pkg) throws RemoteException;

	/**
	 * exchange data with action
	 * 
	 * @param action
	 *            action to sent
	 * @return received action
	 * @throws RemoteException
	 *             remote exception
	 */
	IAction exchangeAction(IAction action) throws RemoteException;

	/**
	 * exchange data with bundle
	 * 
	 * @param bundle
	 *            bundle to sent
	 * @return received bundle
	 * @throws RemoteException
	 *             remote exception
	 */
	Bundle exchangeBundle(Bundle bundle) throws RemoteException;

	/**
	 * send a motion event
	 * 
	 * @param event
	 *            event
	 * @throws RemoteException
	 *             remote exception
	 */
	void sendMotionEvent(MotionEvent event) throws RemoteException;
	/**
	 * clear client
	 * @param pkg the client name.
	 * @throws RemoteException
	 */
	void clearClient(String pkg) throws RemoteException;
}
