package app.wallpaper;

import android.app.Activity;
import android.content.Context;

/**
 * Adds nothing yet. onAttach only forwards, so the activity reference is still stored.
 */
public abstract class ActivityDelegateBase extends ActivityDelegate {

    @Override
    public void onAttach(Context context, Activity activity) {
        super.onAttach(context, activity);
    }
}
