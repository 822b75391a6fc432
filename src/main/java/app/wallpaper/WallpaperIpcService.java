package app.wallpaper;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The wallpaper module's IPC service (action.com.selrorix.wallpaper.IPC), bound by the lock screen
 * and by other apps: WallpaperService.onBind is final, so the module's binder is served here.
 */
public class WallpaperIpcService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return AppContext.getWallpaperState().onBind(intent);
    }
}
