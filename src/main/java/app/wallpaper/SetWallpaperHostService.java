package app.wallpaper;

import com.selrorix.LService;

/**
 * The Android service of the set-wallpaper commands (theme centre and partners): its callbacks are
 * a SetWallpaperService.
 */
public class SetWallpaperHostService extends LService {
    @Override
    protected ServiceCallbacks createCallbacks() {
        return new SetWallpaperService();
    }
}
