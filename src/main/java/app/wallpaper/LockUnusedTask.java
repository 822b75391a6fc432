/*
 * Delayed retry that saves the shell lock flag as disabled; the result of the save is ignored.
 */
package app.wallpaper;

class LockUnusedTask implements Runnable {

    final WallpaperIpcStub outer;

    LockUnusedTask(WallpaperIpcStub stub) {
        outer = stub;
    }

    @Override
    public void run() {
        NextKeyPrefs prefs = new NextKeyPrefs();
        prefs.setShellLockEnable(false);
    }
}
