/*
 * Runs the player's attacks, each checked by the frame it reaches: a three-step FIRE combo along
 * whichever actionTable chain it entered, an air attack once UP leaves the floor, the special on
 * key 9 spending stat 2, a dart on key 0 that adds a GameScreen actor, and the changed form from a
 * card used in the bag, left with key 7.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FightingTest {
	/**
	 * Static so the conditions built by frameIn can read the player.
	 */
	static PlayScene p;

	@Test
	public void comboAirAttackSpecialDartAndLeavingTheForm() {
		Harness.newGame();
		Battle.counters[11] = 36; // the tutorial (an event of map 0) is done
		p = Game.player;
		assertEquals(2, p.stats[24]); // the finisher's proc bonus
		int[][] chains = PlayScene.actionTable;
		assertTrue(Harness.hold(Harness.FIRE, frameIn(chains[0][0], chains[1][0], chains[2][0]), 1000));
		// Picks the chain whose first frame matched, so its steps 1 and 2 are awaited next.
		int[] chain = chains[p.frame == chains[0][0] ? 0 : p.frame == chains[1][0] ? 1 : 2];
		for (int step = 1; step < 3; step++) {
			assertTrue("combo step " + step, Harness.hold(Harness.FIRE, frameIn(chain[step]), 1000));
		}
		Harness.sleep(800);
		assertTrue(Harness.hold(Harness.UP, new Harness.Condition() {
			public boolean holds() {
				return !p.floorHit;
			}
		}, 1000));
		assertTrue("air attack", Harness.hold(Harness.FIRE, frameIn(Constants.actionIds[6][9]), 1000));
		Harness.sleep(1500);
		assertTrue("special", Harness.hold('9', frameIn(Constants.actionIds[3][12]), 1000));
		assertTrue(p.stats[2] < 10);
		Harness.sleep(1500);
		// Refills stat 2 after the special; from 100, the dart must then cost at least 28.
		p.stats[2] = 100;
		assertTrue("dart", Harness.hold('0', new Harness.Condition() {
			public boolean holds() {
				for (int i = Game.activeHead; i >= 0; i = Game.nextActor[i]) {
					if (Game.actors[i] instanceof GameScreen) {
						return true;
					}
				}
				return false;
			}
		}, 1500));
		assertTrue(p.stats[2] <= 72);
		Battle.counters[7] = 1; // the changed form, granted by the elder's event
		Harness.walkTo(184); // the form card's pickup
		assertTrue(Harness.waitFor(() -> p.countAt(p.findItemKey(11)) == 1, 1000));
		Harness.press(Harness.SOFT_RIGHT); // the bag
		assertTrue(Harness.waitScene(20, 1000));
		Harness.press(Harness.LEFT); // past the material list's end: the potion and card list
		Harness.press(Harness.FIRE);
		Harness.press(Harness.FIRE);
		assertTrue(Harness.waitScene(4, 1000));
		assertTrue(p.stats[37] != 0);
		Harness.sleep(1000);
		assertTrue(Harness.hold('7', new Harness.Condition() {
			public boolean holds() {
				return p.stats[37] == 0;
			}
		}, 1000));
		assertEquals(0, p.animID);
	}

	/**
	 * True when the player's current frame equals any of the given frames.
	 */
	static Harness.Condition frameIn(final int... frames) {
		return new Harness.Condition() {
			public boolean holds() {
				for (int f : frames) {
					if (p.frame == f) {
						return true;
					}
				}
				return false;
			}
		};
	}
}
