/*
 * Robolectric tests for the lock activity as the current activity, the shortcut-removal broadcast
 * and two vendor broadcasts scheduled through a Handler. lastBroadcast takes the newest intent the
 * application has sent, so each check reads the broadcast made by the call just before it. The
 * second test counts delivered messages in an array indexed by msg.what to see which scheduled
 * messages fire and when.
 */
package app.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.selrorix.lockscreen.ui.LockScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

/**
 * The lock activity as the current activity, the launcher shortcut removal and the vendor
 * home-key and watchdog signals.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsSignalsTest {

    private static Intent lastBroadcast() {
        // With no broadcast sent, get(size - 1) is get(-1) and throws IndexOutOfBoundsException.
        List<Intent> sent = shadowOf((Application) AppContext.getContext()).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void theLockActivityIsCurrentAndTheShortcutNamesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SuicideManager manager = AppContext.getSuicideManager();
        // Opening the lock screen only starts an activity intent; the test builds the activity
        // from that intent, and setup makes it the manager's current activity, so the process is
        // not killable.
        AppContext.getLockScreenProvider().openLockScreenActivity("1");
        ActivityController<LockScreenActivity> lock = Robolectric.buildActivity(LockScreenActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        assertSame(lock.get(), manager.getActivity());
        assertFalse(manager.canBeKill());
        // Showing the lock screen also records a lockscreen_timing statistic event.
        String stats = StatsUaTest.waitFor(StatsUaTest.statsFile(0), "ua_event=\"lockscreen_timing\"");
        assertTrue(stats, stats.contains("ua_event=\"lockscreen_timing\""));

        ShortcutHandler.getInstance().removeShortcut(app);
        Intent sent = lastBroadcast();
        assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", sent.getAction());
        assertEquals(app.getString(R.string.shortcut_name), sent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // The shortcut intent targets LockScreenActivity with entrance_is_shortcut set to true.
        Intent target = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(new ComponentName(app, LockScreenActivity.class), target.getComponent());
        assertTrue(target.getBooleanExtra("entrance_is_shortcut", false));

        // Stopping the activity clears it from the manager and makes the process killable again.
        lock.pause().stop();
        assertNull(manager.getActivity());
        assertTrue(manager.canBeKill());
    }

    @Test
    public void homekeyAndWatchdogSignalsAreSentAndRequeued() {
        // 128 slots cover the message codes 101 and 102 that the schedulers use.
        int[] delivered = new int[128];
        Handler handler = new Handler(Looper.getMainLooper(), msg -> {
            // Returning true marks each message as handled.
            delivered[msg.what]++;
            return true;
        });

        HomekeyDisabler.scheduleHomekeyDisable(handler);
        assertEquals("com.hmct.homekey.DISABLED", lastBroadcast().getAction());
        WatchdogScheduler.scheduleWatchdog(handler);
        Intent watchdog = lastBroadcast();
        assertEquals("com.yulong.action.YLUIWatchService", watchdog.getAction());
        assertEquals(AppContext.getStatusProvider().getLockActivityName(), watchdog.getStringExtra("className"));
        // Scheduling again replaces the pending message instead of adding one.
        WatchdogScheduler.scheduleWatchdog(handler);

        // At 24 s message 102 has not fired; by 30 s it has fired once, so the second schedule
        // call replaced the first. Message 101 has also fired once and is not pending again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(24000));
        assertEquals(0, delivered[102]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertEquals(1, delivered[102]);
        assertEquals(1, delivered[101]);
        assertFalse(handler.hasMessages(101));
    }
}
