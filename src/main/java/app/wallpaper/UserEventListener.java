package app.wallpaper;

import com.selrorix.plugin.card.impl.action.IActionMap;

/**
 * Subscriber of the user's actions (for instance the back key) sent on the event bus.
 */
public class UserEventListener implements EventBus.Subscriber {
    private static final Logger log = LoggerFactory.getLogger(UserEventListener.class);

    @Override
    public void onEvent(Object event) {
        if (event instanceof IActionMap) {
            log.debug("user event {} {}", ((IActionMap) event).getEvent(), ((IActionMap) event).getAction());
        }
    }
}
