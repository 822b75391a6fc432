package app.wallpaper;

/**
 * Set of yes-or-no checks on a string value.
 */
public interface StringPredicate {
    boolean addMyPaper(String value, boolean defaultValue);

    boolean isAllowed(String value);

    boolean isEmpty(String value);

    boolean isSupported(String value);

    boolean removeMyPaper(String value);
}
