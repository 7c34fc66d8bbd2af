package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Text wrapped into a box and clipped to it. */
public final class TextRenderer {

	public static final void drawInRect(Graphics g, String text, Rect r, int color, int fontId) {
		drawScrolling(g, text, 0, r.x, r.y, r.width, r.height, Graphics.LEFT, color, fontId);
	}

	/**
	 * Draws the text wrapped to width, offsetY pixels below the box top, clipped to the box, with
	 * the horizontal part of align (LEFT, HCENTER or RIGHT). fontId 0, 1 or 2 picks Layout's
	 * small, medium or large font; -1 keeps the current one. Returns the height of the text.
	 */
	public static final int drawScrolling(Graphics g, String text, int offsetY, int x, int y, int width, int height,
			int align, int color, int fontId) {
		if (fontId >= 0) {
			g.setFont(fontId == 2 ? Layout.fontLarge : fontId == 1 ? Layout.fontMedium : Layout.fontSmall);
		}
		Font font = g.getFont();
		String[] lines = ImageLoader.splitText(text, font, width);
		// HCENTER wins over RIGHT when both are set; the vertical bits of align are dropped and
		// TOP is used.
		int anchor = (align & Graphics.HCENTER) != 0 ? Graphics.HCENTER : (align & Graphics.RIGHT) != 0 ? Graphics.RIGHT : Graphics.LEFT;
		int left = anchor == Graphics.HCENTER ? x + width / 2 : anchor == Graphics.RIGHT ? x + width : x;
		g.setClip(x, y, width, height);
		g.setColor(color);
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], left, y + offsetY + i * font.getHeight(), anchor | Graphics.TOP);
		}
		// Resets the clip to the whole 240 by 320 screen, not to the caller's clip.
		g.setClip(0, 0, 240, 320);
		// Counts clipped lines too: five lines of a 16-pixel font give 80.
		return lines.length * font.getHeight();
	}
}
