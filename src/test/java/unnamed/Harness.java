package unnamed;

import game.CMIDlet;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Starts game.CMIDlet in MicroEmulator's headless host, with the MIDlet's classes on the test's own
 * class loader so that a test can read the game's state, and presses the phone's keys.
 */
final class Harness {
	/**
	 * Negative codes are the phone's navigation and soft keys. Digit and star keys are passed as
	 * their characters, such as '5'.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	static void start() {
		start(null);
	}

	/** Does what Headless.main does, with record stores in memory; beforeMidlet runs once the device is up. */
	static void start(final Runnable beforeMidlet) {
		Thread host = new Thread(new Runnable() {
			public void run() {
				try {
					// Headless keeps its emulator in a private field, so it is read here to run
					// Headless.main's steps with other parameters.
					Field field = Headless.class.getDeclaredField("emulator");
					field.setAccessible(true);
					Common emulator = (Common) field.get(new Headless());
					// The system class loader makes the game's static fields the same ones the
					// tests read. Memory record stores keep saves out of the disk. The 240x320
					// screen is the size the tests measure against.
					emulator.initParams(new ArrayList(Arrays.asList("--appclassloader", "system", "--rms", "memory",
							"--resizableDevice", "240", "320", "game.CMIDlet")), new DeviceEntry("Default device", null,
							"org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
					// It runs after the parameters and before the MIDlet starts, so it can set
					// static fields that the startup reads, as MobileTest does with configPath.
					if (beforeMidlet != null) {
						beforeMidlet.run();
					}
					emulator.initMIDlet(true);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		// A daemon thread, so the emulator never keeps the JVM alive after the tests.
		host.setDaemon(true);
		host.start();
		// Returns once the view exists, or after 20 s.
		waitFor(new Condition() {
			public boolean holds() {
				return CMIDlet.view != null;
			}
		}, 20000);
	}

	/** Presses and releases a key, each held for a few frames. */
	static void press(int keyCode) {
		CMIDlet.view.keyPressed(keyCode);
		// 150 ms on each side, so the game's frame loop sees both the press and the release.
		sleep(150);
		CMIDlet.view.keyReleased(keyCode);
		sleep(150);
	}

	/** Holds a key down until condition holds (at most millis), then lets it go; true if it held. */
	static boolean hold(int keyCode, Condition condition, long millis) {
		CMIDlet.view.keyPressed(keyCode);
		boolean held = waitFor(condition, millis);
		CMIDlet.view.keyReleased(keyCode);
		// Gives the release time to be seen before the next key.
		sleep(100);
		return held;
	}

	/** A new game from the title, up to map 0 playing (scene 4) with its opening dialogs closed. */
	static void newGame() {
		start();
		waitScene(21, 10000);
		press(SOFT_LEFT);
		waitScene(2, 3000);
		press(FIRE);
		// FIRE is sent only in the dialog scenes 15 and 18. 100 rounds of 200 ms give about 20 s.
		for (int i = 0; i < 100 && Game.currentScene != 4; i++) {
			if (Game.currentScene == 15 || Game.currentScene == 18) {
				press(FIRE);
			}
			sleep(200);
		}
		sleep(500);
	}

	/** Walks the player, holding left or right, until its feet reach x or the scene leaves 4. */
	static void walkTo(final int x) {
		// The direction is chosen once. xPos is in 1/256 pixels, and >> 8 gives pixels.
		final int key = Game.player.xPos >> 8 < x ? RIGHT : LEFT;
		hold(key, new Condition() {
			public boolean holds() {
				// Leaving scene 4 also ends the walk, so a dialog or a map change stops it.
				return Game.currentScene != 4 || (key == RIGHT ? Game.player.xPos >> 8 >= x : Game.player.xPos >> 8 <= x);
			}
		}, 15000);
	}

	/** newGame, then walks into the tutorial's hint on map 0, closes it and does its step (right). */
	static void pastTutorial() {
		newGame();
		walkTo(88);
		// Up to 20 presses close the hint.
		for (int i = 0; i < 20 && Game.currentScene != 4; i++) {
			press(FIRE);
		}
		press(RIGHT);
	}

	/** From the map, the system menu's way back to the title (scenes 5, then 2), then its Continue; false if a scene did not come. */
	static boolean titleThenContinue() {
		press(SOFT_LEFT);
		press(UP);
		press(FIRE);
		if (!waitScene(5, 3000)) {
			return false;
		}
		press(FIRE);
		if (!waitScene(2, 3000)) {
			return false;
		}
		press(FIRE);
		return true;
	}

	/** A private static field. */
	static Object peek(Class owner, String name) throws Exception {
		// get(null) reads the field only because it is static.
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	static boolean waitScene(final int scene, long millis) {
		return waitFor(new Condition() {
			public boolean holds() {
				return Game.currentScene == scene;
			}
		}, millis);
	}

	interface Condition {
		boolean holds();
	}

	static boolean waitFor(Condition condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		// The condition is always checked at least once, so one that already holds returns at
		// once; after that it is polled every 20 ms.
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			sleep(20);
		}
		return true;
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// An interrupt fails the test rather than cutting a wait short unnoticed.
			throw new RuntimeException(e);
		}
	}
}
