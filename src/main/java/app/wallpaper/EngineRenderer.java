/*
 * Forwards render-engine callbacks to a CardEventImpl. Surface creation, change and destruction,
 * touches and offset changes are passed on, and loadData feeds the card the current EventBus data
 * before starting it. The remaining setters and pause/resume hooks do nothing, callEngine returns
 * null and captureScreen reports false.
 */
package app.wallpaper;

import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.selrorix.plugin.card.impl.action.IAction;
import com.selrorix.plugin.card.impl.action.IActionMap;
import com.selrorix.render.engine.IRenderEngine;

public class EngineRenderer implements IRenderEngine {
    private final CardEventImpl card;

    protected EngineRenderer(CardEventImpl card) {
        this.card = card;
    }

    @Override
	public void resumeModule(SurfaceHolder surfaceHolder) {

    }

    @Override
	public void pauseModule(SurfaceHolder surfaceHolder, boolean isOrientationChange) {

    }

    @Override
	public void pauseModule(SurfaceHolder surfaceHolder) {

    }

    @Override
	public void loadData(IAction[] preActions) {
        // Data is set before start so the card starts with the current event data; the first
        // argument is passed as null.
        card.setData(null, EventBus.getInstance().getCurrentData());
        card.start();
    }

    @Override
	public void callback(IAction[] callbackActions) {

    }

    @Override
	public void surfaceCreated(SurfaceHolder holder) {
        // The card is told about the surface first, then rendering starts on that same holder.
        card.surfaceCreated(holder);
        card.startRender(holder);
    }

    @Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        card.surfaceChanged(holder, format, width, height);
    }

    @Override
	public void setTranslucent(boolean translucent) {
    }

    @Override
	public void setDisplayMode(int mode) {
    }

    @Override
	public void setTouchEnabled(boolean enabled) {
    }

    @Override
	public void setSoundEnabled(boolean enabled) {
    }

    @Override
	public void setBackgroundColor(float r, float g, float b, float a) {
    }

    @Override
	public void surfaceDestroyed(SurfaceHolder holder) {
        this.card.surfaceDestroyed(holder);
    }

    @Override
	public boolean onTouch(View v, MotionEvent event) {
        card.onTouch(event);
        // Returning true marks every touch as consumed, whatever the card does with it.
        return true;
    }

    @Override
	public IActionMap callEngine(IActionMap actionMap, boolean sync) {
        // Callers receive no reply map from this engine.
        return null;
    }

    @Override
	public void setVolume(double volume) {
    }

    @Override
	public void callEngineWith(IActionMap map, boolean block) {

    }

    @Override
	public void onOffsetsChanged(float x, float y, float scale, float deg, int mask, int w) {
        // The only one of these setters that does work. Its six values pass straight to
        // onGesture.
        card.onGesture(x, y, scale, deg, mask, w);
    }

    @Override
	public void setMemorySavingMode(boolean enabled) {

    }

    @Override
	public boolean captureScreen(String path, String type, int quality, int prefixSize) {
        // No screenshot is ever written; callers always see failure.
        return false;
    }

}
