/*
 * Scheduled check that ends the process through the non-graceful path, but only when no suicide
 * factor remains.
 */
package app.wallpaper;

class SuicideCheckTask implements Runnable {
    final SuicideManager owner;

    SuicideCheckTask(SuicideManager suicideManager)  {
        owner = suicideManager;
    }

    @Override
    public void run()
    {
        if (owner.canBeKill())
            owner.killProcesses(false);
    }
}
