package app.wallpaper;

import android.content.Intent;
import android.os.SystemClock;

import com.fenrovel.component.service.TaskServiceProvider;

/**
 * Runs one task built from a start intent. It removes itself from the scheduler in finally on
 * every path, so the queue can become empty.
 */
public class SelrorixTaskRunnable implements Runnable {
    final TaskServiceProvider provider;
    private final Intent intent;

    SelrorixTaskRunnable(TaskServiceProvider provider, Intent intent) {
        this.provider = provider;
        this.intent = intent;
    }

    /**
     * True when the boot-limit switch is off, or when the stored limit is at or below the time
     * since boot. True also when reading the limit throws. Example: limit 60000 with 30000 ms
     * since boot gives false.
     */
    private boolean canRunWhenBoot() {
        boolean result = true;
        if (FeatureSwitch.device_boot_limit.isEnabled()) {
            try {
                long bootLimitTime = StringUtils.toLong(
                        new PushMessagePrefs().getBootLimitTime(), 0L);
                long elapsedRealtime = SystemClock.elapsedRealtime();
                TaskServiceProvider.getLogger().debug(
                        "taskCanRunWhenBoot bootLimitTime={}, elapsedRealtime={}",
                        bootLimitTime, elapsedRealtime);
                result = bootLimitTime <= elapsedRealtime;
            } catch (Exception e) {
                TaskServiceProvider.getLogger().error(LogOwner.songwenjun,
                        e);
            }
        }
        return result;
    }

    @Override
    public void run() {
        SelrorixTask task = TaskServiceProvider.createTaskFromIntent(provider,
                intent);
        try {
            if (task == null) {
                TaskServiceProvider.getLogger().error(LogOwner.songwenjun,
                        "selrorix task is null!");
                return;
            }
            String action = task.getInfo().name();
            TaskServiceProvider.getLogger().info(
                    "[SelrorixTaskService]  TaskRunnable  running task : {} ,delay : {}, cycle : {} ",
                    action, task.getDelay(), task.getCycleInterval());

            // The else branch runs only when the task is allowed and the boot limit has not
            // passed.
            if (!task.isAllowed() || canRunWhenBoot()) {
                // The "exe_delay" tag marks an intent that was already delayed once. Such an
                // intent runs now instead of being delayed again.
                if (task.getDelay() > 0
                        && !"exe_delay".equals(intent
                        .getStringExtra("has_exe_tag"))) {
                    TaskServiceProvider.getLogger().info(
                            "[SelrorixTaskService]  this task is Delay ,task : {} , time : {} ",
                            action, task.getDelay());
                    // The feature switch picks in-process timers or provider scheduling. Both
                    // delay calls pass false.
                    if (FeatureSwitch.selrorix_task_service_for_3part.isEnabled()) {
                        SelrorixTaskScheduler.getInstance().schedule(task, intent,
                                false);
                    } else {
                        TaskServiceProvider.scheduleTask(provider, provider.getContext(), task,
                                intent, false);
                    }
                    return;
                } else {
                    TaskServiceProvider.getLogger().info(
                            "[SelrorixTaskService]  executing  task : {} ", action);
                    task.run(provider.getContext());
                    TaskServiceProvider.getLogger().info(
                            "[SelrorixTaskService]  end  task : {}", action);

                    // After a run, a positive interval sets up repeats, unless this intent already
                    // came from a cycle.
                    if (task.getCycleInterval() > 0
                            && !"exe_cycle".equals(intent
                            .getStringExtra("has_exe_tag"))) {
                        TaskServiceProvider.getLogger().info(
                                "[SelrorixTaskService]  this task is Cycle ,task : {} , time : {} ",
                                action, task.getCycleInterval());
                        if (FeatureSwitch.selrorix_task_service_for_3part.isEnabled()) {
                            SelrorixTaskScheduler.getInstance().schedule(task, intent,
                                    true);
                        } else {
                            TaskServiceProvider.scheduleTask(provider, provider.getContext(), task,
                                    intent, true);
                        }
                    } else if (task.getCycleInterval() <= 0
                            && "exe_cycle".equals(intent
                            .getStringExtra("has_exe_tag"))) {
                        TaskServiceProvider.cancelTask(provider, provider.getContext(), task);
                    }
                }
            } else {
                // A task blocked by the boot limit does not run now, but its cycle is still set up
                // or cancelled.
                if (task.getCycleInterval() > 0
                        && !"exe_cycle".equals(intent
                        .getStringExtra("has_exe_tag"))) {
                    TaskServiceProvider.getLogger().info(
                            "[SelrorixTaskService]  this task is Cycle ,task : {} , time : {} ",
                            action, task.getCycleInterval());
                    if (FeatureSwitch.selrorix_task_service_for_3part.isEnabled()) {
                        SelrorixTaskScheduler.getInstance().schedule(task, intent,
                                true);
                    } else {
                        TaskServiceProvider.scheduleTask(provider, provider.getContext(), task,
                                intent, true);
                    }
                } else if (task.getCycleInterval() <= 0
                        && "exe_cycle".equals(intent
                        .getStringExtra("has_exe_tag"))) {
                    TaskServiceProvider.cancelTask(provider, provider.getContext(), task);
                }
                TaskServiceProvider.getLogger().warn(
                        "[SelrorixTaskService] device boot limit identifier={}, size={}",
                        action, TaskServiceProvider.getScheduler(provider).size());
                return;
            }
        } catch (Exception e) {
            TaskServiceProvider.getLogger().error(LogOwner.songwenjun,
                    "[SelrorixTaskService] run exception ", e);
        } finally {
            // Balances the add in SelrorixTaskService.onStartCommand, including after early returns
            // and exceptions.
            TaskServiceProvider.getScheduler(provider).remove(this);
        }

    }

}
