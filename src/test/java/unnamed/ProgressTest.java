/*
 * Follows map 0's tutorial and the elder: the tutorial's hint sets counter 11 to 6, LEFT is
 * refused and RIGHT completes the step (36), and the high jump stays off until the elder's dialogs
 * set counter 7 to 2. Scene 20 then comes up with counter 9 at 0, and SOFT_RIGHT leads back to map
 * play.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ProgressTest {

	@Test
	public void tutorialStepThenPowersAndForgeFromTheElder() {
		Harness.newGame();
		Harness.walkTo(88);
		for (int i = 0; i < 20 && Game.currentScene != 4; i++) {
			Harness.press(Harness.FIRE);
		}
		assertEquals(6, Battle.counters[11]);
		int x = Game.player.xPos;
		// LEFT must not move the player while the tutorial waits for its step.
		Harness.press(Harness.LEFT);
		assertEquals(x, Game.player.xPos);
		Harness.press(Harness.RIGHT);
		assertEquals(36, Battle.counters[11]);
		// 35 is the '#' key; holding it must not reach action 20 before the elder.
		assertTrue(!Harness.hold(35, jumping(), 500));
		Harness.walkTo(160);
		for (int i = 0; i < 30 && Game.currentScene != 18; i++) {
			Harness.press(Harness.FIRE);
		}
		Harness.sleep(800);
		Harness.press(Harness.FIRE);
		assertEquals(2, Battle.counters[7]);
		for (int i = 0; i < 20 && Game.currentScene != 20; i++) {
			Harness.press(Harness.FIRE);
		}
		assertEquals(0, Battle.counters[9]);
		// At most five SOFT_RIGHT presses to get back to scene 4.
		for (int i = 0; i < 5 && Game.currentScene != 4; i++) {
			Harness.press(Harness.SOFT_RIGHT);
		}
		assertTrue(Harness.hold(35, jumping(), 500));
	}

	/** The high jump (action 20). */
	private static Harness.Condition jumping() {
		return new Harness.Condition() {
			public boolean holds() {
				return Game.player.actionID == 20;
			}
		};
	}
}
