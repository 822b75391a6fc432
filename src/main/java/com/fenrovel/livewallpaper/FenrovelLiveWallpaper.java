package com.fenrovel.livewallpaper;

import android.service.wallpaper.WallpaperService;

import app.wallpaper.AppContext;

/**
 * The live wallpaper the system binds. The wallpaper module is started with the service, before
 * its first engine, creates the engines and is destroyed with the service.
 */
public class FenrovelLiveWallpaper extends WallpaperService {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.getWallpaperState().startModule();
    }

    @Override
    public void onDestroy() {
        AppContext.getWallpaperState().destroyModule();
        super.onDestroy();
    }

    @Override
    public Engine onCreateEngine() {
        return AppContext.getWallpaperState().onCreateEngine(this);
    }
}
