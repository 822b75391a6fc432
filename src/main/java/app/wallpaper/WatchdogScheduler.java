/*
 * Sends a watch-service broadcast that names a package and the lock activity class and carries
 * event, type and time extras. It then drops any pending message 101 and posts a new one 30
 * seconds later, so at most one such message is pending.
 */
package app.wallpaper;

import android.content.Intent;
import android.os.Handler;

public class WatchdogScheduler {
    private static Logger log = LoggerFactory.getLogger(WatchdogScheduler.class);

    public static void scheduleWatchdog(Handler handler) {

        handler.removeMessages(101);

        Intent startIntent = new Intent();
        startIntent.setAction("com.yulong.action.YLUIWatchService");
        startIntent.putExtra("event", 2);
        startIntent.putExtra("type", 0);
        startIntent.putExtra("time", 36000);
        startIntent.putExtra("packageName", "com.selrorix.coolpad.wallpaper");
        startIntent.putExtra("className", AppContext.getStatusProvider().getLockActivityName());
        ShortcutSender.send(startIntent);

        handler.sendEmptyMessageDelayed(101, 30000L);
    }
}
