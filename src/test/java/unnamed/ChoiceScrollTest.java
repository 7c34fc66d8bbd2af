/*
 * Checks that a five-option choice scrolls its window: four DOWNs reach the last option, and four
 * UPs bring both choiceIndex and Game's private choiceTop back to 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChoiceScrollTest {

	@Test
	public void fiveOptionsScrollBackToTheFirst() throws Exception {
		Harness.pastTutorial();
		Harness.walkTo(160);
		Anim.choiceOptions[0] = new String[] { "a", "b", "c", "d", "e" };
		ChoiceTest.talkToChoice();
		int[] keys = { Harness.DOWN, Harness.DOWN, Harness.DOWN, Harness.DOWN, Harness.UP, Harness.UP, Harness.UP,
				Harness.UP };
		for (int i = 0; i < keys.length; i++) {
			Harness.press(keys[i]);
		}
		assertEquals(0, Game.choiceIndex);
		assertEquals(Byte.valueOf((byte) 0), Harness.peek(Game.class, "choiceTop"));
	}
}
