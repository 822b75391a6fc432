package app.wallpaper;

/**
 * Compares two ints; each implementation decides what true means.
 */
public interface SizeComparator {
    boolean compare(int first, int second);
}
