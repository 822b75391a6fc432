/*
 * Per-module on or off flags in store locker_service, keyed by each ModuleName's name(), so
 * renaming a constant reads a different key.
 */
package app.wallpaper;

public class LockerServicePrefs extends SharedPrefsStore
{
  public LockerServicePrefs()
  {
    super("locker_service");
  }

  public boolean isEnabled(ModuleName module, boolean defaultValue)
  {
    return super.getBoolean(module.name(), defaultValue);
  }

  public void setEnabled(ModuleName module, boolean enabled)
  {
    super.putBooleanAndCommit(module.name(), enabled);
  }
}
