/*
 * Drives one view: it creates the view for a context and binds and unbinds data. It takes intents,
 * back and home presses and a touch listener. It also handles pause, resume, stop, visibility,
 * loading, lock-screen refresh and a password view.
 */
package app.wallpaper;

import android.content.Context;
import android.view.View;

public interface ViewController {
    boolean onNewIntent(String text);

    View createView(Context context, boolean flag, String text);

    void onBackPressed();

    boolean isPasswordShown();

    void onPause();

    void pause();

    void resume();

    void stop();

    void onHomeDown();

    void setSurfaceVisibility(int level);

    void triggerLoad(String text);

    void refreshLockScreen(String title);

    void setVisible(boolean visible);

    void showPasswordView(ActionFilter filter, FilterCallback callback);

    void bind(Object data);

    void unbind();

    void setTouchListener(View.OnTouchListener listener);
}
