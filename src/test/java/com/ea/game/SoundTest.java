package com.ea.game;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class SoundTest {
    @Test
    void theMenuSoundFollowsTheSoundOptionAndStopsOnPause() throws Exception {
        Host.start(-6);
        Host.waitFor(() -> aa.isSoundPlaying(Resources.saveSlot));
        Host.key(-5);
        Host.key(-2);
        Host.key(-5);
        Host.key(-3);
        assertFalse(aa.isSoundPlaying(Resources.saveSlot));
        Thread.sleep(1000);
        assertFalse(aa.isSoundPlaying(Resources.saveSlot));
        Host.key(-4);
        Host.waitFor(() -> aa.isSoundPlaying(Resources.saveSlot));
        Resources.instance.hideNotify();
        Host.waitFor(() -> !aa.isSoundPlaying(Resources.saveSlot));
    }
}
