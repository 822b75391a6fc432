/*
 * Delayed task that removes the manager itself from its suicide factors, which ends a
 * keepLive(true) hold.
 */
package app.wallpaper;

class RemoveFactorTask implements Runnable {
    final SuicideManager owner;

    RemoveFactorTask(SuicideManager suicideManager)  {
        owner = suicideManager;
    }

    @Override
    public void run()
    {
        owner.removeSuicideFactor(owner);
    }
}
