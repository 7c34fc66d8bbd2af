/*
 * Takes side quest 1 through its life at the board (scene 14): its status goes to 1 on accept, 99
 * when its goal is met and 100 on hand-in. The hand-in adds 100 to stats[14] and one item to
 * itemsByKey, and further visits show the already-accepted and already-done popups.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuestBoardTest {

	@Test
	public void acceptMeetTheGoalHandInAndGetTheReward() {
		Harness.pastTutorial();
		// The board stands at x 248 on map 0; FIRE there opens scene 14.
		Harness.walkTo(248);
		Harness.press(Harness.FIRE);
		assertTrue(Harness.waitScene(14, 1000));
		Harness.press(Harness.DOWN);
		Harness.press(Harness.FIRE);
		Harness.press(Harness.FIRE);
		assertEquals(1, RecipeTable.recipeTable[1].status);
		Harness.press(Harness.FIRE);
		Harness.press(Harness.FIRE);
		assertTrue(Game.alreadyAcceptedPopup);
		Harness.press(Harness.FIRE);
		Harness.press(Harness.SOFT_RIGHT);
		assertTrue(Harness.waitScene(4, 1000));
		// the goal's spot lies past the creatures
		Game.player.xPos = 568 << 8;
		Harness.press(Harness.FIRE);
		assertEquals(99, RecipeTable.recipeTable[1].status);
		Harness.press(Harness.FIRE);
		Game.player.xPos = 248 << 8;
		assertTrue(Harness.waitScene(4, 1000));
		Harness.press(Harness.FIRE);
		assertTrue(Harness.waitScene(14, 1000));
		Harness.press(Harness.DOWN);
		// Gold and the item count are read before the hand-in so that the reward can be checked as
		// a difference.
		int gold = Game.player.stats[14];
		int equipment = PlayScene.itemsByKey.size();
		Harness.press(Harness.FIRE);
		assertEquals(100, RecipeTable.recipeTable[1].status);
		Harness.press(Harness.FIRE);
		Harness.press(Harness.FIRE);
		assertEquals(gold + 100, Game.player.stats[14]);
		assertEquals(equipment + 1, PlayScene.itemsByKey.size());
		Harness.press(Harness.FIRE);
		assertTrue(Game.alreadyDonePopup);
	}
}
