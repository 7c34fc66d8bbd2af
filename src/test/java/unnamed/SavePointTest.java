/*
 * Uses the save point at x 344 on map 0: it writes both the RAII and RZWW record stores, and a
 * camera pan further on sets Battle.states[1]. Continue from the title must then put the player
 * back at the saved x, with states[1] at 0 and the tutorial counter at 36.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SavePointTest {

	@Test
	public void writesBothRecordsAndContinueResumesThere() throws Exception {
		Harness.pastTutorial();
		Harness.walkTo(344);
		Harness.press(Harness.FIRE);
		assertTrue(Game.alertShown);
		assertTrue(Arrays.asList(RecordStore.listRecordStores()).containsAll(Arrays.asList("RAII", "RZWW")));
		// x is taken right after the save, since Continue must restore exactly this position.
		int x = Game.player.xPos;
		Harness.press(Harness.FIRE);
		// past the save: the camera pan marks itself seen
		Harness.walkTo(392);
		assertTrue(Harness.waitScene(17, 1000));
		assertEquals(1, Battle.states[1]);
		assertTrue(Harness.waitScene(4, 15000));
		assertTrue(Harness.titleThenContinue());
		Harness.press(Harness.FIRE);
		assertTrue(Harness.waitScene(3, 3000));
		assertTrue(Harness.waitScene(4, 20000));
		assertEquals(x, Game.player.xPos);
		assertEquals(0, Battle.states[1]);
		assertEquals(36, Battle.counters[11]);
		// RmsStore.save is expected to return false for the name NONE.
		assertFalse(RmsStore.save("NONE", 1));
	}
}
