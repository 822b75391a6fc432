/*
 * Supplies the status module's view of the running process and device: storage state, locale and
 * time zone, network type, Wi-Fi MAC address, process identity and pids, all built on
 * AppEnvironment. Most descriptive and network getters forward to getChannelInfo(), while the
 * process checks compare a LaunchSource with getParentSource() through isSameSource. A static
 * initializer runs StatusInitializer once when the class loads, before any instance exists.
 * onCreate starts the TaskScheduler and, when the check_ui_thread switch is on, the UiBlockChecker
 * and OverrideChecker daemon threads.
 */
package app.wallpaper;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import com.selrorix.plugin.module.IApplication;

import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.client.HttpClient;

public class ApplicationStatus extends AppEnvironment {
    private Logger logger;
    /**
     * Set by the first successful Wi-Fi lookup in getMacAddress and returned on every later call;
     * the non-Wi-Fi, missing-service and failure paths leave it unset, so those cases are retried
     * on each call.
     */
    private String cachedMacAddress;

    static {
        // Runs once per class load, before the constructor of any instance.
        new StatusInitializer().run();
    }

    public ApplicationStatus(final IApplication application) {
        super(application);
        logger = LoggerFactory.getLogger(ApplicationStatus.class);
    }

    @SuppressLint("NewApi")
    private void clearPreloadedCache(final String cacheName) {
        this.logger.debug("clearMemory({})", cacheName);
    }

    @Override
    public boolean isStorageMounted() {
        // Any exception while reading the storage state is logged and reported as not mounted, so
        // callers get false instead of a throw.
        boolean result = false;
        try {
            result = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            logger.debug("[sdcard mounted] [{}] [{}]", Environment.getExternalStorageState(), result);
        } catch (Exception e) {
            logger.error(LogOwner.nibaogang, e);
        }
        return result;
    }

    @Override
    public boolean isStorageRemoved() {
        // Unlike isStorageMounted, exceptions here reach the caller.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED);
    }

    @Override
    public String getTitle() {
        return this.getChannelInfo().getTitle();
    }

    @Override
    public String getAuthor() {
        return this.getChannelInfo().getAuthor();
    }

    @Override
    public String getIconUrl() {
        return this.getChannelInfo().getIconUrl();
    }

    @Override
    public String getSummary() {
        return this.getChannelInfo().getSummary();
    }

    @Override
    public long getVersionCode() {
        return this.getChannelInfo().getVersionCode();
    }

    @Override
    public int getMinSdk() {
        return this.getChannelInfo().getMinSdk();
    }

    @Override
    public String getLanguageCountry() {
        // Joins language and country with an underscore: "en" and "US" give "en_US", and an empty
        // country gives "en_".
        return Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
    }

    @Override
    public String getCategory() {
        return null;
    }

    @Override
    public String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }

    @Override
    public int getMyPid() {
        return android.os.Process.myPid();
    }

    @Override
    public String getDownloadUrl() {
        return new ConfigManager().getUrl();
    }

    @Override
    public boolean isWallpaperProcess() {
        return this.isSameSource(LaunchSource.wallpaper, this.getParentSource());
    }

    @Override
    public void reset() {
        logger.debug("clearWallpaperMemory()");
        // Only the wallpaper process clears the three preloaded caches; any other process returns
        // after logging.
        if (this.isWallpaperProcess() == false) {
            return;
        }
        this.clearPreloadedCache("sPreloadedDrawables");
        this.clearPreloadedCache("sPreloadedColorStateLists");
        this.clearPreloadedCache("sPreloadedColorDrawables");
    }

    @Override
    public boolean isNetworkConnected() {
        NetworkType currentApn = this.getNetworkType();
        logger.info("currentApn:{}", currentApn);
        // Any other NetworkType, null included, counts as not connected.
        return currentApn == NetworkType.WIFI || currentApn == NetworkType.MOBILE;
    }

    @Override
    public NetworkType getNetworkType() {
        return this.getChannelInfo().getNetworkType();
    }

    @Override
    public String getMacAddress() {
        if (this.cachedMacAddress != null) {
            return this.cachedMacAddress;
        }
        // Off Wi-Fi it answers "unknown" without caching, so a later call made on Wi-Fi still does
        // the lookup.
        if (this.getChannelInfo().getNetworkType() != NetworkType.WIFI) {
            return "unknown";
        }
        try {
            WifiManager wifiManager = (WifiManager) this.getContext().getSystemService(
                    Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return "unknown";
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null) {
                return "unknown";
            }
            // The value from WifiInfo is cached as is; if it is null, the next call repeats the
            // lookup.
            this.cachedMacAddress = wifiInfo.getMacAddress();
            return this.cachedMacAddress;
        } catch (Exception e) {
            logger.error(LogOwner.nibaogang, "not have permission");
            return "00:00:00:00:00:00:00";
        }
    }

    @Override
    public HttpClient getHttpClient() {
        return this.getChannelInfo().getHttpClient();
    }

    @Override
    public int getRetryCount() {
        return this.getChannelInfo().getRetryCount();
    }

    @Override
    public String getChannel() {
        return this.getChannelInfo().getChannel();
    }

    @Override
    public boolean isMainProcess() {
        return this.isSameSource(LaunchSource.main_page, this.getParentSource());
    }

    @Override
    public boolean isLockscreenProcess() {
        return this.isSameSource(LaunchSource.lockscreen, this.getParentSource());
    }

    @Override
    public LaunchSource getSource() {
        // Returns main_page in every process, unlike isMainProcess, which reads the parent source.
        return LaunchSource.main_page;
    }

    @Override
    public int getPid(final LaunchSource target) {
        ActivityManager activityManager = (ActivityManager) this.getContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        // The process map gives a process name for the target source, and the pid comes from the
        // running app process with that name; 0 means no name is mapped or no such process is
        // running.
        Map<?, ?> processes = getProcessMap();
        String processName = (String) processes.get(target);
        if (processName != null) {
            for (ActivityManager.RunningAppProcessInfo info : activityManager
                    .getRunningAppProcesses()) {
                if (processName.equals(info.processName)) {
                    return info.pid;
                }
            }
            return 0;
        }
        return 0;
    }

    @Override
    public void addParams(final String paramName, final String[][] values) {
        StatisticData data = UaStatistics.currentMap();
        // Only two-element rows are added, as key and value; a null array adds nothing and rows of
        // other lengths are skipped, but the map is logged under paramName in every case.
        if (values != null) {
            for (String[] value : values) {
                if (value.length == 2) {
                    data.put(value[0], value[1]);
                }
            }
        }
        UaStatistics.log(paramName, data);
    }

    @Override
    public boolean isSameSource(final LaunchSource source, final LaunchSource parentSource) {
        // Two null sources match each other, and a null source never matches a non-null parent;
        // otherwise LaunchSource.matches decides.
        if (source == null) {
            return parentSource == null;
        } else { return source.matches(parentSource); }
    }

    @Override
    public ModuleName moduleName() {
        return ModuleName.status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        long startTime = System.currentTimeMillis();
        // The scheduler starts before any checker thread, and its cost is part of the logged init
        // time.
        TaskScheduler.start();
        if (FeatureSwitch.check_ui_thread.isEnabled()) {
            UiBlockChecker checker = new UiBlockChecker();
            checker.setName("UICheckThread");
            // Daemon threads, so neither checker keeps the process from exiting.
            checker.setDaemon(true);
            checker.start();
            OverrideChecker overrideChecker = new OverrideChecker();
            overrideChecker.setName("overrideThread");
            overrideChecker.setDaemon(true);
            overrideChecker.start();
        }
        logger.info("application status init use time:{}ms", System.currentTimeMillis() - startTime);
    }
}
