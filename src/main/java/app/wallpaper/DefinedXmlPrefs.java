/*
 * Preferences store named definedxml; the deprecated create only calls the constructor.
 */
package app.wallpaper;

public class DefinedXmlPrefs extends SharedPrefsStore
{
  public DefinedXmlPrefs()
  {
    super("definedxml");
  }

  @Deprecated
  public static DefinedXmlPrefs create()
  {
    return new DefinedXmlPrefs();
  }
}
