/*
 * Render-engine module that sends IActionMap actions to the engine, turns events into IAction
 * results, changes, switches or clears the shown wallpaper, and registers ActionProvider
 * listeners.
 */
package app.wallpaper;

import com.selrorix.plugin.card.impl.IEngine;
import com.selrorix.plugin.card.impl.action.IAction;
import com.selrorix.plugin.card.impl.action.IActionMap;
import com.selrorix.render.engine.IRenderEngine;

public abstract interface RenderHost extends IRenderEngine, PluginModule
{
  public abstract void sendToEngine(IActionMap actionMap);

  public abstract void applyWallpaperRequest(ActionMapProvider provider);

  public abstract IAction handleEvent(IActionMap actionMap);

  public abstract IActionMap pushCallEngine(String first, String second);

  public abstract boolean registerListener(ActionProvider provider);

  public abstract void changeWallpaper(String name, boolean first, boolean second);

  public abstract String getShowId();

  public abstract boolean isLockScreenPreview();

  public abstract IEngine getRenderEngine();

  @Override
  public abstract void setVolume(double value);

  public abstract void changeWallpaperSilently(String name, boolean first, boolean second);

  public abstract void clearScreen();

  /**
   * Unlike the void change methods, switchWallpaper reports a boolean.
   */
  public abstract boolean switchWallpaper(String name);
}
