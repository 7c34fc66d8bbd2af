/*
 * Runs the player character each frame and keeps its inventory. shouldUpdate applies hazard
 * damage, level-ups and physics, then calls updateState, which moves between actions through
 * setAction or enterAction plus setFrame, driven by InputState key masks. The combo attack keeps
 * its state in static fields (pendingMask, comboStep, activeIndex, comboType) and in comboTimer;
 * readComboInput, tryAttack and advanceCombo must see the same values. Equipment instances live in
 * itemsByKey and stacked consumables in bagItems; equip and unequip add and subtract item bonuses
 * directly in stats. draw layers the status, the hurt flash, the rope line and the landing effect
 * around the sprite.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * Player actor. Per-frame logic in updateState dispatches on stats[37] (the equipped form 0..7),
 * and within each form on this.actionID and this.frame. Many fields are static, so only one
 * PlayScene is expected to be live at a time.
 */
public final class PlayScene extends GameActor implements Constants {
    public static boolean hasDropped = false;
    public static boolean isShaking = false;
    public static boolean tutorialActive = false;
    /**
     * Asks handleTutorialStep to move the tutorial on by 30 on its next run. handleTutorialStep
     * sets it for steps 4 and 6 as soon as their key is pressed; updateLanding, updateAttack and
     * updateSkill2 set it for steps 2, 5 and 9 when those actions finish.
     */
    public static boolean isSkipping = false;
    /**
     * Set once the key a tutorial step asks for has been pressed. While it is false and no key is
     * down, handleTutorialStep blocks the whole frame.
     */
    public static boolean tutorialKeyPressed = false;
    /**
     * Cleared by updateDead when the death animation ends. While it is true, updateShake leaves a
     * non-zero shakeFrames alone instead of zeroing it.
     */
    private static boolean pendingExit = false;
    /**
     * Counts draws while isShaking is set. updateShake reads it before incrementing, so the shake
     * ends on the eleventh draw, when it reads 10.
     */
    private static int shakeFrames = 0;
    /**
     * Tile under the feet as computed in updateLanding: pixel position divided by the 16-pixel
     * tile size, with y taken one pixel below the feet.
     */
    private static int tileX;
    private static int tileY;

    /**
     * Frames left to continue the combo. readComboInput counts it down by one per call and sets -1
     * on a match; startCombo and advanceCombo reload it to 12. When tryAttack finds it at or below
     * 0, the combo starts over.
     */
    public int comboTimer;
    /**
     * Key mask required at each combo step. Rows are combo indexes 0..2, which are the bit
     * positions of comboType 1, 2 and 4; columns are comboStep values. Every entry is 0x4000, the
     * same mask tryAttack reads as the attack key.
     */
    public static final int[][] chanceTable = new int[][] {
        new int[] { 0x4000, 0x4000, 0x4000 }, new int[] { 0x4000, 0x4000, 0x4000 }, new int[] { 0x4000, 0x4000, 0x4000 }
    };
    /**
     * Animation frame played at each combo step, laid out like chanceTable: combo 0 plays 19, 20,
     * 21, combo 1 plays 22..24 and combo 2 plays 25..27.
     */
    public static final int[][] actionTable = new int[][] { new int[] { 19, 20, 21 }, new int[] { 22, 23, 24 }, new int[] { 25, 26, 27 } };
    public static final int chanceCount = PlayScene.chanceTable.length;
    /**
     * Bit i set means combo i can still continue. startCombo sets the comboType bit, or every bit
     * for -1; readComboInput clears combos ruled out at a step, and advanceCombo clears the bit of
     * a combo that has played its last step.
     */
    public static int pendingMask;
    /**
     * Next step of the running combo, 0..3. After it reaches 3, the next tryAttack rolls for a
     * finisher frame.
     */
    public static byte comboStep;
    public static int comboType;
    /**
     * Row of the combo whose key was pressed but whose frame has not been played yet, or -1. Set
     * by readComboInput; used and reset to -1 by advanceCombo.
     */
    public static int activeIndex;
    public static boolean isTransitioning;
    /**
     * Set to 100 by consume for item type 10, and zeroed by reset.
     */
    public int bonusTimer;

    /**
     * Gates trySpecial. setWeapon sets it true only when the new sprite is animID 0, and false for
     * every other sprite.
     */
    public boolean isIdle;

    public Animation overlayAnim;

    /**
     * Fixed-point position the player is moved back to when a death action ends with HP still
     * above 0.
     */
    public static int savedX = 0;

    public static int savedY = 0;

    /**
     * Frames left under a time limit. updateState reloads it from CraftMenu.timeLimit and counts
     * it down once per frame.
     */
    public int timeLeft;

    public static boolean isBlinking;
    /**
     * updateBlink reads it before incrementing and ends the blink once it exceeds 10, that is, on
     * the twelfth draw.
     */
    public static int blinkTimer;

    /**
     * Fixed-point y where the current fall began. enterAction compares it with yPos to pick the
     * landing frame.
     */
    public int fallStartY;

    public int flashTimer2;

    /**
     * True while the player is on a rope in form 5. ropeX and ropeY then hold the fixed-point
     * anchor the climb moves toward, which draw also uses as the end of the rope line.
     */
    public static boolean isClimbing = false;

    public static int ropeX = 0;
    public static int ropeY = 0;

    /**
     * Fall height, in tiles, above which form 0 lands with the alternate frame. 7 tiles is 112
     * pixels.
     */
    public static byte stepLimit = 7;
    /**
     * Shared frame counter for stamina drain and regeneration in updateStamina; it is reset
     * whenever a point is taken or given back.
     */
    public static int tickCounter;
    /**
     * Frames the high-jump key has been held; updateStand zeroes it before action 20 starts.
     */
    private static short holdFrames;
    /**
     * Set true by updateWalk before scanning creatures, and cleared when any Creature is in
     * contact. The form branches of updateState only clear it.
     */
    public boolean isPathClear;
    /**
     * Equipment instances keyed by the decimal string of Entity.getKey(). addEquipment sets each
     * entry's info[2] to 1.
     */
    public static Hashtable itemsByKey = new Hashtable(); // 装备背包
    /**
     * Stacked consumables, also keyed by decimal string. info[2] holds the stack count, capped at
     * 999 by addItem.
     */
    public static Hashtable bagItems = new Hashtable(); // 物品背包，同类物品叠加计数
    /**
     * Last serial handed out by addEquipment. Starting at -1 makes the first item's serial 0.
     */
    public static int nextItemSerial = -1;
    /**
     * Number of equipment entries: addEquipment increments it and removeEquipment decrements it.
     */
    public static int bagCount = 0;
    /**
     * Two fixed slots that resetStats fills with default entities.
     */
    public Entity[] equipSlots = new Entity[2];

    /**
     * Returns the actor to a standing state without touching stats or bags. It ORs 0x1000001 into
     * moveFlags, reapplies attributes, enters action 0 with its default frame, and clears the
     * effect, timers, transition and debug state.
     */
    public final void reset() {
        super.reset();
        moveFlags |= 0x1000001;
        applyAttributes();
        enterAction(0, -1, true);
        effectAnim = null;
        GameActor.debugFlag = false;
        PlayScene.isTransitioning = false;
        PlayScene.tickCounter = 0;
        this.isIdle = true;
        flashTimer2 = 0;
        this.bonusTimer = 0;
        this.timeLeft = 0;
    }

    /**
     * Starts a fresh character. It empties both bags, zeroes every stat, writes the base values,
     * and only then calls levelUp(1), so the level-up works from those bases rather than from
     * zero.
     */
    public final void resetStats() {
        itemsByKey.clear();
        bagItems.clear();
        nextItemSerial = -1;
        bagCount = 0;
        equipSlots = new Entity[2];
        for (int i = 0; i < stats.length; i++) {
            this.stats[i] = (short) 0;
        }

        this.stats[41] = (short) 1;

        // Slots 20..24 use -1 to mean "nothing equipped" (see equip and unequip). Note that the
        // loop further down sets 20..23 to 0, which overrides these values.
        this.stats[21] = (short) -1;
        this.stats[22] = (short) -1;
        this.stats[20] = (short) -1;
        this.stats[24] = (short) -1;
        this.stats[27] = (short) -1;
        this.stats[31] = (short) 1;
        this.stats[33] = (short) 1;
        this.stats[34] = (short) 0;

        // -------------生命值-------------
        stats[0] = (short) (stats[1] = (short) 300);

        // ---------体力-----------
        stats[2] = (short) (stats[3] = (short) 100);

        // ---------攻击力-----------
        stats[4] = (short) 18;

        // ---------防御力-----------
        stats[5] = (short) 2;

        stats[11] = (short) 0;

        stats[6] = (short) 15;

        stats[14] = 0;

        // Finisher bonus. tryAttack allows a finisher when a roll of 0..99 is at most 20 plus this
        // value, so 2 here makes a roll of 0..22 succeed, 23 of 100 outcomes.
        this.stats[24] = (short) 2;

        // Runs after the base stats are written and before form 0 is forced and the forge slots
        // are cleared.
        this.levelUp(1);

        // Clearing locked stops drawLandingEffect and drawLandingOverlay from running.
        locked = false;
        // 清空信息
        messages.removeAllElements();

        // 重置武器状态
        stats[37] = 0;

        // Clears stats 20..23, the forge levels, so isEquipped and the slot checks in equip compare
        // against 0 from here on; stats[24] keeps the proc bonus set above.
        for (int i = 0; i < 4; i++) {
            stats[20 + i] = 0;
        }
        // Default entities for the two fixed slots, created from row 0 of GameData.monsterBoxIndex.
        Entity weapon = Entity.create(2, GameData.monsterBoxIndex[0][3]);
        equipSlots[0] = weapon;
        Entity armor = Entity.create(2, GameData.monsterBoxIndex[0][5]);
        equipSlots[1] = armor;

        stats[38] = 0;
        stats[39] = 0;
        tickCounter = 0;
    }

    /**
     * Switches the player to form v. It picks the sprite set (0 to 0, 1 to 46, 2 to 47, 3 to 22, 5
     * to 43, 6 to 48, 7 to 44; 4 or any other value keeps the current animID), rebuilds the
     * animation at the current pixel position and leaves any rope.
     */
    public final void setWeapon(int v, boolean flag) {
        if (v == 0) {
            this.animID = 0;
        } else if (v == 1) {
            this.animID = 46;
        } else if (v == 2) {
            this.animID = 47;
        } else if (v == 3) {
            this.animID = 22;
        } else if (v != 4) {
            if (v == 5) {
                this.animID = 43;
            } else if (v == 6) {
                this.animID = 48;
            } else if (v == 7) {
                this.animID = 44;
            }
        }

        // Animation coordinates are whole pixels, so the fixed-point position is shifted right by
        // 8; for example, xPos 40960 becomes x 160.
        this.animation = new Animation(Anim.animations[this.animID], xPos >> 8, yPos >> 8);
        this.scratch = this.animation.model.snapshotScratch();
        this.enterAction(0, -1, false);
        isClimbing = false;
        PlayScene.ropeY = 0;
        PlayScene.ropeX = 0;
        // A transition plays only when the form really changes. With flag=true it enters action 4
        // and its form-specific frame; with flag=false it plays action 14, which each form's
        // branch of updateState ends by returning to standing at frame 4.
        if (this.stats[37] != v) {
            this.stats[37] = (short) v;
            if (flag) {
                this.enterAction(4, -1, true);
            } else {
                this.enterAction(14, -1, false);
                // Every case from 0 to 7 sets frame 4, so the switch behaves the same as
                // setFrame(4) for any form in that range.
                switch (v) {
                    case 0:
                        this.setFrame(4);
                        break;
                    case 1:
                        this.setFrame(4);
                        break;
                    case 2:
                        this.setFrame(4);
                        break;
                    case 3:
                        this.setFrame(4);
                        break;
                    case 4:
                        this.setFrame(4);
                        break;
                    case 5:
                        this.setFrame(4);
                        break;
                    case 6:
                        this.setFrame(4);
                        break;
                    case 7:
                        this.setFrame(4);
                        break;
                    default:
                        break;
                }
            }
            // Returning to sprite 0 re-enables trySpecial through isIdle. Any other sprite also
            // zeroes stats[38] and turns trySpecial off.
            if (this.animID == 0) {
                this.cooldown = 0;
                this.isIdle = true;
                return;
            }
            this.stats[38] = 0;
            this.cooldown = 0;
            this.isIdle = false;
        }
    }

    /**
     * Makes this player share other's stats array and equipSlots array by reference, so a later
     * change made through either object shows in both. The two bags are static and are already
     * shared.
     */
    public final void copyFrom(PlayScene other) {
        itemsByKey = PlayScene.itemsByKey;
        bagItems = PlayScene.bagItems;
        equipSlots = other.equipSlots;
        this.stats = other.stats;
        new StringBuffer().append(this.stats[19]).append("").toString();
        PlayScene.itemsByKey.get(new StringBuffer().append(this.stats[20]).append("").toString());
    }

    public final boolean setAction(int v) {
        // A fall is measured from where the player left the ground.
        if (v == 6 && this.actionID != 6) {
            this.fallStartY = this.yPos;
        }
        super.setAction(v);
        // Bit 0 of moveFlags is set only for actions 0, 2 and 18 while no target is held. Any
        // other action, or any action while standing on a target, clears it.
        if (v != 0 && v != 2 && v != 18 || this.target != null) {
            this.moveFlags &= ~1;
        } else {
            this.moveFlags |= 1;
        }

        // keyBits is reset to 1548 on every action change, whatever the action.
        this.keyBits = 1548;
        return true;
    }

    /**
     * Sets action i. With flag=true it also picks the default frame for form 0 from
     * Constants.actionIds, and sets animFlag on the animation unless it is -1. With flag=false the
     * caller must call setFrame itself.
     */
    public final boolean enterAction(int i, int animFlag, boolean flag) {
        this.setAction(i);
        if (flag) {
            if (animFlag != -1) {
                this.animation.setFlag(animFlag);
            }

            // Form 0 takes its default frame from Constants.actionIds[i]. For actions 4, 6 and 10,
            // forms 1..5 and forms 6..7 use fixed frames instead, the same frames their branches
            // in updateState check.
            switch (i) {
                case 0:
                    this.setFrame(Constants.actionIds[0][0]);
                    break;
                case 2:
                    this.setFrame(Constants.actionIds[2][0]);
                    break;
                case 4:
                    if (this.stats[37] >= 1 && this.stats[37] <= 5) {
                        this.setFrame(13);
                    } else if (this.stats[37] > 5) {
                        this.setFrame(21);
                    } else {
                        this.setFrame(Constants.actionIds[4][0]);
                    }
                    // The death entry sets animation flag 8 in addition to any animFlag the caller
                    // passed.
                    this.animation.setFlag(8);
                    break;
                case 5:
                    this.setFrame(Constants.actionIds[5][0]);
                    break;
                case 6:
                    if (this.stats[37] >= 1 && this.stats[37] <= 5) {
                        this.setFrame(7);
                        break;
                    }
                    if (this.stats[37] > 5) {
                        this.setFrame(16);
                        break;
                    }
                    this.setFrame(Constants.actionIds[6][1]);
                    break;
                case 9:
                    this.setFrame(Constants.actionIds[9][0]);
                    break;
                case 10:
                    if (this.stats[37] >= 1 && this.stats[37] <= 5) {
                        this.setFrame(8);
                        break;
                    }
                    if (this.stats[37] > 5) {
                        this.setFrame(16);
                        break;
                    }
                    // 下落高度超过 stepLimit 格时使用另一种落地动作
                    if (this.yPos - this.fallStartY > (stepLimit * 16) << 8) {
                        this.setFrame(Constants.actionIds[10][1]);
                        break;
                    }
                    this.setFrame(Constants.actionIds[10][0]);
                    break;
                case 13:
                    // Action 13 uses the frame in column 12 of the attack row, the same frame
                    // trySpecial sets after calling enterAction with flag=false.
                    this.setFrame(Constants.actionIds[3][12]);
                    break;
                case 15:
                    this.setFrame(Constants.actionIds[15][0]);
                    break;
                case 20:
                    this.setFrame(Constants.actionIds[20][0]);
                    break;
                default:
                    break;
            }
        }

        return true;
    }

    /**
     * Key mask for moving forward (true) or back (false) relative to the flag tested with
     * -2147483647. With that flag clear, forward is 8 and back is 4; with it set, the two swap.
     */
    public final int horizontalKey(boolean forward) {
        return forward ^ this.hasFlag(-2147483647) ? 8 : 4;
    }

    /**
     * Diagonal key mask. With the same flag clear, forward gives 64 and back gives 32; with it
     * set, forward gives 32 and back gives 64.
     */
    public final int diagonalKey(boolean forward) {
        return (forward == this.hasFlag(-2147483647)) ? 32 : 64;
    }

    /**
     * Per-frame input and action logic, called by shouldUpdate after applyPhysics so the floor and
     * ceiling results are current. The skip flag, the tutorial gate and combo input come first and
     * can end the frame. The menu key, stamina and time limit then apply to every form before one
     * form block handles the current action.
     */
    private void updateState() {
        // Consumes a one-frame skip requested through Enemy.skipFrame; nothing else, including
        // stamina, runs that frame.
        if (Enemy.skipFrame) {
            Enemy.skipFrame = false;
            return;
        }

        // While action 15 plays, all input is dropped before anything reads it.
        if (this.actionID == 15) {
            InputState.reset();
        }
        if (this.handleTutorialStep()) {
            return;
        }

        // Runs every frame, not only when attacking. A press made during an attack animation is
        // buffered in activeIndex, and updateAttack plays it through advanceCombo when the
        // animation ends.
        this.readComboInput();

        // Key 1024 opens the craft menu in mode 2 through scene 20, but the rest of this frame
        // still runs.
        if (InputState.pressed(1024)) {
            Game.switchScene(20);
            CraftMenu.open(2);
        }
        this.updateStamina();

        // Picks up a new limit from Battle.counters[5]. timeLeft is only reloaded when the
        // value changes, so a steady value counts down once.
        if (CraftMenu.timeLimit != Battle.counters[5]) {
            CraftMenu.timeLimit = Battle.counters[5];
            if (CraftMenu.timeLimit > 1) {
                Game.player.timeLeft = CraftMenu.timeLimit;
            }
        }
        // Once the limit is above 1, the clock drops by one each frame. At 0, HP is zeroed and the
        // death action starts; the actionID 4 check keeps that from repeating.
        if (CraftMenu.timeLimit > 1) {
            if (Game.player.timeLeft > 0) {
                Game.player.timeLeft--;
            } else if (this.actionID != 4) {
                stats[0] = 0;
                this.enterAction(4, -1, true);
            }
        }
        // -----------武器开关----------
        if (this.stats[37] != 0 && InputState.pressed(256) && Battle.counters[7] > 0) {
            this.setWeapon(0, false);
        }
        // ---------无武器----------
        if (this.stats[37] == 0 && this.animID == 0) {
            // A counters[9] of 1 opens the craft menu in advanced mode and any higher value opens
            // it in normal mode. Zeroing the counter afterwards makes the menu open once per
            // request.
            if (Battle.counters[9] >= 1) {
                CraftMenu.advancedMode = (Battle.counters[9] == 1);
                Game.switchScene(20);
                CraftMenu.open(1);
                Battle.counters[9] = 0;
            }

            handleHotkey(this.pollHotkey());
            switch (this.actionID) {
                case 0: // 站立
                    updateStand();
                    break;
                case 2: // 移动
                    updateWalk();
                    break;
                case 3: // 地面攻击
                    updateAttack();
                    break;
                case 4: // 死亡
                    this.updateDead();
                    break;
                case 5: // 浮空
                    updateFloat();
                    break;
                case 6: // 下落
                    updateFall();
                    break;
                case 9: // 防御
                    updateGuard();
                    break;
                case 10: // 落地
                    updateLanding();
                    break;
                // Actions 12 and 13 pin cooldown at 2 on every frame of the skill. The skill's
                // end, in updateStand or updateSkill2, sets it back to 0.
                case 12:
                    cooldown = 2;
                    updateSkill1();
                    break;
                case 13:
                    cooldown = 2;
                    updateSkill2();
                    break;
                case 14:
                    updateWaitAnim();
                    break;
                case 15:
                    updateDetox();
                    break;
                case 20:
                    updateHighJump();
                    break;
                default:
                    break;
            }
            return;
        }
        // ---------------------装备武器 1~4-----------------------------------
        if (this.stats[37] >= 1 && this.stats[37] <= 4) {
            handleHotkey(this.pollHotkey());

            if (this.actionID == 14) {
                if (this.animation.hasFlag(4)) {
                    this.enterAction(0, -1, false);
                    this.setFrame(4);
                }
                return;
            }

            // Reacts to flag 1074790400, which checkAttackHits sets on actors it hits. With no HP
            // left it goes through setActionDelayed into action 4 at frame 13 with cooldown 6;
            // otherwise it enters action 5. Upward speed is stopped and the flag is cleared, so
            // each hit is handled once.
            if (this.hasFlag(1074790400)) {
                if (stats[0] <= 0) {
                    this.setActionDelayed(4, false);
                    this.setFrame(13);
                    this.cooldown = 6;
                } else {
                    this.setAction(5);
                }

                if (this.velY <= 0) {
                    this.velY = 0;
                }
                this.clearFlags(1074790400);
                this.animation.clearFlag(4);
                this.animation.setFlag(8);
            }

            // Walking off a ledge with no floor and no target starts a fall at frame 8, except
            // while already falling, recoiling or dying.
            if (this.actionID != 6 && this.actionID != 5 && this.actionID != 4 && !this.floorHit && this.target == null) {
                this.suspended = true;
                this.setAction(6);
                this.setFrame(8);
                return;
            }

            // Map cells are 16 pixels. For example, xPos 40960 is 160 px, so column 10. The row is
            // sampled one pixel below the feet so that standing exactly on a tile edge reads the
            // tile underneath.
            int mapX = (xPos >> 8) / 16;
            int mapY = ((this.yPos >> 8) + 1) / 16;

            // On tile 17, key 2 drops the player through: yPos grows by 1 << 12 = 4096, which is
            // 16 px or one tile, and a fall starts.
            if (TileMap.level.getTile(mapX, mapY) == 17) {
                if (InputState.pressed(2)) {
                    this.onGround = false;
                    this.yPos += 1 << 12;
                    this.suspended = true;
                    this.setAction(6);
                    this.setFrame(8);
                    return;
                }
            } else if (TileMap.level.getTile(mapX, mapY) == 13) {
                this.setAction(4);
                this.setFrame(13);
                this.animation.setFlag(8);
            }

            switch (this.actionID) {
                case 0: // 站立
                    tryTurn();
                    // Walking starts only from the settled standing frame 4.
                    if (this.frame == 4 && InputState.pressed(this.horizontalKey(true))) {
                        this.enterAction(2, -1, false);
                        this.setFrame(5);
                    }
                    break;
                case 2: // 移动
                    this.animTimer++;
                    // Stops at the first Creature that checkContact reports. This branch only
                    // clears isPathClear and never sets it.
                    for (int idx = Game.activeHead; idx != -1; idx = Game.nextActor[idx]) {
                        GameActor creature;
                        if ((creature = Game.actors[idx]) instanceof Creature && checkContact(creature)) {
                            this.isPathClear = false;
                            break;
                        }
                    }
                    if (Camera.pendingFlag) {
                        this.hasFlag(Camera.pendingValue);
                    }
                    // In the walk frame, releasing forward after more than 8 walk frames plays the
                    // slide frame 6 and resets the counter; a shorter walk stops at once.
                    if (this.frame == 5) {
                        if (!InputState.held(this.horizontalKey(true))) {
                            // 滑步
                            if (this.animTimer > 8) {
                                this.animTimer = 0;
                                this.setFrame(6);
                                return;
                            }
                            this.enterAction(0, -1, false);
                            this.setFrame(4);
                            return;
                        }
                        break;
                    }
                    if (this.frame == 6 && this.animation.hasFlag(4)) {
                        this.enterAction(0, -1, false);
                        this.setFrame(4);
                    }
                    break;
                case 4: // 死亡
                    // With HP gone, the death frame plays out, then isTransitioning is set and the
                    // player goes back to form 0 with a transition. With HP left, the player
                    // respawns at savedX and savedY once frame 13 is showing.
                    if (stats[0] <= 0) {
                        if (this.frame != 13) {
                            this.setFrame(13);
                        }
                        if (this.frame == 13 && this.animation.hasFlag(4)) {
                            PlayScene.isTransitioning = true;
                            this.setWeapon(0, true);
                        }
                        return;
                    }
                    if (this.frame == 13) {
                        this.xPos = PlayScene.savedX;
                        this.yPos = PlayScene.savedY;
                        this.enterAction(0, -1, false);
                        this.setFrame(4);
                    }
                    break;
                case 5: // 浮空
                    this.applyPhysics();
                    if (this.velY > 0) {
                        // Gravity ramps by 256 a frame up to 768, and velY gains half of it.
                        // Starting from 0 that adds 128, 256, then 384 each frame. The cap is an
                        // equality test, so it holds only when accelY moves in steps of 256.
                        this.accelY = this.accelY == 768 ? 768 : (this.accelY + 256);
                        this.velY = this.velY + (this.accelY >> 1);
                    }
                    if (this.velY <= 0 && this.ceilingHit) {
                        this.velY = 0;
                    }
                    if (this.animation.hasFlag(4)) {
                        if (stats[0] > 0) {
                            this.enterAction(0, -1, false);
                            this.setFrame(4);
                            break;
                        }
                        this.enterAction(4, -1, false);
                        this.setFrame(13);
                    }
                    break;
                case 6: // 下落
                    tryTurn();
                    if (this.velY >= 0) {
                        // While moving downward or at the apex, flag 1077936128 is set and gravity
                        // ramps as it does in action 5.
                        this.addFlags(1077936128);
                        this.accelY = this.accelY == 768 ? 768 : this.accelY + 256;
                    }
                    if (this.frame != 9) {
                        // Landing frame 9 is chosen once the floor or a target is touched. In
                        // scene 17 the player goes straight to standing instead.
                        if (this.floorHit) { // 落地
                            this.suspended = false;
                            if (Game.currentScene == 17) {
                                this.enterAction(0, -1, false);
                                this.setFrame(4);
                                return;
                            }
                            this.setFrame(9);
                            return;
                        }
                        if (this.target != null) {
                            this.suspended = false;
                            this.setFrame(9);
                            return;
                        }
                    }
                    // Holding forward in the air sets a horizontal speed of 2048, or 8 px per
                    // frame, in the facing direction.
                    if (InputState.pressed(this.horizontalKey(true)) || InputState.held(this.horizontalKey(true))) {
                        this.velX = this.getDirection() * 2048;
                    }
                    if (this.velY <= 0 && this.ceilingHit) {
                        this.velY = 0;
                    }
                    // Above 10240, which is 40 px per frame of downward speed, the camera is
                    // unlocked.
                    if (this.velY > 10240) {
                        Camera.setLocked(false);
                    }
                    // Rising frames 7 and 10 make the actor suspended once, applying physics on
                    // that first frame. At the apex (velY >= 0) they clear flag 1077936128 and
                    // switch to falling frames 8 and 11.
                    if (this.frame == 7) {
                        if (!this.suspended) {
                            this.suspended = true;
                            this.applyPhysics();
                        }
                        if (this.velY >= 0) {
                            this.clearFlags(1077936128);
                            this.setFrame(8);
                        }
                        break;
                    }
                    if (this.frame == 9) {
                        if (this.animation.hasFlag(4)) {
                            this.enterAction(0, -1, false);
                            this.setFrame(4);
                        }
                        break;
                    }
                    if (this.frame == 10) {
                        if (!this.suspended) {
                            this.suspended = true;
                            this.applyPhysics();
                        }
                        if (this.velY >= 0) {
                            this.clearFlags(1077936128);
                            this.setFrame(11);
                        }
                        break;
                    }
                    if (this.frame == 12 && this.animation.hasFlag(4)) {
                        this.enterAction(0, -1, false);
                        this.setFrame(4);
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        // ---------------------武器 5：可使用绳索-----------------------------------
        if (this.stats[37] == 5) {
            handleHotkey(this.pollHotkey());

            if (this.actionID == 14) {
                if (this.animation.hasFlag(4)) {
                    this.enterAction(0, -1, false);
                    this.setFrame(4);
                }
                return;
            }
            if (this.hasFlag(1074790400)) {
                if (stats[0] <= 0) {
                    this.enterAction(4, -1, false);
                    this.setFrame(21);
                    this.cooldown = 6;
                } else {
                    this.setAction(5);
                }

                if (this.velY <= 0) {
                    this.velY = 0;
                }
                this.clearFlags(1074790400);
                this.animation.clearFlag(4);
                this.animation.setFlag(8);
            }
            // Unlike the other forms, the row here is the feet row itself, and the checks below
            // look one tile lower at mapY + 1.
            int mapX = (xPos >> 8) / 16;
            int mapY = (this.yPos >> 8) / 16;

            // No fall starts during a rope action (7), or when the tile two rows above the feet
            // row is 17.
            if (this.actionID != 6 && this.actionID != 5 && this.actionID != 7 && this.actionID != 4 && !this.floorHit
                    && this.target == null
                    && TileMap.level.getTile(mapX, mapY - 2) != 17) {
                this.suspended = true;
                this.enterAction(6, -1, false);
                this.setFrame(16);
                return;
            }

            if (TileMap.level.getTile(mapX, mapY + 1) == 17 && this.actionID != 7) {
                if (InputState.pressed(2)) {
                    this.onGround = false;
                    this.yPos += 1 << 12;
                    this.suspended = true;
                    this.enterAction(6, -1, false);
                    this.setFrame(16);
                    return;
                }
            } else if ((TileMap.level.getTile(mapX, mapY + 1) == 13 || TileMap.level.getTile(mapX, mapY + 1) == 15)
                    && this.actionID != 4) {
                this.setAction(4);
                this.setFrame(21);
                this.animation.setFlag(8);
            }

            switch (this.actionID) {
                case 0: // 站立
                    tryTurn();
                    if (this.frame == 4) {
                        if (InputState.pressed(horizontalKey(true))) {
                            this.enterAction(2, -1, false);
                            this.setFrame(6);
                        }
                        // Key 1 while standing at frame 4, or while walking, starts the rope
                        // throw: action 7 at frame 26.
                        if (InputState.pressed(1)) {
                            this.enterAction(7, -1, false);
                            this.setFrame(26);
                        }
                    }
                    break;
                case 2: // 移动
                    this.animTimer++;
                    for (int idx = Game.activeHead; idx != -1; idx = Game.nextActor[idx]) {
                        GameActor creature;
                        if ((creature = Game.actors[idx]) instanceof Creature && checkContact(creature)) {
                            this.isPathClear = false;
                            break;
                        }
                    }
                    if (Camera.pendingFlag) {
                        this.hasFlag(Camera.pendingValue);
                    }
                    if (this.frame == 6) {
                        if (!InputState.held(this.horizontalKey(true))) {
                            // 滑步
                            if (this.animTimer > 8) {
                                this.animTimer = 0;
                                this.setFrame(7);
                                return;
                            }
                            this.enterAction(0, -1, false);
                            this.setFrame(4);
                            return;
                        }
                        if (InputState.pressed(1)) {
                            this.enterAction(7, -1, false);
                            this.setFrame(26);
                        }
                        break;
                    }
                    if (this.frame == 7 && this.animation.hasFlag(4)) {
                        this.enterAction(0, -1, false);
                        this.setFrame(4);
                    }
                    break;
                // Dying always drops the rope anchor. With HP left, the respawn at savedX and
                // savedY happens at once, without waiting for a particular frame as the other
                // forms do.
                case 4: // 死亡
                    PlayScene.isClimbing = false;
                    PlayScene.ropeY = 0;
                    PlayScene.ropeX = 0;
                    if (stats[0] <= 0) {
                        if (this.frame != 21) {
                            this.setFrame(21);
                        }
                        if (this.frame == 21 && this.animation.hasFlag(4)) {
                            PlayScene.isTransitioning = true;
                            this.setWeapon(0, true);
                        }
                        return;
                    }
                    this.xPos = PlayScene.savedX;
                    this.yPos = PlayScene.savedY;
                    this.enterAction(0, -1, false);
                    this.setFrame(4);
                    break;
                case 5: // 浮空
                    this.applyPhysics();
                    PlayScene.isClimbing = false;
                    PlayScene.ropeY = 0;
                    PlayScene.ropeX = 0;

                    if (this.velY > 0) {
                        this.accelY = this.accelY == 768 ? 768 : (this.accelY + 256);
                        this.velY = this.velY + (this.accelY >> 1);
                    }
                    if (this.velY <= 0 && this.ceilingHit) {
                        this.velY = 0;
                    }
                    if (this.animation.hasFlag(4)) {
                        if (stats[0] > 0) {
                            this.enterAction(0, -1, false);
                            this.setFrame(4);
                            break;
                        }
                        this.enterAction(4, -1, false);
                        this.setFrame(21);
                    }
                    break;
                case 6: // 下落
                    tryTurn();
                    if (this.velY >= 0) {
                        this.addFlags(1077936128);
                        this.accelY = this.accelY == 768 ? 768 : this.accelY + 256;
                    }
                    if (this.frame != 17) {
                        if (this.floorHit) { // 落地
                            this.suspended = false;
                            if (Game.currentScene == 17) {
                                this.enterAction(0, -1, false);
                                this.setFrame(4);
                                return;
                            }
                            this.setFrame(17);
                            return;
                        }
                        if (this.target != null) {
                            this.suspended = false;
                            this.setFrame(17);
                            return;
                        }
                    }
                    if (InputState.pressed(this.horizontalKey(true)) || InputState.held(this.horizontalKey(true))) {
                        this.velX = this.getDirection() * 2048;
                    }
                    // Unlike the other forms, any upward speed is zeroed in this fall, whether or
                    // not a ceiling was hit.
                    if (this.velY <= 0) {
                        this.velY = 0;
                    }
                    if (this.velY > 10240) {
                        Camera.setLocked(false);
                    }
                    if (this.frame == 16) {
                        if (!this.suspended) {
                            this.suspended = true;
                            this.applyPhysics();
                        }
                        break;
                    }
                    if (this.frame == 17 && this.animation.hasFlag(4)) {
                        this.enterAction(0, -1, false);
                        this.setFrame(4);
                    }
                    break;
                case 7: // 绳索
                    // The throw waits for its animation to end, then scans 1..9 tiles above the
                    // feet row for tile 17. The loop does not break, so the highest match wins.
                    // For a match at step 5, ropeY lies (5 - 2) * 16 = 48 px above the feet.
                    if (this.frame == 26) {
                        if (!this.animation.hasFlag(4)) {
                            return;
                        }
                        // 向上查找可攀附的绳索格
                        for (int step = 1; step < 10; step++) {
                            if (TileMap.level.getTile(mapX, mapY - step) != 0
                                    && TileMap.level.getTile(mapX, mapY - step) != -1
                                    && TileMap.level.getTile(mapX, mapY - step) != 15
                                    && TileMap.level.getTile(mapX, mapY - step) == 17) {
                                PlayScene.isClimbing = true;
                                PlayScene.ropeX = this.xPos;
                                PlayScene.ropeY = this.yPos - ((step - 2) * 16 << 8);
                            }
                        }
                        // With no tile 17 in range the throw ends in standing; otherwise climbing
                        // starts at frame 27.
                        if (!PlayScene.isClimbing) {
                            this.enterAction(0, -1, false);
                            this.setFrame(4);
                            return;
                        }
                        this.enterAction(7, -1, false);
                        this.setFrame(27);
                    }

                    // Going down the rope: if no anchor exists yet, the current position becomes
                    // the anchor. Touching a floor or a target ends the climb in standing.
                    if (this.frame == 28) {
                        if (!PlayScene.isClimbing) {
                            PlayScene.isClimbing = true;
                            PlayScene.ropeX = this.xPos;
                            PlayScene.ropeY = this.yPos;
                        }
                        if (this.floorHit) {
                            PlayScene.isClimbing = false;
                            PlayScene.ropeY = 0;
                            PlayScene.ropeX = 0;
                            this.enterAction(0, -1, false);
                            this.setFrame(4);
                            return;
                        }
                        if (this.target != null) {
                            PlayScene.isClimbing = false;
                            PlayScene.ropeY = 0;
                            PlayScene.ropeX = 0;
                            this.enterAction(0, -1, false);
                            this.setFrame(4);
                            return;
                        }
                    }

                    if (PlayScene.isClimbing) {
                        if (this.frame == 27) {
                            if (InputState.pressed(2)) {
                                this.setFrame(28);
                                return;
                            }
                            // Climbing moves up 8 px (8 << 8) per frame until yPos reaches ropeY.
                            // With the 48 px example above, that takes 6 frames. Key 2 switches to
                            // climbing down.
                            if (this.yPos > PlayScene.ropeY) {
                                this.yPos -= 8 << 8;
                                break;
                            }
                            // On arrival the player is snapped to the anchor and hangs, as action
                            // 8 at frame 29. isClimbing is cleared, so the rope line is no longer
                            // drawn.
                            PlayScene.isClimbing = false;
                            this.xPos = PlayScene.ropeX;
                            this.yPos = PlayScene.ropeY;
                            this.enterAction(8, -1, false);
                            this.setFrame(29);
                            break;
                        }
                        // Climbing down moves 8 px per frame; key 1 switches back to climbing up.
                        if (this.frame == 28) {
                            if (InputState.pressed(1)) {
                                this.setFrame(27);
                                return;
                            }
                            this.yPos += 8 << 8;
                        }
                    }
                    break;
                case 8: // 挂在绳索上
                    tryTurn();
                    if (Camera.pendingFlag) {
                        this.hasFlag(Camera.pendingValue);
                    }
                    if (this.frame == 29) {
                        if (!InputState.pressed(this.horizontalKey(true)) && !InputState.held(this.horizontalKey(true))) {
                            this.velX = 0;
                        } else {
                            // While hanging, holding forward moves the player 4 px per frame
                            // ((facing * 4) << 8 = 1024) in the facing direction; letting go stops
                            // it.
                            this.velX = this.animation.facing * 4 << 8;
                        }
                        if (InputState.pressed(2)) {
                            this.enterAction(7, -1, false);
                            this.setFrame(28);
                        }
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        // ---------------------武器 6-----------------------------------
        if (this.stats[37] == 6) {
            handleHotkey(this.pollHotkey());

            if (this.actionID == 14) {
                if (this.animation.hasFlag(4)) {
                    this.enterAction(0, -1, false);
                    this.setFrame(4);
                }
                return;
            }
            if (this.hasFlag(1074790400)) {
                if (stats[0] <= 0) {
                    this.setActionDelayed(4, false);
                    this.setFrame(21);
                    this.cooldown = 6;
                } else {
                    this.setAction(5);
                }

                if (this.velY <= 0) {
                    this.velY = 0;
                }
                this.clearFlags(1074790400);
                this.animation.clearFlag(4);
                this.animation.setFlag(8);
            }

            if (this.actionID != 6 && this.actionID != 10 && this.actionID != 5 && this.actionID != 4 && !this.floorHit
                    && this.target == null) {
                this.suspended = true;
                this.setAction(6);
                this.setFrame(16);
                return;
            }

            int mapX = (xPos >> 8) / 16;
            int mapY = ((this.yPos >> 8) + 1) / 16;

            if (TileMap.level.getTile(mapX, mapY) == 17) {
                if (InputState.pressed(2)) {
                    this.onGround = false;
                    this.yPos += 1 << 12;
                    this.suspended = true;
                    this.setAction(6);
                    this.setFrame(16);
                    return;
                }
            } else if (TileMap.level.getTile(mapX, mapY) == 13) {
                this.setAction(4);
                this.setFrame(21);
            }

            switch (this.actionID) {
                case 0: // 站立
                    tryTurn();
                    // The attack key, pressed or held, switches the action to 3 but keeps the
                    // current frame. Case 3 then forces frame 8.
                    if (InputState.pressed(16384) || InputState.held(16384)) {
                        this.setAction(3);
                    }
                    // From frame 4, forward walks, key 1 or the forward diagonal jumps, and the
                    // back diagonal turns around first and then jumps. The order of the checks
                    // decides which key wins when several are down.
                    if (this.frame == 4) {
                        if (InputState.pressed(horizontalKey(true))) {
                            this.enterAction(2, -1, false);
                            this.setFrame(6);
                        } else if (InputState.pressed(1) || InputState.held(1)) {
                            this.enterAction(6, -1, false);
                            this.setFrame(16);
                        } else if (InputState.pressed(diagonalKey(true)) || InputState.held(diagonalKey(true))) {
                            this.enterAction(6, -1, false);
                            this.setFrame(16);
                        } else if (InputState.pressed(diagonalKey(false)) || InputState.held(diagonalKey(false))) {
                            this.flip();
                            this.enterAction(6, -1, false);
                            this.setFrame(16);
                        }
                    }
                    break;
                case 2: // 移动
                    this.animTimer++;
                    for (int idx = Game.activeHead; idx != -1; idx = Game.nextActor[idx]) {
                        GameActor creature;
                        if ((creature = Game.actors[idx]) instanceof Creature && this.checkContact(creature)) {
                            this.isPathClear = false;
                            break;
                        }
                    }
                    if (Camera.pendingFlag) {
                        this.hasFlag(Camera.pendingValue);
                    }
                    if (InputState.pressed(16384) || InputState.held(16384)) {
                        this.setAction(3);
                    }
                    // Walking stops once nothing blocks the path and the horizontal speed has
                    // reached 0.
                    if (this.isPathClear && this.velX == 0) {
                        this.enterAction(0, -1, false);
                        this.setFrame(4);
                    }
                    if (this.frame == 6) {
                        if (!InputState.held(horizontalKey(true))) {
                            this.enterAction(0, -1, false);
                            this.setFrame(4);
                            return;
                        }
                        if (InputState.pressed(1) || InputState.held(1)) {
                            this.enterAction(6, -1, false);
                            this.setFrame(16);
                        } else if (InputState.pressed(diagonalKey(true)) || InputState.held(diagonalKey(true))) {
                            this.enterAction(6, -1, false);
                            this.setFrame(16);
                        } else if (InputState.pressed(diagonalKey(false)) || InputState.held(diagonalKey(false))) {
                            this.flip();
                            this.enterAction(6, -1, false);
                            this.setFrame(16);
                        }
                    }
                    break;
                // Any frame other than 8 or 9 is forced to 8. Hits are tested every frame, and the
                // attack returns to standing when its animation ends.
                case 3: // 地面攻击
                    if (this.frame != 8 && this.frame != 9) {
                        this.setFrame(8);
                    }
                    this.checkAttackHits();
                    if (this.animation.hasFlag(4)) {
                        this.enterAction(0, -1, false);
                        this.setFrame(4);
                    }
                    break;
                case 4: // 死亡
                    if (stats[0] <= 0) {
                        if (this.frame != 21) {
                            this.setFrame(21);
                        }
                        if (this.frame == 21 && this.animation.hasFlag(4)) {
                            PlayScene.isTransitioning = true;
                            this.setWeapon(0, true);
                        }
                        return;
                    }
                    if (this.frame == 21) {
                        this.xPos = PlayScene.savedX;
                        this.yPos = PlayScene.savedY;
                        this.enterAction(0, -1, false);
                        this.setFrame(4);
                    }
                    break;
                case 5: // 浮空
                    this.applyPhysics();
                    if (this.velY > 0) {
                        this.accelY = this.accelY == 768 ? 768 : (this.accelY + 256);
                        this.velY = this.velY + (this.accelY >> 1);
                    }
                    if (this.velY <= 0 && this.ceilingHit) {
                        this.velY = 0;
                    }
                    if (this.animation.hasFlag(4)) {
                        if (stats[0] > 0) {
                            this.enterAction(0, -1, false);
                            this.setFrame(4);
                            break;
                        }
                        this.enterAction(4, -1, false);
                        this.setFrame(21);
                    }
                    break;
                case 6: // 下落
                // Actions 6 and 10 share the fall code. applyPhysics runs here after the call
                // already made in shouldUpdate.
                case 10:
                    if (this.velY >= 0) {
                        this.addFlags(1077936128);
                        this.accelY = this.accelY == 768 ? 768 : this.accelY + 256;
                    }
                    this.applyPhysics();
                    if (this.frame == 16) {
                        if (this.floorHit) { // 落地
                            this.suspended = false;
                            if (Game.currentScene == 17) {
                                this.enterAction(0, -1, false);
                                this.setFrame(4);
                                return;
                            }
                            this.setFrame(17);
                            return;
                        }
                        if (this.target != null) {
                            this.suspended = false;
                            this.setFrame(17);
                            return;
                        }
                    }
                    if (this.velY <= 0 && this.ceilingHit) {
                        this.velY = 0;
                    }
                    if (this.velY > 10240) {
                        Camera.setLocked(false);
                    }
                    if (this.frame == 17 && this.animation.hasFlag(4)) {
                        this.enterAction(0, -1, false);
                        this.setFrame(4);
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        // ---------------------武器 7-----------------------------------
        if (this.stats[37] == 7) {
            handleHotkey(this.pollHotkey());

            if (this.actionID == 14) {
                if (this.animation.hasFlag(4)) {
                    this.enterAction(0, -1, false);
                    this.setFrame(4);
                }
                return;
            }
            if (this.hasFlag(1074790400)) {
                if (stats[0] <= 0) {
                    this.setActionDelayed(4, false);
                    this.setFrame(13);
                    this.cooldown = 6;
                } else {
                    this.setAction(5);
                }

                if (this.velY <= 0) {
                    this.velY = 0;
                }
                this.clearFlags(1074790400);
                this.animation.clearFlag(4);
                this.animation.setFlag(8);
            }

            if (this.actionID != 6 && this.actionID != 5 && this.actionID != 4 && !this.floorHit && this.target == null) {
                this.suspended = true;
                this.setAction(6);
                this.setFrame(16);
                return;
            }

            int mapX = (xPos >> 8) / 16;
            int mapY = ((this.yPos >> 8) + 1) / 16;

            if (TileMap.level.getTile(mapX, mapY) == 17) {
                if (InputState.pressed(2)) {
                    this.onGround = false;
                    this.yPos += 1 << 12;
                    this.suspended = true;
                    this.setAction(6);
                    this.setFrame(16);
                    return;
                }
            } else if (TileMap.level.getTile(mapX, mapY) == 13) {
                this.setAction(4);
                this.setFrame(21);
            }

            switch (this.actionID) {
                case 0: // 站立
                    tryTurn();
                    if (InputState.pressed(16384) || InputState.held(16384)) {
                        this.setAction(3);
                    }
                    if (this.frame == 4 && InputState.pressed(horizontalKey(true))) {
                        this.enterAction(2, -1, false);
                        this.setFrame(6);
                        return;
                    }
                    break;
                case 2: // 移动
                    this.animTimer++;
                    for (int idx = Game.activeHead; idx != -1; idx = Game.nextActor[idx]) {
                        GameActor creature;
                        if ((creature = Game.actors[idx]) instanceof Creature && checkContact(creature)) {
                            this.isPathClear = false;
                            break;
                        }
                    }
                    if (Camera.pendingFlag) {
                        this.hasFlag(Camera.pendingValue);
                    }
                    if (InputState.pressed(16384) || InputState.held(16384)) {
                        this.setAction(3);
                    }
                    if (this.isPathClear && this.velX == 0) {
                        this.enterAction(0, -1, false);
                        this.setFrame(4);
                    }
                    if (this.frame == 6 && !InputState.held(horizontalKey(true))) {
                        this.enterAction(0, -1, false);
                        this.setFrame(4);
                        return;
                    }
                    break;
                case 3: // 地面攻击
                    if (this.frame != 8 && this.frame != 9) {
                        this.setFrame(8);
                    }
                    this.checkAttackHits();
                    if (this.animation.hasFlag(4)) {
                        this.enterAction(0, -1, false);
                        this.setFrame(4);
                        return;
                    }
                    break;
                case 4: // 死亡
                    if (stats[0] <= 0) {
                        if (this.frame != 21) {
                            this.setFrame(21);
                        }
                        if (this.frame == 21 && this.animation.hasFlag(4)) {
                            PlayScene.isTransitioning = true;
                            this.setWeapon(0, true);
                        }
                        return;
                    }
                    if (this.frame == 21) {
                        this.xPos = PlayScene.savedX;
                        this.yPos = PlayScene.savedY;
                        this.enterAction(0, -1, false);
                        this.setFrame(4);
                    }
                    break;
                case 5: // 浮空
                    this.applyPhysics();
                    if (this.velY > 0) {
                        this.accelY = this.accelY == 768 ? 768 : (this.accelY + 256);
                        this.velY = this.velY + (this.accelY >> 1);
                    }
                    if (this.velY <= 0 && this.ceilingHit) {
                        this.velY = 0;
                    }
                    if (this.animation.hasFlag(4)) {
                        if (stats[0] > 0) {
                            this.enterAction(0, -1, false);
                            this.setFrame(4);
                            return;
                        }
                        this.enterAction(4, -1, false);
                        this.setFrame(21);
                        return;
                    }
                    break;
                case 6: // 下落
                case 10:
                    tryTurn();
                    if (this.velY >= 0) {
                        this.addFlags(1077936128);
                        this.accelY = this.accelY == 768 ? 768 : this.accelY + 256;
                    }
                    if (this.frame != 17) {
                        if (this.floorHit) { // 落地
                            this.suspended = false;
                            if (Game.currentScene == 17) {
                                this.enterAction(0, -1, false);
                                this.setFrame(4);
                                return;
                            }
                            this.setFrame(17);
                            return;
                        }
                        if (this.target != null) {
                            this.suspended = false;
                            this.setFrame(17);
                            return;
                        }
                    }
                    if (InputState.pressed(this.horizontalKey(true)) || InputState.held(this.horizontalKey(true))) {
                        this.velX = this.getDirection() * 2048;
                    }
                    if (this.velY <= 0 && this.ceilingHit) {
                        this.velY = 0;
                    }
                    if (this.velY > 10240) {
                        Camera.setLocked(false);
                    }
                    if (this.frame == 17 && this.animation.hasFlag(4)) {
                        this.enterAction(0, -1, false);
                        this.setFrame(4);
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // 教学步骤：只接受当前步骤要求的按键
    private boolean handleTutorialStep() {
        // Tutorial gate while Battle.counters[11] is in 1..29. It returns true to end the frame
        // early. Case 0 of the switch below is never reached, because the counter must be above 0,
        // and steps 14..29 leave the mask at 0.
        if (Battle.counters[11] > 0 && Battle.counters[11] < 30) {
            PlayScene.tutorialActive = true;

            int mask = 0;

            switch (Battle.counters[11]) {
                case 0:
                    mask = 0x10;
                    break;
                case 1:
                    mask = 0x20;
                    break;
                case 2:
                    mask = 1;
                    break;
                case 3:
                    mask = 0x40;
                    break;
                case 4:
                    mask = 4;
                    break;
                case 5:
                    mask = 0x4000;
                    break;
                case 6:
                    mask = 8;
                    break;
                case 7:
                    mask = 256;
                    break;
                case 8:
                    mask = 2;
                    break;
                case 9:
                    mask = 512;
                    break;
                case 10:
                    mask = 0x10;
                    break;
                case 11:
                    mask = 0x20;
                    break;
                case 12:
                    mask = 1;
                    break;
                case 13:
                    mask = 0x40;
                    break;
                default:
                    break;
            }

            // Any key other than the step's required mask is thrown away by resetting InputState,
            // and the frame ends.
            if (InputState.anyPressed()) {
                if (!InputState.pressed(mask)) {
                    InputState.reset();
                    return true;
                }
                // Steps 4 and 6 finish on the key press itself. The other steps only record the
                // press and wait for an action to set isSkipping.
                if (Battle.counters[11] == 4 || Battle.counters[11] == 6) {
                    PlayScene.isSkipping = true;
                    tutorialKeyPressed = true;
                } else {
                    PlayScene.isSkipping = false;
                    tutorialKeyPressed = true;
                }

                PlayScene.tutorialActive = false;
            } else {
                if (!PlayScene.isSkipping) {
                    // While no key is pressed, the frame is blocked until the required key has
                    // been pressed once (tutorialKeyPressed).
                    return tutorialKeyPressed ? false : true;
                }
            }
        }
        // Finishing a step adds 30. Step 4 becomes 34, which is outside 1..29, so the gate closes.
        // A result above 40, such as step 12 becoming 42, is undone unless the player is
        // suspended, so those steps complete only while in the air.
        if (PlayScene.isSkipping) {
            PlayScene.isSkipping = false;
            PlayScene.tutorialActive = false;

            Battle.counters[11] += 30;
            if (Battle.counters[11] > 40 && !this.suspended) {
                Battle.counters[11] -= 30;
            }
        }

        return false;
    }

    /**
     * Stamina runs only outside the death action. In a form other than 0 it drops by one every 5th
     * frame, so 100 stamina lasts 500 frames. In form 0 it regains one every 10th frame up to a
     * cap of 100.
     */
    public final void updateStamina() {
        if (this.actionID != 4) {
            tickCounter++;
            if (this.stats[37] != 0) { // 消耗体力
                if (this.stats[2] > 0) {
                    if (tickCounter >= 5) {
                        this.stats[2]--;
                        tickCounter = 0;
                    }
                } else {
                    // With stamina empty, the form reverts to 0 only while Battle.counters[7] is
                    // above 0; otherwise the form stays and stamina stays at 0.
                    if (Battle.counters[7] > 0) {
                        setWeapon(0, false);
                    }
                }
            } else { // 恢复体力
                if (tickCounter >= 10) {
                    this.stats[2]++;
                    tickCounter = 0;
                }
                if (this.stats[2] >= 100) {
                    this.stats[2] = 100;
                }
            }
            // HP is clamped at 0 here, so any negative value from damage reads as exactly 0
            // afterwards.
            if (this.stats[0] < 0) {
                this.stats[0] = 0;
            }
        }
    }

    /**
     * Form-0 death. With no HP, it waits for the death frame's animation to end and then flags the
     * transition. With HP left, for example after a hazard took 10%, it respawns at savedX and
     * savedY in the standing state.
     */
    private void updateDead() {
        if (this.stats[0] <= 0) {
            if (this.frame == Constants.actionIds[4][0]) {
                if (this.animation.hasFlag(4)) {
                    PlayScene.isTransitioning = true;
                    pendingExit = false;
                }
            } else {
                this.enterAction(4, -1, true);
            }
        } else if (this.frame == Constants.actionIds[4][0]) {
            this.xPos = PlayScene.savedX;
            this.yPos = PlayScene.savedY;
            this.enterAction(0, -1, true);
        }
    }

    /**
     * Leaves action 15 for standing once its only frame has finished.
     */
    private void updateDetox() {
        if (this.frame == Constants.actionIds[15][0] && this.animation.hasFlag(4)) {
            this.enterAction(0, -1, true);
        }
    }

    /**
     * Three-phase high jump: n charges while key 2048 is held, n2 rises, and n3 falls until
     * landing.
     */
    private void updateHighJump() {
        final int n = actionIds[20][0];
        final int n2 = actionIds[20][1];
        final int n3 = actionIds[20][2];
        if (this.velY > 10240) {
            Camera.setLocked(false);
        }
        if (this.frame == n) {
            if (!InputState.held(2048)) {
                this.enterAction(6, -1, true);
                return;
            }
            // 蓄力超过 24 帧后起跳
            if (++PlayScene.holdFrames > 24) {
                this.enterAction(20, -1, false);
                this.setFrame(n2);
            }
        } else if (this.frame == n2) {
            if (this.frame != n) {
                this.suspended = true;
            }
            // At the apex (velY >= 0) flag 1077936128 is cleared and the falling frame n3 takes
            // over. In n3, flag 1077936128 is set whenever velY <= 0, and checkLanding ends the
            // jump.
            if (this.velY >= 0) {
                this.clearFlags(1077936128);
                this.setFrame(n3);
            }
        } else if (this.frame == n3) {
            if (this.velY <= 0) {
                this.addFlags(1077936128);
            }
            this.checkLanding();
        }
    }

    /**
     * Returns true and enters the walk action when forward is held or pressed.
     */
    private boolean tryWalk() {
        if (!InputState.held(this.horizontalKey(true)) && !InputState.pressed(this.horizontalKey(true))) {
            return false;
        }

        this.enterAction(2, -1, true);
        return true;
    }

    /**
     * Turns around when the back key is held or pressed; it does not change the action.
     */
    private boolean tryTurn() {
        if (!InputState.held(this.horizontalKey(false)) && !InputState.pressed(this.horizontalKey(false))) {
            return false;
        }
        this.flip();
        return true;
    }

    /**
     * Key 1 jumps straight up with the default frame. Either diagonal jumps with frame
     * actionIds[6][3]; the back diagonal flips the facing first.
     */
    private boolean tryJump() {
        if (InputState.pressed(1) || InputState.held(1)) {
            this.enterAction(6, -1, true);
            return true;
        }
        if (InputState.pressed(this.diagonalKey(true)) || InputState.held(this.diagonalKey(true))) {
            this.enterAction(6, -1, false);
            this.setFrame(Constants.actionIds[6][3]);
            return true;
        }
        if (InputState.pressed(this.diagonalKey(false)) || InputState.held(this.diagonalKey(false))) {
            this.flip();
            this.enterAction(6, -1, false);
            this.setFrame(Constants.actionIds[6][3]);
            return true;
        }
        return false;
    }

    /**
     * Key 2, pressed or held, enters the guard action 9.
     */
    private boolean tryGuard() {
        if (InputState.pressed(2) || InputState.held(2)) {
            this.enterAction(9, -1, true);
            return true;
        }
        return false;
    }

    /**
     * Returns true after starting a fall when there is neither floor nor target under the player;
     * only form 0 with animID 0 also gets frame actionIds[6][2]. Only during guard (action 9) does
     * it apply the tile rules: key 2 drops through tile 17, and tile 13 starts death.
     */
    private boolean checkFalling() {
        if (!this.floorHit && this.target == null) {
            this.suspended = true;
            this.setAction(6);
            if (this.stats[37] == 0 && this.animID == 0) {
                this.setFrame(Constants.actionIds[6][2]);
            }
            return true;
        }
        final int n = (this.xPos >> 8) / 16;
        final int n2 = ((this.yPos >> 8) + 1) / 16;
        if (this.actionID == 9) {
            if (TileMap.level.getTile(n, n2) == 17) {
                if (InputState.pressed(2)) {
                    this.onGround = false;
                    this.yPos += 4096;
                    this.suspended = true;
                    this.setAction(6);
                    this.setFrame(Constants.actionIds[6][2]);
                    return true;
                }
            } else if (TileMap.level.getTile(n, n2) == 13) {
                this.setAction(4);
                this.setFrame(Constants.actionIds[4][0]);
            }
        }
        return false;
    }

    /**
     * Special attack on key 512. It requires isIdle, Game.moveFlags other than 1 and being on the
     * ground, and costs a full 100 stamina. With less, it posts the not-enough-stamina message and
     * does nothing else.
     */
    private boolean trySpecial() {
        if (!this.isIdle || Game.moveFlags == 1) {
            return false;
        }
        if (InputState.pressed(512)) {
            if (suspended) {
                return false;
            }
            if (this.stats[2] >= 100) {
                this.stats[2] -= 100;
                this.enterAction(13, -1, false);
                this.setFrame(Constants.actionIds[3][12]);
                return true;
            }
            addMessage(0, "体力不足", (byte) 1);
        }
        return false;
    }

    /**
     * Form-0 standing logic. Each check that starts another action returns, so the earlier checks
     * have priority: spikes, leaving frame 15, high jump, falling, special, skill, attack, then
     * turn, guard, jump and walk.
     */
    private void updateStand() {
        final int n = actionIds[0][0];
        // Unless debugFlag is set, spikes snap the player to spikeY (given in pixels, shifted into
        // fixed point) and start action 17.
        if (!GameActor.debugFlag && GameActor.hasSpikes) {
            this.yPos = GameActor.spikeY << 8;
            this.enterAction(17, -1, true);
        }
        if (this.frame == actionIds[15][0]) {
            this.enterAction(0, -1, true);
            return;
        }
        // The high jump needs key 2048 and Battle.counters[7] above 1. holdFrames is zeroed so
        // each charge counts from 0.
        if (InputState.pressed(2048) && Battle.counters[7] > 1) {
            PlayScene.holdFrames = 0;
            this.enterAction(20, -1, true);
            return;
        }
        if (this.checkFalling()) {
            return;
        }
        if (this.trySpecial()) {
            return;
        }
        // While the skill frame (column 13 of the attack row) plays, updateSkill1 spawns
        // projectiles. When it ends, the player returns to standing with cooldown 0.
        if (this.frame == Constants.actionIds[3][13]) {
            this.updateSkill1();
            if (this.animation.hasFlag(4)) {
                this.enterAction(0, -1, true);
                this.cooldown = 0;
            }
        }
        // Key 16 costs 30 stamina and switches to the skill frame. With less than 30, the frame
        // ends after a message.
        if (InputState.pressed(16)) {
            if (Game.player.stats[2] < 30) {
                Game.player.addMessage(0, "体力不足", (byte) 0);
                return;
            }
            Game.player.stats[2] -= 30;
            this.setFrame(Constants.actionIds[3][13]);
        }
        if (this.tryAttack()) {
            return;
        }
        // Turn, guard, jump and walk are tried only on the settled frame. tryJump and tryWalk both
        // run, so with a jump key and forward both down, the walk action from tryWalk is entered
        // last.
        if (this.frame == n && !this.tryTurn() && !this.tryGuard()) {
            this.tryJump();
            this.tryWalk();
        }
    }

    private void updateWaitAnim() {
        if (this.animation.hasFlag(4)) {
            this.enterAction(0, -1, true);
        }
    }

    /**
     * Form-0 walking. It follows the same priority as updateStand, except that starting the skill
     * ends the frame immediately.
     */
    private void updateWalk() {
        this.animTimer++;
        final int n = Constants.actionIds[2][0];
        final int n2 = Constants.actionIds[2][1];
        if (!GameActor.debugFlag && GameActor.hasSpikes) {
            this.yPos = GameActor.spikeY << 8;
            this.enterAction(17, -1, true);
        }
        if (this.checkFalling()) {
            return;
        }
        if (this.trySpecial()) {
            return;
        }
        if (this.frame == Constants.actionIds[3][13]) {
            this.updateSkill1();
            if (this.animation.hasFlag(4)) {
                this.enterAction(0, -1, true);
                this.cooldown = 0;
            }
            return;
        }
        if (InputState.pressed(16)) {
            if (Game.player.stats[2] < 30) {
                Game.player.addMessage(0, "体力不足", (byte) 0);
                return;
            }
            Game.player.stats[2] -= 30;
            this.setFrame(Constants.actionIds[3][13]);
            return;
        }
        if (this.tryAttack()) {
            return;
        }
        if (this.tryGuard()) {
            return;
        }
        // The path counts as clear unless some Creature is in contact this frame.
        this.isPathClear = true;
        for (int i = Game.activeHead; i != -1; i = Game.nextActor[i]) {
            GameActor creature;
            if ((creature = Game.actors[i]) instanceof Creature && this.checkContact(creature)) {
                this.isPathClear = false;
                break;
            }
        }
        if (Camera.pendingFlag) {
            this.hasFlag(Camera.pendingValue);
        }
        if (this.isPathClear && this.velX == 0) {
            this.enterAction(0, -1, true);
        }
        // Releasing forward after more than 8 walk frames plays the slide frame n2; a shorter walk
        // stops at once. With forward still held, a jump can start.
        if (this.frame == n) {
            if (!InputState.held(this.horizontalKey(true))) {
                // 滑步
                if (this.animTimer > 8) {
                    this.animTimer = 0;
                    this.setFrame(n2);
                    return;
                }
                this.enterAction(0, -1, true);
                return;
            }
            this.tryJump();
            return;
        }
        // The slide ends early in standing if the player turns, and otherwise when its animation
        // finishes.
        if (this.frame == n2) {
            if (this.tryTurn()) {
                this.enterAction(0, -1, true);
            } else if (this.animation.hasFlag(4)) {
                this.enterAction(0, -1, true);
            }
        }
    }

    /**
     * Key 1 cancels the guard into standing and clears InputState, so the same press cannot also
     * trigger a jump.
     */
    private boolean tryCancelGuard() {
        if (InputState.pressed(1)) {
            this.enterAction(0, -1, true);
            InputState.reset();
            return true;
        }
        return false;
    }

    /**
     * Form-0 guard. The held frame n takes input; n2 and n3 return to n when their animations end,
     * and n3 is a counter-attack that tests hits every frame.
     */
    private void updateGuard() {
        final int n = Constants.actionIds[9][0];
        final int n2 = Constants.actionIds[9][1];
        final int n3 = Constants.actionIds[9][2];
        if (this.checkFalling()) {
            return;
        }
        if (!GameActor.debugFlag && GameActor.hasSpikes) {
            this.yPos = GameActor.spikeY << 8;
            this.enterAction(17, -1, true);
        }
        if (this.trySpecial()) {
            return;
        }
        // In the held frame, the attack key starts the counter n3, the back key turns, and forward
        // drops the guard into standing.
        if (this.frame == n) {
            if (!this.tryCancelGuard()) {
                if (InputState.pressed(16384)) {
                    this.setFrame(n3);
                } else if (InputState.pressed(this.horizontalKey(false))) {
                    this.flip();
                } else if (InputState.pressed(this.horizontalKey(true)) || InputState.held(this.horizontalKey(true))) {
                    this.enterAction(0, -1, true);
                }
            }
        } else if (this.frame == n2) {
            if (this.animation.hasFlag(4)) {
                this.setFrame(n);
            }
        } else if (this.frame == n3) {
            if (this.animation.hasFlag(4)) {
                this.setFrame(n);
            }
            this.checkAttackHits();
        }
    }

    /**
     * Returns true when the attack key started or continued an attack. The combo state lives in
     * the static fields, so an unfinished combo carries over between attacks until comboTimer runs
     * out.
     */
    private boolean tryAttack() {
        if (Game.moveFlags == 1) {
            return false;
        }
        if (!InputState.pressed(16384) && !InputState.held(16384)) {
            return false;
        }
        this.setAction(3);
        // A completed three-step combo clears the combo state and rolls for a finisher frame,
        // chosen by comboType: 1, 2 or 4 map to columns 9, 10 or 11 of the attack row. A failed
        // roll falls through and starts a new combo.
        if (comboStep == 3) {
            this.comboTimer = -1;
            PlayScene.activeIndex = -1;
            PlayScene.pendingMask = 0;
            comboStep = 0;
            final int roll = ImageLoader.randomBetween(0, 99);
            // With stats[24] at 2, as resetStats sets it, rolls of 0..22 succeed.
            if (roll <= 20 + Game.player.stats[24]) {
                switch (PlayScene.comboType) {
                    case 1: {
                        this.setFrame(Constants.actionIds[3][9]);
                        break;
                    }
                    case 2: {
                        this.setFrame(Constants.actionIds[3][10]);
                        break;
                    }
                    case 4: {
                        this.setFrame(Constants.actionIds[3][11]);
                        break;
                    }
                    default:
                        break;
                }
                return true;
            }
        }
        // An expired window restarts from step 0 with no pending combo.
        if (this.comboTimer <= 0) {
            PlayScene.pendingMask = 0;
            comboStep = 0;
        }
        // A new combo type is rolled: 0..49 gives 1 (half the time), 50..74 gives 2 and 75..99
        // gives 4 (a quarter each).
        if (PlayScene.pendingMask == 0) {
            final int roll = ImageLoader.randomBetween(0, 99);
            if (roll >= 0 && roll < 50) {
                this.startCombo(1);
            } else if (roll >= 50 && roll < 75) {
                this.startCombo(2);
            } else if (roll >= 75) {
                this.startCombo(4);
            }
        }
        // readComboInput must run before advanceCombo so that activeIndex points at the combo row
        // this press selected.
        this.readComboInput();
        this.advanceCombo();
        return true;
    }

    /**
     * Form-0 ground attack. In the air, it only waits for the animation to end before checking for
     * a fall, and tests no hits.
     */
    private void updateAttack() {
        if (this.trySpecial()) {
            return;
        }
        if (!this.floorHit && this.target == null) {
            if (this.animation.hasFlag(4)) {
                this.checkFalling();
            }
            return;
        }
        // At the end of the swing, a buffered combo press plays the next step and anything else
        // returns to standing. Flag 1073807360, which checkAttackHits sets on this actor when a
        // hit lands, is cleared here. Tutorial step 5 finishes at this point.
        if (this.animation.hasFlag(4)) {
            if (Battle.counters[11] == 5) {
                PlayScene.isSkipping = true;
            }
            if (!this.advanceCombo()) {
                this.enterAction(0, -1, true);
            }
            this.clearFlags(1073807360);
        }
        this.checkAttackHits();
    }

    /**
     * Special attack (action 13). It tests hits on frames where canAttackNow allows, returns to
     * standing with cooldown 0 when the animation ends, and finishes tutorial step 9 there.
     */
    private void updateSkill2() {
        if (this.canAttackNow()) {
            this.checkAttackHits();
        }
        if (this.animation.hasFlag(4)) {
            if (Battle.counters[11] == 9) {
                PlayScene.isSkipping = true;
            }

            this.enterAction(0, -1, true);
            this.cooldown = 0;
        }
    }

    /**
     * On frames where canAttackNow allows, spawns the actor from getField(16399) 2 px right of and
     * 2 px below the centre of the attack box. A box from 100 to 140 gives x = 100 + 20 + 2 = 122
     * px, or 31232 in fixed point. The facing follows getDirection().
     */
    private void updateSkill1() {
        if (this.canAttackNow()) {
            this.fillBox(2, GameActor.tmpBoxA);
            final GameActor spawn = GameActor.spawn(this.getField(16399),
                    (GameActor.tmpBoxA[0] + (GameActor.tmpBoxA[2] - GameActor.tmpBoxA[0]) / 2 + 2) << 8,
                    (GameActor.tmpBoxA[1] + (GameActor.tmpBoxA[3] - GameActor.tmpBoxA[1]) / 2 + 2) << 8,
                    this.getDirection() == -1);
            if (spawn != null) {
                spawn.setFrame(0);
                System.arraycopy(this.stats, 0, spawn.stats, 0, this.stats.length);
                // The spawn copies every stat, then takes half the attack: 18 becomes 9.
                spawn.stats[4] = (short) (this.stats[4] / 2);
                spawn.pendingAnim = this.getAnimId();
                spawn.duration = 100;
                if (spawn.hasAnimFlag(8)) {
                    spawn.applyAttributes();
                }
                spawn.shouldUpdate();
            }
        }
    }

    /**
     * Form-0 recoil (action 5). Spikes and debugFlag can redirect it. Becoming suspended after
     * physics turns it into a landing, and otherwise it ends in standing when its animation
     * finishes.
     */
    private void updateFloat() {
        if (!GameActor.debugFlag && GameActor.hasSpikes) {
            this.yPos = GameActor.spikeY << 8;
            this.enterAction(17, -1, true);
        }
        if (GameActor.debugFlag) {
            this.enterAction(18, -1, true);
        }
        this.applyPhysics();
        if (this.suspended) {
            this.enterAction(10, -1, true);
            return;
        }
        if (this.animation.hasFlag(4)) {
            this.enterAction(0, -1, true);
        }
    }

    /**
     * Form-0 hit response, called from shouldUpdate only for form 0. Actions 15 and 14 ignore
     * hits. A surviving hit on the ground enters recoil; airborne actions 6, 10 and 20 switch to
     * the air-hit frame actionIds[6][10]. The flag is cleared in every case.
     */
    public final void checkHurt() {
        if (!this.hasFlag(1074790400)) {
            return;
        }
        if (this.actionID != 15 && this.actionID != 14) {
            if (!this.checkDeath()) {
                if (this.actionID != 6 && this.actionID != 10 && this.actionID != 20) {
                    this.setAction(5);
                    if (!this.attackStarted) {
                        this.setFrame(Constants.actionIds[5][0]);
                    }
                } else {
                    this.enterAction(6, -1, false);
                    this.setFrame(Constants.actionIds[6][10]);
                }
            }
            this.clearFlags(1074790400);
            this.attackStarted = false;
            return;
        }
        this.clearFlags(1074790400);
    }

    // 按住跳跃键时延长上升
    private void updateJumpHeight() {
        // While rising, and for fewer than 4 * Actor.getSpeed() animation frames, holding the jump
        // key (or, for the diagonal frame, the diagonal or forward plus jump) pulls velY up by 256
        // more each frame. Letting go lets half of accelY slow the rise instead.
        if (this.velY > 0) {
            this.accelY = ((this.accelY == 768) ? 768 : (this.accelY + 256));
        }
        if (this.velY <= 0 && this.animTimer < 4 * Actor.getSpeed()) {
            if (this.frame == Constants.actionIds[6][1]) {
                if (InputState.held(1)) {
                    this.velY -= 256;
                    return;
                }
                this.velY += this.accelY >> 1;
                return;
            }
            if (this.frame == Constants.actionIds[6][3]) {
                if (InputState.held(this.diagonalKey(true)) || (InputState.held(this.horizontalKey(true)) && InputState.held(1))) {
                    this.velY -= 256;
                    return;
                }
                this.velY += this.accelY >> 1;
            }
        }
    }

    /**
     * Only form 0 can attack in the air. Starting the attack clears flag 1077936128, and returning
     * true makes updateAirborne skip air steering and jump height for that frame.
     */
    private boolean tryAirAttack() {
        final int n = Constants.actionIds[6][9];
        if (this.stats[37] != 0) {
            return false;
        }
        if (this.frame != n && InputState.pressed(16384)) {
            this.clearFlags(1077936128);
            this.setFrame(n);
            return true;
        }
        return false;
    }

    /**
     * Turning is blocked during the air attack frame n3. Forward sets a speed of 8 px per frame,
     * as in the other forms.
     */
    private void updateAirControl() {
        final int n = Constants.actionIds[6][9];
        if (InputState.pressed(this.horizontalKey(false)) && this.frame != n) {
            this.flip();
        }
        if (InputState.pressed(this.horizontalKey(true)) || InputState.held(this.horizontalKey(true))) {
            this.velX = this.getDirection() * 2048;
        }
    }

    /**
     * Form-0 fall. updateAirborne may land first. After that, the frame selects the phase: n is a
     * straight rise, n4, n5 and n7 are diagonal rises, n3 is the air attack, n8 is the air hit,
     * and n2 is falling.
     */
    private void updateFall() {
        final int n = Constants.actionIds[6][1];
        final int n2 = Constants.actionIds[6][2];
        final int n3 = Constants.actionIds[6][9];
        final int n4 = Constants.actionIds[6][3];
        final int n5 = Constants.actionIds[6][6];
        final int n6 = Constants.actionIds[6][4];
        final int n7 = Constants.actionIds[6][5];
        final int n8 = Constants.actionIds[6][10];
        if (this.updateAirborne()) {
            return;
        }
        if (this.trySpecial()) {
            return;
        }
        if (this.velY > 10240) {
            Camera.setLocked(false);
        }
        // The straight rise turns into the falling frame n2 at the apex, clearing flag 1077936128.
        if (this.frame == n) {
            if (this.frame != Constants.actionIds[6][0]) {
                this.suspended = true;
            }
            if (this.velY >= 0) {
                this.clearFlags(1077936128);
                this.setFrame(n2);
            }
        } else if (this.frame != n4 && this.frame != n5 && this.frame != n7) {
            if (this.frame == n3) {
                if (this.canAttackNow()) {
                    this.checkAttackHits();
                }
                if (this.animation.hasFlag(4)) {
                    this.addFlags(1077936128);
                    this.setFrame(n2);
                }
            } else if (this.frame == n8) {
                this.applyPhysics();
                if (this.animation.hasFlag(4)) {
                    this.checkFalling();
                }
                this.checkLanding();
            } else if (this.frame == n2) {
                if (this.velY <= 0) {
                    this.addFlags(1077936128);
                }
                this.checkLanding();
            }
        } else {
            if (this.frame != Constants.actionIds[6][0]) {
                this.suspended = true;
            }
            if (this.velY >= 0) {
                this.clearFlags(1077936128);
                this.animation.clearFlag(8);
                this.setFrame(n6);
            }
        }
    }

    /**
     * Returns true on touching a floor or a target. A floor in scene 17 goes straight to standing;
     * elsewhere the landing action 10 starts unless spikes are present, in which case nothing is
     * entered, though it still reports the landing.
     */
    private boolean checkLanding() {
        if (this.floorHit) {
            this.suspended = false;
            if (Game.currentScene == 17) {
                this.enterAction(0, -1, true);
                return true;
            }
            if (!GameActor.hasSpikes) {
                this.enterAction(10, -1, true);
            }
            return true;
        }
        if (this.target != null) {
            this.suspended = false;
            this.enterAction(10, -1, true);
            return true;
        }
        return false;
    }

    /**
     * Runs only while suspended, and returns true only if the player landed. Air steering and jump
     * height are skipped on a frame where an air attack starts.
     */
    private boolean updateAirborne() {
        if (this.suspended) {
            if (this.checkLanding()) {
                return true;
            }
            if (!this.tryAirAttack()) {
                this.updateAirControl();
                this.updateJumpHeight();
            }
            if (this.velY <= 0 && this.ceilingHit) {
                this.velY = 0;
            }
        }
        return false;
    }

    /**
     * Form-0 landing. It leaves action 10 on its first update: into an attack, a fall, death on
     * tile 13, a walk, or standing. Tutorial step 2 finishes here.
     */
    private void updateLanding() {
        if (this.tryAttack()) {
            return;
        }
        if (this.checkFalling()) {
            return;
        }
        PlayScene.tileX = ((this.xPos >> 8) + 0) / 16;
        PlayScene.tileY = ((this.yPos >> 8) + 1) / 16;
        if (TileMap.level.getTile(PlayScene.tileX, PlayScene.tileY) == 13) {
            this.enterAction(4, -1, true);
            return;
        }
        this.tryTurn();
        if (!this.tryWalk()) {
            this.enterAction(0, -1, true);
        }
        if (Battle.counters[11] == 2) {
            PlayScene.isSkipping = true;
        }
    }

    /**
     * Opens a 12-frame window for combo comboType at step 0. -1 sets every bit of pendingMask, so
     * every combo stays possible.
     */
    public final void startCombo(final int comboType) {
        PlayScene.comboType = comboType;
        this.comboTimer = 12;
        PlayScene.activeIndex = -1;
        PlayScene.pendingMask = 0;
        if (comboType == -1) {
            PlayScene.pendingMask = -1;
        } else {
            PlayScene.pendingMask |= comboType;
        }
        comboStep = 0;
    }

    /**
     * Picks the first pending combo whose key for the current step is pressed. It drops other
     * pending combos whose key is not pressed, or which are already at their last step (comboStep
     * 2 with three steps). Setting comboTimer to -1 makes later calls do nothing until
     * advanceCombo or startCombo reloads it.
     */
    public final void readComboInput() {
        if (this.comboTimer <= 0) {
            return;
        }
        --this.comboTimer;
        for (int i = 0; i < PlayScene.chanceCount; ++i) {
            if ((PlayScene.pendingMask & 1 << i) != 0x0 && InputState.pressed(PlayScene.chanceTable[i][comboStep])) {
                PlayScene.activeIndex = i;
                for (int j = 0; j < PlayScene.chanceCount; ++j) {
                    if (i != j && (PlayScene.pendingMask & 1 << j) != 0x0) {
                        if (!InputState.pressed(PlayScene.chanceTable[j][comboStep]) || comboStep >= PlayScene.chanceTable[j].length - 1) {
                            final int pendingMask = PlayScene.pendingMask;
                            final int n = 1 << j;
                            PlayScene.pendingMask = (pendingMask & ~n);
                        }
                    }
                }
                this.comboTimer = -1;
                return;
            }
        }
    }

    /**
     * Debug hotkeys: 4 plays sound 20, 5 pauses creatures, 6 pauses and 10 unpauses Sound, 7 and 8
     * toggle music and effects, 9 toggles sound. 2 and 3 do nothing here; checkAttackHits uses 3
     * for a hit sound.
     */
    private void handleHotkey(int hotkey) {
        if (hotkey == 2) {

        } else if (hotkey == 3) {

        } else if (hotkey == 4) {
            Sound.play(20, 200, 2);

        } else if (hotkey == 5) {
            Creature.paused = true;

        } else if (hotkey == 6) {
            Sound.paused = true;

        } else if (hotkey == 7) {
            Sound.muteMusic = !Sound.muteMusic;

        } else if (hotkey == 8) {
            Sound.muteSfx = !Sound.muteSfx;

        } else if (hotkey == 9) {
            Sound.setEnabled(!Sound.soundOn);

        } else if (hotkey == 10) {
            Sound.paused = false;
        }
    }

    /** The digit keys 1..9 and 0 as InputState masks, in the order pollHotkey numbers them. */
    private static final int[] hotkeyMasks = { 32, 1, 64, 4, 16384, 8, 256, 2, 512, 16 };

    /**
     * The debug hotkey of this frame for handleHotkey: the digit key pressed, 1..9, or 10 for key
     * 0; else 0. Only while Debug.enabled, since the same keys move and fight.
     */
    private int pollHotkey() {
        if (Debug.enabled) {
            for (int i = 0; i < hotkeyMasks.length; i++) {
                if (InputState.pressed(hotkeyMasks[i])) {
                    return i + 1;
                }
            }
        }
        return 0;
    }

    /**
     * The hurt flash: Game sets blinkState to 4 while hurtTimer runs after a hit; each drawn frame
     * counts it down, and at 4 and 3 the body box is filled red behind the sprite.
     */
    public final void drawEffects(Graphics g) {
        if (this.blinkState > 0 && this.blinkState-- > 2) {
            this.fillBox(1, GameActor.tmpBoxA);
            g.setColor(0xff0000);
            g.fillRect(GameActor.tmpBoxA[0] - Camera.x, GameActor.tmpBoxA[1] - Camera.y, GameActor.tmpBoxA[2] - GameActor.tmpBoxA[0], GameActor.tmpBoxA[3] - GameActor.tmpBoxA[1]);
        }
    }

    /**
     * Plays the buffered step. For example, with activeIndex 0 at step 0 it shows frame 19, step 1
     * and frame 20, step 2 and frame 21, after which bit 0 of pendingMask is cleared. Each call
     * reloads the 12-frame window and empties the buffer. Returns false when nothing was buffered.
     */
    public final boolean advanceCombo() {
        if (PlayScene.activeIndex < 0) {
            return false;
        }
        this.setFrame(PlayScene.actionTable[PlayScene.activeIndex][comboStep]);
        this.comboTimer = 12;
        comboStep++;
        if (comboStep >= PlayScene.actionTable[PlayScene.activeIndex].length) {
            final int pendingMask = PlayScene.pendingMask;
            final int n = 1 << PlayScene.activeIndex;
            PlayScene.pendingMask = (pendingMask & ~n);
        }
        PlayScene.activeIndex = -1;
        return true;
    }

    private void checkAttackHits() {
        fillBox(2, GameActor.tmpBoxA);
        // An empty attack box, with zero width or zero height, tests nothing. The scan also waits
        // for a frame where canAttackNow allows it.
        if (GameActor.tmpBoxA[0] != GameActor.tmpBoxA[2] && GameActor.tmpBoxA[1] != GameActor.tmpBoxA[3]) {
            if (!this.canAttackNow()) {
                return;
            }

            for (int idx = Game.activeHead; idx != -1; idx = Game.nextActor[idx]) {
                GameActor other = Game.actors[idx];

                // Class 801 actors that overlap the front of this actor and carry flag -2147483640
                // are hit. If such an actor is in action 7, the whole scan stops, so no other
                // actor is hit this frame either.
                if (Anim.classIds[other.classID] == 801 && this.overlapsActorFront(other) && other.hasFlag(-2147483640)) {
                    if (other.actionID == 7) {
                        return;
                    }
                    if (pollHotkey() == 3) {
                        Sound.play(10, 100, 1);
                    }
                    this.addFlags(1073807360);
                    onHitLanded();
                    other.addFlags(1082130432);
                    // prepareHit reports whether the hit is critical. A normal hit shows the spark
                    // at a frame from randomBetween(0, 6); a critical hit adds a second spark at
                    // frame 7.
                    boolean critical = other.prepareHit(other, this);
                    other.fillBox(1, GameActor.tmpBoxA);
                    GameActor spark = null;
                    if (this.getField(16400) >= 0) {
                        // Addition binds tighter than the shift, so (a + c) << 7 is the box centre
                        // in fixed point. For a box from 100 to 120, 220 << 7 = 28160, which is
                        // 110 px.
                        spark = GameActor.spawn(this.getField(16400), GameActor.tmpBoxA[0] + GameActor.tmpBoxA[2] << 7, GameActor.tmpBoxA[3] + GameActor.tmpBoxA[1] << 7, this.getDirection() == -1);
                    }
                    if (!critical) {
                        spark.setFrame(ImageLoader.randomBetween(0, 6));
                        spark.animation.facing = 1;
                        spark.duration = 100;
                    } else {
                        GameActor heavySpark = GameActor.spawn(this.getField(16400), GameActor.tmpBoxA[0] + GameActor.tmpBoxA[2] << 7, GameActor.tmpBoxA[3] + GameActor.tmpBoxA[1] << 7, this.getDirection() == -1);
                        heavySpark.setFrame(7);
                        heavySpark.animation.facing = 1;
                        heavySpark.duration = 100;
                    }
                    other.addFlags(1074790400);
                }
                // Any other hittable actor must have bit 0 in Anim.typeFlags, HP left, no
                // cooldown, flag -2147483640 and front overlap. Class 98 on frame 14 or 15 cannot
                // be hit. A hit also starts a 50-frame flash on the target.
                if ((Anim.typeFlags[other.classID] & 0x1) != 0x0 && other.stats[0] > 0 && other.cooldown <= 0
                        && other.hasFlag(-2147483640)
                        && (Anim.classIds[other.classID] != 98 || other.frame != 14 && other.frame != 15)
                        && this.overlapsActorFront(other)) {
                    other.flashTimer = 50;
                    if (pollHotkey() == 3) {
                        Sound.play(10, 100, 1);
                    }
                    this.addFlags(1073807360);
                    onHitLanded();
                    other.addFlags(1082130432);
                    boolean critical = other.prepareHit(other, this);
                    other.fillBox(1, GameActor.tmpBoxA);
                    GameActor spark = null;
                    if (this.getField(16400) >= 0) {
                        spark = GameActor.spawn(this.getField(16400), GameActor.tmpBoxA[0] + GameActor.tmpBoxA[2] << 7, GameActor.tmpBoxA[3] + GameActor.tmpBoxA[1] << 7, this.getDirection() == -1);
                    }
                    if (!critical) {
                        spark.setFrame(ImageLoader.randomBetween(0, 6));
                        spark.animation.facing = 1;
                        spark.duration = 100;
                    } else {
                        GameActor heavySpark = GameActor.spawn(this.getField(16400), GameActor.tmpBoxA[0] + GameActor.tmpBoxA[2] << 7, GameActor.tmpBoxA[3] + GameActor.tmpBoxA[1] << 7, this.getDirection() == -1);
                        heavySpark.setFrame(7);
                        heavySpark.animation.facing = 1;
                        heavySpark.duration = 100;
                    }
                }
            }
        }
    }

    /**
     * The first Creature in contact whose animation has flag 32 hurts the player and stops
     * horizontal movement. Later creatures are not checked that frame.
     */
    public final void checkCreatureContact() {
        for (int i = Game.activeHead; i != -1; i = Game.nextActor[i]) {
            GameActor creature;
            if ((creature = Game.actors[i]) instanceof Creature && this.checkContact(creature) && creature.hasAnimFlag(32)) {
                hurt();
                velX = 0;
                return;
            }
        }
    }

    /**
     * Contact test used for walking and hurting. Class 2011 and 213 actors are standable: they
     * become the target when collideFlags reports bit 2, and are dropped once their boxes stop
     * intersecting. Keeping an existing target returns false, so true means newly attached. Class
     * 100 actors use plain box overlap, except on the two Creature.stateTable frames checked
     * below.
     */
    public final boolean checkContact(GameActor other) {
        short type = Anim.classIds[other.classID];
        switch (type) {
            case 2011:
            case 213: {
                if (other == this.target && this.target != null) {
                    this.target.fillBox(1, GameActor.tmpBoxA);
                    this.fillBox(1, GameActor.tmpBoxB);
                    if (other == this.target && !ImageLoader.intersects(GameActor.tmpBoxA, GameActor.tmpBoxB)) {
                        this.blockMask = 0;
                        this.target = null;
                        return false;
                    }
                } else {
                    final int collided = this.collideFlags(other, 2);
                    if ((collided & 0x2) != 0x0) {
                        this.blockMask = collided;
                        this.target = other;
                        return true;
                    }
                }
                break;
            }
            case 100: {
                // Inside case 100 the class test is always false, so only the two frame checks
                // decide.
                if (Anim.classIds[other.classID] != 100 || (other.frame != Creature.stateTable[12][0] && other.frame != Creature.stateTable[13][0])) {
                    other.fillBox(1, GameActor.tmpBoxA);
                    this.fillBox(1, GameActor.tmpBoxB);
                    return ImageLoader.intersects(GameActor.tmpBoxA, GameActor.tmpBoxB);
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * Game states 15 to 18 (dialog, event, camera, choice) run only physics and landing. Else it handles hazards and
     * level-ups, then runs physics before updateState so collision flags are current. States 2 and
     * 23 return false.
     */
    public final boolean shouldUpdate() {
        // In the active scenes this also clears the transition flag, shows the tile map and
        // unpauses creatures before the per-frame work. It returns true even when
        // super.shouldUpdate() declines.
        if (Game.currentScene != 17 && Game.currentScene != 15 && Game.currentScene != 16 && Game.currentScene != 18) {
            PlayScene.isTransitioning = false;
            TileMap.visible = true;
            Creature.paused = false;
            if (super.shouldUpdate()) {
                if (this.inDeathZone) {
                    if (this.actionID != 4) {
                        // Entering a death zone or hazard costs a tenth of max HP, 30 of 300,
                        // through the death action. With HP left, that action ends in a respawn at
                        // savedX and savedY.
                        this.stats[0] -= this.stats[1] / 10;
                        this.enterAction(4, -1, true);
                    }
                } else if (this.inHazard) {
                    if (this.actionID != 4) {
                        this.stats[0] -= this.stats[1] / 10;
                        this.enterAction(4, -1, true);
                    }
                    if (this.stats[0] <= 0) {
                        this.stepCount = 0;
                        this.inHazard = false;
                        if (this.actionID != 4) {
                            this.enterAction(4, -1, true);
                        }
                    }
                } else {
                    this.stepCount = 0;
                }
                if (this.groundCheckPending) {
                    this.checkFalling();
                }
                // Level-ups wait while Sound.paused is set. The new level is stats[19] + 1, and
                // fast-forward is turned off.
                if (canLevelUp() && !Sound.paused) {
                    Actor.fastForward = false;
                    this.levelUp(this.stats[19] + 1);
                }
                // Only form 0 uses checkHurt; the other forms react to the hurt flag inside
                // updateState.
                if (this.stats[37] == 0) {
                    this.checkHurt();
                }
                this.applyPhysics();
                this.updateState();
                // In scenes 2 and 23, false is returned right after updateState, so the camera
                // flag check below is skipped.
                if (Game.currentScene == 2 || Game.currentScene == 23) {
                    return false;
                }
                if (Camera.pendingFlag) {
                    this.hasFlag(Camera.pendingValue);
                }
            }
            return true;
        }
        // In scenes 15..18 the player only moves and lands, with no input, hazards or state logic.
        this.applyPhysics();
        this.checkLanding();
        return true;
    }

    /**
     * Ends an active shake after 11 calls and clears a leftover count when nothing is shaking. It
     * returns false in every case, so draw always goes on.
     */
    public final boolean updateShake() {
        if (!PlayScene.isShaking && !pendingExit && PlayScene.shakeFrames != 0) {
            PlayScene.shakeFrames = 0;
        }
        if (PlayScene.isShaking && PlayScene.shakeFrames++ >= 10) {
            PlayScene.isShaking = false;
            PlayScene.shakeFrames = 0;
        }

        return false;
    }

    /**
     * Ends a blink on the twelfth call, as blinkTimer passes 10.
     */
    public final void updateBlink() {
        if (PlayScene.isBlinking && PlayScene.blinkTimer++ > 10) {
            PlayScene.isBlinking = false;
            PlayScene.blinkTimer = 0;
        }
    }

    /**
     * Draws the status 28 px above the origin (48 up, 20 down), then the hurt flash and the rope.
     * The sprite and landing effects are skipped on frames where cooldown is odd and positive,
     * which makes the player flicker. It also counts down the Enemy timers and shows the bag-full
     * box while overloadTimer runs.
     */
    public final void draw(Graphics g) {
        if (this.animation == null) {
            return;
        }

        drawStatus(g, (this.xPos >> 8) - Camera.x, (this.yPos >> 8) - Camera.y - 48 + 20);
        drawEffects(g);
        // 绳索
        if (PlayScene.isClimbing) {
            g.setColor(0x00ffffff);
            // The rope runs from a point 10 px in the facing direction on the player to 32 px
            // above the anchor, using the same facing offset.
            g.drawLine((this.xPos >> 8) - Camera.x + this.animation.facing * 10, (this.yPos >> 8) - Camera.y, (PlayScene.ropeX >> 8) - Camera.x + this.animation.facing * 10, (PlayScene.ropeY >> 8) - Camera.y - 32);
        }
        if (this.cooldown <= 0 || this.cooldown % 2 == 0) {
            drawLandingEffect(g);
            if (this.updateShake()) {
                return;
            }

            updateBlink();
            this.animation.setPosition(this.xPos >> 8, this.yPos >> 8);
            this.animation.drawFrame(g, this.scratch);
            drawLandingOverlay(g);
        }
        if (Enemy.countA > 0) {
            Enemy.countA--;
        } else if (Enemy.countA <= 0 && (Enemy.flagQ || Enemy.flagP)) {
            Enemy.flagQ = false;
            Enemy.flagP = false;
        }
        if (Enemy.overloadTimer > 0) {
            Enemy.overloadTimer--;
        } else if (Enemy.overloaded) {
            Enemy.overloaded = false;
        }
        if (Enemy.overloadTimer > 0 && Enemy.overloaded) {
            ImageLoader.drawDialogBox(g, "背包空间不足", null, null, 65280, 0);
        }
    }

    /**
     * While locked, lazily builds both landing animations from Anim.animations[5], with the last
     * argument 10 for effectAnim and 11 for overlayAnim. It places them at the player's x and at
     * the bottom of box 1, then draws and advances them. When effectAnim ends, it unlocks, stops
     * fast-forward and starts the landing action if the player is suspended.
     */
    public final void drawLandingEffect(Graphics g) {
        if (locked) {
            if (this.effectAnim == null || this.effectAnim.model == null) {
                this.effectAnim = new Animation(Anim.animations[5], 0, 0, 10);
                this.overlayAnim = new Animation(Anim.animations[5], 0, 0, 11);
            }
            this.fillBox(1, GameActor.tmpBoxA);

            this.effectAnim.setPosition(xPos >> 8, GameActor.tmpBoxA[3]);
            this.overlayAnim.setPosition(xPos >> 8, GameActor.tmpBoxA[3]);

            this.effectAnim.facing = 1;
            this.effectAnim.drawFrame(g, null);
            this.effectAnim.update();
            this.overlayAnim.facing = 1;
            this.overlayAnim.drawFrame(g, null);
            this.overlayAnim.update();

            if (this.effectAnim.hasFlag(4)) {
                this.effectAnim.clearFlag(4);
                this.overlayAnim.clearFlag(4);
                locked = false;
                Actor.fastForward = false;

                if (this.suspended) {
                    this.enterAction(10, -1, true);
                }
            }
        }
    }

    /**
     * Draws overlayAnim again, this time after the sprite, while locked. It relies on effectAnim
     * being built by drawLandingEffect, which runs earlier in the same draw.
     */
    public final void drawLandingOverlay(Graphics g) {
        if (locked) {
            if (this.effectAnim == null || this.effectAnim.model == null) {
                this.overlayAnim = new Animation(Anim.animations[5], 0, 0, 11);
            }

            this.fillBox(1, GameActor.tmpBoxA);

            this.overlayAnim.setPosition(this.xPos >> 8, GameActor.tmpBoxA[3]);
            this.overlayAnim.facing = 1;
            this.overlayAnim.drawFrame(g, null);
            this.overlayAnim.update();

            if (this.effectAnim.hasFlag(4)) {
                this.overlayAnim.clearFlag(4);
                locked = false;
                Actor.fastForward = false;
            }
        }
    }

    /**
     * Adds to the experience total in stats[35] with no checks, and returns true.
     */
    public final boolean addExperience(int experience) {
        this.stats[35] += experience;
        return true;
    }

    /**
     * Stores an equipment instance with count 1 and the next serial (0, 1, 2, ...) under the
     * decimal string of its key.
     */
    public final boolean addEquipment(Entity item) {
        item.info[2] = 1;
        item.setSlot(++nextItemSerial);
        // 放入背包
        itemsByKey.put(String.valueOf(item.getKey()), item);
        bagCount++;
        System.out.println("增加一个装备到背包： " + item.getName());
        System.out.println("" + item.getName() + "的key： " + String.valueOf(item.getKey()));
        return true;
    }

    /**
     * Linear scan that parses each key back to an int; returns null when no key matches.
     */
    public final Entity findEquipment(int key) {
        Enumeration keys = itemsByKey.keys();
        while (keys.hasMoreElements()) {
            String nextElement = (String) keys.nextElement();
            if (Integer.parseInt(nextElement) == key) {
                return (Entity) itemsByKey.get(nextElement);
            }
        }
        return null;
    }

    /**
     * Returns itemKey itself when an entry has that key, otherwise -1.
     */
    public final int findEquipmentKey(int itemKey) {
        Enumeration keys = itemsByKey.keys();

        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            Entity equipItem = (Entity) itemsByKey.get(key);

            if (equipItem.getKey() == itemKey) {
                return equipItem.getKey();
            }
        }
        return -1;
    }

    /**
     * Negative keys are rejected before the lookup. bagCount drops only when an entry was actually
     * removed.
     */
    public final boolean removeEquipment(int key) {
        if (key < 0) {
            return false;
        }
        Entity item = (Entity) itemsByKey.get(String.valueOf(key));
        if (item != null) {
            itemsByKey.remove(String.valueOf(key));
            bagCount--;
            return true;
        }
        return false;
    }

    /**
     * Expects key to be in itemsByKey. Kind 0..4 selects stat slot 20..24, which holds the
     * equipped item's key. An item already in the slot is unequipped first, so its bonuses come
     * off before the new ones go on.
     */
    public final boolean equip(int key) {
        Entity selectedItem = (Entity) itemsByKey.get(String.valueOf(key));
        int equipSlot = -1;

        switch (selectedItem.getKind()) {
            case 0:
                equipSlot = 20;
                break;
            case 1:
                equipSlot = 21;
                break;
            case 2:
                equipSlot = 22;
                break;
            case 3:
                equipSlot = 23;
                break;
            case 4:
                equipSlot = 24;
                break;
            default:
                break;
        }
        if (this.stats[equipSlot] != -1) {
            this.unequip(this.stats[equipSlot]);
        }
        this.stats[equipSlot] = (short) key;

        // Bonus i is added to stats[i]. For example, bonuses {0, 0, 0, 0, 5} raise the base attack
        // in stats[4] from 18 to 23.
        int attrs[] = selectedItem.getBonuses();
        for (int i = 0; i < attrs.length; i++) {
            if (attrs[i] != 0) {
                // 加上装备属性
                this.stats[i] += attrs[i];
            }
        }
        System.out.println("穿上装备：" + selectedItem.getName());
        System.out.println("装备key：" + selectedItem.getKey());
        return true;
    }

    /**
     * Compares the item's key with slots 20, 21 and 24 only.
     */
    public final boolean isEquipped(Entity item) {
        if (item == null) {
            return false;
        }
        if (!(item.getKey() == this.stats[20]
                || item.getKey() == this.stats[21] || item.getKey() == this.stats[24])) {
            return false;
        }
        return true;
    }

    // key 是装备的实例 key 值
    public final boolean unequip(int key) {
        // Reverses equip: the slot goes back to -1 and each non-zero bonus is subtracted from the
        // matching stat. Returns false when the key is not in itemsByKey.
        Entity selectedItem = (Entity) itemsByKey.get(String.valueOf(key));
        if (selectedItem == null) {
            return false;
        }
        int equipSlot = -1;
        switch (selectedItem.getKind()) {
            case 0:
                equipSlot = 20;
                break;
            case 1:
                equipSlot = 21;
                break;
            case 2:
                equipSlot = 22;
                break;
            case 3:
                equipSlot = 23;
                break;
            case 4:
                equipSlot = 24;
                break;
            default:
                break;
        }
        this.stats[equipSlot] = -1;
        int[] attrs = selectedItem.getBonuses();
        for (int i = 0; i < attrs.length; i++) {
            if (attrs[i] != 0) {
                this.stats[i] -= attrs[i];
            }
        }
        System.out.println("脱下装备：" + selectedItem.getName());
        System.out.println("装备key：" + selectedItem.getKey());
        return true;
    }

    /**
     * Unequips only items that isEquipped reports, by their key.
     */
    public final boolean unequipItem(Entity eq) {
        if (eq == null) {
            return false;
        }
        if (!isEquipped(eq)) {
            return false;
        }
        return this.unequip(eq.getKey());
    }

    /**
     * Counts an item. Ids at or above item_Names.length are shifted down and read from bagItems as
     * a stack size; smaller ids count the itemsByKey entries whose name matches a type-0 entity
     * built from the id.
     */
    public final int countItem(int itemId) {
        int itemCounter = 0;
        boolean isEquipment = false;
        Entity item = null;
        if (itemId >= GameData.item_Names.length) {
            isEquipment = true;
            itemId -= GameData.item_Names.length;
        }
        // The shift binds tighter than the OR: with id 3 after the shift, mixId is (1 << 12) | 3 =
        // 4099, and the lookup key is the string 4099.
        short mixId = (short) ((isEquipment ? 1 : 0) << 12 | itemId);
        if (isEquipment) {
            item = (Entity) bagItems.get(mixId + "");
            if (item == null) {
                return 0;
            } else {
                return item.info[2];
            }
        }

        item = Entity.create(0, (short) itemId);
        if (item == null) {
            itemCounter = 0;
        } else {
            String itemName = item.getName();
            Enumeration bagKeys = itemsByKey.keys();
            while (bagKeys.hasMoreElements()) {
                Entity currentItem = (Entity) itemsByKey.get(bagKeys.nextElement());

                if (currentItem.getName().equals(itemName)) {
                    itemCounter++;
                }
            }
        }
        return itemCounter;
    }

    /**
     * Stacks onto the first existing entry that Entity.matches, capped at 999. Otherwise it opens
     * a new stack under the item's key, but fails with a bag-full message once 17 stacks exist,
     * since size() above 16 is refused.
     */
    public final boolean addItem(Entity item) {
        Enumeration bagKeys = bagItems.keys();
        while (bagKeys.hasMoreElements()) {
            String containerKey = (String) bagKeys.nextElement();
            Entity existingItem = (Entity) bagItems.get(containerKey);
            if (Entity.matches(existingItem, item)) {
                existingItem.info[2]++;
                if (existingItem.info[2] > 999) {
                    existingItem.info[2] = 999;
                }
                System.out.println("增加一个物品到背包： " + item.getName());
                System.out.println("" + item.getName() + "的key： " + item.getKey());
                return true;
            }
        }
        if (bagItems.size() > 16) {
            Game.player.addMessage(0, "背包已经满了", (byte) 0);
            System.out.println("背包已经满了： " + item.getName());
            System.out.println("" + item.getName() + "的key： " + item.getKey());
            return false;
        }
        bagItems.put(String.valueOf(item.getKey()), item);
        // A new stack's count grows by one from whatever info[2] the item already held.
        item.info[2]++;
        System.out.println("增加一个新物品到背包： " + item.getName());
        System.out.println("" + item.getName() + "的key： " + item.getKey());
        return true;
    }

    /**
     * Stack size under key, or 0 when there is no stack or its count is not positive.
     */
    public final int countAt(int key) {
        Entity item = (Entity) bagItems.get(String.valueOf(key));
        if (item == null) {
            return 0;
        }
        if (item.info[2] > 0) {
            return item.info[2];
        }
        return 0;
    }

    /**
     * Builds a type-1 entity from itemId and returns that entity's key if any stack matches it;
     * returns 0 when none does.
     */
    public final int findItemKey(int itemId) {
        Entity expectedItem = Entity.create(1, (short) itemId);

        Enumeration bagKeys = bagItems.keys();
        while (bagKeys.hasMoreElements()) {
            String containerKey = (String) bagKeys.nextElement();
            Entity existingItem = (Entity) bagItems.get(containerKey);

            if (Entity.matches(existingItem, expectedItem)) {
                return expectedItem.getKey();
            }
        }
        return 0;
    }

    /**
     * Uses one from a stack. info[1] of 8 heals half of max HP, 9 restores half of max stamina,
     * 10 starts a 100-frame bonus, 11..13 switch to forms 5..7, and 11..15 give the item back so
     * it is not consumed. An emptied stack is removed.
     */
    public final boolean consume(int key) {
        Entity item = (Entity) bagItems.get(String.valueOf(key));
        if (item == null) {
            return false;
        }

        if (item.info[2] > 0) {
            item.info[2]--;

            // info[1] minus 8 maps types 8..15 onto cases 0..7; any other type just loses one from
            // its stack. For example, type 8 with max HP 300 restores 150 HP.
            switch (item.info[1] - 8) {
                case 0:
                    Game.player.stats[0] += Game.player.stats[1] / 2;
                    break;
                case 1:
                    Game.player.stats[2] += Game.player.stats[3] / 2;
                    break;
                case 2:
                    this.bonusTimer = 100;
                    break;
                case 3:
                    setWeapon(5, false);
                    item.info[2]++;
                    break;
                case 4:
                    setWeapon(6, false);
                    item.info[2]++;
                    break;
                case 5:
                    setWeapon(7, false);
                    item.info[2]++;
                    break;
                case 6:
                    item.info[2]++;
                    break;
                case 7:
                    item.info[2]++;
                    break;
                default:
                    break;
            }
            // Stats are refreshed after every use, including the form switches that give the item
            // back.
            refreshStats();

            // The stack is removed only when its count reaches 0; items given back keep their
            // stack.
            if (item.info[2] <= 0) {
                bagItems.remove(String.valueOf(key));
            }
            return true;
        }
        return false;
    }

    /**
     * Uses one of the given item, found by its key in bagItems.
     */
    public final boolean useItem(Entity item) {
        return consume(item.getKey());
    }

    /**
     * Starts the death action if it is not already running. Returns true whenever HP is 0 or
     * below.
     */
    public final boolean checkDeath() {
        if (this.stats[0] <= 0) {
            if (this.actionID != 4) {
                this.enterAction(4, -1, true);
            }
            return true;
        }
        return false;
    }
}
