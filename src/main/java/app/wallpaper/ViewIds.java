/*
 * Holds the container view ids of the lock screen layout under fixed names; each constant takes
 * the value of the R.id field with the same name.
 */
package app.wallpaper;

/**
 * View ids of the lock screen's container layout (lock_container).
 */
public final class ViewIds {
    /**
     * A new container needs both its id in the layout and a matching line here.
     */
    public static final int personal_container = R.id.personal_container;
    public static final int setting_container = R.id.setting_container;
    public static final int curlpage_container = R.id.curlpage_container;
    public static final int webview_container = R.id.webview_container;
    public static final int engine_container = R.id.engine_container;
    public static final int dialog_container = R.id.dialog_container;
    public static final int cash_slide = R.id.cash_slide;
    public static final int panel_container = R.id.panel_container;
    public static final int spotify_container = R.id.spotify_container;
    public static final int password_container = R.id.password_container;
    public static final int curlpage_else_container = R.id.curlpage_else_container;
    public static final int notification_locker_container = R.id.notification_locker_container;
    public static final int toast_container = R.id.toast_container;

    /**
     * Private so the class is never instantiated; it only holds constants.
     */
    private ViewIds() {
    }
}
