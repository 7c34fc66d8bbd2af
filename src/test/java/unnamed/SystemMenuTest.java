/*
 * Drives the system menu from map play with a table of keys, each followed by the scene it must
 * lead to, through settings, back to play, help and the way back to the title.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SystemMenuTest {

	@Test
	public void continueSettingsHelpAndBackToTheTitle() {
		Harness.newGame();
		int[][] steps = { // key, then the scene it leads to
				{ Harness.SOFT_LEFT, 20 }, { Harness.DOWN, 20 }, { Harness.FIRE, 21 }, { Harness.FIRE, 20 },
				{ Harness.UP, 20 }, { Harness.FIRE, 4 }, { Harness.SOFT_LEFT, 20 }, { Harness.DOWN, 20 },
				{ Harness.DOWN, 20 }, { Harness.FIRE, 9 }, { Harness.SOFT_RIGHT, 20 }, { Harness.DOWN, 20 },
				{ Harness.FIRE, 5 }, { Harness.SOFT_RIGHT, 20 }, { Harness.UP, 20 }, { Harness.FIRE, 5 },
				{ Harness.FIRE, 2 } };
		for (int i = 0; i < steps.length; i++) {
			Harness.press(steps[i][0]);
			// waitScene's result is not checked; the assertion that follows names the step index
			// when the scene is wrong.
			Harness.waitScene(steps[i][1], 1000);
			assertEquals("step " + i, steps[i][1], Game.currentScene);
		}
	}
}
