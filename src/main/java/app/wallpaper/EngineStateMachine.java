/*
 * Keeps one StateHandler per EngineState, all built in the constructor with a reference back to
 * this machine, and starts on the handler for NULL. A transition calls onExit on the current
 * handler and then onEnter on the new one. PAUSE is served by ResumeState. requestState makes
 * every transition run on the main thread, posting to it when called from elsewhere.
 */
package app.wallpaper;

import android.os.Looper;

public class EngineStateMachine {

    private final StateHandler initState;
    private final StateHandler showingState;
    private final StateHandler pauseState;
    private final StateHandler stopState;

    private final StateHandler nullState;

    /**
     * Never null after construction; it starts as nullState and only switchTo replaces it.
     */
    private StateHandler currentState;

    public EngineStateMachine(WallpaperEngine context) {
        initState = new InitializingEngine(context, this);
        showingState = new ShowingState(context, this);
        pauseState = new ResumeState(context, this);
        stopState = new StoppedState(context, this);
        nullState = new SimpleWallpaperEngine(context, this);

        currentState = nullState;
    }

    /**
     * NULL and any unmatched value share the default branch, so both resolve to nullState.
     */
    private StateHandler stateFor(EngineState state) {
        StateHandler s;
        switch (state) {
        case INIT:
            s = initState;
            break;
        case SHOWING:
            s = showingState;
            break;
        case PAUSE:
            s = pauseState;
            break;
        case STOP:
            s = stopState;
            break;
        case NULL:
        default:
            s = nullState;
            break;
        }
        return s;
    }

    /**
     * The old handler exits before the new one enters; switching to the state already current
     * still runs its onExit and then its onEnter.
     */
    final void switchTo(EngineState state) {
        if (currentState != null)
            currentState.onExit();
        currentState = stateFor(state);
        currentState.onEnter();
    }

    /**
     * Falls back to nullState, so callers always get a non-null handler.
     */
    public StateHandler getState() {
        return currentState != null ? currentState : nullState;
    }

    public void requestState(final EngineState state) {
        // Inline on the main thread; from any other thread the switch is posted and happens later.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            switchTo(state);
        } else {
            TaskScheduler.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switchTo(state);
                }
            });
        }
    }
}
