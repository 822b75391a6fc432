/*
 * Receives broadcasts and, for the provider sync action only, passes the intent to
 * ProviderStatusSync.syncProviderStatus; other actions are ignored. Exceptions are caught and
 * logged here, so they never reach the base class's own handler.
 */
package com.selrorix.framework.provider.receiver;

import android.content.Context;
import android.content.Intent;

import com.selrorix.framework.provider.abs.AbstractBroadcastReceiver;

import app.wallpaper.LogOwner;
import app.wallpaper.Logger;
import app.wallpaper.LoggerFactory;
import app.wallpaper.ProviderStatusSync;

public class ProviderReceiver extends AbstractBroadcastReceiver {
    private static Logger logger = LoggerFactory.getLogger(ProviderReceiver.class);

    @Override
    public void handleReceive(Context context, Intent intent) {
        try {
            if ("action.com.selrorix.provider.sync".equals(intent.getAction())) {
                ProviderStatusSync.syncProviderStatus(intent);
            }
        } catch (Exception e) {
            logger.info("MainLibFactory error");
            logger.error(LogOwner.nibaogang, "", e);
        }
    }
}
