package app.wallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrorix.plugin.card.impl.action.IActionMap;

/**
 * The wallpaper module's broadcasts: the launcher's scene pauses and resumes the engine, updated
 * resources reload the current paper, a desktop menu change sets the display mode, shutdown clears
 * the screen, a paper id (STRING, or a SET_RESULT without error) is confirmed as the current one,
 * and a DDACTION's action map goes to the engine.
 */
public class ActionReceiver extends BroadcastReceiver {
    private final Logger log = LoggerFactory.getLogger(ActionReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        log.info("onReceive action={}", action);
        if ("com.bbk.launcher.scene.entry".equals(action)) {
            AppContext.getRenderHost().pauseModule(null);
        } else if ("com.bbk.launcher.scene.exit".equals(action)) {
            AppContext.getRenderHost().resumeModule(null);
        } else if ("com.selrorix.resource.update".equals(action)) {
            AppContext.getRenderHost().changeWallpaperSilently(LockScreenSettings.getLockId(), false, true);
        } else if ("action.com.selrorix.desktopmenu.CHANGE".equals(action)) {
            AppContext.getRenderHost().setDisplayMode(intent.getIntExtra("mode", 0));
        } else if ("android.intent.action.ACTION_SHUTDOWN".equals(action)) {
            AppContext.getRenderHost().clearScreen();
        } else if ("com.selrorix.call.livewallpaper.STRING".equals(action)) {
            String id = intent.getStringExtra("id");
            if (id != null) {
                AppContext.getWallpaperState().confirmCurrentPaperId(id);
            }
        } else if ("action.com.selrorix.wallpaper.SET_RESULT".equals(action)) {
            String id = intent.getStringExtra("wallpaperId");
            if (id != null && intent.getIntExtra("result_code", 1) == 0) {
                AppContext.getWallpaperState().confirmCurrentPaperId(id);
            }
        } else if ("com.selrorix.call.livewallpaper.DDACTION".equals(action)) {
            IActionMap map = intent.getParcelableExtra("ddaction");
            if (map != null) {
                AppContext.getRenderHost().callEngineWith(map, false);
            }
        }
    }
}
