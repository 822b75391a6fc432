package app.wallpaper;

/**
 * The values of one statistics event, filled by put and handed to the event sender as getData().
 */
public interface StatisticData {
    StatisticData put(String key, Object value);

    EventData getData();
}
