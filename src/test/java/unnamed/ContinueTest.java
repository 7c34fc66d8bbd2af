/*
 * Plays the continue path: with no save, continuing shows showEmptyMsg; a new game is walked to
 * map 0's save point and saved, then changed, and continuing must restore the saved position,
 * stats, weapon and bag size.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ContinueTest {

	@Test
	public void noSaveSaysSoThenTheSaveComesBack() {
		Harness.start();
		assertTrue(Harness.waitScene(21, 10000));
		Harness.press(Harness.SOFT_LEFT);
		assertTrue(Harness.waitScene(2, 3000));
		Harness.press(Harness.RIGHT);
		Harness.press(Harness.FIRE);
		assertTrue(Game.showEmptyMsg);
		Harness.press(Harness.FIRE);
		Harness.press(Harness.LEFT);
		Harness.press(Harness.FIRE);
		toMap();
		// walk to the save point of map 0 and use it
		for (int i = 0; i < 200 && Game.player.xPos >> 8 < 336; i++) {
			Harness.press(Game.currentScene == 4 ? Harness.RIGHT : Harness.FIRE);
		}
		Harness.press(Harness.FIRE);
		toMap();
		int x = Game.player.xPos;
		int[] stats = (int[]) Game.player.stats.clone();
		int[] weapon = Game.player.equipSlots[0].info;
		int items = PlayScene.bagItems.size();
		// the game goes on after the save
		Harness.press(Harness.RIGHT);
		// Health, bag and weapon are wiped so the asserts below pass only if the load restores
		// them.
		Game.player.stats[0] = 1;
		PlayScene.bagItems.clear();
		Game.player.equipSlots[0] = new Entity();
		assertTrue(Harness.titleThenContinue());
		assertTrue(Game.confirmContinue);
		Harness.press(Harness.FIRE);
		assertTrue(Harness.waitScene(3, 3000));
		toMap();
		assertEquals(0, Game.sceneIndex);
		assertEquals(x, Game.player.xPos);
		assertArrayEquals(stats, Game.player.stats);
		assertArrayEquals(weapon, Game.player.equipSlots[0].info);
		assertEquals(items, PlayScene.bagItems.size());
	}

	/** Waits for the map, closing the dialogs and alerts on the way. */
	private static void toMap() {
		// The map counts as reached after four polls in a row, 250 ms apart, in scene 4; any other
		// scene resets the count and gets a FIRE.
		for (int i = 0, calm = 0; i < 80 && calm < 4; i++) {
			calm = Game.currentScene == 4 ? calm + 1 : 0;
			if (calm == 0) {
				Harness.press(Harness.FIRE);
			}
			Harness.sleep(250);
		}
		assertEquals(4, Game.currentScene);
	}
}
