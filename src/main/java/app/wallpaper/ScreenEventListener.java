package app.wallpaper;

/**
 * Subscriber of the lock screen's showing and visible state on the event bus.
 */
public class ScreenEventListener implements EventBus.Subscriber {
    private static final Logger log = LoggerFactory.getLogger(ScreenEventListener.class);

    @Override
    public void onEvent(Object event) {
        if (event instanceof EventMessage) {
            log.debug("lock screen state {}", event);
        }
    }
}
