package app.wallpaper;

/**
 * Named store that sets boolean flags by key.
 */
public interface PreferenceStore {

    public String getName();

    public void setFlag(String key, boolean value);

}
