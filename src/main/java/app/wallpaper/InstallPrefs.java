/*
 * Writes install-related strings and a timestamp to store install, and each setter commits at
 * once; the only reader here is isAccessibilityMode, which stays false until a value is stored.
 */
package app.wallpaper;

public class InstallPrefs extends SharedPrefsStore
{
  public InstallPrefs()
  {
    super("install", true);
  }

  public void setOpenInstallTime()
  {
    putLongAndCommit("openInstallTime", System.currentTimeMillis());
  }

  public void setAccessibilityPackageName(String packageName)
  {
    // The saved value joins the name and the current millis with -+-+-: for example, pkg and 1234
    // give pkg-+-+-1234.
    putStringAndCommit("accessibility_package_name", packageName + "-+-+-" + System.currentTimeMillis());
  }

  public void setPackageNameWaitingInstall(String keyPrefix, String value)
  {
    // Keys are keyPrefix followed by a fixed suffix with no separator, so prefix abc gives
    // abcpackageNameIsWaitingInstall.
    putStringAndCommit(keyPrefix + "packageNameIsWaitingInstall", value);
  }

  public void setFromAction(String keyPrefix, String value)
  {
    putStringAndCommit(keyPrefix + "fromAction", value);
  }

  public boolean isAccessibilityMode()
  {
    return getBoolean("accessibility_mode", false);
  }

  public void setFromActionForThirdPart(String keyPrefix, String value)
  {
    putStringAndCommit(keyPrefix + "from_action_for_third_part", value);
  }

  public void setWallpaperId(String keyPrefix, String value)
  {
    putStringAndCommit(keyPrefix + "wallpaperId", value);
  }

  public void setDownloadId(String keyPrefix, String value)
  {
    putStringAndCommit(keyPrefix + "downloadId", value);
  }
}
