/*
 * Starts with key -6 and waits for the menu sound. Keys then turn sound off, and the test checks
 * it stays silent a second later, turns it back on, and checks that hideNotify stops it.
 */
package com.ea.game;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class SoundTest {
    @Test
    void theMenuSoundFollowsTheSoundOptionAndStopsOnPause() throws Exception {
        Host.start(-6);
        Host.waitFor(() -> aa.isSoundPlaying(Resources.menuSound));
        Host.key(-5);
        Host.key(-2);
        Host.key(-5);
        Host.key(-3);
        assertFalse(aa.isSoundPlaying(Resources.menuSound));
        Thread.sleep(1000);
        assertFalse(aa.isSoundPlaying(Resources.menuSound));
        Host.key(-4);
        Host.waitFor(() -> aa.isSoundPlaying(Resources.menuSound));
        Resources.instance.hideNotify();
        Host.waitFor(() -> !aa.isSoundPlaying(Resources.menuSound));
    }
}
