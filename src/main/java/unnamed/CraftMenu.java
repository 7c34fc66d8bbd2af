/*
 * Runs a menu overlay drawn on top of gameplay, with four pages chosen by id: a crafting page (1),
 * a quest list (2), a four-entry selection menu (3) and a two-list item bag (6). Each page lives
 * on a small page stack: open pushes a page or pops back to it, then runs that page's entry
 * routine. The caller is expected to drive refreshPage for input each frame and paint for drawing.
 * Both dispatch on the current page through matching switch statements. All state sits in static
 * fields shared between each page's update and paint code, so a flag set during input decides
 * which dialog the next paint shows. paintStats separately draws the status bars, counters and
 * timer gauges.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CraftMenu {

	/**
	 * The two item lists shown by the bag page; initBag fills mainTab with 3 and subTab with 2,
	 * the same values activeSide uses to mark the focused list.
	 */
	public static TabType mainTab = TabType.primary, subTab = TabType.secondary;

	/* stack of opened pages, pointer is stackPtr */
	private static int currentPage, stackPtr = -1;                           /* menu page stack    */
	/**
	 * Holds page ids; stackPtr indexes the top entry, and -1 means no page has been opened yet.
	 */
	private static int[] pageStack = new int[15];
	/* icon animation, created lazily on first use */
	public static Animation anm_Box;
	/* cursor of the page 3 menu */
	public static int selectedIndex;

	/* animation frame step */
	public static int animStep;

	/* quest titles and descriptions */
	public static String[][] recipeNames;
	/**
	 * Index 0 holds the main quest title with its status suffix and index 1 its description,
	 * filled by loadRecipes.
	 */
	public static String[] recipeStatus;
	/**
	 * True shows the main quest and false shows the first of the other quests; the up/down keys on
	 * the quest page toggle it.
	 */
	private static boolean showingRecipes;
	/* craft menu flags */
	public static boolean advancedMode;
	/**
	 * Number of craft options for the current mode, 3 in advanced and 4 in normal mode;
	 * selectedOption wraps within 0..optionCount-1.
	 */
	public static int optionCount;
	public static int selectedOption;
	/**
	 * Set by refreshAvailability in normal mode when the selected level is 10; a Fire press then
	 * opens the confirmPending popup instead of crafting.
	 */
	public static boolean maxLevelReached;
	public static boolean missingMaterials;
	/**
	 * Set by the first Fire press that opens the confirm popup; while true, the next Fire press
	 * goes straight to the success roll, and a back press on a popup clears it.
	 */
	public static boolean busy;
	/* composition progress and flags */
	public static short progress;
	/**
	 * 0 lets the progress bar run to 100; a failed craft sets it between 30 and 95, so the bar
	 * stops there.
	 */
	public static int progressTarget;
	/**
	 * While true, updateCraft only advances the bar by 4 per call and ignores input, and
	 * paintCraftDialog shows only the progress dialog.
	 */
	public static boolean crafting;
	public static boolean craftSuccess;
	public static boolean confirmPending;
	public static boolean noMaterials;
	public static boolean craftFailed;
	public static boolean confirmUpgrade;
	/**
	 * Which bag list has focus: 3 for mainTab, 2 for subTab.
	 */
	private static int activeSide;
	/* item screen flags */
	private static boolean lockedA = false;
	/**
	 * True after Fire on a usable subTab item; the next Fire uses it and back cancels, while
	 * paintBag shows the use question for it.
	 */
	private static boolean heldItem = false;
	/**
	 * Raised when a subTab item above type 2 can't be used; paintBag shows warningTextThree for
	 * it.
	 */
	private static boolean notEnoughSpace = false;
	/**
	 * Raised when a type 1 item is chosen while stats[2] equals stats[3]; paintBag shows
	 * warningTextOne for it.
	 */
	private static boolean notAllowed = false;
	/**
	 * Text for the notAllowed popup; the three warning texts pair with flags in a different order
	 * than their names suggest.
	 */
	private static String warningTextOne = "体力已满！";


	private static String warningTextTwo = "该物品不可在此界面使用！";
	private static String warningTextThree = "目前不能变身";



	private static boolean popupOpen = false;
	/**
	 * Shows warningTextTwo in paintBag; updateBag only clears it on a key press.
	 */
	private static boolean warningShown = false;




	/* status view values */
	public static boolean paused = false;
	/**
	 * Used by paintStats as the timer gauge's divisor base; the gauge is drawn only while it is
	 * above 1.
	 */
	public static int timeLimit = 0;

	/**
	 * Cycles through 1, 2, 3, 0 once per paintStats call and is used as the animation frame of the
	 * status parts.
	 */
	private static byte frameCounter = 0;

	/**
	 * Counts paintStats calls up to 10 and then stays there, because it is only incremented in the
	 * branch taken while it differs from 10.
	 */
	public static byte idleTicks = 0;

	static {
		/* unused layout tables: x, y, width, height */
		int[] zeros = { 0, 0, 0, 0 };

		int[][] px = {
            { 75,  51, 157,  28},
            { 75, 237, 157,  28},
            { 75,  91, 157,  28},
            { 75, 123, 157,  28},
            { 75, 160, 157,  28},
            { 75, 196, 157,  28},

            { 26,  40,  30,  30},
            { 64,  40,  30,  30},
            { 105,  40,  30,  30},
            { 146,  40,  30,  30},
            { 183,  40,  30,  30},

            {  0, 250,  30,  73},
            {210, 250,  30,  73},

            { 50,  88,  30,  30},
            { 85,  88,  30,  30},
            {125,  88,  30,  30},
            {160,  88,  30,  30},

            { 50, 122,  30,  30},
            { 85, 122,  30,  30},
            {125, 122,  30,  30},
            {160, 122,  30,  30},

            { 50, 158,  30,  30},
            { 85, 158,  30,  30},
            {125, 158,  30,  30},
            {160, 158,  30,  30},

            { 50, 120,  44,  25},
            { 97, 120,  44,  25},
            {143, 120,  44,  25},

            { 50, 120,  44,  25},
            {143, 120,  44,  25},

            { 50, 212,  30,  30},
            { 85, 212,  30,  30},
            {125, 212,  30,  30},
            {160, 212,  30,  30},

            { 44,  80, 149, 114},
            { 44, 205, 154,  44},
            {103,  92,  33,  33},
            { 53, 115,  25,  22},
            { 53, 139,  25,  22},

            {},
            { 19,  84,  61, 149},
            { 88,  84,  61, 149},
            {154,  84,  61, 149},

    };
};

	/* place the icon animation at x/y and switch it to the given action */
	public static final void showCraftPanel(int region, int x, int y, int state) {
		// A state of -1 means no icon, so nothing is loaded or moved.
		if (state == -1)
			return;
		short rgn = Anim.iconSet;
		short rgnScale = rgn;
		// Loads the icon set's animation data from the resource file the first time it is needed.
		if (Anim.animations[rgnScale] == null) {
			ResourceLoader.loadAnims("amn.bin", new int[] { rgnScale }, Anim.animations, Anim.animImages);
		}
		// One Animation is shared by every icon: it is created once, and each call only moves it
		// and changes its action. Callers must therefore draw it before the next call repositions
		// it.
		if (anm_Box == null) {
			anm_Box = new Animation(Anim.animations[rgnScale], x, y, state);
		}
		ResourceLoader.setFrames(Anim.animImages);
		anm_Box.x = x;
		anm_Box.y = y;
		anm_Box.setAction(state);


	}
	/* refresh current menu page via onPageUpdate */
	public static final void refreshPage() {
		// Per-frame input entry: runs the update routine of the page that was last opened or
		// returned to.
		onPageUpdate(currentPage);
	}

	/* repaint current menu page */
	public static final void paint(Graphics g) {
	    // Gameplay is redrawn first and covered by a full-screen translucent fill, so the menu
	    // appears over the frozen scene.
	    Game.fillScreen(g, 0);
	    ResourceLoader.setFrames(Anim.animImages);
	    Game.drawGameplay(g);
	    g.setClip(0, 0, 240, 320);
	    ImageLoader.fillRect(g, 0, 0, 240, 320, 805306368);
	    g.setFont(Layout.fontSmall);
	        // Requires open to have been called first so stackPtr is at least 0.
	        paintPage(g, pageStack[stackPtr]);
	        // The OK and back button images are drawn only on page 3, anchored bottom-left at
	        // (0,320) and bottom-right at (240,320) by the BOTTOM|LEFT and BOTTOM|RIGHT anchor
	        // values.
	        if (Game.okButton != null && Game.noButton != null && (pageStack[stackPtr] == 3)) {
            g.drawImage(Game.okButton, 0, 320, 36);
            g.drawImage(Game.noButton, 240, 320, 40);
        }
	}

	/* push page, avoiding duplicates */
	public static final void open(int page) {
		// If the page is already on the stack, every page above it is dropped by lowering
		// stackPtr; otherwise it is pushed. For example, with stack [3,1,6] opening 1 leaves
		// [3,1], while opening 2 gives [3,1,6,2].
		boolean found = false;
		for (int judgeStack = 0; judgeStack <= stackPtr; ++judgeStack) {
			if (pageStack[judgeStack] != page)
				continue;
			found = true;
			/* found in stack, make it the top */
			stackPtr = judgeStack;
			/* current page is now top of stack */
			currentPage = pageStack[stackPtr];
			break;
		}
		if (!found) {
			/* not in stack, push as new top */
			currentPage = page;
			++stackPtr;
			pageStack[stackPtr] = currentPage;
		}
		// The entry routine runs in both cases, so returning to a page resets it just as a fresh
		// open does.
		onPageEnter(currentPage);
	}
	/* called when entering a menu page */
	private static void onPageEnter(int page) {
		/* dispatch page entry by page id */
		switch (page) {
		// Pages without a case here (any id other than 1, 2, 3 or 6) get no entry, update or paint
		// work.
		case 1:
			initCraft();
			break;
		case 2:
			loadRecipes();
			break;
		case 3:
			resetSelection();
			break;
		case 6:
			initBag();
			break;
		}
	}
	/* called each frame to update the current menu page */
	private static void onPageUpdate(int page) {
		/* dispatch update by page id */
		switch (page) {
		case 1:
			updateCraft();
			break;
		case 2:
			updateRecipes();
			break;
		case 3:
			updateSelection();
			break;
		case 6:
			updateBag();
			break;
		}
	}
	/* called when painting a menu page */
	private static void paintPage(Graphics g, int page) {
		/* dispatch paint by page id */
		switch (page) {
		case 1:
			paintCraftDialog(g);
			break;
		case 2:
			paintRecipeList(g);
			break;
		case 3:
			paintSelection(g);
			break;
		case 6:
			paintBag(g);
			break;
		}
	}
	/** reset logic when entering the page 3 menu */
	private static void resetSelection() {
		/* reset cursor */
		selectedIndex = 0;
		/* restart opening animation */
		animStep = 0;
	}
	/**
	 * Handles page 3: moves a cursor over four entries with wraparound and switches scene on Fire
	 * or back.
	 */
	private static void updateSelection() {
		/* keys 2 / 8: next entry, keys 1 / 4: previous entry, wrapping over 4 entries */
		if (InputState.pressed(2) || InputState.pressed(8)) {
			selectedIndex++;
			if (selectedIndex > 3)
				selectedIndex = 0;
		} else if (InputState.pressed(1) || InputState.pressed(4)) {
			selectedIndex--;
			if (selectedIndex < 0)
				selectedIndex = 3;
		}
		/* fire button: open selected entry */
		if (InputState.pressed(20480)) {
			// Entry 0 goes back to gameplay, and entries 1–3 go to scenes 21, 9 and 5. The return
			// after the switch keeps the back key from also being read in this frame.
			switch (selectedIndex) {
			case 0:
				// When the menu was opened from scene 4 or 16, it returns to that scene instead
				// of forcing scene 4.
				if (Game.previousScene == 4 || Game.previousScene == 16) {
					Game.switchScene(Game.previousScene);
				} else {
					Game.switchScene(4);
				}
				break;
			case 1:
				Game.switchScene(21);
				break;
			case 2:
				Game.switchScene(9);
				break;
			case 3:
				Game.switchScene(5);
				break;
			}
			return;
		}
		/* back key */
		if (InputState.pressed(8192))
			Game.switchScene(4);
	}

	private static void paintSelection(Graphics g) {
		/* play the opening animation for the first frames, then draw the menu */
		if (animStep <= 5 && UiRenderer.getTileY(3, 1) >= 0) {
			// For animStep 0 through 5, one frame of the opening animation is shown per call, so
			// the menu proper appears on the seventh call. When tile (3,1) has a negative y,
			// nothing is drawn and the animation does not advance.
			UiRenderer.selectTile(3, 1);
			UiRenderer.mainView.frame = animStep;
			UiRenderer.mainView.paint(g);
			animStep++;
		} else if (UiRenderer.getTileY(3, 1) >= 0) {
			// View frame 8 + selectedIndex draws the menu with the matching entry highlighted,
			// centred on the screen.
			UiRenderer.drawViewLoopedAt(UiRenderer.mainView, g, 8 + selectedIndex, 0, 1, Layout.centerX, Layout.centerY, false);
		}
	}

	/**
	 * Builds the quest texts: kind 0 goes to recipeStatus and every other quest fills the next row
	 * of recipeNames in order, with title and description.
	 */
	private static void loadRecipes() {
		/* split the active quests into the main quest and the other quests */
		int[] idx = Battle.questIds();
									// One more row than there are quests; rows not reached by the
									// loop stay null. If several quests are kind 0, the last one
									// overwrites the earlier ones.
									recipeNames = new String[idx.length + 1][2];
			recipeStatus = new String[2];
			int row = 0;
			for (int i = 0; i < idx.length; ++i) {

				if (RecipeTable.recipeTable[idx[i]].kind == 0) {
					/* main quest title and status */
				recipeStatus[0] = RecipeTable.recipeTable[idx[i]].title;
				// Status 99 gives the main quest the (完成) suffix and any other suffix (未完成); the
				// other quests get (未提交) or (未完成) instead.
				if (RecipeTable.recipeTable[idx[i]].status == 99) {
	                /*已完成*/
					recipeStatus[0] = new StringBuffer().append(recipeStatus[0]).append("(完成)").toString();
				} else {
					/*未完成*/
					recipeStatus[0] = new StringBuffer().append(recipeStatus[0]).append("(未完成)").toString();
				}
	            /*描述*/
				recipeStatus[1] = RecipeTable.recipeTable[idx[i]].description;

				} else {

					recipeNames[row][0] = RecipeTable.recipeTable[idx[i]].title;

				if (RecipeTable.recipeTable[idx[i]].status == 99) {
	                /*已完成*/
				recipeNames[row][0] = new StringBuffer().append(recipeNames[row][0]).append("(未提交)").toString();
				} else {
					/*未完成*/
				recipeNames[row][0] = new StringBuffer().append(recipeNames[row][0]).append("(未完成)").toString();
				}
	            /*描述*/
				recipeNames[row][1] = RecipeTable.recipeTable[idx[i]].description;
				  ++row;
				}

			}
			// Starts on the main quest with the scroll position reset, so the description text
			// begins at its top.
			UiRenderer.setTextKey(0);
			showingRecipes = true;
			UiRenderer.scrollOffset = 0;
			UiRenderer.scrollPos = 0;

	}

	private static void updateRecipes() {
		/* back key */
		if (InputState.pressed(8192))
			Game.switchScene(4);
		/* toggle between main quest and other quests */
		if (InputState.pressed(1) || InputState.pressed(2)) {
			InputState.reset();
			// The scroll is reset on each toggle because the two views show different description
			// texts.
			showingRecipes = !showingRecipes;
			UiRenderer.scrollOffset = 0;
			UiRenderer.scrollPos = 0;
		}
	}

	private static void paintRecipeList(Graphics g) {
		if (showingRecipes) {
			/* main quest */
			UiRenderer.drawViewFrame(UiRenderer.mainView, g, 2, 0, 2, 1);
			// The title rect is moved from tile coordinates into screen coordinates by subtracting
			// the camera; the description rect is passed to drawScrollText without that shift.
			short[] rc = UiRenderer.getTileRect(2, 2);
			rc[0] -= UiRenderer.cameraX;
			rc[1] -= UiRenderer.cameraY;
			Rect clip = new Rect(rc[0], rc[1], rc[2], rc[3]);

			UiRenderer.drawShadowText(g, recipeStatus[0], clip, 34209, -1, 0);
			rc = UiRenderer.getTileRect(2, 4);
			UiRenderer.drawScrollText(g, recipeStatus[1], rc,
					UiRenderer.getTileFlag(2, 4),
					34209, -1, 0, 1);
		} else {
			/* first of the other quests */
			UiRenderer.drawViewFrame(UiRenderer.mainView, g, 2, 1, 2, 1);
			// Only row 0 of recipeNames is shown, which is the first non-main quest returned by
			// Battle.questIds.
			short[] rc = UiRenderer.getTileRect(2, 3);
			rc[0] -= UiRenderer.cameraX;
			rc[1] -= UiRenderer.cameraY;
			Rect clip = new Rect(rc[0], rc[1], rc[2], rc[3]);
			UiRenderer.drawShadowText(g, recipeNames[0][0], clip, 34209, -1, 0);
			rc = UiRenderer.getTileRect(2, 4);
			UiRenderer.drawScrollText(g, recipeNames[0][1], rc,
					UiRenderer.getTileFlag(2, 4),
					34209, -1, 0, 1);
		}
	}


	/**
	 * Resets the bar and the cursor and sets the option count for the mode. refreshAvailability
	 * runs last so the material and level flags match option 0 before the first update.
	 */
	private static void initCraft() {
		    progress =0;
		    progressTarget= (short) (0);
		    selectedOption = 0;
		    // Advanced mode offers 3 recipes (Entity.combinePairs rows 0..2). Normal mode offers 4 (rows
		    // 3..6), each one tied to a level in stats[20..23].
		    if (advancedMode) {
			   optionCount = 3;
		     } else {
			   optionCount = 4;
	     }
		  missingMaterials = false;
		  maxLevelReached = false;
		  busy =false;
		  crafting = false ;
		  refreshAvailability ();
	}
	// 合成页面逻辑
	private static void updateCraft () {

		// Each frame's work follows a fixed order: crafting animation, then the confirm, success,
		// no-materials, max-level and failure popups, then back key, cursor, availability and
		// Fire. Each popup block returns unless its Fire path falls through.
		PlayScene play = Game.player;
		   if (crafting) {
	        /* ── 正在合成动画 ── */
		    progress += 4;
		    if (progress >= 100) {
			  crafting = false;
		    } else if (progressTarget > 0 && progress >= progressTarget) {
			  crafting = false;
		    }
		/* 普通模式合成完成 → 增加属性 */
		    if (progress >= 100 && !advancedMode) {
			// In normal mode the bonus is added once, in the frame the bar reaches 100; crafting
			// is false by then, so later frames skip this block. A failed run stops below 100 and
			// adds nothing.
			switch (selectedOption) {
			case 0:
			    Game.player.stats[1] += 50;  // +50
			break;
			case 1:
			    Game.player.stats[4] += 10;  // +10
			break;
			case 2:
			    Game.player.stats[5] += 10;  // +10
		        break;
			case 3:
			    Game.player.stats[24] += 2; // +2
			break;
			}
	            }
		    return;                 // 合成过程中不响应输入
            }

    // ── 确认弹窗 (confirmUpgrade)：“是”继续往下处理 ──
		 if (confirmUpgrade) {
			// Fire clears the popup and falls through to the Fire handling below. With busy still
			// set, a Fire press still read there rolls the craft in this same call; back cancels
			// the whole attempt.
			if (InputState.pressed(20480)) {
			confirmUpgrade =false;
			} else {
			if (InputState.pressed(8192)) {
		    confirmUpgrade =false;
		    busy =false;
		    }
			return;
			}
			}

	    // ── 合成成功弹窗 (craftSuccess)：“是”继续往下处理 ──
        if (craftSuccess) {
		    noMaterials= false;
		// Fire here falls through to start another craft of the same option; back ends the run by
		// clearing busy.
		if (InputState.pressed(20480)) {
			  craftSuccess = false;
			} else {
			if (InputState.pressed(8192)) {
				craftSuccess = false;
				busy = false;
		    }
			return;
			}
            }

	    // ── 材料不足弹窗 (noMaterials) ──
		    if (noMaterials) {
			 // Any key closes this popup and resets busy, so the next Fire asks for confirmation
			 // again.
			 if (InputState.anyPressed()) {
			 noMaterials= false;
			 busy = false;  // 任意键关闭
			   }
			return;
            }
	    // ── 等级已满弹窗 (confirmPending) ──
		     if (confirmPending) {
			  if (InputState.anyPressed()) {
				confirmPending= false;
				busy = false;
		      }
			  return;
            }

	    // ── 合成失败弹窗 (craftFailed)：“是”继续往下处理 ──
		    if (craftFailed) {
			  // As after success, Fire retries the same option in this call, while back ends the
			  // run.
			  if (InputState.pressed(20480)) {
			  craftFailed = false;
			  } else {
			  if (InputState.pressed(8192)) {
			  craftFailed = false;
				busy = false;
	             }
			  return;
			  }
            }

	    // ── 返回键退出合成界面 ──
		    if (InputState.pressed(8192)) {
				// Leaving returns to scene 16 when the menu came from scene 15, 16 or 18, and to
				// scene 4 otherwise; the bag page uses the same rule.
				if (Game.previousScene == 15 || Game.previousScene == 16 || Game.previousScene == 18 ) {
				Game.switchScene(16);
				} else {
				Game.switchScene(4);
				}
		    }

	    // ── 选择合成项 ──
		    if (InputState.pressed(1)) {
			selectedOption--;
			// Keys 1 and 2 move the option up and down with wraparound, e.g. with 3 options, 0
			// moves back to 2.
			if (selectedOption < 0) selectedOption =optionCount-1;
						} else if (InputState.pressed(2)) {
			selectedOption++;
			if (selectedOption >= optionCount) selectedOption = 0;
			 }



		// 每帧刷新材料/上限情况
		refreshAvailability();

	    // ── Fire 键：先弹出确认，确认后开始合成 ──
		if (InputState.pressed(20480)) {
			// The level check comes before the material check, so a maxed option shows the
			// max-level popup even when materials are missing.
			if (maxLevelReached) {
			confirmPending= true;
			return;
		}
			if (missingMaterials) {
			noMaterials = true;
			return;
			}
	        // 首次点击，弹出确认框
		 if (!busy) {
			// The first Fire only raises the confirm popup; a roll happens only on a Fire press
			// with busy already set.
			busy= true;
			confirmUpgrade = true;
			 return;
		  }
	       // 随机决定是否成功
		 int roll = ImageLoader.randomBetween(0,100);
		   if (advancedMode) {
			 Object result = null;
		    // The reward entity is built before materials are checked, so it is created even when
		    // consumption fails.
		    Entity entity = Entity.create(1, 8 + selectedOption);
	           // 高阶模式：消耗配方材料
		 if (play.consume(play.findItemKey(Entity.combinePairs[selectedOption][0])) && play.consume(play.findItemKey(Entity.combinePairs[selectedOption][1]))) {
		 // Both materials of the pair are consumed before the roll, so a failed roll still uses
		 // them up. If the first consume fails, the second is not attempted, because &&
		 // short-circuits.
		 int success = 0;
	        switch(selectedOption) {
			case 0:
				if (roll < 80) success = 1;   // 80%成功
				break;
			case 1:
		        if (roll < 50) success = 1;   // 50%成功
	            break;
			case 2:
			   if (roll < 30) success = 1;   // 30%成功
			   break;
			   }
		    // Success and failure both start the bar animation; the popup flags set here are shown
		    // only after crafting ends, because the crafting block runs and paints first.
		    if (success == 1) {
		    craftSuccess = true;
		       // 获得合成物品
		    Game.player.addItem(entity);
		    progress = 0;
		    progressTarget =0;
		     // 触发成功动画
		    crafting = true;
		     } else {
		    craftFailed =true;
			progress =0;
			// A failed run stops the bar at a random point from 30 to 95.
			progressTarget = ImageLoader.randomBetween(30,95);  // 进度条在30~95%处停止
			crafting = true;
		    }
			 return;
		  }   else {
		    noMaterials =true;
		  return;
		  }
	 } else {
			 /* 普通模式：消耗配方材料，按等级计算成功率 */
			            if (play.consume(play.findItemKey(Entity.combinePairs[3 + selectedOption][0]))
						        && play.consume(play.findItemKey(Entity.combinePairs[3 + selectedOption][1])))
						{
					// The success rate drops 10 points per level: level 0 always passes a roll
					// under 100, level 3 needs a roll under 70, and level 9 one under 10. The
					// level is raised before the animation, and the stat bonus follows when the
					// bar reaches 100.
					if (roll < (100 - Game.player.stats[20+selectedOption] *10)) {
					   // 成功：等级 +1
					Game.player.stats [20+selectedOption ]++;
					 craftSuccess =true ;
					progress = 0;
					progressTarget =0;
					   // 触发合成成功动画
					 crafting = true;
					  } else {
					   // 失败
					craftFailed = true;
					 progress = 0;
					 progressTarget = ImageLoader.randomBetween(30, 95);  // 进度条在30~95%处停止
					 crafting=true;
					 return;
					 }
					} else {
					noMaterials = true;
					return;
					}
			 }

		  }
	}


		  /**
		   * Recomputes missingMaterials, and in normal mode maxLevelReached, for the current
		   * selectedOption; updateCraft calls it after each cursor move so the flags follow the
		   * cursor.
		   */
		  public static final void refreshAvailability() {
		  	PlayScene p = Game.player;
		      /////// 高阶模式：不看等级，只检查材料是否存在 ///////
		      if (advancedMode) {
		              // Advanced options use combinePairs rows 0–2 and ignore levels; a material
		              // counts as present when its count is above 0.
		              if (p.countAt(p.findItemKey(Entity.combinePairs[selectedOption][0])) > 0
		                  && p.countAt(p.findItemKey(Entity.combinePairs[selectedOption][1])) > 0) {
		                  missingMaterials = false;
		              } else {
		                  missingMaterials = true;
		              }
		              return;
		          }
		     ///////// 普通模式：先看当前等级是否满级 /////////
		      if (p.stats [20 + selectedOption]==10)   // 满级 10
		      {
		             // Level 10 is the cap; below it the flag is cleared, so moving to another
		             // option lifts the block.
		             maxLevelReached =true;
		      } else {
		              maxLevelReached =false;
		      }
		     ///// 普通模式下，再看材料 /////
		     if (p.countAt(p.findItemKey(Entity.combinePairs[3 + selectedOption][0])) > 0
		    	             && p.countAt(p.findItemKey(Entity.combinePairs[3 + selectedOption][1])) > 0) {
		            missingMaterials = false;
		     } else {
		          missingMaterials = true;  // 材料不足
		     }
		    }

	private static void paintCraftDialog(Graphics g) {
		// The frame style follows the mode, and the icon for the selected option (view index 2 +
		// selectedOption) is drawn in both.
		if (advancedMode) {
		    UiRenderer.drawViewFrame(UiRenderer.mainView, g, 3, /* style=*/1, 1, 1);
	       /* 当前选项图标 */
			UiRenderer.drawViewAt(UiRenderer.panelView, g, 6, 1, /* index=*/2 + selectedOption);
		} else {
			UiRenderer.drawViewFrame(UiRenderer.mainView, g, 3, /* style=*/0, 1, 1);
			/* 当前选项图标 */
			UiRenderer.drawViewAt(UiRenderer.panelView, g, 6, 1, /* index=*/2 + selectedOption);
		}
		/* ----- 材料不足 ----- */
		if (noMaterials) {
			// The material popup is checked before the progress dialog, so it covers a running
			// animation if both are set.
			ImageLoader.drawDialogBox(g,	Entity.descriptions[23][0],
					null, null,
					65280, 0);
		    return;
		}
		// While crafting, only the progress percentage is shown, so the success or failure dialog
		// waits until the bar stops.
		if (crafting) {
		/* 合成进行中 */
			ImageLoader.drawDialogBox(g,
					 new StringBuffer().append("合成进行中...").append(progress).append("%").toString(),
					null, null,
					65280, 0);
			return;
		}
		/* ----- 合成失败 ----- */
		if (craftFailed) {
			// Failure text offers 是/否, which updateCraft reads as retry or leave.
			ImageLoader.drawDialogBox(g,
					Entity.descriptions[22][0],
					"是", "否",
					65280, 0);
			return;
		}
		/* ----- 弹窗：确认合成 ----- */
		if (confirmUpgrade) {
			// Advanced mode uses description rows 16–18 for the confirm text and 19–21 for the
			// success text, indexed by option.
			if (advancedMode) {
				ImageLoader.drawDialogBox(g,
						Entity.descriptions[16 + selectedOption][0],
						"是", "否",
						65280, 0);
				return;
			}
			// At level 0, a fixed first-level text from rows 25–28 replaces the level and rate
			// line.
			if (Game.player.stats[20 + selectedOption] == 0) {
				t_firstLevel: {
				ImageLoader.drawDialogBox(g,
						/* 等级为0时的提示 */
						Entity.descriptions[25 + selectedOption][0],
						"是", "否",
						65280, 0);
				}
				return;
			}
			int addVal = 0;
			// The same rate formula as the roll, e.g. level 4 gives 60; the bonus shown is addVal
			// times the level, e.g. option 0 at level 4 shows 200.
			int rate   = 100 - Game.player.stats[20 + selectedOption] * 10;
			switch (selectedOption) {
			case 0:
				addVal = 50;
				break;
			case 1:
				addVal = 10;
				break;
			case 2:
				addVal = 10;
				break;
			case 3:
				addVal = 2;
				break;
			}
			// The text joins the level, a label from rows 34–37, the total bonus, a label from
			// rows 38–41 and the rate.
			ImageLoader.drawDialogBox(g,
					/* 当前等级、加成和成功率 */
					 new StringBuffer().append("当前等级").append(Game.player.stats[20 + selectedOption]).append(Entity.descriptions[34 + selectedOption][0])
					.append(addVal * Game.player.stats[20 + selectedOption]).append(Entity.descriptions[38 + selectedOption][0]).append(rate).append("%").toString(),
					"是", "否",
					65280, 0);
			return;
		}
		/* ----- 弹窗：合成成功 ----- */
		if (craftSuccess)
		{
			// After a normal-mode success the level is already raised, so the level shown here is
			// the new one.
			if (advancedMode) {
				ImageLoader.drawDialogBox(g,
						Entity.descriptions[19 + selectedOption][0],
						"是", "否",
						65280, 0);
				return;
			}
			if (Game.player.stats[20 + selectedOption] == 0)
			{
				ImageLoader.drawDialogBox(g,
						/* 等级为0时的提示 */
						Entity.descriptions[25 + selectedOption][0],
						"是", "否",
						65280, 0);
				return;
			}
			// At level 10 the dialog has no buttons and busy is cleared here in paint, so the next
			// Fire in updateCraft opens the confirm flow again, where the max-level check stops
			// it.
			if (Game.player.stats[20 + selectedOption] == 10)
			/* 满级10级 */
			{

				ImageLoader.drawDialogBox(g,
						 new StringBuffer().append(Entity.descriptions[42 + selectedOption][0]).append(Game.player.stats[20 + selectedOption])
						.append(",已经满级").toString(),

						null, null,
						65280, 0);

				// Clearing busy here means this dialog's Fire path gets another confirmation
				// instead of an immediate roll.
				busy = false;
				return;
			}
			int addVal = 0;
			// The rate shown is for the next upgrade from the new level, e.g. a new level of 5
			// shows 50%.
			int rate   = 100 - Game.player.stats[20 + selectedOption] * 10;
			switch (selectedOption) {
			case 0:
				addVal = 50;
				break;
			case 1:
				addVal = 10;
				break;
			case 2:
				addVal = 10;
				break;
			case 3:
				addVal = 2;
				break;
			}
			/* 成功：显示新等级并询问是否继续升级 */
			ImageLoader.drawDialogBox(g,
					 new StringBuffer().append(Entity.descriptions[42 + selectedOption][0]).append(Game.player.stats[20 + selectedOption]).append(Entity.descriptions[34 + selectedOption][0])
					.append(addVal * Game.player.stats[20 + selectedOption])
					.append("&是否继续升级？成功率").append(rate).append("%").toString(),
					"是", "否",
					65280, 0);
		}

	}

	/** reset logic when entering the item menu */
	private static void initBag() {
		    // Clears every bag popup flag except notEnoughSpace and notAllowed, then refills both
		    // lists and focuses the first one.
		    lockedA = false;
		    heldItem =false;   // 未选中物品
		    popupOpen =false;    //未打开浮窗
		    warningShown =false;
		    /* start with the first list active */
		    activeSide = 3;//3为第一列表  2为第二列表
		    // Both lists are refilled on each entry, so item counts reflect any use made since the
		    // last visit.
		    mainTab.fill(3);
		    subTab.fill(2);
		/* put both cursors on the last slot */
		    mainTab.cursor = mainTab.count() - 1;
		    subTab.cursor = subTab.count()-1;
	}

	private static void updateBag() {
		 /* ================= 两个列表都为空 ================= */
		     if ((mainTab.count() <= 0) && (subTab.count() <= 0)) {
				     if (InputState.pressed(8192)) {
					     if (Game.previousScene == 15 || Game.previousScene == 16 || Game.previousScene == 18 ) {
						     Game.switchScene(16);
				      } else {
					     Game.switchScene(4);
				}
				    return;
			    }
			    return;
			}

		    /* ================= 第一列表 ================= */
		if (activeSide==3) {

		/* 列表为空，直接跳到第二列表 */
		if (mainTab.count() <= 0) {
				// An empty first list hands focus to the second list; updateBag returns, so the
				// second list's handling starts next frame.
				activeSide = 2;
				return;
			}


			/* 弹窗：任意键关闭 */
		  if (popupOpen) {
			// Closing the description popup also unlocks the list, so locking lasts exactly as
			// long as the popup.
			if (InputState.anyPressed()) {
				popupOpen =false;
				lockedA = false;
			   }
			return;
		  }
		if (notEnoughSpace) {
			if (InputState.anyPressed()) {
				notEnoughSpace = false;
		    }
			return;
		}

		/* 未锁定时按确认：锁定并显示物品说明 */
		if (InputState.pressed(20480) && !lockedA) {
			// Fire on the first list only shows the item's description; it has no use path.
			lockedA = true;
			popupOpen =true;
			return;
		}

		/* 未锁定状态，移动光标 */
		if (!lockedA) {
		  if (InputState.pressed(4)) {
		/* key 4: next slot, past the end goes to the second list */
			System.out.println(mainTab.cursor);
				// Moving past the last slot wraps focus to the second list's first slot; the
				// return keeps the second list's block from reading the same key this frame.
				if (mainTab.cursor >= mainTab.count()-1) {
				  activeSide = 2;
					subTab.cursor = 0;
				  return;
				 }
			mainTab.cursor++;
		  }



		/* key 8: previous slot, before the start goes to the second list */
		if (InputState.pressed(8)) {
			// Moving before slot 0 wraps to the second list's last slot.
			if (mainTab.cursor <= 0) {
					activeSide = 2;
					subTab.cursor = subTab.count()-1;
					return;
			   }
		  mainTab.cursor--;
			}


		/* key 2: one row back */
		if (InputState.pressed(2)) {
			// Rows are 4 slots wide: key 2 moves back 4 when get finds a slot there, otherwise it
			// jumps to the second list's last slot.
			if (mainTab.get(mainTab.cursor - 4) == null) {
					activeSide = 2;
					subTab.cursor = subTab.count()-1;
					return;
			}
			mainTab.cursor -=4;
		 }

		/* key 1: one row forward if there is a slot */
			if (InputState.pressed(1)) {
		// Key 1 moves forward 4 only when a slot exists there and otherwise does nothing.
		if (mainTab.get(mainTab.cursor + 4) != null) {
			mainTab.cursor +=4 ;
		}
	           }
		}

		/* 返回键：锁定状态下解除锁定，否则离开界面 */
		if (InputState.pressed(8192)) {
			// While the description is locked, back only unlocks; otherwise it leaves the screen.
			if (lockedA) {
		    lockedA = false;
		    return;
		    }


			if (Game.previousScene == 15 || Game.previousScene == 16 || Game.previousScene == 18 ) {
				Game.switchScene(16);
		   } else {
			Game.switchScene(4);
		   }
	      }
		}
		/* ================= 第二列表 ================= */
		if (activeSide==2) {

	     /* 弹窗：任意键关闭 */
		if (notEnoughSpace) {
			// Popups are checked before the empty-list and key handling, and each closes on any
			// key without further input work in that frame.
			if (InputState.anyPressed()) {
				notEnoughSpace = false;
		   }
			return;
		}
		if (warningShown) {
			if (InputState.anyPressed()) {
			    warningShown = false;
		    }
			return;
		}
		if (notAllowed) {
			if (InputState.anyPressed()) {
			    notAllowed = false;
			}
			return;
		}


		// The description popup for a type 7 item closes here on any key.
		if (popupOpen) {
			if (InputState.anyPressed()) {
			    popupOpen = false;
	        }
			return;
		}

				/* 列表为空，直接跳回第一列表 */
		if (subTab.count() <= 0) {
			// An empty second list hands focus back to the first list.
			activeSide = 3;
					return;
		}
	/* 确认：选中物品，弹出是否使用 */
		if (InputState.pressed(20480)) {
			// The first Fire only selects an item: type 7 (iconId minus 8) shows its description,
			// and any other type is held so the next Fire uses it.
			if (subTab.getSelected() == null) {
			   return;
			}

			if (!heldItem) {
			  /* 类型7的物品只显示说明 */
			    if (subTab.getSelected().iconId() - 8 == 7) {
		           popupOpen = true;  // 显示对话弹窗
			        return;
			      } else {
				   heldItem = true;
				   return;
			      }
			}
		}

		/* 已选中物品：确认使用 */
		if (heldItem) {

			if (InputState.pressed(20480)) {
			/* ---------- 类型大于2：需要满足条件才能使用 ---------- */
		    if (subTab.getSelected().iconId() - 8 > 2) {
				// Items above type 2 need Battle.counters[7] set and stats[37] at 0. Otherwise the
				// "cannot transform" popup (notEnoughSpace) is shown.
				if (Battle.counters[7] == 0
						|| Game.player.stats[37] != 0) {
					// The transform warning is shown and the held item released; nothing is used.
					notEnoughSpace = true;
					heldItem = false;
					return;
				}
				// The item is used, the list refreshed and the screen left right away, by the same
				// scene rule as the back key.
				Game.player.useItem(subTab.getSelected());
						subTab.refresh();
						heldItem = false;
				if (Game.previousScene == 15 || Game.previousScene == 16 || Game.previousScene == 18 ) {
					Game.switchScene(16);
				} else {
					Game.switchScene(4);
				}
				return;
			}

			/* ---------- 类型1：数值已满时不可使用 ---------- */
		    else if (subTab.getSelected().iconId() - 8 == 1) {
			    // When stats[2] equals stats[3], the item is refused with the full-value popup.
			    // Otherwise control falls past the type 2 case to the generic use below.
			    if (Game.player.stats[2] == Game.player.stats[3]) {
				   notAllowed = true;
			       heldItem = false;
			    return;
				}
			/* 类型2：使用后离开界面 */
			} else if (subTab.getSelected().iconId() - 8 == 2) {
				// Type 2 items are used and then close the screen, like types above 2 but without
				// their conditions.
				Game.player.useItem(subTab.getSelected());
					subTab.refresh();
					heldItem = false;
				if (Game.previousScene == 15 || Game.previousScene == 16 || Game.previousScene == 18 ) {
					Game.switchScene(16);
				} else {
					Game.switchScene(4);
				}
				return;
			  }

			/* ---------- 其他物品 ---------- */
			 Game.player.useItem(subTab.getSelected());
			 // After a generic use the list is refreshed and the hold released, but the screen
			 // stays open; the movement block below then runs in the same frame because heldItem
			 // is now false.
			 subTab.refresh();
			 heldItem = false;

			/* 返回键取消选中 */
			} else if (InputState.pressed(8192)) {
			   heldItem = false;
			   return;
			}

	    }

		/* 未选中物品：移动光标 */
		if (!heldItem){


		  /* key 4: next slot, past the end goes to the first list */
			if (InputState.pressed(4)) {
			// Moving past the last slot hands focus to the first list's first slot.
			if (subTab.cursor >= subTab.count()-1)  {
				mainTab.cursor = 0;         // 设为第一个
			    activeSide = 3;
			   return;
		    }
				subTab.cursor++;
			}

			/* key 8: previous slot, before the start goes to the first list */
			if (InputState.pressed(8)) {
			 if (subTab.cursor <= 0) {
				// Moving before slot 0 hands focus to the first list's last slot.
				mainTab.cursor = mainTab.count() -1;         // 设为最后一个
				  activeSide = 3;
				   return;
			}
				subTab.cursor--;
		}


		/* key 2: one row back if there is a slot */
	    if (InputState.pressed(2)) {
			// Key 2 moves back a row of 4 only if that slot exists.
			if (subTab.get(subTab.cursor - 4) != null) {
			subTab.cursor -=4 ;
		  }
		}


		/* key 1: one row forward, past the end goes to the first list */
		if (InputState.pressed(1)) {
			// Key 1 moves forward a row of 4, and when no slot exists there it jumps to the first
			// list's last slot.
			if (subTab.get(subTab.cursor + 4) == null) {
				 mainTab.cursor = mainTab.count() -1;         // 设为最后一个
				 activeSide = 3;
				     return;
			       }
				subTab.cursor +=4;

		    }

		}


	    /* 返回键：取消选中或离开界面 */
		if (InputState.pressed(8192)) {
		   // Back first releases a held item and leaves the screen only when nothing is held.
		   if (heldItem) {
			  heldItem = false;
			  return;
		    }

					if (Game.previousScene == 15 || Game.previousScene == 16 || Game.previousScene == 18 ) {
			    Game.switchScene(16);
				 } else {
				  Game.switchScene(4);
					}
			  }
		  }
	    }

	private static void paintBag(Graphics g) {
		 UiRenderer.drawTileAt(g, 6, 1);



	// currentSlot is set to the item under the focused cursor while drawing and supplies the text
	// for the use and description dialogs below.
	Entity currentSlot = null;
	Object anchor        = null;
	Image iconImg = Game.numImages[3];

	/* 第一列表：图标和数量 */
		for (int j = mainTab.count() - 1; j >= 0; --j) {
			Entity item = mainTab.get(j);
			// Each list is drawn from its last item down and stops at the first item of a
			// different kind: 1 for the first list, 4 for the second.
			if (item.getKind() != 1) {
				break;
			}
			/* 图标框 */
			short[] rc = UiRenderer.getTileRect(6, mainTab.count() - j + 1);
			// Tile index count - j + 1 puts the last item in tile 2. With 5 items, j = 4 uses tile
			// 2 and j = 0 uses tile 6. Quantities use the tile 16 further on.
			int drawX = rc[0] + (rc[2] >> 1) - UiRenderer.cameraX;
			int drawY = rc[1] + (rc[3] >> 1) - UiRenderer.cameraY;
			// The shared icon animation is moved to the slot centre and set to the item's icon
			// before each draw.
			showCraftPanel(6, drawX, drawY, item.iconId());
			/* 选中的物品画光标 */
			if (j == mainTab.cursor && activeSide==3)
			{
				UiRenderer.drawViewLooped(UiRenderer.mainView, g, 1, 2, drawX, drawY, false);
				currentSlot = item;
			}
			// The icon is drawn right away, because the next loop pass moves the same Animation to
			// the next slot.
			Game.drawAnimationOnce(g, anm_Box);


			/* 数量框 */
			short[] textRc = UiRenderer.getTileRect(6, mainTab.count() - j + 17);
			// The count text is centred on its tile and then shifted left 9 and up 6.
			int textX = textRc[0] + (textRc[2] >> 1) - UiRenderer.cameraX - 9;
			int textY = textRc[1] + (textRc[3] >> 1) - UiRenderer.cameraY -  6;

			/* x offset uses the icon box height */
			ImageLoader.drawNumber(g, iconImg,
			  new StringBuffer().append(item.quantity()).append("").toString(),
					 textX + rc[3], textY+2, 40, 10, 2);
		}

		/* 第二列表：图标和数量 */
		anchor = null;
		for (int j = subTab.count() - 1; j >= 0; --j) {
			Entity item = subTab.get(j);
			// The second list uses icon tiles from 10 and quantity tiles from 26, following the
			// same count - j pattern as the first list.
			if (item.getKind() != 4) {
				break;
			}

			/* 图标框 */
			short[] rc = UiRenderer.getTileRect(6, subTab.count() - j + 9);
			int drawX = rc[0] + (rc[2] >> 1) - UiRenderer.cameraX;
			int drawY = rc[1] + (rc[3] >> 1) - UiRenderer.cameraY;
			showCraftPanel(6, drawX, drawY, item.iconId());
			/* 选中的物品画光标 */
			if (j == subTab.cursor && activeSide==2)
			{
				UiRenderer.drawViewLooped(UiRenderer.mainView, g, 1, 2, drawX, drawY, false);
				currentSlot = item;
			}
			Game.drawAnimationOnce(g, anm_Box);

			/* 数量框 */
			short[] textRc = UiRenderer.getTileRect(6, subTab.count() - j + 25);
			int textX = textRc[0] + (textRc[2] >> 1) - UiRenderer.cameraX - 9;
			int textY = textRc[1] + (textRc[3] >> 1) - UiRenderer.cameraY - 6;

			ImageLoader.drawNumber(g, iconImg,
					new StringBuffer().append(item.quantity()).append("").toString(),
					textX + rc[3], textY+2, 40, 10, 2);
		}

		/* 弹窗-是否使用选中物品 */
		if (heldItem) {
		// The use question is drawn without returning, so a warning popup below can be drawn over
		// it in the same frame.
		ImageLoader.drawDialogBox(g, Entity.descriptions[currentSlot.textIndex()][0], "是","否", 65280, 0);
		}
			/* 弹窗-目前不能变身 */
			if (notEnoughSpace) {

				// Only the first set flag in the order transform warning, full-value warning,
				// description, not-usable warning is drawn, because each branch returns.
				ImageLoader.drawDialogBox(g, warningTextThree,
						 null,null,
						65280, 0);
				return;
			}
				/* 弹窗-体力已满 */
				if (notAllowed) {
					ImageLoader.drawDialogBox(g, warningTextOne,
							null,null,
							65280, 0);
					return;
				}
					/* 弹窗-物品说明 */
					if (popupOpen) {
						ImageLoader.drawDialogBox(g, Entity.descriptions[currentSlot.textIndex()][0],
								null,null,
								65280, 0);
						return;
					}
						/* 弹窗-该物品不可在此界面使用 */
						if (warningShown) {
							ImageLoader.drawDialogBox(g, warningTextTwo,
									null,null,
									65280, 0);
							return;
						}
	}




    /** draw overlay box of the given type */
	public static final void paintOverlay(Graphics g, int type) {
		// Type 1 draws tile (4,1) and type 0 draws tile (4,2); any other type draws nothing.
		switch (type) {
		case 1:
			UiRenderer.drawAnimatedTile(g, 4, 1);
			break;
		case 0:

			UiRenderer.drawAnimatedTile(g, 4, 2);
			break;
		}
	}

    /** reset the sub view frame */
	public static final void clearProgress() {

	    // Rewinds the sub view's animation to its first frame.
	    UiRenderer.subView.frame = 0;
	}

	public static final void paintStats(Graphics g) {

		// The counter runs 1, 2, 3, 0 and repeats, giving four animation frames.
		if (++frameCounter > 3) {
			frameCounter = 0;
		}


		/* first 10 frames the first frame part stays on frame 5 */
		if (idleTicks == 10)
		{
			// Once idleTicks reaches 10, both status parts animate with frameCounter; before that
			// only the second part animates.
			UiRenderer.drawViewFrame(UiRenderer.frameView, g, 0, frameCounter, 5, 1);
			UiRenderer.drawViewFrame(UiRenderer.frameView, g, 1, frameCounter, 5, 2);
		} else {
			UiRenderer.drawViewFrame(UiRenderer.frameView, g, 0, 5, 5, 1);
			UiRenderer.drawViewFrame(UiRenderer.frameView, g, 1, frameCounter, 5, 2);
			++idleTicks;
		}

		    short[] ct = UiRenderer.getTileRect(5, 6);
		    // stats[19] is drawn as a number at the top-left of tile (5,6).
		    ImageLoader.drawNumber(g, Game.numImages[1], new StringBuffer().append(Game.player.stats[19]).append("").toString(), ct[0], ct[1], 17, 10, 3);
			g.setColor(15966);
			/* bars: the empty part is covered from the right */
			int offset;
			   ct = UiRenderer.getTileRect(5, 3);
			    // Each bar covers its empty part from offset to its right edge. For example, a
			    // width of 100 with stats[0] of 30 and stats[1] of 120 gives an offset of 25,
			    // covering the right 75.
			    offset = ct[2] *Game.player.stats[0]/ Game.player.stats[1];
			// Only this first bar clamps a negative offset to 0; the other two use the raw offset.
			if (offset < 0)
				offset = 0;

				g.fillRect(ct[0] + offset, ct[1], ct[2] - offset, ct[3]);
			   ct = UiRenderer.getTileRect(5, 4);
			 // The second bar shows stats[2] out of stats[3], the same pair the type 1 item check
			 // compares.
			 offset =ct[2] * Game.player.stats[2] / Game.player.stats[3];
			g.fillRect(ct[0] + offset, ct[1], ct[2] - offset, ct[3]);
			  int a = Game.player.stats[35];
			  int b = Game.player.stats[11];
			  ct = UiRenderer.getTileRect(5, 5);
			// The third bar shows stats[35] out of stats[11].
			offset =  ct[2] * a/ b;
			g.fillRect(ct[0] + offset, ct[1], ct[2] - offset, ct[3]);
			  /* num */
		      ct = UiRenderer.getTileRect(5,10);
			  // The count of the item found by key 8 is drawn at the bottom-right corner of tile
			  // (5,10).
			  ImageLoader.drawNumber(g, Game.numImages[1], new StringBuffer().append(Game.player.countAt(Game.player.findItemKey(8))).append("").toString(), ct[0] + ct[2],ct[1] +ct[3], 40, 10, 3);

			ct            = UiRenderer.getTileRect(5, 7);
			// Tiles 7, 8 and 9 show stats[24], stats[5] and stats[4], the stats that normal-mode
			// crafting options 3, 2 and 1 raise.
			ImageLoader.drawNumber(g, Game.numImages[1], new StringBuffer().append(Game.player.stats[24]).append("").toString(), ct[0],
					ct[1], 20, 10, 3);
			ct = UiRenderer.getTileRect(5, 8);
			ImageLoader.drawNumber(g, Game.numImages[1], new StringBuffer().append(Game.player.stats[5]).append("").toString(), ct[0],
					ct[1], 20, 10, 3);
			ct = UiRenderer.getTileRect(5, 9);
			ImageLoader.drawNumber(g, Game.numImages[1], new StringBuffer().append(Game.player.stats[4]).append("").toString(), ct[0],
					ct[1], 17, 10, 3);

            // The timer frame appears only while time is left and timeLimit is above 1, the same
            // condition the timer gauge uses below.
            if (Game.player.timeLeft > 0 && (timeLimit > 1)) {
                UiRenderer.drawViewFrame(UiRenderer.frameView, g, 4, frameCounter, 5, 13);
			}

			if (Game.player.bonusTimer > 0) {
				UiRenderer.drawViewFrame(UiRenderer.frameView, g, 2, frameCounter, 5, 11);
			}


	 		  if (Game.player.bonusTimer > 0) {
			  // When a bonus is running, its gauge takes the place of the timer gauge, which is
			  // drawn only in the else branch.
			  ct = UiRenderer.getTileRect(5, 14);
			  ct[0] = (short) (ct[0] - 40);
			  ct[1] = (short) (ct[1] +41);
			  g.setColor(15966);
			  // bonusTimer (100 frames) is taken as 0..100. For example, with a width of 50 and a gauge of 40
			  // the offset is 20, and the cover is 30 wide.
			  offset = ct[2] *Game.player.bonusTimer/100;
			  g.fillRect(ct[0] + offset, ct[1], ct[2] - offset, ct[3]);
						} else {
		            if (Game.player.timeLeft > 0 && (timeLimit > 1))
				    {
				    // The timer gauge cover starts 1 pixel right of the offset, unlike the other
				    // bars.
				    ct = UiRenderer.getTileRect(5, 14);
				    ct[0] = ct[0];
				    ct[1] = ct[1];
				    g.setColor(15966);
				    // The divisor is timeLimit + 1, so it is at least 3 here (timeLimit > 1). For
				    // example, a width of 60, a timeLeft of 2 and a timeLimit of 3 give an offset
				    // of 30.
				    offset = ct[2] *Game.player.timeLeft / (timeLimit + 1);
				    g.fillRect(ct[0] + 1 + offset, ct[1], ct[2] - offset, ct[3]);
		             }
		       }

	}


}
