/*
 * Draws a rectangular region of an image at a screen position with one of eight rotations or
 * flips. The clip is set to the destination rectangle, with width and height swapped for the four
 * quarter-turn cases, and the whole image is drawn shifted so only the region shows. Case 0 uses
 * plain Graphics; the others pass a value from MAPPINGS to Nokia DirectGraphics.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageTransformer {
	// DirectGraphics rotation/flip value for each transform index
	private static final int[] MAPPINGS = {
		0, 90, 180, 270, 8192, 16384, 8282, 8462
	};
	public static ImageTransformer instance;

	/**
	 * Created on first call and reused afterwards.
	 */
	public static final ImageTransformer getInstance() {
		if (instance == null) {
			instance = new ImageTransformer();
		}
		return instance;
	}

	/**
	 * uA, vA give the region's corner in the image and uB, vB its size; for transform 2 on a 100
	 * pixel wide image with uA 10 and uB 20, the image is drawn 70 left of xA so the mirrored
	 * region lands at xA.
	 */
	public final void drawTransformed(Graphics graphics, Image image, int uA, int vA, int uB, int vB, int xA, int yA, int someByte1, int transform) {

		DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);

		switch (transform) {
			case 0:
				graphics.setClip(xA, yA, uB, vB);
				graphics.drawImage(image, xA - uA, yA - vA, someByte1);
				break;
			case 1:
				graphics.setClip(xA, yA, vB, uB);
				directGraphics.drawImage(image, xA - vA, yA - (image.getWidth() - uA - uB), someByte1, MAPPINGS[1]);
				break;
			case 2:
				graphics.setClip(xA, yA, uB, vB);
				directGraphics.drawImage(image, xA - (image.getWidth() - uA - uB), yA - (image.getHeight() - vA - vB), someByte1, MAPPINGS[2]);
				break;
			case 3:
				graphics.setClip(xA, yA, vB, uB);
				directGraphics.drawImage(image, xA - (image.getHeight() - vA - vB), yA - uA, someByte1, MAPPINGS[3]);
				break;
			case 4:
				graphics.setClip(xA, yA, uB, vB);
				directGraphics.drawImage(image, xA - (image.getWidth() - uA - uB), yA - vA, someByte1, MAPPINGS[4]);
				break;
			case 5:
				graphics.setClip(xA, yA, uB, vB);
				directGraphics.drawImage(image, xA - uA, yA - (image.getHeight() - vA - vB), someByte1, MAPPINGS[5]);
				break;
			case 6:
				graphics.setClip(xA, yA, vB, uB);
				directGraphics.drawImage(image, xA - (image.getHeight() - vA - vB), yA - (image.getWidth() - uA - uB), someByte1, MAPPINGS[6]);
				break;
			case 7:
				graphics.setClip(xA, yA, vB, uB);
				directGraphics.drawImage(image, xA - vA, yA - uA, someByte1, MAPPINGS[7]);
				break;
			// Any other transform draws nothing, but the clip is still reset below.
			default:break;
		}
		// Sets the clip to a fixed 360 by 360 area from the origin instead of restoring the
		// caller's clip.
		graphics.setClip(0, 0, 360, 360);
	}

	private ImageTransformer() {}
}
