/*
 * Delayed retry that saves the shell lock flag as enabled; the result of the save is ignored.
 */
package app.wallpaper;

class LockUsedTask implements Runnable {

    final WallpaperIpcStub outer;

    LockUsedTask(WallpaperIpcStub stub) {
        outer = stub;
    }

    @Override
    public void run() {
        NextKeyPrefs prefs = new NextKeyPrefs();
        prefs.setShellLockEnable(true);
    }

}
