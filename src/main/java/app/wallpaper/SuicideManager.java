/*
 * Decides when the process may end itself. Started activities and services, plus the manager
 * itself during keepLive, are held as "suicide factors". Adding a factor cancels any pending
 * check. Removing one schedules SuicideCheckTask, which ends the process only if the set is then
 * empty. The manager also tracks the currently resumed activity for other code and offers forced,
 * graceful and per-source kills.
 */
package app.wallpaper;

import android.app.Activity;
import android.app.Service;
import android.os.Process;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SuicideManager extends ModuleBase implements ActivityTracker {
    private Logger log = LoggerFactory.getLogger(SuicideManager.class);

    /**
     * Holds started activities and services and, during keepLive, the manager itself; the process
     * may end only while this set is empty.
     */
    private final Set suicideFactors = new HashSet() ;
    /**
     * Entries are cast to LifecycleListener when the process is being ended.
     */
    private final Set forceKillTargets = new HashSet() ;
    private Activity resumedActivity = null;
    private Runnable suicideCheck = new SuicideCheckTask(this);
    private Runnable keepLiveTask = new RemoveFactorTask(this);

    private void addSuicideFactor(Object factor)
    {
        this.log.info("addSuicideFactor {}", factor);
        this.suicideFactors.add(factor);
        // A new factor cancels a pending check, so a kill scheduled by an earlier removal does not
        // fire while something is running again.
        TaskScheduler.getInstance().cancel(this.suicideCheck);
    }

    void removeSuicideFactor(Object factor)
    {
        this.log.info("removeSuicideFactor {}", factor);
        this.suicideFactors.remove(factor);
        this.forceKillTargets.remove(factor);
        // an active cover app keeps the process alive
        if ((!AppContext.getLockScreenProvider().hasCoverApp()) || ((AppContext.getLockScreenProvider().hasCoverApp()) && (!AppContext.getLockScreenProvider().isEnable()))) {
            TaskScheduler.getInstance().postDelayed(this.suicideCheck, 5000L);
        }
    }

    /**
     * gracefully picks onStop, otherwise onStart, for each target. Failures in the loop or the
     * statistic are only logged, and the process exits regardless.
     */
    void killProcesses(boolean gracefully) {
        try {
            Iterator iterator = forceKillTargets.iterator();
            while (true)  {
                if (!iterator.hasNext())
                    break;
                LifecycleListener listener = (LifecycleListener) iterator.next();
                log.info("forceKill:{} gracefully:{} ", listener, gracefully);
                if (gracefully)
                    listener.onStop();
                else {
                    listener.onStart();
                }
            }
            StatisticData statData = UaStatistics.currentMap().put("flag", Boolean.valueOf(gracefully));
            UaStatistics.log(StatsEvent.dev_exit, statData);
        } catch (Exception e) {
            log.error(LogOwner.nibaogang, e);
        }

        System.exit(0);
        Process.killProcess(Process.myPid());
    }

    final boolean canBeKill() {
        try {
            int size = suicideFactors.size();
            log.debug("canBeKill() size={}", size);
            for (Object item : suicideFactors) {
                log.debug("suicideFactor:{}", item);
            }
        }catch (Exception e){
            log.error(LogOwner.nibaogang,e);
        };
        // Only the debug logging is guarded; the result is simply whether the set is empty.
        return this.suicideFactors.isEmpty();
    }

    @Override
    public Activity getActivity() {
        return this.resumedActivity;
    }

    @Override
    public void onActivityStart(Activity activity)
    {
        log.debug("[onActivityStart()] [this:{}] [activity:{}]", this, activity);
        addSuicideFactor(activity);
    }

    @Override
    public void onServiceStart(Service service)
    {
        addSuicideFactor(service);
    }

    @Override
    public void forceKill(LogOwner owner)
    {
        // Only that one owner constant may force a kill; any other throws a RuntimeException
        // naming the owner.
        if (LogOwner.caoyundeng != owner) {
            throw new RuntimeException("no_permition_by_" + owner);
        }
        this.log.debug("forceKill() start");
        killProcesses(false);
        this.log.debug("forceKill() end.");
    }

    @Override
    public void keepLive(boolean keep)
    {
        this.log.info("keepLive {}", Boolean.valueOf(keep));
        if (keep) {
            // hold the process for a minute, then drop this factor again
            addSuicideFactor(this);
            // Cancelling before rescheduling restarts the hold on each keepLive(true), so repeated
            // calls extend it.
            TaskScheduler.getInstance().cancel(this.keepLiveTask);
            TaskScheduler.getInstance().scheduleDelayed(this.keepLiveTask, 60000L);
        }else {
            // false drops the hold at once and, subject to the cover-app rule, schedules the
            // check.
            removeSuicideFactor(this);
        }
    }

    @Override
    public void onKillGracefully()
    {
        log.debug("onKillGracefully() start.");
        try {
            // Activities among the factors are finished and services stopped first; then the
            // process is ended with gracefully true.
            for (Object object : suicideFactors) {
                log.info("onKillGracefully {}", object);
                if ((object instanceof Activity)) {
                    ((Activity)object).finish();
                }else if ((object instanceof Service)) {
                    ((Service)object).stopSelf();
                }
            }
        }catch (Exception e){
            log.error(LogOwner.nibaogang,e);
        }
        killProcesses(true);
        log.debug("onKillGracefully() end.");
    }

    @Override
    public synchronized void onActivityResume(Activity activity)
    {
        this.log.info("onActivityResume {}", activity);
        this.resumedActivity = activity;
    }

    @Override
    public void onServiceStop(Service service)
    {
        removeSuicideFactor(service);
    }

    @Override
    public void killLockscreen() {
        // Kills the lock-screen process using the pid that the status provider reports for that
        // launch source.
        Process.killProcess(AppContext.getStatusProvider().getPid(LaunchSource.lockscreen));
    }

    @Override
    public synchronized void onActivityPause(Activity activity)
    {
        log.info("onActivityPause {}", activity);
        // A pause clears the field only when it is for the activity last resumed, so a late pause
        // of an older activity does not erase a newer one.
        if (activity == this.resumedActivity)
            this.resumedActivity = null;
    }

    @Override
    public void killWallpaper() {
        Process.killProcess(AppContext.getStatusProvider().getPid(LaunchSource.wallpaper));
    }

    @Override
    public void onActivityStop(Activity activity)
    {
        log.debug("onActivityStop()");
        removeSuicideFactor(activity);
    }

    @Override
    public ModuleName moduleName()
    {
        return ModuleName.suicide_manager;
    }
}
