package app.wallpaper;

/**
 * Module that takes a string value through setValue and exposes the user's papers.
 */
public abstract interface ConfigHolder extends PluginModule
{
  public abstract void setValue(String value);

  public abstract MyPapers getPredicate();
}
