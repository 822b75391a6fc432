/*
 * Store user_settting; isVibrateEnabled reads viberate.enable, which counts as on until false is
 * stored.
 */
package app.wallpaper;

public class UserSettingPrefs extends SharedPrefsStore
{
  public UserSettingPrefs()
  {
    super("user_settting", true);
  }

  @Deprecated
  public static UserSettingPrefs create()
  {
    return new UserSettingPrefs();
  }

  public boolean isVibrateEnabled()
  {
    return getBoolean("viberate.enable", true);
  }
}
