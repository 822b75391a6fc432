package app.wallpaper;

/**
 * Module that takes a string value through setValue and exposes a StringPredicate.
 */
public abstract interface ConfigHolder extends PluginModule
{
  public abstract void setValue(String value);

  public abstract StringPredicate getPredicate();
}
