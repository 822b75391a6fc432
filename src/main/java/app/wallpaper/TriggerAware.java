package app.wallpaper;

import android.os.Bundle;

/**
 * A task that learns which event triggered the run that started it; the trigger travels in its
 * extras.
 */
public abstract class TriggerAware extends BaseTaskWithBundle {
    private LockEventType triggerType = LockEventType.TIMER;

    public void setTriggerType(LockEventType triggerType) {
        this.triggerType = triggerType;
    }

    @Override
    public Bundle getExtras() {
        Bundle bundle = new Bundle();
        bundle.putString("triggerType", triggerType.name());
        return bundle;
    }

    @Override
    public void setExtras(Bundle extras) {
        triggerType = LockEventType.fromName(extras.getString("triggerType"));
    }
}
