package app.wallpaper;

/**
 * Work of a periodic broadcast: a TIMER trigger of the task provider (which runs the timing task at
 * most once per 20 minutes).
 */
public class RefreshTask implements Runnable {
    @Override
    public void run() {
        AppContext.getTaskService().onTrigger(LockEventType.TIMER);
    }
}
