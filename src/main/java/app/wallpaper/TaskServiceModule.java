package app.wallpaper;

import android.content.ComponentName;

public abstract interface TaskServiceModule extends PluginModule
{
  /**
   * Starts the task service with the task's intent and returns the started component.
   */
  public abstract ComponentName executeTask(SelrorixTask task);

  public abstract void initTask(SelrorixTask task);

  public abstract void unregister(Object target);

  public abstract void register(Object target);

  public abstract void onTrigger(LockEventType eventType);

  public abstract ServiceCallbacks createServiceCallbacks();
}
