/*
 * Supplies card data as an array of EventType values.
 */
package app.wallpaper;

public interface CardArrayHolder {
    EventType[] getCards();
}
