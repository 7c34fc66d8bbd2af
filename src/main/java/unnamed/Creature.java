/*
 * Creature runs one of five per-frame behaviours, chosen in shouldUpdate from
 * Anim.classIds[classID]: a definition-driven fighter (initFromDefinition, updateByState and the
 * updateState handlers, with decideNextState and pickAttack choosing actions), a short-lived
 * spawner that hurts the player on front overlap, a hopping chaser with tile-based ground checks,
 * a simple patroller, and a two-phase AI. Each behaviour first waits for flag 1074266112, clears
 * it, loads tuning from getField and the level tables, and returns; later frames run a state
 * machine keyed on actionID and frame. Positions use 8 fractional bits and 16-pixel tiles, so
 * (xPos >> 8) / 16 is the tile column.
 */
package unnamed;

public final class Creature extends GameActor {

    /**
     * Static, so one switch covers every Creature: while true, shouldUpdate returns false right
     * after the base check and no behaviour runs.
     */
    public static boolean paused;
    /**
     * These chances, from attackChance through jumpChance, are upper bounds tested in order
     * against one roll in pickAttack, so each outcome only gets a band if they ascend; a bound at
     * or below an earlier one is never reached.
     */
    private short attackChance;
    private short chaseChance;
    private short retreatChance;
    private short idleChance;
    private short turnChance;
    private short dashChance;
    private short waitChance;
    private short jumpChance;
    private short restChance;
    /**
     * Percent used for random flips and for the walk-or-reroll choice; 40 holds only until a
     * behaviour's setup overwrites it from getField.
     */
    private short rollThreshold = 40;
    /**
     * fleeThreshold is the percent chance, and fleeHealth the health ceiling, for leaving into
     * action 11 at the end of the hit reaction in updateStateFive.
     */
    private short fleeThreshold;
    private short fleeHealth;
    private short specialChance;
    /**
     * Durations in updates for actions 1, 9, 2 and 0; each update adds frameStep() to animTimer
     * and the limit is multiplied by the same step.
     */
    private short chaseTime;
    private short patrolTime;
    private short guardTime;
    private short waitTime;
    private short restTime;
    /**
     * Zero means a defeated patroller or chaser is removed; any other value makes it revive at
     * homeX, homeY after a hidden countdown.
     */
    private short homeDistance;
    /**
     * attackIndex (0 to 2) picks the attack frame in startAttack; attackState is the range for
     * that attack, copied from attackStateA, B or C by setAttackState.
     */
    private short attackIndex;
    private short attackState;
    private short attackStateA;
    private short attackStateB;
    private short attackStateC;
    private short meleeRange;
    private short dashRange;
    // Animation frames used by each action state
    public static final int[][] stateTable = { { 4, 5 }, { 6 }, { 7 }, { 8, 9, 10 }, { 21, 23 }, { 0, 1, 2, 18, 20 }, new int[0], { 14 }, { 19 }, { 6 }, { -1 }, new int[0], { 24 }, { 25 } };
    /**
     * Four-slot boxes filled by fillBox or copyBox; slots 0 and 2 are the horizontal edges, which
     * is what isPastTarget compares.
     */
    public short[] position;
    public short[] targetPosition;
    /**
     * Countdown in updates for action 12 in the patroller (200) and chaser (100) before the
     * creature can reappear.
     */
    private short stateTimer;
    /**
     * Spawn point captured at setup; the death branch of action 4 moves the creature back here
     * when homeDistance is nonzero.
     */
    private int homeX;
    private int homeY;
    /**
     * Static scratch tile coordinates shared by all instances and rewritten by updateByState and
     * updateStateFour; updateChaser declares locals with the same names that hide these.
     */
    private static int tileX;
    private static int tileY;
    /**
     * Latch so rollSpecial rolls at most once per hit reaction; updateStateFive sets it again when
     * the hit animation reports flag 4.
     */
    private boolean canSpecial;
    /**
     * Action the spawner starts in; the constructor sets 0 and nothing else in this class changes
     * it.
     */
    private int initialState;
    /**
     * Set by the two-phase AI in action 5 and consumed on its next update, which moves the actor
     * given by getField(16407) onto the player.
     */
    private boolean spawnPending;
    /**
     * Second phase of the two-phase AI, set once the transformation in action 4 ends; it switches
     * frame choices, attack set and idle height.
     */
    private boolean enraged;
    /**
     * Updates the two-phase AI stays in action 1 before rolling its next attack.
     */
    private int idleCounter;
    /**
     * Updates left before the two-phase AI strips the player's weapon; action 6 sets 70 when it
     * grants one.
     */
    private int cooldown2;

    /**
     * Allocates the two boxes; the rest of the state keeps Java defaults until a behaviour's setup
     * branch runs.
     */
    public Creature() {
        position = new short[4];
        targetPosition = new short[4];
        canSpecial = true;
        initialState = 0;
        spawnPending = false;
        enraged = false;
    }

    /**
     * When animation flag 8 is set, collision and contact state are reset and bits 0x1000001 are
     * set in moveFlags. Every stats entry is zeroed before super.reset, so the base reset sees
     * zeroed stats.
     */
    public final void reset() {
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

    /**
     * Same action change as the base class but reports false; setActionDelayed reports true and
     * can also choose a first frame.
     */
    public final boolean setAction(int action) {
        super.setAction(action);

        return false;
    }

    /**
     * Returns true whenever the base check passes and paused is off, even for class ids with no
     * behaviour case, which then do nothing this frame.
     */
    public final boolean shouldUpdate() {
        if (!super.shouldUpdate()) {
            return false;
        }
        if (paused) {
            return false;
        }
        short behavior;
        // Only these five class ids have behaviour; the value is read each frame, so an actor
        // keeps the same behaviour while its classID stays the same.
        switch (behavior = Anim.classIds[classID]) {
            case 100: {
                initFromDefinition();
                break;
            }
            case 887: {
                updateSpawner();
                break;
            }
            case 98: {
                updateChaser();
                break;
            }
            case 2012: {
                updateSimpleAi();
                break;
            }
            case 801: {
                updateAllyAi();
                break;
            }
            default: {
                break;
            }
        }

        // Cleared after every behaviour update, whichever case ran.
        ready = false;
        return true;
    }

    /**
     * One roll from randomBetween(0, 100) is compared with each chance in turn and the first bound
     * it does not exceed wins. With attackChance 10, chaseChance 25, retreatChance 30: roll 27
     * fails 10 and 25, passes 30, so attackIndex becomes 2, attackState takes attackStateC, and 3
     * is returned. The three attack outcomes all return action 3; the others map straight to
     * actions 1, 2, 9, 0 and 6.
     */
    private int pickAttack() {
        int roll = ImageLoader.randomBetween(0, 100);

        if (isAtMost(roll, attackChance)) {
            attackIndex = 0;
            setAttackState(attackIndex);
            return 3;
        } else if (isAtMost(roll, chaseChance)) {
            attackIndex = 1;
            setAttackState(attackIndex);
            return 3;
        } else if (isAtMost(roll, retreatChance)) {
            attackIndex = 2;
            setAttackState(attackIndex);
            return 3;
        } else if (isAtMost(roll, idleChance)) {
            return 1;
        } else if (isAtMost(roll, turnChance)) {
            return 2;
        } else if (isAtMost(roll, dashChance)) {
            return 9;
        } else if (isAtMost(roll, waitChance)) {
            return 0;
        } else if (isAtMost(roll, jumpChance)) {
            return 6;
        } else {
            // A roll above jumpChance gives -1, which decideNextState treats as no change.
            return -1;
        }
    }

    /**
     * Switches action through the base class and, when init is true, sets the new action's first
     * frame from stateTable. Action 3 takes its frame from startAttack(attackIndex), and actions
     * 5, 6 and 11 get no frame here.
     */
    public final boolean setActionDelayed(int action, boolean init) {
        super.setAction(action);

        if (init) {
            switch (actionID) {
                case 0: {
                    setFrame(stateTable[0][0]);
                    break;
                }
                case 1: {
                    setFrame(stateTable[1][0]);
                    break;
                }
                case 2: {
                    setFrame(stateTable[2][0]);
                    break;
                }
                case 3: {
                    startAttack(attackIndex);
                    break;
                }
                case 4: {
                    setFrame(stateTable[4][0]);
                    break;
                }
                case 7: {
                    setFrame(stateTable[7][0]);
                    break;
                }
                case 8: {
                    setFrame(stateTable[8][0]);
                    break;
                }
                case 9: {
                    setFrame(stateTable[9][0]);
                    // Entering action 9 also reverses horizontal speed, so the dash runs opposite
                    // to the previous direction of travel.
                    velX = -velX;
                    break;
                }
                case 10: {
                    setFrame(stateTable[10][0]);
                    break;
                }
                case 12: {
                    setFrame(stateTable[12][0]);
                    break;
                }
                case 13: {
                    setFrame(stateTable[13][0]);
                    break;
                }
                default: {
                    break;
                }
            }

        }

        return true;
    }

    /**
     * Chooses the fighter's next action from pickAttack plus range tests on the player. Cases 2, 3
     * and 9 can call this method again with a fresh roll, so the chain only ends when a roll lands
     * on a branch that sets an action or falls through unchanged.
     */
    private void decideNextState() {
        // While showing frame 24, the first frame of action 12, actionID is forced to 12 without a
        // roll, so a hidden fighter stays hidden until updateStateTwelve reveals it.
        if (frame == stateTable[12][0]) {
            actionID = 12;
            return;
        }
        int nextAction;
        switch (nextAction = pickAttack()) {
            case 0: {
                // Turns to face the player only when the player is within melee range and not in
                // front; far players leave the facing as it is.
                if (!isAheadOf(Game.player) && isInAttackRange(meleeRange, false)) {
                    flip();
                }

                setActionDelayed(0, true);
                return;
            }
            case 1: {
                if (!isAheadOf(Game.player) && isInAttackRange(meleeRange, false)) {
                    flip();
                }

                // Inside dashRange the walk outcome becomes a dash (action 9), which
                // setActionDelayed starts by reversing velX.
                if (isInAttackRange(dashRange, false)) {
                    setActionDelayed(9, true);
                } else {
                    setActionDelayed(1, true);
                }

                return;
            }
            case 2: {
                if (!isAheadOf(Game.player) && isInAttackRange(meleeRange, false)) {
                    flip();
                }

                if (isInAttackRange(dashRange, false)) {
                    setActionDelayed(9, true);
                } else if (isInAttackRange(meleeRange, false)) {
                    setActionDelayed(2, true);
                } else if (rollChance(rollThreshold)) {
                    flip();
                    setActionDelayed(1, true);
                } else {
                    decideNextState();
                }

                return;
            }
            case 3: {
                // The player must be inside the range of the attack just chosen. A second
                // pickAttack roll follows, which may replace attackIndex and attackState, and
                // action 3 starts only if that roll also gives 3; otherwise the action stays as it
                // was.
                if (isInAttackRange(attackState, true)) {
                    int choice = pickAttack();
                    if (choice == 3) {
                        setActionDelayed(3, true);
                        return;
                    }
                    break;
                } else {
                    decideNextState();
                    return;
                }
            }
            // Action 6 has no entry in setActionDelayed, so the current frame is kept.
            case 6: {
                setActionDelayed(6, true);
                break;
            }
            case 9: {
                if (isInAttackRange(meleeRange, false)) {
                    setActionDelayed(9, true);
                } else if (rollChance(rollThreshold)) {
                    flip();
                    setActionDelayed(1, true);
                } else {
                    decideNextState();
                }

                return;
            }
            default: {
                break;
            }
        }

        return;
    }

    /**
     * Maps level to stats[35]; levels outside 1 to 15 and 100 leave it untouched.
     * stats[35] is the experience the player gains on defeating the creature.
     */
    private void setExperienceByLevel(int level) {
        switch (level) {
            case 1: {
                stats[35] = 1;
                break;
            }
            case 2: {
                stats[35] = 2;
                break;
            }
            case 3: {
                stats[35] = 2;
                break;
            }
            case 4: {
                stats[35] = 3;
                break;
            }
            case 5: {
                stats[35] = 4;
                break;
            }
            case 6: {
                stats[35] = 5;
                break;
            }
            case 7: {
                stats[35] = 6;
                break;
            }
            case 8: {
                stats[35] = 8;
                break;
            }
            case 9: {
                stats[35] = 10;
                break;
            }
            case 10: {
                stats[35] = 10;
                break;
            }
            case 11: {
                stats[35] = 12;
                break;
            }
            case 12: {
                stats[35] = 13;
                break;
            }
            case 13: {
                stats[35] = 20;
                break;
            }
            case 14: {
                stats[35] = 50;
                break;
            }
            case 15: {
                stats[35] = 100;
                break;
            }
            case 100: {
                stats[35] = 1;
                break;
            }
            default: {
                break;
            }
        }

        return;
    }

    /**
     * True when both horizontal edges of position are on the same side of, or equal to, the
     * matching edges of targetPosition. With target edges 100 and 140: edges 90 and 130 give true;
     * edges 110 and 130 give false, since the left edge is past and the right is not.
     */
    public final boolean isPastTarget() {
        return (position[0] <= targetPosition[0] && position[2] <= targetPosition[2]) || (position[0] >= targetPosition[0] && position[2] >= targetPosition[2]);
    }

    /**
     * Patroller behaviour: a setup pass, a hit reaction into action 5, contact damage, forced
     * death off the map, edge pushes, then a state switch for standing (0), walking (2), dying
     * (4), hit (5), hidden (12) and reappearing (13).
     */
    public final void updateSimpleAi() {
        // Setup pass: level-based stats and experience, tuning from getField, the hitbox copied
        // into targetPosition as the walking reference, and the current position as home. It
        // returns at once, so no movement runs on this frame.
        if (hasFlag(1074266112)) {
            clearFlags(1074266112);
            short level = getField(16399);
            levelUp(level);
            setExperienceByLevel(level);
            setStatsByLevel(level);
            jumpChance = getField(16410);
            turnChance = getField(16409);
            waitChance = getField(16408);
            rollThreshold = getField(16412);
            guardTime = getField(16407);
            waitTime = getField(16406);
            layer = getField(16413);
            homeDistance = getField(16411);

            // Walking stops at this box: isPastTarget compares each frame's position against it.
            GameActor.copyBox(hitbox, targetPosition);
            
            stateTimer = 0;
            homeX = xPos;
            homeY = yPos;

            // An actor already on frame 5 starts hidden in action 12; any other frame starts
            // standing.
            if (frame == 5) {
                actionID = 12;
            } else {
                actionID = 0;
            }
            return;
        }

        // On being hit, the creature faces the player, clears the hit flag, resets animation flags
        // 4 and 8, and plays frame 0 of action 5.
        if (hasFlag(1074790400)) {
            if (!isAheadOf(Game.player)) {
                flip();
            }

            clearFlags(1074790400);
            animation.clearFlag(4);
            animation.setFlag(8);
            setActionDelayed(5, false);
            setFrame(0);
        }

        // Contact damage applies only outside frames 0, 4 and 5, only while player stats[37] is 0,
        // and only once: playerHit blocks further hits until something else clears it.
        if (frame != 0) {
            if (frame != 4) {
                if (frame != 5) {
                    if (Game.player.stats[37] == 0) {
                        if (!playerHit) {
                            if (overlapsActor(Game.player)) {
                                if (Game.player.applyAttackHit(stats[4])) {
                                    Game.player.setFrame(0);
                                    playerHit = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        fillBox(1, GameActor.tmpBoxA);

        // Slot 3 of the box is checked against the map's height; a box reaching the last row or
        // above row 1 starts the death action once.
        if ((GameActor.tmpBoxA[3] >= TileMap.level.mapHeight - 1 || GameActor.tmpBoxA[3] < 1) && actionID != 4) {
            setActionDelayed(4, false);
            setFrame(4);
        }

        // Health at or below zero starts the death animation once; the actionID check stops it
        // restarting every frame.
        if (stats[0] <= 0) {
            if (actionID != 4) {
                setActionDelayed(4, false);
                setFrame(4);
            }
        }

        // Fixed point to tile: xPos 40960 is pixel 160, which is tile 10.
        int tileCol = (xPos >> 8) / 16;
        int tileRow = (yPos >> 8) / 16;

        // Within four tiles of either map edge, velX is forced to 2560 or -2560 so the creature is
        // pushed back toward the interior.
        if (tileCol - 4 < 0) {
            velX = 2560;
        }

        if (tileCol + 4 > MapData.columns) {
            velX = -2560;
        }

        addFlags(1077936128);

        fillBox(1, GameActor.tmpBoxA);

        dxPending = frameScale(velX);

        if (dxPending != 0) {
            GameActor.tmpBoxA[0] += frameScale(dxPending) >> 8;
            GameActor.tmpBoxA[2] += frameScale(dxPending) >> 8;
        }

        // The animation advances before the state switch, so the flag 4 checks below read this
        // frame's animation state.
        updateAnim();
        switch (actionID) {
            // Standing: timer runs, and a creature already past its target starts walking on frame
            // 3.
            case 0: {
                animTimer += frameStep();
                fillBox(1, position);

                if (isPastTarget()) {
                    setActionDelayed(2, false);
                    setFrame(3);
                    return;
                }

                // After waitTime steps a roll from 0 to 99 picks an action. With waitChance 20,
                // turnChance 60, jumpChance 90: 10 restarts standing, 45 walks on frame 2, 75
                // walks on frame 3, and 95 changes nothing. Both walk choices flip with
                // rollThreshold percent.
                if (animTimer >= waitTime * frameStep()) {
                    int roll;
                    if ((roll = ImageLoader.randomBetween(0, 99)) < waitChance) {
                        setActionDelayed(0, false);
                        setFrame(1);
                    } else {
                        if (roll < turnChance) {
                            setActionDelayed(2, false);
                            setFrame(2);

                            if (ImageLoader.chance(rollThreshold)) {
                                flip();
                            }
                        } else if (roll < jumpChance) {
                            setActionDelayed(2, false);
                            setFrame(3);

                            if (ImageLoader.chance(rollThreshold)) {
                                flip();
                            }
                        }
                    }
                }

                return;
            }
            case 2: {
                animTimer += frameStep();
                fillBox(1, position);

                // Past the target, walking continues on frame 2 and the creature turns only if it
                // is moving away from home, so it heads back toward homeX.
                if (isPastTarget()) {
                    if (frame != 2) {
                        setFrame(2);
                    }

                    if ((xPos > homeX) && (velX > 0)) {
                        flip();
                    } else if ((xPos < homeX) && (velX < 0)) {
                        flip();
                    }

                    return;
                }

                // Same roll as standing, but a low roll only switches to frame 1 without leaving
                // action 2.
                if (animTimer >= guardTime * frameStep()) {
                    int roll;
                    if ((roll = ImageLoader.randomBetween(0, 99)) < waitChance) {
                        setFrame(1);
                    } else if (roll < turnChance) {
                        setActionDelayed(2, false);
                        setFrame(2);

                        if (ImageLoader.chance(rollThreshold)) {
                            flip();
                        }
                    } else if (roll < jumpChance) {
                        setActionDelayed(2, false);
                        setFrame(3);

                        if (ImageLoader.chance(rollThreshold)) {
                            flip();
                        }
                    }
                }

                return;
            }
            // Death runs in two animation passes: frame 4 finishes into frame 5 with flags
            // 1075838976; when frame 5 finishes, the creature is removed or revives.
            case 4: {
                if (animation != null) {
                    if (animation.hasFlag(4)) {
                        if (frame == 4) {
                            setFrame(5);
                            addFlags(1075838976);
                            return;
                        } else if (homeDistance == 0) {
                            removeFromWorld(false);
                            return;
                        } else {
                            // Revive: 200 updates hidden in action 12, full health from stats[1],
                            // and a jump back to the home position.
                            stateTimer = 200;
                            setActionDelayed(12, false);
                            setFrame(5);
                            clearFlags(-2147483640);
                            stats[0] = stats[1];
                            xPos = homeX;
                            yPos = homeY;
                            return;
                        }
                    }
                }

                return;
            }
            // When the hit animation ends: a tile 13 under the creature or health at zero leads to
            // death; otherwise standing resumes on frame 1.
            case 5: {
                if (animation.hasFlag(4)) {
                    if (TileMap.level.getTile(tileCol, tileRow) == 13) {
                        if (actionID != 4) {
                            setActionDelayed(4, false);
                            setFrame(4);
                        }
                    } else if (stats[0] <= 0) {
                        setActionDelayed(4, false);
                        setFrame(4);
                    } else {
                        setActionDelayed(0, false);
                        setFrame(1);
                    }
                }

                return;
            }
            // Hidden: nothing happens until stateTimer reaches zero. Afterward the creature
            // reappears when its frame-5 box meets the player's box, or when flag -2147483644 is
            // set.
            case 12: {
                if (stateTimer > 0) {
                    stateTimer--;
                    return;
                }
                lootDone = false;
                // A state value this negative has the sign bit set, so this check depends on how
                // animation.hasFlag treats combined bit masks.
                if (animation.hasFlag(-2147483646)) {
                    setActionDelayed(0, false);
                    setFrame(1);
                }
                if (animation != null) {
                    if (animation.hasFlag(4)) {
                        // The player's box goes into tmpBoxA and this creature's hitbox into
                        // tmpBoxB for the overlap test.
                        Game.player.fillBox(1, GameActor.tmpBoxA);
                        GameActor.copyBox(hitbox, GameActor.tmpBoxB);
                        if (frame == 5 && ImageLoader.intersects(GameActor.tmpBoxA, GameActor.tmpBoxB) || hasFlag(-2147483644)) {
                            setActionDelayed(13, false);
                            setFrame(6);
                        }
                    }
                }

                // Flags -2147483640 are set again on every hidden update after the countdown.
                addFlags(-2147483640);
                break;
            }
            // The reappearing animation ends in standing on frame 1.
            case 13: {
                if (animation != null) {
                    if (animation.hasFlag(4)) {
                        setActionDelayed(0, false);
                        setFrame(1);
                    }
                }

                return;
            }
            default: {
                break;
            }
        }

        return;
    }

    /**
     * Hopping chaser: setup like the patroller but with getField ids shifted, then hit reaction,
     * contact damage, death checks, a tile scan deciding whether it stands on something, and
     * states for standing, walking, dying, hit, airborne, hidden and reappearing.
     */
    public final void updateChaser() {
        // Setup reads the same kinds of tuning as the patroller, but from neighbouring ids, for
        // example turnChance from 16410, and it also calls initMotion.
        if (hasFlag(1074266112)) {
            clearFlags(1074266112);
            initMotion();
            short level = getField(16399);
            levelUp(level);
            setExperienceByLevel(level);
            setStatsByLevel(level);
            turnChance = getField(16410);
            waitChance = getField(16409);
            jumpChance = getField(16411);
            rollThreshold = getField(16413);
            guardTime = getField(16408);
            waitTime = getField(16407);
            layer = getField(16414);
            homeDistance = getField(16412);

            stateTimer = 0;
            homeX = xPos;
            homeY = this.yPos;

            // Frame 14 marks a hidden start in action 12; any other frame starts standing.
            if (frame == 14) {
                actionID = 12;
            } else {
                actionID = 0;
            }
            return;
        }

        // jump() runs every frame unless flag -2147483520 is set.
        if (!hasFlag(-2147483520)) {
            jump();
        }

        // Unlike the patroller, this uses plain setAction(5), so the current frame is not reset by
        // this branch.
        if (hasFlag(1074790400)) {
            if (!isAheadOf(Game.player)) {
                flip();
            }

            clearFlags(1074790400);

            animation.clearFlag(4);
            animation.setFlag(8);
            setAction(5);
        }
        // No contact damage in frames 0 to 3, 13 or 14, while the player's stats[37] is nonzero,
        // or after the first hit recorded in playerHit.
        if (frame != 0) {
            if (frame != 1) {
                if (frame != 2) {
                    if (frame != 3) {
                        if (frame != 13) {
                            if (frame != 14) {
                                if (Game.player.stats[37] == 0) {
                                    if (!playerHit) {
                                        if (overlapsActor(Game.player)) {
                                            if (Game.player.applyAttackHit(stats[4])) {
                                                Game.player.setFrame(0);
                                                playerHit = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Chaser death uses frame 13 and reaches the same action 4 as falling off the map below.
        if (stats[0] <= 0 && actionID != 4) {
            setActionDelayed(4, false);
            setFrame(13);
        }

        fillBox(1, GameActor.tmpBoxA);
        if (GameActor.tmpBoxA[3] >= TileMap.level.mapHeight - 1 || GameActor.tmpBoxA[3] < 1) {
            if (actionID != 4) {
                setActionDelayed(4, false);
                setFrame(13);
            }
        }

        // Locals that hide the static fields; tileY is measured one pixel lower, so pixel row 31
        // gives (31 + 1) / 16 = 2, not 1.
        int tileX = (xPos >> 8) / 16;
        int tileY = ((yPos >> 8) + 1) / 16;

        // By operator precedence the tileY < MapData.rows guard covers only the first two lookups;
        // the tile above is read without it. Tile 13 at, below or above the creature starts death.
        if ((tileY < MapData.rows && (TileMap.level.getTile(tileX, tileY) == 13 || TileMap.level.getTile(tileX, tileY + 1) == 13) || TileMap.level.getTile(tileX, tileY - 1) == 13) && actionID != 4) {
            setActionDelayed(4, false);
            setFrame(13);
        }

        // inAir starts true and is cleared when the current tile is 10 or 17, or when any side or
        // lower-side neighbour is 12, 8 or 9.
        boolean inAir = true;

        if (TileMap.level.getTile(tileX, tileY) == 10 || TileMap.level.getTile(tileX, tileY) == 17) {
            inAir = false;
        } else {
            if (TileMap.level.getTile(tileX + 1, tileY + 1) == 12 || TileMap.level.getTile(tileX + 1, tileY + 1) == 8 || TileMap.level.getTile(tileX + 1, tileY + 1) == 9) {
                inAir = false;
            }

            if (TileMap.level.getTile(tileX - 1, tileY + 1) == 12 || TileMap.level.getTile(tileX - 1, tileY + 1) == 8 || TileMap.level.getTile(tileX - 1, tileY + 1) == 9) {
                inAir = false;
            }

            if (TileMap.level.getTile(tileX + 1, tileY) == 12 || TileMap.level.getTile(tileX + 1, tileY) == 8 || TileMap.level.getTile(tileX + 1, tileY) == 9) {
                inAir = false;
            }

            if (TileMap.level.getTile(tileX - 1, tileY) == 12 || TileMap.level.getTile(tileX - 1, tileY) == 8 || TileMap.level.getTile(tileX - 1, tileY) == 9) {
                inAir = false;
            }
        }

        // With nothing found underfoot, outside actions 6 and 4, the creature starts falling: velY
        // 2560, action 6, frame 8.
        if (inAir && actionID != 6 && actionID != 4) {
            velY = 2560;
            setActionDelayed(6, false);
            setFrame(8);
        }

        // Edge pushes here are only 10 in fixed point, much smaller than the patroller's 2560.
        if (tileX - 4 < 0) {
            velX = 10;
        }

        if (tileX + 4 > MapData.columns) {
            velX = -10;
        }

        switch (actionID) {
            case 0: {
                animTimer += frameStep();

                // The standing roll matches the patroller's, except a roll below jumpChance starts
                // a jump (action 6, frame 7).
                if (animTimer >= waitTime * frameStep()) {
                    int roll;
                    if ((roll = ImageLoader.randomBetween(0, 99)) < waitChance) {
                        setActionDelayed(0, false);
                        setFrame(4);
                    } else if (roll < turnChance) {
                        setActionDelayed(2, false);
                        setFrame(5);

                        if (ImageLoader.chance(rollThreshold)) {
                            flip();
                        }
                    } else if (roll < jumpChance) {
                        // Frame 7 is the takeoff; the airborne branch moves on to 8 once it
                        // finishes.
                        setActionDelayed(6, false);
                        setFrame(7);
                    }

                    return;
                }
                return;
            }
            case 2: {
                animTimer += frameStep();
                // inAir is reused here: it stays true unless a tile 10 or 17 is found one or two
                // tiles ahead in the direction chosen by flag -2147483647, or a 12, 8 or 9 tile is
                // beside the creature.
                inAir = true;

                if (!hasFlag(-2147483647)) {
                    if (TileMap.level.getTile(tileX + 1, tileY) == 10 || TileMap.level.getTile(tileX + 1, tileY) == 17 || TileMap.level.getTile(tileX + 2, tileY) == 10 || TileMap.level.getTile(tileX + 2, tileY) == 17) {
                        inAir = false;
                    }
                }

                if (hasFlag(-2147483647)) {
                    if (TileMap.level.getTile(tileX - 1, tileY) == 10 || TileMap.level.getTile(tileX - 1, tileY) == 17 || TileMap.level.getTile(tileX - 2, tileY) == 10 || TileMap.level.getTile(tileX - 2, tileY) == 17) {
                        inAir = false;
                    }
                }

                if (TileMap.level.getTile(tileX + 1, tileY + 1) == 12 || TileMap.level.getTile(tileX + 1, tileY + 1) == 8 || TileMap.level.getTile(tileX + 1, tileY + 1) == 9) {
                    inAir = false;
                }

                if (TileMap.level.getTile(tileX - 1, tileY + 1) == 12 || TileMap.level.getTile(tileX - 1, tileY + 1) == 8 || TileMap.level.getTile(tileX - 1, tileY + 1) == 9) {
                    inAir = false;
                }

                if (TileMap.level.getTile(tileX + 1, tileY) == 12 || TileMap.level.getTile(tileX + 1, tileY) == 8 || TileMap.level.getTile(tileX + 1, tileY) == 9) {
                    inAir = false;
                }

                if (TileMap.level.getTile(tileX - 1, tileY) == 12 || TileMap.level.getTile(tileX - 1, tileY) == 8 || TileMap.level.getTile(tileX - 1, tileY) == 9) {
                    inAir = false;
                }

                // With nothing found, the walker turns around.
                if (inAir) {
                    flip();
                }

                // Frame 6 is a pause inside walking; when it finishes, standing resumes on frame
                // 4.
                if (frame == 6) {
                    if (animation.hasFlag(4)) {
                        setActionDelayed(0, false);
                        setFrame(4);
                    }
                    return;
                }

                if (animTimer >= guardTime * frameStep()) {
                    int roll;
                    if ((roll = ImageLoader.randomBetween(0, 99)) < waitChance) {
                        setFrame(6);
                    } else if (roll < turnChance) {
                        setActionDelayed(2, false);
                        setFrame(5);

                        if (ImageLoader.chance(rollThreshold)) {
                            flip();
                        }
                    } else if (roll < jumpChance) {
                        setActionDelayed(6, false);
                        setFrame(10);
                    }
                }

                return;
            }
            case 4: {
                if (animation != null) {
                    if (animation.hasFlag(4)) {
                        if (frame == 13) {
                            setFrame(14);
                            clearFlags(-2147483640);
                            addFlags(1075838976);
                            return;
                        } else if (homeDistance == 0) {
                            removeFromWorld(false);
                            return;
                        } else {
                            stateTimer = 100;
                            setActionDelayed(12, false);
                            setFrame(14);
                            clearFlags(-2147483640);
                            stats[0] = stats[1];
                            xPos = homeX;
                            this.yPos = homeY;
                            return;
                        }
                    }
                }

                return;
            }
            // A hit that ends while in an airborne frame (7 to 12) goes back to action 6 on frame
            // 8, so the creature keeps falling instead of landing in midair.
            case 5: {
                if (animation.hasFlag(4)) {
                    if ((tileY < MapData.rows) && (TileMap.level.getTile(tileX, tileY) == 13 || TileMap.level.getTile(tileX, tileY + 1) == 13) || TileMap.level.getTile(tileX, tileY - 1) == 13) {
                        if (actionID != 4) {
                            setActionDelayed(4, false);
                            setFrame(13);
                        }
                    } else if (stats[0] <= 0) {
                        setActionDelayed(4, false);
                        setFrame(13);
                    } else if (frame >= 7 && frame <= 12) {
                        clearFlags(1074790400);
                        setAction(6);
                        setFrame(8);
                    } else {
                        setActionDelayed(0, false);
                        setFrame(4);
                    }
                }

                return;
            }
            // Airborne: frames 7, 8, 9 form one jump (takeoff, flight, landing) and 10, 11, 12
            // another. Each landing frame rolls the next action as standing does.
            case 6: {
                boolean onFloor = false;
                boolean onWallLeftA = false;
                boolean onWallLeftB = false;
                boolean onWallRightA = false;
                boolean onWallRightB = false;
                boolean onWallRightC = false;

                // While rising, a tile 10 two rows above stops upward speed.
                if (velY <= 0 && TileMap.level.getTile(tileX, tileY - 2) == 10) {
                    velY = 0;
                }

                // From the top of the arc onward, flags 1077936128 are set every frame.
                if (velY >= 0) {
                    addFlags(1077936128);
                }

                // When the takeoff animation ends on solid ground, the next action is rolled at
                // once; otherwise flight continues on frame 8.
                if (frame == 7) {
                    if (animation.hasFlag(4)) {
                        if (!inAir) {
                            int roll;
                            if ((roll = ImageLoader.randomBetween(0, 99)) < waitChance) {
                                setActionDelayed(0, false);
                                setFrame(4);
                            } else if (roll < turnChance) {
                                setActionDelayed(2, false);
                                setFrame(5);

                                if (ImageLoader.chance(rollThreshold)) {
                                    flip();
                                }
                            } else if (roll < jumpChance) {
                                setActionDelayed(6, false);
                                setFrame(7);
                            }

                            return;
                        } else {
                            setFrame(8);
                        }
                    }
                }

                // In flight, solid 10 or 17 tiles beside the creature change velX by 256 away from
                // them; landing switches to frame 9.
                if (frame == 8) {
                    if (velY >= 0) {
                        animation.clearFlag(8);
                    }

                    if (!inAir) {
                        setFrame(9);
                    } else if (TileMap.level.getTile(tileX + 1, tileY) == 10 || TileMap.level.getTile(tileX + 1, tileY) == 17) {
                        velX -= 256;
                    } else {
                        if ((TileMap.level.getTile(tileX - 1, tileY) == 10) || (TileMap.level.getTile(tileX - 1, tileY) == 17)) {
                            velX += 256;
                        } else {
                            if ((TileMap.level.getTile(tileX + 1, tileY) != 12) && (TileMap.level.getTile(tileX + 1, tileY) != 8) && (TileMap.level.getTile(tileX + 1, tileY) != 9)) {
                                if ((TileMap.level.getTile(tileX - 1, tileY) == 12) || (TileMap.level.getTile(tileX - 1, tileY) == 8) || (TileMap.level.getTile(tileX + 1, tileY) == 9)) {
                                    velX += 256;
                                }
                            } else {
                                velX -= 256;
                            }
                        }
                    }
                }

                // The landing animation ends in a fresh roll for the next action.
                if (frame == 9) {
                    if (animation.hasFlag(4)) {
                        int roll;
                        if ((roll = ImageLoader.randomBetween(0, 99)) < waitChance) {
                            setActionDelayed(0, false);
                            setFrame(4);
                        } else if (roll < turnChance) {
                            setActionDelayed(2, false);
                            setFrame(5);

                            if (ImageLoader.chance(rollThreshold)) {
                                flip();
                            }
                        } else if (roll < jumpChance) {
                            setActionDelayed(6, false);
                            setFrame(7);
                        }

                        return;
                    }
                }

                // Second jump variant: a grounded end of frame 10 rolls again, otherwise flight
                // goes on in frame 11.
                if (frame == 10) {
                    if (animation.hasFlag(4)) {
                        if (!inAir) {
                            int roll;
                            if ((roll = ImageLoader.randomBetween(0, 99)) < waitChance) {
                                setActionDelayed(0, false);
                                setFrame(4);
                            } else if (roll < turnChance) {
                                setActionDelayed(2, false);
                                setFrame(5);

                                if (ImageLoader.chance(rollThreshold)) {
                                    flip();
                                }
                            } else if (roll < jumpChance) {
                                setActionDelayed(6, false);
                                setFrame(10);
                            }

                            return;
                        }

                        setFrame(11);
                        return;
                    }
                }

                // Frame 11 lands into frame 12 when ground is found.
                if (frame == 11) {
                    if (velY >= 0) {
                        animation.clearFlag(8);
                    }

                    if (!inAir) {
                        setFrame(12);
                        return;
                    }
                }

                // Landing frame 12 rolls like frame 9, but its jump choice restarts at frame 10.
                if (frame == 12) {
                    if (animation.hasFlag(4)) {
                        int roll;
                        if ((roll = ImageLoader.randomBetween(0, 99)) < waitChance) {
                            setActionDelayed(0, false);
                            setFrame(4);
                        } else if (roll < turnChance) {
                            setActionDelayed(2, false);
                            setFrame(5);

                            if (ImageLoader.chance(rollThreshold)) {
                                flip();
                            }
                        } else if (roll < jumpChance) {
                            setActionDelayed(6, false);
                            setFrame(10);
                        }

                        return;
                    }
                }

                return;
            }
            // Hidden chaser: flags -2147483640 are cleared during the countdown and set again
            // afterward; it reappears on frame 15 when frame 14 touches the player or flag
            // -2147483644 is set.
            case 12: {
                if (hasFlag(-2147483640)) {
                    clearFlags(-2147483640);
                }

                if (stateTimer > 0) {
                    stateTimer--;
                    return;
                }
                lootDone = false;
                if (animation.hasFlag(-2147483646)) {
                    setActionDelayed(0, false);
                    setFrame(4);
                }
                if (animation != null) {
                    if (animation.hasFlag(4)) {
                        Game.player.fillBox(1, GameActor.tmpBoxA);
                        GameActor.copyBox(hitbox, GameActor.tmpBoxB);

                        if (frame == 14 && ImageLoader.intersects(GameActor.tmpBoxA, GameActor.tmpBoxB) || hasFlag(-2147483644)) {
                            setActionDelayed(13, false);
                            setFrame(15);
                        }
                    }
                }
                addFlags(-2147483640);
                return;
            }
            case 13: {
                if (animation != null) {
                    if (animation.hasFlag(4)) {
                        setActionDelayed(0, false);
                        setFrame(4);
                    }
                }

                return;
            }
            default: {
                break;
            }
        }

        return;
    }

    /**
     * Fighter behaviour: the setup pass loads stats and every tuning field from consecutive
     * getField ids, then picks a first action. Later frames handle hits, run the state handler and
     * call jump unless flag -2147483520 is set.
     */
    public final void initFromDefinition() {
        if (hasFlag(1074266112)) {
            clearFlags(1074266112);
            initMotion();
            short level = getField(16399);
            // The raw level is also kept in stats[40].
            stats[40] = getField(16399);
            levelUp(level);
            setExperienceByLevel(level);
            setStatsByLevel(level);
            attackChance = getField(16408);
            chaseChance = getField(16409);
            retreatChance = getField(16410);
            idleChance = getField(16411);
            turnChance = getField(16412);
            dashChance = getField(16413);
            waitChance = getField(16414);
            jumpChance = getField(16415);
            dodgeChance = getField(16416);
            specialChance = getField(16417);
            restChance = getField(16418);
            fleeThreshold = getField(16419);
            rollThreshold = getField(16420);
            fleeHealth = getField(16421);
            this.chaseTime = getField(16422);
            patrolTime = getField(16423);
            guardTime = getField(16424);
            waitTime = getField(16425);
            meleeRange = getField(16426);
            attackStateA = getField(16427);
            attackStateB = getField(16428);
            attackStateC = getField(16429);
            dashRange = getField(16430);
            // Ids 16432 and 16431 are read out of order; lastHp later selects the killCounts slot
            // that updateStateFour increments.
            bonusSlots[0] = getField(16432);
            lastHp = getField(16431);
            // The first action is chosen on the setup frame itself, so the fighter starts acting
            // on its next update.
            decideNextState();
            return;
        }
        // Hit handling runs before the state handler, so an action forced by a hit is processed on
        // the same frame.
        handleHitTaken();
        updateByState();
        if (!hasFlag(-2147483520)) {
            jump();
        }
    }

    /**
     * Forces death when the box leaves the map rows or the creature stands on tile 13, then runs
     * the handler for actionID. Actions 6 and 10 have no handler, and 11 only checks visibility.
     */
    private void updateByState() {
        fillBox(1, GameActor.tmpBoxA);
        // setActionDelayed with init true starts death on frame 21, the first frame of
        // stateTable[4].
        if (GameActor.tmpBoxA[3] >= TileMap.level.mapHeight - 1 || GameActor.tmpBoxA[3] < 1) {
            if (actionID != 4) {
                setActionDelayed(4, true);
            }
        }

        // Writes the shared static tile fields; their values last only until another creature runs
        // this code.
        tileX = (xPos >> 8) / 16;
        tileY = (yPos >> 8) / 16;

        if (tileY < MapData.rows) {
            if (TileMap.level.getTile(tileX, tileY) == 13) {
                if (actionID != 4) {
                    setActionDelayed(4, true);
                }
            }
        }
        switch (actionID) {
            case 0: {
                updateStateZero();
                return;
            }
            case 1: {
                updateStateOne();
                return;
            }
            case 2: {
                updateStateTwo();
                return;
            }
            case 3: {
                updateStateThree();
                return;
            }
            case 4: {
                updateStateFour();
                return;
            }
            case 5: {
                updateStateFive();
                return;
            }
            case 7: {
                updateStateSeven();
                return;
            }
            case 8: {
                updateStateEight();
                return;
            }
            case 9: {
                updateStateNine();
                return;
            }
            case 11: {
                updateStateEleven();
                return;
            }
            case 12: {
                updateStateTwelve();
                return;
            }
            // Case 13 falls into the default branch, which only leaves the switch, so the result
            // matches a return.
            case 13: {
                updateStateThirteen();
            }
            default: {
                break;
            }
        }

        return;
    }

    /**
     * When the reappearing animation ends, a contact check runs before standing resumes.
     */
    private void updateStateThirteen() {
        if (animation != null) {
            if (animation.hasFlag(4)) {
                checkContact();
                setActionDelayed(0, true);
            }
        }
    }

    /**
     * Hidden fighter: flag -2147483646 forces standing. Otherwise, once the animation reports flag
     * 4 on frame 24, overlap with the player starts action 13 on frame 25.
     */
    private void updateStateTwelve() {
        if (animation.hasFlag(-2147483646)) {
            setActionDelayed(0, true);
        }
        if (animation != null) {
            if (animation.hasFlag(4)) {
                Game.player.fillBox(1, GameActor.tmpBoxA);
                GameActor.copyBox(hitbox, GameActor.tmpBoxB);
                if (frame == 24) {
                    if (ImageLoader.intersects(GameActor.tmpBoxA, GameActor.tmpBoxB)) {
                        setActionDelayed(13, true);
                    }
                }
            }
        }
    }

    /**
     * Dying fighter: tileY is measured one pixel low as in the chaser, and the body falls at half
     * of accelY while both that tile and the one below are 0.
     */
    private void updateStateFour() {
        tileX = (xPos >> 8) / 16;
        tileY = ((yPos >> 8) + 1) / 16;
        if (tileY < MapData.rows) {
            // Each falling update adds accelY >> 1 to velY, then velY to yPos; accelY 512 gives
            // speeds 256, 512, 768.
            if (TileMap.level.getTile(tileX, tileY) == 0 && TileMap.level.getTile(tileX, tileY + 1) == 0) {
                velY += (accelY >> 1);
                yPos += velY;
            }
        }

        if (animation != null) {
            if (animation.hasFlag(4)) {
                // First pass of the death animation: switch to frame 23, set flags 1075838976,
                // count the kill and clear Actor.fastForward for a positive level; the second pass
                // removes the creature.
                if (frame == stateTable[4][0]) {
                    setFrame(stateTable[4][1]);
                    addFlags(1075838976);
                    // Slot 0 and negative values are never counted.
                    if (lastHp > 0) {
                        killCounts[lastHp]++;
                    }
                    if (getField(16399) > 0) {
                        Actor.fastForward = false;
                    }
                    return;
                } else {
                    removeFromWorld(false);
                    return;
                }
            }
        }
    }

    /**
     * Idle: after waitTime steps, the next action is chosen. With frameStep() steady at 2 and
     * waitTime 30, animTimer reaches 60 after 30 updates, so the duration does not depend on the
     * step.
     */
    private void updateStateZero() {
        animTimer += frameStep();

        if (!isAheadOf(Game.player) && isInAttackRange(meleeRange, false)) {
            flip();
        }

        // Turning happens every idle update, and the decision only after the timer.
        if (animTimer >= waitTime * frameStep()) {
            decideNextState();
        }

        return;
    }

    /**
     * Walking turns whenever isBlockedAhead reports a wall or a drop, then decides again after
     * chaseTime steps.
     */
    private void updateStateOne() {
        animTimer += frameStep();

        if (isBlockedAhead()) {
            flip();
        }

        if (animTimer >= chaseTime * frameStep()) {
            decideNextState();
        }

        return;
    }

    /**
     * Same as walking, but timed by guardTime.
     */
    private void updateStateTwo() {
        animTimer += frameStep();

        if (isBlockedAhead()) {
            flip();
        }

        if (animTimer >= guardTime * frameStep()) {
            decideNextState();
        }

        return;
    }

    /**
     * Dash ends after patrolTime steps, or earlier when the right side is blocked.
     */
    private void updateStateNine() {
        animTimer += frameStep();

        if (animTimer >= patrolTime * frameStep()) {
            decideNextState();
        } else if (isBlockedOnRight()) {
            decideNextState();
        }

        return;
    }

    /**
     * Attack: the next action is chosen when the animation reports flag 4. A frame of hit type 11
     * with a projectile id at 16434 fires a projectile when canAttackNow allows; any other frame
     * runs a melee contact check.
     */
    private void updateStateThree() {
        if (animation.hasFlag(4)) {
            decideNextState();
        }

        // Read before the branch, since the projectile and melee paths depend on the same frame's
        // hit type.
        int hitFlags = getFrameHitType();
        if (getField(16434) >= 0 && hitFlags == 11) {
            if (canAttackNow()) {
                fillBox(2, GameActor.tmpBoxA);

                GameActor spawned;

                // The spawn point is the first corner of box 2, shifted back into fixed point;
                // getDirection() == -1 gives the facing flag.
                if ((spawned = GameActor.spawn(getField(16434), GameActor.tmpBoxA[0] << 8, GameActor.tmpBoxA[1] << 8, getDirection() == -1)) != null) {
                    // The projectile takes a copy of every stat, then has stats[0] and stats[6]
                    // zeroed.
                    System.arraycopy(stats, 0, spawned.stats, 0, stats.length);
                    int[] array2 = spawned.stats;
                    int n = 6;
                    int index = 0;
                    spawned.stats[n] = 0;
                    array2[index] = 0;
                }
            }
        } else {
            checkContact();
        }

        return;
    }

    /**
     * Hit reaction for the fighter, with frames taken from stateTable[5] = {0, 1, 2, 18, 20}.
     */
    private void updateStateFive() {
        // During the light-hit frames 0 and 1, one rollSpecial attempt can turn the reaction into
        // an attack.
        if ((frame == stateTable[5][0]) || (frame == stateTable[5][1])) {
            if (rollSpecial()) {
                setActionDelayed(3, true);
                return;
            }
        }

        // Each time the animation reports flag 4, the latch is rearmed: frames 0 and 1 return to
        // idle, while frame 2 chains through 20 and then 18.
        if (animation.hasFlag(4)) {
            canSpecial = true;

            if (frame == stateTable[5][0] || frame == stateTable[5][1]) {
                setActionDelayed(0, true);
                animation.clearFlag(8);
                return;
            }

            if (frame == stateTable[5][2]) {
                setFrame(stateTable[5][4]);
                return;
            }

            if (frame == stateTable[5][4]) {
                setFrame(stateTable[5][3]);
                return;
            }

            // At the end of frame 18, a fighter at or under fleeHealth may flee (action 11) with
            // fleeThreshold percent; otherwise restChance picks resting (8) or idle.
            if (frame == stateTable[5][3]) {
                if (rollChance(fleeThreshold)) {
                    if (stats[0] <= fleeHealth) {
                        setActionDelayed(11, true);
                        return;
                    }
                }
                if (rollChance(restChance)) {
                    setActionDelayed(8, true);
                } else {
                    setActionDelayed(0, true);
                }
            }
        }

        return;
    }

    /**
     * Dodge: the next action is chosen once the dodge animation ends.
     */
    private void updateStateSeven() {
        if (animation.hasFlag(4)) {
            decideNextState();
        }

        return;
    }

    /**
     * Resting counts plain updates, not frameStep() units like the other timers.
     */
    private void updateStateEight() {
        animTimer++;

        if (animTimer >= restTime) {
            decideNextState();
        }

        return;
    }

    /**
     * Fleeing ends in removal once the hitbox no longer meets Camera.viewBox.
     */
    private void updateStateEleven() {
        boolean ok;
        if (!(ok = ImageLoader.intersects(Camera.viewBox, GameActor.copyBox(hitbox, GameActor.tmpBoxA)))) {
            removeFromWorld(false);
        }

        return;
    }

    /**
     * True when the roll is at most chance, so with chance 40 a roll of 40 passes.
     */
    private boolean rollChance(int chance) {
        int roll;
        return (roll = ImageLoader.randomBetween(0, 100)) <= chance;
    }

    /**
     * Inclusive comparison so pickAttack's bounds include their limits.
     */
    private boolean isAtMost(int value, int limit) {
        return value <= limit;
    }

    /**
     * Reads the tile at the creature's position; true for a left wall, or when edgeStart is false
     * and that tile is not solid.
     */
    private boolean isBlockedAhead() {
        int tile = TileMap.level.getTile((xPos >> 8) / 16, (yPos >> 8) / 16);

        return wallLeft || !edgeStart && !GameActor.isSolidTile(tile);
    }

    /** A wall on the right, or no ground below the right edge. */
    private boolean isBlockedOnRight() {
        return wallRight || !edgeEnd;
    }

    /**
     * Values other than 0, 1 and 2 leave attackState unchanged.
     */
    private void setAttackState(int value) {
        if (value == 0) {
            attackState = this.attackStateA;
        } else if (value == 1) {
            attackState = this.attackStateB;
        } else if (value == 2) {
            attackState = this.attackStateC;
        }
    }

    /**
     * Clears the latch whether or not the roll succeeds; a success also sets cooldown to 10.
     */
    private boolean rollSpecial() {
        if (canSpecial) {
            canSpecial = false;
            int roll;
            if ((roll = ImageLoader.randomBetween(0, 100)) <= specialChance) {
                cooldown = 10;
                return true;
            }
        }

        return false;
    }

    /**
     * Attack frames 8, 9 and 10 come from stateTable[3]; any other state leaves the frame as it
     * is.
     */
    private void startAttack(int state) {
        if (state == 0) {
            setFrame(stateTable[3][0]);
        } else if (state == 1) {
            setFrame(stateTable[3][1]);
        } else if (state == 2) {
            setFrame(stateTable[3][2]);
        }

        return;
    }

    /**
     * On the hit flag: zero health starts death with cooldown 4, a pending dodge starts action 7
     * and clears dodged, and anything else starts the hit reaction. In every case the flag and
     * animation flags are reset and the creature faces the player.
     */
    private void handleHitTaken() {
        if (hasFlag(1074790400)) {
            if (stats[0] <= 0) {
                setActionDelayed(4, true);
                cooldown = 4;
            } else if (dodged) {
                dodged = false;
                setActionDelayed(7, true);
            } else {
                setAction(5);
            }

            clearFlags(1074790400);
            animation.clearFlag(4);
            animation.setFlag(8);

            if (!isAheadOf(Game.player)) {
                flip();
            }
        }

        return;
    }

    /**
     * Spawner: the setup pass sets its damage and action; each update hurts the player on front
     * overlap, and the spawner is removed once its animation reports flag 4.
     */
    public final void updateSpawner() {
        if (hasFlag(1074266112)) {
            clearFlags(1074266112);
            addFlags(-2147483640);
            // Damage is one twentieth of the player's max health; the next lines read Game.player
            // before its null check.
            stats[4] = Game.player.stats[1] / 20;
            // Starts in initialState with frame 0.
            setAction(initialState);
            setFrame(0);

            if (Game.player != null) {
                Game.player.fillBox(1, GameActor.tmpBoxA);
            }
        }

        // No playerHit latch here, so a hit lands on any update where the overlap holds and
        // applyAttackHit accepts it.
        if (Game.player != null) {
            if (overlapsActorFront(Game.player)) {
                if (Game.player.applyAttackHit(stats[4])) {
                    Game.player.setFrame(0);
                }
            }
        }

        // The spawner lasts one pass of its animation.
        if (animation.hasFlag(4)) {
            removeFromWorld(false);
        }

        return;
    }

    /**
     * Two-phase AI: idles in action 1, attacks in actions 3, 5 and 6, transforms at half health
     * through action 4, and after that plays the enraged variants until it dies in action 4 again.
     */
    public final void updateAllyAi() {
        if (hasFlag(1074266112)) {
            clearFlags(1074266112);
            short level = getField(16399);
            setStatsByLevel(level);
            setExperienceByLevel(level);
            addFlags(-2147483640);
            setAction(1);
            setFrame(2);
            // bossMax keeps the full health set by the level table.
            bossMax = stats[1];
            idleCounter = 30;
            enraged = false;
            spawnPending = false;
            this.layer = 100;
            cooldown2 = 0;
        }

        // While in action 6, box 2 against the player's box deals stats[4] and knocks the player
        // into action 5, frame 1.
        if (actionID == 6) {
            fillBox(2, GameActor.tmpBoxA);
            Game.player.fillBox(1, GameActor.tmpBoxB);
            if (ImageLoader.intersects(GameActor.tmpBoxA, GameActor.tmpBoxB)) {
                if (Game.player.applyAttackHit(stats[4])) {
                    Game.player.setAction(5);
                    Game.player.setFrame(1);
                }
            }

        }

        // In idle, half health or less (stats[1] * 5 / 10, so 250 of 500) starts the
        // transformation on frame 8; after enraging, zero health starts death on frame 13.
        if (actionID == 1) {
            if (stats[0] <= 0 && enraged) {
                cooldown2 = 0;
                setAction(4);
                setFrame(13);
            } else if (stats[0] <= (stats[1] * 5) / 10 && !enraged) {
                setAction(4);
                setFrame(8);
            }
        }

        if (3 == actionID && animation.hasFlag(4)) {
            clearFlags(-2147483640);
        }

        // When action 3 ends, the AI reappears 50 pixels left or right of the camera centre,
        // facing inward. The shift binds after the minus, so centerX 120 gives (120 - 50) << 8 =
        // 17920.
        if (3 == actionID && animation.hasFlag(4)) {
            clearFlags(-2147483640);
            if (!enraged) {
                setAction(2);
                setFrame(4);
            } else {
                setAction(2);
                setFrame(10);
            }

            // A roll above 50 places it on the left facing 1; otherwise on the right facing -1.
            if (ImageLoader.randomBetween(0, 100) > 50) {
                setFacing(1);
                xPos = Camera.centerX - 50 << 8;
            } else {
                setFacing(-1);
                xPos = Camera.centerX + 50 << 8;
            }

            idleCounter = 0;
        }

        // Consumes the flag set in action 5: the actor with id getField(16407) gets its flags
        // adjusted, saved to its field 2, and is placed at the player's position.
        if (spawnPending) {
            spawnPending = false;
            GameActor spawned = Game.getActor(getField(16407));

            spawned.addFlags(-2147483640);
            spawned.clearFlags(-2147483646);
            spawned.clearFlags(-2147483616);
            spawned.writeField((short) 2, spawned.flags);
            spawned.yPos = Game.player.yPos;
            spawned.xPos = Game.player.xPos;
        }

        // The player's weapon is cleared only once cooldown2 has counted down to zero.
        if (cooldown2 > 0) {
            cooldown2--;
        } else if (Game.player.stats[37] != 0) {
            Game.player.setWeapon(0, false);
        }

        switch (actionID) {
            case 0: {
                if (animation.hasFlag(4)) {
                    break;
                }

                return;
            }
            // Idle: during idleCounter the height is held at pixel 160 (40960) or 208 (53248) when
            // enraged. The enraged idle sometimes switches to frame 10 and may flip.
            case 1: {
                addFlags(-2147483640);
                // Each idle update counts down; the attack roll happens only once the counter is
                // zero and the animation reports flag 4.
                if (idleCounter > 0) {
                    if (!enraged) {
                        this.yPos = 40960;
                    } else {
                        this.yPos = 53248;
                    }
                    idleCounter--;

                    if (animation.hasFlag(4)) {
                        if (!enraged) {
                            setAction(1);
                            setFrame(2);
                        } else {
                            setAction(1);
                            setFrame(9);

                            if (ImageLoader.chance(20)) {
                                setAction(1);
                                setFrame(10);
                                if (ImageLoader.chance(50)) {
                                    flip();
                                }
                            }
                        }
                    }
                } else if (animation.hasFlag(4)) {
                    int roll = ImageLoader.randomBetween(0, 100);

                    if (!enraged) {
                        if (roll < 30) {
                            setAction(5);
                            setFrame(5);
                        } else if (roll < 60) {
                            setAction(6);
                            setFrame(6);
                        } else {
                            setAction(3);
                            setFrame(3);
                        }
                    } else if (roll < 30) {
                        setAction(5);
                        setFrame(11);
                    } else if (roll < 60) {
                        setAction(6);
                        setFrame(12);
                    } else {
                        setAction(3);
                        setFrame(10);
                    }

                    return;
                } else {
                    return;
                }
                break;
            }
            // Action 2 returns to the idle frame of the current phase when its animation ends.
            case 2: {
                addFlags(-2147483640);
                if (animation.hasFlag(4)) {
                    if (!enraged) {
                        setAction(1);
                        setFrame(2);
                    } else {
                        setAction(1);
                        setFrame(9);
                    }
                }

                return;
            }
            // Repeats the exit from action 3 in the checks above, without the teleport.
            case 3: {
                if (animation.hasFlag(4)) {
                    clearFlags(-2147483640);
                    if (!enraged) {
                        setAction(2);
                        setFrame(4);
                    } else {
                        setAction(2);
                        setFrame(10);
                    }

                    return;
                }

                return;
            }
            // Before enraging, the end of this animation enters the enraged phase with a 50-update
            // idle. Afterward it is death: flags 1075838976 are set when the animation ends and
            // removal follows on the next update.
            case 4: {
                if (!enraged) {
                    if (animation.hasFlag(4)) {
                        enraged = true;
                        setAction(1);
                        setFrame(9);
                        idleCounter = 50;
                    }
                    return;
                } else if (hasFlag(1075838976)) {
                    clearFlags(-2147483640);
                    removeFromWorld(false);
                }
                if (animation != null) {
                    if (!animation.hasFlag(4)) {
                        return;
                    }
                }
                addFlags(1075838976);
                break;
            }
            // Before enraging, this attack requests the move handled by spawnPending. Enraged, the
            // AI bounces between Camera.left and Camera.left + 61440, 240 pixels to the right,
            // while jumping and hitting on front overlap.
            case 5: {
                if (!enraged) {
                    if (canAttackNow()) {
                        spawnPending = true;
                    }
                } else {
                    if (((xPos <= Camera.left && velX < 0) || (xPos >= Camera.left + 61440 && velX > 0))) {
                        flip();
                    }

                    jump();
                    if (canAttackNow()) {
                        if (overlapsActorFront(Game.player)) {
                            // Enraged damage is 3 percent of the player's max health: 1000 gives
                            // 30.
                            if (Game.player.applyAttackHit((Game.player.stats[1] * 3) / 100)) {
                                Game.player.setFrame(0);
                            }
                        }
                    }
                }

                if (animation.hasFlag(4)) {
                    if (!enraged) {
                        setAction(1);
                        setFrame(2);
                    } else {
                        setAction(1);
                        setFrame(9);
                    }

                    idleCounter = 50;
                    return;
                }

                return;
            }
            // Before enraging, front overlap when canAttackNow allows hands an unarmed player a
            // random weapon from randomBetween(1, 3) and starts the 70-update cooldown2; enraged,
            // it bounces like action 5.
            case 6: {
                if (!enraged) {
                    if (canAttackNow()) {
                        if (overlapsActorFront(Game.player)) {
                            if (Game.player.stats[37] == 0) {
                                Game.player.setWeapon(ImageLoader.randomBetween(1, 3), false);
                            }
                            // Set even when the player already had a weapon.
                            cooldown2 = 70;
                        }                        
                    }
                } else {
                    if (((xPos <= Camera.left && velX < 0) || (xPos >= Camera.left + 61440 && velX > 0))) {
                        flip();
                    }
                    jump();
                }

                if (animation.hasFlag(4)) {
                    if (!enraged) {
                        setAction(1);
                        setFrame(2);
                    } else {
                        setAction(1);
                        setFrame(9);
                    }
                    idleCounter = 70;
                }
                break;
            }
            default: {
                break;
            }
        }

        return;
    }

    /**
     * Walks the active actor list from Game.activeHead through Game.nextActor until -1. For each
     * other actor with animation flag 32, pendingX is added to velX, then kept if checkContact
     * finds contact and removed if not.
     */
    public final void onTick() {
        for (int idx = Game.activeHead; idx != -1; idx = Game.nextActor[idx]) {
            GameActor obj = Game.actors[idx];
            if (obj != this) {
                // Actors without animation flag 32 are skipped.
                if (obj.hasAnimFlag(32)) {
                    if (pendingX != 0) {
                        velX += pendingX;
                    }
                    if (obj != this) {
                        if (checkContact(obj)) {
                            applyContact();
                        } else {
                            // Undoes the pendingX added above, so velX is unchanged when there is
                            // no contact.
                            velX -= pendingX;
                        }
                    }
                }
            } else {
                continue;
            }
        }
    }

    /**
     * Fills current and max health (stats[0] and stats[1]), the damage stats[4] passed to the
     * player's applyAttackHit, and stats[5]. Level 5 gives 150 health, 40 and 10; levels not
     * listed leave the stats as they are.
     */
    private void setStatsByLevel(int level) {
        switch (level) {
            case 1: {
                stats[1] = stats[0] = 30;
                stats[4] = 5;
                stats[5] = 0;
                break;
            }
            case 2: {
                stats[1] = stats[0] = 10;
                stats[4] = 20;
                stats[5] = 0;
                break;
            }
            case 3: {
                stats[1] = stats[0] = 50;
                stats[4] = 10;
                stats[5] = 5;
                break;
            }
            case 4: {
                stats[1] = stats[0] = 80;
                stats[4] = 30;
                stats[5] = 5;
                break;
            }
            case 5: {
                stats[1] = stats[0] = 150;
                stats[4] = 40;
                stats[5] = 10;
                break;
            }
            case 6: {
                stats[1] = stats[0] = 200;
                stats[4] = 50;
                stats[5] = 12;
                break;
            }
            case 7: {
                stats[1] = stats[0] = 200;
                stats[4] = 65;
                stats[5] = 15;
                break;
            }
            case 8: {
                stats[1] = stats[0] = 380;
                stats[4] = 150;
                stats[5] = 15;
                break;
            }
            case 9: {
                stats[1] = stats[0] = 500;
                stats[4] = 130;
                stats[5] = 28;
                break;
            }
            case 10: {
                stats[1] = stats[0] = 600;
                stats[4] = 120;
                stats[5] = 30;
                break;
            }
            case 11: {
                stats[1] = stats[0] = 600;
                stats[4] = 130;
                stats[5] = 25;
                break;
            }
            case 12: {
                stats[1] = stats[0] = 650;
                stats[4] = 100;
                stats[5] = 20;
                break;
            }
            case 13: {
                stats[1] = stats[0] = 500;
                stats[4] = 130;
                stats[5] = 20;
                break;
            }
            case 14: {
                stats[1] = stats[0] = 1000;
                stats[4] = 180;
                stats[5] = 30;
                break;
            }
            case 15: {
                stats[1] = stats[0] = 2000;
                stats[4] = 170;
                stats[5] = 30;
                break;
            }
            case 16: {
                stats[1] = stats[0] = 80000;
                stats[4] = 250;
                stats[5] = 0;
                break;
            }
            case 17: {
                stats[1] = stats[0] = 90000;
                stats[4] = 250;
                stats[5] = 0;
                break;
            }
            case 18: {
                stats[1] = stats[0] = 100000;
                stats[4] = 300;
                stats[5] = 0;
                break;
            }
            case 19: {
                stats[1] = stats[0] = 150000;
                stats[4] = 350;
                stats[5] = 0;
                break;
            }
            case 20: {
                stats[1] = stats[0] = 200000;
                stats[4] = 350;
                stats[5] = 0;
                break;
            }
            case 100: {
                stats[1] = stats[0] = 100;
                stats[4] = 100;
                stats[5] = 99;
                break;
            }
            case 101: {
                stats[1] = stats[0] = 100;
                stats[4] = 100;
                stats[5] = 0;
                break;
            }
            case 102: {
                stats[1] = stats[0] = 500;
                stats[4] = 20;
                stats[5] = 10;
                break;
            }
            default: {
                break;
            }
        }

        return;
    }

}
