/*
 * Shows the lock view in an overlay window owned by the locker service, without an activity.
 * startLockScreen asks the service to open it, WindowLock.onStart builds the window or, if one is
 * up, only switches the paper, and hide removes it. onReceive and onStart both store the latest
 * intent, which getIntent2 returns. The lock screen provider's touch frame and showing flag are
 * shared with the lock activity.
 */
package app.wallpaper;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.selrorix.lockscreen.window.view.WindowLockLayout;

/**
 * The lock screen without an activity: the locker service ("open_lock_service") shows the lock
 * view in a window of its own (WindowLockLayout) until unlock or close.
 */
public class LockScreenFallback implements IntentHandler {
    private static final Logger log = LoggerFactory.getLogger(LockScreenFallback.class);
    private Intent intent;
    private final WindowLock panel = new WindowLock();

    /**
     * Asks the locker service to show the lock window with the wallpaper of the paper id.
     */
    public static void startLockScreen(String paperId) {
        Intent intent = new Intent();
        // The target is the service class the status provider names, started with the
        // open_lock_service operation.
        intent.setClassName(AppContext.getContext(), AppContext.getStatusProvider().getLockServiceName());
        intent.putExtra("operation", "open_lock_service");
        intent.putExtra("paper_id", paperId);
        ShortcutSender.startService(intent);
    }

    @Override
    public Intent getIntent2() {
        return intent;
    }

    @Override
    public ServiceCallbacks getPanel() {
        return panel;
    }

    @Override
    public void onCreate() {
    }

    /**
     * Closes the lock window.
     */
    @Override
    public void onDestroy() {
        panel.hide();
    }

    /**
     * The lockscreen module's unlock: the lock window goes away.
     */
    @Override
    public void onNewIntent(Intent intent) {
        log.info("unlock {}", intent);
        panel.hide();
    }

    @Override
    public void onReceive(Intent intent) {
        this.intent = intent;
    }

    /**
     * The locker service's side: the window with the lock view.
     */
    class WindowLock extends BaseService implements KeyEventListener {
        private WindowManager windowManager;
        private WindowLockLayout layout;
        private ScreenLight screenLight;

        @Override
        public void onCreate() {
        }

        @Override
        public void onStart(Intent startIntent, Service service) {
            // Stores the start intent in the outer field, so getIntent2 also reflects service
            // starts.
            intent = startIntent;
            String paperId = startIntent != null ? startIntent.getStringExtra("paper_id") : null;
            // A second start while the window is up only shows the new paper id in the existing
            // view, so one WindowLock never adds a second window.
            if (layout != null) {
                AppContext.getLockScreenProvider().getTouchFrame().onNewIntent(paperId);
                return;
            }
            layout = new WindowLockLayout(service);
            View view = AppContext.getLockScreenProvider().createTouchFrame().createView(service, false, paperId);
            // A view can have only one parent, so a touch frame view still attached elsewhere is
            // detached first; addView would throw otherwise.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            layout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layout.setKeyEventListener(this);
            screenLight = new ScreenLight(service);
            layout.setScreenLight(screenLight);
            windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
            // From API 26 overlays must use TYPE_APPLICATION_OVERLAY; older versions use the
            // deprecated TYPE_SYSTEM_ERROR. FLAG_SHOW_WHEN_LOCKED keeps the window over the
            // keyguard, and TRANSLUCENT lets the view draw transparent areas.
            @SuppressWarnings("deprecation")
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSLUCENT);
            windowManager.addView(layout, params);
            // The lock counts as showing, and the touch frame resumes, only once the window has
            // been added.
            AppContext.getLockScreenProvider().setShowing(true);
            AppContext.getLockScreenProvider().getTouchFrame().resume();
        }

        void hide() {
            // With no window there is nothing to remove, so hide can run twice, from onNewIntent
            // and again from onDestroy.
            if (layout == null) {
                return;
            }
            log.info("hide lock window");
            windowManager.removeView(layout);
            // Clearing layout lets a later onStart build a fresh window and touch frame after this
            // one is destroyed.
            layout = null;
            screenLight.release();
            AppContext.getLockScreenProvider().getTouchFrame().unbind();
            AppContext.getLockScreenProvider().destroyTouchFrame();
            AppContext.getLockScreenProvider().setShowing(false);
        }

        @Override
        public void onDestroy() {
            hide();
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return false;
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            return false;
        }

        /**
         * Back goes to the lock view (hides its panels or unlocks).
         */
        @Override
        public boolean onBackKey() {
            AppContext.getLockScreenProvider().getTouchFrame().onBackPressed();
            return true;
        }
    }
}
