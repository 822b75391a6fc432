package app.wallpaper;

import android.content.Context;
import android.view.View;

/**
 * Controls one view: create, show or hide, pause and resume with its host, then release when done.
 */
public interface ViewController {
    boolean containsText(String text);

    View createView(Context context, boolean flag, String text);

    void hide();

    boolean isShown();

    void onPause();

    void onResume();

    void refresh();

    void release();

    void reset();

    void setLevel(int level);

    void setText(String text);

    void setTitle(String title);

    void setVisible(boolean visible);

    /**
     * The filter decides which actions pass; the callback is passed in with it.
     */
    void setFilter(ActionFilter filter, FilterCallback callback);

    void bind(Object data);

    void show();

    void setTouchListener(View.OnTouchListener listener);
}
