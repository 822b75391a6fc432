package app.wallpaper;

import android.os.Binder;
import android.os.IBinder;

/**
 * Binder of the download service. The app runs in one process, so a client always gets the
 * service's own binder and calls it directly.
 */
public abstract class DownloadServiceStub extends Binder implements IDownloadService {
    private static final String DESCRIPTOR = "app.wallpaper.IDownloadService";

    public DownloadServiceStub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static IDownloadService asInterface(IBinder binder) {
        return binder == null ? null : (IDownloadService) binder.queryLocalInterface(DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
