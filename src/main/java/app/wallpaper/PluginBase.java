package app.wallpaper;

/**
 * Base of the plugin kinds (the app's own card, card apks, event services). A kind gives its
 * version as getVersion or as getVersionCode; each answers with the other.
 */
public abstract class PluginBase implements LoadedPlugin {

    /**
     * Prefix of the plugin's dex and library folders.
     */
    public String getTag() {
        return "card";
    }

    public int getVersion() {
        return getVersionCode();
    }

    public int getVersionCode() {
        return getVersion();
    }

    /**
     * Null leaves the library to the system's own search path.
     */
    public String findLibrary(String name) {
        return null;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public String getSummary() {
        return null;
    }

    @Override
    public String getTitle() {
        return getPackageName();
    }
}
