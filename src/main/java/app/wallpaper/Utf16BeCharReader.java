/*
 * Decodes big-endian UTF-16 from the parser's shared buffer and offset into code points. read
 * consumes two bytes, or four for a surrogate pair, and throws on truncated input or a bad
 * surrogate. accept decodes the same way but consumes the bytes only when the result equals fc.
 */
package app.wallpaper;

class Utf16BeCharReader
        implements XmlCharReader {
    final XmlParser reader;

    public Utf16BeCharReader(XmlParser ms) {
        reader = ms;
    }

    @Override
    public int read()
            throws XmlEofExceptionWithMessage, XmlEncodingException {

        int _fc = 0;
        int _fcs = 0;
        int _low = 0;

        // At least two bytes must remain. For example, offset 8 with endOffset 9 leaves one byte,
        // so this throws.
        if (reader.offset + 1 >= reader.endOffset)
            throw new XmlEofExceptionWithMessage
                    ("permature EOF reached, XML document incomplete");

        // big endian

        _fc = ((reader.buffer[reader.offset] & 0xff) << 8) |
                (reader.buffer[reader.offset + 1] & 0xff);

        // Units from 0xD800 to 0xDFFF are surrogates. Only a high half, 0xD800 to 0xDBFF, may
        // start a pair, so a leading low half falls to the else branch and throws.
        if ((_fc >= 0xd800) && (_fc <= 0xdfff)) {

            if ((_fc >= 0xd800) && (_fc <= 0xdbff)) {

                // The low half needs two more bytes, so four bytes must remain from offset.
                if (reader.offset + 3 >= reader.endOffset)
                    throw new XmlEofExceptionWithMessage
                            ("permature EOF reached, XML document incomplete");
                _low = ((reader.buffer[reader.offset + 2] & 0xff) << 8) |
                        (reader.buffer[reader.offset + 3] & 0xff);
                if ((_low < 0xdc00) || (_low > 0xdfff))
                    throw new XmlEncodingException
                            ("UTF 16 BE encoding error: should never happen");

                // Ten bits come from each half, plus 0x10000. For example, 0xD83D followed by
                // 0xDE00 gives 0xF400 + 0x200 + 0x10000 = 0x1F600.
                _fcs = (((_fc - 0xd800) << 10)) + (_low - 0xdc00) + 0x10000;

            } else
                throw new XmlEncodingException
                        ("UTF 16 BE encoding error: should never happen");

            reader.offset = reader.offset + 4;

            return _fcs;
        }

        // A non-surrogate unit is itself the code point. For example, bytes 0x00 0x3C give 0x3C.
        reader.offset = reader.offset + 2;

        return _fc;
    }

    @Override
    public boolean accept(int fc)
            throws XmlEncodingException {

        int _fc = 0, _fcs = 0, _low = 0;

        // When bytes run out, accept returns false instead of throwing, but malformed surrogates
        // still throw.
        if (reader.offset + 1 >= reader.endOffset)
            return false;

        // big endian

        _fc = ((reader.buffer[reader.offset] & 0xff) << 8) |
                (reader.buffer[reader.offset + 1] & 0xff);

        if ((_fc >= 0xd800) && (_fc <= 0xdfff)) {

            if ((_fc >= 0xd800) && (_fc <= 0xdbff)) {

                if (reader.offset + 3 >= reader.endOffset)
                    return false;
                _low = ((reader.buffer[reader.offset + 2] & 0xff) << 8) |
                        (reader.buffer[reader.offset + 3] & 0xff);
                if ((_low < 0xdc00) || (_low > 0xdfff))
                    throw new XmlEncodingException
                            ("UTF 16 BE encoding error: should never happen");

                _fcs = (((_fc - 0xd800) << 10)) + (_low - 0xdc00) + 0x10000;

            } else
                throw new XmlEncodingException
                        ("UTF 16 BE encoding error: should never happen");

            // On a mismatch the offset is left unchanged, so a caller can test for a character
            // without consuming it.
            if (_fcs == fc) {
                reader.offset = reader.offset + 4;
                return true;
            } else return false;
        }

        if (_fc == fc) {
            reader.offset = reader.offset + 2;
            return true;
        } else return false;

    }


}
