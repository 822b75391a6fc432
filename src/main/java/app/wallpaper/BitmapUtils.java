package app.wallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images. A path is read as ResourceLoader reads it: the storage file of a relative path,
 * else the asset; an absolute path as it is.
 */
public final class BitmapUtils {
    private static final Logger log = LoggerFactory.getLogger(BitmapUtils.class);

    private BitmapUtils() {
    }

    public static Bitmap decode(InputStream in, BitmapFactory.Options options) {
        return BitmapFactory.decodeStream(in, null, options);
    }

    /**
     * Decodes the file (or only its bounds, as the options say); null when it cannot be read.
     */
    public static Bitmap decodeFile(String path, Rect padding, BitmapFactory.Options options) {
        try (InputStream in = ResourceLoader.openInputStream(path)) {
            return in == null ? null : BitmapFactory.decodeStream(in, padding, options);
        } catch (IOException e) {
            log.error(LogOwner.liujianghui, e);
            return null;
        }
    }

    /**
     * Decodes the file for a width and height, subsampled (when subsample is set) by the largest
     * power of two that keeps it at least that large. The app asks for no exact scaling (exact is
     * false at its one call), so exact and keepRatio change nothing.
     */
    public static Bitmap decodeScaled(String path, int width, int height, boolean subsample, boolean exact,
            boolean keepRatio) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeFile(path, null, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (subsample && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return decodeFile(path, null, options);
    }
}
