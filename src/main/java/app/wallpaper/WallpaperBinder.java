/*
 * Module behind a WallpaperService. It binds intents, creates engines for a given service, tracks
 * the current paper id with a confirmed flag, loads resources and answers client actions.
 */
package app.wallpaper;

import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.service.wallpaper.WallpaperService;

import com.selrorix.plugin.card.impl.action.IAction;
import com.selrorix.plugin.card.impl.action.IActionMap;

import java.util.List;

public abstract interface WallpaperBinder extends PluginModule
{
  public abstract IBinder onBind(Intent intent);

  public abstract void dispatchUnlock(Intent intent);

  public abstract WallpaperService.Engine onCreateEngine(WallpaperService service);

  public abstract String getPaperId();

  public abstract String getServiceClassName();

  public abstract boolean isInPreviewMode();

  /**
   * Returns a boxed Boolean, so null is a possible answer, and unboxing it directly would throw
   * NullPointerException.
   */
  public abstract Boolean checkLockScreenShow();

  public abstract WallpaperEngineHolder getEngineHolder();

  public abstract void setPaperId(String key);

  public abstract void confirmCurrentPaperId(String name);

  public abstract void setConfirmed(boolean active);

  public abstract boolean getConfirmed();

  public abstract boolean loadResource();

  public abstract WallpaperEngineCallback getRenderer();

  public abstract WallpaperService getWallpaperService();

  public abstract void deleteUaFiles(List items);

  /**
   * Declares RemoteException, so callers must handle it even when the call is local.
   */
  public abstract IAction handleClientAction(String name, IActionMap actionMap)
    throws RemoteException;

  public abstract ActionResolver getEventCallback();
}
