package com.fenrovel.component.wallpaper.jni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import app.wallpaper.AppContext;
import app.wallpaper.BatteryChangeTrigger;

/**
 * Tells the render engine the battery level (a battery_change "change" action with its power in
 * percent) while switched on: switchOn listens to the battery broadcasts, switchOff stops; pause
 * keeps listening but sends nothing until resume, which sends the last level.
 */
public class BatteryChangeReceiver extends BroadcastReceiver {
    private static final BatteryChangeReceiver INSTANCE = new BatteryChangeReceiver();

    private boolean registered;
    private boolean paused;
    private int power = -1;

    public static BatteryChangeReceiver getInstance() {
        return INSTANCE;
    }

    public synchronized void switchOn() {
        if (!registered) {
            registered = true;
            AppContext.getContext().registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
    }

    public synchronized void switchOff() {
        if (registered) {
            registered = false;
            AppContext.getContext().unregisterReceiver(this);
        }
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
        send();
    }

    @Override
    public synchronized void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        if (level >= 0 && scale > 0) {
            power = level * 100 / scale;
            send();
        }
    }

    private void send() {
        if (!paused && power >= 0) {
            AppContext.getRenderHost().applyWallpaperRequest(new BatteryChangeTrigger("change", power));
        }
    }
}
