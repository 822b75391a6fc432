/*
 * Keeps action-map bytes as Base64 text in the "persist" preferences under "namespace/key",
 * committing every change.
 */
package app.wallpaper;

import android.util.Base64;

/**
 * Data the engine persists, by namespace and key; storing null deletes it.
 */
public class PersistStore extends SharedPrefsStore {
    public PersistStore() {
        super("persist");
    }

    public void put(String namespace, String key, PersistData data) {
        if (data == null) {
            removeAndCommit(namespace + "/" + key);
        } else {
            // NO_WRAP keeps the text on one line; get decodes with the same flag.
            putStringAndCommit(namespace + "/" + key, Base64.encodeToString(data.getBytes(), Base64.NO_WRAP));
        }
    }

    public PersistData get(String namespace, String key) {
        String text = getString(namespace + "/" + key, null);
        return text == null ? null : new PersistData(Base64.decode(text, Base64.NO_WRAP));
    }
}
