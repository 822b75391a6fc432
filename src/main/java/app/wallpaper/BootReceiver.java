package app.wallpaper;

import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Method;

/**
 * The lockscreen module's boot handler: after boot the enabled lockscreen module is started again,
 * so the lock screen runs without the app being opened.
 */
public class BootReceiver implements IntentReceiver {
    private static final Logger log = LoggerFactory.getLogger(BootReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        log.info("boot {}", intent != null ? intent.getAction() : null);
        if (intent != null && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
                && AppContext.getLockScreenProvider().isEnable()) {
            AppContext.getLockScreenProvider().startModule();
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        return null;
    }
}
