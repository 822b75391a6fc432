/*
 * The notification layout id is assigned in the static block, so it is not inlined as a constant.
 */
package app.wallpaper;

public final class NotificationLayoutIds {

    /**
     *  layout resource
     */
    public static final int selrorix_quarter_notification;

    static {

        selrorix_quarter_notification    = 0x7f030009;

    }

}
