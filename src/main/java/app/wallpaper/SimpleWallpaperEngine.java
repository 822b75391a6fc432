/*
 * Minimal engine state with no init work. Commands return null, touch events are only logged by
 * the base, and every lifecycle hook keeps the base's empty default.
 */
package app.wallpaper;

import android.os.Bundle;
import android.view.MotionEvent;

class SimpleWallpaperEngine extends BaseWallpaperEngine {
    SimpleWallpaperEngine(WallpaperEngine holder, EngineStateMachine state) {
        super(holder, state);
    }

    @Override
    public Bundle sendCommand(String command, int x, int y, int z, Bundle extras,
            boolean resultRequested) {
        return null;
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
    }
}
