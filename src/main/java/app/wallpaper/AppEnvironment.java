package app.wallpaper;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;

import com.selrorix.plugin.module.IApplication;
import com.selrorix.plugin.module.ModuleFactory;
import com.selrorix.plugin.module.impl.IModulePlugin;
import com.selrorix.plugin.module.tools.ShellProduct;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

/**
 * Base of the status provider: the application it runs for, the process it runs in and the facts
 * of the installed package. The channel facts come from the application (getChannelInfo).
 */
public abstract class AppEnvironment extends ModuleBase implements ModuleInfo {
    private final IApplication application;

    public AppEnvironment(IApplication application) {
        this.application = application;
    }

    public IApplication getChannelInfo() {
        return application;
    }

    /**
     * Process name of each process role, as the manifest gives it (StatusInitializer).
     */
    public Map<LaunchSource, String> getProcessMap() {
        Map<LaunchSource, String> map = new EnumMap<>(LaunchSource.class);
        for (LaunchSource source : LaunchSource.values()) {
            if (source.getValue() != null) {
                map.put(source, source.getValue());
            }
        }
        return map;
    }

    /**
     * The role of the current process: the constant whose value is this process's name.
     */
    @Override
    public LaunchSource getParentSource() {
        return sourceOf(StatusInitializer.currentProcessName());
    }

    /**
     * The role whose process name is the given one; unknown for none.
     */
    private static LaunchSource sourceOf(String processName) {
        for (LaunchSource source : LaunchSource.values()) {
            if (processName.equals(source.getValue())) {
                return source;
            }
        }
        return LaunchSource.unknown;
    }

    /**
     * The role of the process the download service runs in (the process its manifest entry names);
     * downloads run locally when it is the current process's role (DownloadManager).
     */
    public LaunchSource getDownloadProcessType() {
        try {
            return sourceOf(getContext().getPackageManager().getServiceInfo(
                    new ComponentName(getContext(), getDownloadServiceClassName()), 0).processName);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String getDownloadServiceClassName() {
        return "com.fenrovel.component.download.DownloadService";
    }

    public abstract String getMacAddress();

    private PackageInfo packageInfo() {
        try {
            return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String getPackageName() {
        return getContext().getPackageName();
    }

    public String getProduct() {
        return getPackageName();
    }

    @Override
    public String getVersion() {
        return packageInfo().versionName;
    }

    /**
     * A debuggable build is a stage build; any other is a release build.
     */
    @Override
    public ReleaseStage getStage() {
        return (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                ? ReleaseStage.stage : ReleaseStage.release;
    }

    /**
     * Prefix of the database and preference file names of the SDK build (FeatureSwitch.sdk), the
     * same one SharedPrefsStore puts before its store names.
     */
    public String getSdkPrefix() {
        return "selrorix_";
    }

    public String getLockerServiceName() {
        return StatusInitializer.LOCKER_SERVICE;
    }

    public String getTaskServiceName() {
        return "com.fenrovel.component.service.TaskService";
    }

    /**
     * Name of the process this code runs in.
     */
    public String getProcessName() {
        return StatusInitializer.currentProcessName();
    }

    /**
     * The app runs its own timing tasks (a shell product runs them through the 3part switch).
     */
    public boolean isTimingTaskEnabled() {
        return !ShellProduct.isShell();
    }

    /**
     * Folder of the app's user files on external storage.
     */
    @Override
    public String getPath() {
        return "fenrovel";
    }

    @Override
    public String getTag() {
        return getPackageName();
    }

    /**
     * Files go to the user folder while external storage is mounted.
     */
    @Override
    public boolean isOpen() {
        return isStorageMounted();
    }

    @Override
    public void close() {
    }

    @Override
    public String getKey() {
        return null;
    }

    @Override
    public String getUserAgent() {
        return null;
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public String getToken() {
        return null;
    }

    @Override
    public String getOwner() {
        return null;
    }

    @Override
    public String getRegion() {
        return null;
    }

    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public String getIconPath() {
        return null;
    }

    @Override
    public String getBannerUrl() {
        return null;
    }

    @Override
    public String getBrand() {
        return null;
    }

    @Override
    public String getThumbUrl() {
        return null;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public String getStyle() {
        return null;
    }

    @Override
    public String getColor() {
        return null;
    }

    @Override
    public String getNote() {
        return null;
    }

    @Override
    public int getFlags() {
        return 0;
    }

    @Override
    public String getLabel() {
        return null;
    }

    public String getVersionName() {
        return getVersion();
    }

    /**
     * The id the statistics report for this app: the uid of its package.
     */
    public int getAppId() {
        return getContext().getApplicationInfo().uid;
    }

    /**
     * Important statistics events are uploaded at once while on Wi-Fi.
     */
    public boolean isBackgroundUpload() {
        return getChannelInfo().getNetworkType() == NetworkType.WIFI;
    }

    /**
     * The host this code runs for: the app itself (see ShellProduct).
     */
    public String getHostName() {
        return getPackageName();
    }

    /**
     * Version of the loaded module plugin; 0 with none loaded.
     */
    public int getModuleVersion() {
        IModulePlugin modulePlugin = ModuleFactory.getModulePlugin();
        return modulePlugin != null ? modulePlugin.module_version() : 0;
    }

    /**
     * Registered plugin versions are saved by the main process only.
     */
    public boolean shouldRecordPluginVersion() {
        return isMainProcess();
    }

    /**
     * The lock screen's sync process (the process of LaunchSource.lockscreen) handles the lock
     * screen's state itself; other processes send it there.
     */
    public boolean isSyncEnabled() {
        return isLockscreenProcess();
    }

    /**
     * The cover app's receivers are registered in the lock screen's process.
     */
    public boolean needRegisterReceiver() {
        return isLockscreenProcess();
    }

    public String getCurrentUserName() {
        return Process.myUserHandle().toString();
    }

    public String getLockActivityName() {
        return "com.selrorix.lockscreen.ui.LockScreenActivity";
    }

    /**
     * The service that shows the lock screen when no activity is relied on (open_lock_service).
     */
    public String getLockServiceName() {
        return getLockerServiceName();
    }

    public int getScreenHeight() {
        return getContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The id of the local paper saved from the system wallpaper at first run (0 before that).
     */
    public int getLocalWallpaperId() {
        return StringUtils.parseInt(new DefinedXmlPrefs().getString("local_wallpaper_id", "0"), 0);
    }

    /**
     * The paper shown when the current one has no data: the local paper.
     */
    public int getDefaultWallpaperId() {
        return getLocalWallpaperId();
    }

    /**
     * Creates the user folder and the current wallpaper folder.
     */
    public void initStorage() {
        FileUtils.ensureDir(new File(FilePaths.getUserDir()));
        FileUtils.ensureDir(new File(FilePaths.getCurrentWallpaperPath("")));
    }

    /**
     * The files of a paper the lock screen loads are copied for the live wallpaper while the
     * wallpaper module is enabled.
     */
    public boolean isPreloadEnabled() {
        return ModuleName.wallpaper.isEnabled();
    }

    /**
     * The theme centre's package for a market build; this app is none, so null.
     */
    public String getThemePackage() {
        return null;
    }

    /**
     * Plugins are updated from the server while the update module is enabled.
     */
    public boolean isUpdateEnabled() {
        return ModuleName.update.isEnabled();
    }
}
