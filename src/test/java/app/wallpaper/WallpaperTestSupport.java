package app.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * What the wallpaper tests play of the system: a surface drawn into a bitmap, the system's
 * attaching of an engine, and paper zips as a partner delivers them.
 */
final class WallpaperTestSupport {
    private WallpaperTestSupport() {
    }

    /** A wallpaper surface whose canvas draws into a bitmap. */
    static class BitmapSurfaceHolder implements SurfaceHolder {
        final Bitmap bitmap;

        BitmapSurfaceHolder(int width, int height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        @Override public Canvas lockCanvas() { return new Canvas(bitmap); }
        @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        @Override public void unlockCanvasAndPost(Canvas canvas) { }
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
        @Override public boolean isCreating() { return false; }
        @Override public Surface getSurface() { return null; }
        @Override public void addCallback(Callback callback) { }
        @Override public void removeCallback(Callback callback) { }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
    }

    /** Attaches the engine as the wallpaper system would (not as a preview). */
    static void attach(WallpaperService.Engine engine) throws Exception {
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        Object wrapper = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe,
                Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
        ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper);
    }

    /** Creates the engine's surface and shows it, as the system does for a visible wallpaper. */
    static void show(WallpaperService.Engine engine, SurfaceHolder holder) throws Exception {
        attach(engine);
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, 1, holder.getSurfaceFrame().width(), holder.getSurfaceFrame().height());
        setVisible(engine, true);
    }

    static void setVisible(WallpaperService.Engine engine, boolean visible) {
        ReflectionHelpers.setField(engine, "mReportedVisible", visible);
        engine.onVisibilityChanged(visible);
    }

    /** Runs the main looper until the engine's state is of the class (10 s at most). */
    static void awaitState(WallpaperService.Engine engine, Class<?> state) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            EngineStateMachine machine = ReflectionHelpers.getField(engine, "stateMachine");
            if (state.isInstance(machine.getState())) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("engine never reached " + state.getSimpleName());
    }

    static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Stores the source of a paper (with a type, or none), as the paper list saves it. */
    static void saveSource(String id, String type) {
        WallpaperInfo source = new WallpaperInfo();
        source.setId(id);
        source.setType(type);
        WallpaperSourceStore.save(source, false);
    }

    /** A paper zip as partners deliver it: its wallpaper item file and an image of one colour. */
    static File paperZip(File file, String id, int color) throws IOException {
        file.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("wallpaper_item_" + id + "_en_US.xml"));
            zip.write(("<wallpaper id=\"" + id + "\"/>").getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("bg.png"));
            zip.write(png(color));
        }
        return file;
    }
}
