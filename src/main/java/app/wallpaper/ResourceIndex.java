package app.wallpaper;

/**
 * Where each registered resource lies: a storage path per category and key (e.g. category
 * "wallpaper_item", key the paper id).
 */
public class ResourceIndex extends SharedPrefsStore {
    public ResourceIndex() {
        super("resource_index");
    }

    /**
     * The path registered for the key, or null.
     */
    public String lookup(String category, String key) {
        return getString(category + "/" + key, null);
    }

    public void register(String category, String key, String path) {
        putStringAndCommit(category + "/" + key, path);
    }
}
