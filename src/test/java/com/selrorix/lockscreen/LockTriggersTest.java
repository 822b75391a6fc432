/*
 * Robolectric tests feed system and app broadcasts, cover-app commands, keyguard handler calls and
 * third-party shell calls to the lock screen provider. They check whether the lock activity
 * starts, what it shows and what state the provider reports. broadcast sends an intent and idles
 * the main looper so that registered receivers run before the check. Each case is set up by
 * writing the app's preference and settings classes directly. restore turns the lockscreen module
 * back on after every test. The shell test polls preferences to wait for reports sent from another
 * thread.
 */
package com.selrorix.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selrorix.common.lib.intf.provider.ILockScreenProvider;
import com.selrorix.lockscreen.service.LockerService;
import com.selrorix.lockscreen.ui.LockScreenActivity;
import com.selrorix.lockscreen.window.view.WindowLockLayout;
import com.selrorix.plugin.card.impl.action.IActionMap;
import com.selrorix.plugin.module.ILockScreenHandlerFor3Part;
import com.selrorix.plugin.module.impl.ICoverAppHandler;
import com.selrorix.plugin.module.impl.ICoverAppPlug;
import com.selrorix.plugin.module.impl.IKeyguardHandler;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import app.wallpaper.AppContext;
import app.wallpaper.EventBus;
import app.wallpaper.LockScreenFallback;
import app.wallpaper.LockScreenSettings;
import app.wallpaper.LockscreenPrefs;
import app.wallpaper.NextKeyPrefs;
import app.wallpaper.SimpleKeyPrefs;
import app.wallpaper.WallpaperInfo;
import app.wallpaper.WallpaperIpcService;
import app.wallpaper.WallpaperSourceStore;
import app.wallpaper.ModuleName;
import app.wallpaper.WallpaperRenderer;

@RunWith(RobolectricTestRunner.class)
public class LockTriggersTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final ILockScreenProvider provider = AppContext.getLockScreenProvider();

    @After
    public void restore() {
        ModuleName.lockscreen.setEnabled(true);
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getNextStartedActivity removes the request it returns, so each call sees only starts made
     * after the previous call; with no start it gives false.
     */
    private boolean lockActivityStarted() {
        Intent started = shadowOf(app).getNextStartedActivity();
        return started != null && LockScreenActivity.class.getName().equals(started.getComponent().getClassName());
    }

    @Test
    public void screenOffOpensTheLockScreenAndLockerDisabledStopsIt() {
        // READ_PHONE_STATE is granted before the first screen-off and stays granted for the rest
        // of the test.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(lockActivityStarted());
        // The first start was already taken by lockActivityStarted, so this true comes from the
        // screen_off_reason_to_theme broadcast with reason 2.
        broadcast(new Intent("screen_off_reason_to_theme").putExtra("reason", 2));
        assertTrue(lockActivityStarted());

        // LOCKER_DISABLED turns the module off, after which screen-off starts nothing.
        broadcast(new Intent("telecom.mdesk.LOCKER_DISABLED"));
        assertFalse(ModuleName.lockscreen.isEnabled());
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertFalse(lockActivityStarted());
    }

    @Test
    public void screenOffShowsTheChosenLockPaper() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The saved paper with id -2 becomes the lock id, and building the activity from the
        // started intent makes the render host show that id.
        WallpaperInfo paper = new WallpaperInfo();
        paper.setId("-2");
        WallpaperSourceStore.save(paper, false);
        LockScreenSettings.setLockId("-2");
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Robolectric.buildActivity(LockScreenActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertEquals("-2", AppContext.getRenderHost().getShowId());
    }

    /**
     * The lock sound plays by day and keeps quiet in the no-bother window (22:00-08:00 by
     * default) while that window is on.
     */
    @Test
    public void lockSoundKeepsQuietInTheNoBotherWindowOnly() throws Exception {
        // soundEnabled is private, so it is read by reflection from the render host, which must be
        // a WallpaperRenderer for get to work.
        Field sound = WallpaperRenderer.class.getDeclaredField("soundEnabled");
        sound.setAccessible(true);
        // Hours are set around the local hour. Adding 23 instead of subtracting 1 keeps the result
        // in 0 to 23, so hour 0 gives 23.
        int hour = new Date().getHours();
        LockscreenPrefs prefs = new LockscreenPrefs();
        prefs.putBooleanAndCommit("midnight_no_bother", true);
        // At hour 10 this sets disable 9 and enable 11; the quiet span runs from 11 round to 9, so
        // 10 falls outside it and sound stays on.
        prefs.putIntAndCommit("midnight_no_bother_disable_hour", (hour + 23) % 24);
        prefs.putIntAndCommit("midnight_no_bother_enable_hour", (hour + 1) % 24);
        // Each screen-on broadcast makes the render host apply the no-bother settings before the
        // field is read.
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue((Boolean) sound.get(AppContext.getRenderHost()));
        // Now disable is 11 and enable is 12; the quiet span from 12 round to 11 covers 10, so
        // sound turns off.
        prefs.putIntAndCommit("midnight_no_bother_disable_hour", (hour + 1) % 24);
        prefs.putIntAndCommit("midnight_no_bother_enable_hour", (hour + 2) % 24);
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertFalse((Boolean) sound.get(AppContext.getRenderHost()));
    }

    @Test
    public void ringingHidesTheLockScreenAndIdleReopensIt() {
        provider.openLockScreenActivity("5");
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // A ringing phone state finishes the open lock activity, and the idle state starts a new
        // one.
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        assertTrue(activity.isFinishing());
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        assertTrue(lockActivityStarted());
    }

    @Test
    public void keyguardHostGetsTheLockViewAndCounts() {
        // handleCoverApp takes an argument and a command string; create_keyguard_handler needs no
        // argument and returns a keyguard handler.
        IKeyguardHandler handler = (IKeyguardHandler) provider.handleCoverApp(null, "create_keyguard_handler");
        FrameLayout host = new FrameLayout(app);
        handler.setKeyguardHostView(host);
        handler.onAttachedToWindow();
        // Just after attach the host shows an ImageView; once 250 ms have passed its only child is
        // the lock view group, and the provider reports showing.
        assertTrue(host.getChildAt(0) instanceof ImageView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(1, host.getChildCount());
        assertTrue(host.getChildAt(0) instanceof ViewGroup);
        assertTrue(provider.isShowing());

        // set_keyguard_status with out clears the showing flag.
        handler.handleCommonEvent("set_keyguard_status", "out");
        assertFalse(provider.isShowing());
        // After [0,3] and [1,2] the missed-call count is 3 and the unread-message count is 2, so
        // the first item picks the counter and the second gives its value.
        provider.handleCoverApp(Arrays.asList(0, 3), "set_miss_call_sms_number");
        provider.handleCoverApp(Arrays.asList(1, 2), "set_miss_call_sms_number");
        assertEquals(3, provider.getKeyguardMissCallNum());
        assertEquals(2, provider.getKeyguardUnreadSmsNum());
    }

    @Test
    public void keyguardHostOutlivesEarlyDetachesAndAScreenOnBeforeAttach() {
        FrameLayout host = new FrameLayout(app);
        IKeyguardHandler handler = (IKeyguardHandler) provider.handleCoverApp(null, "create_keyguard_handler");
        handler.setKeyguardHostView(host);
        handler.onAttachedToWindow();
        // Detaching before the 250 ms delay has passed leaves the host empty even after the wait.
        handler.onDetachedFromWindow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(0, host.getChildCount());

        handler.setKeyguardHostView(host);
        handler.onAttachedToWindow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // unbindView before detach leaves the provider not showing once the looper is idle.
        handler.unbindView();
        handler.onDetachedFromWindow();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(provider.isShowing());

        // a screen-on with a current wallpaper reaches a handler whose host is not attached yet
        AppContext.getRenderHost().changeWallpaper("1", false, false);
        handler = (IKeyguardHandler) provider.handleCoverApp(null, "create_keyguard_handler");
        // This handler is never attached, so the lock view and the showing flag come from
        // onScreenTurnedOn alone.
        handler.setKeyguardHostView(host);
        handler.onScreenTurnedOn();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(1, host.getChildCount());
        assertTrue(host.getChildAt(0) instanceof ViewGroup);
        assertTrue(provider.isShowing());
    }

    @Test
    public void coverAppProviderTakesTheCoverAppsCommandsAndReceivers() {
        // With the cover app activity known to the package manager, running both init calls again
        // makes the provider a CoverAppProvider.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(
                new ComponentName(app, "com.selrorix.coverapp.CoverAppActivity"));
        AppContext.init(app);
        AppContext.init();
        ILockScreenProvider cover = AppContext.getLockScreenProvider();
        assertTrue(cover instanceof CoverAppProvider);

        boolean[] abandoned = {false};
        // ICoverAppPlug has one method, so a lambda that sets abandoned serves as the plug. A
        // package-replaced broadcast for another package calls it and clears the stored plug.
        ICoverAppPlug plug = () -> abandoned[0] = true;
        cover.handleCoverApp(plug, "save_cover_app_plug");
        assertSame(plug, cover.handleCoverApp(null, "load_cover_app_plug"));
        broadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:other.app")));
        assertTrue(abandoned[0]);
        assertNull(cover.handleCoverApp(null, "load_cover_app_plug"));

        boolean[] unlocked = {false};
        ICoverAppHandler coverApp = () -> unlocked[0] = true;
        cover.handleCoverApp(coverApp, "create_cover_app_hanlder");
        // Closing the lock screen calls the method of the handler saved by the create command.
        cover.closeLockScreenActivity();
        assertTrue(unlocked[0]);
        cover.handleCoverApp(true, "set_flag_force_finish_lock");
        assertEquals(true, cover.handleCoverApp(null, "get_flag_force_finish_lock"));
        assertNotNull(cover.handleCoverApp(null, "get_cover_app_lock_view"));

        // The first create and destroy leave three fewer receivers than init registered, and the
        // second pair removes no more, so the two calls balance once the first destroy has run.
        int receivers = shadowOf(app).getRegisteredReceivers().size();
        cover.createModule();
        cover.destroyModule();
        assertEquals(receivers - 3, shadowOf(app).getRegisteredReceivers().size());
        cover.createModule();
        cover.destroyModule();
        assertEquals(receivers - 3, shadowOf(app).getRegisteredReceivers().size());
    }

    /** Waits for the reports the shell handler sends from the executor to reach the wallpaper. */
    private static void awaitShellLock(boolean used) throws InterruptedException {
        // Polls every 20 ms, up to 500 times (about 10 s). The default of !used makes a missing
        // key count as not yet reported, and the assert after the loop fails if the wait runs out.
        for (int i = 0; i < 500 && new NextKeyPrefs().getBoolean("shell_lock_enable", !used) != used; i++) {
            Thread.sleep(20);
        }
        assertEquals(used, new NextKeyPrefs().getBoolean("shell_lock_enable", !used));
    }

    @Test
    public void thirdPartyShellGetsTheLockViewAndItsEvents() throws Exception {
        Intent ipc = new Intent("action.com.selrorix.wallpaper.IPC").setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(ipc, new ComponentName(app,
                WallpaperIpcService.class), Robolectric.setupService(WallpaperIpcService.class).onBind(ipc));
        provider.connectWallpaper();
        shadowOf(Looper.getMainLooper()).idle();
        // The shell handler is fetched only after connectWallpaper has bound the service and the
        // looper has run.
        ILockScreenHandlerFor3Part shell = provider.getLockScreenHandlerFor3Part();
        // with the lock screen module off the wallpaper side keeps the lock id it is sent as the
        // current wallpaper, which shows what was sent
        new SimpleKeyPrefs().setCurrentLockscreen("12");
        ModuleName.lockscreen.setEnabled(false);
        assertNotNull(shell.onCreate());
        awaitShellLock(true);
        // The current wallpaper is written from another thread, so it is polled in the same way as
        // awaitShellLock.
        for (int i = 0; i < 500 && !"12".equals(new SimpleKeyPrefs().getCurrentWallpaper()); i++) {
            Thread.sleep(20);
        }
        assertEquals("12", new SimpleKeyPrefs().getCurrentWallpaper());
        ModuleName.lockscreen.setEnabled(true);
        // onDestroy reports the lock as no longer used.
        shell.onDestroy();
        awaitShellLock(false);
        assertNotNull(shell.onCreate());
        shell.onResume();
        assertTrue(provider.isShowing());
        // An empty file named wallpaper_item_123_a.xml in the folder is enough for
        // changeLockScreenId to set lock id 123.
        new File(folder.getRoot(), "wallpaper_item_123_a.xml").createNewFile();
        shell.changeLockScreenId(folder.getRoot().getPath());
        assertEquals("123", LockScreenSettings.getLockId());
        // A back key-down reaches the event bus as an action map whose action is key.
        shell.onKeyDown(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("key", ((IActionMap) EventBus.getInstance().getCurrentData()).getAction());
        shell.onPause();
        assertFalse(provider.isShowing());
        shell.onDestroy();
    }

    @Test
    public void bootStartsTheLockModuleAgain() {
        // After finishModule, screen-off starts nothing until BOOT_COMPLETED starts the module
        // again; the permission is granted only after the boot broadcast.
        provider.finishModule();
        shadowOf(Looper.getMainLooper()).idle();
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertFalse(lockActivityStarted());
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(lockActivityStarted());
    }

    @Test
    public void lockWindowShowsTheLockViewWithoutAnActivity() {
        LockScreenFallback fallback = new LockScreenFallback();
        LockerService service = Robolectric.buildService(LockerService.class).get();
        // The fallback panel's onStart, with a paper id and a LockerService that is built but not
        // started, shows the lock view without any activity.
        fallback.getPanel().onStart(new Intent().putExtra("paper_id", "9"), service);
        assertTrue(provider.isShowing());
        // The view that createView returns for the same paper id sits in a WindowLockLayout, which
        // is read back through getParent.
        WindowLockLayout window = (WindowLockLayout) provider.getTouchFrame().createView(app, false, "9").getParent();
        assertNotNull(window);
        // A back key-up goes to the window, then onNewIntent on the fallback with an empty intent
        // leaves the provider not showing.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        fallback.onNewIntent(new Intent());
        assertFalse(provider.isShowing());
    }
}
