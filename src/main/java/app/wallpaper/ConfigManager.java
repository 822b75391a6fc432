package app.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The app's kept configuration (preferences "config"): the user id made on the first start, the
 * app version and the wallpaper shown as of the last refresh. Until refresh runs after an update,
 * getVersionName still gives the version the data was written by.
 */
public class ConfigManager {
    private static ConfigManager instance;

    private final SharedPreferences prefs;
    private String userId;
    private String versionName;
    private String currentShowId;

    public ConfigManager() {
        prefs = AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        load();
    }

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    private synchronized void load() {
        userId = prefs.getString("user_id", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            prefs.edit().putString("user_id", userId).commit();
        }
        versionName = prefs.getString("version_name", null);
        currentShowId = prefs.getString("current_show_id", null);
    }

    /**
     * True once the kept configuration has been read.
     */
    public synchronized boolean isInitialized() {
        return userId != null;
    }

    /**
     * Records the running app version and the wallpaper now shown, then reads the configuration
     * again.
     */
    public synchronized void refresh() {
        prefs.edit().putString("version_name", AppContext.getStatusProvider().getVersionName())
                .putString("current_show_id", LockScreenSettings.getLockId()).commit();
        load();
    }

    public synchronized String getCurrentShowId() {
        return currentShowId;
    }

    public synchronized String getUserId() {
        return userId;
    }

    public synchronized String getVersionName() {
        return versionName;
    }

    /**
     * The download server's address.
     */
    public String getUrl() {
        return ServerAddress.getFirstAddress(AddressType.download);
    }
}
