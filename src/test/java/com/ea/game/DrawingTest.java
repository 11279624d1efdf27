/*
 * Checks GraphicsContext fills on one shared 20x20 image. A null rectangle fills the whole current
 * clip. Nested clips narrow the area and come back in reverse order. A colour with alpha below
 * 0xFF blends over the pixels already there. Each test starts with a fill of the whole clip.
 */
package com.ea.game;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DrawingTest {
    static Image image;
    static GraphicsContext graphics;

    @BeforeAll
    static void boot() {
        Host.boot();
        image = Image.createImage(20, 20);
        graphics = new GraphicsContext(image.getGraphics(), 20, 20);
    }

    /**
     * Alpha is dropped so that colours compare as 0xRRGGBB.
     */
    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    void fillsLandInsideTheClipAndClipsComeBackInStackOrder() {
        graphics.fillRect(null, 0xFF000000);
        graphics.saveClip();
        graphics.clipTo(new Helper(5, 5, 10, 10));
        graphics.saveClip();
        // The clip becomes the overlap of (5,5,10,10) and (0,0,8,8), which is x and y 5..7, so
        // (4,5) and (8,7) stay black.
        graphics.clipTo(new Helper(0, 0, 8, 8));
        graphics.fillRect(null, 0xFF00FF00);
        assertEquals(0x00FF00, pixel(5, 5));
        assertEquals(0x00FF00, pixel(7, 7));
        assertEquals(0, pixel(4, 5));
        assertEquals(0, pixel(8, 7));
        graphics.restoreClip();
        graphics.fillRect(null, 0xFFFF0000);
        assertEquals(0xFF0000, pixel(14, 14));
        assertEquals(0, pixel(15, 14));
        assertEquals(0, pixel(4, 4));
        graphics.restoreClip();
        graphics.fillRect(null, 0xFFFFFFFF);
        assertEquals(0xFFFFFF, pixel(0, 0));
        assertEquals(0xFFFFFF, pixel(19, 19));
        // Width 4 and height 5 from (2,3) cover x 2..5 and y 3..7.
        graphics.fillRect(new Helper(2, 3, 4, 5), 0xFF0000FF);
        assertEquals(0x0000FF, pixel(5, 7));
        assertEquals(0xFFFFFF, pixel(6, 7));
        assertEquals(0xFFFFFF, pixel(5, 8));
    }

    @Test
    void translucentFillsBlendOverWhatIsThereInsideTheClip() {
        graphics.fillRect(null, 0xFF0000FF);
        graphics.saveClip();
        graphics.clipTo(new Helper(0, 0, 4, 20));
        // Red at alpha 0x80 over blue leaves about half of each, within 2. The clip of width 4
        // keeps x 4 blue.
        graphics.fillRect(new Helper(2, 3, 4, 5), 0x80FF0000);
        graphics.restoreClip();
        int blended = pixel(3, 7);
        assertEquals(0x80, blended >> 16, 2);
        assertEquals(0x7F, blended & 0xFF, 2);
        assertEquals(0x0000FF, pixel(4, 7));
        assertEquals(0x0000FF, pixel(3, 8));
    }
}
