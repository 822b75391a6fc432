/*
 * Engine state that prepares the wallpaper before it is shown. onEnter starts a new handler thread
 * and posts InitRunnable to it. That task calls initEngine, waitSurfaceCreated and waitSdcardReady
 * off the main thread, then posts changeToShowingState back to the main looper. onStop also asks
 * for that state as soon as rendering is reported ready. The chosen state is SHOWING when the
 * relevant engine is visible and PAUSE otherwise.
 */
package app.wallpaper;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;

class InitializingEngine extends BaseWallpaperEngine {
    Logger log = null;
    /**
     * Static, so it is shared by every instance; the last initEngine call on any instance sets it
     * from the CPU support check.
     */
    private static boolean wallpaperLoaded = false;

    private boolean sdcardLoading = false;

    private Object lock = new Object();

    /**
     * InitRunnable sets this while an init run is in progress, so that a second run returns early.
     */
    boolean initRunning = false;

    private boolean rendered = false;

    private Handler mainHandler;

    InitializingEngine(WallpaperEngine holder, EngineStateMachine state) {
        super(holder, state);
        log = LoggerFactory.getLogger(InitializingEngine.class);
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    final void initEngine() {
        log.info("init");
        synchronized (lock) {
            log.info("this hashcode:" + this.hashCode());

            // In preview mode this blocks for up to three seconds, so that a paper id sent by the
            // preview client can arrive before the code picks what to load.
            waitForPreviewId();

            // Only the holder currently owned by the wallpaper state loads a wallpaper; an older
            // holder skips loading.
            if (AppContext.getWallpaperState().getEngineHolder() == getHolder()) {
                String previewId = AppContext.getWallpaperState().getPaperId();
                log.info("previewId = {}", previewId);
                if (getHolder().isPreview() && FeatureSwitch.wallpaper_preview.isEnabled() && !TextUtils.isEmpty(previewId)) {
                    AppContext.getRenderHost().changeWallpaper(previewId, false, false);
                    log.info("initRunnable_preview_id={}", previewId);
                    // Clears the id so the same preview is not applied again on the next init.
                    AppContext.getWallpaperState().setPaperId("");
                } else {
                    log.info("initRunnable_currentWallpaper={}", LockScreenSettings.getLockId());
                    getHolder().loadCurrentWallpaper();
                }
                if (CpuUtils.isSupportedDevice(AppContext.getContext())) {
                    wallpaperLoaded = true;
                } else {
                    wallpaperLoaded = false;
                }
            }
        }
        log.info("init,over");
    }

    final void scheduleShowState() {
        this.mainHandler.post(new ShowingStateRunnable(this));
    }

    private void waitForPreviewId() {
        // Polls every 100 ms, so at most 30 sleeps. The loop ends early once a paper id appears,
        // the holder leaves preview, the feature is off, or the theme package is missing.
        int waitMillis = 3000;
        boolean missTheme = isMarketMissingTheme();
        log.debug("isMarketPackageAndHasNotInstalledThemeCenter = {}", missTheme);
        while (FeatureSwitch.wallpaper_preview.isEnabled() && TextUtils.isEmpty(AppContext.getWallpaperState().getPaperId()) && getHolder().isPreview() && waitMillis > 0 && !missTheme) {
            waitMillis = waitMillis - 100;
            try {
                Thread.sleep(100L);
                log.debug("mBackground not Shown ,sleep 100ms");
            } catch (InterruptedException e) {
                log.error(LogOwner.zhangbo, "", e);
            }
        }
    }

    final boolean waitSurfaceCreated() {
        // Twenty polls of 100 ms give the surface about two seconds to finish being created.
        int triesLeft = 20;
        while (getHolder().getSurfaceHolder().isCreating() && triesLeft > 0) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                log.error(LogOwner.zhangbo, "", e);
            }
            triesLeft--;
        }
        if (getHolder().getSurfaceHolder().isCreating()) {
            return false;
        }
        return true;
    }

    final boolean waitSdcardReady() {
        // The budget is 120 s, reduced by 1000 ms per completed sleep, and the first pass only
        // sets sdcardLoading. Once storage is reported removed, the loop continues only while the
        // budget is at least 100000 ms, which is roughly the first 20 s.
        int waitMillis = 1000 * 120;
        while (!FeatureSwitch.wallpaper_preview.isEnabled() && waitMillis > 0 && PetSysStatusPrefs.create().isFirstInstalledInSdcard()
                && (!AppContext.getStatusProvider().isStorageRemoved() || waitMillis >= 100 * 1000) && !AppContext.getStatusProvider().isStorageMounted()) {
            log.info("Installed in sdcard but sdcard not prepared");
            if (this.sdcardLoading) {
                log.info("sdcard already loading ,sleep");
                try {
                    Thread.sleep(1000L);
                    waitMillis = waitMillis - 1000;
                } catch (InterruptedException e2) {
                    log.error(LogOwner.zhangbo, "", e2);
                }
            } else {
                this.sdcardLoading = true;
            }
        }
        // The budget is exactly zero only after 120 full sleeps; a loop that ended early logs the
        // second message instead.
        if (waitMillis == 0) {
            log.info("timeout and sdcard is ready:" + AppContext.getStatusProvider().isStorageMounted());
        } else {
            log.info("sdcard mount is ready:" + AppContext.getStatusProvider().isStorageMounted());
        }
        this.sdcardLoading = false;
        return AppContext.getStatusProvider().isStorageMounted();
    }

    final void changeToShowingState() {
        log.info("changeToShowingState()={},{},{},{},{}", rendered, 0, getHolder().isPreview(), getHolder(), AppContext.getWallpaperState().getEngineHolder());
        // With preview enabled, this engine's own holder decides visibility. Otherwise the holder
        // owned by the wallpaper state decides, and that may be a newer engine.
        if (FeatureSwitch.wallpaper_preview.isEnabled()) {
            if (getHolder().isVisible()) {
                getState().requestState(EngineState.SHOWING);
            } else {
                getState().requestState(EngineState.PAUSE);
            }
        } else {
            if (AppContext.getWallpaperState().getEngineHolder().getEngine().isVisible()) {
                getState().requestState(EngineState.SHOWING);
            } else {
                getState().requestState(EngineState.PAUSE);
            }
        }
    }

    private boolean isMarketMissingTheme() {
        String packageName = AppContext.getStatusProvider().getThemePackage();
        // An empty package name counts as not missing. If the package lookup throws, for example
        // for an uninstalled package, the theme counts as missing.
        if (!TextUtils.isEmpty(packageName)) {
            try {
                AppContext.getContext().getPackageManager().getPackageInfo(packageName, 0);
            } catch (Exception e) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Bundle sendCommand(String command, int x, int y, int z, Bundle extras,
            boolean resultRequested) {
        return null;
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        log.info("onTouchEvent()");
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    @Override
    public void onEnter() {
        super.onEnter();
        log.info("start()");
        rendered = false;
        // A new thread is created on each enter; InitRunnable quits its looper when it finishes.
        HandlerThread initThread = new HandlerThread("InitWallpaperState");
        initThread.start();
        Handler initHandler = new Handler(initThread.getLooper());
        initHandler.post(new InitRunnable(this, initHandler));
    }

    @Override
    public void onStop() {
        log.info("renderEngineReady()");
        // The state is switched here on the calling thread, in addition to the switch from the
        // scheduled task.
        rendered = true;
        changeToShowingState();
    }
}
