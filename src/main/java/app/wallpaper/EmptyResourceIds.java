/*
 * Declares no members, and being final it cannot be subclassed.
 */
package app.wallpaper;

public final class EmptyResourceIds {
}
