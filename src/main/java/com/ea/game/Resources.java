/*
 * Runs the game shell on a full-screen canvas. start loads settings, text and fonts, then launches
 * a loop thread. Each frame, run handles pause and resume flags, drains a 16-entry key queue fed
 * by the key callbacks, advances a timed menu sound, and updates the menu, the game or a class
 * preload step. paint draws the portrait scene at a fixed 240 by 320 under the same lock the loop
 * holds, or a single message when the canvas is wider than tall. Almost all state is static and
 * shared by the loop thread and the host's callback thread, and the callbacks mostly just set
 * flags that the loop acts on at its next pass. Settings and saves are written as records through
 * DataOutputStream and read back in the same order.
 */
package com.ea.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

final public class Resources
extends Canvas implements Runnable {

    /**
     * Logical drawing size. The constructor starts it at exactly 240 by 320, and sizeChanged later
     * clamps it to at most that size.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static BaseMidlet midlet;
    public static Resources instance;
    /**
     * Set true by paint whenever the canvas is wider than tall. Nothing in this class clears it.
     */
    static boolean landscapeFlag = false;
    private static Display display;
    /**
     * Guards the frame logic in run and the portrait drawing in paint, so the two never interleave
     * on the shared static state.
     */
    private static Object lock = new Object();
    /**
     * True while the canvas is wider than tall. The constructor, paint and sizeChanged recompute
     * it. While it is set, keys are ignored and the countdown fires without starting the menu
     * sound.
     */
    private static boolean landscape;
    /**
     * Set by hideNotify only in landscape. The next portrait paint then calls checkResume and
     * clears it.
     */
    private static boolean hidden = false;
    /**
     * Changed only by the run loop when it acts on repaintRequested or needsResume. While true,
     * key callbacks drop keys and the loop idles until a request arrives.
     */
    private static boolean paused;
    /**
     * The run loop reads this as a request to pause. It is checked before needsResume, so when
     * both are set in one pass the pause wins and the resume waits for the next pass.
     */
    private static boolean repaintRequested;
    private static boolean needsResume;
    /**
     * Set once by stop. The run loop ends at its next check of the while condition.
     */
    private static boolean stopped;
    /**
     * Created lazily by paint. When the host passes another Graphics or a different height is
     * needed, it is reset rather than recreated.
     */
    private static GraphicsContext renderer = null;
    private static Graphics graphics = null;
    /**
     * Lets the first paint draw a plain loading bar straight to the host Graphics, before the
     * renderer and fonts exist.
     */
    private boolean needsInitDraw = true;
    /**
     * Latest raw key code from keyPressed, recorded even in landscape. A value of -11 makes the
     * next paint destroy the app.
     */
    private int lastKey;
    /**
     * Ring buffer of 16 queued keys. The raw codes sit in keyData at the same index, keyHead
     * points at the oldest entry and keyCount says how many entries follow it.
     */
    private static int[] keyBuffer = new int[16];
    private static int[] keyData = new int[16];
    private static int keyHead;
    private static int keyCount;
    static boolean soundOn = true;
    private static int languageCount;
    private static unnamed.Text languageNames[];
    /**
     * Preload step counter. The run loop advances it once per frame until it reaches 13, and the
     * same value sets how far the loading bar is filled.
     */
    private static int phase = 0;
    private static Helper loadingBar = new Helper();
    private static boolean menuSoundPlaying = false;
    /**
     * Milliseconds counted toward starting the menu sound. It is -1 before any countdown starts.
     */
    public static int timer = -1;
    /**
     * Raises the countdown threshold from 500 to 3000 ms. It is set when resuming into a game that
     * is not busy, and cleared when the countdown fires.
     */
    private static boolean fastTimer = false;
    private static boolean timerActive = false;
    /**
     * Id returned by loadMenuSound, or -1 until the countdown first loads one.
     */
    public static int menuSound = -1;
    /**
     * Time of the previous frame. It is -1 until the first frame, which makes that frame's delta
     * 0.
     */
    private static int lastTime = -1;
    /**
     * Sound the countdown waits on before it counts, or -1 for none.
     */
    private static int awaitedSound = -1;
    /**
     * Slots are indexed by the id given to each TextRenderer. All nine are built in start and
     * handed out by getFont.
     */
    private static TextRenderer[] fonts = new TextRenderer[9];
    /**
     * True after startGame and false after loadGame finds a save. restoreGame uses it to choose
     * between restarting and loading the saved record.
     */
    private static boolean inGame;
    private static boolean exiting;
    private static r campaign;
    private static e game;
    private static boolean vibrationOn;
    private static int startLevel;
    private static int startNextLevel;
    private static int startWorld;
    /**
     * Twelve persisted ints. settings[0] must hold 48 for a loaded record to be kept, settings[6]
     * enables the menu sound and settings[10] holds the bits used by unlockFlag.
     */
    private static int[] settings;
    /**
     * Save slot. Values above 0 make startGame and loadGame run the three slot restore calls on r.
     */
    private static int slot;
    /**
     * Stored language, possibly negative, which start decodes. It is -1 after resetSettings.
     */
    private static int language;
    /**
     * Upper bound on one frame's time step, so a long stall advances the countdown by at most 200
     * ms.
     */
    private static int maxFrameDelta = 200;

    /**
     * Registers the single instance used by the static methods. It assumes a 240 by 320 screen
     * until sizeChanged reports otherwise, and clears the sound countdown state.
     */
    public Resources(BaseMidlet midlet, Display display) {
        this.lastKey = -1;
        Resources.midlet = midlet;
        Resources.display = display;
        Resources.instance = this;
        this.setFullScreenMode(true);
        Resources.screenWidth = 240;
        Resources.screenHeight = 320;
        timer = -1;
        menuSound = -1;
        lastTime = -1;
        // Reads the orientation from whatever is currently shown, which may not be this canvas
        // yet. When nothing is shown, landscape keeps its previous value.
        final Displayable current = Display.getDisplay(Resources.midlet).getCurrent();
        if (current != null) {
            landscape = (current.getWidth() > current.getHeight());
        }
    }
    
    /**
     * Builds settings, text and fonts and shows screen 1 before starting the loop thread, so run
     * never meets missing fonts or settings. An out-of-memory error exits with code 2 and any
     * other throwable exits with code 1. In both cases the thread is not started.
     */
    public final void start() {
        aa.reserveMemory(150000);
        aa.reserveCache(30000);
        aa.setRandomSeed((int)System.currentTimeMillis());
        slot = 0;
        Resources.campaign = new r();
        // Defaults go in first so settings is never null, even when loadSettings fails before
        // reading anything.
        resetSettings();
        try {
            Resources.campaign.bind(Resources.instance);
            // A missing or rejected record is replaced at once by the defaults that loadSettings
            // restored.
            if (!loadSettings()) {
                saveSettings();
            }
            unnamed.TileLoader.init(Resources.midlet);
            // The count returned here bounds the decoded language index and sizes languageNames.
            Resources.languageCount = unnamed.TileLoader.load(aa.readResource(6));
            (Resources.fonts[0] = new TextRenderer(0)).setColor(16777215);
            Resources.fonts[0].setupTextSized(1938, 1940, 1939, true);
            (Resources.fonts[1] = new TextRenderer(1)).setupTextSized(1938, 1941, 1939, true);
            (Resources.fonts[2] = new TextRenderer(2)).setupTextSized(1938, 1942, 1939, true);
            (Resources.fonts[8] = new TextRenderer(8)).setupTextSized(1938, 1950, 1939, false);
            (Resources.fonts[3] = new TextRenderer(3)).setupText(1948, 1949, false);
            (Resources.fonts[4] = new TextRenderer(4)).setupText(1943, 1944, true);
            (Resources.fonts[5] = new TextRenderer(5)).setupTextSized(1943, 1945, 1944, true);
            (Resources.fonts[6] = new TextRenderer(6)).setupTextSized(1946, 1940, 1947, true);
            (Resources.fonts[7] = new TextRenderer(7)).setupTextSized(1946, 1950, 1947, true);
            // A negative stored language encodes -1 - language, so -1 gives language 0 and -3
            // gives language 2. Anything at or past languageCount falls back to 0.
            Resources.language = unnamed.TileLoader.resolve(Resources.language);
            int language = Resources.language;
            if (language <= -1) {
                language = -1 - language;
            }
            if (language >= Resources.languageCount) {
                language = 0;
            }
            Resources.languageNames = new unnamed.Text[Resources.languageCount];
            // Every language name is cached here so that textFor and fillText can serve negative
            // ids without reloading.
            for (byte index = 0; index < Resources.languageCount; ++index) {
                Resources.languageNames[index] = unnamed.TileLoader.loadText(index, 0, null);
            }
            // With a single language, the stored one is overwritten with the decoded index.
            if (Resources.languageCount <= 1) {
                Resources.language = language;
            }
            // Selects the decoded index rather than the stored value, so a negative stored
            // language still selects a valid text set.
            unnamed.TileLoader.select(language);
            unnamed.TileLoader.activate(1);
            ScreenManager.init(this);
            ScreenManager.setScreen(1);
            Resources.instance.repaint();
            // The loop thread starts last, after the first screen is set and a repaint is
            // requested.
            new Thread(this).start();
        }
        catch (OutOfMemoryError outOfMemoryError) {
            Resources.midlet.setExitReason("onStart " + outOfMemoryError.getClass().getName());
            Resources.midlet.exit(2);
        }
        catch (Throwable t) {
            Resources.midlet.setExitReason("onStart " + t.getClass().getName());
            Resources.midlet.exit(1);
        }
    }

    /**
     * Saves settings first, then the game only if one exists and e.finished is false. A failure
     * while saving the game is swallowed, so shutdown, stopping vibration and ending the loop
     * still happen.
     */
    public final void stop() {
        saveSettings();
        try {
            if (game != null && !e.finished) {
                saveGame();
            }
        }
        catch (Throwable t) {}
        aa.shutdown();
        vibrate(0);
        Resources.stopped = true;
    }

    /**
     * Only sets a flag. The run loop resumes on its next pass.
     */
    public static void requestShow() {
        Resources.needsResume = true;
    }

    /**
     * Sets the flag the run loop treats as a pause request. The pause takes effect on the next
     * pass, under the lock.
     */
    public static void requestPause() {
        Resources.repaintRequested = true;
    }

    /**
     * Always asks the loop to pause. It marks hidden only in landscape, so that the later portrait
     * paint restarts the menu sound countdown.
     */
    public final void hideNotify() {
        if (landscape) {
            hidden = true;
        }
        else {
            hidden = false;
        }
        Resources.repaintRequested = true;
    }

    public final void showNotify() {
        Resources.needsResume = true;
    }

    /**
     * Each pass handles pause and resume, drains queued keys, advances the sound countdown with a
     * capped time step, then updates the menu, the game or the preload step, all while holding the
     * lock. Paint is then serviced outside the lock so paint can take the lock itself.
     */
    public final void run() {
        while (!Resources.stopped) {
            // While paused with no request pending, the thread idles without taking the lock.
            if (Resources.paused && !Resources.needsResume && !Resources.repaintRequested) {
                aa.sleep(10L);
                continue;
            }
            // Losing visibility without a host callback is treated like a pause request.
            if (!Resources.paused && !this.isShown()) {
                Resources.repaintRequested = true;
            }
            synchronized (Resources.lock) {
                try {
                    // Pausing stops every sound and clears menuSoundPlaying. The continue then
                    // skips the rest of the frame, including key draining, so queued keys wait.
                    if (Resources.repaintRequested) {
                        Resources.repaintRequested = false;
                        if (!Resources.paused) {
                            Resources.paused = true;
                            aa.suspend();
                            aa.stopAllSounds();
                            Resources.menuSoundPlaying = false;
                            if (Resources.game != null) {
                                e.pause();
                            }
                        }
                        continue;
                    }
                    // On resume into a game that is not busy, the countdown restarts with the 3000
                    // ms threshold.
                    if (Resources.needsResume) {
                        Resources.needsResume = false;
                        if (Resources.paused) {
                            Resources.paused = false;
                            if (Resources.game != null && !e.isBusy()) {
                                Resources.timer = 0;
                                Resources.fastTimer = true;
                            }
                            if (Resources.game != null) {
                                e.resume();
                            }
                        }
                    }
                    aa.beginFrame();
                    // queued keys: high bit set marks a release, the low 31 bits hold the mapped key
                    while (true) {
                        // Each pass takes at most one entry under the buffer lock and dispatches
                        // it outside the lock, so key callbacks are not blocked by game code. A
                        // key of 0 means the queue was empty; a press whose mapped value is 0 is
                        // also dequeued and ends the drain for this frame.
                        int key = 0;
                        int param = 0;
                        synchronized (Resources.keyBuffer) {
                            if (Resources.keyCount > 0) {
                                key = Resources.keyBuffer[Resources.keyHead];
                                param = Resources.keyData[Resources.keyHead];
                                --Resources.keyCount;
                                if (++Resources.keyHead == 16) {
                                    Resources.keyHead = 0;
                                }
                            }
                        }
                        if (key == 0) {
                            break;
                        }
                        // With a menu active, a press goes to handleBackKey with the raw code.
                        // Otherwise it goes to the game with the mapped value split into its high
                        // and low 16 bits, so 0x00030005 gives 3 and 5.
                        if ((key & Integer.MIN_VALUE) == 0x0) {
                            final int p2 = param;
                            final int p3 = key >> 16 & 0xFFFF;
                            final int p4 = key & 0xFFFF;
                            if (ScreenManager.isMenuActive()) {
                                ScreenManager.handleBackKey(p2);
                                continue;
                            }
                            if (Resources.game != null) {
                                e.keyDown(p3, p4, false);
                            }
                            continue;
                        }
                        // For a release the high bit is cleared first. A menu gets the raw code
                        // through handleSoftKeyRight and, only if that returns false, the low 16
                        // mapped bits through handleKeyInput.
                        final int released = key & Integer.MAX_VALUE;
                        final int p5 = param;
                        final int p6 = released >> 16 & 0xFFFF;
                        final int p7 = released & 0xFFFF;
                        if (ScreenManager.isMenuActive()) {
                            if (!ScreenManager.handleSoftKeyRight(p5)) {
                                ScreenManager.handleKeyInput(p7);
                            }
                            continue;
                        }
                        if (Resources.game != null) {
                            e.keyUp(p6, p7, false);
                        }
                    }
                    aa.keepAlive();
                    final int currentTime = aa.currentTime();
                    if (Resources.lastTime == -1) {
                        Resources.lastTime = currentTime;
                    }
                    int frameDelta;
                    // Example: a previous time of 1000 and a current time of 1600 give 600, which
                    // is capped to 200. The very first frame gives 0.
                    if ((frameDelta = currentTime - Resources.lastTime) > Resources.maxFrameDelta) {
                        frameDelta = Resources.maxFrameDelta;
                    }
                    Resources.lastTime = currentTime;
                    if (!Resources.menuSoundPlaying && aa.isSoundAvailable() && Resources.timerActive) {
                        boolean b = true;
                        // The countdown is held while the game is busy, while sound cannot play,
                        // or while the awaited sound is still playing.
                        if (Resources.game != null && (e.isBusy() || !aa.canPlaySound()) || Resources.awaitedSound != -1 && aa.isSoundPlaying(Resources.awaitedSound)) {
                            b = false;
                        }
                        if (b) {
                            // Below the threshold the menu sound is loaded lazily and the
                            // countdown grows by the frame delta. With 30 ms frames the 500 ms
                            // countdown passes its threshold once 17 frames have been counted (17
                            // × 30 = 510).
                            if (Resources.timer < (Resources.fastTimer ? 3000 : 500)) {
                                if (Resources.menuSound == -1) {
                                    Resources.menuSound = loadMenuSound();
                                }
                                Resources.timer += frameDelta;
                            }
                            else if (Resources.timer >= (Resources.fastTimer ? 3000 : 500)) {
                                // Firing clears timerActive, so this branch runs once until
                                // checkResume or awaitSound restarts the timer.
                                Resources.fastTimer = false;
                                Resources.timerActive = false;
                                // In landscape the countdown is used up without playing anything.
                                if (!landscape) {
                                    final boolean menuSoundOn = Resources.settings[6] != 0;
                                    if (Resources.menuSound <= 0) {
                                        Resources.menuSound = loadMenuSound();
                                    }
                                    // Plays only when settings[6] is nonzero. menuSoundPlaying is
                                    // set only for a positive id. While it is set, awaitSound is
                                    // ignored and this whole block is skipped.
                                    if (menuSoundOn && !Resources.menuSoundPlaying && Resources.timer != -1 && Resources.timer >= 500) {
                                        if (Resources.menuSound != -1) {
                                            aa.playSound(Resources.menuSound, -1);
                                        }
                                        if (Resources.menuSound > 0) {
                                            Resources.menuSoundPlaying = true;
                                        }
                                    }
                                    if (Resources.settings[6] == 0) {
                                        Resources.menuSoundPlaying = false;
                                    }
                                }
                            }
                        }
                    }
                    else {
                        // If any precondition fails (no sound, timer inactive, or the menu sound
                        // already playing), the playing flag is cleared.
                        Resources.menuSoundPlaying = false;
                    }
                    // Only one of menu update, game update, menu entry or preload runs per frame,
                    // in that order of priority.
                    if (ScreenManager.isMenuActive()) {
                        ScreenManager.updateFrame(currentTime);
                    }
                    else if (Resources.game != null) {
                        Resources.game.update(currentTime);
                    }
                    else if (Resources.phase == 13) {
                        if (Resources.language >= 0 && Resources.language < Resources.languageCount) {
                            ScreenManager.setScreen(1);
                        }
                        else {
                            ScreenManager.setScreen(15);
                        }
                        ScreenManager.setMenuActive(true);
                    }
                    else {
                        // preload one class per frame while the loading bar is shown
                        try {
                            // A missing class is ignored, so the phase still advances one step per
                            // frame.
                            switch (Resources.phase) {
                                case 0: {
                                    Class.forName("com.ea.game.e");
                                    break;
                                }
                                case 1: {
                                    Class.forName("com.ea.game.ac");
                                    break;
                                }
                                case 2: {
                                    Class.forName("com.ea.game.f");
                                    break;
                                }
                                case 3: {
                                    Class.forName("com.ea.game.r");
                                    break;
                                }
                                case 4: {
                                    Class.forName("com.ea.game.i");
                                    break;
                                }
                                case 5: {
                                    Class.forName("com.ea.game.o");
                                    break;
                                }
                                case 6: {
                                    Class.forName("com.ea.game.d");
                                    break;
                                }
                                case 7: {
                                    Class.forName("com.ea.game.aa");
                                    break;
                                }
                                case 8: {
                                    Class.forName("com.ea.game.l");
                                    break;
                                }
                                case 9: {
                                    Class.forName("com.ea.game.ae");
                                    break;
                                }
                                case 10: {
                                    Class.forName("com.ea.game.a");
                                    break;
                                }
                                case 11: {
                                    Class.forName("com.ea.game.ab");
                                    break;
                                }
                                case 12: {
                                    Class.forName("com.ea.game.ad");
                                    break;
                                }
                                case 13: {
                                    Class.forName("com.ea.game.w");
                                    break;
                                }
                                case 14: {
                                    Class.forName("com.ea.game.c");
                                    break;
                                }
                                case 15: {
                                    Class.forName("com.ea.game.z");
                                    break;
                                }
                                case 16: {
                                    Class.forName("com.ea.game.q");
                                    break;
                                }
                                case 17: {
                                    Class.forName("com.ea.game.k");
                                    break;
                                }
                                case 19: {
                                    Class.forName("com.ea.game.g");
                                    break;
                                }
                                case 20: {
                                    Class.forName("com.ea.game.n");
                                    break;
                                }
                                case 21: {
                                    Class.forName("com.ea.game.y");
                                    break;
                                }
                                case 22: {
                                    Class.forName("com.ea.game.u");
                                    break;
                                }
                                case 23: {
                                    Class.forName("com.ea.game.x");
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        }
                        catch (ClassNotFoundException ex) {}
                        ++Resources.phase;
                    }
                    // A repaint is requested every frame, even when nothing changed.
                    Resources.instance.repaint();
                }
                catch (OutOfMemoryError outOfMemoryError) {
                    // Same exit codes as start: 2 for out-of-memory, 1 for anything else, with the
                    // failing method named in the exit reason.
                    Resources.midlet.setExitReason("run " + outOfMemoryError.getClass().getName());
                    Resources.midlet.exit(2);
                }
                catch (Throwable t) {
                    Resources.midlet.setExitReason("run " + t.getClass().getName());
                    Resources.midlet.exit(1);
                }
            }
            // Each frame is painted before the next is asked for: the host's paint queue can throw
            // when a repaint comes while it takes the previous one.
            Resources.instance.serviceRepaints();
            // No fixed sleep between frames, so the frame rate follows how fast the loop runs.
            Thread.yield();
        }
    }

    /**
     * Draws in one of three ways: the one-off startup bar, a landscape message built from text 359
     * at device size, or the portrait scene at a fixed 240 by 320 under the lock. Nothing beyond
     * the startup bar is drawn until BaseMidlet.started is true.
     */
    public final void paint(final Graphics graphicsContext) {
        if (this.needsInitDraw) {
            graphicsContext.setClip(0, 0, this.getWidth(), this.getHeight());
            graphicsContext.setColor(8421504);
            graphicsContext.fillRect(0, 0, this.getWidth(), this.getHeight());
            graphicsContext.setColor(0);
            // The startup bar sits at mid-height with 20 px margins, is 10 px tall, and has a
            // filled part 20 px wide.
            graphicsContext.fillRect(20, Resources.screenHeight >> 1, Resources.screenWidth - 40, 10);
            graphicsContext.setColor(609419);
            graphicsContext.fillRect(20, Resources.screenHeight >> 1, 20, 10);
            this.needsInitDraw = false;
        }
        // A recorded -11 destroys the app from inside paint, the first place that code is checked.
        if (this.lastKey == -11) {
            Resources.midlet.destroyApp(true);
            aa.sleep(100L);
            return;
        }
        if (!BaseMidlet.started) {
            return;
        }
        // In landscape only text 359 is drawn on black. Portrait rendering and game drawing are
        // skipped entirely.
        if (this.getWidth() > this.getHeight()) {
            Resources.landscapeFlag = true;
            landscape = true;
        }
        else {
            landscape = false;
        }
        if (landscape) {
            graphicsContext.setClip(0, 0, this.getWidth(), this.getHeight());
            graphicsContext.setColor(0);
            graphicsContext.fillRect(0, 0, this.getWidth(), this.getHeight());
            final unnamed.Text text = textFor(359);
            graphicsContext.setColor(16777215);
            // The widget and its box are built once per landscape stay. Example: a 240 by 320
            // screen puts the box at 60, 80.
            if (this.viewRect == null) {
                this.viewRect = new Helper(Resources.screenWidth / 2 - Resources.screenWidth / 4, Resources.screenHeight / 2 - Resources.screenHeight / 4, Resources.screenWidth, Resources.screenHeight);
            }
            if (this.landscapeFont == null) {
                this.landscapeFont = Resources.fonts[0];
            }
            if (this.mainWidget == null) {
                this.mainWidget = new k(this.landscapeFont, text, this.viewRect, null, -1, -1, 0, 0);
            }
            // The landscape renderer uses the device size, not the fixed 240 by 320.
            if (Resources.renderer == null) {
                Resources.graphics = graphicsContext;
                Resources.renderer = new GraphicsContext(graphicsContext, this.getWidth(), this.getHeight());
            }
            else if (Resources.graphics != graphicsContext) {
                Resources.renderer.reset(graphicsContext, this.getWidth(), this.getHeight());
            }
            if ((this.mainWidget != null) & (Resources.renderer != null)) {
                this.mainWidget.draw(Resources.renderer);
            }
            return;
        }
        // Returning to portrait drops the landscape box, widget and font, so the next landscape
        // paint rebuilds them from the current sizes.
        if (this.viewRect != null) {
            this.viewRect = null;
        }
        if (this.mainWidget != null) {
            this.mainWidget = null;
        }
        if (this.landscapeFont != null) {
            this.landscapeFont = null;
        }
        // After a hide in landscape, the first portrait paint restarts the sound countdown,
        // provided no menu sound is playing.
        if (Resources.hidden) {
            checkResume();
            Resources.hidden = false;
        }
        try {
            synchronized (Resources.lock) {
                // The renderer is created only when missing. Otherwise it is reset when the host
                // Graphics changed or a landscape paint left it at another height.
                if (Resources.renderer == null || Resources.graphics != graphicsContext || 320 != Resources.renderer.getHeight()) {
                    if (Resources.renderer == null) {
                        Resources.graphics = graphicsContext;
                        Resources.renderer = new GraphicsContext(graphicsContext, 240, 320);
                    }
                    else {
                        Resources.renderer.reset(graphicsContext, 240, 320);
                    }
                }
                // Copies the host's clip so that partial repaints stay partial.
                Resources.renderer.setClip(graphicsContext.getClipX(), graphicsContext.getClipY(), graphicsContext.getClipWidth(), graphicsContext.getClipHeight());
                Resources.renderer.beginFrame();
                unnamed.TileLoader.prepare(Resources.renderer.getSurface());
                if (Resources.game != null) {
                    e.draw(Resources.renderer);
                }
                else {
                    // loading bar, filled in proportion to the preload phase
                    Resources.renderer.fillRect(null, -7829368);
                    Resources.loadingBar.set(20, Resources.screenHeight >> 1, Resources.screenWidth - 40, 10);
                    Resources.renderer.fillRect(Resources.loadingBar, -16777216);
                    // Example: a width of 240 and phase 6 give a 200 px track filled 200 × 6 / 13
                    // = 92 px. Phase 13 fills it completely.
                    Resources.loadingBar.width = Resources.loadingBar.width * Resources.phase / 13;
                    Resources.renderer.fillRect(Resources.loadingBar, -16167797);
                }
                // The menu is drawn last so that it lies over the game or the loading bar.
                if (ScreenManager.isMenuActive()) {
                    ScreenManager.render(Resources.renderer);
                }
            }
        }
        catch (OutOfMemoryError outOfMemoryError) {
            Resources.midlet.setExitReason("paint " + outOfMemoryError.getClass().getName());
            Resources.midlet.exit(2);
        }
        catch (Throwable t) {
            Resources.midlet.setExitReason("paint " + t.getClass().getName());
            Resources.midlet.exit(1);
        }
    }

    /**
     * Clamps the logical size to at most 240 by 320, so 480 by 800 becomes 240 by 320 while 176 by
     * 208 stays as it is. Turning to landscape requests a pause, and turning back requests a
     * resume.
     */
    public final void sizeChanged(final int width, final int height) {
        Resources.screenWidth = Math.min(width, 240);
        Resources.screenHeight = Math.min(height, 320);
        final Displayable current;
        if (landscape = ((current = Display.getDisplay(Resources.midlet).getCurrent()).getWidth() > current.getHeight())) {
            Resources.repaintRequested = true;
        }
        else {
            Resources.needsResume = true;
        }
        Resources.instance.repaint();
    }

    /**
     * In landscape only -7 has an effect, exiting with code 0, but the code is still recorded in
     * lastKey. Key -10 and any key while paused are dropped.
     */
    protected final void keyPressed(final int lastKey) {
        if (landscape && lastKey == -7) {
            Resources.midlet.setExitReason("exit No Error");
            Resources.midlet.exit(0);
        }
        this.lastKey = lastKey;
        if (landscape) {
            return;
        }
        if (lastKey == -10) {
            return;
        }
        if (Resources.paused) {
            return;
        }
        queueKey(aa.mapKey(lastKey), lastKey);
    }

    /**
     * Releases are queued with the high bit set, which the run loop uses to tell them apart from
     * presses.
     */
    protected final void keyReleased(final int keyCode) {
        if (landscape) {
            return;
        }
        if (keyCode == -10) {
            return;
        }
        if (Resources.paused) {
            return;
        }
        queueKey(aa.mapKey(keyCode) | Integer.MIN_VALUE, keyCode);
    }

    /**
     * Keys arriving while 16 are already queued are dropped. Example: keyHead 14 and keyCount 3
     * write to slot (14 + 3) % 16 = 1.
     */
    private static void queueKey(final int key, final int keyCode) {
        synchronized (Resources.keyBuffer) {
            if (Resources.keyCount < 16) {
                final int slot = (Resources.keyHead + Resources.keyCount) % 16;
                Resources.keyBuffer[slot] = key;
                Resources.keyData[slot] = keyCode;
                ++Resources.keyCount;
            }
        }
    }

    /**
     * Drops the game reference, so the run loop falls back to the menu or preload path.
     */
    public static void clearGame() {
        Resources.game = null;
        aa.clearCache();
    }

    /**
     * Returns true only if the select succeeded and the current language actually changed.
     * Reselecting the current language still commits it but returns false.
     */
    public static boolean selectLanguage(final int language) {
        final int previous = unnamed.TileLoader.getCurrent();
        boolean loaded;
        if (loaded = unnamed.TileLoader.select(language)) {
            Resources.language = language;
            unnamed.TileLoader.commit(language);
        }
        if (unnamed.TileLoader.getCurrent() == previous) {
            loaded = false;
        }
        return loaded;
    }

    public static int getLanguageCount() {
        return Resources.languageCount;
    }

    public static unnamed.Text getText(final int id) {
        return textFor(id);
    }

    /**
     * n of 0 and above is looked up through the loader. Negative n maps to the cached language
     * names, with -1 giving languageNames[0].
     */
    public static unnamed.Text fillText(final int n, final unnamed.Text text) {
        if (n >= 0) {
            return unnamed.TileLoader.getText(n, text);
        }
        return Resources.languageNames[-n - 1];
    }

    /**
     * Landscape-only drawing state, built lazily by paint and cleared on the first portrait paint.
     */
    private Helper viewRect = null;
    private k mainWidget = null;
    private TextRenderer landscapeFont = null;
    
    /**
     * 9100..9129 map to the secondary text of entry id - 9100, so 9105 gives entry 5.
     * 9000..9029 map to the primary text. Other values from 9000 up give null. Values 0..8999 come
     * from the loader. -1 maps to languageNames[0], and values below -languageCount throw
     * ArrayIndexOutOfBoundsException.
     */
    public static unnamed.Text textFor(int id) {
        unnamed.Text text;
        if (id >= 9000) {
            if (id >= 9100) {
                id -= 9100;
                if (id < 0 || id >= r.ENTRIES) {
                    text = null;
                }
                else {
                    text = r.getEntry(id).secondaryText;
                }
            }
            else if (id >= 9000) {
                id -= 9000;
                if (id < 0 || id >= r.ENTRIES) {
                    text = null;
                }
                else {
                    text = r.getEntry(id).primaryText;
                }
            }
            else {
                text = null;
            }
            return text;
        }
        if (id >= 0) {
            text = unnamed.TileLoader.getText(id, null);
        }
        else {
            text = Resources.languageNames[-id - 1];
        }
        return text;
    }

    /**
     * No bounds check: n must be 0 to 8.
     */
    public static TextRenderer getFont(final int n) {
        return Resources.fonts[n];
    }

    /**
     * Passes the flag on. Clearing it also stops all sound and resets the menu-sound flag.
     */
    public static void setExiting(final boolean b) {
        aa.setExiting(Resources.exiting = b);
        if (!Resources.exiting) {
            aa.stopAllSounds();
            Resources.menuSoundPlaying = false;
        }
    }

    /**
     * The id returned is the allocated id, and the sound is loaded from id + 2048. An
     * IOException is ignored and the id is still returned.
     */
    private static int loadMenuSound() {
        final int sound = aa.allocateSoundId(1);
        try {
            aa.loadSound(sound + 2048, sound, 0);
        }
        catch (IOException ex) {}
        return sound;
    }

    public static boolean isMenuSoundPlaying() {
        return Resources.menuSoundPlaying;
    }

    public static void clearMenuSoundPlaying(final boolean b) {
        Resources.menuSoundPlaying = false;
    }

    /**
     * The countdown restarts only when nothing is pending and the current sound has stopped. It
     * also forgets any awaited sound.
     */
    public static void checkResume() {
        if (!Resources.menuSoundPlaying && !aa.isSoundPlaying(Resources.menuSound)) {
            Resources.timer = 0;
            Resources.timerActive = true;
            Resources.awaitedSound = -1;
        }
    }

    /**
     * Ignored while the menu sound plays. Otherwise it restarts the countdown and remembers which
     * sound to wait for.
     */
    public static void awaitSound(final int sound) {
        if (Resources.menuSoundPlaying) {
            return;
        }
        Resources.timer = 0;
        Resources.timerActive = true;
        Resources.awaitedSound = sound;
    }

    /**
     * Stops the menu sound if it is playing and disables the countdown until checkResume or
     * awaitSound restarts it. menuSoundPlaying is left unchanged.
     */
    public static void cancelTimer() {
        if (Resources.menuSound != -1) {
            if (aa.isSoundPlaying(Resources.menuSound)) {
                aa.stopSound(Resources.menuSound);
            }
        }
        Resources.timerActive = false;
        Resources.timer = 0;
    }

    public static boolean isSoundPlaying(final int sound) {
        return aa.isSoundPlaying(sound);
    }

    public static void stopSounds() {
        aa.stopAllSounds();
        Resources.menuSoundPlaying = false;
    }

    public static void playSound(final int sound, final int loops) {
        aa.playSound(sound, loops);
    }

    /**
     * Does nothing while vibration is off. loadSettings sets vibrationOn true on every call,
     * whether or not the record was accepted.
     */
    public static void vibrate(final int n) {
        if (Resources.vibrationOn) {
            Resources.display.vibrate(n);
            if (n > 0) {
                aa.keepAlive();
            }
        }
    }

    /**
     * Returns true only when e.canSave allows it, d.isSaveBlocked is false, serialization succeeds
     * and writeRecord returns 1. Any exception gives false, and the stream is closed in every
     * case.
     */
    public static boolean saveGame() {
        boolean saved = false;
        if (e.canSave() && !d.isSaveBlocked()) {
            DataOutputStream dataOutputStream = null;
            try {
                final ByteArrayOutputStream byteArrayOutputStream;
                e.save(dataOutputStream = new DataOutputStream(byteArrayOutputStream = new ByteArrayOutputStream()));
                final byte[] byteArray = byteArrayOutputStream.toByteArray();
                if (aa.writeRecord(r.getSaveName(Resources.slot), 1, byteArray) == 1) {
                    saved = true;
                }
            }
            catch (Exception ex) {}
            finally {
                aa.close(dataOutputStream);
            }
        }
        return saved;
    }

    public static void sendEvent(final int event, final int id, final int value) {
        ScreenManager.notifyEvent(event, id, value);
    }

    /**
     * With a slot above 0, the slot restore runs before the new game is created. If e.init throws,
     * the exit reason is recorded and the method returns with inGame and the start fields
     * unchanged. A timeLimit of -1 means 120000.
     */
    public static void startGame(final int level, final int nextLevel, final int startWorld, final boolean intro, final int timeLimit) {
        aa.resetState();
        if (Resources.slot > 0) {
            r.prepareSlot();
            r.restoreSlot();
            r.refreshSlot();
        }
        Resources.game = new e(Resources.instance, Resources.campaign);
        try {
            e.init();
        }
        catch (Exception ex) {
            Resources.midlet.setExitReason("startGame " + ex.getClass().getName());
            return;
        }
        Resources.inGame = true;
        Resources.startWorld = startWorld;
        Resources.startLevel = level;
        Resources.startNextLevel = nextLevel;
        e.setup(Resources.startLevel, Resources.startNextLevel, 0);
        if (!intro) {
            e.skipIntro();
        }
        if (timeLimit == -1) {
            e.setTimeLimit(120000);
            return;
        }
        e.setTimeLimit(timeLimit);
    }

    /**
     * Returns true only for a record whose first two header ints match the expected constants and
     * whose third is 1. A missing save, any other header value or an exception gives false, and
     * finally still closes the stream. Once a save exists, inGame is cleared, so restoreGame later
     * loads the record instead of restarting.
     */
    public static boolean loadGame() {
        boolean loaded = false;
        DataInputStream dataInputStream = null;
        try {
            if (r.hasSave(Resources.slot)) {
                Resources.inGame = false;
                final byte[] data = aa.readRecord(r.getSaveName(Resources.slot), 1);
                final ByteArrayInputStream byteArrayInputStream;
                int[] header;
                if ((header = r.readHeader(dataInputStream = new DataInputStream(byteArrayInputStream = new ByteArrayInputStream(data))))[0] != 2005406260) {
                    return false;
                }
                if (header[1] != 536870915) {
                    return false;
                }
                if (header[2] == 1) {
                    Resources.game = new e(Resources.instance, Resources.campaign);
                    e.init();
                    e.setup(header[3], header[4], header[5]);
                    // In a slot above 0, a level index at or past r.ENTRIES gets clampLevels
                    // before the slot restore.
                    if (Resources.slot > 0 && (header[3] >= r.ENTRIES || header[4] >= r.ENTRIES)) {
                        r.clampLevels();
                    }
                    if (Resources.slot > 0) {
                        r.prepareSlot();
                        r.restoreSlot();
                        r.refreshSlot();
                    }
                    loaded = true;
                }
            }
        }
        catch (Exception ex) {}
        finally {
            aa.close(dataInputStream);
        }
        return loaded;
    }

    /**
     * Layout is two header ints, 12 settings, then language: 15 ints, 60 bytes. loadSettings must
     * read in the same order.
     */
    public static boolean saveSettings() {
        boolean b = false;
        DataOutputStream dataOutputStream = null;
        try {
            final ByteArrayOutputStream byteArrayOutputStream;
            (dataOutputStream = new DataOutputStream(byteArrayOutputStream = new ByteArrayOutputStream())).writeInt(21074);
            dataOutputStream.writeInt(262);
            for (int i = 0; i < 12; ++i) {
                dataOutputStream.writeInt(Resources.settings[i]);
            }
            dataOutputStream.writeInt(Resources.language);
            // Success is reported only when writeRecord returns 1. Exceptions are swallowed and
            // give false.
            if (aa.writeRecord("settings.dat", 1, byteArrayOutputStream.toByteArray()) == 1) {
                b = true;
            }
        }
        catch (Exception ex) {}
        finally {
            aa.close(dataOutputStream);
        }
        return b;
    }

    /**
     * A read error, a short record, a header mismatch or a settings[0] other than 48 restores the
     * defaults and returns false. The language is read as stored and decoded later by start.
     */
    private boolean loadSettings() {
        byte[] data = null;
        boolean b = false;
        int n = 0;
        int n2 = 0;
        DataInputStream dataInputStream = null;
        try {
            if ((data = aa.readRecord("settings.dat", 1)) != null) {
                final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
                n = (dataInputStream = new DataInputStream(byteArrayInputStream)).readInt();
                n2 = dataInputStream.readInt();
                for (int n3 = 0; n3 < 12; ++n3) {
                    Resources.settings[n3] = dataInputStream.readInt();
                }
                Resources.language = dataInputStream.readInt();
                b = true;
            }
        }
        catch (Exception ex) {}
        finally {
            aa.close(dataInputStream);
        }
        if (!b || n != 21074 || n2 != 262 || Resources.settings[0] != 48) {
            resetSettings();
            b = false;
        }
        // Vibration is enabled on every call, whatever the outcome above.
        Resources.vibrationOn = true;
        return b;
    }

    /**
     * settings[0] = 48 is the value loadSettings checks. Language -1 decodes to 0 in start.
     */
    private static void resetSettings() {
        Resources.settings = new int[12];
        Resources.settings[0] = 48;
        Resources.settings[6] = 1;
        Resources.settings[7] = 1;
        Resources.settings[8] = 1;
        Resources.settings[8] = 0;
        Resources.settings[9] = 0;
        Resources.settings[3] = 1;
        Resources.settings[1] = 1;
        Resources.settings[2] = 1;
        Resources.settings[3] = 1;
        Resources.settings[4] = 1;
        Resources.settings[5] = 1;
        Resources.settings[11] = 1;
        Resources.language = -1;
    }

    /**
     * No bounds check: n must be 0 to 11.
     */
    public static int getSetting(final int n) {
        return Resources.settings[n];
    }

    public static void setSetting(final int n, final int n2) {
        Resources.settings[n] = n2;
    }

    /**
     * Example: n = 3 sets the bit with value 8. Java masks the shift count to its low 5 bits, so n
     * = 32 sets bit 0 again.
     */
    public static void unlockFlag(final int n) {
        Resources.settings[10] |= 1 << n;
    }

    public static boolean isFlagSet(final int n) {
        return (Resources.settings[10] & 1 << n) != 0x0;
    }

    static int getSlot() {
        return Resources.slot;
    }

    public static e getGame() {
        return Resources.game;
    }

    /**
     * A game started in this session is restarted from startWorld. Otherwise the saved record is
     * loaded and then deleted, so it is used once. Exceptions are swallowed, and if loading
     * throws, the record is not deleted.
     */
    public void restoreGame() {
        if (Resources.inGame) {
            try {
                e.restart(Resources.startWorld, aa.currentTime());
            }
            catch (Exception ex2) {}
        }
        else {
            DataInputStream dataInputStream = null;
            try {
                final int slot = Resources.slot;
                final byte[] data = aa.readRecord(r.getSaveName(slot), 1);
                e.load(dataInputStream = new DataInputStream(new ByteArrayInputStream(data)), aa.currentTime());
                aa.deleteRecord(r.getSaveName(slot));
            }
            catch (Exception ex) {}
            finally {
                aa.close(dataInputStream);
            }
        }
    }

    public static void setSlot(final int slot) {
        Resources.slot = slot;
    }

    public static void drawBorder(final GraphicsContext graphics, final Helper rect) {
        ScreenManager.drawBorder(graphics, rect);
    }
}
