package app.wallpaper;

import android.app.Activity;
import android.app.Service;

/**
 * Activities are tracked, resumed, paused and untracked one at a time or all together. Services
 * have their own start and stop pair. keepLive is deprecated.
 */
public abstract interface ActivityTracker extends PluginModule
{
  public abstract void onKillGracefully();

  public abstract void onActivityStart(Activity activity);

  public abstract void forceKill(LogOwner logOwner);

  @Deprecated
  public abstract void keepLive(boolean flag);

  public abstract void onActivityStop(Activity activity);

  public abstract void onActivityResume(Activity activity);

  public abstract Activity getActivity();

  public abstract void killLockscreen();

  public abstract void onActivityPause(Activity activity);

  public abstract void killWallpaper();

  public abstract void onServiceStop(Service service);

  public abstract void onServiceStart(Service service);
}
