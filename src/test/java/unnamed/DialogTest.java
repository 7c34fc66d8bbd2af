/*
 * Checks dialog in scene 15: the talk at x 88 has no popup, the FIRE talk at x 160 has one; its
 * text types out as dialogEnd grows, stops short at a page end with dialogPending set, FIRE moves
 * dialogScroll there, and the last page runs to the text's end before FIRE opens scene 18.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DialogTest {

	@Test
	public void textRunsAndPagesWithFireThenTheMapGoesOn() throws Exception {
		Harness.newGame();
		Harness.walkTo(88);
		assertTrue(Harness.waitScene(15, 2000));
		assertNull(Game.popupAnim);
		assertTrue(Harness.waitFor(pending(), 5000));
		Harness.press(Harness.FIRE);
		assertTrue(Harness.waitScene(4, 2000));
		Harness.walkTo(160);
		Harness.press(Harness.FIRE);
		assertEquals(15, Game.currentScene);
		assertNotNull(Game.popupAnim);
		// The Condition wraps end() because holds() cannot throw its checked reflection exception.
		assertTrue(Harness.waitFor(new Harness.Condition() {
			public boolean holds() {
				try {
					return end() > 0;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}, 3000));
		int shown = end();
		Harness.sleep(200);
		assertTrue(end() > shown);
		assertTrue(Harness.waitFor(pending(), 5000));
		int page = end();
		assertTrue(page < ((String) Harness.peek(Game.class, "dialogText")).length());
		Harness.press(Harness.FIRE);
		assertEquals(page, ((Integer) Harness.peek(Game.class, "dialogScroll")).intValue());
		assertTrue(Harness.waitFor(pending(), 5000));
		assertEquals(((String) Harness.peek(Game.class, "dialogText")).length(), end());
		Harness.press(Harness.FIRE);
		assertTrue(Harness.waitScene(18, 1000));
	}

	private static int end() throws Exception {
		return ((Integer) Harness.peek(Game.class, "dialogEnd")).intValue();
	}

	/**
	 * Reads dialogPending through reflection; comparing with Boolean.TRUE also gives false while
	 * the peek returns null.
	 */
	private static Harness.Condition pending() {
		return new Harness.Condition() {
			public boolean holds() {
				try {
					return Boolean.TRUE.equals(Harness.peek(Game.class, "dialogPending"));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
	}
}
