/*
 * A read-only view of an int sequence: its length and the value at an index.
 */
package app.wallpaper;

public interface IntList {
    int size();

    int get(int index);
}
