/*
 * Application entry point that also answers the host's IApplication queries. onCreate initialises
 * AppContext and then the feature switches from the status provider's stage. It next loads every
 * module's enabled, exists and delay flags, with defaults true, true and 0. Only then does it
 * start the status module, followed by each other module that is not an EmptyModule and reports
 * isAutoCreate. The remaining methods report the label, version, minSdk, network type, an HTTP
 * client, a retry count of 3 and the channel; author, icon URL and summary are null.
 */
package app.wallpaper;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selrorix.plugin.module.IApplication;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

import java.security.KeyStore;

/**
 * The app's start: sets up the locator, the feature switches and the modules' saved flags, creates
 * the modules and starts those that create themselves, the status module first.
 */
public class ShellApplication extends Application implements IApplication {
    private static final Logger log = LoggerFactory.getLogger(ShellApplication.class);

    @Override
    public void onCreate() {
        super.onCreate();
        // Both init calls run before any AppContext getter used below.
        AppContext.init(this);
        AppContext.init();
        // Runs before ModulePreferences is built. A SharedPrefsStore constructor reads
        // FeatureSwitch.sdk to choose its prefs name, so stores created after this line see the
        // initialised switch.
        FeatureSwitch.initialize(AppContext.getStatusProvider().getStage());
        ModulePreferences preferences = new ModulePreferences();
        // All flags are loaded in a first pass, before any module starts.
        for (ModuleName name : ModuleName.values()) {
            name.setEnabled(preferences.getModuleEnabled(name, true));
            name.setExists(preferences.getModuleExists(name, true));
            name.setDelay(preferences.getDelay(name, 0));
        }
        // The status module starts ahead of the others and is excluded from the loop below, so it
        // is not started twice.
        AppContext.getStatusProvider().startModule();
        for (ModuleName name : ModuleName.values()) {
            PluginModule module = AppContext.getProvider(name);
            // EmptyModule placeholders are skipped. For the rest, isAutoCreate alone decides
            // whether the module is started here.
            if (name != ModuleName.status && !(module instanceof AppContext.EmptyModule) && module.isAutoCreate()) {
                module.startModule();
            }
        }
        log.info("application created, modules started");
    }

    @Override
    public String getTitle() {
        // loadLabel returns a CharSequence; String.valueOf turns it into a String.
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
        // A missing service or no active network reports DISCONNECT. A connected network that is
        // neither wifi nor mobile reports UNKNOWN.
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

    /**
     * The legacy client (scheme registry): the platform's own org.apache.http.conn.ssl classes shadow
     * those HttpClients.createDefault() needs. https goes through TrustingSSLSocketFactory.
     */
    @Override
    public HttpClient getHttpClient() {
        try {
            KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) initialises an empty key store, which is then handed to the https
            // socket factory.
            trust.load(null, null);
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", new TrustingSSLSocketFactory(trust), 443));
            HttpParams params = new BasicHttpParams();
            // Each call builds a new client with its own thread-safe connection pool, so a caller
            // that wants to reuse connections must keep the returned instance.
            return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
        } catch (Exception e) {
            // Any setup failure, such as an unavailable key store type, is rethrown unchecked.
            throw new IllegalStateException(e);
        }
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
