package app.wallpaper;

import android.content.Context;
import android.os.Bundle;

import com.fenrovel.component.service.TaskServiceProvider;

public class TimingNetworkServerTask extends BaseTaskWithBundle {

    /**
     * TIMER is used when the no-argument constructor runs and no bundle is restored.
     */
    private LockEventType triggerType = LockEventType.TIMER;
    private Logger logger = LoggerFactory
            .getLogger(TimingNetworkServerTask.class);

    public TimingNetworkServerTask() {
        super();
    }

    public TimingNetworkServerTask(LockEventType triggerType) {
        super();
        this.triggerType = triggerType;
    }

    @Override
    public Bundle getExtras() {
        Bundle bundle = new Bundle();
        // Stored by name() under "triggerType". setExtras reads the same key back with
        // fromName, so both keys must stay equal.
        bundle.putString("triggerType", triggerType.name());
        return bundle;
    }

    @Override
    public void run(Context context) {
        logger.info(
                "TimingNetworkServerTask running, triggerType : {}", triggerType);
        TaskReadiness readiness = new TaskReadiness();
        // When not ready, no task type runs on this pass.
        if (readiness.isReady()) {
            logger.info("first time ready");
            TaskType[] types = TaskType.values();
            for (TaskType t : types) {
                // The try sits inside the loop so that one failing type does not stop the
                // remaining ones.
                try {
                    if (readiness.shouldRun(t, t.getPeriod())) {
                        SelrorixTask task = ((TaskServiceProvider) AppContext
                                .getTaskService()).createTaskByType(t);
                        if (task != null) {
                            // Only tasks that implement TriggerAware learn what triggered them.
                            if (task instanceof TriggerAware) {
                                ((TriggerAware) task)
                                        .setTriggerType(triggerType);
                            }
                            AppContext.getTaskService()
                                    .executeTask(task);
                        } else {
                            logger.error(LogOwner.nibaogang, "taskType {} is error", t);
                        }
                    }
                } catch (Exception e) {
                    logger.error(LogOwner.nibaogang, e);
                }
            }
        } else {
            logger.warn("first time not  ready,");
        }
    }


    @Override
    public void setExtras(Bundle bundle) {
        // A null bundle keeps the current trigger type.
        if (bundle != null) {
            triggerType = LockEventType.fromName(bundle
                    .getString("triggerType"));
        }
    }

    @Override
    public boolean isAllowed() {
        return true;
    }

    @Override
    public TaskType getInfo() {
        return TaskType.OperatingStartTask;
    }

}
