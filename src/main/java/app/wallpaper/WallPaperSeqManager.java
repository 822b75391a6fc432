package app.wallpaper;

import android.text.TextUtils;

/**
 * The ids of the papers added on the device, in the order they were added; each paper's picture is
 * its resource in the resource index.
 */
public class WallPaperSeqManager extends SharedPrefsStore {
    public WallPaperSeqManager() {
        super("wallpaper_seq");
    }

    public synchronized void register(String id) {
        String ids = getString("ids", "");
        if (!("," + ids + ",").contains("," + id + ",")) {
            putStringAndCommit("ids", TextUtils.isEmpty(ids) ? id : ids + "," + id);
        }
        AppContext.getResourceIndex().register("wallpaper_item", id, AppContext.getImageManager().getPaperPath(id));
    }
}
