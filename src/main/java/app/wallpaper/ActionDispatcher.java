package app.wallpaper;

/**
 * Path arrays are looked up per AddressType. dispatch takes a plugin description and the sink to
 * use.
 */
public abstract interface ActionDispatcher extends PluginModule
{
  public abstract String[] getPaths(AddressType addressType);

  public abstract boolean dispatch(PluginInfo2 pluginInfo, ResourceSink sink);

  public abstract String getTag();

  public abstract StreamCodec getStreamCodec();

  public abstract HttpSender getHttpSender();
}
