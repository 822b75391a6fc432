package app.wallpaper;

/**
 * The keyguard's screen state as the keyguard handler reports it: 1 once the keyguard view is
 * detached (unlocked), 4 once the screen is off.
 */
public class ScreenStateManager {
    private static final Logger log = LoggerFactory.getLogger(ScreenStateManager.class);
    private volatile int state;

    public void setState(int state) {
        log.info("screen state {} -> {}", this.state, state);
        this.state = state;
    }
}
