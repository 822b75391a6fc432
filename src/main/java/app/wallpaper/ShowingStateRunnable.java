/*
 * Main-looper task that runs the engine's switch to the showing or paused state.
 */
package app.wallpaper;

class ShowingStateRunnable implements Runnable {
    final InitializingEngine engine;

    ShowingStateRunnable(InitializingEngine initializingEngine) {
        engine = initializingEngine;
    }

    @Override
    public void run() {
        engine.changeToShowingState();
    }

}
