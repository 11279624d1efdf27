/*
 * Stand-in for the missing audio device: used only on the classpath of the
 * start commands and tests, never in the MIDlet jar.
 *
 * A Clip that plays nothing but keeps time: it accepts the data, its position
 * advances with wall-clock time while running, it loops when asked, it stops by
 * itself at the end of the data, and it sends OPEN, START, STOP and CLOSE line
 * events from a separate thread, as the JDK's real lines do.
 *
 * MicroEmulator's SampledAudioPlayer calls open(AudioInputStream), loop(int),
 * addLineListener, start, stop, getMicrosecondPosition, setMicrosecondPosition,
 * flush and close; everything else is minimal.
 */
package stubs.audio;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;

final class SilentClip implements Clip {

    /** Delivers line events and end-of-data stops, one at a time, off the caller's thread. */
    private static final ScheduledExecutorService EVENTS =
            Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "silent-audio-events");
                    t.setDaemon(true);
                    return t;
                }
            });

    private final Line.Info info;
    private final CopyOnWriteArrayList<LineListener> listeners = new CopyOnWriteArrayList<LineListener>();

    private AudioFormat format;
    private int bytes;
    private long frames;        // length of the clip in frames
    private float frameRate;
    private boolean open;
    private boolean running;
    private int loops;          // further passes after this one, or LOOP_CONTINUOUSLY
    private long position;      // frame position while stopped, or where the current run began
    private long startNanos;    // when the current run began
    private int run;            // increases on every start/stop, so a stale end-of-data task does nothing

    SilentClip(Line.Info info) {
        this.info = info;
    }

    public void open(AudioInputStream stream) throws LineUnavailableException, IOException {
        byte[] buffer = new byte[4096];
        int total = 0;
        int n;
        // The data are read only to count their bytes and are then dropped; a real clip keeps them
        // to play.
        while ((n = stream.read(buffer)) > 0) {
            total += n;
        }
        open(stream.getFormat(), total);
    }

    public void open(AudioFormat format, byte[] data, int offset, int bufferSize) throws LineUnavailableException {
        // The data and offset are ignored and only bufferSize sets the length, where a real clip
        // copies the data.
        open(format, bufferSize);
    }

    private void open(AudioFormat format, int length) throws LineUnavailableException {
        synchronized (this) {
            if (open) {
                throw new IllegalStateException("Clip is already open");
            }
            if (format.getFrameRate() <= 0) {
                throw new LineUnavailableException("Unknown frame rate: " + format);
            }
            this.format = format;
            this.bytes = length;
            this.frames = length / Math.max(1, format.getFrameSize());
            this.frameRate = format.getFrameRate();
            this.open = true;
            this.running = false;
            this.loops = 0;
            this.position = 0;
        }
        fire(LineEvent.Type.OPEN);
    }

    public void start() {
        synchronized (this) {
            if (!open || running) {
                return;
            }
            running = true;
            startNanos = System.nanoTime();
            scheduleEnd();
        }
        fire(LineEvent.Type.START);
    }

    public void loop(int count) {
        if (count < 0 && count != LOOP_CONTINUOUSLY) {
            throw new IllegalArgumentException("Invalid loop count: " + count);
        }
        synchronized (this) {
            if (!open) {
                return;
            }
            if (running) {
                position = currentFrame();
                startNanos = System.nanoTime();
            }
            loops = count;
            scheduleEnd();
        }
        start();
    }

    public void stop() {
        synchronized (this) {
            if (!running) {
                return;
            }
            halt(currentFrame());
        }
        fire(LineEvent.Type.STOP);
    }

    public void close() {
        boolean wasRunning;
        synchronized (this) {
            if (!open) {
                return;
            }
            wasRunning = running;
            halt(0);
            open = false;
        }
        if (wasRunning) {
            fire(LineEvent.Type.STOP);
        }
        fire(LineEvent.Type.CLOSE);
    }

    public void flush() {
        // nothing is queued: the clip holds no data
    }

    public void setFramePosition(int frame) {
        setPosition(frame);
    }

    public void setMicrosecondPosition(long microseconds) {
        setPosition((long) (microseconds * (double) frameRate / 1000000.0));
    }

    private synchronized void setPosition(long frame) {
        position = Math.max(0, Math.min(frames, frame));
        if (running) {
            startNanos = System.nanoTime();
            scheduleEnd();
        }
    }

    public int getFramePosition() {
        return (int) getLongFramePosition();
    }

    public synchronized long getLongFramePosition() {
        return running ? currentFrame() : position;
    }

    public synchronized long getMicrosecondPosition() {
        return open ? (long) (getLongFramePosition() * 1000000.0 / frameRate) : 0;
    }

    public synchronized int getFrameLength() {
        return open ? (int) frames : AudioSystem.NOT_SPECIFIED;
    }

    public synchronized long getMicrosecondLength() {
        return open ? (long) (frames * 1000000.0 / frameRate) : AudioSystem.NOT_SPECIFIED;
    }

    /** Position within the clip now, counting wall-clock time since the run began. Caller holds the lock. */
    private long currentFrame() {
        long played = (long) ((System.nanoTime() - startNanos) * (double) frameRate / 1e9);
        long reached = position + played;
        if (frames == 0) {
            return 0;
        }
        if (loops != LOOP_CONTINUOUSLY && reached >= frames * (loops + 1L)) {
            return frames;
        }
        return reached % frames;
    }

    /** Unless looping for ever, stop by itself once the data (and its repeats) have been "played". Caller holds the lock. */
    private void scheduleEnd() {
        final int thisRun = ++run;
        if (!running || loops == LOOP_CONTINUOUSLY) {
            return;
        }
        long remaining = frames * (loops + 1L) - position;
        long delayNanos = (long) (Math.max(0, remaining) * 1e9 / frameRate);
        EVENTS.schedule(new Runnable() {
            public void run() {
                synchronized (SilentClip.this) {
                    if (run != thisRun || !running) {
                        return;
                    }
                    halt(frames);
                }
                fire(LineEvent.Type.STOP);
            }
        }, delayNanos, TimeUnit.NANOSECONDS);
    }

    /** Stops the run at the given position; like a real clip, a stop ends any looping. Caller holds the lock. */
    private void halt(long frame) {
        running = false;
        position = frame;
        loops = 0;
        run++;
    }

    private void fire(LineEvent.Type type) {
        final LineEvent event = new LineEvent(this, type, getLongFramePosition());
        final Object[] targets = listeners.toArray();
        EVENTS.execute(new Runnable() {
            public void run() {
                for (int i = 0; i < targets.length; i++) {
                    ((LineListener) targets[i]).update(event);
                }
            }
        });
    }

    public void addLineListener(LineListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void removeLineListener(LineListener listener) {
        listeners.remove(listener);
    }

    public synchronized boolean isOpen() {
        return open;
    }

    public synchronized boolean isRunning() {
        return running;
    }

    public boolean isActive() {
        return isRunning();
    }

    public synchronized AudioFormat getFormat() {
        return format;
    }

    public synchronized int getBufferSize() {
        return bytes;
    }

    public int available() {
        return 0;
    }

    public float getLevel() {
        return AudioSystem.NOT_SPECIFIED;
    }

    public Line.Info getLineInfo() {
        return info;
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

    // Not used by MicroEmulator's player.

    public void open() {
        throw new UnsupportedOperationException("open a SilentClip with its data");
    }

    public void setLoopPoints(int start, int end) {
        // A real Clip accepts loop points inside its data; this one always throws.
        throw new UnsupportedOperationException("loop points are not supported");
    }

    public void drain() {
        // A real line blocks here until its data has played; this one always throws.
        throw new UnsupportedOperationException("drain is not supported");
    }
}
