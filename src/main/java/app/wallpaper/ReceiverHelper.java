/*
 * Maps ACTION_CLOSE_SYSTEM_DIALOGS broadcasts to home-key listener calls, based on the "reason"
 * extra. Any other reason is ignored. start registers the one receiver and stop unregisters it, so
 * the two calls must be paired: unregistering a receiver that was never registered throws
 * IllegalArgumentException. The listener can be replaced at any time.
 */
package app.wallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches the home key: the system closes its dialogs with reason "homekey" on a press and
 * "recentapps" on a long press.
 */
public class ReceiverHelper {
    private final Context context;
    private HomeKeyListener listener;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            // When no listener is set, broadcasts are simply dropped.
            if (listener == null) {
                return;
            }
            if ("homekey".equals(reason)) {
                listener.onHomePressed();
            } else if ("recentapps".equals(reason)) {
                listener.onHomeLongPressed();
            }
        }
    };

    public ReceiverHelper(Context context) {
        this.context = context;
    }

    public void setListener(HomeKeyListener listener) {
        this.listener = listener;
    }

    public void start() {
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public void stop() {
        context.unregisterReceiver(receiver);
    }
}
