/*
 * Current lockscreen and wallpaper strings in store simple_key. Getters give an empty string when
 * unset, and setters return what putStringAndCommit reports.
 */
package app.wallpaper;

public class SimpleKeyPrefs extends SharedPrefsStore
{
  public SimpleKeyPrefs()
  {
    super("simple_key", true);
  }

  public String getCurrentLockscreen()
  {
    return getString("currentLockscreen", "");
  }

  public boolean setCurrentLockscreen(String lockscreen)
  {
    return putStringAndCommit("currentLockscreen", lockscreen);
  }

  public String getCurrentWallpaper()
  {
    return getString("currentWallpaper", "");
  }

  public boolean setCurrentWallpaper(String wallpaper)
  {
    return putStringAndCommit("currentWallpaper", wallpaper);
  }
}
