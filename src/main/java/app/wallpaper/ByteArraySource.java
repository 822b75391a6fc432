/*
 * Wraps a non-null byte array, and byteAt indexes it directly, so a bad index throws from the
 * array access.
 */
package app.wallpaper;

public class ByteArraySource
        implements ByteSource {
    private byte[] bytes;

    public ByteArraySource(byte[] bs) {
        if (bs == null)
            throw new IllegalArgumentException();

        bytes = bs;
    }

    @Override
    public byte byteAt(int index) {
        return bytes[index];
    }
}
