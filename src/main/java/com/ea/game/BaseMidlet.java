package com.ea.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the Resources canvas and ends the MIDlet, saving first.
 */
public abstract class BaseMidlet extends MIDlet {
    static boolean started;
    private Resources canvas;
    private String exitReason;

    public void startApp() {
        Display display = Display.getDisplay(this);
        // A resume finds the canvas already built, so it is shown again rather than a second one
        // being made.
        if (this.canvas != null) {
            display.setCurrent(this.canvas);
            Resources.requestShow();
            return;
        }
        this.canvas = new Resources(this, display);
        display.setCurrent(this.canvas);
        this.canvas.start();
        started = true;
    }

    public void pauseApp() {
        Resources.requestPause();
    }

    /** Settings and a running game are saved before the MIDlet ends. */
    public void destroyApp(boolean unconditional) {
        // destroyApp can come before startApp has built the canvas.
        if (this.canvas != null) {
            this.canvas.stop();
        }
        this.notifyDestroyed();
    }

    public void exit(int code) {
        this.destroyApp(true);
    }

    /** Kept and printed, so the reason for an exit can be read. */
    public void setExitReason(String reason) {
        this.exitReason = reason;
        System.out.println("exit reason: " + reason);
    }
}
