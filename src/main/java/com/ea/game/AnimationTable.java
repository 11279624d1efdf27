/*
 * Holds composite drawing parts: each entry lists parts, and each part names a frame slot, a
 * sub-frame, an x, y offset and flip bits. load parses them in two passes into flat arrays
 * addressed through per-entry start offsets, and the getters index those arrays by entry and part
 * number.
 */
package com.ea.game;

import java.io.DataInputStream;

public class AnimationTable {
    /**
     * Parts per entry; offsets gives each entry's first index in the per-part arrays.
     */
    public short[] counts;
    private short[] offsets;
    private short[] frameIndices;
    private short[] subFrames;
    private short[] flips;
    /**
     * Offsets are stored as x, y pairs per part, so this array is twice as long as the other
     * per-part arrays.
     */
    private short[] coords;
    private short[] origins;

    /**
     * After the marker byte and a skipped int come the entry count, then per entry a short part
     * count, an int origin and 10 bytes per part. Part counts 2 and 3 give offsets 0 and 2 and 5
     * parts in all.
     */
    final boolean load(DataInputStream dataInputStream) {
        try {
            if (dataInputStream == null) {
                return false;
            }
            byte marker = dataInputStream.readByte();
            if (marker == 0) {
                return false;
            }
            dataInputStream.readInt();
            short count = dataInputStream.readShort();
            short total = 0;
            dataInputStream.mark(0);
            this.offsets = new short[count];
            this.counts = new short[count];
            this.origins = new short[count << 1];
            // first pass: part counts only, part bodies are skipped
            for (int i = 0; i < count; ++i) {
                this.counts[i] = dataInputStream.readShort();
                dataInputStream.readInt();
                this.offsets[i] = total;
                total += this.counts[i];
                dataInputStream.skip(this.counts[i] * 10);
            }
            this.frameIndices = new short[total];
            this.subFrames = new short[total];
            this.flips = new short[total];
            this.coords = new short[total << 1];
            dataInputStream.reset();
            for (int i = 0; i < count; ++i) {
                short partCount = dataInputStream.readShort();
                short offset = this.offsets[i];
                this.counts[i] = partCount;
                int origin = dataInputStream.readInt();
                this.origins[i << 1] = FrameData.highShort(origin);
                this.origins[(i << 1) + 1] = FrameData.lowShort(origin);
                for (int j = 0; j < partCount; ++j) {
                    int word;
                    word = dataInputStream.readInt();
                    this.frameIndices[offset + j] = FrameData.highShort(word);
                    this.subFrames[offset + j] = FrameData.lowShort(word);
                    word = dataInputStream.readInt();
                    // + binds tighter than <<, so the index is (offset + j) * 2.
                    this.coords[offset + j << 1] = FrameData.highShort(word);
                    this.coords[(offset + j << 1) + 1] = FrameData.lowShort(word);
                    this.flips[offset + j] = dataInputStream.readShort();
                }
            }
            return true;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final int getFrameIndex(int entry, int part) {
        return this.frameIndices[this.offsets[entry] + part];
    }

    public final int getSubFrame(int entry, int part) {
        return this.subFrames[this.offsets[entry] + part];
    }

    public final short getFlip(int entry, int part) {
        return this.flips[this.offsets[entry] + part];
    }

    public final int getCoord(int entry, int part, int axis) {
        // Axis 0 reads x and axis 1 reads y of the part's pair.
        return this.coords[(this.offsets[entry] + part << 1) + axis];
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
