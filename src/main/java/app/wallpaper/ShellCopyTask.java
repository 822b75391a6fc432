/*
 * Posted task that runs the service's plugin copy and the notification to the other-app client.
 */
package app.wallpaper;

class ShellCopyTask implements Runnable {

    final WallpaperIpcStub outer;

    ShellCopyTask(WallpaperIpcStub stub) {
        outer = stub;
    }

    @Override
    public void run() {
        outer.owner.notifyShellCopyModule();
    }
}
