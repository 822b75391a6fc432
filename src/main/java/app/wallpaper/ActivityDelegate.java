package app.wallpaper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Base delegate for an Activity. Every callback defaults to a no-op, false or null, so a subclass
 * overrides only what it needs. It is also an InvocationHandler.
 */
public abstract class ActivityDelegate implements InvocationHandler, ActivityCallbacks {

    // 当前Activity对象
    private Activity activity;

    // 日志对象
    private Logger logger = LoggerFactory
            .getLogger(ActivityDelegate.class);

    /**
     * Final so subclasses cannot swap the activity. Returns null before onAttach or performCreate,
     * and again after onDestroy.
     */
    @Override
    public final Activity getActivity() {
        return activity;
    }

    @Override
    public void onAttach(Context context, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    /**
     * Empty by default. The missing-super lint check is suppressed because this class extends
     * Object and has no Activity method to call.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void onBackPressed() {
    }

    @Override
    public void onStart() {
        // Every start, resume, pause and stop reports the current activity to the suicide manager.
        // Subclasses that override these should call super to keep that reporting.
        AppContext.getSuicideManager().onActivityStart(activity);
    }

    // ---------------- Activity lifecycle method ------------------ //

    @Override
    public final void performCreate(Bundle savedInstanceState, Activity activity) {
        // The activity is set before onCreate so that subclasses can call getActivity() inside
        // onCreate.
        this.activity = activity;
        onCreate(savedInstanceState);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onDestroy() {
        // After this, getActivity() returns null, and onStart, onResume, onPause and onStop would
        // pass or dereference null.
        activity = null;
    }

    @Override
    public void onResume() {
        AppContext.getSuicideManager().onActivityResume(activity);
        // The suicide manager is told first. Then the platform base theme and the
        // lock-while-screen-on window flag are applied on every resume. The activity monitor hears
        // last.
        activity.setTheme(android.R.style.Theme);
        activity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        AppContext.getEventSender().reportActivityStart(activity);
    }


    @Override
    public View findViewById(int id) {
        // This delegate owns no views, so a lookup always finds nothing.
        return null;
    }

    @Override
    public View onCreateView(View root, String name, Context context,
                     AttributeSet attrs) {
        // Null means this delegate creates no view for the tag.
        return null;
    }

    @Override
    public View onCreateView(String name, Context context,
                     AttributeSet attrs) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTitleChanged(CharSequence title, int color) {

    }

    @Override
    public void onChildTitleChanged(Activity childActivity, CharSequence title) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onContextMenuClosed(Menu menu) {
    }

    @Override
    public void onApplyThemeResource(Resources.Theme theme, int resId, boolean first) {
    }

    @Override
    public void onCreateNavigateUpTaskStack(TaskStackBuilder taskStackBuilder) {

    }

    @Override
    public void onPrepareNavigateUpTaskStack(TaskStackBuilder taskStackBuilder) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {

    }

    @Override
    public void onActionModeFinished(ActionMode mode) {

    }

    @Override
    public boolean onPrepareOptionsPanel(View v, Menu menu) {
        // False means the event or menu is not handled here. The same default is used by every
        // boolean callback below.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onPostResume() {

    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void onStop() {
        AppContext.getSuicideManager().onActivityStop(activity);
    }

    // ---------------- Invocation handler method ------------------ //

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        // Any method reaching this handler through a proxy is only logged and returns null. Proxy
        // turns a null result into a NullPointerException for primitive return types.
        logger.error(LogOwner.nibaogang,
                "method error {} {}", this, method);
        return null;
    }

    @Override
    public void onActivityReenter(int requestCode, Intent data) {
    }

    @Override
    public boolean isTranslucent() {
        return false;
    }

    @Override
    public CharSequence onCreateDescription() {
        return null;
    }

    @Override
    public boolean onCreateThumbnail(Bitmap bitmap, Canvas canvas) {
        return false;
    }

    @Override
    public boolean onSearchRequested() {
        return false;
    }

    @Override
    public void onPause() {
        AppContext.getSuicideManager().onActivityPause(activity);
        AppContext.getEventSender().reportActivityStop(activity);
    }

    @Override
    public void onContentChanged() {

    }

    @Override
    public void onAttachedToWindow() {

    }

    @Override
    public void onDetachedFromWindow() {

    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return null;
    }

    @Override
    public boolean onNavigateUp() {
        return false;
    }

    @Override
    public void onUserLeaveHint() {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public boolean onNavigateUpFromChild(Activity activity) {
        return false;
    }

    @Override
    public void onEnterAnimationComplete() {

    }

    @Override
    public void onStateNotSaved() {

    }

    @Override
    public boolean onKeyDown(int featureId, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int featureId, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyLongPress(int featureId, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyShortcut(int featureId, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyMultiple(int featureId, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return false;
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return false;
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return false;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return false;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onPostCreate(Bundle outState) {

    }

    @Override
    public void onAttachFragment(Fragment fragment) {

    }

    @Override
    public void onReceiveData(Object data) {

    }

    @Override
    public void onTrimMemory(int item) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void onUserInteraction() {

    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {

    }
    @Override
    public void onRestart() {

    }

    @Override
    public void onProvideAssistData(Bundle outState) {
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                  ContextMenu.ContextMenuInfo menuInfo) {

    }

}
