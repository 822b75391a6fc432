package app.wallpaper;

import java.util.Collection;

/**
 * The download manager's tasks: found by key (findTaskByKey) or by tag (findTask), added from a
 * DownloadTaskInfo (addTask) or as a group (addTaskGroup).
 */
public abstract interface ResourceQuery extends PluginModule
{
  public abstract void scheduleRefresh();

  public abstract int getUnknownCount();

  public abstract DownloadTaskController findTaskByKey(String key);

  public abstract DownloadTaskController findTask(Object target);

  public abstract SelrorixTask createSession(String first, String second, String third, String fourth, String fifth, String sixth);

  public abstract ManagedDownloadTask addTaskGroup(String name, Collection items, DownloadType state);

  public abstract DownloadTaskController addTask(DownloadTaskInfo taskInfo);
}
