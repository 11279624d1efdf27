package com.ea.game;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The campaign and its save slots: 30 entries, each with its texts from the text table (primary
 * 9000 + i, secondary 9100 + i), and one save record per slot.
 */
final class r {
    static final int ENTRIES = 30;
    private static Entry[] entries = new Entry[ENTRIES];

    static final class Entry {
        unnamed.Text primaryText;
        unnamed.Text secondaryText;
    }

    final void bind(Resources owner) {
        prepareSlot();
    }

    static Entry getEntry(int index) {
        if (entries[index] == null) {
            entries[index] = new Entry();
            fillEntry(index);
        }
        return entries[index];
    }

    private static void fillEntry(int index) {
        entries[index].primaryText = unnamed.TileLoader.getText(9000 + index, entries[index].primaryText);
        entries[index].secondaryText = unnamed.TileLoader.getText(9100 + index, entries[index].secondaryText);
    }

    static String getSaveName(int slot) {
        return "save" + slot + ".dat";
    }

    static boolean hasSave(int slot) {
        return aa.readRecord(getSaveName(slot), 1) != null;
    }

    /** Magic, version, valid flag, level, second level number, world. */
    static int[] readHeader(DataInputStream in) throws IOException {
        int[] header = new int[6];
        for (int i = 0; i < header.length; ++i) {
            header[i] = in.readInt();
        }
        return header;
    }

    /** Entry numbers from a save stay below 30. */
    static void clampLevels() {
        e.level = Math.min(e.level, ENTRIES - 1);
        e.nextLevel = Math.min(e.nextLevel, ENTRIES - 1);
    }

    /** A slot starts from entries of its own. */
    static void prepareSlot() {
        entries = new Entry[ENTRIES];
    }

    static void restoreSlot() {
        for (int i = 0; i < ENTRIES; ++i) {
            getEntry(i);
        }
    }

    /** The entries' texts follow the language chosen now. */
    static void refreshSlot() {
        for (int i = 0; i < ENTRIES; ++i) {
            if (entries[i] != null) {
                fillEntry(i);
            }
        }
    }
}
