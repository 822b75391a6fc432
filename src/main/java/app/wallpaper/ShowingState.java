/*
 * Handles the engine while the wallpaper is showing: commands and touch events are forwarded to a
 * TouchHandler, and hiding the wallpaper requests the PAUSE state.
 */
package app.wallpaper;

import android.os.Bundle;
import android.view.MotionEvent;

class ShowingState extends BaseWallpaperEngine {

    private Logger log = LoggerFactory.getLogger(ShowingState.class);
    private TouchHandler touchHandler;

    ShowingState(WallpaperEngine context, EngineStateMachine stateMachine) {
        super(context, stateMachine);

        touchHandler = new TouchHandler(context);
    }

    @Override
    public Bundle sendCommand(String action, int x, int y, int z, Bundle extras,
            boolean resultRequested) {
        return touchHandler.sendCommand(action, x, y, z, extras, resultRequested);
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        // Base handling runs before the touch handler sees the event.
        super.onTouchEvent(event);
        touchHandler.onTouchEvent(event);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Hiding moves to PAUSE; becoming visible again only logs.
        if (!visible) {
            getState().requestState(EngineState.PAUSE);
        } else {
            log.info("onVisibilityChanged = true.");
        }
    }

}
