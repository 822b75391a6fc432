package app.wallpaper;

import android.view.KeyEvent;

/**
 * Takes the keys of the lock window; true when the key was handled.
 */
public interface KeyEventListener {
    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean onKeyUp(int keyCode, KeyEvent event);

    boolean onBackKey();
}
