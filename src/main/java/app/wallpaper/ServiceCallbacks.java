/*
 * Callback contract for a delegate standing in for a Service that may also be a live wallpaper. As
 * the platform methods do, onCreateEngine hands back the WallpaperService.Engine, onBind the
 * IBinder and onStartCommand the start mode int.
 */
package app.wallpaper;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;
import android.service.wallpaper.WallpaperService;

import java.lang.reflect.InvocationHandler;

/**
 * Service and WallpaperService callbacks with the platform argument lists. onStart and
 * attach also take the host Service explicitly. Implementations must also provide
 * InvocationHandler.invoke.
 */
public abstract interface ServiceCallbacks extends InvocationHandler
{
  public abstract void onCreate();

  /**
   * Deprecated, as Service.onStart is on the platform.
   */
  @Deprecated
  public abstract void onStart(Intent intent, Service service);

  public abstract void attach(Context base, Service service);

  public abstract void onConfigurationChanged(Configuration newConfig);

  public abstract int onStartCommand(Intent intent, int flags, int startId);

  public abstract void onTrimMemory(int level);

  public abstract IBinder onBind(Intent intent);

  public abstract WallpaperService.Engine onCreateEngine();

  /**
   * As with Service.onUnbind, returning true asks for onRebind on the next bind.
   */
  public abstract boolean onUnbind(Intent intent);

  public abstract void onLowMemory();

  public abstract void onDestroy();

  public abstract void onRebind(Intent intent);

  public abstract void onTaskRemoved(Intent rootIntent);
}
