/*
 * Robolectric tests that drive the task service from the app's own start. `awaitStarted` reads the
 * service intents the app starts, and `runInTaskService` feeds them into a fresh `TaskService`.
 * The effects are checked through started intents, scheduled alarms, the scheduler queue, timers,
 * stopped services and log lines. Intents drained from the shadow are buffered in `started`, so
 * waiting for one action keeps the others for later calls. `restoreSwitches` closes the switches
 * that tests open and clears the periodic receiver's throttle, so runs do not leak into each
 * other.
 */
package app.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.fenrovel.component.service.TaskService;
import com.fenrovel.component.service.TaskServiceProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.function.Supplier;

/**
 * The task service from the app's start: auto-start, run in the task service, alarms,
 * cycles, self-stop, trigger throttle, boot limit, 3part timers and the periodic receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of the app's alarm manager, used to read and fire the alarms the code schedules.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @After
    public void restoreSwitches() throws Exception {
        resetPeriodicThrottle();
        FeatureSwitch.device_boot_limit.setClosed();
        FeatureSwitch.selrorix_task_service_for_3part.setClosed();
        FeatureSwitch.run_in_jar.setClosed();
    }

    /** Waits for work of the background executors. */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            T result = value.get();
            if (result != null) {
                return result;
            }
            Thread.sleep(50);
        }
        fail("nothing came");
        return null;
    }

    /**
     * Started intents drained from the shadow but not yet claimed by a test.
     */
    private final List<Intent> started = new ArrayList<>();

    private void drainStarted() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(intent);
        }
    }

    /**
     * Removes the matched intent, so a second call for the same action waits for the next one.
     */
    private Intent awaitStarted(String action) throws InterruptedException {
        return await(() -> {
            drainStarted();
            for (Intent intent : started) {
                if (action.equals(intent.getAction())) {
                    started.remove(intent);
                    return intent;
                }
            }
            return null;
        });
    }

    private void assertNoneStarted(String action) throws InterruptedException {
        // Gives background work 200 ms to start anything before checking that no intent with this
        // action was started.
        Thread.sleep(200);
        drainStarted();
        for (Intent intent : started) {
            assertFalse(action.equals(intent.getAction()));
        }
    }

    private static void runInTaskService(Intent intent) {
        // Each call builds a new service instance and runs one `onStartCommand` with start id 1.
        Robolectric.buildService(TaskService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void autoStartTaskRunsInTheTaskServiceArmsItsCycleAndTheServiceStopsItself() throws Exception {
        // Nothing in the test starts this task; the app's own start does.
        Intent launch = awaitStarted("LaunchTask");
        assertEquals(new ComponentName(app, TaskService.class), launch.getComponent());
        assertNotNull(launch.getBundleExtra("taskData"));

        runInTaskService(launch);
        // LaunchTask's run is a TIMER trigger: the timing task is started in the task service
        Intent timing = awaitStarted("OperatingStartTask");
        assertEquals("TIMER", timing.getBundleExtra("taskData").getString("triggerType"));
        ShadowAlarmManager.ScheduledAlarm cycle = await(alarms::peekNextScheduledAlarm);
        assertEquals(AlarmManager.ELAPSED_REALTIME, cycle.getType());
        assertEquals(LaunchTask.CYCLE, cycle.getIntervalMs());
        // The first trigger is one cycle after now, with a 1000 ms tolerance for the time between
        // scheduling and this check.
        assertEquals(SystemClock.elapsedRealtime() + LaunchTask.CYCLE, cycle.getTriggerAtMs(), 1000);

        // the timing task runs the types whose period has passed: plugin_update
        runInTaskService(timing);
        assertEquals("TIMER", awaitStarted("plugin_update").getBundleExtra("taskData").getString("triggerType"));

        // the last runnable leaves the queue, which arms the self-stop
        await(() -> TaskServiceProvider.getScheduler(AppContext.getTaskService()).size() == 0 ? true : null);
        // After 39 s of looper time the service is still running, and one more second stops it.
        // This puts the self-stop delay between 39 and 40 s after the queue empties.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(39));
        assertNull(shadowOf(app).getNextStoppedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(new ComponentName(app, TaskService.class), await(shadowOf(app)::getNextStoppedService).getComponent());
    }

    /**
     * A task with a delay. The app's own tasks have none and every type has its task class, so it
     * goes to a provider of its own.
     */
    public static class DelayedTask extends BaseTaskWithBundle {
        /**
         * Volatile because the task runs on a worker thread while the test thread reads the count.
         */
        static volatile int runs;

        @Override
        public TaskType getInfo() {
            // The type's name is also the action of the intent started for it, which the test
            // waits on.
            return TaskType.DownloadApkCheckTask;
        }

        @Override
        public long getDelay() {
            return 5000;
        }

        @Override
        public void run(Context context) {
            runs++;
        }
    }

    @Test
    public void delayedTaskWaitsForItsAlarm() throws Exception {
        awaitStarted("LaunchTask");
        TaskServiceProvider provider = new TaskServiceProvider();
        ServiceCallbacks service = provider.createServiceCallbacks();
        // The count is static, so it is reset before the run.
        DelayedTask.runs = 0;
        provider.initTask(new DelayedTask());
        provider.executeTask(new DelayedTask());
        // The started intent goes to this provider's own callbacks, not to the app's task service.
        service.onStartCommand(awaitStarted("DownloadApkCheckTask"), 0, 1);
        ShadowAlarmManager.ScheduledAlarm delay = await(alarms::peekNextScheduledAlarm);
        // The delay is armed as a wall-clock wake-up alarm 5000 ms ahead, and the task has not run
        // yet.
        assertEquals(AlarmManager.RTC_WAKEUP, delay.getType());
        assertEquals(System.currentTimeMillis() + 5000, delay.getTriggerAtMs(), 1000);
        assertEquals(0, DelayedTask.runs);

        alarms.fireAlarm(delay);
        Intent back = awaitStarted("DownloadApkCheckTask");
        // The intent that comes back after the alarm is tagged "exe_delay", and handing it over
        // runs the task once.
        assertEquals("exe_delay", back.getStringExtra("has_exe_tag"));
        service.onStartCommand(back, 0, 2);
        await(() -> DelayedTask.runs == 1 ? true : null);
    }

    @Test
    public void triggersAreThrottledExceptNetworkChange() throws Exception {
        awaitStarted("LaunchTask");
        TaskServiceProvider provider = AppContext.getTaskService();
        // The three triggers are sent back to back. JAR_LOCK_SHOW starts the timing task, TIMER is
        // dropped by the throttle, and NET_CHANGE passes regardless.
        provider.onTrigger(LockEventType.JAR_LOCK_SHOW);
        provider.onTrigger(LockEventType.TIMER);
        provider.onTrigger(LockEventType.NET_CHANGE);
        assertEquals("JAR_LOCK_SHOW", awaitStarted("OperatingStartTask").getBundleExtra("taskData").getString("triggerType"));
        assertEquals("NET_CHANGE", awaitStarted("OperatingStartTask").getBundleExtra("taskData").getString("triggerType"));
        assertNoneStarted("OperatingStartTask");
    }

    @Test
    public void bootLimitSkipsTheRunButKeepsTheCycle() throws Exception {
        Intent launch = awaitStarted("LaunchTask");
        // Opened after the launch intent was captured, so only the run in the task service sees
        // the limit.
        FeatureSwitch.device_boot_limit.setReleased();
        runInTaskService(launch);
        assertEquals(LaunchTask.CYCLE, await(alarms::peekNextScheduledAlarm).getIntervalMs());
        assertNoneStarted("OperatingStartTask");
    }

    @Test
    public void thirdPartyModeKeepsOneRepeatingTimerPerTask() throws Exception {
        Intent launch = awaitStarted("LaunchTask");
        FeatureSwitch.selrorix_task_service_for_3part.setReleased();
        runInTaskService(launch);
        // `timers` is keyed by the task's request code. In this mode a repeating timer is used in
        // place of an alarm.
        TaskTimer timer = await(() -> (TaskTimer) SelrorixTaskScheduler.timers.get(new LaunchTask().getRequestCode()));
        assertNull("a cycle, not an alarm", alarms.peekNextScheduledAlarm());

        SelrorixTaskScheduler.getInstance().schedule(new LaunchTask(), new Intent(), true);
        // Scheduling again replaces the timer entry with a new object.
        assertFalse(timer == SelrorixTaskScheduler.timers.get(new LaunchTask().getRequestCode()));
        try {
            // `java.util.Timer.schedule` throws `IllegalStateException` once the timer is
            // cancelled, which shows the old timer was cancelled when it was replaced.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            fail("the replaced timer still runs");
        } catch (IllegalStateException expected) {
        }
        // Cancels the remaining timer so it does not keep running after the test.
        SelrorixTaskScheduler.getInstance().cancel(new LaunchTask());
    }

    @Test
    public void periodicBroadcastTriggersTheTimingTaskAtMostEvery15s() throws Exception {
        awaitStarted("LaunchTask");
        resetPeriodicThrottle();
        // Moves the main looper 16 s ahead, past the 15 s window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        // Starts already logged by the app's launch, used as the baseline.
        long startsAtLaunch = lockscreenStarts();
        FeatureSwitch.run_in_jar.setReleased();
        // Two broadcasts arrive within the window, but only one timing task and one module start
        // are expected.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("TIMER", awaitStarted("OperatingStartTask").getBundleExtra("taskData").getString("triggerType"));
        assertNoneStarted("OperatingStartTask");
        // with run_in_jar the module runner (the lockscreen module) is started too, once
        assertEquals(startsAtLaunch + 1, lockscreenStarts());
    }

    private static void resetPeriodicThrottle() throws Exception {
        // Sets the static `lastRunTime` to 0 through reflection, which clears the 15 s throttle.
        Field lastRun = PeriodicReceiver.class.getDeclaredField("lastRunTime");
        lastRun.setAccessible(true);
        lastRun.setLong(null, 0L);
    }

    private static long lockscreenStarts() {
        // Counts the `ModuleBase` log lines that report a start of the lockscreen module.
        return ShadowLog.getLogsForTag("ModuleBase").stream()
                .filter(item -> item.msg.startsWith("start module:lockscreen process:")).count();
    }
}
