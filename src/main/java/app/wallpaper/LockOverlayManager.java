package app.wallpaper;

import android.view.View;
import android.widget.FrameLayout;

/**
 * The overlay the lock card draws above its surface: one plain view, shown while the card runs
 * and hidden while it is paused.
 */
public class LockOverlayManager {
    private static LockOverlayManager instance;
    private View view;

    public static synchronized LockOverlayManager getInstance() {
        if (instance == null) {
            instance = new LockOverlayManager();
        }
        return instance;
    }

    public synchronized View getView() {
        if (view == null) {
            view = new FrameLayout(AppContext.getContext());
        }
        return view;
    }

    public void pause() {
        getView().setVisibility(View.INVISIBLE);
    }

    public void resume() {
        getView().setVisibility(View.VISIBLE);
    }
}
