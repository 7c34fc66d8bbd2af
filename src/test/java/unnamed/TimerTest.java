/*
 * Checks map 0's timer event: reaching it shows an alert and the play time, LEFT closes the alert,
 * and states[7] settles at 5. The time then counts down and, once set to 100, runs out into scene
 * 23.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TimerTest {

	@Test
	public void timerAlertAndFadeThenTimeRunsOut() {
		Harness.pastTutorial();
		// the timer's spot lies past the cut-scene and a creature
		Game.player.xPos = 472 << 8;
		assertTrue(Harness.waitFor(new Harness.Condition() {
			public boolean holds() {
				return Game.alertShown;
			}
		}, 2000));
		assertTrue(Game.showingTime);
		Harness.press(Harness.LEFT);
		assertFalse(Game.alertShown);
		assertTrue(Harness.waitFor(new Harness.Condition() {
			public boolean holds() {
				return Battle.states[7] == 5 && Game.currentScene == 4;
			}
		}, 3000));
		Battle.states[7] = 4; // a second fade takes its time too
		Harness.sleep(300);
		assertTrue(Battle.states[7] == 4);
		Battle.states[7] = 5;
		int time = Game.playTime;
		Harness.sleep(300);
		// The time must have dropped within 300 ms and started below 120000.
		assertTrue(Game.playTime < time && time < 120000);
		// A small value makes the run-out happen within the 2 s wait.
		Game.playTime = 100;
		assertTrue(Harness.waitScene(23, 2000));
	}
}
