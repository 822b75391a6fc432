/*
 * Callbacks that the machine and engine route to the current state: enter and exit around each
 * switch, plus commands, touches and visibility.
 */
package app.wallpaper;

import android.os.Bundle;
import android.view.MotionEvent;

public interface StateHandler {

    void onEnter();

    void onStop();

    void onExit();

    Bundle sendCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested);

    void onTouchEvent(MotionEvent event);

    void onVisibilityChanged(boolean visible);

}
