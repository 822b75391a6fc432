/*
 * Root lock-window layout that routes key events to a KeyEventListener before normal dispatch. A
 * back key release that onKeyUp does not handle goes to onBackKey(). On each touch down it
 * acquires the ScreenLight, if one is set. The custom touch listener sees every touch event, but
 * its result never affects dispatch. Both listeners and the ScreenLight are optional; null ones
 * are skipped.
 */
package com.selrorix.lockscreen.window.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import app.wallpaper.KeyEventListener;
import app.wallpaper.Logger;
import app.wallpaper.LoggerFactory;
import app.wallpaper.ScreenLight;

public class WindowLockLayout extends RelativeLayout {

    private Logger logger = LoggerFactory.getLogger(WindowLockLayout.class);

    public WindowLockLayout(Context context) {
        this(context, null);
    }

    public WindowLockLayout(Context context, AttributeSet attrs) {
        // Chains to the three-argument constructor with a defStyleAttr of -1.
        this(context, attrs, -1);
    }

    @SuppressLint("NewApi")
    public WindowLockLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean dispatched = false;
        logger.info("dispatchKeyEvent event:{},{}", event.getAction(), event.getKeyCode());
        if (keyEventListener != null) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                dispatched = this.keyEventListener.onKeyDown(event.getKeyCode(), event);
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                dispatched = this.keyEventListener.onKeyUp(event.getKeyCode(), event);
                // The back key falls back to onBackKey() only when onKeyUp() returned false.
                if (!dispatched && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    dispatched = this.keyEventListener.onBackKey();
                }
            }
        }
        logger.info("dispatchKeyEvent event done:{},{}", event.getAction(), event.getKeyCode());

        // Normal view dispatch runs only if the listener did not consume the event.
        return !dispatched ? super.dispatchKeyEvent(event) : dispatched;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // getAction() equals ACTION_DOWN only for the first pointer, so later pointers going down
        // do not acquire again.
        if(ev.getAction() == MotionEvent.ACTION_DOWN ){
            logger.info("acquire");
            if(this.screenLight != null){
                screenLight.acquire();
            }
        }


        if(touchListener != null){
            // The listener's return value is ignored: it can observe events but cannot stop them
            // reaching the children.
            touchListener.onTouch(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        logger.info("onAttachedToWindow");

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        logger.info("onDetachedFromWindow");

        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        logger.info("onVisibilityChanged visibility:{}", visibility);
    }

    private KeyEventListener keyEventListener;

    public void setKeyEventListener(KeyEventListener listener) {
        this.keyEventListener = listener;
    }


    private OnTouchListener touchListener;

    /**
     * Does not call the superclass, so the standard View touch-listener path is not used. The
     * listener is invoked only from dispatchTouchEvent above.
     */
    @Override
    public void setOnTouchListener(OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    private ScreenLight screenLight;

    public void setScreenLight(ScreenLight screenLight) {
        this.screenLight = screenLight;
    }
}
