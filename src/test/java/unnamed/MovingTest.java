/*
 * Checks the player's movement on map 0 after a new game: walking left into a wall, crouching, a
 * jump, a higher jump once counter 7 is set, and the camera keeping the player on screen after a
 * walk right. peak samples the player's height while a key is held and insists the landing is back
 * on the same floor.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import game.CMIDlet;

public class MovingTest {
	/**
	 * A static holder so the anonymous Condition below can reach the player, since the local p is
	 * not final.
	 */
	static final PlayScene[] player = new PlayScene[1];

	@Test
	public void walkWallJumpCrouchHighJumpAndTheCameraFollows() {
		Harness.newGame();
		Battle.counters[11] = 36; // the tutorial (an event of map 0) is done
		PlayScene p = player[0] = Game.player;
		final int floor = p.yPos;
		// The first 1.5 s of walking left reaches the wall; a further 400 ms must leave x
		// unchanged.
		Harness.hold(Harness.LEFT, never(), 1500);
		int x = p.xPos;
		Harness.hold(Harness.LEFT, never(), 400);
		assertEquals("the wall stops the player", x, p.xPos);
		// x >> 8 is the position in pixels, so the wall stands somewhere between 16 and 48.
		assertTrue(x >> 8 > 16 && x >> 8 < 48);
		assertTrue(Harness.hold(Harness.DOWN, new Harness.Condition() {
			public boolean holds() {
				return player[0].actionID == 9;
			}
		}, 1000));
		Harness.press(Harness.UP);
		assertEquals(0, p.actionID);
		int jump = peak(Harness.UP, 100, floor);
		assertTrue(jump > 8);
		Battle.counters[7] = 2; // granted by the elder's event
		// '#' is passed as its character code; with counter 7 at 2, holding it for 1.8 s must
		// climb more than 16 pixels above the plain jump.
		assertTrue(peak('#', 1800, floor) > jump + 16);
		Harness.hold(Harness.RIGHT, never(), 3000);
		assertTrue(p.xPos >> 8 > 150);
		assertTrue(Camera.x > 0 && Camera.x < p.xPos >> 8 && p.xPos >> 8 < Camera.x + 240);
	}

	/** How high the player gets with the key held millis, back on the floor after. */
	static int peak(int key, long millis, int floor) {
		int top = floor;
		CMIDlet.view.keyPressed(key);
		long release = System.currentTimeMillis() + millis;
		// Samples until 1.5 s after the release time and keeps the smallest yPos, since y grows
		// downward and floor - top is the height.
		while (System.currentTimeMillis() < release + 1500) {
			top = Math.min(top, Game.player.yPos);
			assertTrue("a jump from the floor lands softly", Game.player.frame != 28);
			if (System.currentTimeMillis() > release) {
				CMIDlet.view.keyReleased(key);
			}
			Harness.sleep(20);
		}
		CMIDlet.view.keyReleased(key);
		assertTrue(Game.player.floorHit && Game.player.yPos == floor);
		// Subtraction binds before the shift: a floor of 0x2000 and a top of 0x1400 give 0xC00 >>
		// 8 = 12 pixels.
		return floor - top >> 8;
	}

	/**
	 * A condition that never holds, so Harness.hold keeps the key down for its whole time.
	 */
	static Harness.Condition never() {
		return new Harness.Condition() {
			public boolean holds() {
				return false;
			}
		};
	}
}
