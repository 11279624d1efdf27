/*
 * Starts the program once with key -7 for the whole class and checks the first screen: sound
 * answered no, the language list shown and no menu sound loaded. A helper repaints the game at a
 * chosen screen size into an offscreen image, and pixel counts by colour tell the landscape screen
 * from the portrait menu.
 */
package com.ea.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;

class StartTest {
    @BeforeAll
    static void start() throws Exception {
        Host.start(-7);
    }

    @Test
    void startAnswersNoToSoundLoadsAndShowsTheLanguageList() throws Exception {
        assertTrue(Host.current() instanceof Resources);
        assertFalse(Resources.soundOn);
        assertEquals(ScreenManager.LANGUAGE, ScreenManager.currentSubScreenId);
        Thread.sleep(800);
        assertEquals(-1, Resources.menuSound);
    }

    /**
     * Resizes the emulated display, tells the MIDlet its size changed and waits 300 ms. It then
     * paints into an image and returns the pixels row by row.
     */
    private static int[] paint(int width, int height) throws Exception {
        DeviceDisplayImpl display = (DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay();
        display.setDisplayRectangle(new Rectangle(0, 0, width, height));
        display.setDisplayPaintable(new Rectangle(0, 0, width, height));
        MIDletBridge.getMIDletAccess(Host.midlet).getDisplayAccess().sizeChanged();
        Thread.sleep(300);
        Image image = Image.createImage(width, height);
        Resources.instance.paint(image.getGraphics());
        int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }

    private static int count(int[] pixels, int rgb) {
        int n = 0;
        for (int pixel : pixels) {
            // Masks off alpha, so 0xFF10305A counts as 0x10305A.
            n += (pixel & 0xFFFFFF) == rgb ? 1 : 0;
        }
        return n;
    }

    @Test
    void landscapeShowsText359OnBlackAndPortraitBringsTheMenuBack() throws Exception {
        int[] landscape = paint(320, 240);
        assertEquals(0, count(landscape, 0x10305A));
        int black = count(landscape, 0);
        // At 320 by 240 (76800 pixels), black must exceed 57600 yet leave over 100 other pixels
        // for the text.
        assertTrue(black > landscape.length * 3 / 4 && black < landscape.length - 100, "text on black: " + black + " of " + landscape.length);
        int[] portrait = paint(240, 320);
        assertTrue(count(portrait, 0x10305A) > 200 * 250);
    }
}
