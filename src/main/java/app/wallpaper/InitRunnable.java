/*
 * Runs the one-off engine initialisation on a looper thread of its own. The engine's initRunning
 * flag stops overlapping runs. The run then loads the current or preview wallpaper, waits for the
 * surface and for storage, and then loads resources or refreshes config. Whatever happens, the
 * finally block quits this thread's looper and posts the switch to the showing state to the main
 * thread.
 */
package app.wallpaper;

import android.os.Handler;

class InitRunnable implements Runnable {

    final InitializingEngine engine;

    final Handler handler;

    InitRunnable(InitializingEngine initializingEngine, Handler initHandler) {
        engine = initializingEngine;
        handler = initHandler;
    }

    @Override
    public void run() {
        try {
            // When a run is already active this one returns at once, but the finally block still
            // quits the looper and schedules the state change.
            if (engine.initRunning) {
                engine.log.debug("init runnable is running,return");
                return;
            }
            engine.initRunning = true;
            engine.initEngine();
            engine.log.info("initRunnable_start()");
            engine.getHolder().setSurfaceReady(false);
            AppContext.getWallpaperState().setLoading(false);
            long startTime = System.currentTimeMillis();
            boolean waitSurface = engine.waitSurfaceCreated();
            // The surface wait gives up after about two seconds. In that case nothing is loaded,
            // yet the showing state is still requested.
            if (!waitSurface) {
                engine.log.error(LogOwner.zhangbo, "surface not created,return");
                engine.initRunning = false;
            } else {
                engine.waitSdcardReady();
                try {
                    engine.log.info("initRunnable 4 db init=" + (System.currentTimeMillis() - startTime));

                    if (!FeatureSwitch.wallpaper_preview.isEnabled()) {
                        AppContext.getWallpaperState().loadResource();
                    } else {
                        ConfigManager.getInstance().refresh();
                    }
                    engine.log.info("initRunnable 5 firtRunCopy=" + (System.currentTimeMillis() - startTime));
                    engine.initRunning = false;
                } catch (Exception e) {
                    engine.log.error(LogOwner.zhangbo, "", e);
                    engine.initRunning = false;
                }
                engine.log.info("initRunnable 6 init()=" + (System.currentTimeMillis() - startTime));
            }
        } catch (Throwable t) {
            engine.log.error(LogOwner.zhangbo, "", t);
            engine.initRunning = false;
        } finally {
            handler.getLooper().quit();
            engine.scheduleShowState();
        }
    }
}
