package unnamed;

import javax.microedition.media.Manager;

/**
 * Sound effects as MMAPI tones, and the sound switches that PlayScene's hotkeys flip. paused
 * also holds back level-ups in PlayScene.
 */
public final class Sound {
    public static boolean soundOn = true;
    public static boolean muteMusic;
    public static boolean muteSfx;
    public static boolean paused;

    /** A tone: MIDI note, length in ms, volume 0..100. Silent while sound or effects are off. */
    public static final void play(int note, int duration, int volume) {
        // muteMusic is not checked here.
        if (!soundOn || muteSfx) {
            return;
        }
        try {
            // A device that cannot play the tone throws; the error is printed and the tone
            // dropped.
            Manager.playTone(note, duration, volume);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Switching sound off also stops the music. */
    public static final void setEnabled(boolean on) {
        soundOn = on;
        if (!on) {
            TrackPlayer.stop();
        }
    }
}
