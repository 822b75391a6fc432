package com.fenrovel.livewallpaper;

import android.service.wallpaper.WallpaperService;

import app.wallpaper.AppContext;

/**
 * The live wallpaper the system binds. The wallpaper module is started with the service, before
 * its first engine, and creates the engines.
 */
public class FenrovelLiveWallpaper extends WallpaperService {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.getWallpaperState().startModule();
    }

    @Override
    public Engine onCreateEngine() {
        return AppContext.getWallpaperState().onCreateEngine(this);
    }
}
