/*
 * Drives the player to harm and death: a potion is drunk by itself once health falls below thirty
 * percent, then two deaths beside the creature of behaviour 2012 reach scene 23, where FIRE leads
 * through scene 3 to a new game on map 0 and the right soft key leads to scene 2.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BeingHitTest {

	@Test
	public void potionBelowThirtyPercentThenGameOverWithOkAndBack() {
		Harness.newGame();
		Battle.counters[11] = 36; // the tutorial (an event of map 0) is done
		final PlayScene p = Game.player;
		p.addItem(Entity.create(1, 8)); // a potion, as picked up on the map
		// With 100 maximum health this gives 30 - 1 = 29, one under the thirty percent line.
		final int low = p.stats[1] * 3 / 10 - 1;
		p.stats[0] = (short) low;
		assertTrue("the potion is used by itself", Harness.waitFor(() -> p.stats[0] > low, 1000));
		assertEquals(0, p.countAt(p.findItemKey(8)));
		dieNextToTheBug(p);
		Harness.press(Harness.FIRE);
		assertTrue("no save: a new game", Harness.waitScene(3, 3000) && Harness.waitScene(4, 20000));
		assertEquals(0, Game.sceneIndex);
		assertEquals(p.stats[1], p.stats[0]);
		Battle.counters[11] = 36;
		Harness.sleep(500);
		dieNextToTheBug(p);
		Harness.press(Harness.SOFT_RIGHT);
		assertTrue(Harness.waitScene(2, 3000));
	}

	static void dieNextToTheBug(final PlayScene p) {
		Harness.hold(Harness.RIGHT, () -> p.xPos >> 8 > 100, 2000);
		p.stats[0] = 3;
		// Eight pixels ahead; positions keep 8 fraction bits, hence the shift.
		CreaturesTest.find(2012).xPos = p.xPos + (8 << 8);
		assertTrue("hit, the player loses health", Harness.waitFor(() -> p.stats[0] < 3, 5000));
		assertTrue("at 0 the game is over", Harness.waitScene(23, 8000));
		Harness.sleep(300);
	}
}
