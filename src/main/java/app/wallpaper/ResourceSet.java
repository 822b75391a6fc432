package app.wallpaper;

/**
 * The resources a card data source holds.
 */
public interface ResourceSet {
}
