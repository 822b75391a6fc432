package app.wallpaper;

/**
 * The password panel's view: its level is its visibility (View.VISIBLE shows it, View.GONE hides
 * it). Implemented by a View.
 */
public interface PasswordView {
    void setPasswordListener(PasswordCallback listener);

    void setLevel(int level);

    int getLevel();

    void setLockCallback(CallbackMarker callback);

    void setFilter(FilterCallback filter);
}
