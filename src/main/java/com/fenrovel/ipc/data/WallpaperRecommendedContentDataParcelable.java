package com.fenrovel.ipc.data;

import android.os.Parcel;

/**
 * A recommended wallpaper.
 */
public class WallpaperRecommendedContentDataParcelable extends ContentDataParcelable {
    public WallpaperRecommendedContentDataParcelable() {
    }

    public WallpaperRecommendedContentDataParcelable(String id, String path) {
        super(id, path);
    }

    public WallpaperRecommendedContentDataParcelable(Parcel in) {
        super(in);
    }

    @Override
    protected String typeName() {
        return "wallpaper_recommended";
    }
}
