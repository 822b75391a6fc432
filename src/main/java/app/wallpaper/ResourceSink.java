package app.wallpaper;

/**
 * The accept overload is chosen by the argument's static type: DataRecord or KeyValueStore.
 */
public abstract interface ResourceSink
{
  public abstract void accept(DataRecord record);

  public abstract void accept(KeyValueStore store);
}
