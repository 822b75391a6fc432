package com.selrorix.common.lib.abs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.wallpaper.IntentReceiver;

/**
 * A receiver that hands each broadcast to the IntentReceiver a module supplies; without one the
 * broadcast is dropped.
 */
public abstract class AbstractModuleReceiver extends BroadcastReceiver {

    public abstract IntentReceiver getIntentReceiver();

    @Override
    public void onReceive(Context context, Intent intent) {
        IntentReceiver receiver = getIntentReceiver();
        if (receiver != null) {
            receiver.onReceive(context, intent);
        }
    }
}
