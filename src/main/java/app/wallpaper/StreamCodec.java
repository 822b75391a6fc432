/*
 * Encodes and decodes byte arrays, reads a given length from a stream, and reports a tag.
 */
package app.wallpaper;

import java.io.IOException;
import java.io.InputStream;

public interface StreamCodec {

    byte[] decode(byte[] data) throws IOException;

    byte[] encode(byte[] data) throws IOException;

    byte[] readStream(InputStream in, int length) throws IOException;

    String getTag();
}
