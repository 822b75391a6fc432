/*
 * Preferences store named selrorix_plugin; the deprecated create only calls the constructor.
 */
package app.wallpaper;

public class SelrorixPluginPrefs extends SharedPrefsStore
{
  public SelrorixPluginPrefs()
  {
    super("selrorix_plugin", true);
  }

  @Deprecated
  public static SelrorixPluginPrefs create()
  {
    return new SelrorixPluginPrefs();
  }
}
