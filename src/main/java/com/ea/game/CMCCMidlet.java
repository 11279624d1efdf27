/*
 * Shows a new GameCanvas on the MIDlet's display at start; startAppBase runs the base class's own
 * startApp instead.
 */
package com.ea.game;

import javax.microedition.lcdui.Display;

public class CMCCMidlet extends BaseMidlet {
    @Override
    public void startApp() {
        Display display = Display.getDisplay(this);
        GameCanvas canvas = new GameCanvas(this, -6, -7);
        display.setCurrent(canvas);
    }

    public final void startAppBase() {
        super.startApp();
    }
}
