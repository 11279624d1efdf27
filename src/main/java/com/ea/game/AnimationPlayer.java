/*
 * Plays keyframed sprite animations. load parses a binary stream into flat arrays: per-animation
 * headers, eight-short keyframes, and a table mapping each tick to a keyframe. loadFrame or
 * addFrame fill the frame slots that keyframes point to. Playback is driven by time: setAnimation
 * records a start and end time, advanceTo turns a time into a tick and looks up its keyframe, and
 * render, getWidth and getHeight read that keyframe. A keyframe with its composite bit set draws
 * every part of one AnimationTable entry, so loadTable must run before such keyframes can render.
 */
package com.ea.game;

import java.io.DataInputStream;

public class AnimationPlayer {
    /**
     * Parts table used only by composite keyframes; render returns false for a composite keyframe
     * while this is null.
     */
    private AnimationTable table;
    private FrameData[] frames;
    /**
     * Per-animation header values: keyframe count here, rate in ticks per 1000 time units in
     * frameRates, and loop length in ticks in tickCounts.
     */
    private short[] keyframeCounts;
    private short[] frameRates;
    private short[] tickCounts;
    // one bit per animation, set when the animation loops
    private byte[] loopFlags;
    /**
     * Player-wide flip: the sign bit flips horizontally and 0x40000000 flips vertically; render
     * ORs these with each keyframe's own flip bits.
     */
    private int flipFlags;
    private int frameCount;
    /**
     * Number of slots in frames; frameCount never exceeds it, and loadFrame and addFrame fail once
     * it is reached.
     */
    private int capacity;
    private int animationCount;
    /**
     * Start and end of the current run in the caller's time units; endTime matters only for
     * non-looping animations.
     */
    private int startTime;
    private int endTime;
    private int animation;
    private int keyframe;
    /**
     * Last time given to advanceTo; setAnimation reuses it to choose the keyframe of a newly set
     * animation.
     */
    private int currentTime;
    private int tag;
    /**
     * Index into keyframes where each animation's first keyframe begins, always a multiple of 8.
     */
    private short[] keyframeOffsets;
    // eight shorts per keyframe
    private short[] keyframes;
    /**
     * Start of each animation's run in tickKeyframes, which holds one keyframe index per tick.
     */
    private short[] tickOffsets;
    private short[] tickKeyframes;

    /**
     * animationCount starts at 0, so render and advanceTo fail until load has run.
     */
    AnimationPlayer() {
        this.capacity = 1;
        this.frameCount = 0;
        this.frames = new FrameData[1];
    }

    AnimationPlayer(AnimationPlayer other) {
        // Copies references, so both players share the frame array, the table and every parsed
        // array; a frame slot written through one player is seen by the other.
        this.frames = other.frames;
        this.table = other.table;
        this.frameCount = other.frameCount;
        this.capacity = other.capacity;
        this.animationCount = other.animationCount;
        this.keyframeCounts = other.keyframeCounts;
        this.frameRates = other.frameRates;
        this.tickCounts = other.tickCounts;
        this.loopFlags = other.loopFlags;
        this.keyframes = other.keyframes;
        this.keyframeOffsets = other.keyframeOffsets;
        this.tickKeyframes = other.tickKeyframes;
        this.tickOffsets = other.tickOffsets;
        this.tag = other.tag;
        this.flipFlags = other.flipFlags;
        // Playback restarts with start 0 while this player's currentTime is still 0, so it shows
        // the keyframe of the first tick.
        this.setAnimation(other.animation, 0);
    }

    /**
     * Discards all loaded frames and makes n empty slots; any n outside 0..42 leaves the player
     * unchanged.
     */
    public final void setCapacity(int n) {
        if (n < 0 || n > 42) {
            return;
        }
        this.frames = null;
        this.capacity = n;
        this.frameCount = 0;
        this.frames = new FrameData[n];
    }

    /**
     * Fails on a negative id or when every slot is filled; a null load leaves frameCount
     * unchanged, so the next call writes the same slot again.
     */
    public final boolean loadFrame(int id, int unused, int variant, boolean cache) {
        if (id < 0 || this.frameCount == this.capacity) {
            return false;
        }
        this.frames[this.frameCount] = GameUtil.loadFrameData(id, -1, variant, cache);
        if (this.frames[this.frameCount] == null) {
            return false;
        }
        ++this.frameCount;
        return true;
    }

    /**
     * Stores frameData as given in the next slot, without a null check; returns false when all
     * slots are full.
     */
    public final boolean addFrame(FrameData frameData) {
        if (this.frameCount == this.capacity) {
            return false;
        }
        this.frames[this.frameCount++] = frameData;
        return true;
    }

    /**
     * Replaces the table; when the load fails, table becomes null and composite keyframes stop
     * rendering.
     */
    public final boolean loadTable(int id, boolean cache) {
        if (id < 0) {
            return false;
        }
        this.table = GameUtil.loadAnimationTable(id, cache);
        if (this.table == null) {
            return false;
        }
        return true;
    }

    /**
     * Reads the same bytes twice. The first pass reads each 8-byte animation header and skips its
     * 20-byte keyframes to size the arrays, then reset returns to the mark for the second pass.
     * Returns false on a null stream or a zero marker, and read errors propagate unchecked.
     */
    public final boolean load(DataInputStream dataInputStream) {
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
            this.animationCount = count;
            this.keyframeCounts = new short[count];
            this.frameRates = new short[count];
            this.tickCounts = new short[count];
            // One bit per animation, rounded up to whole bytes: 10 animations need 1 + 1 = 2
            // bytes.
            this.loopFlags = new byte[(count >> 3) + ((count & 7) != 0 ? 1 : 0)];
            this.keyframeOffsets = new short[count];
            int total = 0;
            // reset later depends on the stream returning to this point, just after the animation
            // count.
            dataInputStream.mark(0);
            // first pass: animation headers, keyframe bodies are skipped
            for (int i = 0; i < count; ++i) {
                int info;
                // High half is the rate and low half the loop length in ticks; in the next int,
                // the low half is the loop flag.
                int timing = dataInputStream.readInt();
                this.frameRates[i] = FrameData.highShort(timing);
                this.tickCounts[i] = FrameData.lowShort(timing);
                this.keyframeCounts[i] = FrameData.highShort(info = dataInputStream.readInt());
                if (FrameData.lowShort(info) != 0) {
                    this.loopFlags[i >> 3] |= (byte)(1 << (i & 7));
                } else {
                    this.loopFlags[i >> 3] &= (byte)~(1 << (i & 7));
                }
                // Offsets count shorts, eight per keyframe: with keyframe counts 3 and 2, the
                // animations start at 0 and 24, and total ends at 5.
                this.keyframeOffsets[i] = (short)(total << 3);
                total += this.keyframeCounts[i];
                dataInputStream.skipBytes(this.keyframeCounts[i] * 20);
            }
            this.keyframes = new short[total << 3];
            dataInputStream.reset();
            // second pass: keyframe bodies
            for (int i = 0; i < count; ++i) {
                // Skips the 8-byte header already parsed in the first pass.
                dataInputStream.skipBytes(8);
                for (int j = 0; j < this.keyframeCounts[i]; ++j) {
                    // Slot layout: 0 is the frame index or table entry, 1 the sub-frame, 2 and 3
                    // the x and y draw offsets, 5 the flag bits (0 flip x, 1 flip y, 2 composite),
                    // and 7 the duration in ticks.
                    int base = this.keyframeOffsets[i] + (j << 3);
                    int frameWord = dataInputStream.readInt();
                    // A nonzero high half marks a composite keyframe; the new array starts zeroed,
                    // so only set bits need writing.
                    if (FrameData.highShort(frameWord) != 0) {
                        this.keyframes[base + 5] = GameUtil.setBit(this.keyframes[base + 5], 2, true);
                    }
                    this.keyframes[base] = FrameData.lowShort(frameWord);
                    int positionWord = dataInputStream.readInt();
                    this.keyframes[base + 1] = FrameData.highShort(positionWord);
                    this.keyframes[base + 2] = FrameData.lowShort(positionWord);
                    int offsetWord = dataInputStream.readInt();
                    this.keyframes[base + 3] = FrameData.highShort(offsetWord);
                    this.keyframes[base + 4] = FrameData.lowShort(offsetWord);
                    int flipWord = dataInputStream.readInt();
                    short flags = this.keyframes[base + 5];
                    if (FrameData.highShort(flipWord) != 0) {
                        flags = GameUtil.setBit(flags, 0, true);
                    }
                    if (FrameData.lowShort(flipWord) != 0) {
                        flags = GameUtil.setBit(flags, 1, true);
                    }
                    this.keyframes[base + 5] = flags;
                    int durationWord = dataInputStream.readInt();
                    this.keyframes[base + 6] = FrameData.highShort(durationWord);
                    this.keyframes[base + 7] = FrameData.lowShort(durationWord);
                }
            }
            int tickTotal = 0;
            this.tickOffsets = new short[this.animationCount];
            for (int i = 0; i < count; ++i) {
                // Each animation's run starts where the previous animation's run ended.
                this.tickOffsets[i] = (short)tickTotal;
                int ticks = 0;
                for (int j = 0; j < this.keyframeCounts[i]; ++j) {
                    int base = this.keyframeOffsets[i] + (j << 3);
                    int duration = this.keyframes[base + 7];
                    // A duration of 0 or 1 counts as one tick, so durations 3, 1 and 0 give 5
                    // ticks.
                    if (duration > 1) {
                        ticks += duration;
                        continue;
                    }
                    ++ticks;
                }
                tickTotal += ticks;
            }
            // map every tick to the keyframe shown during it
            this.tickKeyframes = new short[tickTotal];
            // Fills each run in keyframe order: durations 3, 1 and 0 yield 0, 0, 0, 1, 2.
            for (int i = 0; i < count; ++i) {
                int ticks = 0;
                short start = this.tickOffsets[i];
                for (short k = 0; k < this.keyframeCounts[i]; ++k) {
                    int base = this.keyframeOffsets[i] + (k << 3);
                    int duration = this.keyframes[base + 7];
                    if (duration > 1) {
                        for (int j = 0; j < duration; ++j) {
                            this.tickKeyframes[start + ticks] = k;
                            ++ticks;
                        }
                        continue;
                    }
                    this.tickKeyframes[start + ticks] = k;
                    ++ticks;
                }
            }
            return true;
        } catch (Throwable thrown) {
            // The call itself throws; writing it as a throw only keeps the compiler from requiring
            // a return after the catch.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Draws the current keyframe at x, y plus the keyframe's offsets. Returns false when no valid
     * animation and keyframe are selected, or when a composite keyframe has no table.
     */
    public final boolean render(GraphicsContext graphics, int x, int y) {
        int current = this.animation;
        int frame = this.keyframe;
        if (graphics == null || current < 0 || current >= this.animationCount || frame < 0 || frame >= this.keyframeCounts[current]) {
            return false;
        }
        // The keyframe's flip bit and the player's flip bit combine as an OR: if either is set,
        // the drawing is flipped on that axis.
        int flags = 0;
        short keyframeFlags = this.keyframes[this.keyframeOffsets[current] + (frame << 3) + 5];
        if (GameUtil.testFlag(keyframeFlags, 0) && (this.flipFlags & Integer.MIN_VALUE) == 0) {
            flags |= Integer.MIN_VALUE;
        } else if ((this.flipFlags & Integer.MIN_VALUE) != 0) {
            flags |= Integer.MIN_VALUE;
        }
        if (GameUtil.testFlag(keyframeFlags, 1) && (this.flipFlags & 0x40000000) == 0) {
            flags |= 0x40000000;
        } else if ((this.flipFlags & 0x40000000) != 0) {
            flags |= 0x40000000;
        }
        int drawFlags = flags;
        int dx = this.keyframes[this.keyframeOffsets[current] + (frame << 3) + 2];
        int dy = this.keyframes[this.keyframeOffsets[current] + (frame << 3) + 3];
        int base = this.keyframeOffsets[current] + (frame << 3);
        // Plain keyframe: slot 0 picks the frame slot and slot 1 its sub-frame.
        if (!GameUtil.testBit(this.keyframes[base + 5], 2)) {
            this.frames[this.keyframes[base]].draw(graphics, this.keyframes[base + 1], x + dx, y + dy, drawFlags);
        } else {
            if (this.table == null) {
                return false;
            }
            // composite keyframe: draw every part listed in the table
            int part = this.keyframes[base];
            // The entry's part count bounds the loop; an entry with zero parts draws nothing yet
            // still returns true.
            for (int i = 0; i < this.table.counts[part]; ++i) {
                int frameIndex = this.table.getFrameIndex(part, i);
                int subFrame = this.table.getSubFrame(part, i);
                int partFlags = 0;
                short flip = this.table.getFlip(part, i);
                // A part's flip bits 0 and 1 toggle its flip against the whole drawing's flip;
                // its offsets are mirrored when the whole drawing is flipped.
                if ((flip & 1) != 0 || (flip & 2) != 0) {
                    int flipOffsetX = 0;
                    int flipOffsetY = 0;
                    int offsetX = this.table.getCoord(part, i, 0);
                    int offsetY = this.table.getCoord(part, i, 1);
                    // Mirroring negates the part's table offset, so an x offset of 5 becomes -5
                    // when the drawing is flipped horizontally.
                    int signX = (drawFlags & Integer.MIN_VALUE) != 0 ? -1 : 1;
                    offsetX *= signX;
                    int signY = (drawFlags & 0x40000000) != 0 ? -1 : 1;
                    offsetY *= signY;
                    if ((flip & 1) != 0 && (drawFlags & Integer.MIN_VALUE) == 0) {
                        partFlags |= Integer.MIN_VALUE;
                        if ((drawFlags & Integer.MIN_VALUE) != 0) {
                            flipOffsetX = -this.frames[frameIndex].getFrameWidth(subFrame, partFlags);
                        }
                    } else if ((flip & 1) == 0 && (drawFlags & Integer.MIN_VALUE) != 0) {
                        partFlags |= Integer.MIN_VALUE;
                    }
                    if ((flip & 2) != 0 && (drawFlags & 0x40000000) == 0) {
                        partFlags |= 0x40000000;
                        if ((drawFlags & 0x40000000) != 0) {
                            flipOffsetY = -this.frames[frameIndex].getFrameHeight(subFrame, partFlags);
                        }
                    } else if ((flip & 2) == 0 && (drawFlags & 0x40000000) != 0) {
                        partFlags |= 0x40000000;
                    }
                    this.frames[frameIndex].draw(graphics, subFrame, x + dx + offsetX + flipOffsetX, y + dy + offsetY + flipOffsetY, partFlags);
                    continue;
                }
                int offsetX = this.table.getCoord(part, i, 0);
                int offsetY = this.table.getCoord(part, i, 1);
                // Parts with neither flip bit are drawn with the drawing's own flags.
                int signX = (drawFlags & Integer.MIN_VALUE) != 0 ? -1 : 1;
                offsetX *= signX;
                int signY = (drawFlags & 0x40000000) != 0 ? -1 : 1;
                offsetY *= signY;
                this.frames[frameIndex].draw(graphics, subFrame, x + dx + offsetX, y + dy + offsetY, drawFlags);
            }
        }
        return true;
    }

    /**
     * Ignored before load or for an index past the last animation. endTime becomes start plus the
     * duration, or start - 1 when the rate is zero. The keyframe is then chosen from the last time
     * given to advanceTo, so a start later than that time gives a negative elapsed time, which
     * advanceTo wraps into the loop.
     */
    public final void setAnimation(int animation, int start) {
        if (this.keyframes == null || animation >= this.animationCount) {
            return;
        }
        this.keyframe = 0;
        this.startTime = start;
        this.endTime = start + this.getDuration(animation);
        this.animation = animation;
        this.advanceTo(this.currentTime);
    }

    /**
     * Restarts at time 0, not at the last time given to advanceTo.
     */
    public final void restartSequence(int animation) {
        this.setAnimation(animation, 0);
    }

    /**
     * Length of one pass in time units, 1000 * ticks / rate, so 12 ticks at rate 8 give 1500.
     * Returns -1 before load, past the last animation, or when the rate is zero.
     */
    public final int getDuration(int animation) {
        if (this.keyframes == null || animation >= this.animationCount) {
            return -1;
        }
        short rate = this.frameRates[animation];
        short ticks = this.tickCounts[animation];
        if (rate == 0) {
            return -1;
        }
        return 1000 * ticks / rate;
    }

    /**
     * Stores time before the finish check, so isFinished sees it. The tick is elapsed * rate /
     * 1000, wrapped into the loop: at rate 8, 750 units give 6 ticks, which is tick 1 of a 5-tick
     * loop. A non-looping animation past endTime holds the keyframe of its last tick and returns
     * false.
     */
    public final boolean advanceTo(int time) {
        if (this.animation < 0 || this.keyframes == null || this.animation >= this.animationCount) {
            return false;
        }
        this.currentTime = time;
        int elapsed = this.currentTime - this.startTime;
        short rate = this.frameRates[this.animation];
        if (this.isFinished()) {
            this.keyframe = this.tickKeyframes[this.tickOffsets[this.animation] + this.tickCounts[this.animation] - 1];
            return false;
        }
        int ticks = elapsed * rate / 1000;
        int tick = ticks % this.tickCounts[this.animation];
        // Java's % keeps the sign of the dividend, so a time before startTime gives a negative
        // tick that is shifted into range: -2 in a 5-tick loop becomes 3.
        if (tick < 0) {
            tick += this.tickCounts[this.animation];
        }
        this.keyframe = this.tickKeyframes[this.tickOffsets[this.animation] + tick];
        return true;
    }

    /**
     * An out-of-range animation counts as finished and a looping one never finishes; any other
     * finishes once currentTime passes endTime, so a time exactly equal to endTime still plays.
     */
    public final boolean isFinished() {
        if (this.animation < 0 || this.animation >= this.animationCount) {
            return true;
        }
        int current = this.animation;
        boolean looping = (this.loopFlags[current >> 3] & 1 << (current & 7)) != 0;
        if (looping) {
            return false;
        }
        if (this.currentTime > this.endTime) {
            return true;
        }
        return false;
    }

    /**
     * sizes holds a width and height pair per sub-frame; returns 0 when no valid keyframe is
     * selected. A composite keyframe takes the largest width plus frame offset among its parts:
     * widths 10 and 12 at offsets 4 and -3 give 14, and the result is never below 0.
     */
    public final int getWidth() {
        int frame = this.keyframe;
        if (this.animation < 0 || this.animation >= this.animationCount || frame < 0 || frame >= this.keyframeCounts[this.animation]) {
            return 0;
        }
        int base = this.keyframeOffsets[this.animation] + (frame << 3);
        if (!GameUtil.testBit(this.keyframes[base + 5], 2)) {
            return this.frames[this.keyframes[base]].sizes[this.keyframes[base + 1] << 1];
        }
        short part = this.keyframes[base];
        int width = 0;
        for (int i = 0; i < this.table.counts[part]; ++i) {
            int frameIndex = this.table.getFrameIndex(part, i);
            int subFrame = this.table.getSubFrame(part, i);
            int extent = this.frames[frameIndex].sizes[subFrame << 1] + this.frames[frameIndex].offsets[subFrame << 1];
            if (width >= extent) continue;
            width = extent;
        }
        return width;
    }

    /**
     * Works like getWidth but reads the second, height, entry of each pair.
     */
    public final int getHeight() {
        int frame = this.keyframe;
        if (this.animation < 0 || this.animation >= this.animationCount || frame < 0 || frame >= this.keyframeCounts[this.animation]) {
            return 0;
        }
        int base = this.keyframeOffsets[this.animation] + (frame << 3);
        if (!GameUtil.testBit(this.keyframes[base + 5], 2)) {
            return this.frames[this.keyframes[base]].sizes[(this.keyframes[base + 1] << 1) + 1];
        }
        short part = this.keyframes[base];
        int height = 0;
        for (int i = 0; i < this.table.counts[part]; ++i) {
            int frameIndex = this.table.getFrameIndex(part, i);
            int subFrame = this.table.getSubFrame(part, i);
            int extent = this.frames[frameIndex].sizes[(subFrame << 1) + 1] + this.frames[frameIndex].offsets[(subFrame << 1) + 1];
            if (height >= extent) continue;
            height = extent;
        }
        return height;
    }

    /**
     * Changes only the sign bit; the vertical flip bit is kept.
     */
    public final void setFlipX(boolean flip) {
        if (flip) {
            this.flipFlags |= Integer.MIN_VALUE;
        } else {
            this.flipFlags &= 0x7FFFFFFF;
        }
    }

    /**
     * Draws the loaded frames in another of their palettes, as loadFrame's variant does at load.
     */
    public final void setPalette(int palette) {
        for (int i = 0; i < this.frameCount; ++i) {
            this.frames[i].setPalette(palette);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
