/*
 * Forwards each Android service lifecycle call to one ServiceCallbacks object, which is created
 * and attached in attachBaseContext. That step runs before onCreate, so every later forwarded call
 * depends on it. Where a super call exists it runs before forwarding, except in onDestroy, where
 * the callbacks run first.
 */
package com.selrorix;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

import app.wallpaper.AppContext;
import app.wallpaper.LockerService;
import app.wallpaper.ServiceCallbacks;

/**
 * The Android service of a module: every lifecycle call goes to its ServiceCallbacks. By default
 * those are the lockscreen provider's locker service handler, or a new app.wallpaper.LockerService
 * when the provider has none.
 */
public class LService extends Service {
    private ServiceCallbacks callbacks;

    /**
     * Subclasses may override this to supply other callbacks. It is called from attachBaseContext,
     * and the default never returns null because it falls back to a new LockerService.
     */
    protected ServiceCallbacks createCallbacks() {
        ServiceCallbacks handler = AppContext.getLockScreenProvider().getLockerServiceHandler();
        return handler != null ? handler : new LockerService();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The callbacks are created here rather than in onCreate so they already exist, attached
        // to the base context and this service, before any other lifecycle method forwards to
        // them.
        callbacks = createCallbacks();
        callbacks.attach(base, this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        callbacks.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return callbacks.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return callbacks.onBind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return callbacks.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        callbacks.onRebind(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        callbacks.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        callbacks.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        callbacks.onTrimMemory(level);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        callbacks.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        // The callbacks clean up before super.onDestroy, which reverses the order used in
        // onCreate.
        callbacks.onDestroy();
        super.onDestroy();
    }
}
