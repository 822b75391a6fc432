/*
 * Delayed task that resets the status provider, but only if the service is still marked destroyed
 * when the task runs.
 */
package app.wallpaper;

class DelayedDestroyRunnable implements Runnable {
    final LiveWallpaperService owner;

    DelayedDestroyRunnable(LiveWallpaperService service) {
        owner = service;
    }

    @Override
    public void run() {
        if (owner.destroyed) {
            ApplicationStatus helper = AppContext.getStatusProvider();
            helper.reset();
        }
    }
}
