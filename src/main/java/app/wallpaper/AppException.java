/*
 * A checked exception with an empty constructor and one that takes a message and a cause.
 */
package app.wallpaper;

public class AppException extends Exception {
    private static final long serialVersionUID = -6532100652537105096L;

    public AppException() {
    }

    public AppException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
