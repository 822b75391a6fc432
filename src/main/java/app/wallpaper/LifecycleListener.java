/*
 * Told when something starts and when it stops.
 */
package app.wallpaper;

public interface LifecycleListener {
    void onStart();

    void onStop();
}
