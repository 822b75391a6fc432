/*
 * Throttled periodic hook: a broadcast submits a RefreshTask to the TaskScheduler and, when
 * run_in_jar is enabled, starts the lockscreen module, but this happens at most once per 15
 * seconds.
 */
package app.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.selrorix.framework.provider.abs.AbstractBroadcastReceiver;

public class PeriodicReceiver extends AbstractBroadcastReceiver {
    /**
     * Static so that the throttle holds across receiver instances in one process.
     */
    private static long lastRunTime = 0;
    private Logger logger;

    public PeriodicReceiver() {
        this.logger = LoggerFactory.getLogger(PeriodicReceiver.class);
    }

    @Override
    public void handleReceive(Context context, Intent intent) {
        logger.debug("doReceive context:{},intent:{}", context, intent);
        long time = SystemClock.elapsedRealtime();
        logger.debug("time:{},runTime:{}", time, lastRunTime);
        // elapsedRealtime is monotonic, so wall-clock changes cannot bypass the throttle. A run at
        // 100000 ms blocks a broadcast at 110000 ms (gap 10000 < 15000), and skipped broadcasts do
        // not move lastRunTime. With lastRunTime at 0, broadcasts in the first 15 s after boot are
        // skipped too.
        if (time - lastRunTime < 15 * 1000) return;
        logger.debug("Product.lenovo:{}", false);
        lastRunTime = time;
        TaskScheduler.getInstance().submit(new RefreshTask());
        if (FeatureSwitch.run_in_jar.isEnabled()) {
            AppContext.getLockScreenProvider().startModule();
        }
    }
}
