/*
 * Draws and measures text through the shared TextDrawer, using a color and a font chosen by id.
 * setupText or setupTextSized loads the text data, picks a font and binds it. The draw methods add
 * the graphics context's translation and set the color before each call.
 */
package com.ea.game;

import java.io.IOException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.Text;
import unnamed.TextDrawer;

public class TextRenderer {
    private Object font;
    private int fontId;
    private int scrollOffset;
    // id of the font last handed to the shared text drawer
    private static int boundFontId = -1;
    private int color = 0xFFFF00;
    private int lineHeight;

    TextRenderer(int n) {
        this.fontId = n;
    }

    public final void setColor(int color) {
        this.color = color;
    }

    /**
     * Hands this font to TextDrawer only when a different id was bound last, and returns whether
     * it did. Because binding is keyed by id, a new font object for the already-bound id is not
     * handed over.
     */
    private boolean bindFont() {
        if (boundFontId == this.fontId) {
            return false;
        }
        TextDrawer.setFont(this.font);
        boundFontId = this.fontId;
        return true;
    }

    public final boolean setupText(int id, int size, boolean loadData) {
        GameUtil.loadText(id, loadData);
        return applyFont(size);
    }

    public final boolean setupTextSized(int textId, int style, int size, boolean loadData) throws IOException {
        GameUtil.loadTextSection(textId, style, loadData);
        return applyFont(size);
    }

    private boolean applyFont(int style) {
        GameUtil.selectFont(style);
        // Requests the system face, plain style and small size; the size argument reaches only
        // GameUtil.selectFont.
        this.font = Font.getFont(0, 0, 8);
        this.bindFont();
        // Line height is read from TextDrawer after binding, so it reflects the bound font.
        this.lineHeight = TextDrawer.getHeight();
        this.scrollOffset = 0;
        if (this.font != null) {
            return true;
        }
        return false;
    }

    /**
     * Measures with whichever font was bound last, without binding this renderer's font.
     */
    final int measure(Text text) {
        return TextDrawer.stringWidth(text);
    }

    static int measureStatic(Text text) {
        return TextDrawer.stringWidth(text);
    }

    final int measureAt(Text text, int width, int height) {
        this.bindFont();
        return TextDrawer.substringWidth(text, width, height);
    }

    /**
     * Unlike drawTextAt, does not bind this renderer's font first; with center set, the text is
     * anchored at its top centre, otherwise with anchor 0.
     */
    final void drawText(GraphicsContext graphics, Text text, int x, int y, boolean center) {
        TextDrawer.setGraphics(graphics.getNativeGraphics());
        x += graphics.getTranslateX();
        y += graphics.getTranslateY();
        graphics.setColor(this.color);
        TextDrawer.drawString(text, x, y, center ? Graphics.TOP | Graphics.HCENTER : 0);
    }

    final void drawTextAt(GraphicsContext graphics, Text text, int x, int y) {
        TextDrawer.setGraphics(graphics.getNativeGraphics());
        this.bindFont();
        x += graphics.getTranslateX();
        y += graphics.getTranslateY();
        graphics.setColor(this.color);
        TextDrawer.drawString(text, x, y, 0);
    }

    final void drawTextClip(GraphicsContext graphics, Text text, int clipX, int clipY, int x, int y) {
        TextDrawer.setGraphics(graphics.getNativeGraphics());
        this.bindFont();
        x += graphics.getTranslateX();
        y += graphics.getTranslateY();
        graphics.setColor(this.color);
        TextDrawer.drawSubstring(text, clipX, clipY, x, y, 0);
    }

    final int getLineHeight() {
        return this.lineHeight;
    }

    final Object getFont() {
        return this.font;
    }
}
