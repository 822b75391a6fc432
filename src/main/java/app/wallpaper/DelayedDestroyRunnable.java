package app.wallpaper;

class DelayedDestroyRunnable implements Runnable {
    final LiveWallpaperService owner;

    DelayedDestroyRunnable(LiveWallpaperService service) {
        owner = service;
    }

    @Override
    public void run() {
        if (owner.destroyed) {
            ProcessHelper helper = AppContext.getProcessHelper();
            helper.release();
        }
    }
}
