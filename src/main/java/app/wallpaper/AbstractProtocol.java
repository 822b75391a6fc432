package app.wallpaper;

/**
 * A request bean that the protocol client sends and whose reply it fills in a bean of the same
 * kind.
 */
public interface AbstractProtocol {
}
