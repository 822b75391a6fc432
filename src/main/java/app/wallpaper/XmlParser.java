package app.wallpaper;

/**
 * The document the XML char readers read: its bytes, the offset of the next byte and the end of
 * the bytes to read.
 */
class XmlParser {
    byte[] buffer;
    int offset;
    int endOffset;
}
