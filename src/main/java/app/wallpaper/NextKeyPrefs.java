/*
 * Current lockscreen and wallpaper strings plus a shell lock switch, in store next_key. Getters
 * return an empty string when unset, and setters return the commit's boolean. Key names equal
 * SimpleKeyPrefs' keys, but the store name differs.
 */
package app.wallpaper;

public class NextKeyPrefs extends SharedPrefsStore
{
  public NextKeyPrefs()
  {
    super("next_key", true);
  }

  public String getCurrentLockscreen()
  {
    return getString("currentLockscreen", "");
  }

  public boolean setCurrentLockscreen(String lockscreen)
  {
    return putStringAndCommit("currentLockscreen", lockscreen);
  }

  public boolean setShellLockEnable(boolean enable)
  {
    return putBooleanAndCommit("shell_lock_enable", enable);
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
