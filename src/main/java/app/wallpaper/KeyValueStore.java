/*
 * Exposes one key through setKey and getKey, plus remove taking a key.
 */
package app.wallpaper;

public abstract interface KeyValueStore
{
  public abstract void setKey(String key);

  public abstract String getKey();

  public abstract void remove(String key);
}
