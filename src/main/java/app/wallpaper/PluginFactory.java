/*
 * Named module that builds a RemoteBundleService from a Context and BinderKey and supplies a
 * PluginImageLoader.
 */
package app.wallpaper;

import android.content.Context;

public abstract interface PluginFactory extends PluginModule
{
  public abstract String getName();

  public abstract RemoteBundleService createService(Context context, BinderKey binderKey);

  public abstract PluginImageLoader getImageLoader();
}
