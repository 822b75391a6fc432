/*
 * Push settings in store push_message, with the frequency cached per process.
 */
package app.wallpaper;

public class PushMessagePrefs extends SharedPrefsStore
{
  private static long pushFrequency = 21600000L;
  private static long cachedPushFrequency = -1L;

  public PushMessagePrefs()
  {
    super("push_message", true);
  }

  public static long getPushFrequency()
  {
    // read once, then served from the cache
    if (cachedPushFrequency < 0L)
    {
      // Once the cache holds a non-negative value, later stored changes go unseen; a stored
      // negative value is re-read on each call.
      cachedPushFrequency = new PushMessagePrefs().getLong("get_push_frequency", pushFrequency);
    }
    return cachedPushFrequency;
  }

  public String getBootLimitTime()
  {
    return getString("boot_limit_time", "600000");
  }
}
