/*
 * Base class for the engine states. It keeps the engine holder and the state machine passed to it
 * at construction. Its state callbacks do nothing by default, so subclasses override only the
 * hooks they need. Touch events are only logged here.
 */
package app.wallpaper;

import android.view.MotionEvent;

public abstract class BaseWallpaperEngine implements StateHandler {
    private WallpaperEngine holder;
    private EngineStateMachine state;
    private Logger log = LoggerFactory.getLogger(BaseWallpaperEngine.class);

    BaseWallpaperEngine(WallpaperEngine holder, EngineStateMachine state) {
        this.holder = holder;
        this.state = state;
    }

    public EngineStateMachine getState() {
        return state;
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        log.info("onTouchEvent={}", event);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {

    }

    public WallpaperEngine getHolder() {
        return holder;
    }

    @Override
    public void onEnter() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onExit() {

    }

    @Override
    public String toString() {
        return super.toString();
    }
}
