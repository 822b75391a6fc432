/*
 * Decodes bitmaps at a size, encodes bytes to text, and loads wallpaper info.
 */
package app.wallpaper;

import android.graphics.Bitmap;

public interface ImageLoader {
    Bitmap decodeBitmap(String path, int width, int height);

    String encodeToString(byte[] data, boolean flag);

    WallpaperInfo load(String path);
}
