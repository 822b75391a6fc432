/*
 * A growable int list stored in arrays of 2^bits entries (1024 by default), so growing never
 * copies earlier values. add writes into the last chunk and appends a new chunk once capacity is
 * full. get splits an index into a chunk number from its high bits and an offset from its low
 * bits.
 */
package app.wallpaper;

import java.util.ArrayList;

public class IntChunkList implements IntList {

    private int size = 0;
    private int capacity = 0;
    private int chunkSize = 1024;

    private int chunkBits = 10;
    private int chunkMask = 1023;

    private ArrayList chunks = new ArrayList();

    public IntChunkList() {
    }

    public IntChunkList(int bits) {
        if (bits < 0) {
            throw new IllegalArgumentException();
        }
        chunkSize = 1 << bits;
        chunkBits = bits;
        chunkMask = chunkSize - 1;
    }

    @Override
    public int size() {
        return size;
    }

    public void add(int value) {
        int chunkIndex;
        int[] chunk;

        if (chunks.size() == 0) {
            chunk = new int[chunkSize];
            chunks.add(chunk);
            capacity = chunkSize;
        } else {
            // The index is clamped to the last chunk. When size equals capacity, size >> chunkBits
            // points one chunk past the end, and the else branch below then allocates that chunk.
            chunkIndex = Math.min(size >> chunkBits, chunks.size() - 1);
            chunk = (int[]) chunks.get(chunkIndex);
        }

        if (size + 1 <= capacity) {
            chunk[size & chunkMask] = value;
            size++;
        } else {
            chunk = new int[chunkSize];
            size++;
            capacity = capacity + chunkSize;
            chunks.add(chunk);
            chunk[0] = value;
        }
    }

    @Override
    public int get(int index) {
        // Valid indexes run from 0 to size - 1, so slots that are allocated but not yet filled are
        // rejected.
        if (index < 0 || index > size() - 1)
            throw new IndexOutOfBoundsException();

        // For example, with 1024-entry chunks, index 2050 maps to chunk 2, offset 2.
        int chunkIndex = index >> chunkBits;
        int offset = chunkMask & index;

        return ((int[]) chunks.get(chunkIndex))[offset];
    }

}
