/*
 * Checks the sound settings screen (scene 21): RIGHT and LEFT step the volume by 10, SOFT_LEFT
 * keeps the value in the config record and goes to the title, reopening the screen reads the
 * record back, and SOFT_RIGHT drops an unsaved change.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundSettingsTest {

	@Test
	public void stepsOfTenKeptOnOkRestoredOnBack() {
		Harness.start();
		assertTrue(Harness.waitScene(21, 10000));
		for (int i = 0; i < 11; i++) {
			Harness.press(Harness.RIGHT);
		}
		Harness.press(Harness.LEFT);
		Harness.press(Harness.LEFT);
		assertEquals(80, Game.volume);
		Harness.press(Harness.SOFT_LEFT);
		assertTrue(Harness.waitScene(2, 3000));
		// Waits up to 5 s for the config record to exist before the volume is cleared.
		assertTrue(Harness.waitFor(new Harness.Condition() {
			public boolean holds() {
				return RmsStore.hasConfigData();
			}
		}, 5000));
		Game.volume = 0; // as after a restart: the settings screen reads the record
		Harness.press(Harness.RIGHT);
		Harness.press(Harness.RIGHT);
		Harness.press(Harness.FIRE);
		assertTrue(Harness.waitScene(21, 3000));
		assertEquals(80, Game.volume);
		Harness.press(Harness.RIGHT);
		assertEquals(90, Game.volume);
		Harness.press(Harness.SOFT_RIGHT);
		assertTrue(Harness.waitScene(2, 3000));
		assertEquals(80, Game.volume);
	}
}
