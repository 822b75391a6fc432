/*
 * Reads per-download strings from store download_notify, keyed by prefix plus id (for id 7,
 * from_id_7), with missing entries giving an empty string.
 */
package app.wallpaper;

public class DownloadNotifyPrefs extends SharedPrefsStore
{
  public DownloadNotifyPrefs()
  {
    super("download_notify", true);
  }

  public String getFromAction(String id)
  {
    return getString("from_action_" + id, "");
  }

  public String getFromId(String id)
  {
    return getString("from_id_" + id, "");
  }

  public String getDownloadId(String id)
  {
    return getString("download_id_" + id, "");
  }
}
