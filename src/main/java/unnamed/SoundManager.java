package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays one MIDI file of the jar through MMAPI for MusicPlayer.playSound. The file is always
 * loaded, but starts only while MusicPlayer.musicOn is set (the volume is above 0).
 */
public final class SoundManager {
    private static Player player;

    public static final void play(String path) {
        try {
            if (player != null) {
                // One player at a time: the previous one is closed even if the new file then fails
                // to load.
                player.close();
            }
            player = Manager.createPlayer("".getClass().getResourceAsStream(path), "audio/midi");
            player.prefetch();
            // With music off the file stays prefetched but silent.
            if (MusicPlayer.musicOn) {
                player.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
