/*
 * Bridges device input and audio: key codes map to action bits held in keyState, which are flushed
 * into GameScreen.pendingKey and copied on to GameState2. Four sound resources are probed once and
 * then played one at a time through a single javax.microedition.media Player. init must run first,
 * since resource loading and vibration use the stored MIDlet, and loadSounds must come before
 * playSound because soundCount stays 0 until then.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class SoundManager {
    private static MIDlet midlet;
    private static String[] soundPaths;
    private static int[] soundTypes;
    private static byte[][] soundData;
    private static int soundCount;
    private static Player player;
    private static int currentSound;
    private static boolean soundEnabled;
    private static boolean vibrateEnabled;
    private static boolean playing;
    private static boolean pendingFlag;
    public static int keyState;
    private static boolean keyDirty;
    private static short[] keyBits;
    private static final String[] soundExtensions = { ".wav", ".mid" };
    private static final String[] mimeTypes = { "audio/x-wav", "audio/midi" };

    SoundManager() {
    }

    public static void init(MIDlet m) {
        midlet = m;
        // Key code (masked to 10 bits, so negative device codes land near 1023) to action bit
        keyBits = new short[1024];
        keyBits[50] = 4;
        keyBits[56] = 8;
        keyBits[52] = 1;
        keyBits[54] = 2;
        keyBits[53] = 16;
        keyBits[1021] = 1;
        keyBits[1020] = 2;
        keyBits[1023] = 4;
        keyBits[1022] = 8;
        keyBits[1019] = 16;
        keyBits[1018] = 64;
        keyBits[1017] = 32;
        keyBits[48] = 128;
        keyBits[42] = 256;
        keyBits[1013] = 512;
    }

    /**
     * A press sets the mapped bit and marks a new press; a release clears the bit without touching
     * pendingKey. Unmapped codes map to 0 and change nothing, and keys that share a bit share it,
     * so releasing either one clears it.
     */
    public static void setKeyState(int keyCode, boolean pressed) {
        if (pressed) {
            int bit = keyBits[keyCode & 1023];
            keyState |= bit;
            keyDirty = true;
        } else {
            int bit = keyBits[keyCode & 1023];
            keyState &= ~bit;
        }
    }

    public static boolean resetIfIdle(int dir) {
        // Directions 0 and 3 also drop the player and set GameScreen.stepError before clearing the
        // queued keys; consumePending reports the flag once.
        if (dir == 0 || dir == 3) {
            releasePlayer();
            GameScreen.stepError = 1;
            GameScreen.pendingKey = 0;
            pendingFlag = true;
            return true;
        }
        return false;
    }

    public static boolean resetPending(int dir) {
        if (dir == 0 || dir == 3) {
            GameScreen.pendingKey = 0;
            pendingFlag = true;
            return true;
        }
        return false;
    }

    public static boolean consumePending() {
        boolean result = pendingFlag;
        pendingFlag = false;
        return result;
    }

    public static void flushKeys() {
        // In phase 6, unless bit 0x40 is held, the queued keys are replaced by the live state; a
        // new press since the last flush then ORs the held bits in once.
        if (GameScreen.phase == 6 && (keyState & 0x40) == 0) {
            GameScreen.pendingKey = keyState;
        }
        if (keyDirty) {
            GameScreen.pendingKey |= keyState;
            keyDirty = false;
        }
    }

    public static void syncKeys() {
        GameState2.gridWidth = GameScreen.pendingKey;
    }

    public static boolean isSoundEnabled() {
        return soundEnabled;
    }

    public static void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
        // Turning sound off stops playback but keeps the player allocated until releasePlayer or
        // the next playSound.
        if (!enabled) {
            stopSound();
            return;
        }
    }

    public static void setVibrateEnabled(boolean enabled) {
        vibrateEnabled = enabled;
    }

    public static void playSound(int index) {
        if (!soundEnabled || index < 0 || index >= soundCount) {
            return;
        }
        if (!soundEnabled) {
            return;
        }
        try {
            // The previous player is freed first, so at most one player exists. The sound is
            // streamed afresh from its resource path rather than from the cached bytes, and
            // setLoopCount(1) plays it once.
            releasePlayer();
        } catch (Exception ex) {
        }
        try {
            player = Manager.createPlayer(midlet.getClass().getResourceAsStream(soundPaths[index]), mimeTypes[soundTypes[index]]);
            player.realize();
            player.prefetch();
            player.setLoopCount(1);
            player.start();
            currentSound = index;
            playing = true;
        } catch (Exception ex) {
            // Any failure leaves playing false.
            playing = false;
        }
    }

    public static void loadSounds(String[] filenames, int count) {
        int i;
        stopSound();
        releasePlayer();
        currentSound = -1;
        // Four slots are filled from filenames[0..3], and soundCount becomes 4 even when a slot
        // found no playable file.
        soundPaths = new String[4];
        soundTypes = new int[4];
        soundData = new byte[4][];
        for (i = 0; i < 4; ++i) {
            int type;
            // Try each format in turn until a player can be created for it
            for (type = 0; type < 2; ++type) {
                try {
                    soundPaths[i] = new String(new StringBuffer().append("/").append(filenames[i]).append(soundExtensions[type]).toString());
                    readSoundData(i);
                    // This player only probes the format: reaching the next line means the bytes
                    // for this extension were accepted, and the player is closed below.
                    player = Manager.createPlayer(new ByteArrayInputStream(soundData[i]), mimeTypes[type]);
                    soundTypes[i] = type;
                    break;
                } catch (Exception ex) {
                    // A failed type clears the path and moves on to the next extension; if both
                    // fail, the slot keeps a null path.
                    soundPaths[i] = null;
                    player = null;
                    continue;
                }
            }
            if (player != null) {
                try {
                    player.close();
                } catch (Exception ex) {
                }
                player = null;
            }
        }
        soundCount = 4;
    }

    private static void readSoundData(int index) {
        InputStream is = midlet.getClass().getResourceAsStream(soundPaths[index]);
        try {
            // The whole resource goes into one buffer sized from available(), looping because read
            // may return fewer bytes. On an exception soundData keeps its previous value.
            int avail = is.available();
            byte[] data = new byte[avail];
            for (int got = 0; got < avail; got += is.read(data, got, avail - got)) {
            }
            soundData[index] = data;
        } catch (Exception e) {
        }
        try {
            is.close();
        } catch (Exception e) {
        }
    }

    public static void stopSound() {
        try {
            // Stops without deallocating, so the player can be restarted or freed later.
            if (currentSound >= 0 && player != null) {
                try {
                    player.stop();
                } catch (Exception ex) {
                }
            }
            currentSound = -1;
            playing = false;
        } catch (Exception ex) {
        }
    }

    public static void releasePlayer() {
        playing = false;
        // stop, deallocate and close each sit in their own try, so one failure does not skip the
        // rest.
        try {
            if (player != null) {
                try {
                    player.stop();
                } catch (Exception ex) {
                }
                try {
                    player.deallocate();
                } catch (Exception ex) {
                }
                try {
                    player.close();
                } catch (Exception ex) {
                }
                player = null;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The flag changes only through playSound, stopSound and releasePlayer, not when playback ends
     * on its own.
     */
    public static boolean isPlaying() {
        return playing;
    }

    public static void vibrate2() {
        if (!vibrateEnabled) {
            return;
        }
        // A 20 ms pulse, given only when vibration is enabled.
        Display.getDisplay(midlet).vibrate(20);
    }
}
