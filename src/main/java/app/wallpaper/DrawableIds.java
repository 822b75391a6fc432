package app.wallpaper;

/**
 * Only selrorix_livewallpaper is a compile-time constant and is inlined into callers.
 */
public final class DrawableIds {

    /**
     *  drawable resource
     */
    public static final int icon;
    public static final int selrorix_livewallpaper = 0x7f020022;
    public static final int notification_default_bg_white;

    static {

        icon                      = 0x7f020011;
        notification_default_bg_white = 0x7f02001e;

    }

}
