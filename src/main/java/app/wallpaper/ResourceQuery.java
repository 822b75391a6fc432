package app.wallpaper;

import java.util.Collection;

/**
 * find is overloaded by key, object or DownloadTaskInfo. A String typed as Object selects
 * find(Object), not find(String).
 */
public abstract interface ResourceQuery extends PluginModule
{
  public abstract void clear();

  public abstract int count();

  public abstract DownloadTaskController find(String key);

  public abstract DownloadTaskController find(Object target);

  public abstract WallpaperSession createSession(String first, String second, String third, String fourth, String fifth, String sixth);

  public abstract ManagedDownloadTask create(String name, Collection items, DownloadState state);

  public abstract DownloadTaskController find(DownloadTaskInfo taskInfo);
}
