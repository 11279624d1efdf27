package com.ea.game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

/**
 * Flags and bits, clamping, pooled rectangles and int buffers, and the loaders of frames, tables
 * and font data.
 */
final class GameUtil {
    private static final Vector helpers = new Vector();
    private static final Vector buffers = new Vector();

    static int clamp(int value, int low, int high) {
        return value < low ? low : value > high ? high : value;
    }

    static boolean hasFlag(int word, int bit) {
        // Java shifts use only the low five bits of bit, so bit 32 tests bit 0.
        return (word & 1 << bit) != 0;
    }

    static int setFlag(int word, int bit, boolean on) {
        return on ? word | 1 << bit : word & ~(1 << bit);
    }

    /**
     * The short is sign-extended, so bits 16 to 31 read as set whenever bit 15 is.
     */
    static boolean testBit(short word, int bit) {
        return hasFlag(word, bit);
    }

    static boolean testFlag(short word, int bit) {
        return hasFlag(word, bit);
    }

    /**
     * The cast drops every bit above 15.
     */
    static short setBit(short word, int bit, boolean on) {
        return (short) setFlag(word, bit, on);
    }

    /**
     * Hands out the most recently released helper, or a new one when the pool is empty. A helper
     * must not be used once it is released.
     */
    static Helper obtainHelper() {
        synchronized (helpers) {
            if (helpers.isEmpty()) {
                return new Helper();
            }
            Helper helper = (Helper) helpers.lastElement();
            helpers.removeElementAt(helpers.size() - 1);
            return helper;
        }
    }

    static Helper obtainHelper(int x, int y, int width, int height) {
        // All four fields are overwritten, so old values from the pool never show.
        Helper helper = obtainHelper();
        helper.set(x, y, width, height);
        return helper;
    }

    static void release(Helper helper) {
        helpers.addElement(helper);
    }

    /** A zeroed buffer of 32 ints, enough for every row or column count a menu has. */
    static int[] newInts() {
        synchronized (buffers) {
            if (buffers.isEmpty()) {
                return new int[32];
            }
            int[] buffer = (int[]) buffers.lastElement();
            buffers.removeElementAt(buffers.size() - 1);
            // Zeroed again, so a pooled buffer looks the same as a new one.
            for (int i = 0; i < buffer.length; ++i) {
                buffer[i] = 0;
            }
            return buffer;
        }
    }

    static void releaseInts(int[] buffer) {
        buffers.addElement(buffer);
    }

    /** Frame data id drawn in palette variant; null when it cannot be loaded. */
    static FrameData loadFrameData(int id, int unused, int variant, boolean cache) {
        try {
            // A missing resource or bad data both end in the catch, so the caller only has to
            // check for null.
            return new FrameData(aa.readResource(id, cache), variant);
        } catch (Exception ex) {
            return null;
        }
    }

    static AnimationTable loadAnimationTable(int id, boolean cache) {
        try {
            AnimationTable table = new AnimationTable();
            // Also null when load reports failure.
            if (table.load(new DataInputStream(new ByteArrayInputStream(aa.readResource(id, cache))))) {
                return table;
            }
        } catch (Exception ex) {
        }
        return null;
    }

    /*
     * Font data (resources 1938 and on). The system font draws every text, so the data only
     * needs reading: it is kept when asked, and a build without it loses nothing.
     */
    static void loadText(int id, boolean keep) {
        aa.readResource(id, keep);
    }

    static void loadTextSection(int id, int section, boolean keep) {
        loadText(id, keep);
        loadText(section, keep);
    }

    static void selectFont(int id) {
        loadText(id, true);
    }
}
