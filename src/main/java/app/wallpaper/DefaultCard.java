/*
 * Lazily builds one surface view and one container view that wraps it, and hands that same surface
 * view out both as the engine and as the container's image view, so the engine and the shown
 * picture are one object. onDestory drops both references, and the next request builds new ones.
 * The other plugin hooks do nothing.
 */
package app.wallpaper;

import android.content.Context;
import android.os.Bundle;

import com.selrorix.plugin.card.andro.DefaultLockContainerView;
import com.selrorix.plugin.card.impl.ICard;
import com.selrorix.plugin.card.impl.IEngine;
import com.selrorix.plugin.card.impl.IEventCallback;
import com.selrorix.plugin.card.impl.IPlugin;
import com.selrorix.plugin.card.impl.IView;
import com.selrorix.plugin.card.impl.action.IAction;
import com.selrorix.render.engine.SelrorixSurfaceView;

/**
 * The app's own card (com.selrorix.plugin.card.andro): the render engine's surface view under the
 * lock overlay; that surface view is also its render engine. Both live until the card is destroyed.
 */
public class DefaultCard implements ICard {
    private SelrorixSurfaceView surfaceView;
    private DefaultLockContainerView view;

    /**
     * Synchronized so that onCreateEngine and onCreateView, called on different threads, cannot
     * build two surface views.
     */
    private synchronized SelrorixSurfaceView getSurfaceView() {
        if (surfaceView == null) {
            surfaceView = new SelrorixSurfaceView(getContext());
        }
        return surfaceView;
    }

    private Context getContext() {
        return AppContext.getContext();
    }

    @Override
    public void onCreate(IPlugin plugin) {
    }

    @Override
    public String[] getLibrarys() {
        return new String[0];
    }

    @Override
    public int version() {
        return 110;
    }

    @Override
    public void callPlugin(IAction action, IEventCallback callback) {
    }

    @Override
    public IEngine onCreateEngine() {
        return getSurfaceView();
    }

    @Override
    public synchronized IView onCreateView() {
        // Built once and wired to the shared surface view, so the engine renders into the view
        // that is shown.
        if (view == null) {
            view = new DefaultLockContainerView(getContext());
            view.setImageView(getSurfaceView());
        }
        return view;
    }

    @Override
    public IView onCreateView(Bundle bundle) {
        // The bundle is ignored; this gives the same view as the no-argument form.
        return onCreateView();
    }

    @Override
    public synchronized void onDestory() {
        // Only clears the references, so a later onCreateEngine or onCreateView creates fresh
        // objects.
        view = null;
        surfaceView = null;
    }

    @Override
    public int cardType() {
        return 0;
    }
}
