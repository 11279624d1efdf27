package com.ea.game;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

/**
 * Platform services: time, sleep, keys, record stores, resources, sounds and memory.
 */
final class aa {
    /** Mapped keys: one bit per action in the low half. */
    static final int KEY_UP = 1;
    static final int KEY_DOWN = 2;
    static final int KEY_LEFT = 4;
    static final int KEY_RIGHT = 8;
    static final int KEY_FIRE = 16;
    static final int KEY_SOFT_LEFT = 32;
    static final int KEY_SOFT_RIGHT = 64;

    /**
     * Times count from class load. currentTime's int cast wraps after about 24.8 days.
     */
    private static final long startTime = System.currentTimeMillis();
    private static byte[] reserve;
    private static Random random = new Random();
    private static Hashtable cache = new Hashtable();
    private static int cacheSize;
    private static int cacheUsed;
    private static boolean exiting;
    private static boolean suspended;
    private static boolean soundFailed;
    private static int soundCount;
    private static int[] soundResources = new int[8];
    private static Player[] players = new Player[8];
    private static boolean[] playing = new boolean[8];

    /** Takes the memory at once, so a phone without it fails at the start and not in play. */
    static void reserveMemory(int bytes) {
        // Kept in a field so the block stays taken.
        reserve = new byte[bytes];
    }

    /** The bytes of resources that readResource may keep. */
    static void reserveCache(int bytes) {
        cacheSize = bytes;
    }

    static void setRandomSeed(int seed) {
        random.setSeed(seed);
    }

    /** Resource id is the file named id at the root of the jar; null when there is none. */
    static byte[] readResource(int id) {
        return readResource(id, false);
    }

    /**
     * A kept resource comes back as the same array on each call, so callers must not change it.
     */
    static byte[] readResource(int id, boolean keep) {
        Integer key = Integer.valueOf(id);
        byte[] data = (byte[]) cache.get(key);
        if (data != null) {
            return data;
        }
        InputStream in = aa.class.getResourceAsStream("/" + id);
        if (in == null) {
            return null;
        }
        try {
            byte[] buffer = new byte[1024];
            int length = 0;
            // Doubling when full means read is never asked for 0 bytes. A 0 return would end the
            // loop early. Example: 2500 bytes grow the buffer 1024, 2048, 4096, then 2500 are
            // copied out.
            for (int n; (n = in.read(buffer, length, buffer.length - length)) > 0; ) {
                length += n;
                if (length == buffer.length) {
                    byte[] larger = new byte[buffer.length * 2];
                    System.arraycopy(buffer, 0, larger, 0, length);
                    buffer = larger;
                }
            }
            data = new byte[length];
            System.arraycopy(buffer, 0, data, 0, length);
        } catch (IOException ex) {
            return null;
        } finally {
            close(in);
        }
        // Kept only within the reserveCache budget. A budget of 0 keeps nothing, and a resource
        // that does not fit is still returned.
        if (keep && cacheUsed + data.length <= cacheSize) {
            cache.put(key, data);
            cacheUsed += data.length;
        }
        return data;
    }

    static void clearCache() {
        cache.clear();
        cacheUsed = 0;
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
        }
    }

    static int currentTime() {
        return (int) (System.currentTimeMillis() - startTime);
    }

    static void beginFrame() {
        suspended = false;
    }

    /** Lets the other threads run once a frame. */
    static void keepAlive() {
        Thread.yield();
    }

    /** A raw key code as one action bit; 0 for keys that have no action. */
    static int mapKey(int keyCode) {
        // The negative codes are arrow, fire and soft keys. '2', '4', '6', '8' and '5' are the
        // keypad.
        switch (keyCode) {
            case -1:
            case '2':
                return KEY_UP;
            case -2:
            case '8':
                return KEY_DOWN;
            case -3:
            case '4':
                return KEY_LEFT;
            case -4:
            case '6':
                return KEY_RIGHT;
            case -5:
            case '5':
                return KEY_FIRE;
            case -6:
                return KEY_SOFT_LEFT;
            case -7:
                return KEY_SOFT_RIGHT;
            default:
                return 0;
        }
    }

    static void setExiting(boolean exiting) {
        aa.exiting = exiting;
    }

    static void resetState() {
        stopAllSounds();
    }

    /** Record id of the store name; 1 on success. */
    static int writeRecord(String name, int id, byte[] data) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            // Record ids start at 1 and cannot be chosen, so empty records are added until id
            // exists. Example: a new store and id 3 add records 1 to 3, then 3 is set.
            while (store.getNextRecordID() <= id) {
                store.addRecord(null, 0, 0);
            }
            store.setRecord(id, data, 0, data.length);
            return 1;
        } catch (Exception ex) {
            return 0;
        } finally {
            close(store);
        }
    }

    /** Null when the store or the record is absent. */
    static byte[] readRecord(String name, int id) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, false);
            return store.getRecord(id);
        } catch (Exception ex) {
            return null;
        } finally {
            close(store);
        }
    }

    static void deleteRecord(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception ex) {
        }
    }

    /** Closes a stream or record store; null and failures are ignored. */
    static void close(Object closable) {
        try {
            if (closable instanceof InputStream) {
                ((InputStream) closable).close();
            } else if (closable instanceof OutputStream) {
                ((OutputStream) closable).close();
            } else if (closable instanceof RecordStore) {
                ((RecordStore) closable).closeRecordStore();
            }
        } catch (Exception ex) {
        }
    }

    /** Sound needs the start question answered yes and a player that could be made. */
    static boolean isSoundAvailable() {
        return Resources.soundOn && !soundFailed;
    }

    static boolean canPlaySound() {
        return isSoundAvailable() && !suspended && !exiting;
    }

    static int allocateSoundId(int count) {
        // Ids start at 1, and id 0 is never handed out. Example: on a fresh start
        // allocateSoundId(3) returns 1 and reserves 1 to 3; the next call returns 4. The arrays
        // hold ids up to 7.
        int id = soundCount + 1;
        soundCount += count;
        return id;
    }

    /** Sound id plays resource; a player that cannot be made leaves sound unavailable. */
    static void loadSound(int resource, int id, int unused) throws IOException {
        soundResources[id] = resource;
        players[id] = createPlayer(id);
    }

    private static Player createPlayer(final int id) {
        try {
            // A new stream for each player, since a closed player cannot be started again.
            Player player = Manager.createPlayer(aa.class.getResourceAsStream("/" + soundResources[id]), "audio/x-wav");
            player.realize();
            player.prefetch();
            player.addPlayerListener(new PlayerListener() {
                public void playerUpdate(Player source, String event, Object data) {
                    boolean ended = PlayerListener.END_OF_MEDIA.equals(event) || PlayerListener.STOPPED.equals(event) || PlayerListener.CLOSED.equals(event);
                    // Only the player still held for id is cleared, so an old player's late event
                    // leaves a newer one alone.
                    if (ended && players[id] == source) {
                        playing[id] = false;
                        players[id] = null;
                    }
                }
            });
            return player;
        } catch (Throwable t) {
            // One failure turns sound off for the rest of the run.
            soundFailed = true;
            return null;
        }
    }

    /** Loops -1 plays until stopped. */
    static void playSound(int id, int loops) {
        // A resource of 0 means the id was never loaded.
        if (!canPlaySound() || soundResources[id] == 0) {
            return;
        }
        // A sound already playing starts again from the beginning.
        if (playing[id]) {
            stopSound(id);
        }
        Player player = players[id] != null ? players[id] : (players[id] = createPlayer(id));
        if (player == null) {
            return;
        }
        try {
            // MMAPI rejects a loop count of 0, so 0 plays once; -1 loops until stopped.
            player.setLoopCount(loops == 0 ? 1 : loops);
            player.start();
            playing[id] = true;
        } catch (Exception ex) {
            playing[id] = false;
        }
    }

    static boolean isSoundPlaying(int id) {
        // Ids out of range read as not playing.
        return id > 0 && id < playing.length && playing[id];
    }

    static void stopSound(int id) {
        Player player = players[id];
        // Cleared first, so the next playSound makes a new player.
        players[id] = null;
        playing[id] = false;
        if (player != null) {
            // close stops it as well; a stop first has the host's event thread close it at the
            // same time, and the two removals from the host's player list can throw.
            try {
                player.close();
            } catch (Exception ex) {
            }
        }
    }

    static void stopAllSounds() {
        // Starts at 1, as id 0 is never allocated.
        for (int id = 1; id < players.length; ++id) {
            stopSound(id);
        }
    }

    static void suspend() {
        suspended = true;
    }

    static void shutdown() {
        stopAllSounds();
    }
}
