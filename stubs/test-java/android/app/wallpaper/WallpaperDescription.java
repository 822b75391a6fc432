package android.app.wallpaper;

/**
 * Stand-in for the platform's android.app.wallpaper.WallpaperDescription (API 36): Robolectric
 * 4.18.1's WallpaperManager shadow names the type, and the SDK 35 android-all the tests run on
 * lacks it, so WallpaperManager could not load without it. Nothing uses its members.
 */
public final class WallpaperDescription {
}
