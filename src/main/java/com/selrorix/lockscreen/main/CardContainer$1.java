package com.selrorix.lockscreen.main;

import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.selrorix.plugin.card.impl.ICard;
import com.selrorix.plugin.card.impl.IView;

import app.wallpaper.AppContext;

/**
 * Replaces the container's card with the manager's current card.
 */
class CardContainer$1 implements Runnable {
    final  CardContainer  container;

    CardContainer$1(CardContainer container) {
        this.container = container;
    }

    @Override
    public void run() {

        ICard card = AppContext.getPluginManager().getCard();
        // No current card, or it is already shown, so nothing is rebuilt.
        if (card == null || card == this.container.card) {
            return;
        }
        if (this.container.card != null) {
            container.removeAllViews();
            // The old card is paused only when the container is resumed, keeping pause and resume
            // paired.
            if(container.resumed){
                IView view = container.card.onCreateView();
                if(view != null){
                    view.pauseModule();
                }
            }
        }
        container.card = card;
        Bundle bundle = new Bundle();
        if (AppContext.getLockScreenProvider().isRealLockscreen()) {
            bundle.putBoolean("show_when_locked", true);
        }
        container.surfaceView = container.card.onCreateView(bundle).getView();
        ViewParent viewParent = container.surfaceView.getParent();
        // Detach first, since addView throws if the child already has a parent.
        if (viewParent != null) {
            ((ViewGroup)viewParent).removeView(container.surfaceView);
        }
        if(container.resumed){
            IView view = container.card.onCreateView();
            if(view != null){
                view.resumeModule();
            }
        }
        // -1 is MATCH_PARENT for both width and height.
        container.addView(container.surfaceView, -1, -1);

        CardContainer.logger.info("add View {}", container.surfaceView);
    }
}
