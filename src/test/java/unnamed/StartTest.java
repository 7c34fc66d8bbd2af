/*
 * Checks the start order: scene 0, then the sound settings (21), then SOFT_LEFT leads to the title
 * (2).
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

	@Test
	public void splashThenSoundSettingsThenTitle() {
		Harness.start();
		assertTrue(Harness.waitScene(0, 5000));
		assertTrue(Harness.waitScene(21, 10000));
		Harness.press(Harness.SOFT_LEFT);
		assertTrue(Harness.waitScene(2, 5000));
	}
}
