/*
 * Hosts the view of the plugin manager's current card and swaps it when that card changes. show()
 * sets the attach mode and the id, then setCurrentId() asks the render host to change the
 * wallpaper. When not attaching, it posts a CardRefreshTask to TaskScheduler, so the view swap
 * runs later. resume() and pause() keep the resumed flag in step with the card view's module
 * state. The posted task reads the same flag, so a newly installed view is resumed only while the
 * container is resumed.
 */
package com.selrorix.lockscreen.main;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.selrorix.plugin.card.impl.ICard;
import com.selrorix.plugin.card.impl.IView;

import app.wallpaper.AppContext;
import app.wallpaper.LockScreenSettings;
import app.wallpaper.Logger;
import app.wallpaper.LoggerFactory;
import app.wallpaper.LogOwner;
import app.wallpaper.StringUtils;
import app.wallpaper.TaskScheduler;

/**
 * Hosts the current card's view. The card swap itself runs later on TaskScheduler, in
 * CardRefreshTask.
 */
public class CardContainer extends FrameLayout {
    static Logger logger = LoggerFactory.getLogger(CardContainer.class);
    /**
     * Card whose view is currently added; CardRefreshTask compares against it to skip redundant
     * swaps.
     */
    ICard card;
    /**
     * View obtained from the current card and added as this container's child, or null before the
     * first refresh.
     */
    View surfaceView;
    /**
     * Set by resume() and cleared by pause(); decides whether swapped card views get paused or
     * resumed.
     */
    boolean resumed;

    public CardContainer(Context context) {
        super(context);
    }


    public CardContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public CardContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void refreshWallpaperData(String currentId) {
        logger.debug("[refreshWallpaperData()]");
        TaskScheduler.getInstance().post(new CardRefreshTask(this));
    }


    private boolean attach;


    /**
     * Order matters: setCurrentId() reads attach, so the mode must be set first. An empty id falls
     * back to LockScreenSettings' default id.
     */
    public View show(boolean attachMode, String currentId) {
        setAttach(attachMode);
        setCurrentId(StringUtils.isEmpty(currentId) ? LockScreenSettings.getDefaultId() : currentId);
        return this;
    }

    /**
     * Asks the current card again for its view through onCreateView() and resumes that module;
     * does nothing beyond setting the flag when there is no card or view.
     */
    public void resume() {
        resumed = true;
        ICard card = AppContext.getPluginManager().getCard();
        if(card != null){
            IView view = card.onCreateView();
            if(view != null){
                view.resumeModule();
            }
        }

    }


    /**
     * The wallpaper change always goes to the render host, but the card view refresh is posted
     * only in non-attach mode.
     */
    public void setCurrentId(String currentId) {
        logger.debug("=========  set currentId {} attach:{}", currentId, attach);
        AppContext.getRenderHost().changeWallpaper(currentId, attach, false);
        if (!attach) {
            refreshWallpaperData(currentId);
        }
    }


    public void pause() {
        resumed = false;
        ICard card = AppContext.getPluginManager().getCard();
        if(card != null){
            IView view = card.onCreateView();
            if(view != null){
                view.pauseModule();
            }
        }
    }


    public void setAttach(boolean isAttach) {
        this.attach = isAttach;
    }
    public void setSurfaceVisibility(int visibility) {
        logger.debug("setSurfaceVisibility visibility = {}", visibility);
        if (surfaceView != null) {
            surfaceView.setVisibility(visibility);
        } else {
            logger.error(LogOwner.zhangbo, "selrorixSurfaceView = null");
        }

    }

    /**
     * Static nested class holding an explicit container reference, so the task works on that one
     * container's fields.
     */
    private static class CardRefreshTask implements Runnable {
        final  CardContainer  container;

        CardRefreshTask(CardContainer container) {
            this.container = container;
        }

        @Override
        public void run() {

            ICard card = AppContext.getPluginManager().getCard();
            // No card, or the same card already shown, makes the task a no-op, so posting it
            // repeatedly is harmless.
            if (card == null || card == this.container.card) {
                return;
            }
            if (this.container.card != null) {
                container.removeAllViews();
                // The old card's module is paused only if it had been resumed, which keeps pause
                // and resume calls balanced.
                if(container.resumed){
                    IView view = container.card.onCreateView();
                    if(view != null){
                        view.pauseModule();
                    }
                }
            }
            container.card = card;
            Bundle bundle = new Bundle();
            // Only a real lock screen gets "show_when_locked" set in the bundle handed to the
            // card.
            if (AppContext.getLockScreenProvider().isRealLockscreen()) {
                bundle.putBoolean("show_when_locked", true);
            }
            container.surfaceView = container.card.onCreateView(bundle).getView();
            ViewParent viewParent = container.surfaceView.getParent();
            // A view can have only one parent, and addView throws if the card's view is still
            // attached elsewhere, so it is detached first.
            if (viewParent != null) {
                ((ViewGroup)viewParent).removeView(container.surfaceView);
            }
            if(container.resumed){
                IView view = container.card.onCreateView();
                if(view != null){
                    view.resumeModule();
                }
            }
            // -1 for width and height is MATCH_PARENT, so the card view fills the container.
            container.addView(container.surfaceView, -1, -1);

            CardContainer.logger.info("add View {}", container.surfaceView);
        }
    }
}
