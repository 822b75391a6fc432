/*
 * Module that reports activity starts and stops and sends generic reports of two strings with a
 * raw parameter Map.
 */
package app.wallpaper;

import android.app.Activity;

import java.util.Map;

public abstract interface ReportSender extends PluginModule
{
  public abstract void reportActivityStart(Activity activity);

  public abstract void report(String first, String second, Map params);

  public abstract void reportActivityStop(Activity activity);
}
