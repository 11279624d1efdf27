/*
 * Runs a level in the headless host and checks three things: the time limit ending it, a host
 * pause holding its clock, and the refusal of save records with a bad header. All tests share one
 * MIDlet, started once, and its in-memory records. Because of that, play forces the play screen
 * before choosing an entry.
 */
package com.ea.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

class GameTest {
    @BeforeAll
    static void start() throws Exception {
        Host.start(-7);
    }

    /** Chooses entry 0 in the play list and waits until its level runs. */
    static void play() throws Exception {
        ScreenManager.setScreen(ScreenManager.PLAY);
        ScreenManager.setMenuActive(true);
        Host.key(-5);
        Host.waitFor(() -> Resources.getGame() != null);
        // With the intro skipped, e.update adds to elapsed at once. The wait ends after the clock
        // has run at least one frame.
        e.skipIntro();
        Host.waitFor(() -> e.elapsed > 0);
    }

    @Test
    void theTimeLimitEndsTheLevelUnlocksTheNextEntryAndLeavesNoSave() throws Exception {
        assertFalse(Resources.isFlagSet(1));
        play();
        // With a 300 ms limit, e.update soon sets finished, unlocks nextLevel, clears the game and
        // brings back the active play menu.
        e.setTimeLimit(300);
        Host.waitFor(ScreenManager::isMenuActive);
        assertTrue(e.finished);
        assertNull(Resources.getGame());
        assertTrue(Resources.isFlagSet(1));
        assertEquals(ScreenManager.PLAY, ScreenManager.currentSubScreenId);
        assertFalse(Resources.saveGame());
        assertNull(aa.readRecord(r.getSaveName(0), 1));
    }

    @Test
    void aPauseByTheHostHoldsTheClockAndTheResumeKeepsTheLanguage() throws Exception {
        ScreenManager.setScreen(ScreenManager.LANGUAGE);
        Host.key(-2);
        Host.key(-5);
        play();
        // The pause goes through the host. After 100 ms for it to take effect, elapsed must stay
        // the same over the next 400 ms.
        MIDletBridge.getMIDletAccess(Host.midlet).pauseApp();
        Thread.sleep(100);
        int held = e.elapsed;
        Thread.sleep(400);
        assertEquals(held, e.elapsed);
        MIDletBridge.getMIDletAccess(Host.midlet).startApp();
        Host.waitFor(() -> Host.current() instanceof GameCanvas);
        Host.key(-7);
        // Elapsed grows again, but by less than 300 ms, so the 400 ms spent paused was not added.
        Host.waitFor(() -> e.elapsed > held);
        assertTrue(e.elapsed < held + 300);
        assertEquals("Spielen", Resources.getText(ScreenManager.ITEM_PLAY).toString());
        // Cleared so that later tests find no running game.
        Resources.clearGame();
    }

    @Test
    void aRecordWithAWrongHeaderIsRefused() throws Exception {
        // Each header spoils one of the three words e.save writes first and keeps the other two:
        // the first word, the second, and 0 in place of the third's 1.
        int[][] headers = {{1, 536870915, 1}, {2005406260, 1, 1}, {2005406260, 536870915, 0}};
        for (int[] header : headers) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The five ints after the header are level 0, nextLevel 1, world 0, elapsed 0 and
            // playerX 0. This is the eight-int layout e.save writes.
            for (int word : new int[] {header[0], header[1], header[2], 0, 1, 0, 0, 0}) {
                out.writeInt(word);
            }
            aa.writeRecord(r.getSaveName(0), 1, bytes.toByteArray());
            assertFalse(Resources.loadGame());
        }
        // Slot 0 is left with no record.
        aa.deleteRecord(r.getSaveName(0));
    }
}
