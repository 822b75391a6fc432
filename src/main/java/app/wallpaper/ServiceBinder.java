package app.wallpaper;

import android.content.ComponentName;

public abstract interface ServiceBinder extends PluginModule
{
  /**
   * bindSession returns a ComponentName for the session. unbindSession takes the same session
   * object.
   */
  public abstract ComponentName bindSession(WallpaperSession session);

  public abstract void unbindSession(WallpaperSession session);

  public abstract void detach(Object target);

  public abstract void attach(Object target);

  public abstract void dispatch(LockEventType eventType);

  public abstract ServiceCallbacks getServiceCallbacks();
}
