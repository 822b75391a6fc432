package app.wallpaper;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Shows a paper for the theme centre: its resources are the given folder, or else the paper's
 * independent resource package; then it is previewed, or applied when applying is asked for.
 */
public class WallpaperAssistant {
    private final Logger log = LoggerFactory.getLogger(WallpaperAssistant.class);
    private final boolean sync;
    private String wallpaperDir;
    private String paperId;
    private boolean applyWallpaper;
    private String independentPackageName;
    private boolean preview;

    public WallpaperAssistant(boolean sync) {
        this.sync = sync;
    }

    public void setWallpaperDir(String wallpaperDir) {
        this.wallpaperDir = wallpaperDir;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public void setApplyWallpaper(boolean applyWallpaper) {
        this.applyWallpaper = applyWallpaper;
    }

    public void setIndependentPackageName(String independentPackageName) {
        this.independentPackageName = independentPackageName;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    /**
     * Registers the paper's resources; when show is set, previews or applies the paper (reloaded
     * even if shown when force is set).
     */
    public void start(Context context, boolean show, boolean force) {
        if (paperId == null) {
            return;
        }
        String resources = wallpaperDir;
        if (resources == null && independentPackageName != null) {
            try {
                resources = context.getPackageManager().getApplicationInfo(independentPackageName, 0).sourceDir;
            } catch (PackageManager.NameNotFoundException e) {
                log.info("no resource package {}", independentPackageName);
            }
        }
        if (resources != null) {
            AppContext.getResourceIndex().register("wallpaper_item", paperId, resources);
        }
        if (show) {
            if (preview) {
                AppContext.getRenderHost().changeWallpaper(paperId, sync, force);
            } else if (applyWallpaper) {
                AppContext.getRenderHost().changeWallpaperSilently(paperId, sync, force);
            }
        }
    }
}
