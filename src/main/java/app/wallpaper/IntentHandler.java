/*
 * Receives Android intents and lifecycle calls, and exposes its intent and its ServiceCallbacks
 * panel.
 */
package app.wallpaper;

import android.content.Intent;

public interface IntentHandler {
    Intent getIntent2();

    ServiceCallbacks getPanel();

    void onCreate();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onReceive(Intent intent);
}
