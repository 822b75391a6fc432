package app.wallpaper;

import android.content.Context;
import android.os.Bundle;

/**
 * Session with start and end times, a count, visibility, settings and an extras Bundle.
 */
public interface WallpaperSession {
    void run(Context context);

    int getCount();

    long getEndTime();

    Bundle getExtras();

    SettingsInfo getInfo();

    long getStartTime();

    boolean isAllowed();

    void setExtras(Bundle extras);
}
