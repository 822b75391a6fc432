package app.wallpaper;

import android.content.Context;
import android.os.Bundle;

/**
 * A task of the task service: it runs once its delay (ms) has passed and again every cycle
 * interval (ms), under its alarm request code; its state travels in the extras.
 */
public interface SelrorixTask {
    void run(Context context);

    int getRequestCode();

    long getDelay();

    Bundle getExtras();

    TaskType getInfo();

    long getCycleInterval();

    boolean isAllowed();

    void setExtras(Bundle extras);
}
