/*
 * A statistic map that ignores every value: put returns the map itself, while getData and withName
 * return null.
 */
package app.wallpaper;

public class NullUaMap implements StatisticData {
    NullUaMap() {
    }

    public StatisticData put(String key, Object value) {
        return this;
    }

    public EventData getData() {
        return null;
    }

    public StatisticData withName(String type) {
        return null;
    }
}
