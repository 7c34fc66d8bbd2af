/*
 * Writes a config file with the mobile module's flag set and points Game.configPath at it before
 * the MIDlet starts. It then checks that the module opens at the title, again from the title's
 * seventh item, and on exit, where its closing key ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

import game.CMIDlet;

public class MobileTest {

	/** Runs with a config made for the run: 80.bin's layout with flag 2 (the mobile module) on. */
	@Test
	public void startTitleItemAndExitGoThroughTheModule() throws Exception {
		// The file goes to the root of the test class path, so the resource path /mobile80.bin
		// finds it.
		FileOutputStream out = new FileOutputStream(new File(new File(MobileTest.class.getResource("/").toURI()), "mobile80.bin"));
		out.write(new byte[] {3, 1, 1, 1, 0});
		out.close();
		// configPath is set inside the Runnable because Harness runs it after the device is up but
		// before initMIDlet, so the game reads this config.
		Harness.start(new Runnable() {
			public void run() {
				Game.configPath = "/mobile80.bin";
			}
		});
		assertTrue(Harness.waitScene(2, 5000));
		assertTrue(Mobile.isActive());
		Harness.press(Harness.FIRE);
		assertFalse(Mobile.isActive());
		for (int i = 0; i < 3; i++) {
			Harness.press(Harness.RIGHT);
		}
		assertEquals(7, Game.mainMenuItems.length);
		Harness.press(Harness.FIRE);
		assertTrue(Mobile.isActive());
		Harness.press(Harness.FIRE);
		assertEquals(2, Game.currentScene);
		for (int i = 0; i < 3; i++) {
			Harness.press(Harness.RIGHT);
		}
		Harness.press(Harness.FIRE);
		assertTrue(Mobile.isActive());
		// A plain keyPressed reaches Mobile.keyPressed, which after mode 7 clears Game.running;
		// the wait below then looks for CMIDlet.instance to become null.
		CMIDlet.view.keyPressed(Harness.FIRE);
		assertTrue(Harness.waitFor(new Harness.Condition() {
			public boolean holds() {
				return CMIDlet.instance == null;
			}
		}, 3000));
	}
}
