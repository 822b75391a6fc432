/*
 * Robolectric tests for the process-lifetime manager, the status provider, a feature switch and
 * the package-removed receiver. Before each test a SecurityManager is installed that turns
 * System.exit into a SecurityException carrying the exit status. A test can then idle the main
 * looper for some seconds and catch the exit that delayed work triggers. After each test the
 * manager is removed and the run_in_jar switch is closed, so the saved setting does not carry into
 * the next test.
 */
package app.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.selrorix.lockscreen.service.LockerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.security.Permission;
import java.time.Duration;

/**
 * Process keep-alive and self-termination, the status provider, feature switches and the
 * package receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessStatusTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Turns the process exit into an exception the test can see. */
    static class ExitTrap extends SecurityManager {
        /**
         * Every other permission check passes, so only exit is intercepted and the rest of the
         * test code runs as usual.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // The message carries the status, so callers can check that the exit code was 0.
            throw new SecurityException("exit " + status);
        }
    }

    @Before
    public void trapExit() {
        System.setSecurityManager(new ExitTrap());
    }

    @After
    public void releaseExit() {
        System.setSecurityManager(null);
        FeatureSwitch.run_in_jar.setClosed();
    }

    private static void idle(long seconds) {
        // Advances the main looper's clock, running every message posted with a delay that falls
        // within that many seconds; delayed kill checks run here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void assertExitAfter(long seconds) {
        try {
            idle(seconds);
            // Reached only when no exit happened during the idle period; an exit throws from
            // inside idle and skips this line.
            fail("process did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        }
    }

    @Test
    public void processEndsFiveSecondsAfterItsLastServiceUnlessOneComesBack() throws Exception {
        SuicideManager manager = AppContext.getSuicideManager();
        // Creating a service makes the process not killable; destroying the last one makes it
        // killable, and the exit follows 5 s later unless a service is created again.
        ServiceController<LockerService> first = Robolectric.buildService(
                LockerService.class).create();
        assertFalse(manager.canBeKill());
        first.destroy();
        assertTrue(manager.canBeKill());
        idle(4);
        ServiceController<LockerService> second = Robolectric.buildService(
                LockerService.class).create();
        // Idling to 14 s after the first destroy (4 + 10) with the second service alive shows the
        // pending exit was cancelled.
        idle(10);
        assertFalse("a service came back: the check was cancelled", manager.canBeKill());

        // keepLive(true) keeps canBeKill false for 60 s: at 59 s it is still false, at 60 s it is
        // true, and the exit comes 5 s after that.
        manager.keepLive(true);
        second.destroy();
        idle(59);
        assertFalse("keepLive holds for 60 s", manager.canBeKill());
        idle(1);
        assertTrue(manager.canBeKill());
        assertExitAfter(5);
        // The exit is also recorded as a dev_exit statistic event; the test waits until the stats
        // file contains that text.
        String stats = StatsUaTest.waitFor(StatsUaTest.statsFile(0), "ua_event=\"dev_exit\"");
        assertTrue(stats, stats.contains("ua_event=\"dev_exit\""));
    }

    @Test
    public void forceKillExitsOnlyForItsOwner() {
        try {
            // SecurityException extends RuntimeException, so the first catch would also take an
            // exit; the message check tells the refusal apart from an exit, while the second owner
            // exits with status 0.
            AppContext.getSuicideManager().forceKill(LogOwner.nibaogang);
            fail();
        } catch (RuntimeException e) {
            assertEquals("no_permition_by_nibaogang", e.getMessage());
        }
        try {
            AppContext.getSuicideManager().forceKill(LogOwner.caoyundeng);
            fail();
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        }
    }

    @Test
    public void statusProviderAnswersForThisProcess() {
        ApplicationStatus status = AppContext.getStatusProvider();
        // Both launch sources resolve to this package's name, the same as the process name.
        assertEquals(app.getPackageName(), status.getProcessName());
        assertEquals(app.getPackageName(), LaunchSource.main_page.getValue());
        assertEquals(app.getPackageName(), LaunchSource.lockscreen.getValue());
        assertFalse("no process plays pp", status.isSameSource(LaunchSource.pp, status.getParentSource()));
        assertEquals(NetworkType.MOBILE, status.getNetworkType());
    }

    @Test
    public void featureSwitchSettingIsSaved() {
        // (initialize reading it back at start: AppStartTest)
        FeatureSwitch.run_in_jar.setEnabled(true);
        assertTrue(app.getSharedPreferences("function", Context.MODE_PRIVATE).getBoolean("run_in_jar", false));
    }

    /** Delivers as Android does; Robolectric drops the data scheme of manifest receiver filters. */
    private void deliver(Class<?> receiver, Intent intent) {
        // Calls onReceive directly on each registered receiver of the given class, bypassing
        // intent filter matching so the package data scheme cannot stop delivery.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.isInstance(wrapper.broadcastReceiver)) {
                wrapper.broadcastReceiver.onReceive(app, intent);
            }
        }
    }

    @Test
    public void removedHostPackageSwitchesTheLockscreenOff() {
        // Removal of a different package leaves the lockscreen module present; only removal of the
        // host package turns it off and writes false to exists_lockscreen in the module
        // preferences.
        deliver(PackageRemovedReceiver.class, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.selrorix.other")));
        assertTrue(ModuleName.lockscreen.isExists());
        deliver(PackageRemovedReceiver.class, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.selrorix")));
        assertFalse(ModuleName.lockscreen.isEnabled());
        assertFalse(ModuleName.lockscreen.isExists());
        assertFalse(app.getSharedPreferences("module", Context.MODE_PRIVATE).getBoolean("exists_lockscreen", true));
    }
}
