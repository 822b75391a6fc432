/*
 * Called with the new width and height when a dimension changes.
 */
package app.wallpaper;

public interface DimensionListener {
    void onDimensionChanged(int width, int height);
}
