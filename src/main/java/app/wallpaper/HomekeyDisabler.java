/*
 * Sends a home-key-disable broadcast, drops any pending message 102 on the handler and posts a new
 * one for 25 seconds later, so only one such message is pending.
 */
package app.wallpaper;

import android.content.Intent;
import android.os.Handler;

public class HomekeyDisabler {
    private static Logger log = LoggerFactory.getLogger(HomekeyDisabler.class);

    public static void scheduleHomekeyDisable(Handler handler) {
        log.info("sendHomekeyDisableBroadcast");
        handler.removeMessages(102);

        Intent intent = new Intent();
        intent.setAction("com.hmct.homekey.DISABLED");
        ShortcutSender.send(intent);

        handler.sendEmptyMessageDelayed(102, 25000L);
    }
}
