package app.wallpaper;

import android.app.Application;
import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Gives each process role its process name, as the manifest declares it: main_page is the
 * application's process, lockscreen the locker service's and wallpaper the live wallpaper's. A role
 * whose component is not declared runs in the application's process.
 */
public class StatusInitializer implements Runnable {
    static final String LOCKER_SERVICE = "com.selrorix.lockscreen.service.LockerService";
    static final String WALLPAPER_SERVICE = "com.fenrovel.livewallpaper.FenrovelLiveWallpaper";

    @Override
    public void run() {
        Context context = AppContext.getContext();
        String main = context.getApplicationInfo().processName;
        LaunchSource.main_page.setValue(main);
        LaunchSource.lockscreen.setValue(main);
        LaunchSource.wallpaper.setValue(main);
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SERVICES);
            if (info.services != null) {
                for (ComponentInfo service : info.services) {
                    if (LOCKER_SERVICE.equals(service.name)) {
                        LaunchSource.lockscreen.setValue(service.processName);
                    } else if (WALLPAPER_SERVICE.equals(service.name)) {
                        LaunchSource.wallpaper.setValue(service.processName);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LoggerFactory.getLogger(StatusInitializer.class).error(LogOwner.nibaogang, e);
        }
    }

    static String currentProcessName() {
        return Application.getProcessName();
    }
}
