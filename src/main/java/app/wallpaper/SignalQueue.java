package app.wallpaper;

/**
 * Tracks pending objects by count, added and removed as any Object.
 */
public interface SignalQueue {

    int size();

    void add(Object obj);

    void remove(Object obj);
}
