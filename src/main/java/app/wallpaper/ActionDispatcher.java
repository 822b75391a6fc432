package app.wallpaper;

/**
 * Path arrays are looked up per AddressType. dispatch takes a protocol request and the sink to
 * use.
 */
public abstract interface ActionDispatcher extends PluginModule
{
  public abstract String[] getPaths(AddressType addressType);

  public abstract boolean dispatch(ProtocolRequest request, ResourceSink sink);

  public abstract String getTag();

  public abstract StreamCodec getStreamCodec();

  public abstract HttpSender getHttpSender();
}
