/*
 * Checks the music per scene: the title starts silent, track 0 plays once the volume is raised on
 * the sound settings screen (scene 21), track 1 plays once map 0 is playing, and replaying track 1
 * after a pause closes the old Player and starts a new one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest {

	@Test
	public void eachSceneItsTrackAndVolumeZeroSilent() throws Exception {
		Harness.start();
		assertTrue(Harness.waitScene(21, 10000));
		Harness.press(Harness.SOFT_LEFT);
		assertTrue(Harness.waitScene(2, 3000));
		assertFalse(playing(0));
		Harness.press(Harness.RIGHT);
		Harness.press(Harness.RIGHT);
		Harness.press(Harness.FIRE);
		assertTrue(Harness.waitScene(21, 3000));
		Harness.press(Harness.RIGHT);
		assertTrue(playing(0));
		Harness.press(Harness.SOFT_LEFT);
		Harness.press(Harness.FIRE);
		assertTrue(Harness.waitScene(3, 3000));
		assertTrue(Harness.waitScene(4, 20000));
		assertTrue(playing(1));
		// The Player from before the pause is kept so its state can be checked after playTrack has
		// replaced it.
		Player paused = player();
		TrackPlayer.pause();
		TrackPlayer.playTrack(1);
		assertEquals(Player.CLOSED, paused.getState());
		assertTrue(playing(1));
	}

	/**
	 * Reads TrackPlayer's private static player field by reflection; it may be null when no track
	 * is open.
	 */
	private static Player player() throws Exception {
		Field field = TrackPlayer.class.getDeclaredField("player");
		field.setAccessible(true);
		return (Player) field.get(null);
	}

	/** Whether the track plays with its volume control within 3 s (MicroEmulator opens MIDI slowly). */
	private static boolean playing(final int track) {
		return Harness.waitFor(new Harness.Condition() {
			public boolean holds() {
				try {
					Player player = player();
					// All four must hold at once: a Player, in the STARTED state, on the wanted
					// track, with a volume control.
					return player != null && player.getState() == Player.STARTED && TrackPlayer.currentTrack == track
							&& TrackPlayer.volumeControl != null;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}, 3000);
	}
}
