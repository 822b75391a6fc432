/*
 * Gives random access to bytes by index; ByteArraySource implements it over an array.
 */
package app.wallpaper;

public interface ByteSource {
    byte byteAt(int index);
}
