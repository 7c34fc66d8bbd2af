/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui.FullCanvas), which MicroEmulator does
 * not serve: a Canvas that takes the whole screen, soft keys included.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Nokia's FullCanvas rejects commands and defines soft-key codes; this stub does neither.
 */
public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
