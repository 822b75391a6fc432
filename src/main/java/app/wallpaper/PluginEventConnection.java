/*
 * Binds to a plugin event service and hands its PluginEvent interface to listeners. Listeners
 * added before the binder arrives are queued and run once onServiceConnected converts the binder;
 * later ones run at once. A disconnect clears the interface, so listeners queue again until the
 * next connection.
 */
package app.wallpaper;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.selrorix.plugin.card.impl.event.PluginEvent;

import java.util.ArrayList;
import java.util.List;

public class PluginEventConnection implements ServiceConnection {
	private Logger log = LoggerFactory.getLogger(PluginEventConnection.class);

	private PluginEvent pluginEvent;
	private final List pendingListeners = new ArrayList();

	public void runWhenConnected(PluginEventListener listener) {

		if (pluginEvent == null) {
			pendingListeners.add(listener);
		} else {
			listener.onPluginEvent(pluginEvent);
		}
	}
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		this.pluginEvent = PluginEvent.Stub.asInterface(service);
		try {
			for (Object l : pendingListeners) {
				((PluginEventListener) l).onPluginEvent(pluginEvent);
			}
			pendingListeners.clear();
		} catch (Exception e) {
			log.error(LogOwner.liujianghui, e);
		}

	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		log.info("onServiceDisconnected");
		this.pluginEvent = null;
	}

}
