package app.wallpaper;

import android.content.Context;
import android.content.Intent;

public class PackageRemovedReceiver extends BaseReceiver {
    @Override
    public void doReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Other actions are ignored.
        if (!Intent.ACTION_PACKAGE_REMOVED.equals(action)) return;

        // Only these two exact data strings trigger the work. Status and lockscreen existence are
        // set to false before the module is finished.
        if (("protocol:" + "com.selrorix.gionee.wallpaper").equals(intent.getDataString())
                || ("protocol:" + "com.selrorix").equals(intent.getDataString())) {
            AppContext.getLockScreenProvider().refreshModuleStatus(false);
            AppContext.getProviderOrEmpty(ModuleName.lockscreen.name()).refreshModuleExists(
                    false);
            AppContext.getLockScreenProvider().finishModule();
        }
    }
}
