package app.wallpaper;

/**
 * An engine's persisted data: the parcelled bytes of its action map.
 */
public class PersistData {
    private final byte[] bytes;

    public PersistData(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
