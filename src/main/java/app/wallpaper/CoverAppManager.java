package app.wallpaper;

import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Method;

/**
 * Keeps the cover app's plug in step with the installed packages: a package added, removed or
 * replaced abandons the plug the cover app saved, as a font change does.
 */
public class CoverAppManager {
    private static final Logger log = LoggerFactory.getLogger(CoverAppManager.class);

    private final IntentReceiver receiver = new IntentReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            log.info("cover app package change {}", intent.getAction());
            AppContext.getLockScreenProvider().handleCoverApp(null, "clear_cover_app_plug");
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            return null;
        }
    };

    public IntentReceiver getReceiver() {
        return receiver;
    }
}
