package app.wallpaper;

/**
 * What triggered a run of the timing task.
 */
public enum LockEventType {
    TIMER,
    NET_CHANGE,
    JAR_LOCK_SHOW;

    /**
     * Unknown or null names give TIMER.
     */
    public static LockEventType fromName(String name) {
        for (LockEventType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return TIMER;
    }
}
