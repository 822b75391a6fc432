/*
 * Preferences store named data; create is a deprecated alias for the constructor.
 */
package app.wallpaper;

public class DataPrefs extends SharedPrefsStore
{
  public DataPrefs()
  {
    super("data");
  }

  @Deprecated
  public static DataPrefs create()
  {
    return new DataPrefs();
  }
}
