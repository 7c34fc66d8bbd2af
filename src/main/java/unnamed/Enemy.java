/*
 * Runs the per-tick behaviour of non-player actors: shouldUpdate picks one routine from the
 * actor's class code in Anim.classIds, and most routines start by testing flag 1074266112; when it
 * is set they clear it, load their parameters with getField and return, so setup takes one tick
 * and behaviour runs on the ticks after. The routines compare the actor's box with the player's
 * box through tmpBoxA and tmpBoxB, set or clear the -2147483640 flag bits, move the actor or the
 * carried player, and call removeFromWorld once the animation reports flag 4. The static fields
 * (pendingReset, phase, savedBounds, overloaded, overloadTimer) are shared by every Enemy, not
 * held per actor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Enemy extends GameActor {

	/**
	 * Negative launch speed that chaseTarget gives the player; field 16399 = 6 stores -(6 << 8) =
	 * -1536.
	 */
	private int savedSpeed;
	/**
	 * Static, so one enemy running patrol sets it and every enemy running patrol is then pinned to
	 * the view until its animation reports flag 4.
	 */
	private static boolean pendingReset = false;
	/**
	 * Loaded from field 16399; above 18 raises a player stat, 1 to 16 gives item index itemLevel -
	 * 1, and 17, 18 or 0 and below give nothing.
	 */
	private short itemLevel;
	/**
	 * Ticks left before countdown may advance from frame 2 to 3 after the player leaves range.
	 */
	private short delayCounter;
	private short delayLimit;
	/**
	 * Set by the first overlap with the player and cleared only by the setup branch, so the dash
	 * starts once.
	 */
	private boolean triggered;
	public static boolean flagP = false;
	public static boolean flagQ = false;
	/**
	 * guardLine follows overlap only while the animation's actionId equals this; nothing in this
	 * class assigns it after construction.
	 */
	private int targetKind = 1;
	/**
	 * Route velocity saved when a patrolRoute platform starts moving, restored after reversals and
	 * frame switches.
	 */
	public int savedDx;
	public int savedDy;
	public boolean firstFrame;
	/**
	 * While positive, patrolRoute only advances animTimer and counts this down, which gives the
	 * pause at each end of a route.
	 */
	public int pauseTicks;
	/**
	 * Static state for checkSwitches: 1 after setup, 2 once the first trigger is touched, plus 2
	 * after the second, and minus 1 when the listed creatures are gone.
	 */
	public static int phase = 0;
	/**
	 * Static copy of the trigger box taken only while the camera is unlocked, so the first trigger
	 * touched is kept.
	 */
	private static short[] savedBounds = new short[4];
	/**
	 * Box at setup time; boundsB is refilled from the current position and compared with it to
	 * find the ends of a route.
	 */
	public short[] boundsA = new short[4];
	public short[] boundsB = new short[4];
	/**
	 * Set with a 20 tick timer when a pickup is refused because PlayScene.itemsByKey already holds
	 * more than 12 entries.
	 */
	public static boolean overloaded = false;
	public static int overloadTimer = 0;
	public static boolean flagA = false;
	public static int countA = 0;

	public final void reset() {
		// Collision and contact state are reset only for animations with flag 8; stats are zeroed
		// for every enemy before the base reset.
		if (hasAnimFlag(8)) {
			resetCollision();
			clearContactFlags();
			moveFlags |= 0x1000001;
		}
		for (int i = 0; i < stats.length; i++) {
			stats[i] = 0;
		}
		super.reset();
	}

	public Enemy() {
		pauseTicks = 0;
	}

	/**
	 * Each enemy runs one behaviour chosen by its class's entry in Anim.classIds; unknown entries run
	 * none but still report true.
	 */
	public final boolean shouldUpdate() {
		// A false answer from the base class skips the behaviour routine entirely for this tick.
		if (!super.shouldUpdate()) {
			return false;
		}

		switch (Anim.classIds[classID]) {
			case 1000:
				onTimeout();
				break;
			case 213:
				patrolRoute();
				break;
			case 888:
				returnToSpawn();
				break;
			case 3:
				checkSwitches();
				break;
			case 7:
				updateLoot();
				break;
			case 705:
				guardLine();
				break;
			case 1002:
				countdown();
				break;
			case 722:
				collectItem();
				break;
			case 80:
				retreat();
				break;
			case 2005:
				patrol();
				break;
			case 204:
				dashOnContact();
				break;
			case 727:
				attackOnContact();
				break;
			case 2011:
				chaseTarget();
				break;
		}
		return true;
	}

	public final void returnToSpawn() {
		addFlags(-2147483640);
		// The addition binds before the shift, so viewX 40 gives xPos (40 + 120) << 8 = 40960, a
		// fixed point on screen.
		xPos = Camera.viewX + 120 << 8;
		yPos = Camera.viewY + 160 << 8;
		if (animation.hasFlag(4)) {
			// The flag bits are cleared before removal so the actor does not leave the world with
			// them set.
			clearFlags(-2147483640);
			removeFromWorld(false);
		}
	}

	public final void retreat() {
		// Frame index follows Battle.counters[11] minus one while a tutorial step runs, so values 1
		// through 13 map to frames 0 through 12.
		if (PlayScene.tutorialActive && Battle.counters[11] <= 13) {
			setFrame(Battle.counters[11] - 1);
			addFlags(-2147483640);
			xPos = Camera.viewX + 120 << 8;
			yPos = Camera.viewY + 160 << 8;
		} else {
			// Once the tutorial ends or the counter passes 13, only the flag bits are cleared;
			// position and frame are left as they were.
			clearFlags(-2147483640);
		}
	}

	public final void chaseTarget() {
		int kind = 0; int slot = 0;

		if (hasFlag(1074266112)) {
			clearFlags(1074266112);
			// Math.abs makes the stored speed negative whatever the sign of the field.
			savedSpeed = -Math.abs((getField(16399) << 8));
			setFrame(0);
			return;
		}

		Game.player.checkContact(this);

		// Only the player's current target carries the player: the player's y is pinned to the
		// actor plus the animation's vertical offset.
		if (Game.player.target != null && Game.player.target == this) {
			Game.player.yPos = yPos + (animation.offsets[1] << 8);
			setFrame(1);
			if (frame == 1) {
				// Pressing the backward key turns the player round before any launch is decided.
				if (InputState.pressed(Game.player.horizontalKey(false))) {
					Game.player.flip();
				}
				// With no forward input and stats[37] at 0, either diagonal key launches the
				// player with action 6 and the stored speed; the backward diagonal flips the
				// player first.
				if (!InputState.pressed(Game.player.horizontalKey(true)) && !InputState.held(Game.player.horizontalKey(true))) {
					if (stats[37] == 0) {
						if (InputState.pressed(Game.player.diagonalKey(true)) || InputState.held(Game.player.diagonalKey(true))) {
							Game.player.enterAction(6, -1, false);
							Game.player.setFrame(Constants.actionIds[6][3]);
							Game.player.velY = savedSpeed;
							setFrame(0);
							return;
						} else if (InputState.pressed(Game.player.diagonalKey(false)) || InputState.held(Game.player.diagonalKey(false))) {
							Game.player.flip();
							Game.player.enterAction(6, -1, false);
							Game.player.setFrame(Constants.actionIds[6][3]);
							Game.player.velY = savedSpeed;
							setFrame(0);
							return;
						}
					}
				} else {
					// Forward input gives the player horizontal speed direction << 11, so
					// direction 1 gives 2048 and -1 gives -2048.
					Game.player.velX = Game.player.getDirection() << 11;
				}
				// Without a diagonal launch the player still leaves with action 6 and savedSpeed,
				// and the actor drops back to frame 0.
				Game.player.enterAction(6, -1, true);
				Game.player.velY = savedSpeed;
				setFrame(0);
			}
		}
	}

	public final void patrol() {
		if (hasFlag(1074266112)) {
			clearFlags(1074266112);
			frame = 0;
			duration = 100;
			return;
		}
		// A time limit of 1 is consumed once: the counters are set to -1 and every patrol enemy is
		// pinned through the static pendingReset.
		if (CraftMenu.timeLimit == 1 && !hasFlag(-2147483640)) {
			addFlags(-2147483640);
			Battle.counters[5] = -1;
			CraftMenu.timeLimit = -1;
			Game.player.timeLeft = -1;
			setFrame(0);
			pendingReset = true;
		}
		if (pendingReset) {
			xPos = Camera.viewX + 120 << 8;
			yPos = Camera.viewY + 160 << 8;
			if (animation.hasFlag(4)) {
				pendingReset = false;
				clearFlags(-2147483640);
			}
		}
		// While flashTime is positive the actor plays action 8 frame 1 at the fixed screen point
		// and advances its animation here; at exactly 0 it switches to frame 2, and negative
		// values change neither.
		if (Game.flashTime > 0) {
			if (!hasFlag(-2147483640)) {
				addFlags(-2147483640);
			}
			animation.setAction(8);
			if (frame != 1) {
				setFrame(1);
			}
			xPos = Camera.viewX + 120 << 8;
			yPos = Camera.viewY + 160 << 8;
			updateAnim();
			if (animation.hasFlag(4)) {
				clearFlags(-2147483640);
			}
		} else if (Game.flashTime == 0) {
			if (!hasFlag(-2147483640)) {
				addFlags(-2147483640);
			}
			if (frame != 2) {
				setFrame(2);
				xPos = Camera.viewX + 120 << 8;
				yPos = Camera.viewY + 160 << 8;
			}
		}
		// Frame 0 drops the flag bits once its animation finishes, whichever branch ran above.
		if (frame == 0 && animation.hasFlag(4)) {
			clearFlags(-2147483640);
		}
	}

	public final void collectItem() {
		Entity entity; Object placeholder = null;
		if (hasFlag(1074266112)) {
			clearFlags(1074266112);
			itemLevel = getField(16399);
			return;
		}
		// Even frames wait for the player and the next odd frame plays the pickup; the reward is
		// given only when that animation reports flag 4.
		if (frame % 2 == 0 && overlapsActor(Game.player)) {
			setFrame(frame + 1);
		}
		if (frame % 2 == 1 && animation.hasFlag(4)) {
			if (itemLevel > 18) {
				Game.player.stats[24]++;
				Game.player.addMessage(0, "\u52c7\u6c14\u7ed3\u6676+1", (byte) 0);
			} else if (itemLevel > 16 || itemLevel <= 0) {
			} else if ((entity = Entity.create(1, (short) (itemLevel - 1))) == null) {
				removeFromWorld(false);
				return;
			} else if (Game.player.addItem(entity)) {
				Game.player.addMessage(0, new StringBuffer().append(entity.getName()).append("+1").toString(), (byte) 0);
			}
			setAction(0);
			removeFromWorld(false);
		}
	}

	public final void countdown() {
		boolean found = false;
		// Setup clears three sets of flag bits and loads the wait length from field 16399.
		if (hasFlag(1074266112)) {
			clearFlags(1074266112);
			clearFlags(-2147483644);
			clearFlags(-2147483616);
			delayCounter = 0;
			delayLimit = getField(16399);
			return;
		}
		found = inRange(Game.player);
		// Frames 1 and 3 advance when their animation ends, and the modulo turns 3 into 0, giving
		// the cycle 0, 1, 2, 3, 0.
		if ((frame == 1 || frame == 3) && animation.hasFlag(4)) {
			setFrame((frame + 1) % 4);
		}
		// While the player is in range the wait restarts and the actor's position is stored in
		// PlayScene.savedX and savedY.
		if (found) {
			delayCounter = delayLimit;
			if (frame == 0 && animation.hasFlag(4)) {
				setFrame(frame + 1);
			}
			PlayScene.savedX = xPos;
			PlayScene.savedY = yPos;
		}
		// Post-decrement: with delayLimit 30 the test first sees 0 on the 31st tick out of range,
		// and the reset to 0 undoes the step to -1.
		if (!found && delayCounter-- == 0) {
			delayCounter = 0;
			if (frame == 2 && animation.hasFlag(4)) {
				setFrame(frame + 1);
			}
		}
	}

	public final void attackOnContact() {
		if (hasFlag(1074266112)) {
			clearFlags(1074266112);
			return;
		}
		copyBox(actorId, tmpBoxA);
		Game.player.fillBox(1, tmpBoxB);
		// The flag bits follow overlap tick by tick: set while the player's box meets the actor's,
		// cleared otherwise.
		if (ImageLoader.intersects(tmpBoxA, tmpBoxB))
			addFlags(-2147483640);
		else
			clearFlags(-2147483640);
	}

	public final void dashOnContact() {
		if (hasFlag(1074266112)) {
			clearFlags(1074266112);
			triggered = false;
			return;
		}
		copyBox(actorId, tmpBoxA);
		Game.player.fillBox(1, tmpBoxB);
		if (ImageLoader.intersects(tmpBoxA, tmpBoxB) && !triggered) {
			setFrame(1);
			triggered = true;
		}
		if (triggered) {
			// Position uses the velocity from before this tick's acceleration is added.
			xPos += velX;
			yPos += velY;
			velX += accelX;
			velY += accelY;
		}
		if (triggered && animation.hasFlag(4)) {
			removeFromWorld(false);
		}
	}

	public final void guardLine() {
		if (hasFlag(1074266112)) {
			clearFlags(1074266112);
			clearFlags(-2147483640);
			return;
		}
		if (animation == null)
			return;
		copyBox(actorId, tmpBoxA);
		Game.player.fillBox(1, tmpBoxB);
		// Outside the target action the flag bits stay set regardless of overlap.
		if (animation.actionId == targetKind) {
			if (ImageLoader.intersects(tmpBoxA, tmpBoxB)) {
				addFlags(-2147483640);
			} else {
				clearFlags(-2147483640);
			}
		} else {
			addFlags(-2147483640);
		}
	}

	/**
	 * Returns false only when, on both axes, one box's span lies strictly inside the other's; a
	 * shift to either side or an exactly shared edge returns true, so equal boxes give true.
	 */
	public final boolean boundsOverlap() {
		if (boundsB[0] <= boundsA[0] && boundsB[2] <= boundsA[2]
			|| boundsB[0] >= boundsA[0] && boundsB[2] >= boundsA[2]
			|| boundsB[1] <= boundsA[1] && boundsB[3] <= boundsA[3]
			|| boundsB[1] >= boundsA[1] && boundsB[3] >= boundsA[3])
			return true;
		return false;
	}

	public final void patrolRoute() {
		if (hasFlag(1074266112)) {
			clearFlags(1074266112);
			// Parameters: counters[0] is the mode (0, 1 or 2), counters[1] the speed, counters[2]
			// the pause length, counters[3] the start direction (0 to 3) and counters[4] the
			// return setting for mode 0.
			counters[0] = getField(16399);
			counters[1] = getField(16400);
			counters[2] = getField(16401);
			counters[3] = getField(16402);
			counters[4] = getField(16403);
			copyBox(actorId, boundsA);
			setAction(0);
			setFrame(0);
			firstFrame = true;
			pauseTicks = 0;
			setFacing(1);
			savedDx = savedDy = 0;
			return;
		}
		Game.player.checkContact(this);

		if (Game.player.target != null && Game.player.target == this) {
			Game.player.yPos = yPos + (animation.offsets[1] << 8);
			// On the tick a pause starts, pauseTicks equals counters[2] and the carried player is
			// shifted back by velX; during the pause the player gets no pendingX.
			if (pauseTicks == counters[2])
				Game.player.xPos -= velX;
			if (pauseTicks <= 0)
				Game.player.pendingX = velX;
			else
				Game.player.pendingX = 0;
		}
		// animTimer advances by frameStep each tick, so the threshold counters[2] times frameStep
		// measures counters[2] ticks.
		animTimer += frameStep();
		if (pauseTicks > 0) {
			pauseTicks--;
			return;
		}
		// Mode 2 is steered by the player, mode 1 runs back and forth by itself and mode 0 moves
		// only while carrying the player.
		switch (counters[0]) {
			case 2:
				Game.player.checkContact(this);
				switch (actionID) {
					case 0:
						setAction(1);
						break;
					case 1:
						fillBox(1, tmpBoxA);
						checkTerrain(tmpBoxA, getDirection(), 0);
						fillBox(1, boundsB);
						// Terrain contact on any side reverses that axis of velocity instead of
						// stopping it.
						if (ceilingHit) {
							velY = -velY;
						}
						if (floorHit) {
							velY = -velY;
						}
						if (wallLeft) {
							velX = -velX;
						}
						if (wallRight) {
							velX = -velX;
						}

						// While carrying, the player is followed horizontally once more than 2560
						// (10 << 8) away, at counters[1] << 8 (speed 2 gives 512); crossing the
						// start box's edge zeroes that axis.
						if (Game.player.target == this) {
							// Player action 9 moves the platform the other way on y than the
							// default branch below.
							if (Game.player.actionID == 9) {
								if (xPos + 2560 < Game.player.xPos) {
									setFrame(3);
									velX = counters[1] << 8;
									if (boundsB[2] > boundsA[2])
										velX = 0;
								} else if (xPos - 2560 > Game.player.xPos) {
									setFrame(4);
									velX = -(counters[1] << 8);
									if (boundsB[0] < boundsA[0])
										velX = 0;
								} else {
									setFrame(1);
								}
								velY = counters[1] << 8;
								if (boundsB[3] > boundsA[3])
									velY = 0;
								break;
							}
							if (xPos + 2560 < Game.player.xPos) {
								setFrame(3);
								velX = counters[1] << 8;
								if (boundsB[2] > boundsA[2])
									velX = 0;
								break;
							}
							if (xPos - 2560 > Game.player.xPos) {
								setFrame(4);
								velX = -(counters[1] << 8);
								if (boundsB[0] < boundsA[0])
									velX = 0;
								break;
							}
							setFrame(1);
							velY = -(counters[1] << 8);
							if (boundsB[1] < boundsA[1])
								velY = 0;
							break;
						}
						setFrame(0);
						Game.player.fillBox(1, tmpBoxB);
						// Not carrying: if the box has left the start box on the side where the
						// player is, the tick ends before applyVelocity runs.
						if (boundsB[0] > boundsA[0] && boundsB[2] > boundsA[2] && Game.player.xPos > xPos)
							return;
						if (boundsB[0] < boundsA[0] && boundsB[2] < boundsA[2] && Game.player.xPos < xPos)
							return;
						if (boundsB[1] > boundsA[1] && boundsB[3] > boundsA[3] && Game.player.yPos > yPos)
							return;
						if (boundsB[1] < boundsA[1] && boundsB[3] < boundsA[3] && Game.player.yPos < yPos)
							return;
						if (ImageLoader.intersects(boundsA, tmpBoxB)) {
							if (Game.player.actionID != 0)
								return;
							// When the player stands still over the start area the platform homes
							// to within 2560 horizontally and to a yPos between player.yPos -
							// 16384 and player.yPos - 8192.
							if (xPos > Game.player.xPos + 2560)
								velX = -(counters[1] << 8);
							else if (xPos < Game.player.xPos - 2560)
								velX = counters[1] << 8;
							else
								velX = 0;
							if (yPos > Game.player.yPos - 8192)
								velY = -(counters[1] << 8);
							else if (yPos < Game.player.yPos - 16384)
								velY = counters[1] << 8;
							else
								velY = 0;
						}
						break;
				}
				if (Game.player.target != null && Game.player.target == this) {
					// velY is included because applyVelocity is about to move the actor by it.
					Game.player.yPos = yPos + velY + (animation.offsets[1] << 8);
				}
				applyVelocity();
				break;

			case 0:
			case 1:
				Game.player.checkContact(this);
				switch (actionID) {
					case 0:
						if (1 == counters[0]) {
							if (firstFrame) {
								firstFrame = false;
								// Direction 0 gives negative x, 1 negative y, 2 positive x and 3
								// positive y, each of size counters[1] << 8.
								if (counters[3] == 0)
									velX = -(counters[1] << 8);
								else if (counters[3] == 1)
									velY = -(counters[1] << 8);
								else if (counters[3] == 2)
									velX = counters[1] << 8;
								else if (counters[3] == 3)
									velY = counters[1] << 8;
								savedDx = velX;
								savedDy = velY;
							}
							setAction(1);
							return;
						}
						if (Game.player.target == this) {
							// Mode 0 starts only after the carried player has stood on it for more
							// than counters[2] ticks of animTimer.
							if (frame != 1 && (animTimer > counters[2] * frameStep())) {
								setAction(1);
								setFrame(1);
								if (counters[3] == 0)
									velX = -(counters[1] << 8);
								else if (counters[3] == 1)
									velY = -(counters[1] << 8);
								else if (counters[3] == 2)
									velX = counters[1] << 8;
								else if (counters[3] == 3)
									velY = counters[1] << 8;
								savedDx = velX;
								savedDy = velY;
							}
							break;
						}
						if (frame != 0)
							setFrame(0);
						break;
					case 1:
						applyVelocity();
						fillBox(1, tmpBoxA);
						checkTerrain(tmpBoxA, getDirection(), 0);
						// On a terrain hit the actor is shifted by its box height or width in the
						// direction it moved since prevY or prevX, and that axis stops.
						if (ceilingHit) {
							if (yPos > prevY)
								yPos += tmpBoxA[3] - tmpBoxA[1];
							else if (yPos < prevY)
								yPos -= tmpBoxA[3] - tmpBoxA[1];
							velY = 0;
						}
						if (floorHit) {
							if (yPos > prevY)
								yPos += tmpBoxA[3] - tmpBoxA[1];
							else if (yPos < prevY)
								yPos -= tmpBoxA[3] - tmpBoxA[1];
							velY = 0;
						}
						if (wallLeft) {
							if (xPos > prevX)
								xPos += tmpBoxA[2] - tmpBoxA[0];
							else if (xPos < prevX)
								xPos -= tmpBoxA[2] - tmpBoxA[0];
							velX = 0;
						}
						if (wallRight) {
							if (xPos > prevX)
								xPos += tmpBoxA[2] - tmpBoxA[0];
							else if (xPos < prevX)
								xPos -= tmpBoxA[2] - tmpBoxA[0];
							velX = 0;
						}
						if (1 == counters[0]) {
							fillBox(1, boundsB);
							// At a route end the platform pauses counters[2] ticks and then runs
							// back with reversed velocity.
							if (boundsOverlap()) {
								pauseTicks = counters[2];
								velX = -velX;
								velY = -velY;
							}
							// switching frames resets the velocity, so it is kept across the switch
							if (Game.player.target == this) {
								if (frame != 1) {
									int velTempX = velX;
									int velTempY = velY;
									setFrame(1);
									velX = velTempX;
									velY = velTempY;
								}
							} else if (frame != 0) {
								int velTempX = velX;
								int velTempY = velY;
								setFrame(0);
								velX = velTempX;
								velY = velTempY;
							}
							if (Game.player.target != null && Game.player.target == this) {
								Game.player.yPos = yPos + (animation.offsets[1] << 8);
								if (pauseTicks == counters[2])
									Game.player.xPos -= velX;
								if (pauseTicks <= 0)
									Game.player.pendingX = velX;
								else
									Game.player.pendingX = 0;
							}
							// Mode 1 returns here so the carried player is not moved a second time
							// by the block at the end of the method.
							return;
						}
						if (Game.player.target == this) {
							fillBox(1, boundsB);
							if (boundsOverlap()) {
								pauseTicks = counters[2];
								velX = -velX;
								velY = -velY;
							}
							// Returning to frame 1 restores the saved route velocity rather than
							// the reversed one.
							if (frame != 1 && (animTimer > counters[2] * frameStep())) {
								setFrame(1);
								velX = savedDx;
								velY = savedDy;
							}
							break;
						}
						if (0 == counters[0]) {
							// Without a carried player, counters[4] of 0 holds frame 0, while a
							// positive value steers back toward prevX and prevY, using the box
							// width as the tolerance on both axes.
							if (counters[4] == 0) {
								setFrame(0);
								break;
							}
							if (counters[4] > 0) {
								if (frame != 0)
									setFrame(0);
								fillBox(1, boundsB);
								if (xPos < prevX + boundsB[2] - boundsB[0] && xPos > prevX - (boundsB[2] - boundsB[0]) && yPos <= prevY + boundsB[2] - boundsB[0] && yPos >= prevY - (boundsB[2] - boundsB[0])) {
									setAction(0);
									setFrame(0);
									break;
								}
								if (xPos > prevX + boundsB[2] - boundsB[0]) {
									if (velX != savedDx)
										velX = savedDx;
								} else if (xPos < prevX - (boundsB[2] - boundsB[0]) && velX != -savedDx)
									velX = -savedDx;
								if (yPos > prevY && velY != savedDy)
									velY = savedDy;
								if (yPos < prevY && velY != -savedDy)
									velY = -savedDy;
							}
							break;
						}
						break;
				}
				if (Game.player.target != null && Game.player.target == this) {
					Game.player.yPos = yPos + (animation.offsets[1] << 8);
					if (pauseTicks == counters[2])
						Game.player.xPos -= velX;
					if (pauseTicks <= 0)
						Game.player.pendingX = velX;
					else
						Game.player.pendingX = 0;
				}
				break;
		}
	}

	public final void checkSwitches() {
		if (hasFlag(1074266112)) {
			// Fields 16399 to 16405 fill seven counters; unlike the other routines setup does not
			// return, so the checks below run on the same tick.
			counters[0] = getField(16399);
			counters[1] = getField(16400);
			counters[2] = getField(16401);
			counters[3] = getField(16402);
			counters[4] = getField(16403);
			counters[5] = getField(16404);
			counters[6] = getField(16405);
			clearFlags(1074266112);
			phase = 1;
		}
		GameActor hero = Game.player;
		// A positive counters[0] or counters[1] makes the matching trigger end the tick whenever
		// the player is not touching the actor.
		if (counters[0] > 0) {
			hero.fillBox(1, tmpBoxA);
			copyBox(actorId, tmpBoxB);
			boolean hit;
			hit = ImageLoader.intersects(tmpBoxA, tmpBoxB);
			if (!hit)
				return;
			if (!Camera.locked) {
				System.arraycopy(tmpBoxB, 0, Camera.savedBox, 0, 4);
				copyBox(actorId, savedBounds);
			}
			phase = 2;
			Camera.locked = true;
		}
		if (counters[1] > 0) {
			hero.fillBox(1, tmpBoxA);
			copyBox(actorId, tmpBoxB);
			boolean hit;
			hit = ImageLoader.intersects(tmpBoxA, tmpBoxB);
			if (!hit)
				return;
			if (!Camera.locked) {
				System.arraycopy(tmpBoxB, 0, Camera.savedBox, 0, 4);
				copyBox(actorId, savedBounds);
			}
			if (phase == 1 || phase == 2)
				phase += 2;
			Camera.locked = true;
		}
		// Both zero does not return here, so the creature scan still runs.
		if (counters[0] < 0 && counters[1] < 0)
			return;
		int clear = 1;
		// counters[2] to counters[5] hold actor ids; any live Creature with one of them keeps
		// clear at 0, and the break leaves only the inner scan.
		for (int idx = 0; idx < 4; idx++) {
			if (counters[2 + idx] > 0) {
				Object placeholder = null;
				for (int index = Game.activeHead; index >= 0; index = Game.nextActor[index]) {
					GameActor other = Game.actors[index];
					if (other instanceof Creature && (other.actorId == counters[2 + idx])) {
						clear = 0;
						break;
					}
				}
			}
		}
		if (clear != 0) {
			if (phase == 2 || phase == 4)
				phase--;
			inputFlags = 0;
			// xPos >> 8 brings the player into savedBox units; the camera unlocks only within 18
			// of either stored edge.
			if (Game.player.xPos >> 8 <= Camera.savedBox[0] + 18) {
				Camera.locked = false;
				return;
			}
			if (Game.player.xPos >> 8 >= Camera.savedBox[2] - 18) {
				Camera.locked = false;
				return;
			}
			Camera.locked = true;
			return;
		}
		// While listed creatures remain, the current frame is written into bits 24 and up of
		// inputFlags.
		inputFlags |= frame << 24;
	}

	/**
	 * A dropped item: it falls, expires after 100 ticks and goes to the bag when the player touches
	 * it.
	 */
	private void updateLoot() {
		if (hasFlag(1074266112)) {
			clearFlags(1074266112);
			return;
		}
		// The age counter rises before moving; removal at 101 does not return, so the rest of this
		// tick still runs.
		lootStage++;
		move();
		if (lootStage > 100) {
			removeFromWorld(false);
		}
		if (floorHit) {
			velX = 0;
		}
		if (overlapsActor(Game.player) && frame % 2 == 0) {
			// With more than 12 entries the pickup is refused and the item stays in the world.
			if (PlayScene.itemsByKey.size() > 12) {
				overloaded = true;
				overloadTimer = 20;
				return;
			}
			Entity entity; Object placeholder = null;
			if ((entity = Entity.create((short) lootKind, (short) lootValue)) == null) {
				return;
			}
			// Kind 0 is always offered to the bag, kinds 1 and up only with lootValue below 16; a
			// created entity that is not added is dropped.
			if (lootKind == 0) {
				if (Game.player.addItem(entity)){
					setFrame(frame + 1);
					Game.player.addMessage(0, entity.getName(), (byte) 0);
				}
			} else if (lootKind >= 1 && lootValue < 16) {
				if (Game.player.addItem(entity)) {
					setFrame(frame + 1);
					Game.player.addMessage(0, entity.getName(), (byte) 0);
				}
			}
		}
		if (frame % 2 == 1 && animation.hasFlag(4)) {
			removeFromWorld(false);
		}
	}

	public final void drawSprite(Graphics graphics) {
		// Class 2005 draws with Anim.palette swapped into ResourceLoader and the previous frames
		// put back afterwards.
		if (2005 == Anim.classIds[classID]) {
			ImagePart[] savedFrames = ResourceLoader.getFrames();
			ResourceLoader.setFrames(Anim.palette);
			super.drawSprite(graphics);
			ResourceLoader.setFrames(savedFrames);
			return;
		}
		super.drawSprite(graphics);
	}

	public final void onTimeout() {
		if (animation.hasFlag(4)) {
			removeFromWorld(true);
		}
	}
}
