/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui.DirectUtils), which MicroEmulator does
 * not serve.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Unlike Nokia's DirectUtils, this stub has no createImage methods.
 */
public final class DirectUtils {

	public static DirectGraphics getDirectGraphics(Graphics g) {
		return new DirectGraphics(g);
	}

	private DirectUtils() {
	}
}
