package app.wallpaper;

import android.content.Context;
import android.view.View;

/**
 * ViewController that does nothing. createView returns null, and isShown and containsText return
 * false. Callers must accept a null view.
 */
public class NullViewHelper implements ViewController {

    @Override
    public View createView(Context context, boolean isTitleVisible, String title) {
        return null;
    }

    @Override
    public void show() {
    }

    @Override
    public void setLevel(int le) {
    }

    @Override
    public void bind(Object data) {
    }

    @Override
    public void setText(String titleMessage) {
    }

    @Override
    public void setFilter(ActionFilter filter, FilterCallback callback) {

    }

    @Override
    public void setVisible(boolean value) {

    }

    @Override
    public void hide() {

    }

    @Override
    public boolean isShown() {
        return false;
    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public void reset() {

    }

    @Override
    public boolean containsText(String title) {
        return false;
    }

    @Override
    public void setTouchListener(View.OnTouchListener l) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void release() {
    }

    @Override
    public void refresh() {
    }
}
