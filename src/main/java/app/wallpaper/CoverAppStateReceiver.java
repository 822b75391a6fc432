/*
 * Module receiver that, on each getIntentReceiver call, hands back the receiver held by the
 * EventBus receiver manager.
 */
package app.wallpaper;

import com.selrorix.common.lib.abs.AbstractModuleReceiver;
import com.selrorix.lockscreen.CoverAppProvider;

public class CoverAppStateReceiver extends AbstractModuleReceiver {

	final CoverAppProvider provider;

	public CoverAppStateReceiver(CoverAppProvider provider) {
		super();
		this.provider = provider;
	}

	@Override
	public IntentReceiver getIntentReceiver() {
		return EventBus.getReceiverManager().getReceiver();
	}
}
