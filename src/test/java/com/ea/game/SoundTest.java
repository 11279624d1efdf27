package com.ea.game;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class SoundTest {
    @Test
    void theMenuSoundPlaysWhenTheSettingIsOnAndStopsOnPause() throws Exception {
        Host.start(-6);
        Host.waitFor(() -> aa.isSoundPlaying(Resources.saveSlot));
        Resources.instance.hideNotify();
        Host.waitFor(() -> !aa.isSoundPlaying(Resources.saveSlot));
        Resources.setSetting(6, 0);
        Resources.instance.showNotify();
        Thread.sleep(100);
        Resources.checkResume();
        Thread.sleep(1000);
        assertFalse(aa.isSoundPlaying(Resources.saveSlot));
        Resources.setSetting(6, 1);
        Resources.checkResume();
        Host.waitFor(() -> aa.isSoundPlaying(Resources.saveSlot));
    }
}
