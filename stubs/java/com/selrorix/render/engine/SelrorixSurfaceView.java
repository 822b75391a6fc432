/*
 * Stand-in for the render engine library's SelrorixSurfaceView (com.selrorix.render.engine): the
 * native renderer is not available here. This stand-in is a SurfaceView that is also the engine: on
 * every surface it is given (its own, or the wallpaper's through surfaceCreated) it draws the image
 * named by the loaded action's res_path (a file, the first image file in a folder or in a zip), or else one
 * solid colour, which engine_event_set_background_color sets. engine_event_capture_screen writes
 * the drawn frame to a file.
 */
package com.selrorix.render.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.selrorix.plugin.card.impl.action.IAction;
import com.selrorix.plugin.card.impl.action.IActionMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SelrorixSurfaceView extends SurfaceView implements IRenderEngine, SurfaceHolder.Callback {
    private final List<SurfaceHolder> surfaces = new CopyOnWriteArrayList<>();
    private volatile Bitmap image;
    private volatile int color = Color.BLACK;
    private volatile boolean paused;
    private volatile boolean touchEnabled = true;

    public SelrorixSurfaceView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    @Override
    public void loadData(IAction[] actions) {
        image = actions != null && actions.length > 0 && actions[0] instanceof IActionMap
                ? decode((IActionMap) actions[0]) : null;
        draw();
    }

    @Override
    public void callback(IAction[] actions) {
        if (actions != null && actions.length > 0 && actions[0] instanceof IActionMap) {
            Bitmap pushed = decode((IActionMap) actions[0]);
            if (pushed != null) {
                image = pushed;
                draw();
            }
        }
    }

    private static Bitmap decode(IActionMap map) {
        String path = map.getString("res_path", null);
        if (path == null) {
            return null;
        }
        File file = new File(path);
        String root = map.getString("root_path", null);
        if (!file.exists() && root != null) {
            file = new File(root, path);
        }
        File[] files = file.isDirectory() ? file.listFiles() : new File[]{file};
        if (files != null) {
            for (File f : files) {
                Bitmap bitmap = f.isFile() ? decodeFile(f) : null;
                if (bitmap != null) {
                    return bitmap;
                }
            }
        }
        return null;
    }

    /** The image in the file, or the first image entry when the file is a zip. */
    private static Bitmap decodeFile(File file) {
        Bitmap bitmap = null;
        try (InputStream in = new FileInputStream(file)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
        if (bitmap != null) {
            return bitmap;
        }
        try (ZipFile zip = new ZipFile(file)) {
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                if (!entry.isDirectory()) {
                    try (InputStream in = zip.getInputStream(entry)) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                    if (bitmap != null) {
                        return bitmap;
                    }
                }
            }
        } catch (IOException e) {
            // not a zip either
        }
        return null;
    }

    private void draw() {
        if (paused) {
            return;
        }
        for (SurfaceHolder holder : surfaces) {
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                try {
                    drawFrame(canvas);
                } finally {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    private void drawFrame(Canvas canvas) {
        Bitmap shown = image;
        if (shown != null) {
            canvas.drawBitmap(shown, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
        } else {
            canvas.drawColor(color);
        }
    }

    @Override
    public IActionMap callEngine(IActionMap map, boolean sync) {
        String action = map.getAction();
        if ("engine_event_set_background_color".equals(action)) {
            setBackgroundColor(number(map, "r"), number(map, "g"), number(map, "b"), number(map, "a"));
        } else if ("engine_event_capture_screen".equals(action)) {
            captureScreen(map.getString("path", null), map.getString("type", null), 100, 0);
        } else if ("engine_event_set_touch_enable".equals(action)) {
            setTouchEnabled(map.getBoolean("enabled", true));
        }
        return null;
    }

    private static float number(IActionMap map, String key) {
        return Float.parseFloat(map.getString(key, "0"));
    }

    @Override
    public void setBackgroundColor(float r, float g, float b, float a) {
        color = Color.argb(Math.round(a * 255), Math.round(r * 255), Math.round(g * 255), Math.round(b * 255));
        draw();
    }

    /** Writes the frame as drawn on a surface of the view's size (or 1x1) to path, as PNG or JPEG. */
    @Override
    public boolean captureScreen(String path, String type, int quality, int prefixSize) {
        if (path == null) {
            return false;
        }
        Bitmap frame = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        drawFrame(new Canvas(frame));
        try (FileOutputStream out = new FileOutputStream(path)) {
            return frame.compress("jpg".equals(type) ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG,
                    quality, out);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return touchEnabled;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!surfaces.contains(holder)) {
            surfaces.add(holder);
        }
        draw();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceCreated(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaces.remove(holder);
    }

    @Override
    public void pauseModule(SurfaceHolder holder) {
        paused = true;
    }

    @Override
    public void pauseModule(SurfaceHolder holder, boolean isOrientationChange) {
        paused = true;
    }

    @Override
    public void resumeModule(SurfaceHolder holder) {
        paused = false;
        draw();
    }

    public void pauseModule() {
        pauseModule(getHolder());
    }

    public void pauseModule(boolean isLock) {
        pauseModule(getHolder(), isLock);
    }

    public void resumeModule() {
        resumeModule(getHolder());
    }

    @Override
    public void callEngineWith(IActionMap actionMap, boolean block) {
        callEngine(actionMap, block);
    }

    // The stand-in has no sound, offsets, display modes, translucency or memory modes to set.
    @Override
    public void setVolume(double volume) {
    }

    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
            int xPixelOffset, int yPixelOffset) {
    }

    @Override
    public void setDisplayMode(int mode) {
    }

    @Override
    public void setTranslucent(boolean translucent) {
    }

    @Override
    public void setSoundEnabled(boolean enabled) {
    }

    @Override
    public void setMemorySavingMode(boolean enabled) {
    }
}
