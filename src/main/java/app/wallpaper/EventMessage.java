package app.wallpaper;

/**
 * Lock screen state posted on the event bus: whether the lock screen is showing (false when it
 * pauses) and whether its view is visible.
 */
public class EventMessage {
    private final boolean showing;
    private final boolean visible;

    public EventMessage(boolean showing, boolean visible) {
        this.showing = showing;
        this.visible = visible;
    }

    public boolean isShowing() {
        return showing;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public String toString() {
        return "EventMessage{showing=" + showing + ", visible=" + visible + "}";
    }
}
