package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the Android Support Library's FragmentActivity (not served by the registries
 * here): an Activity whose support fragment manager is the platform fragment manager.
 */
public class FragmentActivity extends Activity {
    @SuppressWarnings("deprecation")
    public android.app.FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
