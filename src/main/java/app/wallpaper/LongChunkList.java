/*
 * A growable long list held in chunks of 2^bits entries (1024 by default), so growing allocates a
 * new chunk instead of copying. add fills the last chunk and appends a new one once size reaches
 * capacity. The readers split an index into chunk number and offset, and getLowInt and getHighInt
 * return the two 32-bit halves of a stored long.
 */
package app.wallpaper;

import java.util.ArrayList;

public class LongChunkList implements LongList {

    private int size;
    private int capacity;
    private int chunkSize;
    private int chunkBits;
    private int chunkMask;

    private ArrayList chunks;

    public LongChunkList() {
        size = 0;
        capacity = 0;

        chunkSize = 1024;
        chunkBits = 10;
        chunkMask = 1023;

        chunks = new ArrayList();
    }

    public LongChunkList(int bits) {
        // bits must be at least 1. For example, bits 4 gives 16-entry chunks with mask 15.
        if (bits <= 0)
            throw new IllegalArgumentException();

        size = 0;
        capacity = 0;

        chunkSize = 1 << bits;
        chunkBits = bits;
        chunkMask = chunkSize - 1;

        chunks = new ArrayList();
    }

    /**
     * initialChunks only presizes the list of chunks; size still starts at 0.
     */
    public LongChunkList(int bits, int initialChunks) {
        if (bits <= 0)
            throw new IllegalArgumentException();

        size = 0;
        capacity = 0;

        chunkSize = 1 << bits;
        chunkBits = bits;
        chunkMask = chunkSize - 1;

        chunks = new ArrayList(initialChunks);
    }


    @Override
    public int size() {
        return size;
    }

    @Override
    public long getLong(int index) {
        int chunkIndex = index >> chunkBits;
        int offset = chunkMask & index;

        return ((long[]) chunks.get(chunkIndex))[offset];
    }

    public void add(long value) {
        long[] chunk;
        int chunkIndex;

        if (chunks.size() == 0) {
            chunk = new long[chunkSize];

            chunks.add(chunk);
            capacity = chunkSize;
        } else {
            // The index is clamped so that when size equals capacity the lookup stays on the last
            // existing chunk, and the else branch below then adds the next chunk.
            chunkIndex = Math.min(size >> chunkBits, chunks.size() - 1);
            chunk = (long[]) chunks.get(chunkIndex);
        }

        // For example, with 1024-entry chunks, the 1025th add finds size 1024 equal to capacity,
        // so it allocates chunk 1 and stores the value at offset 0 of that chunk.
        if (size < capacity) {
            chunk[size & chunkMask] = value;
            size++;
        } else {
            chunk = new long[chunkSize];

            size++;
            capacity += chunkSize;

            chunks.add(chunk);

            chunk[0] = value;
        }
    }

    /**
     * @param index position
     * @return low 32 bits
     */
    @Override
    public int getLowInt(int index) {
        if (index < 0 || index >= size())
            throw new IndexOutOfBoundsException();

        int chunkIndex = index >> chunkBits;
        int offset = chunkMask & index;

        // The int cast keeps only the low 32 bits. For example, 0x0000000500000007L gives 7.
        return (int) (((long[]) chunks.get(chunkIndex))[offset]);

    }

    /**
     * @param index position
     * @return high 32 bits
     */
    @Override
    public int getHighInt(int index) {
        if (index < 0 || index >= size())
            throw new IndexOutOfBoundsException();

        int chunkIndex = index >> chunkBits;
        int offset = chunkMask & index;

        // Masking and then shifting right by 32 leaves the top half as a signed int. For example,
        // 0x0000000500000007L gives 5, and 0xFFFFFFFF00000000L gives -1.
        return (int) ((((long[]) chunks.get(chunkIndex))[offset] & 0xffffffff00000000L) >> 32);

    }

}
