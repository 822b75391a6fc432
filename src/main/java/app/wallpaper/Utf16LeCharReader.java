/*
 * Decodes little-endian UTF-16, low byte first, from the parser's shared buffer into code points.
 * read advances the offset by two bytes, or four for a surrogate pair, and throws on truncation or
 * bad surrogates. accept advances only when the decoded code point equals fc.
 */
package app.wallpaper;

class Utf16LeCharReader implements XmlCharReader {

    final XmlParser reader;

    public Utf16LeCharReader(XmlParser ms) {
        reader = ms;
    }

    @Override
    public int read()
            throws XmlEofExceptionWithMessage, XmlEncodingException {

        int _fc = 0;
        int _fcs = 0;
        int _low = 0;

        // One unit needs two bytes. For example, offset 8 with endOffset 9 throws.
        if (reader.offset + 1 >= reader.endOffset)
            throw new XmlEofExceptionWithMessage
                    ("permature EOF reached, XML document incomplete");

        // little endian

        _fc = ((reader.buffer[reader.offset + 1] & 0xff) << 8) |
                (reader.buffer[reader.offset] & 0xff);

        // A surrogate must be a high half (0xD800 to 0xDBFF) followed by a low half (0xDC00 to
        // 0xDFFF); any other order throws XmlEncodingException.
        if ((_fc >= 0xd800) && (_fc <= 0xdfff)) {

            if ((_fc >= 0xd800) && (_fc <= 0xdbff)) {

                if (reader.offset + 3 >= reader.endOffset)
                    throw new XmlEofExceptionWithMessage
                            ("permature EOF reached, XML document incomplete");
                // Within each unit the byte at the higher address is the high byte, so the low
                // half is built from offset + 3 and offset + 2.
                _low = ((reader.buffer[reader.offset + 3] & 0xff) << 8) |
                        (reader.buffer[reader.offset + 2] & 0xff);
                if ((_low < 0xdc00) || (_low > 0xdfff))
                    throw new XmlEncodingException
                            ("UTF 16 LE encoding error: should never happen");

                // For example, high 0xD801 and low 0xDC37 give (1 << 10) + 0x37 + 0x10000 =
                // 0x10437.
                _fcs = (((_fc - 0xd800) << 10)) + (_low - 0xdc00) + 0x10000;

            } else
                throw new XmlEncodingException
                        ("UTF 16 LE encoding error: should never happen");

            reader.offset = reader.offset + 4;

            return _fcs;
        }
        // For example, bytes 0x3C 0x00 decode to 0x3C and consume two bytes.
        reader.offset = reader.offset + 2;

        return _fc;
    }

    @Override
    public boolean accept(int fc)
            throws XmlEncodingException {

        int _fc = 0, _fcs = 0, _low = 0;

        // Incomplete input makes accept return false without consuming anything.
        if (reader.offset + 1 >= reader.endOffset)
            return false;

        // little endian
        _fc = ((reader.buffer[reader.offset + 1] & 0xff) << 8) |
                (reader.buffer[reader.offset] & 0xff);

        if ((_fc >= 0xd800) && (_fc <= 0xdfff)) {
            if ((_fc >= 0xd800) && (_fc <= 0xdbff)) {

                if (reader.offset + 3 >= reader.endOffset)
                    return false;
                _low = ((reader.buffer[reader.offset + 3] & 0xff) << 8) |
                        (reader.buffer[reader.offset + 2] & 0xff);
                if ((_low < 0xdc00) || (_low > 0xdfff))
                    throw new XmlEncodingException
                            ("UTF 16 LE encoding error: should never happen");

                _fcs = (((_fc - 0xd800) << 10)) + (_low - 0xdc00) + 0x10000;

            } else
                throw new XmlEncodingException
                        ("UTF 16 LE encoding error: should never happen");

            // A pair is consumed whole or not at all.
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
