/*
 * Lock screen activity host that forwards lifecycle, key and intent calls to a LockActivityHelper
 * and builds its content from a controller supplied by the lock screen provider. startLockScreen
 * launches it in a new task and passes a paper id. onCreate(Bundle) sets full-screen and
 * show-when-locked window flags and calls showContent, unless the provider reports a cover app.
 * showContent optionally binds the remote wallpaper, asks the controller for the view for that
 * paper id and installs it as the content view.
 */
package app.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class LockScreenActivity extends ActivityDelegateBase implements IntentHandler {
    private static Logger log = LoggerFactory.getLogger(LockScreenActivity.class);
    /**
     * The helper is attached in the constructor, so it is wired up before any lifecycle call
     * reaches it.
     */
    LockActivityHelper activityDelegate = new LockActivityHelper();

    public LockScreenActivity() {
        activityDelegate.attach(this);
    }

    public static void startLockScreen(String paperId) {
        Intent intent = new Intent();
        log.debug("[acme openLockScreenActivity] paper_id:{}", paperId);
        intent.putExtra("paper_id", paperId);
        intent.putExtra("operation", "open_activity");
        intent.setClassName(AppContext.getContext(), AppContext.getLockScreenProvider().getLockScreenActivityName());
        intent.addCategory("com.selrorix.intent.category.PREVIEW");
        // setPackage limits resolution to this app's package, and FLAG_ACTIVITY_NEW_TASK allows
        // the start from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.setPackage(AppContext.getContext().getPackageName());

        ShortcutSender.startActivity(intent);
        log.debug("[acme servcie] [lock screen activity start]");
    }

    @Override
    public void onCreate() {
        // This no-argument onCreate only sends the task to the background.
        getActivity().moveTaskToBack(true);
    }

    @Override
    public void onNewIntent2(Intent intent) {
        activityDelegate.onNewIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activityDelegate.onCreate(savedInstanceState);

        // With a cover app present, both the window flags and the content view are skipped.
        if (!AppContext.getLockScreenProvider().hasCoverApp()) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

            // requestWindowFeature must run before setContentView, which showContent calls next.
            getActivity().requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (FeatureSwitch.preview_tool.isEnabled()) {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            
            // Whether the live wallpaper is showing decides whether showContent binds the remote
            // wallpaper and applies the wallpaper theme.
            showContent(activityDelegate.isLiveWallpaperShowing(), getActivity());
        }
    }

    protected void showContent(boolean initRemote, final Activity activity) {

        if (initRemote) {
            // The theme is set before setContentView below so that the system wallpaper shows
            // behind the content.
            activity.setTheme(android.R.style.Theme_Wallpaper_NoTitleBar);
            activityDelegate.bindWallpaper((RemoteBundleService) AppContext.getLockScreenProvider().connectWallpaper());
        }

        View view;
        log.info("============= show 1");
        String paperId = activity.getIntent().getStringExtra("paper_id");

        ViewController controller = AppContext.getLockScreenProvider().createTouchFrame();
        // The controller receives the fragment manager before createView. The cast requires the
        // host to be a FragmentActivity.
        controller.bind(((FragmentActivity) activity).getSupportFragmentManager());
        view = controller.createView(activity, initRemote, paperId);
        log.info("============= show 2");

        if (view != null) {
            // A view the controller reuses may still be attached elsewhere, and setContentView
            // rejects a view that already has a parent.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            activity.setContentView(view);
        }

        log.info("============= show 3");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return activityDelegate.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(final Intent intent) {
        // The helper call is posted to the main thread, so it runs after this method has returned.
        TaskScheduler.getInstance().runOnMainThread(new Runnable() {

            @Override
            public void run() {
                activityDelegate.onNewIntent(intent, getActivity());
            }
        });
    }

    @Override
    public void onDestroy2() {
        log.debug("[locker-activity] [onDestroy]");
        activityDelegate.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return activityDelegate.onKeyUp(keyCode, event);
    }

    @Override
    public void onReceive(Intent data) {
        // The stored intent is replaced, so later getIntent2 calls and the paper_id read in
        // showContent see this data.
        getActivity().setIntent(data);
    }

    @Override
    public void onStart() {
        log.info("onStart");
        super.onStart();
        activityDelegate.onStart();
    }

    @Override
    public void onResume() {
        log.debug("[locker-activity] [resume]");
        super.onResume();
        activityDelegate.onResume();
    }

    @Override
    public void onPause() {
        log.debug("[locker-activity] [pause]");
        super.onPause();
        activityDelegate.onPause();
    }

    @Override
    public void onDestroy() {
        // onDestroy only finishes the activity; helper teardown happens in onDestroy2.
        getActivity().finish();
    }

    @Override
    public void onStop() {
        log.debug("[locker-activity] [onStop]");
        super.onStop();
        activityDelegate.onStop();
    }

    @Override
    public Intent getIntent2() {
        return getActivity().getIntent();
    }

    @Override
    public ServiceCallbacks getPanel() {
        return null;
    }

    @Override
    public boolean onBackPressed2() {
        log.info("[onBackPressed()]");
        return activityDelegate.onBackPressed();
    }

}
