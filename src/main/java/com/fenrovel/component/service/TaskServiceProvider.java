/*
 * Runs background tasks by starting a task service with an intent that names the task type and
 * carries its extras. initTask records a task class per type, and auto-start types are handed to
 * registerTask on the shared scheduler thread. registerTask runs a type at most once per readiness
 * state, creating a fresh instance and passing it to executeTask. Static helpers let a holder of
 * the provider rebuild tasks from intents, set or cancel their alarms, and reach the callback
 * queue. When that queue reports it is empty, a stop of the service is queued 40 seconds later,
 * and a new registration cancels it. onTrigger limits timing network runs to one per 20 minutes,
 * except on network changes.
 */
package com.fenrovel.component.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.selrorix.framework.provider.intf.IProguard;
import com.selrorix.plugin.module.tools.ShellProduct;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import app.wallpaper.AppContext;
import app.wallpaper.FeatureSwitch;
import app.wallpaper.LaunchTask;
import app.wallpaper.LockEventType;
import app.wallpaper.LogOwner;
import app.wallpaper.Logger;
import app.wallpaper.LoggerFactory;
import app.wallpaper.ModuleBase;
import app.wallpaper.ModuleName;
import app.wallpaper.PluginUpdateTask;
import app.wallpaper.QueueEmptyListener;
import app.wallpaper.TaskServiceModule;
import app.wallpaper.ServiceCallbacks;
import app.wallpaper.TaskType;
import app.wallpaper.ShortcutSender;
import app.wallpaper.SignalQueue;
import app.wallpaper.TaskReadiness;
import app.wallpaper.TaskScheduler;
import app.wallpaper.TaskSignalQueue;
import app.wallpaper.TaskTracker;
import app.wallpaper.TimingNetworkServerTask;
import app.wallpaper.SelrorixTaskScheduler;
import app.wallpaper.SelrorixTaskService;
import app.wallpaper.SelrorixTask;

public class TaskServiceProvider extends ModuleBase implements IProguard,
                TaskServiceModule {
        private static Logger logger = LoggerFactory.getLogger(TaskServiceProvider.class);
        /**
         * Maps TaskType to the task class; written by initTask and read by createTaskByType and
         * getTaskFromIntent, which both instantiate through a no-arg constructor.
         */
        private Map taskClassMap = new ConcurrentHashMap();

        /**
         * Keeps the default thread naming and appends " new:1" so these pool threads can be told
         * apart in logs.
         */
        private ThreadFactory threadFactory =
                new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                                Thread st = null;
                                st = Executors.defaultThreadFactory().newThread(r);
                                st.setName(st.getName() + " new:1");
                                return st;
                        }
                };

        /**
         * Cached pool: idle threads are reused, and new ones are created on demand. Reached from
         * outside through getExecutor.
         */
        private ExecutorService executor = Executors
                        .newCachedThreadPool(threadFactory);

        @Override
        public ComponentName executeTask(SelrorixTask task) {
                TaskTracker.track(task);
                logger.info(
                                "SelrorixExecutorService executing {}",
                                task);
                Intent taskIntent = buildTaskIntent(task);
                ComponentName result = null;
                if (taskIntent != null) {
                        // For a shell product the intent is re-aimed at the current product's
                        // package and the same service class name, which overrides the package
                        // buildTaskIntent set.
                        if (ShellProduct.isShell()) {
                                logger.info("shell product start selrorix task");
                                taskIntent.setPackage(ShellProduct.getCurrentProductPackageName());
                                taskIntent.setClassName(ShellProduct.getCurrentProductPackageName(),
                                                AppContext.getStatusProvider().getTaskServiceName());
                                result = ShortcutSender.startShellService(taskIntent);
                        } else {
                                logger.info(
                                                "SelrorixExecutorService task={},taskType={},intent={}",
                                                task.getClass().getSimpleName(),
                                                task.getInfo(), taskIntent.toUri(0));
                                result = ShortcutSender.startService(taskIntent);
                        }
                }
                return result;
        }

        @Override
        public void initTask(final SelrorixTask task) {
                final TaskType taskType = task.getInfo();
                logger.debug(
                                "initSelrorixTask SelrorixTaskType={},selrorixTaskCreater={},isContains={}",
                                taskType, task,
                                taskClassMap
                                                .containsKey(taskType));

                // The first class registered for a type is kept; a later initTask with the same
                // type does not replace it, but it can still queue another registerTask.
                if (!taskClassMap.containsKey(taskType)) {
                        taskClassMap.put(taskType,
                                        task.getClass());
                }

                // Auto-start registration runs on the TaskScheduler thread, so initTask returns
                // before the task is started.
                if(taskType.isAutoStart()){
                        Runnable r = new Runnable() {
                                @Override
                                public void run() {
                                        registerTask(taskType);
                                }
                        };
                        TaskScheduler.getInstance().execute(r);
                }
        }

        /**
         * Returns a new instance with default extras, or null when the type was never registered
         * or instantiation throws.
         */
        public SelrorixTask createTaskByType(TaskType taskType) {
                try {
                        Class<? extends SelrorixTask> clz = (Class<? extends SelrorixTask>) taskClassMap
                                        .get(taskType);
                        if(clz != null){
                                SelrorixTask task = clz.newInstance();
                                logger.debug("getSelrorixTask selrorixTask={}", task);
                                return task;
                        }
                } catch (Exception e) {
                        logger.error(LogOwner.nibaogang, e);
                }
                return null;
        }

        public void registerTask(TaskType taskType) {
                logger.info("regTaskReal taskName={}", taskType);
                // The readiness state is refreshed for this type before the check. The type is
                // marked started before the instance is created, so a type whose class is missing
                // still counts as started and later calls return early.
                if (taskType == null){
                        return;
                }

                final TaskReadiness taskStartHelper = new TaskReadiness();
                taskStartHelper.refresh(taskType);
                if (taskStartHelper.isStarted(taskType)){
                        logger.info("task has started {}", taskType);
                        return;
                }else{
                        taskStartHelper.markStarted(taskType);
                }

                SelrorixTask allTask = createTaskByType(taskType);

                logger.info(
                                " [TimingNetworkRegistry] Start timer Task : {}",
                                taskType);

                // Null here means no class was recorded for the type or its constructor failed.
                if (allTask == null) {
                        logger.error(LogOwner.songwenjun, "regTaskReal allTastMap is error, taskName={}", taskType);
                }else {
                        executeTask(allTask);
                }
        }

        @Override
        public void onCreate() {
                super.onCreate();
                // LaunchTask is always registered first and PluginUpdateTask always last; the
                // timing task is added only when timing tasks or third-party mode are enabled.
                initTask(new LaunchTask());
                logger.debug("TaskServiceProvicer onCreate process={}", AppContext.getStatusProvider().getProcessName());

                Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                                new TaskReadiness().init();
                        }
                };
                // Readiness initialisation is queued on the scheduler thread rather than run
                // during onCreate.
                TaskScheduler.getInstance().execute(runnable);

                logger.info("regTask : initFirstTime");
                if (AppContext.getStatusProvider().isTimingTaskEnabled() || FeatureSwitch.selrorix_task_service_for_3part.isEnabled()) {
                        initTask(new TimingNetworkServerTask());
                }

                initTask(new PluginUpdateTask());
        }

        @Override
        public void onStop() {
                logger.debug("onStop");
                super.onStop();
        }

        /**
         * Holds the callbacks added through register; built in the instance initializer below with
         * idleListener.
         */
        private SignalQueue scheduler;
        /**
         * -1 makes the first onTrigger pass the throttle: now - (-1) is far above the 20-minute
         * interval.
         */
        private long lastScheduleTime = -1L;
        /**
         * In third-party mode this resets SelrorixTaskScheduler instead of stopping the service.
         * Otherwise it stops the task service by explicit class name.
         */
        private Runnable killSelfTask = new Runnable() {
                @Override
                public void run() {
                        // The queue size is only logged; the stop goes ahead whatever it is.
                        int size = scheduler == null ? 0 : scheduler.size();
                        logger.info(
                                        "kill self service, size={}", size);

                        logger.info("kill self service success");
                        if(FeatureSwitch.selrorix_task_service_for_3part.isEnabled()){
                                logger.debug("selrorix_task_service_for_3part");
                                SelrorixTaskScheduler.reset();
                        }else{
                                Intent startIntent = new Intent();
                                // Uses the same class name that buildTaskIntent targets, so it
                                // stops the same service that tasks start.
                                startIntent.setClassName(getContext(), AppContext.getStatusProvider().getTaskServiceName());
                                getContext().stopService(startIntent);
                        }
                }
        };

        private QueueEmptyListener idleListener = new QueueEmptyListener() {
                // Each empty signal queues killSelfTask 40,000 ms later; register cancels it if a
                // callback arrives first.
                @Override
                public void onEmpty() {
                        // 延迟40s自杀
                        TaskScheduler.getInstance().executeDelayed(killSelfTask, 1000 * 40);
                }
        };

        {
                // Field initializers and this block run in textual order, so idleListener is
                // already assigned when the queue is built.
                scheduler = new TaskSignalQueue(idleListener);
        }

        /**
         * Action = the enum name of the task type, extras under "taskData", and an explicit class
         * and package for the task service. getTaskFromIntent reverses exactly this layout.
         */
        public Intent buildTaskIntent(
                        SelrorixTask task) {

                Intent taskIntent = new Intent();
                taskIntent
                                .setClassName(getContext(), AppContext.getStatusProvider().getTaskServiceName());

                // shell package name
                final String packageName = getContext().getPackageName();
                logger.info("PackageName is " + packageName);
                taskIntent.setPackage(packageName);

                logger.debug(
                                "TaskServiceProvider task={},taskType={}",
                                task.getClass().getSimpleName(), task.getInfo());

                Bundle b = task.getExtras();
                taskIntent.putExtra("taskData", b);
                // getTaskFromIntent parses this back with TaskType.valueOf, so the action must
                // stay the plain enum name.
                taskIntent.setAction(task.getInfo().name());

                return taskIntent;
        }

        // rebuilds a task from the action and the "taskData" bundle of a task intent
        private SelrorixTask getTaskFromIntent(Intent intent) {
                try {
                        // An unknown or null action makes valueOf throw; this is caught below, and
                        // null is returned as it is for an unregistered type.
                        TaskType taskType = TaskType.valueOf(intent.getAction());
                        if (taskType != null && taskClassMap.containsKey(taskType)) {
                                // A fresh instance gets the bundle as its extras only when one is
                                // present; otherwise it keeps its defaults.
                                SelrorixTask task = (SelrorixTask) ((Class) taskClassMap.get(taskType)).newInstance();
                                Bundle bundle = intent.getBundleExtra("taskData");
                                logger.debug("Bundle={} taskType={}", bundle, taskType);
                                if (bundle != null) {
                                        task.setExtras(bundle);
                                }
                                logger.debug("getSelrorixTask selrorixTask={}", task);
                                return task;
                        }
                } catch (Throwable e) {
                        logger.error(LogOwner.nibaogang, e);
                }
                return null;
        }

        /**
         * The PendingIntent must match the one scheduleAlarm used: same request code and an intent
         * that compares equal on action, class and package. Extras such as has_exe_tag do not take
         * part in that match.
         */
        private void cancelAlarm(Context context, SelrorixTask task) {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                if (alarmManager != null) {
                        Intent taskIntent = buildTaskIntent(task);
                        if (taskIntent != null) {
                                if (FeatureSwitch.selrorix_task_service_for_3part.isEnabled()) {
                                        // In third-party mode tasks are cancelled through
                                        // SelrorixTaskScheduler rather than AlarmManager.
                                        SelrorixTaskScheduler.getInstance().cancel(task);
                                } else {
                                        alarmManager.cancel(PendingIntent.getService(context, task.getRequestCode(), taskIntent,
                                                        PendingIntent.FLAG_UPDATE_CURRENT));
                                }
                        }
                }
        }

        private void scheduleAlarm(Context context, SelrorixTask task, Intent taskIntent, boolean isCycle) {
                if (task == null) {
                        logger.warn("selrorix task is null!");
                        return;
                }
                long time;
                if (isCycle) {
                        // Both values are added to millisecond clocks below, so they are intervals
                        // in milliseconds.
                        time = task.getCycleInterval();
                } else {
                        time = task.getDelay();
                }
                logger.debug("SelrorixTaskService schedule task={}, isCycleOrDelay={},time={},requestCode={}", task.getInfo(),
                                isCycle, time, task.getRequestCode());
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                if (alarmManager == null) {
                        return;
                }
                if (isCycle) {
                        // The tag records which kind of alarm fired the intent; extras do not
                        // change PendingIntent identity.
                        taskIntent.putExtra("has_exe_tag", "exe_cycle");
                } else {
                        taskIntent.putExtra("has_exe_tag", "exe_delay");
                }
                taskIntent.setPackage(context.getPackageName());
                // The same request code and an equal intent give back the existing PendingIntent
                // with updated extras, so a new schedule replaces the task's previous alarm.
                PendingIntent pendingIntent = PendingIntent.getService(context, task.getRequestCode(), taskIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                if (isCycle) {
                        logger.info("[SelrorixTaskService] [next awake intervalMillis] [" + time + "]");
                        // With the switch on, an inexact wall-clock repeat is used; otherwise an
                        // exact elapsed-time repeat. Neither wakes the device. For example, time =
                        // 3,600,000 fires about an hour from now and then hourly.
                        if (FeatureSwitch.stage_push_convenience.isEnabled()) {
                                logger.info("[SelrorixTaskService] stage_push_convenience is opened");
                                alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + time, time, pendingIntent);
                        } else {
                                alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + time, time,
                                                pendingIntent);
                        }
                } else if (task.getInfo() != TaskType.DownloadApkCheckTask && task.getInfo() != TaskType.WindowCheckTask) {
                        long triggerAt = SystemClock.elapsedRealtime() + time;
                        logger.info("[SelrorixTaskService] [next awake time] [" + triggerAt + "]");
                        alarmManager.set(AlarmManager.ELAPSED_REALTIME, triggerAt, pendingIntent);
                } else {
                        long triggerAt = System.currentTimeMillis() + time;
                        logger.info("[SelrorixTaskService] [DownloadCheckTask] [next awake time] [" + triggerAt + "]");
                        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
                }
        }

        /**
         * Static accessors expose this instance's private queue, task helpers, alarm helpers and
         * kill task to code that holds a provider reference.
         */
        public static SignalQueue getScheduler(TaskServiceProvider provider) {
                return provider.scheduler;
        }

        public static SelrorixTask createTaskFromIntent(TaskServiceProvider provider, Intent intent) {
                return provider.getTaskFromIntent(intent);
        }

        public static void cancelTask(TaskServiceProvider provider, Context context, SelrorixTask task) {
                provider.cancelAlarm(context, task);
        }

        public static void scheduleTask(TaskServiceProvider provider, Context context, SelrorixTask task,
                        Intent taskIntent, boolean isCycle) {
                provider.scheduleAlarm(context, task, taskIntent, isCycle);
        }

        public static Runnable getKillSelfTask(TaskServiceProvider provider) {
                return provider.killSelfTask;
        }

        public static Logger getLogger() {
                return logger;
        }

        public static ExecutorService getExecutor(TaskServiceProvider provider) {
                return provider.executor;
        }

        @Override
        public void register(Object callback) {
                // Adding a callback cancels any pending delayed stop, so the service is not
                // stopped while the callback is registered.
                this.scheduler.add(callback);
                TaskScheduler.getInstance().cancel(killSelfTask);
        }

        @Override
        public void unregister(Object callback) {
                // Removal does not queue the stop itself; that follows only from the queue's empty
                // signal to idleListener.
                this.scheduler.remove(callback);
        }

        @Override
        public ServiceCallbacks createServiceCallbacks() {
                // Each call returns a new callbacks object bound to this provider.
                return new SelrorixTaskService(TaskServiceProvider.this);
        }

        @Override
        public synchronized void onTrigger(LockEventType lockEventType) {
                long now = System.currentTimeMillis();
                long interval = 1200000L;
                // The second condition lets a run through if the clock went back behind
                // lastScheduleTime. NET_CHANGE always bypasses the throttle.
                if (now - lastScheduleTime < interval
                                && lastScheduleTime <= now
                                && lockEventType != LockEventType.NET_CHANGE) {
                        logger.warn(
                                        "time dis type={},MIN_FREQUENCY:{} lastTime:{}", lockEventType.name(), interval, now
                                                        - lastScheduleTime);
                        return;
                }
                logger.warn(
                                "time in type={},MIN_FREQUENCY:{} lastTime:{}", lockEventType.name(), interval, now - lastScheduleTime);
                // The timestamp moves only when a run actually happens, so skipped triggers do not
                // extend the wait.
                lastScheduleTime = now;
                AppContext.getTaskService().executeTask(new TimingNetworkServerTask(lockEventType));
        }

        @Override
        public ModuleName moduleName() {
                return ModuleName.task_service;
        }

}
