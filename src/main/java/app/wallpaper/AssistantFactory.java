package app.wallpaper;

/**
 * Makes the wallpaper assistant; sync tells it to show papers in the wallpaper process as well.
 */
public final class AssistantFactory {
    private AssistantFactory() {
    }

    public static WallpaperAssistant create(boolean sync) {
        return new WallpaperAssistant(sync);
    }
}
