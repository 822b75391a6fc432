/*
 * Listens for phone-state and outgoing-call broadcasts so that an incoming call can take over the
 * screen. On ringing it asks the lock screen provider to hide the lock screen. When the line
 * returns to idle, it reopens the lock screen only if it was the one that hid it. Registration and
 * unregistration happen only when sync is enabled, so both calls must see the same setting.
 */
package com.selrorix.common.lib.util.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.selrorix.framework.provider.abs.AbstractBroadcastReceiver;

import app.wallpaper.AppContext;
import app.wallpaper.Logger;
import app.wallpaper.LoggerFactory;

public class PhoneBroadcastReceiver extends AbstractBroadcastReceiver {
    private static Logger logger = LoggerFactory.getLogger(PhoneBroadcastReceiver.class);
    /**
     * Set only when hideLockScreen reports that a showing lock screen was closed; cleared on the
     * next idle state.
     */
    private boolean wasRinging = false;

    private IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        intentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        return intentFilter;
    }

    public void register(Context context) {
        if (isSyncEnabled()) {
            PhoneBroadcastReceiver.logger.info("registerReceiver");
            context.registerReceiver(this, createIntentFilter());
        }
    }

    private boolean isSyncEnabled() {
        return AppContext.getStatusProvider().isSyncEnabled();
    }

    @Override
    public void handleReceive(Context context, Intent intent) {
        if ("android.intent.action.NEW_OUTGOING_CALL".equals(intent.getAction())) {
            logger.info("doReceive[action:ACTION_NEW_OUTGOING_CALL]");
        } else {
            String state = intent.getStringExtra("state");
            logger.info("doReceive[PHONE_STATE={}]", state);
            if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) { // 空闲
                // A call the user places, or one that rings while the device is unlocked, never
                // sets this flag, so going idle after it leaves the screen unlocked.
                if (wasRinging) { // 如果之前是响铃状态
                    wasRinging = false;
                    AppContext.getLockScreenProvider().openLockScreenActivity(null);
                }
            } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) { // 响铃
                if (AppContext.getLockScreenProvider().hideLockScreen()) {
                    wasRinging = true;
                }
            }
        }
    }

    public void unregister(Context context) {
        if (isSyncEnabled()) {
            logger.info("unregisterReceiver");
            try {
                context.unregisterReceiver(this);
            } catch (Throwable t) {
                logger.error("Failed to unregister the receiver", t);
            }
        }
    }
}
