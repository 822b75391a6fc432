/*
 * Module that builds a View for a given Context and can be refreshed.
 */
package app.wallpaper;

import android.content.Context;
import android.view.View;

public abstract interface ViewProvider extends PluginModule
{
  public abstract void refresh();

  public abstract View createView(Context context);
}
