/*
 * Base lock screen module. It holds the single lock screen handler and touch frame and keeps the
 * showing and force-finish flags. Several setters relay state to the sync process with
 * sendSyncModule, and receiveSyncModule applies the same operations on the receiving side. onStart
 * and onStop start and stop the screen-event listener and phone receiver as a pair.
 * connectWallpaper lazily creates the wallpaper IPC service, whose callback reports an already
 * showing lock once connected and drops the service on disconnect. The keyguard, cover app and SMS
 * queries return fixed defaults here.
 */
package com.selrorix.lockscreen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selrorix.common.lib.intf.provider.ILockScreenProvider;
import com.selrorix.common.lib.util.receiver.PhoneBroadcastReceiver;
import com.selrorix.plugin.module.ILockScreenHandlerFor3Part;
import com.selrorix.plugin.module.IUnlockHandlerFor3Part;
import com.selrorix.plugin.module.impl.ICoverAppHandler;
import com.selrorix.plugin.module.impl.IKeyguardHandler;

import app.wallpaper.ActionFilter;
import app.wallpaper.ActivityCallbacks;
import app.wallpaper.AppContext;
import app.wallpaper.BinderKey;
import app.wallpaper.BootReceiver;
import app.wallpaper.BundleCallback;
import app.wallpaper.IntentHandler;
import app.wallpaper.IntentReceiver;
import app.wallpaper.LaunchSource;
import app.wallpaper.LockScreenLauncher;
import app.wallpaper.LockScreenListener;
import app.wallpaper.LockScreenTouchView;
import app.wallpaper.LockScreenView;
import app.wallpaper.LockscreenEventFilter;
import app.wallpaper.Logger;
import app.wallpaper.LoggerFactory;
import app.wallpaper.LogOwner;
import app.wallpaper.ModuleBase;
import app.wallpaper.ModuleName;
import app.wallpaper.NullViewHelper;
import app.wallpaper.RemoteBundleService;
import app.wallpaper.ScreenEventListener;
import app.wallpaper.ServiceCallbacks;
import app.wallpaper.SyncTarget;
import app.wallpaper.UserEventListener;
import app.wallpaper.ViewController;
import app.wallpaper.EventBus;

public abstract class AbstractLockScreenProvider extends ModuleBase implements ILockScreenProvider {
    Logger logger = LoggerFactory.getLogger(AbstractLockScreenProvider.class);
    private final ActionFilter lockscreenEventHandler = new LockscreenEventFilter();
    private final ViewController defaultTouchFrame = new NullViewHelper();
    private ViewController touchFrame = null;
    /**
     * Stays null, meaning unknown, until setShowing or a synced lockscreen_is_shown message sets
     * it; hideLockScreen treats null like false.
     */
    private Boolean showing = null;
    private boolean forceFinish = false;
    /**
     * Guards the EventBus registration so that the constructor and onCreate together register the
     * two listeners once per instance.
     */
    private boolean initialized = false;
    RemoteBundleService ipcWrapper;
    /**
     * The lock screen component (activity delegate or window lock) createLockScreenHandler keeps.
     */
    private IntentHandler lockScreenHandler;
    /**
     * While the module runs, screen off opens the lock screen and a ringing call hides it.
     */
    private final LockScreenListener eventListener = new LockScreenEventListener();
    private final PhoneBroadcastReceiver phoneReceiver = new PhoneBroadcastReceiver();
    /**
     * Tracks whether onStart registered the listener and receiver, so repeated starts don't
     * register twice and onStop only undoes a real start.
     */
    private boolean listening;
    /**
     * What a third-party shell hands in (its unlock handler) and gets (the lock view handler).
     */
    private IUnlockHandlerFor3Part unlockHandlerFor3Part;
    private ILockScreenHandlerFor3Part lockScreenHandlerFor3Part;

    public AbstractLockScreenProvider() {
        // Always true on a new instance, since the field starts false; onCreate repeats the check,
        // so the registration happens only here.
        if (!initialized) {
            EventBus.getInstance().register(new ScreenEventListener());
            EventBus.getInstance().register(new UserEventListener());
            initialized = true;
        }
    }

    public RemoteBundleService getIPCWrapper() {
        return ipcWrapper;
    }

    public View buildKeyguardView(String whichPart) {
        return null;
    }

    public View getKeyguardView(String whichPart) {
        return null;
    }

    public String getLockScreenActivityName() {
        return AppContext.getStatusProvider().getLockActivityName();
    }

    public void createUnlockHandlerFor3Part(IUnlockHandlerFor3Part unlockpause) {
        unlockHandlerFor3Part = unlockpause;
    }

    public IUnlockHandlerFor3Part getUnlockHanderFor3Part() {
        return unlockHandlerFor3Part;
    }

    public ILockScreenHandlerFor3Part getLockScreenHandlerFor3Part() {
        // Created lazily on first request and then reused, so every caller shares one
        // LockScreenTouchView.
        if (lockScreenHandlerFor3Part == null) {
            lockScreenHandlerFor3Part = new LockScreenTouchView();
        }
        return lockScreenHandlerFor3Part;
    }

    public IKeyguardHandler getKeyguardHandler() {
        return null;
    }

    public boolean getunlockInCurlLastPage() {
        return false;
    }

    public void setunlockInCurlLastPage(boolean unlock) {
    }

    @Override
    public RemoteBundleService connectWallpaper() {
        try {
            // Reuses an existing service; onDisconnect nulls the field, so the next call creates
            // and registers a new one. If creation throws, the error is logged and the current
            // value, possibly null, is returned.
            if (ipcWrapper == null) {
                ipcWrapper = AppContext.getRemoteServiceManager().createService(AppContext.getContext(), BinderKey.lock_screen_client);
                ipcWrapper.register(new WallpaperConnectionCallback(this));
            }
        } catch (Exception e) {
            logger.error(LogOwner.zhangbo, "", e);
        }
        return ipcWrapper;
    }

    public Object handleCoverApp(Object object, String handle) {
        return null;
    }

    public int getKeyguardUnreadSmsNum() {
        return 0;
    }

    public int getKeyguardMissCallNum() {
        return 0;
    }

    public void previewScreenShot(Intent data) {
    }

    public ServiceCallbacks getLockerServiceHandler() {
        return null;
    }

    public ActionFilter getLockscreenEventHandler() {
        return this.lockscreenEventHandler;
    }

    /**
     * Falls back to the NullViewHelper, so callers get a non-null frame even before
     * createTouchFrame or after destroyTouchFrame.
     */
    public synchronized ViewController getTouchFrame() {
        return touchFrame != null ? touchFrame : defaultTouchFrame;
    }

    public void openLockScreenActivity(String paperId) {
        LockScreenLauncher.openLockScreen(paperId);
    }

    public void closeLockScreenActivity() {
        logger.debug("closeLockScreenActivity");
        // With sync enabled the handler is destroyed here. Otherwise the sync process is asked to
        // do it through lockscreen_close, which receiveSyncModule maps back to
        // doLockScreenActivity.
        if (AppContext.getStatusProvider().isSyncEnabled()) {
            doLockScreenActivity();
        } else {
            sendSyncModule(new Intent(), SyncTarget.sync_process, "lockscreen_close");
        }
    }

    private void doLockScreenActivity() {
        logger.debug("doLockScreenActivity");
        // Goes through AppContext's provider rather than this instance, and does nothing when no
        // handler exists.
        if (AppContext.getLockScreenProvider().getLockScreenHandler() != null) {
            logger.debug("doLockScreenActivity have handler");
            AppContext.getLockScreenProvider().getLockScreenHandler().onDestroy();
        }
    }

    @Override
    public Boolean isShowing() {
        return showing;
    }

    public void setShowing(boolean showing) {
        logger.debug("setShowing showing:{}", showing);
        // The new value is sent to the sync process under lockscreen_is_shown before it is stored
        // locally, so a receiving provider sets its own showing field to match.
        Intent i = new Intent();
        i.putExtra("isshown", showing);
        sendSyncModule(i, SyncTarget.sync_process, "lockscreen_is_shown");
        this.showing = showing;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logger.debug("lockscreen create");
        if (!initialized) {
            EventBus.getInstance().register(new ScreenEventListener());
            EventBus.getInstance().register(new UserEventListener());
            initialized = true;
        }
    }

    @Override
    public void onStart(Intent intent) {
        super.onStart(intent);
        // Pairs with onStop: the listener resumes and the receiver registers once until onStop
        // runs, even if onStart is called several times.
        if (!listening) {
            eventListener.onResume(getContext());
            phoneReceiver.register(getContext());
            listening = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (listening) {
            eventListener.onPause(getContext());
            phoneReceiver.unregister(getContext());
            listening = false;
        }
    }

    /**
     * Closes a showing lock screen (for an incoming call); true only when one was showing.
     */
    public boolean hideLockScreen() {
        // Returns true even when closing is only forwarded to the sync process, since
        // closeLockScreenActivity gives no result.
        if (Boolean.TRUE.equals(isShowing())) {
            closeLockScreenActivity();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.debug("onDestroy");
    }

    @Override
    public LaunchSource startProcess() {
        return LaunchSource.lockscreen;
    }

    @Override
    public void receiveSyncModule(Intent intent, String fromPackage, String operation) {
        logger.info("receiveSyncModule fromPackage:{} operation:{}", fromPackage, operation);
        // Dispatches on the operation name; unknown names are only logged. push_flash_props_show
        // acts only when sync is enabled.
        if ("push_flash_props_show".equals(operation) && AppContext.getStatusProvider().isSyncEnabled()) {
            AppContext.getRenderHost().pushCallEngine(intent.getStringExtra("flash_id"), intent.getStringExtra("flash_delay_time"));
        } else if ("unlock".equals(operation)) {
            String userName = AppContext.getStatusProvider().getCurrentUserName();
            if (getLockScreenHandler() != null) {
                logger.warn("[unlock()] [LockScreenActivity is not null!]" + userName);
                getLockScreenHandler().onNewIntent(intent);
            } else {
                logger.warn("[unlock()] [LockScreenActivity is null!]" + userName);
            }
        } else if ("finish_lockscreen_provider".equals(operation)) {
            // Runs onStop, which releases the screen listener and phone receiver if they are
            // active.
            onStop();
        } else if ("force_finish_lockscreen".equals(operation)) {
            setForceFinishLockscreen(intent.getBooleanExtra("isForce", false));
        } else if ("lockscreen_close".equals(operation)) {
            doLockScreenActivity();
        } else if ("lockscreen_is_shown".equals(operation)) {
            // Written directly rather than through setShowing, so no sync message is sent back; a
            // message without the extra marks the lock screen as not showing.
            showing = intent.getBooleanExtra("isshown", false);
        }
    }

    public void setForceFinishLockscreen(boolean isForceFinish) {
        // A process with sync enabled only stores the value, so when receiveSyncModule calls this
        // on that side the message is not sent back.
        if (!AppContext.getStatusProvider().isSyncEnabled()) {
            Intent i = new Intent();
            i.putExtra("isForce", isForceFinish);
            sendSyncModule(i, SyncTarget.sync_process, LaunchSource.lockscreen, "force_finish_lockscreen");
        }
        forceFinish = isForceFinish;
    }

    public boolean isForceFinishLockscreen() {
        return forceFinish;
    }

    @Override
    public boolean hasCoverApp() {
        return false;
    }

    @Override
    public ICoverAppHandler getCoverAppHandler() {
        return null;
    }

    public void notifyLockscreenPrepare() {
        Intent i = new Intent();
        // Sent to the sync package rather than the sync process used by the other messages.
        sendSyncModule(i, SyncTarget.sync_package, "lockscreen_prepare");
    }

    public void notifyLockscreenShutdown() {
        Intent i = new Intent();
        // Module status is refreshed before the shutdown notice goes out to the sync package.
        refreshModuleStatus(true);
        sendSyncModule(i, SyncTarget.sync_package, "lockscreen_shutdown");
    }

    @Override
    public ModuleName moduleName() {
        return ModuleName.lockscreen;
    }

    public ActivityCallbacks createLockScreenExternalActivityHandler() {
        return null;
    }

    public IntentHandler createLockScreenHandler() {
        // The current handler is passed into LockScreenLauncher.createLockScreen, and whatever it
        // returns is stored and returned.
        return lockScreenHandler = LockScreenLauncher.createLockScreen(lockScreenHandler);
    }

    public boolean destroyLockScreenHandler(IntentHandler intentHandler) {
        // Identity check: a stale handler that was already replaced cannot clear the current one.
        if (intentHandler != null && intentHandler == lockScreenHandler) {
            lockScreenHandler = null;
            return true;
        }
        return false;
    }


    /**
     * Builds a handler only when the provider relies on an activity. The IntentHandler must also
     * implement ActivityCallbacks, or the cast throws ClassCastException.
     */
    public ActivityCallbacks createLockScreenActivityHandler() {
        if (isRelyActivity(false)) {
            IntentHandler intentHandler = createLockScreenHandler();
            logger.debug("handler:{}", intentHandler);
            return (ActivityCallbacks) intentHandler;
        }
        return null;
    }

    public ActivityCallbacks getLockScreenActivityHandler() {
        // Returns null when no handler exists or when the handler does not implement
        // ActivityCallbacks.
        return lockScreenHandler instanceof ActivityCallbacks ? (ActivityCallbacks) lockScreenHandler : null;
    }

    public boolean destroyLockScreenActivityHandler(ActivityCallbacks activity) {
        // A callback that is not also an IntentHandler, or is not the current handler, leaves
        // state unchanged and yields false.
        return activity instanceof IntentHandler && destroyLockScreenHandler((IntentHandler) activity);
    }

    public IntentHandler getLockScreenHandler() {
        return lockScreenHandler;
    }

    @Override
    public ActivityCallbacks getLockDismissActivityHandler() {
        return null;
    }

    public IntentReceiver createBootReceiverHandler() {
        return new BootReceiver();
    }

    public ViewController createTouchFrame() {
        // Created on first request and kept until destroyTouchFrame; later calls return the same
        // LockScreenView.
        if (touchFrame == null) {
            logger.info("createTouchFrame touchFrame == null");
            touchFrame = new LockScreenView();
        }
        return touchFrame;
    }

    public void destroyTouchFrame() {
        touchFrame = null;
    }

    public boolean isRealLockscreen() {
        return false;
    }

    public boolean isRelyActivity(boolean ignoreKeyguard) {
        return true;
    }

    /**
     * Static nested class holding an explicit provider reference, so the callback can read and
     * clear the provider's ipcWrapper field.
     */
    private static class WallpaperConnectionCallback implements BundleCallback {
        WallpaperConnectionCallback(AbstractLockScreenProvider provider) {
            this.provider = provider;
        }

        @Override
        public Bundle handle(Bundle data) {
            // Incoming requests are not handled; every call returns null.
            return null;
        }

        @Override
        public void onConnect() {
            try {
                // ipcWrapper can already be null if a disconnect arrived first; then nothing is
                // done.
                if (this.provider.ipcWrapper != null) {
                    this.provider.ipcWrapper.connect();
                    // A lock that showed before the connection arrived could not report its use then.
                    if (Boolean.TRUE.equals(this.provider.isShowing())) {
                        Bundle used = new Bundle();
                        used.putString("action", "selrorix_lock_used");
                        this.provider.ipcWrapper.call(used);
                    }
                }
            } catch (Exception e) {
                this.provider.logger.error(LogOwner.zhangbo, e);
            }
        }

        @Override
        public void onDisconnect() {
            this.provider.ipcWrapper = null;
        }

        final AbstractLockScreenProvider provider;
    }
}
