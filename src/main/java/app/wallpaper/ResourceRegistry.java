package app.wallpaper;

/**
 * Hands out a DbOpenHelperListener per DatabaseTable and opens a database under a name with a
 * given type.
 */
public abstract interface ResourceRegistry extends PluginModule
{
  public abstract DbOpenHelperListener getDbHelper(DatabaseTable table);

  public abstract boolean initDatabase(String name, Class type);
}
