/*
 * Declares a plugin module holding a view with resume, pause and destroy.
 */
package app.wallpaper;

import android.view.View;

public interface CardViewHolder extends PluginModule {
    public View getView();

    public void resumeModule();

    public void pauseModule();

    public void destroy();
}
