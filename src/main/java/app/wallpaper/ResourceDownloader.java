package app.wallpaper;

public abstract interface ResourceDownloader extends PluginModule
{
  public abstract void load();

  /**
   * Progress arrives in one update call together with its DownloadType and a force flag.
   */
  public abstract void update(int progress, DownloadType state, boolean force);
}
