/*
 * Robolectric tests that drive the module framework through its public calls and check what it
 * leaves behind: stored switches, sync broadcasts, log lines, services started or stopped, alarms,
 * receivers and file locks. Modules switched on or off send a sync broadcast, and a sync broadcast
 * from another process switches the module here. Modules hosted by the lockscreen process are
 * started and stopped through explicit intents to LockerService, which stores which modules it
 * runs and restarts them after a sticky or daemon start. Most checks read Robolectric shadows, so
 * broadcasts are only delivered once the main looper is idled.
 */
package app.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.selrorix.lockscreen.service.LockerService;
import com.selrorix.plugin.module.ILockScreenModule;
import com.selrorix.plugin.module.IModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.channels.FileLock;
import java.util.Collections;
import java.util.List;

/**
 * Module switches, sync broadcasts, the locker service, routing to it, module file locks.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkModuleTest {
    /**
     * Fully qualified name of the locker service. It is used both to address intents to the
     * service and to pick that service's start requests out of the started-service queue.
     */
    private static final String LOCKER = "com.selrorix.lockscreen.service.LockerService";
    /**
     * Robolectric creates a fresh application for each test, so broadcasts, preferences and log
     * lines recorded here start empty in every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the most recent broadcast recorded by the shadow application and fails the test
     * unless it is the sync action. If nothing has been sent yet, the index is -1 and the list
     * throws.
     */
    private Intent lastSync() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("action.com.selrorix.provider.sync", last.getAction());
        return last;
    }

    /**
     * Counts log entries under a tag whose message starts with the prefix. A count rather than a
     * yes/no check lets a test prove that something happened exactly once or twice, as the finish
     * log does, going from 1 to 2.
     */
    private static long logCount(String tag, String prefix) {
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.startsWith(prefix)).count();
    }

    @Test
    public void switchingAModulePersistsStartsOrFinishesAndSyncs() {
        SuicideManager module = AppContext.getSuicideManager();
        // Switching off must write false under the module's key in the "module" preferences. The
        // read defaults to true, so a missing key would fail the assert.
        module.refreshModuleStatus(false);
        assertFalse(ModuleName.suicide_manager.isEnabled());
        assertFalse(app.getSharedPreferences("module", Context.MODE_PRIVATE).getBoolean("suicide_manager", true));
        assertEquals(1, logCount("ModuleBase", "finish module:suicide_manager"));
        Intent sync = lastSync();
        assertEquals("destroyModule", sync.getStringExtra("operation"));
        assertEquals("sync_status", sync.getStringExtra("method"));
        assertEquals("false", sync.getStringExtra("enable"));

        module.refreshModuleStatus(true);
        assertEquals("startModule", lastSync().getStringExtra("operation"));
        // switching on renews the process keep-alive (ProcessController.refresh)
        assertFalse(module.canBeKill());

        // Existence is stored under its own "exists_" key, but setting it to false also finishes
        // the module and sends a destroyModule sync. That is why the finish log count reaches 2.
        module.refreshModuleExists(false);
        assertFalse(app.getSharedPreferences("module", Context.MODE_PRIVATE).getBoolean("exists_suicide_manager", true));
        assertEquals("destroyModule", lastSync().getStringExtra("operation"));
        assertEquals(2, logCount("ModuleBase", "finish module:suicide_manager"));
        // Sending the same false existence a second time must send no broadcast, which is checked
        // by comparing the broadcast count before and after.
        int sent = shadowOf(app).getBroadcastIntents().size();
        module.refreshModuleExists(false);
        assertEquals("no change, no action", sent, shadowOf(app).getBroadcastIntents().size());
    }

    /**
     * Builds a sync broadcast as another process would send it. The pid is one above this
     * process's own, so the message is not taken for one sent here. setPackage keeps delivery
     * inside this app.
     */
    private Intent syncFromOtherProcess(String operation, String enable) {
        return new Intent("action.com.selrorix.provider.sync").setPackage(app.getPackageName())
                .putExtra("module", "status").putExtra("enable", enable).putExtra("exist", "true")
                .putExtra("method", "sync_status").putExtra("operation", operation)
                .putExtra("pid", Process.myPid() + 1);
    }

    @Test
    public void syncBroadcastFromAnotherProcessIsAppliedHere() {
        String created = "application status init use time";
        // Status is created once at application start. The later count of 2 proves that destroying
        // and starting it ran creation again.
        assertEquals(1, logCount("ApplicationStatus", created));
        app.sendBroadcast(syncFromOtherProcess("destroyModule", "false"));
        // Broadcast receivers run on the main looper, so every send is followed by idling it
        // before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ModuleName.status.isEnabled());

        app.sendBroadcast(syncFromOtherProcess("startModule", "true"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ModuleName.status.isEnabled());
        assertEquals("destroyed, then created again", 2, logCount("ApplicationStatus", created));

        // a message this process sent itself, or one aimed at another process, changes nothing
        app.sendBroadcast(syncFromOtherProcess("destroyModule", "false").putExtra("pid", Process.myPid()));
        // Both ignored messages are delivered by a single idle. Status must stay enabled from the
        // earlier start.
        app.sendBroadcast(syncFromOtherProcess("destroyModule", "false").putExtra("process", "pp"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ModuleName.status.isEnabled());

        // another scope goes to the module's own receiveSyncModule
        app.sendBroadcast(syncFromOtherProcess("ping", "true").putExtra("method", "sync_process"));
        shadowOf(Looper.getMainLooper()).idle();
        // The sync_process method bypasses the status switch, and the module logs receiving it
        // exactly once.
        assertEquals(1, logCount("ModuleBase", "receive sync module"));
    }

    /**
     * Explicit intent to LockerService carrying the extras it reads: the module name, the
     * operation, enable and exist flags, and the hosting process.
     */
    private Intent lockerIntent(String operation) {
        return new Intent().setClassName(app, LOCKER).putExtra("module", "status").putExtra("operation", operation)
                .putExtra("enable", "true").putExtra("exist", "true").putExtra("current_process", "lockscreen");
    }

    /**
     * Counts registered receivers whose filter includes ACTION_CLOSE_SYSTEM_DIALOGS, which carries
     * the home key. The count is taken before and after destroying the service.
     */
    private long homeKeyReceivers() {
        return shadowOf(app).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.getIntentFilter().hasAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)).count();
    }

    @Test
    public void lockerServiceStartsAndStopsModulesAndRestartsSavedOnes() throws Exception {
        // create() only runs onCreate. onStartCommand is then called directly so that its return
        // value can be checked.
        ServiceController<? extends Service> controller = Robolectric.buildService(
                LockerService.class).create();
        Service service = controller.get();
        assertEquals(Service.START_STICKY, service.onStartCommand(lockerIntent("start_provider"), 0, 1));
        // The read defaults to false, so only a stored true passes. This saved state is what the
        // later null-intent start restores.
        assertTrue(new LockerServicePrefs().isEnabled(ModuleName.status, false));
        assertFalse(shadowOf(service).isStoppedBySelf());

        // the home key reaches onHomePressed, which asks the navigator for global action 3
        NavigatorService navigator = Robolectric.setupService(NavigatorService.class);
        // onServiceConnected is called directly so the navigator is ready before the home key
        // broadcast arrives.
        navigator.onServiceConnected();
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(3), shadowOf(navigator).getGlobalActionsPerformed());
        navigator.onDestroy();

        // a sticky restart (null intent) in a new service brings the saved module back
        Service restarted = Robolectric.buildService(LockerService.class).create().get();
        // A null intent is what the system passes when it restarts a START_STICKY service. The new
        // instance keeps running because a saved module exists.
        restarted.onStartCommand(null, 0, 1);
        assertFalse(shadowOf(restarted).isStoppedBySelf());
        // a daemon start (isEiShow) does the same and keeps an alarm that starts the service again
        Service daemon = Robolectric.buildService(LockerService.class).create().get();
        // The alarm interval 5 * 60 * 1000 equals 300000 ms. Its pending intent is read back and
        // must again carry isEiShow, so each alarm repeats a daemon start.
        daemon.onStartCommand(new Intent().putExtra("isEiShow", true), 0, 1);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm();
        assertEquals(5 * 60 * 1000L, alarm.getIntervalMs());
        assertTrue(shadowOf(alarm.operation).getSavedIntent().getBooleanExtra("isEiShow", false));

        // Stopping the only running module on the first instance, with startId 2, clears the saved
        // state and makes the service stop itself.
        service.onStartCommand(lockerIntent("stop_provider"), 0, 2);
        assertFalse(new LockerServicePrefs().isEnabled(ModuleName.status, true));
        assertTrue("no module left", shadowOf(service).isStoppedBySelf());

        // BaseService stops the service when the device shuts down
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(restarted).isStoppedBySelf());

        // and records its create, bind and end events; its home key receiver goes with it
        long homeKey = homeKeyReceivers();
        // bind() runs onBind and destroy() runs onDestroy, which must unregister exactly one home
        // key receiver.
        controller.bind().destroy();
        assertEquals(homeKey - 1, homeKeyReceivers());
        // StatsUaTest.waitFor gets the first stats file and the expected event line. Its returned
        // text is checked for the line and is used as the failure message.
        for (String event : new String[]{"dev_service_create", "dev_service_bind", "dev_service_end"}) {
            String stats = StatsUaTest.waitFor(StatsUaTest.statsFile(0), "ua_event=\"" + event + "\"");
            assertTrue(stats, stats.contains("ua_event=\"" + event + "\""));
        }
    }

    @Test
    public void serviceOfAnOlderProviderVersionGivesBackWhatItTookAtDestroy() {
        // The package's versionCode is set to 47 before the service is created. Creating and
        // destroying the service must then log removeSuicideFactor once. The shutdown afterwards
        // must not stop the service, because destroy unregistered the receiver.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 47;
        Service service = Robolectric.buildService(LockerService.class).create().destroy().get();
        assertEquals(1, logCount("SuicideManager", "removeSuicideFactor"));
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("the shutdown receiver is gone", shadowOf(service).isStoppedBySelf());
    }

    /** A module hosted by the lockscreen process, as the lockscreen providers are. */
    static class LockscreenHosted extends ModuleBase {
        @Override
        public ModuleName moduleName() {
            return ModuleName.alert;
        }

        /**
         * Returning the lockscreen launch source is what makes ModuleBase send this module's start
         * and stop to LockerService instead of running it in place.
         */
        @Override
        public LaunchSource startProcess() {
            return LaunchSource.lockscreen;
        }
    }

    /**
     * getNextStartedService removes each intent it returns. This loop therefore drains the queue
     * up to the first locker intent, discarding other intents on the way, and returns null once
     * the queue is empty.
     */
    private Intent nextLockerStart() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (LOCKER.equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void moduleWithLockscreenProcessIsRoutedToTheLockerService() {
        LockscreenHosted module = new LockscreenHosted();
        module.startModule();
        Intent start = nextLockerStart();
        assertEquals(new ComponentName(app, LOCKER), start.getComponent());
        assertEquals("start_provider", start.getStringExtra("operation"));
        assertEquals("alert", start.getStringExtra("module"));
        assertEquals("lockscreen", start.getStringExtra("current_process"));

        module.finishModule();
        // With no running locker service, finishing sends nothing. Once the ActivityManager shadow
        // lists the service as running, a second finish sends stop_provider.
        assertNull("the locker service is not running", nextLockerStart());
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, LOCKER);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        module.finishModule();
        assertEquals("stop_provider", nextLockerStart().getStringExtra("operation"));
    }

    @Test
    public void moduleFileLockIsHeldUntilReleased() throws Exception {
        SuicideManager module = AppContext.getSuicideManager();
        // lock() must return a valid lock and create the module's lock file. After releaseLock,
        // tryLock must obtain it again, which proves the release took effect.
        FileLock lock = module.lock();
        assertTrue(lock.isValid());
        assertTrue(new File(FilePaths.getLockFilePath(ModuleName.suicide_manager)).exists());
        module.releaseLock(lock);
        assertFalse(lock.isValid());
        FileLock again = module.tryLock();
        assertNotNull(again);
        module.releaseLock(again);
    }

    @Test
    public void lockscreenModuleHandsTheModulePluginAProxy() {
        // The lockscreen provider hands out a proxy that also implements ILockScreenModule and
        // reports its module as existing. The assert at the end shows that other modules return
        // null.
        IModule proxy = AppContext.getLockScreenProvider().proxyModule();
        assertTrue(proxy instanceof ILockScreenModule);
        assertEquals("lockscreen", proxy.module());
        assertTrue(proxy.isExist());
        assertNull("other modules get none", AppContext.getSuicideManager().proxyModule());
    }
}
