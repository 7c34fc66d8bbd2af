/*
 * Plays one MIDI resource at a time through a single shared MMAPI Player held in static fields.
 * playTrackLooped loads the track through createPlayer, keeps the player's VolumeControl, applies
 * Game.volume through setVolume and starts playback. setVolume also sets MusicPlayer.musicOn. stop
 * releases the player entirely, while pause only halts it. currentTrack records which index is
 * loaded so that a repeat request for a track already playing is ignored.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Control;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

//调用此类的playTrack 和playTrackLooped
//停止调用stop()方法
public final class TrackPlayer {

    // file names
    private static final String[] trackFiles = {
        "0.mid",
        "1.mid",
        "2.mid",
        "3.mid",
        "4.mid",
        "5.mid",
        "6.mid",};
    // number of tracks
    private static final int trackCount = trackFiles.length;
    // player instance
    private static Player player;
    // index of currently loaded track
    public static int currentTrack;
    // MIME types
    private static final String[][] mimeTypes = {
        {"mid", "audio/midi"},
        {"amr", "audio/amr"},
        {"wav", "audio/x-wav"},
        {"aac", "audio/3gp"}
    };
    public static VolumeControl volumeControl;

    public TrackPlayer() {
        currentTrack = -1;
    }

    // MIME type for a file name
    private static String mimeTypeOf(String filename) {
        // Scans from the last entry backwards and returns null when no suffix matches; every
        // listed track ends in "mid" and so maps to audio/midi.
        int i = mimeTypes.length;
        while (--i >= 0) {
            if (filename.endsWith(mimeTypes[i][0])) {
                return mimeTypes[i][1];
            }
        }
        return null;
    }

    // create a player
    private static Player createPlayer(int trackNum) throws Exception {
        String file = trackFiles[trackNum];
        // Track 3, for example, is read from "/bin/3.mid" on the classpath.
        InputStream is = "".getClass().getResourceAsStream("/bin/" + file);
        String mime = mimeTypeOf(file);
        Player p = Manager.createPlayer(is, mime);
        // Realize then prefetch, so start later begins with resources already acquired. Any
        // failure propagates to playTrackLooped, where it is caught and printed.
        p.realize();
        p.prefetch();
        return p;
    }

    // play a track, looping indefinitely
    public static final void playTrack(int trackNum) {
        playTrackLooped(trackNum, -1);
    }

    public static final void setVolume(int value) {
        if (player == null) {
            return;
        }
        if (volumeControl == null) {
            return;
        }
        volumeControl.setLevel(value);
        // Level 0 clears musicOn and any positive level sets it. When there is no player or no
        // control, the method returns first and musicOn is left as it was.
        if (value > 0) {
            MusicPlayer.musicOn = true;
        } else {
            MusicPlayer.musicOn = false;
        }
    }

    // stop a track
    public static final void stop() {
        if (player != null) {
            // 400 is the Player.STARTED constant; a player not started is only closed.
            if (player.getState() == 400) {
                try {
                    player.stop();
                    currentTrack = -1;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (MediaException e) {
                    e.printStackTrace();
                }
            }
            // Close and drop the reference whatever the state was. A paused player is closed this
            // way without resetting currentTrack.
            player.close();
            player = null;
        }
    }

    // play a track with the given loop count
    public static final void playTrackLooped(int trackNum, int loops) {
        // bounds check
        if (0 <= trackNum && trackNum <= trackCount - 1) {
            // dont play in silent mode
            if (Game.volume == 0 && player == null) {
                // Silent mode with nothing loaded: no player is created.
                return;
            }
            // The player is only halted and kept, so a later call with sound on finds it not
            // STARTED and replaces it.
            if(player!=null && Game.volume==0){
                try{
                    player.stop();
                }catch(Exception e){
                    e.printStackTrace();
                }
                return;
            }
            try {

                // The same track already sounding is left running, and the new loop count is
                // ignored.
                if (player != null && trackNum == currentTrack && player.getState() == Player.STARTED) {
                    return;
                }
                // unload previous track, or the same one paused
                if (player != null) {
                    // Covers a paused player or a different track; the old player is closed before
                    // a new one is created. If creation then fails, player stays null.
                    stop();
                }
                // load new track


                player = createPlayer(trackNum);
                // The index is recorded only after createPlayer succeeds, so a failed load does
                // not claim the track.
                currentTrack = trackNum;

                // loop count, -1=infinite
                player.setLoopCount(loops);
                // set volume and play
                final Control[] controls = {player.getControl("VolumeControl")};
                // The instanceof test also skips a null control, in which case the previously
                // stored volumeControl is kept.
                for (int i = 0; i < controls.length; i++) {
                    if (controls[i] instanceof VolumeControl) {
                        volumeControl = (VolumeControl) controls[i];
                    }
                }

                // The volume is applied before start, so the first notes already play at
                // Game.volume.
                setVolume(Game.volume);


                player.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // pause the player
    public static final void pause() {
        // Only a started player is halted; it stays loaded with currentTrack unchanged, but the
        // next playTrackLooped for the same track closes it and reloads it from the start.
        try {
            if (player != null && player.getState() == Player.STARTED) {
                player.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
