package app.wallpaper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.selrorix.plugin.module.tools.ShellProduct;

/**
 * Sends the app's intents from the application context: broadcasts, activity starts (as a new
 * task) and service starts.
 */
public class ShortcutSender {
    public static void send(Intent intent) {
        sendBroadcast(intent);
    }

    public static void sendBroadcast(Intent intent) {
        AppContext.getContext().sendBroadcast(intent);
    }

    public static void startActivity(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getContext().startActivity(intent);
    }

    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    public static ComponentName startService(Intent intent) {
        return AppContext.getContext().startService(intent);
    }

    /**
     * Starts the service in the shell product's package, which hosts this code when it runs as a
     * jar inside another app.
     */
    public static ComponentName startShellService(Intent intent) {
        intent.setPackage(ShellProduct.getCurrentProductPackageName());
        return startService(intent);
    }
}
