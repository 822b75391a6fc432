package app.wallpaper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * The lock activity's side of the lock screen: it drives the lockscreen module's touch frame and
 * showing state through the activity's lifecycle, reports the lock's use to the wallpaper it is
 * bound to, and finishes the activity on unlock.
 */
public class LockActivityHelper {
    private static final Logger log = LoggerFactory.getLogger(LockActivityHelper.class);
    private LockScreenActivity lockScreen;
    private RemoteBundleService wallpaper;
    /**
     * The lockscreen module's unlock broadcast ends the lock activity.
     */
    private final BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onNewIntent(intent, lockScreen.getActivity());
        }
    };

    public void attach(LockScreenActivity lockScreen) {
        this.lockScreen = lockScreen;
    }

    public void onCreate(Bundle savedInstanceState) {
        log.debug("lock activity create {}", lockScreen.getActivity().getIntent());
        lockScreen.getActivity().registerReceiver(unlockReceiver,
                new IntentFilter("com.selrorix.component.lockscreen.broadcast.unlock"));
    }

    /**
     * True when the app's own live wallpaper is the system wallpaper: the lock view is then drawn
     * over it (attached to the remote wallpaper) instead of holding the card itself.
     */
    public boolean isLiveWallpaperShowing() {
        return CpuUtils.isLiveWallpaperShowing(AppContext.getContext());
    }

    public void bindWallpaper(RemoteBundleService wallpaper) {
        this.wallpaper = wallpaper;
    }

    private void report(String action) {
        if (wallpaper != null) {
            Bundle bundle = new Bundle();
            bundle.putString("action", action);
            try {
                wallpaper.call(bundle);
            } catch (Exception e) {
                log.error(LogOwner.zhangbo, e);
            }
        }
    }

    public void onStart() {
        log.debug("lock activity start");
    }

    public void onResume() {
        AppContext.getLockScreenProvider().setShowing(true);
        AppContext.getLockScreenProvider().getTouchFrame().resume();
        report("selrorix_lock_used");
    }

    public void onPause() {
        AppContext.getLockScreenProvider().setShowing(false);
        AppContext.getLockScreenProvider().getTouchFrame().pause();
        report("selrorix_lock_unused");
    }

    public void onStop() {
        AppContext.getLockScreenProvider().getTouchFrame().stop();
    }

    public void onDestroy() {
        try {
            lockScreen.getActivity().unregisterReceiver(unlockReceiver);
        } catch (IllegalArgumentException e) {
            log.warn("unlock receiver was not registered");
        }
        // The touch frame is shared: only the provider's current lock activity tears it down.
        if (AppContext.getLockScreenProvider().getLockScreenHandler() == lockScreen) {
            AppContext.getLockScreenProvider().getTouchFrame().unbind();
            AppContext.getLockScreenProvider().destroyTouchFrame();
        }
    }

    /**
     * The activity opened again: the lock view shows the wallpaper of the intent's paper_id.
     */
    public void onNewIntent(Intent intent) {
        AppContext.getLockScreenProvider().getTouchFrame().onNewIntent(intent.getStringExtra("paper_id"));
    }

    /**
     * The lockscreen module's unlock: the lock activity goes away.
     */
    public void onNewIntent(Intent intent, Activity activity) {
        log.info("unlock {}", intent);
        if (activity != null) {
            activity.finish();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Back never just closes the lock screen: the lock view takes it (hides its panels or
     * unlocks).
     */
    public boolean onBackPressed() {
        AppContext.getLockScreenProvider().getTouchFrame().onBackPressed();
        return true;
    }
}
