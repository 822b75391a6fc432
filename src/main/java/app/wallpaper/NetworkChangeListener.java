package app.wallpaper;

/**
 * Told when the network type changes; true when the change was handled.
 */
public interface NetworkChangeListener {
    boolean onNetworkChanged(int previousType, int currentType);
}
