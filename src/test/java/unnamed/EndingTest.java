/*
 * Past the tutorial and the map 4 guide, the player is set at x 248 and FIRE pressed until the
 * ending (scene 6) starts; its text must advance (introLine), a type 1 fade must begin within 40
 * seconds, then the title (scene 2) follows.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EndingTest {

	@Test
	public void closingTextTypesOutFadesAndReturnsToTheTitle() throws Exception {
		Harness.pastTutorial();
		// map 4, past map 0's creatures, and the ending's spot there
		Game.player.xPos = 736 << 8;
		assertTrue(Harness.waitScene(24, 20000));
		Harness.press(Harness.FIRE);
		Game.player.xPos = 248 << 8;
		Harness.sleep(200);
		for (int i = 0; i < 20 && Game.currentScene != 6; i++) {
			Harness.press(Harness.FIRE);
		}
		assertTrue(Harness.waitScene(6, 1000));
		Harness.sleep(2000);
		assertTrue(((Integer) Harness.peek(Game.class, "introLine")).intValue() > 0);
		assertTrue(Harness.waitFor(new Harness.Condition() {
			public boolean holds() {
				try {
					return ((Byte) Harness.peek(Menu.class, "fadeType")).byteValue() == 1;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}, 40000));
		assertTrue(Harness.waitScene(2, 5000));
	}
}
