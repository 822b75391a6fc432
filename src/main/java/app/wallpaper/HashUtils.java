/*
 * Computes MD5 digests as 32-character lower-case hex strings, either of raw bytes or of a
 * string's UTF-8 encoding, which md5 hands on to hash.
 */
package app.wallpaper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
    /**
     * MD5 of the bytes in lower-case hex.
     */
    public static String hash(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                // %02x keeps the leading zero and prints bytes as unsigned, so 0x0a gives 0a and
                // -1 gives ff.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String md5(String text) {
        return hash(text.getBytes(StandardCharsets.UTF_8));
    }
}
