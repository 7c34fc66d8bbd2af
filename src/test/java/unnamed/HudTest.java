package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class HudTest {
	static final int COVER = 0x003e5e; // the colour that covers the empty part of a bar

	@Test
	public void barsAndCountsFollowThePlayersStats() {
		Harness.newGame();
		Game.pause(); // the game draws only the pause screen now, the test draws the HUD
		PlayScene p = Game.player;
		// Health at a quarter: its bar is covered at the right end but not at one eighth.
		p.stats[0] = (short) (p.stats[1] / 4);
		// Full stats[2]: that bar is covered nowhere.
		p.stats[2] = p.stats[3];
		// Half of stats[11]: covered at six eighths, open at three.
		p.stats[35] = (short) (p.stats[11] / 2);
		Image hud = draw();
		assertTrue(covered(hud, 3, 8) && !covered(hud, 3, 1));
		assertFalse(covered(hud, 4, 8) || covered(hud, 4, 1));
		assertTrue(covered(hud, 5, 6) && !covered(hud, 5, 3));
		// the counts: level, attack and the potions in the bag
		Image before = draw();
		p.stats[19] = 7;
		// Java evaluates left to right, so pixels(before) reads the old image before before is
		// reassigned.
		assertFalse(Arrays.equals(pixels(before), pixels(before = draw())));
		p.stats[4] = 99;
		assertFalse(Arrays.equals(pixels(before), pixels(before = draw())));
		p.addItem(Entity.create(1, 8));
		assertFalse(Arrays.equals(pixels(before), pixels(draw())));
	}

	static Image draw() {
		Image image = Image.createImage(240, 320);
		Game.drawHud(image.getGraphics());
		return image;
	}

	/** The pixel at eighths of HUD rectangle r's width is the cover colour. */
	static boolean covered(Image hud, int r, int eighths) {
		short[] rect = UiRenderer.getTileRect(5, r);
		int[] rgb = new int[1];
		// At 8 eighths, x would be one past the right edge, so one is taken off: with x 10 and
		// width 80, 8/8 gives 89 and 1/8 gives 20. The pixel is taken at mid-height.
		hud.getRGB(rgb, 0, 1, rect[0] + rect[2] * eighths / 8 - (eighths == 8 ? 1 : 0), rect[1] + rect[3] / 2, 1, 1);
		// Alpha is masked off; only the colour is compared.
		return (rgb[0] & 0xffffff) == COVER;
	}

	static int[] pixels(Image image) {
		int[] rgb = new int[240 * 320];
		image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
		return rgb;
	}
}
