package com.ea.game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A plain stand-in for the gameplay, which these files do not hold. A level is a clock that runs
 * to its time limit while the player walks left and right; when the limit passes, the next entry
 * is unlocked and the menu takes the screen again.
 */
final class e {
    static final int PLAYER_FRAMES = 110;
    static final int PLAYER_ANIMATIONS = 111;
    static final int PLAYER_TABLE = 112;
    static final int ANIMATION_STAND = 0;
    static final int ANIMATION_WALK = 1;
    static final int INTRO_TIME = 2000;
    static final int START_X = 112;
    static final int GROUND_Y = 200;
    static final int SPEED = 80;
    static final int TEXT_TIME = 50;
    static final int TEXT_READY = 51;
    static boolean finished;
    static int level;
    static int nextLevel;
    static int world;
    static int timeLimit;
    static int elapsed;
    /** In thousandths of a pixel, so that short frames still move the player. */
    static int playerX;
    private static int lastTime;
    private static int introTime;
    private static int direction;
    private static boolean paused;
    private static AnimationPlayer player;

    e(Resources owner, r campaign) {
        finished = false;
        paused = false;
        elapsed = 0;
        // The value -1 means no frame has been seen yet, so the first update moves nothing.
        lastTime = -1;
        direction = 0;
        introTime = INTRO_TIME;
        timeLimit = 120000;
        // Position in thousandths: 112000 is pixel 112.
        playerX = START_X * 1000;
    }

    /** Loads the player sprite: its frames, its composite table and its animations. */
    static void init() throws IOException {
        // The sprite is loaded once and kept across levels. It is stored only when all three loads
        // succeed, so a failed load is tried again on the next call.
        if (player == null) {
            AnimationPlayer sprite = new AnimationPlayer();
            if (!sprite.loadFrame(PLAYER_FRAMES, 0, 0, true) || !sprite.loadTable(PLAYER_TABLE, true)
                    || !sprite.load(new DataInputStream(new ByteArrayInputStream(aa.readResource(PLAYER_ANIMATIONS))))) {
                throw new IOException("player sprite");
            }
            player = sprite;
        }
        player.setFlipX(false);
        player.setAnimation(ANIMATION_STAND, 0);
    }

    static void setup(int level, int nextLevel, int world) {
        e.level = level;
        e.nextLevel = nextLevel;
        e.world = world;
    }

    static void skipIntro() {
        introTime = 0;
    }

    static void setTimeLimit(int millis) {
        timeLimit = millis;
    }

    /** Busy while the intro shows: the level has not begun. */
    static boolean isBusy() {
        return introTime > 0;
    }

    static boolean canSave() {
        return Resources.getGame() != null && !finished;
    }

    static void pause() {
        paused = true;
    }

    /** The time spent paused does not count. */
    static void resume() {
        paused = false;
        lastTime = -1;
    }

    void update(int time) {
        // After a start, load or resume, lastTime is -1 and this frame's delta is 0. Paused or
        // pre-start time never reaches the clock.
        int delta = lastTime == -1 ? 0 : time - lastTime;
        // This is stored before the early return, so the next delta spans one frame and not the
        // whole pause.
        lastTime = time;
        if (paused || finished) {
            return;
        }
        if (isBusy()) {
            // The intro may end below zero; isBusy only asks whether it is above zero.
            introTime -= delta;
            return;
        }
        elapsed += delta;
        // At 80 thousandths of a pixel per millisecond, a 50 ms frame adds 4000, which is 4
        // pixels. The upper bound keeps the sprite's whole width inside the 240-pixel screen.
        playerX = GameUtil.clamp(playerX + direction * delta * SPEED, 0, (240 - player.getWidth()) * 1000);
        player.advanceTo(time);
        if (elapsed >= timeLimit) {
            // This is set first so later updates return at once. After clearGame there is no game,
            // so canSave and saving both refuse.
            finished = true;
            Resources.unlockFlag(nextLevel);
            Resources.clearGame();
            ScreenManager.setScreen(ScreenManager.PLAY);
            ScreenManager.setMenuActive(true);
        }
    }

    static void keyDown(int high, int low, boolean repeated) {
        if ((low & (aa.KEY_LEFT | aa.KEY_RIGHT)) != 0) {
            // When both keys come in one event, left wins.
            direction = (low & aa.KEY_LEFT) != 0 ? -1 : 1;
            player.setFlipX(direction < 0);
            player.setAnimation(ANIMATION_WALK, aa.currentTime());
        }
    }

    static void keyUp(int high, int low, boolean repeated) {
        // Only releasing the key of the current direction stops the walk. Pressing right, then
        // left, then releasing right keeps walking left.
        if ((low & aa.KEY_LEFT) != 0 && direction < 0 || (low & aa.KEY_RIGHT) != 0 && direction > 0) {
            direction = 0;
            player.setAnimation(ANIMATION_STAND, aa.currentTime());
        }
    }

    /** The level's texts, the player and the time left. */
    static void draw(GraphicsContext graphics) {
        graphics.fillRect(null, 0xFF203040);
        // The ground runs from y 200 to the bottom of the 320-pixel screen.
        graphics.fillRect(new Helper(0, GROUND_Y, 240, 320 - GROUND_Y), 0xFF305020);
        TextRenderer font = Resources.getFont(0);
        draw(graphics, font, r.getEntry(level).primaryText, 5, 5);
        // Whole seconds left, never negative. For example, 83500 ms gives 83, drawn as 1:23.
        int left = Math.max(0, timeLimit - elapsed) / 1000;
        unnamed.Text time = Resources.getText(TEXT_TIME);
        draw(graphics, font, new unnamed.Text(time + " " + left / 60 + ":" + left % 60 / 10 + left % 10), 5, 5 + font.getLineHeight());
        if (isBusy()) {
            draw(graphics, Resources.getFont(1), Resources.getText(TEXT_READY), 80, 120);
        }
        // Divided back to whole pixels for drawing.
        player.render(graphics, playerX / 1000, GROUND_Y - player.getHeight());
    }

    private static void draw(GraphicsContext graphics, TextRenderer font, unnamed.Text text, int x, int y) {
        if (text != null) {
            font.drawTextAt(graphics, text, x, y);
        }
    }

    /** The header r.readHeader checks, then the clock and the player's position. */
    static void save(DataOutputStream out) throws IOException {
        // These three words are the header. GameTest shows that a record differing in any one of
        // them is refused. The write order must match readHeader followed by load.
        out.writeInt(2005406260);
        out.writeInt(536870915);
        out.writeInt(1);
        out.writeInt(level);
        out.writeInt(nextLevel);
        out.writeInt(world);
        out.writeInt(elapsed);
        out.writeInt(playerX);
    }

    /** Goes on where the save was left, without the intro. */
    static void load(DataInputStream in, int time) throws IOException {
        // This reads past the six header ints so that the next reads land on elapsed and playerX.
        r.readHeader(in);
        elapsed = in.readInt();
        playerX = in.readInt();
        // Deltas are measured from the load time, not from when the save was written.
        lastTime = time;
        introTime = 0;
    }

    static void restart(int world, int time) {
        e.world = world;
        elapsed = 0;
        playerX = START_X * 1000;
        direction = 0;
        lastTime = time;
        finished = false;
    }
}
