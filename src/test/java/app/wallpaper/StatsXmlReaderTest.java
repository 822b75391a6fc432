/*
 * Tests for the XML char readers and the chunk lists. The readers are checked against parser
 * buffers built by `doc`. Each case covers reading, `accept` (which does not advance when it
 * fails), and stopping at the end of the data. For the UTF-16 readers it also covers surrogate
 * pairs, pairs cut off by the end, and lone surrogates. The chunk lists are read across chunk
 * boundaries and past their size.
 */
package app.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The XML char readers over a buffer made here, and the chunk lists across a chunk boundary.
 */
public class StatsXmlReaderTest {

    /**
     * The buffer is two bytes longer than the data and zero-filled, while `endOffset` marks the
     * data's end. A reader that ignored `endOffset` would find zero bytes still there.
     */
    private static XmlParser doc(int... bytes) {
        XmlParser parser = new XmlParser();
        parser.buffer = new byte[bytes.length + 2];
        for (int i = 0; i < bytes.length; i++) {
            parser.buffer[i] = (byte) bytes[i];
        }
        parser.endOffset = bytes.length;
        return parser;
    }

    /**
     * Passes only on `XmlEofExceptionWithMessage`. Any other `XmlException` propagates and fails
     * the test.
     */
    private static void assertEof(XmlCharReader reader) throws XmlException {
        try {
            reader.read();
            fail("read past the end");
        } catch (XmlEofExceptionWithMessage expected) {
        }
    }

    @Test
    public void asciiReadsAcceptsAndStopsAtTheEnd() throws XmlException {
        AsciiCharReader reader = new AsciiCharReader(doc('a', '<'));
        assertEquals('a', reader.read());
        // A failed `accept` leaves the position unchanged, so '<' is still there for the next
        // call.
        assertFalse(reader.accept('>'));
        assertTrue(reader.accept('<'));
        // The byte after endOffset is not part of the document.
        assertFalse(reader.accept(0));
        assertEof(reader);
        try {
            // The byte 0xC3 is above the ASCII range and must raise an `XmlException`.
            new AsciiCharReader(doc(0xC3)).read();
            fail("non-ASCII byte accepted");
        } catch (XmlException expected) {
        }
    }

    @Test
    public void utf8ReturnsRawBytes() throws XmlException {
        // Each byte comes back on its own, with no multi-byte decoding.
        Utf8CharReader reader = new Utf8CharReader(doc(0xC3, 0xA9));
        assertEquals(0xC3, reader.read());
        assertEquals(0xA9, reader.read());
        assertFalse(reader.accept(0));
        assertEof(reader);
    }

    @Test
    public void utf16BeDecodesPairsAndStopsOnACutUnit() throws XmlException {
        // The bytes D8 3D DE 00 form a surrogate pair that decodes to 0x1F600, then 00 41 gives
        // 'A', and the final 00 is half a unit.
        Utf16BeCharReader reader = new Utf16BeCharReader(doc(0xD8, 0x3D, 0xDE, 0x00, 0x00, 0x41, 0x00));
        assertEquals(0x1F600, reader.read());
        assertTrue(reader.accept('A'));
        assertFalse(reader.accept(0));
        assertEof(reader);
        Utf16BeCharReader cutPair = new Utf16BeCharReader(doc(0xD8, 0x3D, 0xDE));
        // Three bytes hold only one and a half units, so the pair cannot be completed and the
        // reader is at its end.
        assertFalse(cutPair.accept(0x1F600));
        assertEof(cutPair);
        try {
            // The unit DC00 is a low surrogate with no high surrogate before it, which raises
            // `XmlEncodingException`.
            new Utf16BeCharReader(doc(0xDC, 0x00, 0x00, 0x41)).read();
            fail("lone low surrogate accepted");
        } catch (XmlEncodingException expected) {
        }
    }

    @Test
    public void utf16LeDecodesPairsAndStopsOnACutPair() throws XmlException {
        // In little-endian order, 3D D8 00 DE is the same pair as above (0x1F600), and 41 00 is
        // 'A'.
        Utf16LeCharReader reader = new Utf16LeCharReader(doc(0x3D, 0xD8, 0x00, 0xDE, 0x41, 0x00));
        assertTrue(reader.accept(0x1F600));
        assertEquals('A', reader.read());
        assertEof(reader);
        Utf16LeCharReader cutPair = new Utf16LeCharReader(doc(0x3D, 0xD8, 0x00));
        assertFalse(cutPair.accept(0x1F600));
        assertEof(cutPair);
    }

    @Test
    public void chunkListsCrossAChunkBoundary() {
        // With chunk size 2, six items fill three chunks. Index 3 is the second slot of chunk 1
        // and index 4 the first slot of chunk 2.
        IntChunkList ints = new IntChunkList(2);
        LongChunkList longs = new LongChunkList(2);
        for (int i = 0; i < 6; i++) {
            ints.add(i * 10);
            // The high int is i and the low int is i + 100. For i = 5 that gives high 5 and low
            // 105, so the long is (5 << 32) | 105.
            longs.add(((long) i << 32) | (i + 100));
        }
        assertEquals(6, ints.size());
        assertEquals(30, ints.get(3));
        assertEquals(40, ints.get(4));
        assertEquals(4, longs.getHighInt(4));
        assertEquals(105, longs.getLowInt(5));
        assertEquals((5L << 32) | 105, longs.getLong(5));
        try {
            // Index 6 equals the size and must be rejected.
            longs.getLowInt(6);
            fail("index past the size accepted");
        } catch (IndexOutOfBoundsException expected) {
        }
    }
}
