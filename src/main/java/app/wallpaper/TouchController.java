/*
 * Static helpers that recompute touch permissions for the lock screen panel and the page curl.
 * Each refresh ANDs engineControl with a static flag and then checks the curl page, the password
 * frame and the notification locker. Only the curl result is pushed back, through setCurlTouch;
 * the panel check only logs what blocks it.
 */
package app.wallpaper;

public class TouchController {

    private static Logger log = LoggerFactory.getLogger(TouchController.class);

    /**
     * These flags start true and nothing in this class changes them, so the results depend on
     * engineControl and the queried components.
     */
    private static boolean canPanelTouch = true;
    private static boolean engineControlPanelTouch = true;
    private static boolean engineControlCurlTouch = true;

    public static void initTouch() {
        // Registers a TaskMarker with no overridden members as a curl page listener.
        EventBus.curlPage().addListener(new TaskMarker() {

        });
    }

    public static void refreshPanelTouch(boolean engineControl) {
        log.debug("refreshPanelTouch canPanelTouch:{} engineControlPanelTouch:{}", canPanelTouch, engineControlPanelTouch);
        // When the combined flag holds, curling, a shown password and a locked notification locker
        // are checked in that order; only the first match is logged, and nothing is changed.
        boolean nativePanelTouch = engineControl && canPanelTouch && engineControlPanelTouch;
        if (nativePanelTouch) {
            if (EventBus.curlPage().isCurling()) {
                log.debug("refreshPanelTouch curl:true");
            } else if (EventBus.lockSettings().getTouchFrame().isPasswordShown()) {
                log.debug("refreshPanelTouch password:true");
            } else if (EventBus.getNotificationLocker().isLocked()) {
                log.debug("refreshPanelTouch notificationLocker:true");
            }
        }
    }

    /**
     * Both All variants simply pass true as engineControl.
     */
    public static void refreshPanelTouchAll() {
        refreshPanelTouch(true);
    }

    public static void refreshCurlTouch(boolean engineControl) {
        log.debug("refreshCurlTouch engineControlCurlTouch:{}", engineControlCurlTouch);
        // Ends false if engineControl is false, a password is shown or the notification locker is
        // locked; e.g. engineControl true with a password shown gives setCurlTouch(false).
        boolean nativeCurlTouch = engineControl && engineControlCurlTouch;
        if (nativeCurlTouch) {
            if (AppContext.getLockScreenProvider().getTouchFrame().isPasswordShown()) {
                nativeCurlTouch = false;
                log.debug("refreshCurlTouch password:true");
            } else if (EventBus.getNotificationLocker().isLocked()) {
                nativeCurlTouch = false;
                log.debug("refreshCurlTouch notificationLocker:true");
            }
        }
        EventBus.curlPage().setCurlTouch(nativeCurlTouch);
    }

    public static void refreshCurlTouchAll() {
        refreshCurlTouch(true);
    }

}
