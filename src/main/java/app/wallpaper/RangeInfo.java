package app.wallpaper;

/**
 * The failure of a download task, with its ErrorType; serializable so the download service can hand
 * it to a client in an Intent extra.
 */
public class RangeInfo extends Exception {
    private final ErrorType type;

    public RangeInfo(ErrorType type) {
        super(type.name());
        this.type = type;
    }

    public RangeInfo(ErrorType type, Throwable cause) {
        super(type.name(), cause);
        this.type = type;
    }

    public ErrorType getType() {
        return type;
    }
}
