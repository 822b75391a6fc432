/*
 * Declares a plugin module that creates a view and tracks attach, detach and visibility.
 */
package app.wallpaper;

import android.content.Context;
import android.view.View;

public interface CardViewProvider extends PluginModule {
    public View createView(Context context);

    public void onDetach();

    public boolean isVisible();

    public void onAttach();
}
