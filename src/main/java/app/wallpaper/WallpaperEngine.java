package app.wallpaper;

import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * The live wallpaper's engine. Its state machine starts with INIT when the engine is created; the
 * surface, visibility and offset callbacks go to the render host, commands and touches to the
 * current state.
 */
public class WallpaperEngine extends WallpaperService.Engine implements WallpaperEngineHolder {
    private final Logger log = LoggerFactory.getLogger(WallpaperEngine.class);
    private final EngineStateMachine stateMachine;
    private volatile boolean surfaceReady;

    public WallpaperEngine(WallpaperService service) {
        service.super();
        stateMachine = new EngineStateMachine(this);
    }

    @Override
    public WallpaperService.Engine getEngine() {
        return this;
    }

    /**
     * True while this engine is the one the wallpaper module holds.
     */
    @Override
    public boolean isActive() {
        return AppContext.getWallpaperState().getEngineHolder() == this;
    }

    public void setSurfaceReady(boolean ready) {
        surfaceReady = ready;
    }

    public void loadCurrentWallpaper() {
        String id = LockScreenSettings.getLockId();
        log.info("loadCurrentWallpaper id={}", id);
        AppContext.getRenderHost().switchWallpaper(id);
    }

    @Override
    public void onCreate(SurfaceHolder surfaceHolder) {
        super.onCreate(surfaceHolder);
        setTouchEventsEnabled(true);
        stateMachine.requestState(EngineState.INIT);
    }

    @Override
    public void onSurfaceCreated(SurfaceHolder holder) {
        super.onSurfaceCreated(holder);
        AppContext.getRenderHost().surfaceCreated(holder);
    }

    @Override
    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.onSurfaceChanged(holder, format, width, height);
        AppContext.getRenderHost().surfaceChanged(holder, format, width, height);
        surfaceReady = true;
    }

    @Override
    public void onSurfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        AppContext.getRenderHost().surfaceDestroyed(holder);
        super.onSurfaceDestroyed(holder);
    }

    /**
     * The engine stops; if it is the one the wallpaper module holds, the module lets it go.
     */
    @Override
    public void onDestroy() {
        stateMachine.requestState(EngineState.STOP);
        if (isActive()) {
            AppContext.getWallpaperState().getRenderer().onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            AppContext.getRenderHost().resumeModule(getSurfaceHolder());
        } else {
            AppContext.getRenderHost().pauseModule(getSurfaceHolder());
        }
        stateMachine.getState().onVisibilityChanged(visible);
    }

    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
            int xPixelOffset, int yPixelOffset) {
        AppContext.getRenderHost().onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset,
                yPixelOffset);
    }

    @Override
    public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
        return stateMachine.getState().sendCommand(action, x, y, z, extras, resultRequested);
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        stateMachine.getState().onTouchEvent(event);
    }
}
