/*
 * Chooses between the activity variant and the fallback variant of the lock screen, using
 * isRelyActivity from the lock screen provider. createLockScreen reuses the current component when
 * it already has the chosen type (and, for the activity, is not finishing). Otherwise it destroys
 * that component and returns a new instance. openLockScreen starts the chosen variant with a paper
 * id.
 */
package app.wallpaper;

public class LockScreenLauncher {

    public static String getLockScreenClassName() {
        // This passes false, while openLockScreen passes true, so the class name and the launched
        // variant can differ.
        boolean relyActivity = AppContext.getLockScreenProvider().isRelyActivity(false);
        if (relyActivity) {
            return AppContext.getStatusProvider().getLockActivityName();
        } else {
            return AppContext.getStatusProvider().getLockServiceName();
        }
    }

    public static IntentHandler createLockScreen(IntentHandler component) {
        IntentHandler newComponent = null;

        if (AppContext.getLockScreenProvider().isRelyActivity(false)) {
            if (component != null) {
                // A finishing activity keeps its own delegate until it is destroyed.
                if (component instanceof LockScreenActivity && !((LockScreenActivity) component).getActivity().isFinishing()) {
                    return component;
                }
                component.onDestroy();

            }
            newComponent = new LockScreenActivity();
        } else {
            if (component != null) {
                if (component instanceof LockScreenFallback) {
                    return component;
                }
                component.onDestroy();

            }
            newComponent = new LockScreenFallback();
        }

        return newComponent;
    }

    public static void openLockScreen(String paperId) {
        if (AppContext.getLockScreenProvider().isRelyActivity(true)) {
            LockScreenActivity.startLockScreen(paperId);
        } else {
            LockScreenFallback.startLockScreen(paperId);
        }
    }
}
