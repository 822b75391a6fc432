/*
 * Receives resume and pause callbacks of the lock screen, each with a context.
 */
package app.wallpaper;

import android.content.Context;

public interface LockScreenListener {

	void onResume(Context context);

	void onPause(Context context);
}
