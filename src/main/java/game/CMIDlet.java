/*
 * MIDlet entry point that keeps one shared Game screen. startApp creates the screen on first start
 * and shows it. destroyApp notifies the platform and drops both static references.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Game;

public class CMIDlet extends MIDlet {
	public static Game view;
	public static CMIDlet instance;

	public CMIDlet() {
		instance = this;
	}

	public final void startApp() {
		if (view == null) {
			view = new Game();
		}
		Display.getDisplay(instance).setCurrent(view);
	}

	public final void pauseApp() {
	}

	public final void destroyApp(boolean unconditional) {
		instance.notifyDestroyed();
		instance = null;
		view = null;
	}
}
