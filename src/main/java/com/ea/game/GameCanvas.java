package com.ea.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The first screen: it asks whether sound is on. The left soft key answers yes, the right no;
 * then the game starts. On the first start the question is shown in the text table's first language.
 */
public class GameCanvas extends Canvas {
    static final int TEXT_QUESTION = 40;
    static final int TEXT_YES = 41;
    static final int TEXT_NO = 42;
    private final CMCCMidlet midlet;
    private final int yesKey;
    private final int noKey;
    private boolean answered;

    public GameCanvas(CMCCMidlet midlet, int yesKey, int noKey) {
        this.midlet = midlet;
        this.yesKey = yesKey;
        this.noKey = noKey;
        this.setFullScreenMode(true);
        // Asked again on a resume, the question keeps the language that was chosen.
        if (!BaseMidlet.started) {
            try {
                // Any failure is ignored. draw then finds no text, and the screen stays black.
                unnamed.TileLoader.load(aa.readResource(6));
                unnamed.TileLoader.select(0);
                unnamed.TileLoader.activate(1);
            } catch (Exception ex) {
            }
        }
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        g.setColor(0xFFFFFF);
        g.setFont(Font.getFont(0, 0, Font.SIZE_LARGE));
        this.draw(g, TEXT_QUESTION, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER);
        this.draw(g, TEXT_YES, 2, this.getHeight() - 2, Graphics.LEFT);
        this.draw(g, TEXT_NO, this.getWidth() - 2, this.getHeight() - 2, Graphics.RIGHT);
    }

    private void draw(Graphics g, int id, int x, int y, int anchor) {
        unnamed.Text text = unnamed.TileLoader.getText(id, null);
        if (text != null) {
            // The question hangs from its top at mid-height. The soft key labels stand on their
            // bottom edge, 2 pixels above the screen's lower edge.
            g.drawString(text.toString(), x, y, anchor | (anchor == Graphics.HCENTER ? Graphics.TOP : Graphics.BOTTOM));
        }
    }

    protected void keyPressed(int keyCode) {
        // Only the first yes or no counts, so startAppBase runs once. Every other key is ignored.
        if (this.answered || keyCode != this.yesKey && keyCode != this.noKey) {
            return;
        }
        this.answered = true;
        // Set before the game starts; isSoundAvailable reads it.
        Resources.soundOn = keyCode == this.yesKey;
        this.midlet.startAppBase();
    }
}
