/*
 * Follows two creatures, found by behaviour id, through a fight: the bug (2012) patrols and, hit
 * by FIRE, loses health, blinks and shows damage digits on screen, then dies and the player
 * reaches level 2; the wolf (100) comes to strike and, once killed, drops its first bonus item
 * into the bag and leaves the active list.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;

public class CreaturesTest {

	@Test
	public void patrolChaseStrikeBlinkDieDropLootAndLevelUp() throws Exception {
		Harness.newGame();
		Battle.counters[11] = 36; // the tutorial (an event of map 0) is done
		final PlayScene p = Game.player;
		final GameActor bug = find(2012), wolf = find(100);
		final int x = bug.xPos;
		assertTrue("the bug patrols", Harness.waitFor(() -> bug.xPos != x, 12000));
		assertTrue(Harness.hold(Harness.RIGHT, () -> p.xPos >> 8 > 280, 6000)); // the view scrolls
		p.stats[35] = (short) (p.stats[11] - 1);
		// Puts the bug 22 pixels ahead in the facing direction; positions keep 8 fraction bits,
		// hence the shift.
		bug.xPos = p.xPos + p.getDirection() * (22 << 8);
		assertTrue("hit, it loses health", Harness.hold(Harness.FIRE, () -> bug.stats[0] < bug.stats[1], 1000));
		assertTrue("it blinks", bug.flashTimer > 0);
		// Reads DamageDigits' private list through reflection and checks that the first digit's x
		// lies within the 240-pixel width.
		Field field = DamageDigits.class.getDeclaredField("digits");
		field.setAccessible(true);
		Vector digits = (Vector) field.get(null);
		assertFalse(digits.isEmpty());
		field = DamageDigits.class.getDeclaredField("x");
		field.setAccessible(true);
		int digitX = field.getInt(digits.elementAt(0));
		assertTrue("the damage is shown on the screen", digitX >= 0 && digitX < 240);
		// At most 30 blows, each after putting the bug back in reach.
		for (int i = 0; i < 30 && bug.stats[0] > 0; i++) {
			bug.xPos = p.xPos + p.getDirection() * (22 << 8);
			Harness.press(Harness.FIRE);
		}
		assertEquals(0, bug.stats[0]);
		assertTrue("the player levels up", Harness.waitFor(() -> p.stats[19] == 2, 2000));
		wolf.xPos = p.xPos + (40 << 8);
		assertTrue("the wolf comes and strikes", Harness.waitFor(() -> p.stats[0] < p.stats[1], 20000));

		for (int i = 0; i < 30 && wolf.stats[0] > 0; i++) {
			p.xPos = 296 << 8; // knocked back onto the quest board, FIRE would open it
			wolf.xPos = p.xPos + p.getDirection() * (24 << 8);
			Harness.press(Harness.FIRE);
		}
		assertEquals(0, wolf.stats[0]);
		p.xPos = find(7).xPos;
		final String material = String.valueOf(Entity.create(1, wolf.bonusSlots[0]).getKey());
		assertTrue("the loot goes to the bag", Harness.waitFor(() -> PlayScene.bagItems.get(material) != null, 3000));
		assertTrue(Harness.waitFor(() -> find(100) == null, 3000));
		Harness.sleep(500);
		assertEquals("gone for good", null, find(100));
	}

	/** The active actor of behaviour id, or null. */
	static GameActor find(int behaviour) {
		// Walks the active list from activeHead through nextActor until a negative index, matching
		// each actor's classID through classIds.
		for (int i = Game.activeHead; i >= 0; i = Game.nextActor[i]) {
			if (Anim.classIds[Game.actors[i].classID] == behaviour) {
				return Game.actors[i];
			}
		}
		return null;
	}
}
