/*
 * Handles the engine while it is paused. When the wallpaper becomes visible again, it waits
 * briefly for the render host's shown id. It then compares that id with the stored lock id, or in
 * preview with the wallpaper state's paper id. It requests INIT when the confirmed flag is set or
 * an id differs, and SHOWING otherwise. Commands are ignored in this state.
 */
package app.wallpaper;

import android.os.Bundle;

class ResumeState extends BaseWallpaperEngine {

    private Logger log = LoggerFactory.getLogger(ResumeState.class);

    ResumeState(final WallpaperEngine context, EngineStateMachine stateMachine) {
        super(context, stateMachine);
    }

    // Waits up to 500 ms for the shown paper id to become available.
    private void waitForPaperId() {
        // Counts down by 100 per pass, so there are at most five 100 ms sleeps; the loop also ends
        // as soon as the preview switch is off or the shown id is non-empty.
        int i = 500;
        while (FeatureSwitch.wallpaper_preview.isEnabled()
                && StringUtils.isEmpty(AppContext.getRenderHost().getShowId())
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

    /**
     * True only outside preview with the preview switch on, when no lock id is stored or it
     * differs from the shown id, e.g. stored "a" and shown "b".
     */
    private boolean isWallpaperChanged() {
        String curWallpaperPaperId = AppContext.getRenderHost().getShowId();
        String lastWallpaperPaperId = LockScreenSettings.getLockId();
        return FeatureSwitch.wallpaper_preview.isEnabled()
                && !getHolder().isPreview()
                && (lastWallpaperPaperId == null || !lastWallpaperPaperId
                        .equals(curWallpaperPaperId));
    }

    /**
     * In preview, any difference between the wallpaper state's paper id and the shown id counts as
     * a change.
     */
    private boolean isPreviewModeChanged() {
        return FeatureSwitch.wallpaper_preview.isEnabled() && getHolder().isPreview()
                && !AppContext.getWallpaperState().getPaperId()
                        .equals(AppContext.getRenderHost().getShowId());
    }

    /**
     * Commands are dropped while paused.
     */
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
                    AppContext.getRenderHost().getShowId());

            // Waits first so the id comparisons below see the shown id once the render host has
            // set it.
            waitForPaperId();
            // A set confirmed flag or either id mismatch re-initialises; otherwise the engine
            // simply resumes showing.
            if (AppContext.getWallpaperState().getConfirmed() || isWallpaperChanged()
                    || isPreviewModeChanged()) {
                log.info(
                        "mHasInited:false or mLiveWallPaperChanged  or (isPreview() != mPreWallpaperModeIsPreview,init it");
                // Cleared before the request, so a later visible event re-initialises only if an
                // id check fires again.
                AppContext.getWallpaperState().setConfirmed(false);
                log.info("initRunnable start by onVisibilityChanged");
                getState().requestState(EngineState.INIT);
            } else {
                getState().requestState(EngineState.SHOWING);
            }
        } else {
            log.info("visiable=false");
        }
    }

}
