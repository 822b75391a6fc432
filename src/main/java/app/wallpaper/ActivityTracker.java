package app.wallpaper;

import android.app.Activity;
import android.app.Service;

/**
 * Activities are tracked, resumed, paused and untracked one at a time or all together. Services
 * have their own track and untrack pair. setFlag is deprecated.
 */
public abstract interface ActivityTracker extends PluginModule
{
  public abstract void clear();

  public abstract void track(Activity activity);

  public abstract void setLogTag(LogOwner logOwner);

  @Deprecated
  public abstract void setFlag(boolean flag);

  public abstract void untrack(Activity activity);

  public abstract void resume(Activity activity);

  public abstract Activity getCurrentActivity();

  public abstract void resumeAll();

  public abstract void pause(Activity activity);

  public abstract void pauseAll();

  public abstract void untrackService(Service service);

  public abstract void trackService(Service service);
}
