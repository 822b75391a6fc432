/*
 * Derives the chunk layout from a bit count, with capacity 2^bits and mask capacity - 1, and
 * starts an empty chunk list without allocating any chunk.
 */
package app.wallpaper;

import java.util.ArrayList;

public class ChunkedBuffer {


    private int capacity;
    private int mask;
    private int sizeBits;
    private int increment;


    private ArrayList chunks;

    public ChunkedBuffer(int bits, int increment) {
        if (bits < 0)
            throw new IllegalArgumentException("invalid Buffer size");

        capacity = 1 << bits;


        // For example, bits 10 gives a capacity of 1024 and a mask of 1023.
        mask = capacity - 1;
        sizeBits = bits;

        this.increment = increment;
        if (this.increment < 0)
            throw new IllegalArgumentException
                    ("context buffer's incremental size must be greater than zero");

        chunks = new ArrayList();
    }



}
