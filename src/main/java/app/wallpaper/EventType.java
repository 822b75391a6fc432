package app.wallpaper;

/**
 * The event names the render engine calls Java with. A name without a constant of its own is
 * empty: it goes to the event plugin of that name.
 */
public enum EventType {
    empty,
    engine_function,
    battery_change,
    music,
    recorder,
    on_key_down,
    open_edittext,
    persist,
    share_link_to_wx,
    lua_notify_show;

    public static EventType fromName(String name) {
        try {
            return valueOf(name);
        } catch (Exception e) {
            return empty;
        }
    }
}
