package app.wallpaper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * The wallpaper sources (WallpaperInfo beans), one JSON file of the bean's fields per id under
 * user/paperconfig/. The local wallpaper's id is kept with the id DefinedXmlPrefs holds for it.
 */
public final class WallpaperSourceStore {
    private static final Logger log = LoggerFactory.getLogger(WallpaperSourceStore.class);

    private WallpaperSourceStore() {
    }

    private static String path(String id) {
        return FilePaths.getStoragePath("user/paperconfig/" + id + ".json");
    }

    /**
     * The stored source of the id, or null when there is none or it cannot be read.
     */
    public static WallpaperInfo load(String id) {
        if (StringUtils.isEmpty(id) || !FileUtils.exists(path(id))) {
            return null;
        }
        try {
            byte[] bytes = FileUtils.readBytes(path(id));
            WallpaperInfo source = new WallpaperInfo();
            fill(source, new String(bytes, "UTF-8"));
            // The bean's list holds its resources' text: each becomes a ResourceItem again.
            List resources = source.getResourceList();
            for (int i = 0; i < resources.size(); i++) {
                ResourceItem item = new ResourceItem();
                fill(item, (String) resources.get(i));
                resources.set(i, item);
            }
            return source;
        } catch (IOException | JSONException e) {
            log.error(LogOwner.liujianghui, e);
            return null;
        }
    }

    private static void fill(AnnotatedBean bean, String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        for (Iterator it = json.keys(); it.hasNext(); ) {
            String key = (String) it.next();
            bean.setFieldValue(key, json.isNull(key) ? null : json.getString(key));
        }
    }

    /**
     * Stores the source under its id; a source from the server and a local one are kept alike.
     */
    public static void save(WallpaperInfo source, boolean http) {
        saveWithState(source, null);
    }

    /**
     * Stores the source under its id with its state (e.g. "0" for a paper added on the device).
     */
    public static void saveWithState(WallpaperInfo source, String state) {
        try {
            JSONObject json = new JSONObject(FieldAccessor.toText(source));
            if (state != null) {
                json.put("state", state);
            }
            FileUtils.saveBytes(json.toString().getBytes("UTF-8"), path(source.getId()));
        } catch (IOException | JSONException e) {
            log.error(LogOwner.liujianghui, e);
        }
    }

    public static void remove(String id) {
        FileUtils.delete(path(id));
    }

    public static void setSourceId(String id) {
        new DefinedXmlPrefs().putStringAndCommit("local_wallpaper_id", id);
    }
}
