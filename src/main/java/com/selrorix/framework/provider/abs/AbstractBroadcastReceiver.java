/*
 * Wraps every broadcast handled by a subclass. onReceive is final and times handleReceive, logging
 * an error banner when it takes over 1000 ms, and it logs any Exception instead of letting it
 * escape the receiver.
 */
package com.selrorix.framework.provider.abs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.wallpaper.LogOwner;
import app.wallpaper.Logger;
import app.wallpaper.LoggerFactory;

public abstract class AbstractBroadcastReceiver extends BroadcastReceiver {
    private Logger logger = LoggerFactory.getLogger(AbstractBroadcastReceiver.class);

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            long startTime = System.currentTimeMillis();
            handleReceive(context, intent);
            long usedTime = System.currentTimeMillis() - startTime;
            // usedTime comes from wall-clock readings; for example, 1200 ms triggers the banner,
            // while exactly 1000 ms does not.
            if (usedTime > 1000) {
                logger.error(LogOwner.nibaogang, "************************************************************");
                logger.error(LogOwner.nibaogang, "******你是一个大坏蛋，占用广播的onReceive时间太长了******  {}", this);
                logger.error(LogOwner.nibaogang, "************************************************************");
            }
        } catch (Exception e) {
            logger.error(LogOwner.nibaogang, "", e);
        }
    }

    public abstract void handleReceive(Context context, Intent intent);
}
