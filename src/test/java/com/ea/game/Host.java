package com.ea.game;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;

/** Boots MicroEmulator's headless core (a 240x320 phone, record stores in memory) for the tests. */
final class Host {
    static CMCCMidlet midlet;

    /** Once per JVM: a restarted program's classes find the host already there. */
    static synchronized void boot() {
        // Once per JVM. A restarted program's classes find this host already set.
        if (MIDletBridge.getMicroEmulator() == null) {
            new Headless();
            Common common = (Common) MIDletBridge.getMicroEmulator();
            // Record stores are kept in memory, so nothing carries over between test runs. The
            // screen is 240x320.
            common.initParams(new ArrayList<>(Arrays.asList("--rms", "memory", "--resizableDevice", "240", "320")),
                    new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
        }
    }

    /** Starts the MIDlet as the host does and answers the sound question with the given soft key. */
    static CMCCMidlet start(int answerKey) throws Exception {
        boot();
        // MIDletBridge needs a context on this thread while the MIDlet is built. It is cleared
        // afterwards so that nothing else on this thread picks it up.
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        midlet = new CMCCMidlet();
        MIDletBridge.setThreadMIDletContext(null);
        MIDletBridge.getMIDletAccess(midlet).startApp();
        waitFor(() -> current() instanceof GameCanvas);
        key(answerKey);
        // Both must hold: the start has finished and the menu has the screen.
        waitFor(() -> BaseMidlet.started && ScreenManager.isMenuActive());
        return midlet;
    }

    /** A new start of the program, as after an exit: its classes loaded afresh, the host and its records kept. */
    static Class<?> restart(Class<?> type) throws Exception {
        URL[] urls = {Resources.class.getProtectionDomain().getCodeSource().getLocation(), Host.class.getProtectionDomain().getCodeSource().getLocation()};
        // Child-first for com.ea.game classes only, so their statics start fresh. The emulator and
        // everything else come from the parent and are shared.
        return new URLClassLoader(urls, Host.class.getClassLoader()) {
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                synchronized (getClassLoadingLock(name)) {
                    // A class this loader already defined is returned, not defined again, which
                    // would throw LinkageError.
                    Class<?> loaded = findLoadedClass(name);
                    if (loaded == null && name.startsWith("com.ea.game.")) {
                        loaded = findClass(name);
                    }
                    return loaded != null ? loaded : super.loadClass(name, resolve);
                }
            }
        }.loadClass(type.getName());
    }

    static Object current() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().getCurrent();
    }

    /** Presses and releases a key, then waits until the run loop has taken both. */
    static void key(int keyCode) throws Exception {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(keyCode);
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(keyCode);
        // This gives the run loop time to take both the press and the release.
        Thread.sleep(150);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms and fails after 10 seconds instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
