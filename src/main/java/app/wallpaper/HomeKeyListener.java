/*
 * Receives home key presses, with short and long presses reported separately.
 */
package app.wallpaper;

public interface HomeKeyListener {
    void onHomePressed();

    void onHomeLongPressed();
}
