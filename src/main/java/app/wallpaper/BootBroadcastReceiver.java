package app.wallpaper;

import com.selrorix.common.lib.abs.AbstractModuleReceiver;

/**
 * The manifest's boot receiver: it hands the broadcast to the lockscreen module's boot handler.
 */
public class BootBroadcastReceiver extends AbstractModuleReceiver {
    @Override
    public IntentReceiver getIntentReceiver() {
        return AppContext.getLockScreenProvider().createBootReceiverHandler();
    }
}
