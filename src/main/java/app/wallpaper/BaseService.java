/*
 * Reports the lifecycle of the Android Service it is attached to, and stops that service when the
 * device shuts down. The host calls attach first and then forwards the service callbacks. onCreate
 * registers a shutdown receiver and records the start time. onDestroy reports the lifetime in
 * seconds and unregisters the receiver. The create event is reported at any version; the start,
 * bind and end events need AppContext.getVersion() to be at least 48. Each reporting step catches
 * its own exceptions and only logs them, so no failure reaches the caller.
 */
package app.wallpaper;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.IBinder;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;

import java.lang.reflect.Method;

public abstract class BaseService implements ServiceCallbacks {

    Logger log = LoggerFactory.getLogger(BaseService.class);

    /**
     * Set only by attach. onCreate, onDestroy and the shutdown receiver all dereference it, so
     * attach must run before any of them.
     */
    Service service;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips the report. The result is 0 in every case, which is
        // Service.START_STICKY_COMPATIBILITY.
        if (AppContext.getVersion() >= 48) {
            try {
                if (intent != null) {
                    String action = intent.getAction();
                    String[][] values = new String[][]{
                            {"ua_action", getClass().getName()},
                            {"action", action},
                    };
                    AppContext.getStatusProvider().addParams("dev_service_start", values);
                }
            } catch (Exception e) {
                log.error(LogOwner.nibaogang, e);
            }
        }
        return 0;
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (AppContext.getVersion() >= 48) {
            try {
                // There is no null check here, so a null intent throws inside the try and is only
                // logged. The method returns null in every case, so no binder is offered to
                // clients.
                String action = intent.getAction();
                String[][] values = new String[][]{
                        {"ua_action", getClass().getName()},
                        {"action", action},
                };
                AppContext.getStatusProvider().addParams("dev_service_bind", values);
            } catch (Exception e) {
                log.error(LogOwner.nibaogang, e);
            }
        }
        return null;
    }

    @Override
    public void onTrimMemory(int level) {

    }

    @Override
    public final void attach(Context context, Service service) {
        this.service = service;
    }

    @Override
    @Deprecated
    public void onStart(Intent intent, Service service) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    private long startTime;

    @Override
    public void onCreate() {
        // All steps share one try. If the suicide manager or the report throws, startTime stays 0
        // and the receiver is not registered.
        try {
            AppContext.getSuicideManager().onServiceStart(service);
            IntentFilter filter = new IntentFilter();
            // Registers for the standard shutdown broadcast and for a second action string; either
            // one triggers shutdownReceiver.
            filter.addAction(Intent.ACTION_SHUTDOWN);
            filter.addAction("android.intent.action.ACTION_SHUTDOWN_IPO");
            String[][] reportValues = new String[][]{
                    {"ua_action", getClass().getName()},
            };
            AppContext.getStatusProvider().addParams("dev_service_create", reportValues);
            startTime = SystemClock.elapsedRealtime();
            log.info("service:{} regiseter {}", service, shutdownReceiver);
            service.registerReceiver(shutdownReceiver, filter);
        } catch (Exception e) {
            log.error(LogOwner.nibaogang, e);
        }
    }

    @Override
    public void onRebind(Intent intent) {

    }

    @Override
    public void onDestroy() {
        try {
            AppContext.getSuicideManager().onServiceStop(service);
            // The receiver and the service entry are given back at any version; only the end event
            // depends on it.
            if (AppContext.getVersion() >= 48) {
                // Integer division truncates to whole seconds. For example, a start at 10000 ms
                // elapsed and a destroy at 75500 ms report 65.
                long lift = (SystemClock.elapsedRealtime() - startTime) / 1000;

                String[][] values = new String[][]{
                        {"ua_action", getClass().getName()},
                        {"dev_value", lift + ""},
                };
                AppContext.getStatusProvider().addParams("dev_service_end", values);
            }
            log.info("service:{} unregiseter {}", service, shutdownReceiver);
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which the catch only logs.
            service.unregisterReceiver(shutdownReceiver);
        } catch (Exception e) {
            log.error(LogOwner.nibaogang, e);
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return false;
    }

    /**
     * Created with the object, so it exists before onCreate registers it. On either shutdown
     * action it asks the attached service to stop itself.
     */
    private BroadcastReceiver shutdownReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                log.warn("onReceive={}", intent != null ? intent.getAction() : "null");
                service.stopSelf();
            } catch (Exception e) {
                log.error(LogOwner.nibaogang, e);
            }
        }
    };

    public final Service getService() {
        return service;
    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public WallpaperService.Engine onCreateEngine() {
        return null;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        log.error(LogOwner.nibaogang, "method error {} {}", this, method);
        return null;
    }
}
