package app.wallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Watches the network for the download manager. getCount is the current network type: 1 Wi-Fi,
 * 2, 4 or 8 mobile (2G, 3G, 4G and later), 16 none. A connectivity change asks the manager for a
 * refresh (debounced); reset then reads the type again and tells the manager the old and new type.
 */
public class DownloadStorage implements CycleController {
    private final Logger log = LoggerFactory.getLogger(DownloadStorage.class);
    private final DownloadManager manager;
    private int count;

    public DownloadStorage(DownloadManager manager) {
        this.manager = manager;
        AppContext.getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DownloadStorage.this.manager.scheduleRefresh();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * True: the monitor listens for network changes from its creation on.
     */
    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public synchronized int getCount() {
        if (count == 0) {
            count = readNetworkType();
        }
        return count;
    }

    @Override
    public void reset() {
        int previous;
        int current;
        synchronized (this) {
            previous = count;
            count = 0;
            current = getCount();
        }
        log.debug("[reset] [network:{}->{}]", previous, current);
        if (previous != 0 && previous != current) {
            manager.onNetworkChanged(previous, current);
        }
    }

    private static int readNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 16;
        } else if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 1;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 4;
            default:
                return 8;
        }
    }
}
