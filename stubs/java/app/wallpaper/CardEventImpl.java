// Stand-in for the xiaoni card's event class from the vendor lockscreen SDK (com.ibimuyu...), which
// is outside: it takes the data, surface, touch and gesture calls and draws nothing.
package app.wallpaper;

import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class CardEventImpl {
    public void setData(Object key, Object data) {
    }

    public void start() {
    }

    public void surfaceCreated(SurfaceHolder holder) {
    }

    public void startRender(SurfaceHolder holder) {
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    public void onTouch(MotionEvent event) {
    }

    public void onGesture(float x, float y, float scale, float deg, int mask, int w) {
    }
}
