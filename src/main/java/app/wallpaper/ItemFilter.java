/*
 * Decides whether a given wallpaper item passes, returning true to accept it.
 */
package app.wallpaper;

public interface ItemFilter {
    boolean accept(WallpaperItem item);
}
