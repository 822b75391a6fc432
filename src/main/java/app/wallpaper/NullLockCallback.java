/*
 * Empty CallbackMarker that LockScreenView installs when no lock callback is set for the password
 * view.
 */
package app.wallpaper;

public class NullLockCallback implements CallbackMarker {

}
