package app.wallpaper;

import android.content.ComponentName;

public abstract interface ServiceBinder extends PluginModule
{
  /**
   * bindSession returns a ComponentName for the session. unbindSession takes the same session
   * object.
   */
  public abstract ComponentName executeTask(SelrorixTask session);

  public abstract void initTask(SelrorixTask session);

  public abstract void unregister(Object target);

  public abstract void register(Object target);

  public abstract void onTrigger(LockEventType eventType);

  public abstract ServiceCallbacks createTaskFactory();
}
