/*
 * Supplies the single EventType value that serves as its card data.
 */
package app.wallpaper;

public interface CardHolder {
    EventType getCardData();
}
