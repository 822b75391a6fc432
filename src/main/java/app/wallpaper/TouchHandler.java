package app.wallpaper;

import android.app.WallpaperManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;

/**
 * Touches of the showing wallpaper go to the render host; a tap command is given to it as a touch
 * down and up at the tapped point.
 */
public class TouchHandler {
    private final WallpaperEngine engine;

    public TouchHandler(WallpaperEngine engine) {
        this.engine = engine;
    }

    public Bundle sendCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
        if (WallpaperManager.COMMAND_TAP.equals(action) && engine.isVisible()) {
            long now = SystemClock.uptimeMillis();
            MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
            MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0);
            onTouchEvent(down);
            onTouchEvent(up);
            down.recycle();
            up.recycle();
        }
        return null;
    }

    public void onTouchEvent(MotionEvent event) {
        AppContext.getRenderHost().onTouch(null, event);
    }
}
