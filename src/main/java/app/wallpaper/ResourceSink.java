package app.wallpaper;

/**
 * onResponse gets the server's reply; onError gets the failed request's key.
 */
public abstract interface ResourceSink
{
  public abstract void onResponse(AbstractProtocol record);

  public abstract void onError(KeyValueStore store);
}
