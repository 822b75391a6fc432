/*
 * Lockscreen options in store lockscreen; only screen_on is written here, and the other keys read
 * with defaults when unset.
 */
package app.wallpaper;

public class LockscreenPrefs extends SharedPrefsStore
{
  public LockscreenPrefs()
  {
    super("lockscreen", true);
  }

  @Deprecated
  public static LockscreenPrefs create()
  {
    return new LockscreenPrefs();
  }

  public void setScreenOn(boolean screenOn)
  {
    putBooleanAndCommit("screen_on", screenOn);
  }

  /**
   * Sound and user-defined unlock both default to on.
   */
  public boolean isPlaySound()
  {
    return getBoolean("play_sound", true);
  }

  public boolean isUserDefineUnlock()
  {
    return getBoolean("user_define_unlock", true);
  }

  /**
   * When unset, midnight no-bother is off, and its bounds read as hour 22 minute 0 to enable and
   * hour 8 minute 0 to disable.
   */
  public boolean isMidnightNoBother()
  {
    return getBoolean("midnight_no_bother", false);
  }

  public int getMidnightNoBotherEnableHour()
  {
    return getInt("midnight_no_bother_enable_hour", 22);
  }

  public int getMidnightNoBotherEnableMinute()
  {
    return getInt("midnight_no_bother_enable_minute", 0);
  }

  public int getMidnightNoBotherDisableHour()
  {
    return getInt("midnight_no_bother_disable_hour", 8);
  }

  public int getMidnightNoBotherDisableMinute()
  {
    return getInt("midnight_no_bother_disable_minute", 0);
  }
}
