/*
 * Shows the two download prompts as non-cancelable AlertDialogs, titled with the app name, in an
 * overlay window. Both prompts go through show, which maps the positive button to onAnswer(true)
 * and the negative button to onAnswer(false).
 */
package app.wallpaper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.WindowManager;

/**
 * The alert module: the download dialogs, plain AlertDialogs over other apps. The user's answer
 * goes to the callback: accepted for the positive button, not accepted for the negative one.
 */
public class DialogProvider extends ModuleBase {

    @Override
    public ModuleName moduleName() {
        return ModuleName.alert;
    }

    public void showMobileNetworkDialog(DialogCallback callback) {
        show(R.string.download_mobile_message, R.string.download_mobile_yes, R.string.download_mobile_no, callback);
    }

    public void showNoNetworkDialog(DialogCallback callback) {
        show(R.string.download_no_network_message, android.R.string.ok, android.R.string.cancel, callback);
    }

    private void show(int message, int yes, int no, final DialogCallback callback) {
        Context context = AppContext.getContext();
        // The dialog is not cancelable, so back presses and outside touches do not close it
        // without an answer.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onAnswer(true);
                    }
                })
                .setNegativeButton(no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onAnswer(false);
                    }
                })
                .create();
        // The dialog is built from the application context and has no activity window, so it needs
        // an overlay window type: TYPE_APPLICATION_OVERLAY from API 26, when the older type is no
        // longer allowed, and TYPE_SYSTEM_ALERT before that. The type must be set before show, and
        // showing such a window needs the draw-over-other-apps permission.
        dialog.getWindow().setType(Build.VERSION.SDK_INT >= 26
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }
}
