package app.wallpaper;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selrorix.plugin.module.IApplication;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * The app's start: sets up the locator, the feature switches and the modules' saved flags, creates
 * the modules and starts those that create themselves, the status module first.
 */
public class ShellApplication extends Application implements IApplication {
    private static final Logger log = LoggerFactory.getLogger(ShellApplication.class);

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        AppContext.init();
        FeatureSwitch.initialize(AppContext.getStatusProvider().getStage());
        ModulePreferences preferences = new ModulePreferences();
        for (ModuleName name : ModuleName.values()) {
            name.setEnabled(preferences.getModuleEnabled(name, name.isEnabled()));
            name.setExists(preferences.getModuleExists(name, name.isExists()));
            name.setDelay(preferences.getDelay(name, name.getDelay()));
        }
        AppContext.getStatusProvider().startModule();
        for (ModuleName name : ModuleName.values()) {
            PluginModule module = AppContext.getProvider(name);
            if (name != ModuleName.status && !(module instanceof AppContext.EmptyModule) && module.isAutoCreate()) {
                module.startModule();
            }
        }
        log.info("application created, modules started");
    }

    @Override
    public String getTitle() {
        return String.valueOf(getApplicationInfo().loadLabel(getPackageManager()));
    }

    @Override
    public String getAuthor() {
        return null;
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public String getSummary() {
        return null;
    }

    @Override
    public long getVersionCode() {
        return AppContext.getVersion();
    }

    @Override
    public int getMinSdk() {
        return getApplicationInfo().minSdkVersion;
    }

    @Override
    public NetworkType getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.DISCONNECT;
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.WIFI;
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return NetworkType.MOBILE;
        }
        return NetworkType.UNKNOWN;
    }

    @Override
    public HttpClient getHttpClient() {
        return HttpClients.createDefault();
    }

    @Override
    public int getRetryCount() {
        return 3;
    }

    @Override
    public String getChannel() {
        return PluginPathUtil.getChannel();
    }
}
