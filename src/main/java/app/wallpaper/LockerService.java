/*
 * Sticky service that starts and stops plugin modules on request and records in LockerServicePrefs
 * which modules are enabled, so restartModules can start them again. For an open_lock_service
 * intent, onStart hands the intent to the lock screen handler's panel. Otherwise it makes sure the
 * lock screen daemon is running, stopping the service if the daemon check fails, and then calls
 * handleCommand. handleCommand restarts all enabled modules on a null intent or a true flag;
 * otherwise it applies start_provider or stop_provider to the named module. taskSet holds the
 * started modules: when it is empty after a command the service stops itself, and onDestroy
 * destroys whatever is still in it.
 */
package app.wallpaper;

import android.accessibilityservice.AccessibilityService;
import android.app.Service;
import android.content.Intent;

import com.selrorix.common.lib.core.daemon.LockScreenDaemon;

import java.util.HashSet;
import java.util.Set;

public class LockerService extends BaseService implements HomeKeyListener {
    private static Logger log = LoggerFactory.getLogger(LockerService.class);
    /**
     * Limits daemon startup to once until onDestroy resets the flag.
     */
    private boolean daemonStarted = false;
    /**
     * Holds the ModuleName values of modules started by this instance. Whether it is empty decides
     * stopSelf and the flag passed to stopDaemon.
     */
    private HashSet taskSet = new HashSet();
    /**
     * Set only on the open_lock_service path and destroyed together with the service.
     */
    private ServiceCallbacks lockScreenHandler = null;
    private ReceiverHelper homeKeyHelper;

    private void restartModules() {
        log.info("system restart LockerService");
        LockerServicePrefs lockerServicePrefs = new LockerServicePrefs();
        // Each saved key is parsed back into a ModuleName. Only modules still marked enabled are
        // started, each with the current process source name as an extra.
        for(String name: (Set<String>) lockerServicePrefs.getAll().keySet()){
            ModuleName moduleName = ModuleName.fromName(name);
            if(lockerServicePrefs.isEnabled(moduleName, false)){
                PluginModule provider = AppContext.getProviderOrEmpty(moduleName.name());
                Intent intent = new Intent();
                intent.putExtra("current_process", AppContext.getStatusProvider().getParentSource().name());
                provider.startModule(intent);

                // markTaskStarted writes enabled=true again, keeping the saved flag in step with
                // taskSet.
                markTaskStarted(moduleName);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, getService());
        // START_STICKY makes the system recreate the service after it is killed and deliver a null
        // intent, which handleCommand treats as a restart.
        return Service.START_STICKY;
    }

    @Override
    public void onStart(Intent intent, Service service) {
        // The given service is attached when none is attached yet, so the getService calls below
        // work.
        if (getService() == null) {
            attach(null, service);
        }

        if (intent != null) {
            String operation = intent.getStringExtra("operation");
            log.debug("jordan_onStart stringExtra= {}", operation);
            if ("open_lock_service".equals(operation)) {
                IntentHandler factory = AppContext.getLockScreenProvider().createLockScreenHandler();
                lockScreenHandler = factory.getPanel();
                if (lockScreenHandler != null) {
                    lockScreenHandler.onStart(intent, service);
                }
                // This path returns before the daemon and module handling.
                return;
            }
        }
        // The feature switch is only the default for a null intent. Any non-null intent overrides
        // it with isEiShow, which is false when absent.
        boolean enabled = FeatureSwitch.lock_daemon.isEnabled();
        log.debug("jordan_onStart = {}", intent != null?intent.getStringExtra("enable"):null);
        if (intent != null) {
            enabled = intent.getBooleanExtra("isEiShow", false);
        }
        if (!daemonStarted) {
            // If the daemon check fails, the service stops itself and handles no command.
            if (LockScreenDaemon.getInstance().daemonCheck(service, enabled)) {
                LockScreenDaemon.getInstance().startDaemon(service, service.getClass().getName());
                daemonStarted = true;
            } else {
                service.stopSelf();
                return;
            }
        }
        ProviderStatusSync.syncProviderStatus(intent);
        handleCommand(intent, enabled, service);
    }

    void handleCommand(Intent intent, boolean isDaemonStart, Service service) {
        PluginModule provider;
        log.debug("handleCommand[begin]");
        // isDaemonStart is the enabled flag from onStart, not whether the daemon was started here.
        // A true flag or a null intent restarts every saved module instead of handling a single
        // command.
        if ((isDaemonStart) || (intent == null)) {
            restartModules();
        } else {
            String name = intent.getStringExtra("module");
            String operation = intent.getStringExtra("operation");
            provider = AppContext.getProviderOrEmpty(name);
            log.info("handleCommand_name:{} operation:{} provider:{}", name, operation, provider);
            if (provider != null) {
                ModuleName moduleName = ModuleName.fromName(name);
                if ("start_provider".equals(operation)) {
                    provider.startModule(intent);
                    markTaskStarted(moduleName);
                } else if ("stop_provider".equals(operation)) {
                    provider.destroyModule();
                    markTaskStopped(moduleName);
                } else {
                    log.warn("handleCommand[action do noting]");
                }
            } else {
                log.warn("handleCommand[provider==null]");
            }
        }
        log.info("taskSet size:{}", taskSet.size());
        // With no module started, for example when no module is saved as enabled, the service
        // stops right away.
        if (isTaskSetEmpty()) {
            log.debug("stopSelf");
            service.stopSelf();
        }
    }

    void markTaskStarted(ModuleName moduleName) {
        taskSet.add(moduleName);
        new LockerServicePrefs().setEnabled(moduleName, true);
    }


    @Override
    public void onHomePressed() {
        log.info("onHomePressed");
        // A home press opens the recents screen through the navigator's global action.
        AppContext.getNavigator().performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        homeKeyHelper = new ReceiverHelper(AppContext.getContext());
        homeKeyHelper.setListener(this);
        homeKeyHelper.start();
    }

    void markTaskStopped(ModuleName moduleName) {
        taskSet.remove(moduleName);
        new LockerServicePrefs().setEnabled(moduleName, false);
    }

    @Override
    public void onDestroy() {
        log.debug("jordan_onDestroy");
        super.onDestroy();
        homeKeyHelper.stop();
        // The flag passed to stopDaemon is true only when no module remains in taskSet.
        if (isTaskSetEmpty()) {
            LockScreenDaemon.getInstance().stopDaemon(getService(), true);
        } else {
            LockScreenDaemon.getInstance().stopDaemon(getService(), false);
        }
        daemonStarted = false;
        // Modules still in taskSet are destroyed but keep their saved enabled flag, so
        // restartModules starts them again later.
        for (Object obj: taskSet) {
            ModuleName moduleName = (ModuleName) obj;
            PluginModule provider = AppContext.getProviderOrEmpty(moduleName.name());
            if (provider != null) {
                provider.destroyModule();
            }
        }
        if (lockScreenHandler != null) {
            lockScreenHandler.onDestroy();
        }
    }

    @Override
    public void onHomeLongPressed() {
        log.info("onHomeLongPressed");
    }

    boolean isTaskSetEmpty() {
        return taskSet.isEmpty();
    }
}
