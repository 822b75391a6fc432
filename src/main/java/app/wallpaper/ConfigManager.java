package app.wallpaper;

import java.util.UUID;

/**
 * The app's kept configuration (preferences "config"): the user id made on the first start, the
 * app version and the wallpaper shown as of the last refresh. Until refresh runs after an update,
 * getVersionName still gives the version the data was written by.
 */
public class ConfigManager extends SharedPrefsStore {
    private static ConfigManager instance;

    public ConfigManager() {
        super("config");
        if (!contains("user_id")) {
            putStringAndCommit("user_id", UUID.randomUUID().toString());
        }
    }

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /**
     * True once the kept configuration holds its user id.
     */
    public boolean isInitialized() {
        return contains("user_id");
    }

    /**
     * Records the running app version and the wallpaper now shown.
     */
    public void refresh() {
        getEditor().putString("version_name", AppContext.getStatusProvider().getVersionName())
                .putString("current_show_id", LockScreenSettings.getLockId()).commit();
    }

    public String getCurrentShowId() {
        return getString("current_show_id", null);
    }

    public String getUserId() {
        return getString("user_id", null);
    }

    public String getVersionName() {
        return getString("version_name", null);
    }

    /**
     * The download server's address.
     */
    public String getUrl() {
        return ServerAddress.getFirstAddress(AddressType.download);
    }
}
