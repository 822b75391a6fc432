package com.selrorix.common.lib.core.daemon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Keeps a service alive without native code: while the daemon is wanted, an alarm starts the
 * service again every few minutes with isEiShow=true, which makes it restart its saved modules.
 */
public class LockScreenDaemon {
    static final long INTERVAL = 5 * 60 * 1000L;
    private static final LockScreenDaemon instance = new LockScreenDaemon();
    private boolean wanted;

    public static LockScreenDaemon getInstance() {
        return instance;
    }

    /**
     * Whether the service may run: always without the daemon, and with it only when alarms can be
     * set.
     */
    public boolean daemonCheck(Service service, boolean enabled) {
        wanted = enabled;
        return !enabled || service.getSystemService(Context.ALARM_SERVICE) != null;
    }

    public void startDaemon(Service service, String className) {
        if (wanted) {
            AlarmManager alarmManager = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + INTERVAL,
                    INTERVAL, restartIntent(service, className));
        }
    }

    /**
     * A service stopped with no module left cancels the daemon; otherwise the alarm brings it back.
     */
    public void stopDaemon(Service service, boolean finished) {
        if (finished) {
            AlarmManager alarmManager = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(restartIntent(service, service.getClass().getName()));
        }
    }

    private static PendingIntent restartIntent(Service service, String className) {
        Intent intent = new Intent();
        intent.setClassName(service, className);
        intent.putExtra("isEiShow", true);
        return PendingIntent.getService(service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
