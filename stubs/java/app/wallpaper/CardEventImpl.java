// Stand-in for the xiaoni card's event class from the vendor lockscreen SDK (com.ibimuyu...), which
// is outside: it keeps the surface, the data and the last touch and gesture it is given.
package app.wallpaper;

import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class CardEventImpl {
    private SurfaceHolder holder;
    private Object data;
    private boolean started;
    private boolean rendering;
    private MotionEvent lastTouch;
    private float[] lastGesture;

    public void setData(Object key, Object data) {
        this.data = data;
    }

    public void start() {
        started = true;
    }

    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
    }

    public void startRender(SurfaceHolder holder) {
        this.holder = holder;
        rendering = started;
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.holder = holder;
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        this.holder = null;
        rendering = false;
    }

    public void onTouch(MotionEvent event) {
        lastTouch = event;
    }

    public void onGesture(float x, float y, float scale, float deg, int mask, int w) {
        lastGesture = new float[] {x, y, scale, deg, mask, w};
    }
}
