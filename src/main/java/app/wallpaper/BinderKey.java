package app.wallpaper;

/**
 * The keys clients of the wallpaper IPC service register under; name() is the key.
 */
public enum BinderKey {
    lock_screen_client,
    from_other_app_client
}
