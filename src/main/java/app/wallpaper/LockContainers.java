/*
 * Inflates the lock container layout and keeps the FrameLayout slots found in it, addressed by
 * their index in containerIds. Callers pass that index to add or remove views; for example, 10 is
 * curlpage_else_container. An index outside 0..12, or a slot missing from the layout, makes the
 * methods return null or false.
 */
package app.wallpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selrorix.lockscreen.ui.LockAndroidLayout;

public class LockContainers {
    private ViewGroup lockContainer;
    private FrameLayout[] containerViews;
    /**
     * The order of this array defines the slot numbers: 0 is personal_container, 7 is
     * panel_container and 12 is toast_container. Reordering it renumbers every caller's index.
     */
    private int[] containerIds = new int[]{
            ViewIds.personal_container,
            ViewIds.setting_container,
            ViewIds.curlpage_container,
            ViewIds.webview_container,
            ViewIds.engine_container,
            ViewIds.dialog_container,
            ViewIds.cash_slide,
            ViewIds.panel_container,
            ViewIds.spotify_container,
            ViewIds.password_container,
            ViewIds.curlpage_else_container,
            ViewIds.notification_locker_container,
            ViewIds.toast_container
    };

    @SuppressLint("InflateParams")
    public LockContainers(Context context) {
        LockAndroidLayout constants = new LockAndroidLayout(context);
        // The layout is inflated with a null parent, so the root stays unattached until a caller
        // installs it, for example as activity content.
        lockContainer = (ViewGroup) LayoutInflater.from(context).inflate(LayoutIds.lock_container, null);

        containerViews = new FrameLayout[containerIds.length];
        for (int i = 0; i < containerViews.length; i++) {
            containerViews[i] = (FrameLayout) lockContainer.findViewById(containerIds[i]);
        }
    }

    public ViewGroup getContainer(int which) {
        return which < 0 || which >= containerViews.length ? null : containerViews[which];
    }

    /**
     * This must be the last call on the instance: containerViews becomes null, and the other slot
     * methods read its length.
     */
    public void releaseContainers() {
        for (int i = 0; i < containerViews.length; i++) {
            if (containerViews[i] != null) containerViews[i].removeAllViews();
            containerViews[i] = null;
        }
        containerViews = null;
    }

    public boolean addViewToContainer(int which, View v) {
        if (which < 0 || which >= containerViews.length || v == null) return false;

        FrameLayout f = containerViews[which];

        // The view is detached from its current parent before the slot is checked for null. With a
        // missing slot, the view is left in no parent and false is returned.
        if (v.getParent() != null) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        if (f == null) return false;

        f.addView(v);

        return true;
    }

    public ViewGroup getLockContainer() {
        return lockContainer;
    }

    public boolean removeViewFromContainer(int which, View v) {
        if (which < 0 || which >= containerViews.length || v == null) return false;

        FrameLayout f = containerViews[which];
        if (v == null || f == null) return false;

        f.removeView(v);

        return true;
    }
}
