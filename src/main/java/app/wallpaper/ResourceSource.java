/*
 * Describes a source by name, path and type, together with its ResourceSink.
 */
package app.wallpaper;

public abstract interface ResourceSource
{
  public abstract String getName();

  public abstract ResourceSink getSink();

  public abstract String getPath();

  public abstract String getType();
}
