package app.wallpaper;

public abstract interface ResourceDownloader extends PluginModule
{
  public abstract void load();

  /**
   * Progress arrives in one update call together with its DownloadState and a force flag.
   */
  public abstract void update(int progress, DownloadState state, boolean force);
}
