/*
 * Thin audio wrapper: playSound hands the path to SoundManager, and stopPlayer stops, closes and
 * drops the held Player.
 */
package unnamed;

public final class MusicPlayer {

	private static javax.microedition.media.Player player;

	public static boolean musicOn;

	public static final void playSound(final java.lang.String filePath, final byte loops) {
		SoundManager.play(filePath);
	}

	public static final void stopPlayer() {
		try {
			if (MusicPlayer.player == null) return;
			// 400 is Player.STARTED; only a started player needs stop before close.
			if (MusicPlayer.player.getState() == 400) MusicPlayer.player.stop();
			MusicPlayer.player.close();
			MusicPlayer.player = null;
			java.lang.System.gc();
		} catch (final java.lang.Exception e) {
			e.printStackTrace();
		}
	}

	static {
		MusicPlayer.musicOn = false;
	}
}
