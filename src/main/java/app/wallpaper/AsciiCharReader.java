/*
 * Decodes single-byte ASCII from the parser's shared buffer, moving its offset forward. read
 * consumes one byte and throws at the end of input or when the byte is outside 0 to 127.
 */
package app.wallpaper;

class AsciiCharReader implements XmlCharReader {
    final XmlParser reader;

    public AsciiCharReader(XmlParser ms) {
        reader = ms;
    }

    @Override
    public int read() throws XmlException {
        byte data;

        if (reader.offset >= reader.endOffset)
            throw new XmlEofExceptionWithMessage
                    ("permature EOF reached, XML document incomplete");

        data = reader.buffer[reader.offset++];
        // Bytes are signed, so any byte from 0x80 upward reads as negative and is rejected here.
        if (data < 0)
            throw new XmlException
                    ("ASCII encoding error: invalid ASCII Char");

        return data & 0x7f;
    }

    @Override
    public boolean accept(int fc) {
        // On a mismatch, or at the end of input, the offset does not move.
        if (reader.offset < reader.endOffset && fc == reader.buffer[reader.offset]) {
            reader.offset = reader.offset + 1;
            return true;
        }
        return false;

    }


}
