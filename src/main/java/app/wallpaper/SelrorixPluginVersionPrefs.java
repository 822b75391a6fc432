/*
 * Version codes in store selrorix_plugin_version: a module code under module_version_code, which
 * reads 0 until set, and one code per plugin.
 */
package app.wallpaper;

public class SelrorixPluginVersionPrefs extends SharedPrefsStore
{
  public SelrorixPluginVersionPrefs()
  {
    super("selrorix_plugin_version", true);
  }

  @Deprecated
  public static SelrorixPluginVersionPrefs create()
  {
    return new SelrorixPluginVersionPrefs();
  }

  public void setModuleVersionCode(int versionCode)
  {
    putIntAndCommit("module_version_code", versionCode);
  }

  public int getModuleVersionCode()
  {
    return getInt("module_version_code", 0);
  }

  /**
   * Saves the version of a registered plugin under its package name.
   */
  public void putPluginVersion(String packageName, int versionCode)
  {
    // The package name is itself the key in the same store, so a package named module_version_code
    // would share that entry.
    putIntAndCommit(packageName, versionCode);
  }
}
