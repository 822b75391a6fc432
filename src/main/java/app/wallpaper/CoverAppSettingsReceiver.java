/*
 * Module receiver that, on each getIntentReceiver call, hands back the receiver held by the cover
 * app manager from AppContext.
 */
package app.wallpaper;

import com.selrorix.common.lib.abs.AbstractModuleReceiver;
import com.selrorix.lockscreen.CoverAppProvider;

public class CoverAppSettingsReceiver extends AbstractModuleReceiver {

	final CoverAppProvider provider;

	public CoverAppSettingsReceiver(CoverAppProvider provider) {
		super();
		this.provider = provider;
	}

	@Override
	public IntentReceiver getIntentReceiver() {
		return AppContext.getCoverAppManager().getReceiver(); 
	}
}
