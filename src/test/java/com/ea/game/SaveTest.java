package com.ea.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
        assertTrue(Resources.loadGame());
        Resources.instance.restoreGame();
        assertEquals(x, e.playerX);
        assertEquals(elapsed, e.elapsed);
        assertNull(aa.readRecord(r.getSaveName(0), 1));
    }
}
