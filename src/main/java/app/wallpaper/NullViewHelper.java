package app.wallpaper;

import android.content.Context;
import android.view.View;

/**
 * ViewController that does nothing. createView returns null, and isPasswordShown and onNewIntent return
 * false. Callers must accept a null view.
 */
public class NullViewHelper implements ViewController {

    @Override
    public View createView(Context context, boolean isTitleVisible, String title) {
        return null;
    }

    @Override
    public void unbind() {
    }

    @Override
    public void setSurfaceVisibility(int le) {
    }

    @Override
    public void bind(Object data) {
    }

    @Override
    public void triggerLoad(String titleMessage) {
    }

    @Override
    public void showPasswordView(ActionFilter filter, FilterCallback callback) {

    }

    @Override
    public void setVisible(boolean value) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public boolean isPasswordShown() {
        return false;
    }

    @Override
    public void refreshLockScreen(String title) {

    }

    @Override
    public void onHomeDown() {

    }

    @Override
    public boolean onNewIntent(String title) {
        return false;
    }

    @Override
    public void setTouchListener(View.OnTouchListener l) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void resume() {
    }
}
