/*
 * Moves the player onto map 0's exit and expects scene 3 then scene 24 with map 4 loaded, then
 * walks back left to map 0 and expects the player near that exit and a moved creature still where
 * it was put.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MapChangeTest {

	@Test
	public void toMapFourWithItsGuideAndBackWithTheActorsKept() {
		Harness.pastTutorial();
		// a creature of map 0 moved away from its place, then the exit past the creatures
		Game.actors[Game.actorSlots[6]].xPos = 300 << 8;
		Game.player.xPos = 736 << 8;
		assertTrue(Harness.waitScene(3, 1000));
		assertTrue(Harness.waitScene(24, 20000));
		assertEquals(4, Game.sceneIndex);
		assertEquals(80, Game.player.xPos >> 8);
		Harness.press(Harness.LEFT);
		assertEquals(4, Game.currentScene);
		Harness.walkTo(30);
		assertTrue(Harness.waitScene(3, 1000));
		assertTrue(Harness.waitScene(4, 20000));
		assertEquals(0, Game.sceneIndex);
		assertEquals(680, Game.player.xPos >> 8, 8);
		assertEquals(300, Game.actors[Game.actorSlots[6]].xPos >> 8, 20);
	}
}
