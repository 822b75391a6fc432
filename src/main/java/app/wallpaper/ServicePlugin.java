/*
 * Represents an event plugin offered as a bound service under a given action. It has no card,
 * context or APK path; getEvent lazily builds one IEvent whose callPlugin binds to the service,
 * runs the call through PluginEventConnection once connected, and unbinds after replies. A counter
 * of open calls decides when the binding is released.
 */
package app.wallpaper;

import android.content.Context;
import android.content.Intent;

import com.selrorix.plugin.card.impl.ICard;
import com.selrorix.plugin.card.impl.IEvent;
import com.selrorix.plugin.card.impl.IEventCallback;
import com.selrorix.plugin.card.impl.IPlugin;
import com.selrorix.plugin.card.impl.action.IAction;
import com.selrorix.plugin.card.impl.event.PluginEvent;
import com.selrorix.plugin.card.impl.event.PluginEventCallback;

public class ServicePlugin extends PluginBase {

	Logger log = LoggerFactory.getLogger(ServicePlugin.class);

	private final String packageName;
	private final int version;
	final String serviceAction;

	public ServicePlugin(String pkg, String action, int version, String apkPath) {
		this.packageName = pkg;
		this.serviceAction = action;
		this.version = version;
	}

	@Override
	public String getApkPath() {
		return null;
	}

	@Override
	public String getPackageName() {
		return packageName;
	}

	@Override
	public ICard getCard() {
		return null;
	}

	private IEvent event;

	@Override
	public synchronized IEvent getEvent() {
		// Synchronized with a null check, so all callers share one event object and one connection
		// state.
		if (event == null) {
			log.info("create event");
			event = new IEvent() {
				private PluginEventConnection connection;
				// Calls made over the connection whose disconnect has not run yet.
				private int calls;

				@Override
				public void onCreate(IPlugin plugin) {

				}

				@Override
				public String[] getLibrarys() {
					return null;
				}

				@Override
				public int version() {
					return 0;
				}

				@Override
				public void callPlugin(final IAction action, final IEventCallback callback) {
					connectAndRun(new PluginEventListener() {
						@Override
						public void onPluginEvent(PluginEvent pluginEvent) {
							try {
								pluginEvent.callPlugin(action, new PluginEventCallback.Stub() {

									@Override
									public void pluginCall(IAction action) {
										// The reply reaches the caller first; only then is the
										// delayed disconnect scheduled.
										callback.pluginCall(action);
										// disconnect after a delay
										Runnable r = new Runnable() {
											@Override
											public void run() {
												disconnect();
											}
										};
										// Unbinds 1000 ms after the reply unless another call is
										// under way. A call that arrives later finds connection
										// null and binds again.
										TaskScheduler.getInstance().postDelayed(r, 1000);
									}
								});
							} catch (Exception e) {
								log.error(LogOwner.liujianghui, e);
								// A failed call releases its count at once instead of waiting for
								// a reply.
								disconnect();
							}

						}

					});
				}

				/** disconnect from the event service */
				final synchronized void disconnect() {
					// Each completed or failed call decrements once: with two calls in flight, the
					// first disconnect leaves 1 and the second reaches 0 and unbinds. With no
					// connection nothing is decremented.
					if (connection != null && --calls == 0) {
						AppContext.getContext().unbindService(connection);
						connection = null;
						log.info("disconnectService");
					}
				}

				private synchronized void connectAndRun(final PluginEventListener r) {
					// Binding happens only on the first call after a release; the listener is
					// queued until onServiceConnected, or run at once if already connected.
					if (connection == null) {
						connection = new PluginEventConnection();

						Intent intent = new Intent(serviceAction);
						intent.setPackage(getPackageName());
						AppContext.getContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
					}
					calls++;
					connection.runWhenConnected(r);
				}
			};
		}
		return event;
	}

	@Override
	public int getVersion() {
		return this.version;
	}
	
	@Override
	public Context getContext() {
		return null;
	}

}
