/*
 * Reads the parser's buffer one byte at a time and returns each byte as a value from 0 to 255,
 * without combining multi-byte sequences. accept consumes the next byte only when it equals fc.
 */
package app.wallpaper;

class Utf8CharReader implements XmlCharReader {
    final XmlParser reader;

    public Utf8CharReader(XmlParser ms) {
        reader = ms;
    }

    @Override
    public int read()
            throws XmlEofExceptionWithMessage {
        int _fc = 0;

        if (reader.offset >= reader.endOffset)
            throw new XmlEofExceptionWithMessage
                    ("permature EOF reached, XML document incomplete");

        // Masking with 0xff turns a signed byte such as -61 into 195.
        _fc = reader.buffer[reader.offset++] & 0xff;

        return _fc;
    }

    @Override
    public boolean accept(int fc) {

        if (reader.offset < reader.endOffset && fc == reader.buffer[reader.offset]) {
            reader.offset = reader.offset + 1;
            return true;
        }
        return false;
    }


}
