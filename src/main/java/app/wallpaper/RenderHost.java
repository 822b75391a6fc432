package app.wallpaper;

import com.selrorix.plugin.card.impl.IEngine;
import com.selrorix.plugin.card.impl.action.IAction;
import com.selrorix.plugin.card.impl.action.IActionMap;
import com.selrorix.render.engine.IRenderEngine;

/**
 * Adds action-map and state handling on top of IRenderEngine, so overridden members must keep
 * IRenderEngine's signatures.
 */
public abstract interface RenderHost extends IRenderEngine, PluginModule
{
  public abstract void setActionMap(IActionMap actionMap);

  public abstract void registerActionMap(ActionMapProvider provider);

  public abstract IAction createAction(IActionMap actionMap);

  public abstract IActionMap findActionMap(String first, String second);

  public abstract boolean addProvider(ActionProvider provider);

  public abstract void updateState(String name, boolean first, boolean second);

  public abstract String getName();

  public abstract boolean isReady();

  public abstract IEngine getEngine();

  @Override
  public abstract void a(double value);

  public abstract void setState(String name, boolean first, boolean second);

  public abstract void release();

  public abstract boolean hasAction(String name);
}
