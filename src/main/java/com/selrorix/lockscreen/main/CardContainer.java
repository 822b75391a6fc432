package com.selrorix.lockscreen.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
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
 * CardContainer$1.
 */
public class CardContainer extends FrameLayout {
    static Logger logger = LoggerFactory.getLogger(CardContainer.class);
    ICard card;
    View surfaceView;
    /**
     * Set by resume() and pause(), so a card swapped in later is started or stopped to match.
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

    private void refreshWallpaperData2(String currentFgPackage) {
        logger.debug("[refreshWallpaperData()]");
        // Posted rather than run here. The task reads the manager's current card when it runs, not
        // when it is posted.
        TaskScheduler.getInstance().post(new CardContainer$1(this));
    }


    private boolean attach;


    public View show(boolean attachMode, String currentId) {
        setAttach(attachMode);
        // A null or empty id falls back to LockScreenSettings.getDefaultId().
        setCurrentId(StringUtils.isEmpty(currentId) ? LockScreenSettings.getDefaultId() : currentId);
        return this;
    }

    public void resume() {
        resumed = true;
        // Resumes the card the manager reports now, which may differ from the one held in card.
        ICard card = AppContext.getPluginManager().getCard();
        if(card != null){
            IView view = card.onCreateView();
            if(view != null){
                view.resumeModule();
            }
        }

    }


    public void setCurrentId(String currentId) {
        logger.debug("=========  set currentId {} attach:{}", currentId, attach);
        AppContext.getRenderHost().changeWallpaper(currentId, attach, false);
        // In attach mode the card view is not rebuilt here.
        if (!attach) {
            refreshWallpaperData2(currentId);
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

}
