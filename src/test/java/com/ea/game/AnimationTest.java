package com.ea.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AnimationTest {
    static final int R = 0xFF0000, G = 0x00FF00, B = 0x0000FF;
    static AnimationPlayer player;

    @BeforeAll
    static void load() throws Exception {
        Host.boot();
        // a 2x2 image, red and blue over green; sub-frame 0 is all of it, 1 its right column
        BufferedImage art = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
        art.setRGB(0, 0, 2, 2, new int[] {R, B, G, G}, 0, 2);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Two sub-frames, each x, y, width, height: (0,0,2,2) and (1,0,1,2).
        out.writeShort(2);
        for (int v : new int[] {0, 0, 2, 2, 1, 0, 1, 2}) {
            out.writeShort(v);
        }
        out.writeByte(2);
        out.writeByte(2);
        // The palette's colours. Palette 1 swaps red and blue, which the composite test checks.
        for (int v : new int[] {R, B, B, R}) {
            out.writeInt(v);
        }
        ImageIO.write(art, "png", out);
        player = new AnimationPlayer();
        player.setCapacity(1);
        player.addFrame(new FrameData(bytes.toByteArray(), 0));

        // 0 loops and 1 does not: sub-frame 0 for two ticks, then 1 for one, at 10 ticks a second;
        // 2 is the composite table entry 0 moved by (1,1), and 3 is it flipped in x and y
        bytes.reset();
        out.writeByte(1);
        out.writeInt(0);
        out.writeShort(4);
        for (int loop = 1; loop >= 0; --loop) {
            // Three ticks at 10 a second give the 300 ms that getDuration expects.
            out.writeInt(10 << 16 | 3);
            // The low half is the loop flag: 1 on the first pass, so animation 0 loops and 1 does
            // not.
            out.writeInt(2 << 16 | loop);
            keyframe(out, 0, 0, 0, 2);
            keyframe(out, 0, 1 << 16, 0, 1);
        }
        // The loop runs only for flip 0 and 0x10001, giving animations 2 and 3.
        for (int flip = 0; flip <= 0x10001; flip += 0x10001) {
            out.writeInt(1 << 16 | 1);
            out.writeInt(1 << 16 | 1);
            keyframe(out, 1 << 16, 1, flip, 1);
        }
        assertTrue(player.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));

        // entry 0: sub-frame 0 at (1,0), again at (5,1) with its own x flip (flip bit 0), and
        // once more at (1,0), so it has more parts than the frame has sub-frames
        bytes.reset();
        out.writeByte(1);
        out.writeInt(0);
        out.writeShort(1);
        out.writeShort(3);
        out.writeInt(0);
        for (int[] part : new int[][] {{1, 0, 0}, {5, 1, 1}, {1, 0, 0}}) {
            out.writeInt(0);
            out.writeInt(part[0] << 16 | part[1]);
            out.writeShort(part[2]);
        }
        AnimationTable table = new AnimationTable();
        assertTrue(table.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
        // the player takes tables only from resources, so the test hands it over directly
        Field field = AnimationPlayer.class.getDeclaredField("table");
        field.setAccessible(true);
        field.set(player, table);
    }

    static void keyframe(DataOutputStream out, int frame, int position, int flip, int ticks) throws Exception {
        out.writeInt(frame);
        out.writeInt(position);
        out.writeInt(1 << 16);
        out.writeInt(flip);
        out.writeInt(ticks);
    }

    @Test
    void playbackShowsTheKeyframeOfTheTimeAndOnlyLoopingAnimationsWrap() {
        assertEquals(300, player.getDuration(0));
        player.restartSequence(0);
        assertTrue(player.advanceTo(0));
        assertEquals(2, player.getWidth());
        // 250 ms falls in the third tick, which shows sub-frame 1, one pixel wide.
        assertTrue(player.advanceTo(250));
        assertEquals(1, player.getWidth());
        // 1000 wraps to 100 ms into the loop (1000 % 300), back on sub-frame 0.
        assertTrue(player.advanceTo(1000));
        assertEquals(2, player.getWidth());
        assertFalse(player.isFinished());

        player.setAnimation(1, 1000);
        // 1250 is 250 ms in: sub-frame 1.
        assertTrue(player.advanceTo(1250));
        assertEquals(1, player.getWidth());
        // 1350 is past 300, so the non-looping animation stops and keeps its last keyframe.
        assertFalse(player.advanceTo(1350));
        assertTrue(player.isFinished());
        assertEquals(1, player.getWidth());
    }

    @Test
    void compositeDrawsEachPartAtItsCoordsFlippedAndInThePalette() {
        // drawn at (8,2) the keyframe's origin is (9,3)
        expect(draw(2, false), 10, 3, R, 11, 3, B, 10, 4, G, 9, 3, 0, 14, 4, B, 15, 4, R, 14, 5, G);
        // its extent is measured on the sub-frame each part draws
        assertEquals(2, player.getWidth());
        assertEquals(2, player.getHeight());
        // the player's x flip mirrors the parts and their offsets, and undoes part 1's own flip
        expect(draw(2, true), 8, 3, B, 9, 3, R, 8, 4, G, 10, 3, 0, 4, 4, R, 5, 4, B);
        // keyframe flips: part 0 turns round, part 1 keeps only the y flip
        expect(draw(3, false), 8, 3, G, 9, 3, G, 8, 4, B, 9, 4, R, 4, 2, G, 5, 2, G, 4, 3, R, 5, 3, B);
        player.setPalette(1);
        expect(draw(2, false), 10, 3, B, 11, 3, R, 10, 4, G, 14, 4, R, 15, 4, B);
        player.setPalette(0);
    }

    static int[] draw(int animation, boolean flipX) {
        Image image = Image.createImage(20, 10);
        GraphicsContext graphics = new GraphicsContext(image.getGraphics(), 20, 10);
        graphics.fillRect(null, 0xFF000000);
        player.setFlipX(flipX);
        player.restartSequence(animation);
        // Every animation is drawn from frame start at (8,2) on a black 20x10 image.
        assertTrue(player.render(graphics, 8, 2));
        int[] pixels = new int[200];
        image.getRGB(pixels, 0, 20, 0, 0, 20, 10);
        return pixels;
    }

    static void expect(int[] pixels, int... xyColours) {
        for (int i = 0; i < xyColours.length; i += 3) {
            int x = xyColours[i], y = xyColours[i + 1];
            // Alpha is masked off; only RGB is compared.
            assertEquals(xyColours[i + 2], pixels[y * 20 + x] & 0xFFFFFF, "pixel " + x + "," + y);
        }
    }
}
