/*
 * Declares Activity lifecycle, input, menu, window and action-mode callbacks for a delegate that
 * receives an Activity's calls, mostly with the same argument lists as android.app.Activity.
 * Because it extends InvocationHandler, every implementation must also supply invoke alongside
 * these methods. getActivity gives the implementation's Activity, while performCreate, onAttach
 * and the child-related calls are handed theirs explicitly. Only the three suffixed methods at the
 * end carry code: each default calls its plain counterpart, so an implementation that overrides
 * just the plain method still receives those calls.
 */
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

public abstract interface ActivityCallbacks extends InvocationHandler
{
  public abstract ActionMode onWindowStartingActionMode(ActionMode.Callback callback);

  public abstract View findViewById(int id);

  /**
   * Matches LayoutInflater.Factory2's four-argument form, which also receives the parent view; the
   * overload below has LayoutInflater.Factory's three-argument form.
   */
  public abstract View onCreateView(View parent, String name, Context context, AttributeSet attrs);

  public abstract View onCreateView(String name, Context context, AttributeSet attrs);

  /**
   * Same parameters as Activity.onActivityResult: requestCode is the code the start request used,
   * while resultCode and data come from the finished activity.
   */
  public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

  public abstract void onActivityReenter(int resultCode, Intent data);

  /**
   * This method, onAttach, performCreate and onNavigateUpFromChild take the host Activity as an extra
   * argument, so callers must pass the activity the call belongs to.
   */
  public abstract void onChildTitleChanged(Activity activity, CharSequence title);

  public abstract void onAttachFragment(Fragment fragment);

  public abstract void onCreateNavigateUpTaskStack(TaskStackBuilder builder);

  public abstract void onAttach(Context base, Activity activity);

  public abstract void onNewIntent(Intent intent);

  public abstract void onConfigurationChanged(Configuration newConfig);

  public abstract void onApplyThemeResource(Resources.Theme theme, int resid, boolean first);

  public abstract void performCreate(Bundle savedInstanceState, Activity activity);

  public abstract void onActionModeStarted(ActionMode mode);

  public abstract void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo);

  public abstract void onOptionsMenuClosed(Menu menu);

  public abstract void onWindowAttributesChanged(WindowManager.LayoutParams params);

  public abstract void onTitleChanged(CharSequence title, int color);

  public abstract void onReceiveData(Object target);

  public abstract void onWindowFocusChanged(boolean hasFocus);

  /**
   * The boolean key callbacks follow Activity's convention, where true means the event was
   * consumed.
   */
  public abstract boolean onKeyDown(int keyCode, KeyEvent event);

  public abstract boolean onCreatePanelMenu(int featureId, Menu menu);

  public abstract boolean onMenuItemSelected(int featureId, MenuItem item);

  /**
   * As with Activity.onPreparePanel, returning false keeps the panel from being shown.
   */
  public abstract boolean onPreparePanel(int featureId, View view, Menu menu);

  public abstract boolean onNavigateUpFromChild(Activity activity);

  /**
   * Mirrors Activity.onCreateThumbnail: the implementation draws into the given Canvas and returns
   * true if it did.
   */
  public abstract boolean onCreateThumbnail(Bitmap outBitmap, Canvas canvas);

  public abstract boolean onOptionsItemSelected(MenuItem item);

  public abstract boolean onTouchEvent(MotionEvent event);

  public abstract boolean onPrepareOptionsPanel(View view, Menu menu);

  public abstract void onStart();

  public abstract void onTrimMemory(int resid);

  public abstract void onPrepareNavigateUpTaskStack(TaskStackBuilder builder);

  public abstract void onPostCreate(Bundle savedInstanceState);

  public abstract void onActionModeFinished(ActionMode mode);

  public abstract boolean onKeyUp(int keyCode, KeyEvent event);

  public abstract boolean onMenuOpened(int featureId, Menu menu);

  public abstract boolean onCreateOptionsMenu(Menu menu);

  public abstract boolean onContextItemSelected(MenuItem item);

  public abstract boolean onTrackballEvent(MotionEvent event);

  public abstract Activity getActivity();

  public abstract void onRestart();

  public abstract void onPanelClosed(int featureId, Menu menu);

  public abstract void onRestoreInstanceState(Bundle savedInstanceState);

  public abstract void onContextMenuClosed(Menu menu);

  public abstract boolean onKeyLongPress(int keyCode, KeyEvent event);

  public abstract boolean onGenericMotionEvent(MotionEvent event);

  public abstract void onUserInteraction();

  public abstract void onResume();

  public abstract void onSaveInstanceState(Bundle outState);

  public abstract boolean onKeyShortcut(int keyCode, KeyEvent event);

  public abstract boolean onPrepareOptionsMenu(Menu menu);

  public abstract void onStateNotSaved();

  public abstract void onPause();

  public abstract void onProvideAssistData(Bundle state);

  public abstract boolean onKeyMultiple(int keyCode, KeyEvent event);

  public abstract void onEnterAnimationComplete();

  public abstract void onStop();

  public abstract void onDestroy();

  public abstract boolean onSearchRequested();

  public abstract void onPostResume();

  public abstract void onUserLeaveHint();

  public abstract CharSequence onCreateDescription();

  /**
   * Tells Android lint not to flag MissingSuperCall for this method.
   */
  @SuppressLint("MissingSuperCall")
  public abstract void onBackPressed();

  public abstract void onLowMemory();

  public abstract boolean onNavigateUp();

  public abstract void onContentChanged();

  /**
   * As with Activity.onRetainNonConfigurationInstance, returns an object to keep across a
   * configuration change; null keeps nothing.
   */
  public abstract Object onRetainNonConfigurationInstance();

  public abstract boolean isTranslucent();

  public abstract void onAttachedToWindow();

  public abstract void onDetachedFromWindow();

  /**
   * The Activity's own onNewIntent, onDestroy and onBackPressed reach a callback set under these
   * names, so a delegate that is also an IntentHandler keeps that interface's meaning for the
   * plain names. True from onBackPressed2 means the back press was handled.
   */
  public default void onNewIntent2(Intent intent) {
    onNewIntent(intent);
  }

  public default void onDestroy2() {
    onDestroy();
  }

  public default boolean onBackPressed2() {
    onBackPressed();
    // The result stays false even after onBackPressed has run, so an implementation must override
    // onBackPressed2 itself to report a handled press.
    return false;
  }
}
