package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ForgeTest {

	@Test
	public void improvesGearAndCraftsAPotionFromMaterials() {
		Harness.newGame();
		final PlayScene p = Game.player;
		int life = p.stats[1];
		for (int i = 0; i < 2; i++) { // the materials of the belt: snake skin and yarn
			p.addItem(Entity.create(1, 0));
			p.addItem(Entity.create(1, 1));
		}
		Battle.counters[9] = 2; // the elder's event opens the forge
		assertTrue(Harness.waitScene(20, 1000));
		forge(); // at level 0 it fails one time in 101
		// A failure leaves stats[20] at 0, and one retry follows, so the test fails only when both
		// tries fail: one time in 10201.
		if (p.stats[20] == 0) {
			Harness.press(Harness.SOFT_RIGHT);
			forge();
		}
		assertEquals(1, p.stats[20]);
		// Level 1 adds 50 to stats[1], and each belt material is used up.
		assertEquals(life + 50, p.stats[1]);
		assertTrue(p.countAt(p.findItemKey(0)) < 2 && p.countAt(p.findItemKey(1)) < 2);
		Harness.press(Harness.SOFT_RIGHT);
		Harness.press(Harness.SOFT_RIGHT);
		assertTrue(Harness.waitScene(4, 1000));

		for (int i = 0; i < 2; i++) { // a potion from twigs and jelly, 80% each time
			p.addItem(Entity.create(1, 2));
			p.addItem(Entity.create(1, 4));
		}
		Battle.counters[11] = 36; // the tutorial (an event of map 0) is done
		Harness.walkTo(128); // over the pickups of twigs and jelly to the potion forge
		// Two added, plus one from each pickup on the way, makes three.
		assertTrue(Harness.waitFor(() -> p.countAt(p.findItemKey(2)) == 3 && p.countAt(p.findItemKey(4)) == 3, 1000));
		Harness.press(Harness.FIRE);
		assertTrue(Harness.waitScene(20, 1000));
		assertTrue(CraftMenu.advancedMode);
		// Each try uses one twig, win or lose, so the counts run 2, 1, 0. Three tries at 80% all
		// fail one time in 125.
		for (int i = 0; i < 3 && p.countAt(p.findItemKey(8)) == 0; i++) {
			forge();
			assertEquals(2 - i, p.countAt(p.findItemKey(2)));
			Harness.press(Harness.SOFT_RIGHT);
		}
		assertEquals(1, p.countAt(p.findItemKey(8)));
	}

	/** FIRE asks, FIRE again forges; then the run ends. */
	static void forge() {
		// Each step holds FIRE until its flag is set, then the run has 3 s to finish.
		assertTrue(Harness.hold(Harness.FIRE, () -> CraftMenu.confirmUpgrade, 1000));
		assertTrue(Harness.hold(Harness.FIRE, () -> CraftMenu.crafting, 1000));
		assertTrue(Harness.waitFor(() -> !CraftMenu.crafting, 3000));
	}
}
