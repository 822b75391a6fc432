/*
 * Module that takes an int flag and reports set and locked states.
 */
package app.wallpaper;

public abstract interface FlagHolder extends PluginModule
{
  public abstract boolean isSet();

  public abstract void setFlag(int flag);

  public abstract boolean isLocked();
}
