/*
 * Answers a Bundle with a reply Bundle, and hears connect and disconnect.
 */
package app.wallpaper;

import android.os.Bundle;

public interface BundleCallback {
    Bundle handle(Bundle bundle);

    void onConnect();

    void onDisconnect();
}
