/*
 * Plays into a level, moves the player with key -4, pauses and destroys the MIDlet, then checks
 * that a save record exists. After Host.restart, continueTheLevel is run by reflection: it picks
 * Continue from the menu and checks the position, the elapsed time and that the record is gone.
 */
package com.ea.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

class SaveTest {
    @Test
    void aLevelLeftByTheExitComesBackThroughContinue() throws Exception {
        Host.start(-7);
        GameTest.play();
        MIDletBridge.getMIDletAccess(Host.midlet).getDisplayAccess().keyPressed(-4);
        Host.waitFor(() -> e.playerX > e.START_X * 1000);
        MIDletBridge.getMIDletAccess(Host.midlet).getDisplayAccess().keyReleased(-4);
        Thread.sleep(100);
        e.pause();
        int x = e.playerX;
        int elapsed = e.elapsed;
        Host.midlet.destroyApp(true);
        assertNotNull(aa.readRecord(r.getSaveName(0), 1));
        // The check runs on the class that Host.restart returns, so the values read before
        // destroyApp travel across as plain int arguments.
        Method next = Host.restart(SaveTest.class).getDeclaredMethod("continueTheLevel", int.class, int.class);
        next.setAccessible(true);
        next.invoke(null, x, elapsed);
    }

    /** In the restarted program: the main menu's Continue brings the level back as it was left. */
    static void continueTheLevel(int x, int elapsed) throws Exception {
        Host.start(-7);
        Host.key(-5);
        Host.key(-2);
        Host.key(-5);
        Host.waitFor(() -> Resources.getGame() != null);
        assertEquals(x, e.playerX);
        // Allows under one second of extra play: with 5000 saved, any value from 5000 to 5999
        // passes.
        assertTrue(e.elapsed >= elapsed && e.elapsed < elapsed + 1000);
        assertNull(aa.readRecord(r.getSaveName(0), 1));
    }
}
