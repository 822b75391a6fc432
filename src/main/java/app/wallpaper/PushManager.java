/*
 * Turns the items of a flash-content repository into IPC parcelables. typeOf reads the content
 * type from the "type" key of an IActionMap param, and falls back to flash_content for any other
 * param or when fromName yields null. toData looks up each item's stored path under category
 * "content" and builds the parcelable class that matches the type. buildMultiData converts every
 * item of that type's repository, while buildPeekData sends only the item count and the last item.
 * Both read the repository at the moment of the call.
 */
package app.wallpaper;

import com.fenrovel.ipc.data.FlashContentDataParcelable;
import com.fenrovel.ipc.data.PanelDataParcelable;
import com.fenrovel.ipc.data.WallpaperRecommendedContentDataParcelable;
import com.selrorix.common.lib.intf.ISelrorixDataParcelable;
import com.selrorix.plugin.card.impl.action.IAction;
import com.selrorix.plugin.card.impl.action.IActionMap;

import java.util.ArrayList;
import java.util.List;

/**
 * The content pushed to the wallpaper, for IPC clients: the param's "type" (flash_content when
 * absent) picks the content type; each item goes out with its id and resource path.
 */
public class PushManager {
    /**
     * Created eagerly when the class loads, so getInstance returns the same object on every call.
     */
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    private static FlashContentType typeOf(IAction param) {
        FlashContentType type = param instanceof IActionMap
                ? FlashContentType.fromName(((IActionMap) param).getString("type", null)) : null;
        return type != null ? type : FlashContentType.flash_content;
    }

    private static ISelrorixDataParcelable toData(FlashContentType type, WallpaperItem item) {
        // The key joins the type name and the item id; for example, type panel with id "7" looks
        // up key "panel_7".
        String path = AppContext.getResourceIndex().lookup("content", type.name() + "_" + item.getId());
        // The stored path is joined to the app data dir with no separator added. An item with no
        // registered path keeps a null path rather than becoming the bare data dir.
        path = path != null ? FilePaths.getAppDataDir() + path : null;
        switch (type) {
            case panel:
                return new PanelDataParcelable(item.getId(), path);
            case wallpaper_recommended:
                return new WallpaperRecommendedContentDataParcelable(item.getId(), path);
            // Covers flash_content and any type not listed above.
            default:
                return new FlashContentDataParcelable(item.getId(), path);
        }
    }

    public List<ISelrorixDataParcelable> buildMultiData(IAction param) {
        FlashContentType type = typeOf(param);
        List<ISelrorixDataParcelable> data = new ArrayList<>();
        // Every element is cast to WallpaperItem, so any other element throws ClassCastException.
        // An empty repository yields an empty list.
        for (Object item : AppContext.getFlashManager().getRepository(type).getItems()) {
            data.add(toData(type, (WallpaperItem) item));
        }
        return data;
    }

    public PushMultiData buildPeekData(IAction param) {
        FlashContentType type = typeOf(param);
        List items = AppContext.getFlashManager().getRepository(type).getItems();
        // The last element counts as the latest. For an empty repository the result has count 0
        // and a null latest item.
        return new PushMultiData(items.size(),
                items.isEmpty() ? null : toData(type, (WallpaperItem) items.get(items.size() - 1)));
    }
}
