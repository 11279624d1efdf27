/*
 * Stand-in for the missing audio device: used only on the classpath of the
 * start commands and tests, never in the MIDlet jar.
 *
 * A mixer that offers only Clip lines (the one kind MicroEmulator's WAV player
 * asks AudioSystem for); every clip it hands out is a SilentClip.
 */
package stubs.audio;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;

final class SilentMixer implements Mixer {

    static final Mixer.Info INFO = new Mixer.Info("Silent stand-in mixer", "stubs",
            "Keeps time without an audio device", "1.0") {
    };

    private static final Line.Info CLIP_INFO = new Line.Info(Clip.class);
    private static final Line.Info[] NO_INFOS = new Line.Info[0];

    public Mixer.Info getMixerInfo() {
        return INFO;
    }

    public boolean isLineSupported(Line.Info info) {
        return CLIP_INFO.matches(info);
    }

    public int getMaxLines(Line.Info info) {
        return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
    }

    public Line getLine(Line.Info info) {
        if (!isLineSupported(info)) {
            throw new IllegalArgumentException("Only Clip lines are supported, not " + info);
        }
        return new SilentClip(CLIP_INFO);
    }

    public Line.Info[] getSourceLineInfo() {
        return new Line.Info[] {CLIP_INFO};
    }

    public Line.Info[] getSourceLineInfo(Line.Info info) {
        return isLineSupported(info) ? getSourceLineInfo() : NO_INFOS;
    }

    public Line.Info[] getTargetLineInfo() {
        return NO_INFOS;
    }

    public Line.Info[] getTargetLineInfo(Line.Info info) {
        return NO_INFOS;
    }

    public Line[] getSourceLines() {
        // Always empty, even with clips open; a real mixer lists its open source lines.
        return new Line[0];
    }

    public Line[] getTargetLines() {
        return new Line[0];
    }

    public void synchronize(Line[] lines, boolean maintainSync) {
        throw new IllegalArgumentException("Synchronization is not supported");
    }

    public void unsynchronize(Line[] lines) {
        throw new IllegalArgumentException("Synchronization is not supported");
    }

    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
        return false;
    }

    // The mixer itself is always available and sends no events.

    public Line.Info getLineInfo() {
        return new Line.Info(Mixer.class);
    }

    /**
     * Unlike a real mixer, open and close change nothing here.
     */
    public void open() {
    }

    public void close() {
    }

    public boolean isOpen() {
        return true;
    }

    public Control[] getControls() {
        return new Control[0];
    }

    public boolean isControlSupported(Control.Type control) {
        return false;
    }

    public Control getControl(Control.Type control) {
        throw new IllegalArgumentException("Unsupported control type: " + control);
    }

    public void addLineListener(LineListener listener) {
    }

    public void removeLineListener(LineListener listener) {
    }
}
