/*
 * Stand-in for the missing audio device: used only on the classpath of the
 * start commands and tests, never in the MIDlet jar.
 *
 * Registered through META-INF/services/javax.sound.sampled.spi.MixerProvider so
 * that AudioSystem.getLine(Clip info) finds the silent mixer on a machine that
 * has no sound hardware.
 */
package stubs.audio;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public final class SilentMixerProvider extends MixerProvider {

    private static final SilentMixer MIXER = new SilentMixer();

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {SilentMixer.INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        // null asks for this provider's default mixer
        if (info == null || info.equals(SilentMixer.INFO)) {
            return MIXER;
        }
        throw new IllegalArgumentException("Not a silent mixer: " + info);
    }
}
