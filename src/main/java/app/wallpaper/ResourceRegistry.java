package app.wallpaper;

/**
 * Hands out a DbOpenHelperListener per DatabaseTable and checks whether a name is registered for a
 * given type.
 */
public abstract interface ResourceRegistry extends PluginModule
{
  public abstract DbOpenHelperListener getListener(DatabaseTable table);

  public abstract boolean isRegistered(String name, Class type);
}
