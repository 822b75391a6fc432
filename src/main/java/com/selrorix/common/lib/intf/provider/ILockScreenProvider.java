/*
 * Declares the lock screen module's contract: creating, looking up and destroying the lock screen
 * handler and touch frame, showing and hiding the lock screen, the wallpaper IPC link, third-party
 * shell hooks and keyguard queries. AbstractLockScreenProvider implements it.
 * PhoneBroadcastReceiver and NativeSurfaceUtil reach it through
 * AppContext.getLockScreenProvider(), to hide or reopen the lock screen and to check for a cover
 * app.
 */
package com.selrorix.common.lib.intf.provider;

import android.content.Intent;
import android.view.View;

import com.selrorix.framework.provider.intf.IProguardMethods;
import com.selrorix.plugin.module.ILockScreenHandlerFor3Part;
import com.selrorix.plugin.module.IUnlockHandlerFor3Part;
import com.selrorix.plugin.module.impl.ICoverAppHandler;
import com.selrorix.plugin.module.impl.IKeyguardHandler;

import app.wallpaper.ActionFilter;
import app.wallpaper.ActivityCallbacks;
import app.wallpaper.IntentHandler;
import app.wallpaper.IntentReceiver;
import app.wallpaper.PluginModule;
import app.wallpaper.RemoteBundleService;
import app.wallpaper.ServiceCallbacks;
import app.wallpaper.ViewController;

public interface ILockScreenProvider extends IProguardMethods, PluginModule {
    ActivityCallbacks getLockScreenActivityHandler();

    ActivityCallbacks createLockScreenActivityHandler();

    ActivityCallbacks createLockScreenExternalActivityHandler();

    IntentHandler getLockScreenHandler();

    IntentHandler createLockScreenHandler();

    /**
     * In AbstractLockScreenProvider this returns true only when the given handler is the one
     * currently held; that handler is then forgotten, so later lookups return null.
     */
    boolean destroyLockScreenHandler(IntentHandler intentHandler);

    ActivityCallbacks getLockDismissActivityHandler();

    boolean destroyLockScreenActivityHandler(ActivityCallbacks cb);

    IntentReceiver createBootReceiverHandler();

    ServiceCallbacks getLockerServiceHandler();

    IKeyguardHandler getKeyguardHandler();

    String getLockScreenActivityName();

    ActionFilter getLockscreenEventHandler();

    ViewController getTouchFrame();

    ViewController createTouchFrame();

    void destroyTouchFrame();

    void setForceFinishLockscreen(boolean finish);

    boolean isForceFinishLockscreen();

    void createUnlockHandlerFor3Part(IUnlockHandlerFor3Part iUnlockHandlerFor3Part);

    IUnlockHandlerFor3Part getUnlockHanderFor3Part();

    ILockScreenHandlerFor3Part getLockScreenHandlerFor3Part();

    /**
     * PhoneBroadcastReceiver uses the result to remember that it hid the lock screen and must
     * reopen it once the call goes idle.
     */
    boolean hideLockScreen();

    boolean showLockScreen();

    boolean getunlockInCurlLastPage();

    void setunlockInCurlLastPage(boolean flag);

    Object connectWallpaper();

    Object handleCoverApp(Object object, String handle);

    boolean hasCoverApp();

    ICoverAppHandler getCoverAppHandler();

    int getKeyguardUnreadSmsNum();

    int getKeyguardMissCallNum();

    View buildKeyguardView(String id);

    View getKeyguardView(String id);

    void previewScreenShot(Intent data);

    RemoteBundleService getIPCWrapper();

    void openLockScreenActivity(String paperId);

    void closeLockScreenActivity();

    /**
     * Boxed so that null can mean the state is not yet known; AbstractLockScreenProvider starts
     * with null and callers compare against Boolean.TRUE.
     */
    Boolean isShowing();

    void setShowing(boolean showing);

    boolean unlock(Intent intent);

    void notifyLockscreenPrepare();

    void notifyLockscreenShutdown();

    boolean isRealLockscreen();

    boolean isRelyActivity(boolean ignoreKeyguard);
}
