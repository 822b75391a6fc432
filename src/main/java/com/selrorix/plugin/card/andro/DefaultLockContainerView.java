/*
 * IView for a card that shows a SelrorixSurfaceView with the LockOverlayManager's overlay view
 * above it. Pause and resume calls go to both. setImageView() must be called first, since the
 * other methods use the surface view without a null check.
 */
package com.selrorix.plugin.card.andro;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.selrorix.plugin.card.impl.IView;
import com.selrorix.render.engine.SelrorixSurfaceView;

import app.wallpaper.LockOverlayManager;

public class DefaultLockContainerView extends FrameLayout implements IView {

    public DefaultLockContainerView(Context context) {
        super(context);
    }

    private SelrorixSurfaceView surfaceView;

    @Override
    public View getView() {
        // Children are rebuilt on every call, with the surface first and the overlay added on top.
        // The addView override detaches both from any earlier parent.
        removeAllViews();
        addView(surfaceView);
        addView(LockOverlayManager.getInstance().getView());
        return this;
    }

    public void setImageView(SelrorixSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    @Override
    public void pauseModule() {
        surfaceView.pauseModule();

        LockOverlayManager.getInstance().pause();
    }

    @Override
    public void resumeModule() {
        surfaceView.resumeModule();

        LockOverlayManager.getInstance().resume();
    }

    @Override
    public void pauseModule(boolean isLock) {
        // The isLock flag goes only to the surface view; the overlay gets a plain pause.
        surfaceView.pauseModule(isLock);

        LockOverlayManager.getInstance().pause();
    }

    @Override
    public void addView(View view) {
        ViewParent viewParent = view.getParent();
        if (viewParent != null) {
            ((ViewGroup)viewParent).removeView(view);
        }
        super.addView(view);
    }
}
