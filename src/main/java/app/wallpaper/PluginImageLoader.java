package app.wallpaper;

/**
 * The image loader a plugin factory hands out.
 */
public interface PluginImageLoader {
}
