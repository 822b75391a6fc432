package app.wallpaper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A map of named values (statistics events, registered plugins). get(null) answers null.
 */
public class EventData extends HashMap {

    public Set keys() {
        return keySet();
    }

    public Map toMap() {
        return this;
    }
}
