package app.wallpaper;

import android.os.Binder;
import android.os.IBinder;

/**
 * The binder the task service hands to clients that bind it to keep it running.
 */
public class BinderFactory {
    public static IBinder create() {
        return new Binder();
    }
}
