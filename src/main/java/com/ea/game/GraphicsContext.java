/*
 * Wraps a javax Graphics with a fixed logical width and height, and keeps a Helper copy of each
 * clip it sets so clips can be saved, intersected and restored without asking the Graphics. reset
 * and beginFrame empty the clip stack and set the clip to the whole surface, so each frame should
 * begin with one of them. Opaque fills go straight to the Graphics; other alphas build an RGB
 * image of the rectangle and draw it.
 */
package com.ea.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws on the logical surface (240x320 in portrait) over the javax Graphics it is given. Colours
 * are ARGB: an alpha below 0xFF blends. Clips can be pushed, narrowed and popped.
 */
public class GraphicsContext {
    private Graphics graphics;
    private int width;
    private int height;
    /**
     * Mirrors the clip last passed to graphics; saveClip and clipTo read this copy.
     */
    private Helper clip = new Helper();
    /**
     * Holds x, y, width and height for each saved clip; clipDepth counts ints, so it moves in
     * steps of four and 32 ints hold eight clips.
     */
    private int[] clipStack = new int[32];
    private int clipDepth;

    public GraphicsContext(Graphics graphics, int width, int height) {
        this.reset(graphics, width, height);
    }

    public final void reset(Graphics graphics, int width, int height) {
        this.graphics = graphics;
        this.width = width;
        this.height = height;
        this.beginFrame();
    }

    /** Drops the clip stack; the clip is the whole surface again. */
    public final void beginFrame() {
        this.clipDepth = 0;
        this.setClip(0, 0, this.width, this.height);
    }

    public final int getHeight() {
        return this.height;
    }

    public final Graphics getSurface() {
        return this.graphics;
    }

    public final Graphics getNativeGraphics() {
        return this.graphics;
    }

    public final int getTranslateX() {
        return this.graphics.getTranslateX();
    }

    public final int getTranslateY() {
        return this.graphics.getTranslateY();
    }

    public final void setColor(int rgb) {
        this.graphics.setColor(rgb);
    }

    public final void setClip(int x, int y, int width, int height) {
        this.clip.set(x, y, width, height);
        this.graphics.setClip(x, y, width, height);
    }

    public final void setClip(Helper rect) {
        this.setClip(rect.x, rect.y, rect.width, rect.height);
    }

    public final void saveClip() {
        // Doubles when fewer than four slots remain: at depth 32 of 32 the stack grows to 64.
        if (this.clipDepth + 4 > this.clipStack.length) {
            int[] larger = new int[this.clipStack.length * 2];
            System.arraycopy(this.clipStack, 0, larger, 0, this.clipDepth);
            this.clipStack = larger;
        }
        this.clipStack[this.clipDepth++] = this.clip.x;
        this.clipStack[this.clipDepth++] = this.clip.y;
        this.clipStack[this.clipDepth++] = this.clip.width;
        this.clipStack[this.clipDepth++] = this.clip.height;
    }

    /** Narrows the clip to its overlap with rect. */
    public final void clipTo(Helper rect) {
        // No overlap leaves a zero-size clip, which hides all drawing until restoreClip.
        this.clip.intersect(rect);
        this.setClip(this.clip);
    }

    public final void restoreClip() {
        // With nothing saved the clip stays as it is.
        if (this.clipDepth >= 4) {
            this.clipDepth -= 4;
            this.setClip(this.clipStack[this.clipDepth], this.clipStack[this.clipDepth + 1], this.clipStack[this.clipDepth + 2], this.clipStack[this.clipDepth + 3]);
        }
    }

    /** A null rectangle fills the whole surface. */
    public final void fillRect(Helper rect, int argb) {
        // The unsigned shift keeps alpha in 0..255: 0x80FF0000 gives 128 and takes the blended
        // path.
        int alpha = argb >>> 24;
        if (alpha != 0xFF) {
            this.fillRectBlended(rect, alpha, argb);
            return;
        }
        this.graphics.setColor(argb & 0xFFFFFF);
        if (rect == null) {
            this.graphics.fillRect(0, 0, this.width, this.height);
        } else {
            this.graphics.fillRect(rect.x, rect.y, rect.width, rect.height);
        }
    }

    public final void fillRectBlended(Helper rect, int alpha, int color) {
        // Allocates width*height ints on each call, 76800 for a full 240x320 fill.
        Helper area = rect == null ? new Helper(0, 0, this.width, this.height) : rect;
        if (area.width <= 0 || area.height <= 0) {
            return;
        }
        int[] pixels = new int[area.width * area.height];
        int argb = alpha << 24 | color & 0xFFFFFF;
        for (int i = 0; i < pixels.length; ++i) {
            pixels[i] = argb;
        }
        this.graphics.drawImage(Image.createRGBImage(pixels, area.width, area.height, true), area.x, area.y, Graphics.TOP | Graphics.LEFT);
    }

    public final void drawRect(Helper rect, int argb) {
        this.graphics.setColor(argb & 0xFFFFFF);
        // Graphics.drawRect covers width+1 by height+1 pixels, so a 10x10 rect is outlined on
        // pixels 0 to 9.
        this.graphics.drawRect(rect.x, rect.y, rect.width - 1, rect.height - 1);
    }
}
