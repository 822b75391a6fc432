/*
 * A read-only long sequence that also exposes the low and high 32-bit halves of each value.
 */
package app.wallpaper;

public interface LongList {
    int size();

    long getLong(int index);

    int getLowInt(int index);

    int getHighInt(int index);
}
