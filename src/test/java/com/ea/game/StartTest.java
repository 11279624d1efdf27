package com.ea.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void startAnswersTheQuestionLoadsAndShowsTheLanguageList() throws Exception {
        Host.start(-7);
        assertTrue(Host.current() instanceof Resources);
        assertEquals(false, Resources.soundOn);
        assertEquals(ScreenManager.LANGUAGE, ScreenManager.currentSubScreenId);
    }
}
