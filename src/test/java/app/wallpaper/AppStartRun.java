package app.wallpaper;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does (Robolectric creates the Application named in the manifest) and
 * then launches the components the OS would launch, printing what they report. Run with the
 * README's start command; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartRun {
    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        for (ModuleName name : ModuleName.values()) {
            PluginModule module = AppContext.getProvider(name);
            if (!(module instanceof AppContext.EmptyModule)) {
                System.out.println("module " + name + ": " + module.getClass().getName() + " enabled="
                        + module.isEnable() + " started=" + (module.isAutoCreate() && module.isEnable()));
            }
        }
        // locker service asked to host a module, then a sync broadcast as from another process
        android.content.Intent hostStatus = new android.content.Intent().putExtra("module", "status")
                .putExtra("operation", "start_provider").putExtra("current_process", "lockscreen");
        org.robolectric.Robolectric.buildService(com.selrorix.lockscreen.service.LockerService.class, hostStatus)
                .create().startCommand(0, 1);
        System.out.println("locker service hosts status: " + new LockerServicePrefs().isEnabled(ModuleName.status, false));
        app.sendBroadcast(new android.content.Intent("action.com.selrorix.provider.sync").setPackage(app.getPackageName())
                .putExtra("module", "status").putExtra("method", "sync_status").putExtra("operation", "startModule"));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
