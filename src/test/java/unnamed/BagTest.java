package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class BagTest {

	@Test
	public void listsItemsWithCountsAndUsesAPotion() {
		Harness.newGame();
		PlayScene p = Game.player;
		p.addItem(Entity.create(1, 8)); // two potions and a material, as picked up on the map
		p.addItem(Entity.create(1, 8));
		p.addItem(Entity.create(1, 0));
		// Half of stats[1]; one potion must bring stats[0] back to stats[1].
		p.stats[0] = (short) (p.stats[1] / 2);
		Harness.press(Harness.SOFT_RIGHT);
		assertTrue(Harness.waitScene(20, 1000));
		assertEquals(1, TabType.primary.count());
		assertEquals(Entity.names[0], TabType.primary.get(0).getName());
		assertEquals(1, TabType.secondary.count());
		// The two potions stack into one slot of quantity 2.
		assertEquals(2, TabType.secondary.getSelected().quantity());
		Game.pause(); // the test draws the page
		Image page = Image.createImage(240, 320);
		CraftMenu.paint(page.getGraphics());
		Game.resume();
		short[] slot = UiRenderer.getTileRect(6, 2); // the material's slot, under the cursor
		int[] rgb = new int[2];
		page.getRGB(rgb, 0, 1, slot[0] + slot[2] / 2, slot[1] + slot[3] / 2, 1, 1);
		// A pixel 11 to the right of the slot's centre; it must differ from the centre, where the
		// icon is drawn.
		page.getRGB(rgb, 1, 1, slot[0] + slot[2] / 2 + 11, slot[1] + slot[3] / 2, 1, 1);
		assertNotEquals("its icon shows in the cursor", rgb[1], rgb[0]);
		Harness.press(Harness.LEFT); // past the material list's end: the potion list
		// Two FIRE presses use one potion: quantity goes from 2 to 1.
		Harness.press(Harness.FIRE);
		Harness.press(Harness.FIRE);
		assertEquals(p.stats[1], p.stats[0]);
		assertEquals(1, TabType.secondary.getSelected().quantity());
		Harness.press(Harness.SOFT_RIGHT);
		assertTrue(Harness.waitScene(4, 1000));
	}
}
