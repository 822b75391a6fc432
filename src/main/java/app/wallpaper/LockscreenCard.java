/*
 * Declares what a lockscreen card module must offer: building its view for a portrait or
 * landscaped layout, showing, hiding and refreshing it, pause, resume and release, layering and
 * interactivity switches, plus hooks for an action distributor, a callback and stored state.
 */
package app.wallpaper;

import android.content.Context;
import android.view.View;

public interface LockscreenCard extends PluginModule {
    public void setActionDistributor(TaskMarker distributor);

    public View createView(Context context, boolean landscaped);

    public View getView();

    public void show();

    public void hide();

    public void refresh();

    public void setScrollable(boolean scrollable);

    public void pause();

    public void setEnabled(boolean enabled);

    public PreferenceStore getState();

    public void setVisible(boolean visible);

    public void destroy();

    public void setLayer(int z);

    public void setCallback(ListenerMarker callback);

    public void resume();

    public void release();

    public boolean isActive();

    public void setInteractive(boolean interactive);
}
