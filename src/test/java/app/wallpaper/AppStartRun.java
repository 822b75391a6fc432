package app.wallpaper;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenrovel.component.download.DownloadService;
import com.fenrovel.component.service.TaskService;
import com.fenrovel.livewallpaper.FenrovelLiveWallpaper;
import com.selrorix.lockscreen.service.LockerService;
import com.selrorix.lockscreen.ui.LockScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.locks.LockSupport;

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
        Intent hostStatus = new Intent().putExtra("module", "status")
                .putExtra("operation", "start_provider").putExtra("current_process", "lockscreen");
        Robolectric.buildService(LockerService.class, hostStatus)
                .create().startCommand(0, 1);
        System.out.println("locker service hosts status: " + new LockerServicePrefs().isEnabled(ModuleName.status, false));
        app.sendBroadcast(new Intent("action.com.selrorix.provider.sync").setPackage(app.getPackageName())
                .putExtra("module", "status").putExtra("method", "sync_status").putExtra("operation", "startModule"));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // the task service runs the auto-start task, which arms its cycle; a periodic broadcast triggers the timing task
        Robolectric.buildService(TaskService.class,
                new Intent(app, TaskService.class).setAction("LaunchTask"))
                .create().startCommand(0, 1);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        LockSupport.parkNanos(500_000_000L);
        System.out.println("task alarms: " + Shadows.shadowOf((AlarmManager)
                app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size()
                + ", task service starts: " + Shadows.shadowOf(app).getAllStartedServices().size());
        // plugins: the cards the plugin module registered at start; server addresses from the stand-in
        // front address API on 127.0.0.1 (the FRONT_URL setting), never the app's fixed addresses
        PluginModule plugins = AppContext.getProvider(ModuleName.plugin);
        if (plugins instanceof CardHost) {
            System.out.println("card plugins: " + ((CardHost) plugins).getCardPlugins().keySet());
        }
        try {
            StandInFileServer server = new StandInFileServer(app.getCacheDir());
            new FrontAddressPrefs().getEditor().putString(ProtocolClient.FRONT_URL, server.getUrl() + "front/address.api").commit();
            System.out.println("server addresses: " + Arrays.toString(ServerAddress.getAddresses(AddressType.server)));
            server.stop();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // statistics: one event recorded; the ua_agent module's writer puts it into ua/
        UaStatistics.log(StatsEvent.lockscreen_share, UaStatistics.currentMap().put("id", "AppStartRun"));
        LockSupport.parkNanos(1_000_000_000L);
        System.out.println("statistics files: " + Arrays.toString(new File(FilePaths.getStoragePath("ua/")).list()));
        // download service, bound as DownloadIpcManager binds it
        System.out.println("download service binder: " + Robolectric.buildService(DownloadService.class)
                .create().get().onBind(new Intent("com.selrorix.intent.action.DB")));
        // the live wallpaper the system binds and its engine, the wallpaper IPC service, the set-wallpaper service
        System.out.println("live wallpaper engine: " + Robolectric
                .setupService(FenrovelLiveWallpaper.class).onCreateEngine());
        System.out.println("wallpaper ipc binder: " + Robolectric.setupService(WallpaperIpcService.class)
                .onBind(new Intent("action.com.selrorix.wallpaper.IPC")));
        Robolectric.buildService(SetWallpaperHostService.class,
                new Intent().putExtra("selrorix_is_from_lock", true)).create().startCommand(0, 1);
        // screen off: the lockscreen module opens its lock activity, which shows the lock view
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent lock = Shadows.shadowOf(app).getNextStartedActivity();
        System.out.println("screen off opens " + lock + ", showing " + Robolectric.buildActivity(
                LockScreenActivity.class, lock).setup().get().findViewById(R.id.engine_container));
    }
}
