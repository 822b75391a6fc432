/*
 * Animation resource ids are assigned in the static block, so callers read them at run time
 * instead of inlining them.
 */
package app.wallpaper;

public final class AnimationIds {

    /**
     *  animation of view
     */
    public static final int selrorix_slide_in_left;
    public static final int selrorix_slide_out_right;

    static {

        selrorix_slide_in_left           = 0x7f040002;
        selrorix_slide_out_right         = 0x7f040003;

    }

}
