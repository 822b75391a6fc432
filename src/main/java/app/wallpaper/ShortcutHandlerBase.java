package app.wallpaper;

/**
 * Empty abstract base with no members.
 */
abstract class ShortcutHandlerBase {
}
