package app.wallpaper;

/**
 * Reads int values by key. getIntValue takes an extra int argument.
 */
public interface KeyValueReader {

    public int getValue(String key);

    public int getIntValue(String key, int i);

}
