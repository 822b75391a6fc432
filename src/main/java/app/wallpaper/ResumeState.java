package app.wallpaper;

import android.os.Bundle;

class ResumeState extends BaseWallpaperEngine {

    private Logger log = LoggerFactory.getLogger(ResumeState.class);

    ResumeState(final WallpaperEngine context, EngineStateMachine stateMachine) {
        super(context, stateMachine);
    }

    // Waits up to 500 ms for the shown paper id to become available.
    private void waitForPaperId() {
        int i = 500;
        while (FeatureSwitch.wallpaper_preview.isEnabled()
                && StringUtils.isEmpty(AppContext.getWallpaperStatus().getCurrentShownPaperId())
                && i > 0) {
            log.debug("mCurrentShownPaperId is empty,sleep 100ms");
            i -= 100;
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                log.error(LogOwner.zhangbo, "", e);
            }
        }
    }

    private boolean isWallpaperChanged() {
        String curWallpaperPaperId = AppContext.getWallpaperStatus().getCurrentShownPaperId();
        String lastWallpaperPaperId = LockScreenSettings.getLockscreenPaperId();
        return FeatureSwitch.wallpaper_preview.isEnabled()
                && !getHolder().isPreview()
                && (lastWallpaperPaperId == null || !lastWallpaperPaperId
                        .equals(curWallpaperPaperId));
    }

    private boolean isPreviewModeChanged() {
        return FeatureSwitch.wallpaper_preview.isEnabled() && getHolder().isPreview()
                && !AppContext.getEngineStatus().getPaperId()
                        .equals(AppContext.getWallpaperStatus().getCurrentShownPaperId());
    }

    @Override
    public Bundle sendCommand(String action, int x, int y, int z, Bundle extras,
            boolean resultRequested) {
        return null;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            log.info("FenrovelEngine.this:" + getHolder().hashCode());
            log.info("onVisibilityChanged mCurrentShownPaperId={}，{}",
                    AppContext.getWallpaperStatus().getCurrentShownPaperId());

            waitForPaperId();
            if (AppContext.getEngineStatus().isInitRequired() || isWallpaperChanged()
                    || isPreviewModeChanged()) {
                log.info(
                        "mHasInited:false or mLiveWallPaperChanged  or (isPreview() != mPreWallpaperModeIsPreview,init it");
                AppContext.getEngineStatus().setInited(false);
                log.info("initRunnable start by onVisibilityChanged");
                getStateMachine().requestState(EngineState.INIT);
            } else {
                getStateMachine().requestState(EngineState.SHOWING);
            }
        } else {
            log.info("visiable=false");
        }
    }

}
