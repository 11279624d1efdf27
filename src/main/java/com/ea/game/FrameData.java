package com.ea.game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One image cut into sub-frames. sizes holds w,h and offsets x,y (where the sub-frame is cut from
 * the image) per sub-frame. A palette swaps the colours of palette 0 for its own, so each palette
 * draws the same art in other colours.
 */
public class FrameData {
    public int[] sizes;
    public int[] offsets;
    private int[][] palettes;
    private Image[] images;
    private int palette;

    /**
     * The resource: a short count of sub-frames, then x, y, w, h as shorts for each; a byte count
     * of palettes and a byte count of colours, then the RGB ints of each palette; the rest is the
     * PNG image.
     */
    FrameData(byte[] data, int palette) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        int count = in.readShort();
        // Two ints per sub-frame: sub-frame i uses [2i] and [2i+1], so a count of 3 gives arrays
        // of 6.
        this.sizes = new int[count << 1];
        this.offsets = new int[count << 1];
        for (int i = 0; i < count; ++i) {
            this.offsets[i << 1] = in.readShort();
            this.offsets[(i << 1) + 1] = in.readShort();
            this.sizes[i << 1] = in.readShort();
            this.sizes[(i << 1) + 1] = in.readShort();
        }
        // Java evaluates the dimensions left to right, so the first byte is the palette count and
        // the second the colour count.
        this.palettes = new int[in.readByte()][in.readByte()];
        for (int p = 0; p < this.palettes.length; ++p) {
            for (int c = 0; c < this.palettes[p].length; ++c) {
                this.palettes[p][c] = in.readInt();
            }
        }
        // available() on a byte array stream is what is left, so this is the bytes read so far.
        // Example: 1 sub-frame and 1 palette of 2 colours gives 2 + 8 + 1 + 1 + 8 = 20, so the PNG
        // starts at 20.
        int header = data.length - in.available();
        // At least one slot, so art with no palettes still has images[0]. The other slots are
        // filled on first use by image().
        this.images = new Image[Math.max(1, this.palettes.length)];
        this.images[0] = Image.createImage(data, header, data.length - header);
        // Called last, as its range check reads images.length.
        this.setPalette(palette);
    }

    /** Palettes the resource does not hold are ignored. */
    final void setPalette(int palette) {
        if (palette >= 0 && palette < this.images.length) {
            this.palette = palette;
        }
    }

    /**
     * Builds a palette's image on first use and keeps it. Only the RGB part is compared and alpha
     * is kept. The first matching colour wins, and a pixel matching no colour of palette 0 keeps
     * its colour.
     */
    private Image image() {
        if (this.images[this.palette] == null) {
            Image source = this.images[0];
            int[] pixels = new int[source.getWidth() * source.getHeight()];
            source.getRGB(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
            for (int i = 0; i < pixels.length; ++i) {
                for (int c = 0; c < this.palettes[0].length; ++c) {
                    if ((pixels[i] & 0xFFFFFF) == this.palettes[0][c]) {
                        pixels[i] = pixels[i] & 0xFF000000 | this.palettes[this.palette][c];
                        break;
                    }
                }
            }
            this.images[this.palette] = Image.createRGBImage(pixels, source.getWidth(), source.getHeight(), true);
        }
        return this.images[this.palette];
    }

    /** Bit 31 of flags flips x, bit 30 flips y. */
    public final void draw(GraphicsContext graphics, int subFrame, int x, int y, int flags) {
        boolean flipX = (flags & Integer.MIN_VALUE) != 0;
        boolean flipY = (flags & 0x40000000) != 0;
        // Both flips make a 180 degree turn. A y flip alone is a mirror plus a 180 degree turn.
        int transform = flipX ? (flipY ? Sprite.TRANS_ROT180 : Sprite.TRANS_MIRROR) : (flipY ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_NONE);
        int i = subFrame << 1;
        graphics.getNativeGraphics().drawRegion(this.image(), this.offsets[i], this.offsets[i + 1], this.sizes[i], this.sizes[i + 1], transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * flags is ignored, as a mirror or a half turn keeps the size.
     */
    public final int getFrameWidth(int subFrame, int flags) {
        return this.sizes[subFrame << 1];
    }

    public final int getFrameHeight(int subFrame, int flags) {
        return this.sizes[(subFrame << 1) + 1];
    }

    /**
     * The upper 16 bits, sign-extended. Example: 0x00050003 gives 5 here and 3 from lowShort;
     * 0xFFFF0000 gives -1.
     */
    public static short highShort(int word) {
        return (short) (word >> 16);
    }

    public static short lowShort(int word) {
        return (short) word;
    }
}
