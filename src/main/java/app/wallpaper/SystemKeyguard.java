package app.wallpaper;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * The system's own keyguard: cleared (disabled) while the app's lock screen replaces it, and
 * restored when the app's lock screen stops.
 */
public class SystemKeyguard {
    private KeyguardManager.KeyguardLock lock;

    private synchronized KeyguardManager.KeyguardLock lock() {
        if (lock == null) {
            KeyguardManager manager = (KeyguardManager) AppContext.getContext().getSystemService(Context.KEYGUARD_SERVICE);
            lock = manager.newKeyguardLock("selrorix");
        }
        return lock;
    }

    public void clear() {
        lock().disableKeyguard();
    }

    public void restore() {
        lock().reenableKeyguard();
    }
}
