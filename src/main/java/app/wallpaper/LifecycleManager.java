/*
 * Module with init overloads taking nothing, a string or an EmptyTag, plus pause, resume and
 * release.
 */
package app.wallpaper;

public abstract interface LifecycleManager extends PluginModule
{
  public abstract void release();

  public abstract void init(String value);

  public abstract void resume();

  public abstract void init(EmptyTag tag);

  public abstract void pause();

  public abstract void init();
}
