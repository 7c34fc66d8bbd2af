/*
 * Walking to x 392 past the tutorial starts scene 17, which pans the camera over 200 pixels to
 * scene 19, where the messenger in actor slot 5 runs the script toward Camera.targetX; back in
 * scene 4 the camera returns, and on map 4 the left soft key ends a running script.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CutSceneTest {

	@Test
	public void panToTheTargetPlayTheCutSceneAndBackThenSkipOne() {
		Harness.pastTutorial();
		Harness.walkTo(392);
		assertTrue(Harness.waitScene(17, 1000));
		int start = Camera.x;
		assertTrue(Harness.waitScene(19, 10000));
		assertTrue(Camera.x > start + 200);
		Harness.sleep(300);
		GameActor messenger = Game.actors[Game.actorSlots[5]];
		assertTrue(messenger == Game.scriptActor);
		int x = messenger.xPos;
		Harness.sleep(500);
		assertTrue(messenger.xPos < x);
		assertTrue(Math.abs((messenger.xPos >> 8) - Camera.targetX) < 10);
		assertTrue(Harness.waitScene(4, 10000));
		Harness.sleep(500);
		assertTrue(Camera.x < start + 50);
		// map 4's runner plays in the map, where the left soft key skips it
		Game.player.xPos = 736 << 8;
		assertTrue(Harness.waitScene(24, 20000));
		// FIRE closes guide scene 24, opened on first entering map 4.
		Harness.press(Harness.FIRE);
		Harness.walkTo(110);
		assertTrue(Harness.waitFor(new Harness.Condition() {
			public boolean holds() {
				return Game.activeScript >= 0 && Game.currentScene == 4;
			}
		}, 2000));
		Harness.press(Harness.SOFT_LEFT);
		assertEquals(-1, Game.activeScript);
		assertEquals(4, Game.currentScene);
	}
}
