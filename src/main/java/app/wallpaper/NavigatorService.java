package app.wallpaper;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

/**
 * The accessibility service through which the app performs global actions (home, back, recents).
 * It acts only while the user has it switched on; AppContext.getNavigator() hands out a navigator
 * that does nothing until then.
 */
public class NavigatorService extends AccessibilityService {
    private static NavigatorService connected;

    @Override
    protected void onServiceConnected() {
        connected = this;
    }

    @Override
    public void onDestroy() {
        connected = null;
        super.onDestroy();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }

    public static class Navigator {
        /**
         * True while the service is connected (switched on by the user).
         */
        public boolean isEnable() {
            return connected != null;
        }

        /**
         * False while the service is not connected.
         */
        public boolean performGlobalAction(int action) {
            NavigatorService service = connected;
            return service != null && service.performGlobalAction(action);
        }
    }
}
