/*
 * Reports the outcome of a plugin update. runAndWait treats either method as completion.
 */
package app.wallpaper;

interface UpdateCallback {
    void onSuccess();

    void onFailure();
}
