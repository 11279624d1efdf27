/*
 * Draws Text objects through one Font and one Graphics target, both held in static fields that
 * every call shares. Measuring works from the start with the device's default font. Drawing does
 * nothing until setGraphics has supplied a surface.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The one font and graphics target that every TextRenderer draws through. Positions come in
 * already moved by the logical surface's translation, so they are drawn untranslated.
 */
public class TextDrawer {
    private static Font font = Font.getDefaultFont();
    private static Graphics graphics;

    public static void setFont(Object font) {
        // The cast accepts only a javax.microedition.lcdui.Font; any other object throws
        // ClassCastException.
        TextDrawer.font = (Font) font;
    }

    public static void setGraphics(Graphics graphics) {
        TextDrawer.graphics = graphics;
    }

    public static int getHeight() {
        return font.getHeight();
    }

    public static int stringWidth(Text text) {
        // A null text measures 0 wide, here and in substringWidth.
        return text == null ? 0 : font.stringWidth(text.value);
    }

    public static int substringWidth(Text text, int start, int length) {
        return text == null ? 0 : font.substringWidth(text.value, start, length);
    }

    public static void drawString(Text text, int x, int y, int anchor) {
        if (text != null) {
            drawSubstring(text, 0, text.value.length(), x, y, anchor);
        }
    }

    public static void drawSubstring(Text text, int start, int length, int x, int y, int anchor) {
        if (text == null || graphics == null) {
            return;
        }
        // The translation is taken off for the draw and put back after it, so the surface keeps it
        // for later drawing.
        int tx = graphics.getTranslateX();
        int ty = graphics.getTranslateY();
        graphics.translate(-tx, -ty);
        graphics.setFont(font);
        // An anchor of 0 is passed on as TOP | LEFT.
        graphics.drawSubstring(text.value, start, length, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
        graphics.translate(tx, ty);
    }
}
