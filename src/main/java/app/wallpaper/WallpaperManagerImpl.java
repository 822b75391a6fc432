/*
 * Connects to the wallpaper IPC service and exchanges bundles with it. register binds a
 * ModuleServiceConnection with the given callback and binder key. Once that connection holds the
 * service, call, connect and disconnect go through it; before then they throw RemoteException.
 * connect and disconnect register and unregister the binder key's name as the client.
 */
package app.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.selrorix.plugin.module.ModuleFactory;
import com.selrorix.plugin.module.tools.ShellProduct;

/**
 * Wallpaper manager implementation
 * 
 */
public class WallpaperManagerImpl implements RemoteBundleService {
	private Logger log = LoggerFactory.getLogger(WallpaperManagerImpl.class);
	private Context context;
	private BinderKey mBinderKey;

	private ModuleServiceConnection connection = null;

	private WallpaperManagerImpl(Context context, BinderKey key) {
		this.context = context;
		this.mBinderKey = key;
	}

	/**
	 * create from context
	 * 
	 * @param context
	 *            context
	 * @return implementation
	 */
	public static WallpaperManagerImpl create(Context context, BinderKey key) {
		return new WallpaperManagerImpl(context, key);
	}

	private IWallpaperService getService() throws RemoteException {
		if (connection == null || connection.getService() == null) {
			throw new RemoteException("must be invoking connectWallpaperService() first and onContected() triggered. ");
		}

		return connection.getService();
	}

	@Override
	public Bundle call(Bundle bundle) throws RemoteException {
		// With a module plugin loaded, the bundle gets the plugin's class loader so classes from
		// the plugin can be read out of it; a null bundle is passed through unchanged.
		if (ModuleFactory.getModulePlugin() != null && bundle != null) {
			bundle.setClassLoader(ModuleFactory.getModulePlugin().getClassLoader());
		}
		return getService().exchangeBundle(bundle);
	}

	@Override
	public void register(BundleCallback callback) {
		log.debug("connectWallpaperService pkg={}", ShellProduct.getCurrentProductPackageName());
		Intent intent = new Intent("action.com.selrorix.wallpaper.IPC");
		// Outside a shell the intent targets this app's own package; in a shell it targets the
		// current product package.
		if (!ShellProduct.isShell()) {
			intent.setPackage(context.getPackageName());
		} else {
			intent.setPackage(ShellProduct.getCurrentProductPackageName());
		}
		// bindService is asynchronous, so getService() keeps failing until this connection
		// receives the service. A connection from an earlier register() is unbound first.
		if (connection != null) {
			context.unbindService(connection);
		}
		connection = new ModuleServiceConnection(callback, mBinderKey);
		context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public boolean isConnected() {
		// False until register() has made the connection.
		return connection != null && connection.isConnected();
	}

	@Override
	public void connect() throws RemoteException {
		log.debug("clientRegisterEvent() mBinderKey:{}", mBinderKey.name());
		// Requires register() and a delivered service connection first.
		getService().registerClient(mBinderKey.name());
	}

	@Override
	public void disconnect() throws RemoteException {
		log.debug("clientUnregisterEvent() mBinderKey:{}", mBinderKey.name());
		getService().unregisterClient(mBinderKey.name());
	}

}
