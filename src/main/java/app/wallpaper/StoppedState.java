/*
 * Handles the engine in the STOP state: commands return no result, and touch and visibility events
 * are passed unchanged to the base class.
 */
package app.wallpaper;

import android.os.Bundle;
import android.view.MotionEvent;

class StoppedState extends BaseWallpaperEngine {

    StoppedState(WallpaperEngine context, EngineStateMachine stateMachine) {
        super(context, stateMachine);
    }

    @Override
    public Bundle sendCommand(String action, int x, int y, int z, Bundle extras,
            boolean resultRequested) {
        return null;
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
    }

}
