package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuestLogTest {

	@Test
	public void starShowsTheAcceptedQuestsWithTheirState() {
		Harness.newGame();
		// The statuses are set directly. Status 1 puts the main quest in recipeStatus and status
		// 99 puts the side quest in recipeNames, each with its own suffix.
		RecipeTable main = RecipeTable.recipeTable[0], side = RecipeTable.recipeTable[1];
		main.status = 1; // accepted at the quest board
		side.status = 99; // accepted, and its goal met
		Harness.press('*');
		assertTrue(Harness.waitScene(20, 1000));
		assertEquals(main.title + "(未完成)", CraftMenu.recipeStatus[0]);
		assertEquals(side.title + "(未提交)", CraftMenu.recipeNames[0][0]);
		Harness.press(Harness.SOFT_RIGHT);
		main.status = 100; // handed in: no longer in the log
		// Opening the log again rebuilds it, so the handed-in quest leaves slot 0 null.
		Harness.press('*');
		assertEquals(null, CraftMenu.recipeStatus[0]);
		assertEquals(side.title + "(未提交)", CraftMenu.recipeNames[0][0]);
	}
}
