/*
 * Robolectric tests drive the lock screen provider from AppContext through its public calls, then
 * check the LockScreenActivity, view tree, window flags and broadcasts that follow. Most tests use
 * open. It asks the provider to start the activity, takes the start request from the shadow
 * application and builds the activity from that intent, so the provider and the activity share the
 * state the assertions read. Idling the main looper lets posted and delayed work run before a
 * check. restore turns the lockscreen module back on after each test, because one test switches it
 * off.
 */
package com.selrorix.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.selrorix.common.lib.intf.provider.ILockScreenProvider;
import com.selrorix.lockscreen.main.CardContainer;
import com.selrorix.lockscreen.ui.LockScreenActivity;
import com.selrorix.lockscreen.ui.ProtectLongClickRelativeLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.wallpaper.AppContext;
import app.wallpaper.ModuleName;
import app.wallpaper.NextKeyPrefs;
import app.wallpaper.NullViewHelper;
import app.wallpaper.R;
import app.wallpaper.RemoteBundleService;
import app.wallpaper.ViewController;
import app.wallpaper.WallpaperIpcService;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read once per test instance; the first test checks that it is a KeyguardProvider before
     * relying on the keyguard layout.
     */
    private final ILockScreenProvider provider = AppContext.getLockScreenProvider();

    @After
    public void restore() {
        // backHidesThePasswordPanelAndUnlocksInCurlMode turns the module off; turning it on here
        // keeps the next test from starting with it off.
        ModuleName.lockscreen.setEnabled(true);
    }

    /**
     * The provider only records a start request on the shadow application, so the intent is taken
     * from there; setup then runs create, start, post-create, resume and visible. A null paperId
     * is passed on unchanged.
     */
    private ActivityController<LockScreenActivity> open(String paperId) {
        provider.openLockScreenActivity(paperId);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(LockScreenActivity.class, intent).setup();
    }

    /**
     * Gives the container's first child, or null when it is empty; an id missing from the layout
     * makes findViewById return null and the call throw.
     */
    private static View child(LockScreenActivity activity, int container) {
        ViewGroup group = activity.findViewById(container);
        return group.getChildCount() > 0 ? group.getChildAt(0) : null;
    }

    @Test
    public void openingShowsTheLockViewTreeInTheLockActivity() {
        assertTrue(provider instanceof KeyguardProvider);
        provider.openLockScreenActivity("7");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), intent.getComponent().getClassName());
        // The paper id, the open_activity operation and the preview category all travel on the
        // intent that the activity is built from.
        assertEquals("7", intent.getStringExtra("paper_id"));
        assertEquals("open_activity", intent.getStringExtra("operation"));
        assertTrue(intent.hasCategory("com.selrorix.intent.category.PREVIEW"));

        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class, intent).setup().get();
        int flags = activity.getWindow().getAttributes().flags;
        // Masking keeps only the checked bits, so this passes when every bit of 0x00480000 and
        // FLAG_FULLSCREEN is set, whatever other window flags are present.
        assertEquals(0x00480000 | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                flags & (0x00480000 | WindowManager.LayoutParams.FLAG_FULLSCREEN));
        // 13 children with the engine container at index 4 pins the layout's order; adding or
        // moving a sibling breaks these checks.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(root instanceof ProtectLongClickRelativeLayout);
        assertEquals(13, root.getChildCount());
        assertEquals(R.id.engine_container, root.getChildAt(4).getId());
        assertTrue(child(activity, R.id.engine_container) instanceof CardContainer);
        assertTrue(provider.isShowing());

        // After 600 ms of delayed work the CardContainer has a child, and each of the five listed
        // containers holds a view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNotNull(((ViewGroup) child(activity, R.id.engine_container)).getChildAt(0));
        for (int id : new int[]{R.id.personal_container, R.id.spotify_container, R.id.notification_locker_container,
                R.id.curlpage_container, R.id.curlpage_else_container}) {
            assertNotNull(child(activity, id));
        }
    }

    @Test
    public void backHidesThePasswordPanelAndUnlocksInCurlMode() {
        LockScreenActivity activity = open(null).get();
        // Filling password_container through the provider's touch frame, with null arguments, is
        // enough to make it visible.
        provider.getTouchFrame().showPasswordView(null, null);
        View password = child(activity, R.id.password_container);
        assertEquals(View.VISIBLE, password.getVisibility());
        // With the module on, the first back press only hides the panel and the activity keeps
        // running.
        activity.onBackPressed();
        assertEquals(View.GONE, password.getVisibility());
        assertFalse(activity.isFinishing());

        // With the module off, back sends the unlock broadcast and finishes the activity; the idle
        // runs any posted work before the sent broadcasts are read.
        ModuleName.lockscreen.setEnabled(false);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.selrorix.component.lockscreen.broadcast.unlock".equals(i.getAction())));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRebuiltLockViewShowsThePasswordPanelAgain() {
        // A frame built, shown, unbound and built again must end with exactly one child in
        // password_container, so a rebuild neither loses the panel nor adds a second one.
        ViewController frame = provider.createTouchFrame();
        frame.createView(app, false, null);
        frame.showPasswordView(null, null);
        frame.unbind();
        ViewGroup root = (ViewGroup) frame.createView(app, false, null);
        frame.showPasswordView(null, null);
        assertEquals(1, ((ViewGroup) root.findViewById(R.id.password_container)).getChildCount());
        frame.unbind();
        // Ends the frame made by createTouchFrame at the start of the test.
        provider.destroyTouchFrame();
    }

    @Test
    public void lockViewLongClicksOnAStillPressButNotOnADrag() {
        ProtectLongClickRelativeLayout layout = new ProtectLongClickRelativeLayout(app);
        // The layout is placed in an activity so it is attached to a window when the touches
        // arrive.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(layout);
        int[] longClicks = {0};
        // Counting in an array lets the lambda change it; the count is positive after
        // incrementing, so the listener returns true.
        layout.setOnLongClickListener(v -> ++longClicks[0] > 0);
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // 600 ms is longer than the platform's default long-press timeout, so a held press fires
        // exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, longClicks[0]);

        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The move from (10,10) to (40,40) turns the press into a drag, so the count stays 1 after
        // the same wait.
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 40, 40, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, longClicks[0]);
    }

    @Test
    public void syncOpsKeepTheStateAndEndTheActivity() {
        LockScreenActivity activity = open("1").get();
        // receiveSyncModule takes an intent, the sending package and a command;
        // lockscreen_is_shown with isshown false clears the showing flag.
        provider.receiveSyncModule(new Intent().putExtra("isshown", false), app.getPackageName(), "lockscreen_is_shown");
        assertFalse(provider.isShowing());
        provider.receiveSyncModule(new Intent().putExtra("isForce", true), app.getPackageName(), "force_finish_lockscreen");
        assertTrue(provider.isForceFinishLockscreen());
        provider.receiveSyncModule(new Intent(), app.getPackageName(), "unlock");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        LockScreenActivity second = open("2").get();
        // lockscreen_close finishes the second activity without any idling.
        provider.receiveSyncModule(new Intent(), app.getPackageName(), "lockscreen_close");
        assertTrue(second.isFinishing());
    }

    @Test
    public void pauseAndDestroyReleaseTheLockView() {
        ActivityController<LockScreenActivity> controller = open("3");
        // Pausing alone clears the showing flag.
        controller.pause();
        assertFalse(provider.isShowing());
        controller.stop().destroy();
        // After destroy the touch frame is a NullViewHelper, and unlock(null) still returns true.
        assertTrue(provider.getTouchFrame() instanceof NullViewHelper);
        assertTrue(provider.unlock(null));

        RemoteBundleService wrapper = (RemoteBundleService) provider.connectWallpaper();
        assertNotNull(wrapper);
        // The wrapper that connectWallpaper returns is the same instance getIPCWrapper gives back.
        assertSame(wrapper, provider.getIPCWrapper());
    }

    @Test
    public void destroyingAFinishingLockActivityLeavesTheNextOne() {
        ActivityController<LockScreenActivity> first = open("1");
        // The first activity is finishing and paused before the second opens, so its stop and
        // destroy run while the second is live; the second must keep its engine view and still end
        // on unlock.
        first.get().finish();
        first.pause();
        LockScreenActivity second = open("2").get();
        first.stop().destroy();
        assertNotNull(child(second, R.id.engine_container));
        provider.receiveSyncModule(new Intent(), app.getPackageName(), "unlock");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isFinishing());
    }

    @Test
    public void theWallpaperLearnsTheLockIsUsedOnceConnected() throws Exception {
        // The permission is granted before the live wallpaper component is set through the shadow
        // wallpaper manager.
        shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        WallpaperManager.getInstance(app).setWallpaperComponent(
                new ComponentName(app, "com.fenrovel.livewallpaper.FenrovelLiveWallpaper"));
        // bindService for this action in the app's package is routed to a WallpaperIpcService
        // built here, so the provider's connection reaches that service's binder.
        Intent ipc = new Intent("action.com.selrorix.wallpaper.IPC").setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(ipc, new ComponentName(app,
                WallpaperIpcService.class), Robolectric.setupService(WallpaperIpcService.class).onBind(ipc));
        open("4");
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the lock activity with that wallpaper set and the service bound ends with
        // shell_lock_enable written as true.
        assertTrue(new NextKeyPrefs().getBoolean("shell_lock_enable", false));
    }
}
