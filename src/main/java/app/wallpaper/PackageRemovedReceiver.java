/*
 * Reacts to package-removal broadcasts: when the removed package is one of two fixed package
 * names, it marks the lockscreen module as off and absent and then finishes it.
 */
package app.wallpaper;

import android.content.Context;
import android.content.Intent;

import com.selrorix.framework.provider.abs.AbstractBroadcastReceiver;

public class PackageRemovedReceiver extends AbstractBroadcastReceiver {
    @Override
    public void handleReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!Intent.ACTION_PACKAGE_REMOVED.equals(action)) return;

        // getDataString() has the form "package:<name>", so the comparison needs the same prefix;
        // any other package is ignored.
        if (("package:" + "com.selrorix.gionee.wallpaper").equals(intent.getDataString())
                || ("package:" + "com.selrorix").equals(intent.getDataString())) {
            // Both status flags are cleared before finishModule runs.
            AppContext.getLockScreenProvider().refreshModuleStatus(false);
            AppContext.getProviderOrEmpty(ModuleName.lockscreen.name()).refreshModuleExists(
                    false);
            AppContext.getLockScreenProvider().finishModule();
        }
    }
}
