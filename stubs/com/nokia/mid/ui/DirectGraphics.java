/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui.DirectGraphics), which MicroEmulator
 * does not serve. drawImage's manipulation (counter-clockwise rotation in degrees, plus the flip
 * bits) is done with MIDP's own region transforms.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Nokia's DirectGraphics is an interface with pixel and polygon calls; this stub has only
 * drawImage.
 */
public final class DirectGraphics {
	public static final int FLIP_HORIZONTAL = 8192;
	public static final int FLIP_VERTICAL = 16384;

	private final Graphics g;

	DirectGraphics(Graphics g) {
		this.g = g;
	}

	public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform(manipulation), x, y, anchor);
	}

	private static int transform(int manipulation) {
		int rotation = (manipulation & ~(FLIP_HORIZONTAL | FLIP_VERTICAL)) % 360;
		if ((manipulation & FLIP_VERTICAL) != 0) {
			// A vertical flip is a horizontal flip turned by 180 degrees.
			rotation = (rotation + 180) % 360;
			manipulation ^= FLIP_HORIZONTAL;
		}
		if ((manipulation & FLIP_HORIZONTAL) != 0) {
			switch (rotation) {
			case 90: return Sprite.TRANS_MIRROR_ROT90;
			case 180: return Sprite.TRANS_MIRROR_ROT180;
			case 270: return Sprite.TRANS_MIRROR_ROT270;
			default: return Sprite.TRANS_MIRROR;
			}
		}
		switch (rotation) {
		case 90: return Sprite.TRANS_ROT270;
		case 180: return Sprite.TRANS_ROT180;
		case 270: return Sprite.TRANS_ROT90;
		default: return Sprite.TRANS_NONE;
		}
	}
}
