/*
 * Checks that the elder's choice decides what follows: option 1 leads to dialog text 3 and leaves
 * counter 7 at 0, option 0 leads to dialog text 2 and sets counter 7 to 2.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChoiceTest {

	@Test
	public void whatFollowsDependsOnTheOptionPicked() throws Exception {
		Harness.pastTutorial();
		Harness.walkTo(160);
		talkToChoice();
		Harness.press(Harness.DOWN);
		Harness.press(Harness.DOWN);
		Harness.press(Harness.UP);
		// DOWN, DOWN, UP ends one below the first option.
		assertEquals(1, Game.choiceIndex);
		Harness.press(Harness.FIRE);
		assertEquals(1, Anim.choiceResults[0]);
		assertTrue(Harness.waitScene(15, 1000));
		assertEquals(Battle.dialogTexts[3], Harness.peek(Game.class, "dialogText"));
		assertEquals(0, Battle.counters[7]);
		talkToChoice();
		Harness.press(Harness.FIRE);
		assertEquals(0, Anim.choiceResults[0]);
		assertEquals(Battle.dialogTexts[2], Harness.peek(Game.class, "dialogText"));
		assertEquals(2, Battle.counters[7]);
	}

	/** Talks to the elder (FIRE) and pages through the greeting up to the choice (scene 18), whose box
	 * then opens. */
	static void talkToChoice() {
		// At most 30 presses, so a greeting that never reaches the choice fails the assert below.
		for (int i = 0; i < 30 && Game.currentScene != 18; i++) {
			Harness.press(Harness.FIRE);
		}
		assertEquals(18, Game.currentScene);
		Harness.sleep(800);
	}
}
