// Stand-in for the Android Support Library's FragmentActivity (not served by the registries
// here): an Activity whose support fragment manager is the platform fragment manager.
package android.support.v4.app;

import android.app.Activity;
import android.app.FragmentManager;

public class FragmentActivity extends Activity {
    @SuppressWarnings("deprecation")
    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
