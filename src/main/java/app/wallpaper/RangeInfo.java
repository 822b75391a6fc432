package app.wallpaper;

/**
 * The failure of a download task, with its ErrorType; serializable so the download service can hand
 * it to a client in an Intent extra.
 */
public class RangeInfo extends Exception {
    public RangeInfo(ErrorType type) {
        super(type.name());
    }

    public RangeInfo(ErrorType type, Throwable cause) {
        super(type.name(), cause);
    }
}
