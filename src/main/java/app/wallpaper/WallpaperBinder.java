package app.wallpaper;

import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.service.wallpaper.WallpaperService;

import com.selrorix.plugin.card.impl.action.IAction;
import com.selrorix.plugin.card.impl.action.IActionMap;

import java.util.List;

/**
 * Mirrors WallpaperService's onBind, onRebind and onCreateEngine, but onCreateEngine takes the
 * WallpaperService explicitly.
 */
public abstract interface WallpaperBinder extends PluginModule
{
  public abstract IBinder onBind(Intent intent);

  public abstract void onRebind(Intent intent);

  public abstract WallpaperService.Engine onCreateEngine(WallpaperService service);

  public abstract String getKey();

  public abstract String getName();

  public abstract boolean isPreview();

  /**
   * Returns a boxed Boolean, so the result may be null and must be checked before unboxing, unlike
   * the primitive that setActive takes.
   */
  public abstract Boolean getActive();

  public abstract WallpaperEngineHolder getEngineHolder();

  public abstract void setKey(String key);

  public abstract void setName(String name);

  public abstract void setActive(boolean active);

  public abstract boolean isRunning();

  public abstract boolean isConnected();

  public abstract WallpaperEngineCallback getEngineCallback();

  public abstract WallpaperService getService();

  public abstract void setItems(List items);

  /**
   * Declares RemoteException, so callers must handle a failed remote call.
   */
  public abstract IAction createAction(String name, IActionMap actionMap)
    throws RemoteException;

  public abstract ActionResolver getResolver();
}
