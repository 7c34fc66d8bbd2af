/*
 * Checks that hiding the canvas pauses the title menu: RIGHT and SOFT_LEFT then leave menuIndex at
 * 0, the '5' key resumes it, and after a second hide FIRE resumes it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import game.CMIDlet;

public class PauseTest {

	@Test
	public void hiddenGamePausesUntilFiveOrFire() {
		Harness.start();
		assertTrue(Harness.waitScene(21, 10000));
		Harness.press(Harness.SOFT_LEFT);
		assertTrue(Harness.waitScene(2, 3000));
		CMIDlet.view.hideNotify();
		Harness.press(Harness.RIGHT);
		Harness.press(Harness.SOFT_LEFT);
		assertEquals(0, Game.menuIndex);
		// '5' is passed as its character code.
		Harness.press('5');
		Harness.press(Harness.RIGHT);
		assertEquals(1, Game.menuIndex);
		CMIDlet.view.hideNotify();
		Harness.press(Harness.FIRE);
		Harness.press(Harness.RIGHT);
		assertEquals(2, Game.menuIndex);
	}
}
