/*
 * Holds view and layout resource ids. text_layout is a compile-time constant that is inlined into
 * callers, while the ids assigned in the static block are read at run time.
 */
package app.wallpaper;

public final class LayoutIds {

    /**
     *  view ids
     */

    public static final int description;
    public static final int image_background;
    public static final int image_left;
    public static final int image_right;
    public static final int relativelayout;
    public static final int text_layout = 0x7f0a0030;
    public static final int title;

    /**
     *  layout resource
     */
    public static final int lock_container = R.layout.lock_container;

    static {

        // Each blank static final must be assigned exactly once before class initialisation ends,
        // and each one is set here.
        description               = 0x7f0a0033;
        image_background         = 0x7f0a002e;
        image_left                = 0x7f0a002f;
        image_right               = 0x7f0a0031;
        relativelayout            = 0x7f0a002d;
        title                    = 0x7f0a0032;

    }

}
