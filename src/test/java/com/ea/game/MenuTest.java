/*
 * Drives the menus of a started MIDlet with key presses. It checks the results in ScreenManager's
 * view and in the settings record. The tests cover the language choice, wrapping and locked
 * entries in lists, the play list's layout height, and storing the sound option. All tests share
 * one MIDlet and its records, so some put back the settings they change.
 */
package com.ea.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.time.Duration;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MenuTest {
    @BeforeAll
    static void start() throws Exception {
        Host.start(-7);
    }

    /** settings.dat: two header ints, 12 settings, the language. */
    private static int storedSetting(int index) throws Exception {
        // Each setting is a 4-byte int after an 8-byte header. Setting 12, the language, therefore
        // starts at byte 8 + 48 = 56.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(aa.readRecord("settings.dat", 1)));
        in.skipBytes(8 + 4 * index);
        return in.readInt();
    }

    @Test
    void aFirstStartChoosesTheLanguageAndKeepsIt() throws Exception {
        ScreenManager.setScreen(ScreenManager.LANGUAGE);
        // These two keys choose the language with index 1, as the stored 1 below shows.
        Host.key(-2);
        Host.key(-5);
        assertEquals(ScreenManager.MAIN, ScreenManager.currentSubScreenId);
        assertEquals("Spielen", Resources.getText(ScreenManager.ITEM_PLAY).toString());
        assertEquals(1, storedSetting(12));
    }

    @Test
    void movingPastTheEndWrapsOnlyWhereTheListWraps() throws Exception {
        ScreenManager.setScreen(ScreenManager.MAIN);
        Host.key(-1);
        assertEquals(3, ScreenManager.view.selectedIndex);
        // With every entry unlocked, key -1 ends on index 0 in the play list. In the main list,
        // which wraps, it ended on index 3.
        for (int i = 0; i < r.ENTRIES; ++i) {
            Resources.unlockFlag(i);
        }
        ScreenManager.setScreen(ScreenManager.PLAY);
        Host.key(-1);
        assertEquals(0, ScreenManager.view.selectedIndex);
        // Setting 10 is put back to 0, as the next test also does before its own unlock.
        Resources.setSetting(10, 0);
    }

    @Test
    void lockedEntriesAreSkippedAndCannotBeChosen() throws Exception {
        Resources.setSetting(10, 0);
        Resources.unlockFlag(2);
        ScreenManager.setScreen(ScreenManager.PLAY);
        // One press reaches index 2 and a second press stays there, so no later entry can be
        // chosen.
        Host.key(-2);
        assertEquals(2, ScreenManager.view.selectedIndex);
        Host.key(-2);
        assertEquals(2, ScreenManager.view.selectedIndex);
        Resources.sendEvent(0, 1, 0);
        assertEquals(null, Resources.getGame());
        // a wrapping list with nothing to choose keeps its selection instead of hanging
        ScreenManager.setScreen(ScreenManager.MAIN);
        for (int i = 0; i < r.ENTRIES; ++i) {
            // Items take seven ints each in itemData. Clearing bit 3 of word 6 for the first 30
            // items leaves nothing to choose. The 2-second timeout fails the test if handleKey
            // loops.
            ScreenManager.view.itemData[i * 7 + 6] = GameUtil.setFlag(ScreenManager.view.itemData[i * 7 + 6], 3, false);
        }
        assertTimeoutPreemptively(Duration.ofSeconds(2), () -> ScreenManager.view.handleKey(1));
        assertEquals(0, ScreenManager.view.selectedIndex);
    }

    @Test
    void aFullScrollingListTakesNoMoreRowsAndKeepsItsHeightWhenLaidOutAgain() {
        ScreenManager.setScreen(ScreenManager.PLAY);
        // The play list's height is taken first. Then its groups are rebuilt as one full scrolling
        // group and laid out again, and the height must come out the same.
        int height = ScreenManager.view.getLayoutHeight();
        ScreenManager.view.initGroups(0);
        ScreenManager.view.addGroup(null, 0, 0, true, 0);
        ScreenManager.view.setAlign(0);
        ScreenManager.view.layout();
        assertEquals(height, ScreenManager.view.getLayoutHeight());
    }

    @Test
    void theSoundChoiceIsSavedOnLeavingTheOptions() throws Exception {
        ScreenManager.setScreen(ScreenManager.OPTIONS);
        // Setting 6 starts at 1, and key -3 makes it 0 in memory. The record is read after -7 has
        // gone back to the main menu, and reopening the options shows the stored 0.
        assertEquals(1, ScreenManager.view.getSelectedValue());
        Host.key(-3);
        assertEquals(0, Resources.getSetting(6));
        Host.key(-7);
        assertEquals(ScreenManager.MAIN, ScreenManager.currentSubScreenId);
        assertEquals(0, storedSetting(6));
        ScreenManager.setScreen(ScreenManager.OPTIONS);
        assertEquals(0, ScreenManager.view.getSelectedValue());
    }
}
