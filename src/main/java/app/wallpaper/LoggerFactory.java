/*
 * Each call makes a new Logger, tagged with the class's simple name or the given name.
 */
package app.wallpaper;

public class LoggerFactory {
    public static Logger getLogger(Class<?> owner) {
        return new Logger(owner.getSimpleName());
    }

    public static Logger getLogger(String name) {
        return new Logger(name);
    }
}
