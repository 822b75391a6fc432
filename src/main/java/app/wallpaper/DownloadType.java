package app.wallpaper;

/**
 * What a download fetches; the type decides the networks and dialogs a task allows.
 */
public enum DownloadType {
    apk,
    wallpaper,
    thumbnail
}
