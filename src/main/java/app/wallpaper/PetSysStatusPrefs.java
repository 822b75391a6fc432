/*
 * First-run, init, sdcard-install and saved-wallpaper flags plus a |-separated launcher list, all
 * in store pet_sys_status, with each setter committing at once.
 */
package app.wallpaper;

import java.util.regex.Pattern;

public class PetSysStatusPrefs extends SharedPrefsStore
{
  public PetSysStatusPrefs()
  {
    super("pet_sys_status");
  }

  @Deprecated
  public static PetSysStatusPrefs create()
  {
    return new PetSysStatusPrefs();
  }

  /**
   * The new launcher goes first, followed by the stored ones. With b|c stored, adding a commits
   * a|b|c, while adding b hits the break and writes nothing.
   */
  public void addLegalLauncher(String launcher)
  {
    String[] launchers = getLegalLaunchers();
    StringBuffer buffer = new StringBuffer(launcher);
    int count = launchers.length;
    for (int index = 0; ; index++)
    {
      if (index >= count)
      {
        putStringAndCommit("legal_launchers", buffer.toString());
        return;
      }
      String existing = launchers[index];
      // already stored: nothing to save
      if (existing.equals(launcher))
        break;
      buffer.append("|").append(existing);
    }
  }

  public void setSavedCurrentWallpaper(boolean saved)
  {
    putBooleanAndCommit("saved_currentwallpaper", saved);
  }

  public void setFirstInstalledInSdcard(boolean firstInstalled)
  {
    putBooleanAndCommit("first_installed_in_sdcard", firstInstalled);
  }

  public boolean isSavedCurrentWallpaper()
  {
    return getBoolean("saved_currentwallpaper", false);
  }

  public boolean isFirstInstalledInSdcard()
  {
    return getBoolean("first_installed_in_sdcard", true);
  }

  /**
   * isFirstInstalledInSdcard defaults to true, so this contains check is how to tell an unset key
   * from a stored true.
   */
  public boolean hasFirstInstalledInSdcard()
  {
    return contains("first_installed_in_sdcard");
  }

  public String[] getLegalLaunchers()
  {
    // Pattern.quote is needed because split takes a regex, where a bare | means alternation.
    return getString("legal_launchers", "").split(Pattern.quote("|"));
  }

  public void setFirstRunDone()
  {
    putBooleanAndCommit("key_is_firstrun", false);
  }

  public boolean isFirstRun()
  {
    return getBoolean("key_is_firstrun", true);
  }

  public void setInitDone()
  {
    putBooleanAndCommit("key_is_had_init", true);
  }
}
