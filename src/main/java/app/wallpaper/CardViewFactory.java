/*
 * Declares a plugin module that reports readiness and builds a view.
 */
package app.wallpaper;

import android.content.Context;
import android.view.View;

public interface CardViewFactory extends PluginModule {
    boolean isReady();

    View createView(Context ctx);
}
