/*
 * Walks the title menu: LEFT goes from index 0 to 5, and four RIGHT presses reach help (scene 9),
 * where RIGHT turns a page. The next item is scene 10, whose helpLines[1] must match the config's
 * text, and the one after leads to scene 8, where FIRE ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

import game.CMIDlet;

public class TitleMenuTest {

	@Test
	public void browseHelpAboutAndExit() throws Exception {
		Harness.start();
		assertTrue(Harness.waitScene(21, 10000));
		Harness.press(Harness.SOFT_LEFT);
		assertTrue(Harness.waitScene(2, 3000));
		Harness.press(Harness.LEFT);
		assertEquals(5, Game.menuIndex);
		Harness.press(Harness.RIGHT);
		Harness.press(Harness.RIGHT);
		Harness.press(Harness.RIGHT);
		Harness.press(Harness.RIGHT);
		Harness.press(Harness.FIRE);
		assertTrue(Harness.waitScene(9, 3000));
		Harness.press(Harness.RIGHT);
		assertEquals(1, Game.helpPage);
		Harness.press(Harness.SOFT_RIGHT);
		Harness.press(Harness.RIGHT);
		Harness.press(Harness.FIRE);
		assertTrue(Harness.waitScene(10, 3000));
		// Reads /bin/80.bin directly: a first byte of 3 skips the next 4 bytes, and the UTF string
		// that follows is what helpLines[1] must hold.
		DataInputStream config = new DataInputStream(Game.class.getResourceAsStream("/bin/80.bin"));
		config.skip(config.readByte() + 1);
		assertEquals(config.readUTF(), Game.helpLines[1]);
		Harness.press(Harness.SOFT_RIGHT);
		Harness.press(Harness.RIGHT);
		Harness.press(Harness.FIRE);
		assertTrue(Harness.waitScene(8, 3000));
		CMIDlet.view.keyPressed(Harness.FIRE);
		assertTrue(Harness.waitFor(new Harness.Condition() {
			public boolean holds() {
				return CMIDlet.instance == null;
			}
		}, 3000));
	}
}
