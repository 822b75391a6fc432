/*
 * A marker interface with no members, usable only as a type tag.
 */
package app.wallpaper;

public interface EmptyTag {
}
