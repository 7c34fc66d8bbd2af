/*
 * Runs the whole game as a scene state machine on a full-screen canvas. The constructor reads the
 * config header, sets up shared data and starts a thread that requests a repaint about every 50
 * ms. paint dispatches on currentScene to a tick method and then a draw method, and switchScene
 * runs the exit hook of the scene left and the init hook of the scene entered. A map change goes
 * through enterMap and the loading scene, where a second thread steps advanceLoad to 100;
 * processPendingScene then rebuilds the actor pool and places the player according to saveSlot.
 * Actors occupy 80 pooled slots linked into active and free lists, and syncActors activates or
 * frees them each frame against the camera view. All state is held in static fields, so scenes
 * communicate by setting them before a switch.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import game.CMIDlet;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Nearly every field and method is static, so the instance serves mainly as the full-screen canvas
 * that receives paint and key events and as the Runnable for the frame thread; scene code reads
 * and writes the shared statics directly.
 */
public final class Game extends FullCanvas implements Runnable {
    /**
     * The one PlayScene, created by initActors on first use and placed in actor slot 0 for every
     * map, so its state carries across map loads.
     */
    public static PlayScene player;
    /**
     * Scene ids dispatched by paint and switchScene. previousScene holds the scene left by the
     * last switch, which help, about, settings, the exit prompt and the guide use to go back or to
     * decide what to draw.
     */
    public static int currentScene;
    public static int previousScene;
    public static Graphics graphics;
    public static DirectGraphics directGraphics;
    public static boolean initialized = false;
    /**
     * Reset to zero by every switchScene; the splash counts frames in it and the about screen uses
     * it as its scroll position.
     */
    public static int sceneTimer;
    public static ImageTransformer transformer = ImageTransformer.getInstance();
    public static Anim anim = Anim.getInstance();
    public static TileMap tileMap;
    /**
     * Bytes read from the config resource by loadHeader. Index 0 enables the first splash image,
     * index 1 the second, and index 2 turns on the Mobile module and its extra title entry.
     */
    public static int flagCount;
    public static int[] flags;
    public static boolean hasMobile;
    public static String configPath = "/bin/80.bin";
    /**
     * Set by pause, which hideNotify calls; while it is set, paint only polls for the resume key
     * and draws the pause screen, so no scene advances.
     */
    private static boolean paused = false;
    /**
     * Shown by drawWorld as milliseconds while showingTime is set. When timeRunning is false,
     * drawWorld subtracts 50 per frame, one frame's length, and a negative value ends in scene 23.
     */
    public static int playTime = 0;
    public static boolean showingTime = false;
    public static boolean timeRunning = false;
    private static Image currentImage;
    private static Image spImage;
    private static Image cpImage;
    /**
     * Three groups of particles made by createSparks for the title scene and dropped by
     * releaseSparks when it exits.
     */
    public static Spark[] sparksA = null;
    public static Spark[] sparksB = null;
    public static Spark[] sparksC = null;
    private static Image titleImage;
    public static Image[] chooseImages;
    /**
     * Title menu labels indexed by menuIndex. loadHeader may swap in a seven-entry array, which
     * tickTitle maps back to the six selections tickTitleInput expects.
     */
    public static String[] mainMenuItems = {"\u65b0\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u8bbe\u7f6e",
            "\u5e2e\u52a9", "\u5173\u4e8e", "\u9000\u51fa"};
    public static final String[] gameMenuItems = {"\u7ee7\u7eed\u6e38\u620f", "\u6e38\u620f\u5e2e\u52a9",
            "\u6e38\u620f\u8bbe\u7f6e", "\u9000\u51fa\u6e38\u620f"};
    /**
     * Cursor shared by the title menu and the in-game menu; initTitle and initMenu set it on entry
     * and moveMenuCursor wraps it.
     */
    public static int menuIndex;
    /**
     * Modal title overlays. While any one is set, tickTitle stops moving the cursor and
     * tickTitleInput handles only that overlay's keys.
     */
    public static boolean showEmptyMsg;
    public static String emptyMsg = "\u6ca1 \u6709 \u5b58 \u6863\u3002";
    public static boolean confirmDelete;
    public static String confirmDeleteMsg = "\u65b0\u6e38\u620f\u5c06\u5220\u9664\u5b58\u6863!";
    public static boolean confirmContinue;
    public static String confirmContinueMsg = "\u7ee7\u7eed\u6e38\u620f?";
    /**
     * loadStep is advanced by the loader thread through advanceLoad and read by the frame thread;
     * loadPercent is the shown progress, counted one per frame by tickLoading.
     */
    private static int loadStep;
    private static int loadPercent;
    /**
     * Camera pan speed for scene 17 in 8.8 fixed point, 256 per pixel, so 1280 moves five pixels
     * per frame.
     */
    public static int moveSpeed = 1280;
    /**
     * Pan state for scene 17, all in 8.8 fixed point: the per-frame step, the target point and the
     * current view centre; moveSteps counts the frames left.
     */
    public static int stepX;
    public static int stepY;
    public static int targetX;
    public static int targetY;
    public static int camX;
    public static int camY;
    public static int moveSteps;
    /**
     * Chooses how processPendingScene places the player once loading ends: 0 for a new game, 1 for
     * a game restored from the save store, 2 for a map-to-map transition.
     */
    public static byte saveSlot;
    /**
     * Actor id spawned as the player by reloadLevel; it spawns first into an empty pool, so it
     * lands in slot 0.
     */
    private static int playerActorId = 0;
    private static int loadingFrame;
    private static final String[] tips = {
            "\u52c7\u6c14\u7ed3\u6676\u53ef\u63d0\u9ad8\u7279\u6b8a\u653b\u51fb\u7684\u6982\u7387\u548c\u7206\u53d1\u529b",
            "\u5728\u53d8\u8eab\u65f6\u4f7f\u7528\u5f3a\u6548\u836f\u5242\u53ef\u5ef6\u957f\u53d8\u8eab\u65f6\u95f4",
            "\u5408\u6210\u88c5\u5907\u53ef\u63d0\u5347\u4eba\u7269\u80fd\u529b",
            "\u5df2\u5408\u6210\u7684\u88c5\u5907\u53ef\u7528\u6750\u6599\u7ee7\u7eed\u63d0\u5347\u7b49\u7ea7",
            "\u751f\u547d\u4f4e\u4e8e30%\u65f6\u81ea\u52a8\u4f7f\u7528\u80cc\u5305\u91cc\u73b0\u6709\u7684\u751f\u547d\u836f\u5242",
            "\u5728\u68ee\u6797\u9ad8\u5904\u53ef\u5bfb\u627e\u5230\u85cf\u6709\u52c7\u6c14\u7ed3\u6676\u7684\u5f69\u86cb",
            "\u62e5\u6709\u7fc5\u8180\u540e\u53ef\u98de\u5230\u66f4\u9ad8\u7684\u5730\u65b9",
            "\u6bdb\u6bdb\u866b\u548c\u86c7\u53ef\u901a\u8fc7\u72ed\u9698\u7684\u7f1d\u9699",
            "\u8df3\u7684\u6700\u9ad8\u7684\u662f\u6c34\u7075\uff0c\u8df3\u7684\u6700\u8fdc\u7684\u662f\u9752\u86d9",
            "\u653b\u51fb\u6700\u9ad8\u7684\u662f\u72fc\uff0c\u6700\u53ef\u6015\u7684\u602a\u7269\u662f\u96f7\u517d"};
    /**
     * Wrapped text lines shared by the help, about and intro scenes; each fills it on entry, and
     * exitLoading, unloadAbout and exitIntro clear it.
     */
    public static String[] helpLines;
    public static Image backImage;
    public static Image okImage;
    /**
     * helpPages is recomputed from helpLines on every draw; helpPage is kept across visits and
     * folded back into range in drawHelpPage.
     */
    private static int helpPages;
    public static int helpPage;
    private static int menuX;
    private static int menuY;
    /**
     * flashTime counts down from 10 in drawFlash, with -1 meaning idle; flashColor is the overlay
     * colour whose top byte grows each frame; flashActor is the actor id kept drawn above the
     * overlay, or -1.
     */
    public static int flashTime;
    private static int flashColor;
    private static int flashActor;
    private static Image music1Image;
    private static Image music2Image;
    private static Image music3Image;
    /**
     * volume runs from 0 to 100 in steps of 10; savedVolume holds the value on entering the
     * settings scene so back can restore it.
     */
    public static int volume;
    public static int savedVolume;
    /**
     * Set by the caller before switching to scene 15: dialogType picks the box layout, dialogId
     * the speaker, dialogSide the left (0) or right box, dialogTarget the portrait action or -1
     * for none, and dialogIndex the entry in Battle.dialogTexts.
     */
    public static short dialogType;
    public static short dialogId;
    public static short dialogSide;
    public static short dialogTarget;
    public static short dialogIndex;
    public static GameActor dialogSpeaker;
    private static String dialogText;
    /**
     * Format codes for dialogText, stored as triples of character index, code and argument;
     * drawDialogText applies the first triple whose index matches each character.
     */
    private static short[] dialogSigns;
    private static int dialogColor;
    /**
     * Colour in effect after the last drawn character; tickDialog restores it on the next page so
     * a style that runs across a page break carries over.
     */
    private static int savedColor;
    /**
     * Half-open range of characters drawn this frame. dialogEnd grows by one per frame while text
     * types out, and is cut back to the first character that does not fit.
     */
    private static int dialogScroll;
    private static int dialogEnd;
    /**
     * Screen boxes laid out as an unused element 0 followed by x, y, width and height.
     */
    private static int[] dialogBoxA;
    private static int[] optionBox;
    public static int moveFlags;
    public static int choiceIndex;
    private static String[] choiceTexts;
    private static String choiceText;
    public static byte choiceSlot;
    private static short[] choiceSigns;
    /**
     * choiceFrom is the number of visible option rows, choiceTo the number of options and
     * choiceTop the first visible row.
     */
    private static byte choiceFrom;
    private static byte choiceTo;
    private static byte choiceTop;
    /**
     * Portrait animation of the current dialog, created by showPortrait and released by
     * exitDialog; popupDone records that it had flag 8 set when shown, and popupTimer drives its
     * slide-in.
     */
    public static Animation popupAnim;
    private static boolean popupDone;
    private static int popupTimer;
    /**
     * Set by drawDialogText once the box is full or the text has ended; from then on tickDialog's
     * confirm key turns the page or closes the dialog instead of finishing the typing.
     */
    private static boolean dialogPending;
    /**
     * Alpha of the white fade drawn by drawFade; paint resets it to zero whenever Battle.states[7]
     * is not 4.
     */
    private static short fadeAlpha;
    /**
     * While set, keyPressed and keyReleased drop every key.
     */
    public static boolean inputLocked;
    /**
     * The frame thread loops while this holds; clearing it ends the loop, which then quits the
     * MIDlet.
     */
    public static boolean running;
    /**
     * Animation indices the new map needs, collected at loader step 25 and loaded at step 59;
     * pendingIds are those of the map being left, released at step 1.
     */
    private static int[] animIds;
    private static int[] pendingIds;
    public static int previousMap;
    public static int sceneIndex;
    /**
     * Parallel arrays over the 80 actor shells: nextActor and prevActor thread each slot into
     * either the active list starting at activeHead or the free list starting at freeHead, with -1
     * ending a list. drawNext is a separate depth-sorted chain rebuilt on each draw.
     */
    public static int[] nextActor;
    public static int[] prevActor;
    public static int activeHead;
    public static int freeHead;
    public static int[] drawNext;
    /**
     * Cursor kept outside the loops that walk the active or draw list. It is saved before each
     * actor is handled, so an actor removed during its own update does not break the walk.
     */
    public static int nextUpdate;
    /**
     * actorSlots maps each actor id of the map to its shell slot, -1 while inactive; actorMasks
     * holds, per actor id, the map cells its box covers, as built by buildMask.
     */
    public static short[] actorSlots;
    public static long[] actorMasks;
    public static GameActor[] actors;
    /**
     * Class id used by the next spawn with a negative actor id; prepareActor resets it to -1 after
     * each spawn it prepares, so each setting is used once.
     */
    public static int spawnClass;
    public static boolean firstFrame;
    /**
     * Script state: activeScript is the running script index or -1, scriptStep the step reached
     * (-1 before startScript), scriptTick a finer counter for slow mode, and scriptIndex the actor
     * id that leads it, held in scriptActor.
     */
    public static int activeScript;
    public static int scriptStep;
    public static int scriptTick;
    public static int scriptIndex;
    public static GameActor scriptActor;
    /**
     * Arrival point and facing for the next map, stored by beginTransition and used when
     * processPendingScene handles saveSlot 2; spawnCheck sends the player to scene 16 instead of
     * 4.
     */
    public static int spawnX;
    public static int spawnY;
    private static int spawnFacing;
    private static boolean spawnCheck;
    /**
     * States of persistent actors, keyed by the decimal string of packKey, each an int array of
     * record fields followed by stats; kept across map loads and cleared by resetProgress.
     */
    public static Hashtable savedActors;
    public static Image[] numImages;
    public static Image okButton;
    public static Image noButton;
    /**
     * 1-based index into Chapter.chapters, chosen before switching to scene 14.
     */
    public static int questIndex;
    public static Chapter chapter;
    /**
     * The quest list shows three rows: pageOffset is the first quest shown and lineOffset the
     * selected row, so the chosen quest is chapter.questIds[pageOffset + lineOffset].
     */
    public static int pageOffset;
    public static int lineOffset;
    /**
     * Quest scene sub-states, checked in tickQuest in this order; each is cleared by the confirm
     * key, and only the first one set is handled in a frame.
     */
    public static boolean askingAccept;
    public static int yesNoIndex;
    public static boolean alreadyAcceptedPopup;
    public static boolean alreadyDonePopup;
    public static boolean acceptPopup;
    public static boolean completePopup;
    public static boolean rewardPopup;
    public static int[] popupBox;
    public static int[] questDetailBox;
    public static int[] questListBox;
    /**
     * Vertical offset of the quest detail text, reduced by 2 per draw and reset to the box height
     * once the text has scrolled out.
     */
    public static int detailScroll;
    public static String acceptPrompt;
    private static Font dialogFont;
    /**
     * While alertShown is set, paint draws alertText in a framed box and skips the scene until any
     * key is pressed.
     */
    public static boolean alertShown;
    public static String alertText;
    /**
     * State of the typewriter intro: introTick cycles 0 to 100, introLine and introChar mark how
     * much is revealed, introWait counts frames after the last line, and introDone tells tickIntro
     * to leave.
     */
    private static String introText;
    private static int introTick;
    private static int introWait;
    private static int introLine;
    private static int introChar;
    private static boolean introDone;

    static {
        short[] titleBox = {60, 55, (short) Layout.centerX, (short) Layout.centerY};
        helpPage = 0;
        flashTime = -1;
        flashColor = 268435456;
        flashActor = -1;
        volume = 0;
        int[] textColors = {255, 255, 65280, 16711680, 16777215};
        Font[] fonts = {Layout.fontSmall, Layout.fontMedium, Layout.fontLarge};
        int[] fontIds = {0, 1, 2};
        int[] colorIds = {0, 1, 2};
        int[] anchorIds = {0, 1, 2};
        popupDone = false;
        dialogPending = false;
        fadeAlpha = 0;
        running = true;
        previousMap = -1;
        sceneIndex = 0;
        // The pool holds 80 shells; linkActorPool assumes the same count.
        actors = new GameActor[80];
        nextActor = new int[80];
        prevActor = new int[80];
        drawNext = new int[80];
        TileMap.createBuffer();
        spawnClass = -1;
        String[] areaNames = {"", "\u67af\u6811\u4e4b\u6797", "\u6d77\u5e95\u4e16\u754c", "\u53e4\u733f\u4e4b\u6d1e",
                "\u74e6\u5c97\u5be8", "\u5c71\u8d3c\u5de2\u7a74", "\u6d1e\u7a74\u8ff7\u8e2a\u4e00",
                "\u6d77\u5e95\u6df1\u5904", "\u6c99\u6f20\u7eff\u6d32", "\u6d1b\u9633", "\u6c99\u6f20\u4e2d\u90e8",
                "\u6d1e\u7a74\u8ff7\u8e2a\u4e8c", "\u6d77\u5e95\u8ff7\u5bab", "\u957f\u5b89\u90ca\u5916",
                "\u957f\u5b89", "\u6c99\u6f20\u6df1\u5904", "\u6028\u7075\u4e4b\u8def", "\u90aa\u7075\u4e4b\u5893"};
        firstFrame = true;
        savedActors = new Hashtable();
        int[] questFrame = {29, 213, 176, 76};
        // popupBox spans 35 pixels above and below the screen centre. questListBox is 12 CJK
        // characters wide, centred horizontally, and at least 64 pixels (three lines plus 8) tall,
        // centred on y 160.
        popupBox = new int[]{0, 45, Layout.centerY - 35, 150, 70};
        questDetailBox = new int[]{0, 10, 230, 220, 80};
        questListBox = new int[]{0, (240 - 12 * Layout.cjkCharWidth) / 2,
                160 - Math.max(Layout.lineHeight * 3 + 8, 64) / 2, 240 - (240 - 12 * Layout.cjkCharWidth),
                Math.max(Layout.lineHeight * 3 + 8, 64)};
        acceptPrompt = "\u63a5\u53d7\u6b64\u4efb\u52a1\u5417\uff1f";
        alertShown = false;
        alertText = null;
        introText = "\u4e00\u573a\u6076\u6218\u8fc7\u540e\u3002\u3002\u3002&\u9b54\u738b\u62c9\u66fc\u7684\u7075\u9b42\u88ab\u6770\u514b&\u5c01\u5370\u5728\u4e86\u5b9d\u5251\u91cc\u3002&\u5b9d\u5251\u88ab\u6df1\u57cb\u5728\u6811\u6797\u7684\u6df1&\u5904\uff0c\u7531\u6751\u6c11\u4eec\u4e16\u4e16\u4ee3\u4ee3&\u7684\u770b\u5b88\u7740\u3002\u91cd\u83b7\u81ea\u7531\u7684&\u827e\u4e3d\u548c\u53d8\u56de\u4eba\u578b\u7684\u6770\u514b&\u53c8\u91cd\u65b0\u5728\u7f8e\u90a3\u63d0\u6751\u5e73\u9759&\u5feb\u4e50\u7684\u751f\u6d3b\u7740\u3002";
    }

    /**
     * Setup order matters: loadHeader fills flags before switchScene(0) reads them for the splash
     * images, and the frame thread starts last. Because currentScene starts at 0, the first
     * switchScene(0) runs scene 0's exit and init hooks, loading the splash images. With the
     * Mobile module the game then skips to the title, and that switch releases the images again.
     */
    public Game() {
        setFullScreenMode(true);
        loadHeader();
        anim.init();
        Battle.reset();
        anim.initDialogs();
        anim.initText();
        new UiRenderer();
        GameData.load();
        MusicPlayer.musicOn = false;
        MusicPlayer.playSound("/bin/so", (byte) 8);
        switchScene(0);
        if (hasMobile) {
            Mobile.init(CMIDlet.instance);
            Mobile.setMode((short) 3);
            switchScene(2);
        } else {
            switchScene(0);
        }
        new Thread(this).start();
    }

    /**
     * Reads the config resource: a byte count, that many flag bytes, a byte line count and that
     * many UTF strings. The strings are joined after a leading heading, each followed by '&', into
     * Layout.shortText, which loadAbout later wraps. A read failure, including a header with fewer
     * than three flags so that flags[2] is out of range, lands in the catch and quits.
     */
    public final void loadHeader() {
        DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(configPath));
        try {
            flagCount = stream.readByte();
            flags = new int[flagCount];
            for (int i = 0; i < flagCount; i++) {
                flags[i] = stream.readByte();
            }
            if (flags[2] == 1) {
                hasMobile = true;
                // The module's own entry ("more games") comes fourth; tickTitle maps it to -1.
                mainMenuItems = new String[]{mainMenuItems[0], mainMenuItems[1], mainMenuItems[2],
                        "\u66f4\u591a\u6e38\u620f", mainMenuItems[3], mainMenuItems[4], mainMenuItems[5]};
            }
            // Read as a signed byte, so a value above 127 turns negative and no lines are read.
            byte lineCount = stream.readByte();
            StringBuffer buffer = new StringBuffer("\u5173\u4e8e&");
            for (int i = 0; i < lineCount; i++) {
                buffer.append(stream.readUTF());
                buffer.append("&");
            }
            stream.close();
            Layout.shortText = buffer.toString();
        } catch (Exception e1) {
            quit();
            System.out.println(new StringBuffer().append("\u975e\u6cd5\u64cd\u4f5c->>").append(e1.getMessage())
                    .toString());
        }
    }

    /**
     * Runs the exit hook of the scene being left, then the entry hook of the new one; scenes
     * without a case have no hook. Switching to the current scene runs both hooks, which reloads
     * it. Callers inside a tick usually return straight after, and paint skips the old scene's
     * draw once currentScene has changed, so resources released by the exit hook are not drawn.
     */
    public static final void switchScene(int scene) {
        previousScene = currentScene;
        sceneTimer = 0;
        switch (previousScene) {
            case 0:
                releaseImages();
                break;
            case 2:
                exitTitle();
                break;
            case 3:
                exitLoading();
                break;
            case 6:
                exitIntro();
                break;
            case 7:
                exitMenu();
                break;
            case 10:
                unloadAbout();
                break;
            case 14:
                exitQuest();
                break;
            case 15:
                exitDialog();
                break;
            case 16:
                exitPlay();
                break;
            case 18:
                exitChoice();
                break;
            case 20:
                releaseCraftImages();
                break;
            case 21:
                exitSound();
                break;
            case 23:
                stopFlash();
                break;
            default:
                break;
        }
        currentScene = scene;
        switch (scene) {
            case 0:
                loadSplashImages();
                break;
            case 2:
                initTitle();
                break;
            case 3:
                initLoading();
                break;
            case 4:
                initGameplay();
                break;
            case 6:
                initIntro();
                break;
            case 7:
                initMenu();
                break;
            case 9:
                loadHelpText();
                break;
            case 10:
                loadAbout();
                break;
            case 14:
                initQuest();
                break;
            case 15:
                initDialog();
                break;
            case 16:
                enterPlay();
                break;
            case 17:
                computeCameraPath();
                break;
            case 18:
                initChoice();
                break;
            case 20:
                loadButtons();
                break;
            case 21:
                initSound();
                break;
            case 23:
                startFlash();
                break;
            case 24:
                startGuide();
                break;
            default:
                break;
        }
        // Every switch makes the tile map visible again.
        TileMap.visible = true;
    }

    /**
     * Each splash image is loaded only if its flag is 1; a missing image is left null, so
     * tickSplash skips its phase.
     */
    private static void loadSplashImages() {
        sceneTimer = 0;
        if (flags[0] == 1) {
            spImage = ImageLoader.loadImage("sp");
        } else {
            spImage = null;
        }
        if (flags[1] == 1) {
            cpImage = ImageLoader.loadImage("cp");
            return;
        }
        cpImage = null;
    }

    private static void releaseImages() {
        cpImage = null;
        spImage = null;
        currentImage = null;
    }

    /**
     * sceneTimer counts frames from 1. With both images, frames 1 to 19 show the first and frames
     * 20 to 39 the second, and then the settings scene opens. A missing image drops its phase, so
     * with neither image the settings scene opens on the first tick.
     */
    private static void tickSplash() {
        sceneTimer++;
        if (spImage != null && sceneTimer < 20) {
            if (spImage != currentImage) {
                currentImage = spImage;
                return;
            }
        } else if (cpImage != null && sceneTimer < 40) {
            if (cpImage != currentImage) {
                currentImage = cpImage;
                return;
            }
        } else {
            switchScene(21);
        }
    }

    /**
     * Anchor 3 centres the image on both axes over a white screen.
     */
    private static void drawSplash(Graphics g) {
        fillScreen(g, 16777215);
        if (currentImage != null) {
            g.drawImage(currentImage, Layout.centerX, Layout.centerY, 3);
        }
    }

    /**
     * Reached through scene 1, which paint runs without drawing: progress resets and map 0 loads
     * as a new game.
     */
    private static void startNewGame() {
        resetProgress();
        saveSlot = 0;
        enterMap(0);
    }

    private static void createSparks() {
        short[] boxA = {188, 45, 50, 60};
        short[] boxB = {0, 176, 62, 100};
        short[] boxC = {176, 244, 64, 56};
        sparksA = new Spark[3];
        sparksB = new Spark[6];
        sparksC = new Spark[5];
        for (int i = 0; i < 3; i++) {
            sparksA[i] = new Spark(boxA);
        }
        for (int i = 0; i < 6; i++) {
            sparksB[i] = new Spark(boxB);
        }
        for (int i = 0; i < 5; i++) {
            sparksC[i] = new Spark(boxC);
        }
    }

    private static void releaseSparks() {
        sparksA = null;
        sparksB = null;
        sparksC = null;
    }

    /**
     * The second arrow is the first image rotated 180 degrees (transform 3), so one resource
     * serves both sides. When the title is reached from the settings, intro or return-prompt
     * scene, the cursor starts on the first item, or on the second when loading "RAII" succeeds;
     * from other scenes it keeps its place.
     */
    private static void initTitle() {
        if (chooseImages == null) {
            chooseImages = new Image[2];
        }
        if (chooseImages[0] == null) {
            chooseImages[0] = ImageLoader.loadImage("choose");
            int width = chooseImages[0].getWidth();
            int height = chooseImages[0].getHeight();
            chooseImages[1] = Image.createImage(chooseImages[0], 0, 0, width, height, 3);
        }
        titleImage = ImageLoader.loadImage("fengmian");
        if (previousScene == 21 || previousScene == 6 || previousScene == 5) {
            menuIndex = 0;
        }
        if (RmsStore.load("RAII", 1) && (previousScene == 21 || previousScene == 6 || previousScene == 5)) {
            menuIndex = 1;
        }
        // The overlay animation survives exitTitle when the player leaves for settings, help or
        // about, so it is loaded only if missing.
        if (UiRenderer.overlayView == null) {
            ResourceLoader.loadAnims("uires.bin", new int[]{3}, UiRenderer.sprites, UiRenderer.spriteFrames);
            UiRenderer.overlayView = new Animation(UiRenderer.sprites[3], 0, 0, 0);
        }
        UiRenderer.overlayView.setAction(0);
        updateMusic();
        createSparks();
    }

    /**
     * The UI animation is released only when leaving with the cursor on the first two items, the
     * ones that start or continue a game; other choices come back to the title and reuse it.
     */
    private static void exitTitle() {
        titleImage = null;
        if (menuIndex == 0 || menuIndex == 1) {
            ResourceLoader.releaseAnims(new int[]{3}, UiRenderer.sprites, UiRenderer.spriteFrames);
            UiRenderer.overlayView = null;
        }
        chooseImages = null;
        releaseSparks();
    }

    private static void tickTitle() {
        if (!confirmDelete && !showEmptyMsg && !confirmContinue) {
            moveMenuCursor(mainMenuItems.length);
        }
        // Converts the cursor into tickTitleInput's selection. Without the Mobile module the
        // cursor passes through unchanged. With it the menu has seven rows: row 3 becomes -1, and
        // rows 4 to 6 become 3 to 5, so row 4 still selects help.
        tickTitleInput(!hasMobile || menuIndex < 3 ? menuIndex : menuIndex == 3 ? -1 : menuIndex - 1);
    }

    /**
     * Only the selected label is drawn, between the two arrow images; the Mobile entry is drawn
     * red and the others yellow. Overlays are drawn last, so they sit above the menu.
     */
    private static void drawTitle(Graphics g) {
        fillScreen(g, 0);
        if (titleImage != null) {
            g.drawImage(titleImage, Layout.centerX, Layout.centerY, 3);
        }
        ImageLoader.fillRect(g, 0, 320 - g.getFont().getHeight() - 10, 240, 35, 65535);
        g.drawImage(chooseImages[0], Layout.centerX - 50, 315, 33);
        g.drawImage(chooseImages[1], Layout.centerX + 50, 315, 33);
        if (hasMobile) {
            if (menuIndex == 3) {
                ImageLoader.drawText(g, mainMenuItems[menuIndex], Layout.centerX, 315, 33, 16711680, 0);
            } else {
                ImageLoader.drawText(g, mainMenuItems[menuIndex], Layout.centerX, 315, 33, 16776960, 0);
            }
        } else {
            ImageLoader.drawText(g, mainMenuItems[menuIndex], Layout.centerX, 315, 33, 16776960, 0);
        }
        if (showEmptyMsg) {
            ImageLoader.drawDialogBox(g, emptyMsg, null, null, 34209, 0);
        }
        if (confirmDelete) {
            ImageLoader.drawDialogBox(g, confirmDeleteMsg, "\u786e\u5b9a", "\u53d6\u6d88", 13686171, 0);
        }
        if (confirmContinue) {
            ImageLoader.drawDialogBox(g, confirmContinueMsg, "\u786e\u5b9a", "\u53d6\u6d88", 13686171, 0);
        }
    }

    /**
     * Moves the cursor one step with wrap-around: back from 0 goes to itemCount - 1 and forward
     * from the last item goes to 0. It returns true only for the backward move; a forward move
     * changes menuIndex but returns false. The backward key is checked first, so pressing both in
     * one frame counts as backward only.
     */
    public static final boolean moveMenuCursor(int itemCount) {
        if (InputState.pressed(5)) {
            menuIndex = menuIndex == 0 ? itemCount - 1 : --menuIndex;
            return true;
        }
        if (InputState.pressed(10)) {
            menuIndex = menuIndex == itemCount - 1 ? 0 : ++menuIndex;
        }
        return false;
    }

    /**
     * Open overlays are handled first and each one returns, so a key that closes one cannot also
     * select a menu item in the same frame. Masks 20480 and 8192 are the accept and back keys used
     * by prompts throughout this class.
     */
    public static final void tickTitleInput(int selectedIndex) {
        if (showEmptyMsg) {
            if (InputState.anyPressed()) {
                showEmptyMsg = false;
            }
            return;
        }
        if (confirmDelete) {
            if (InputState.pressed(20480)) {
                try {
                    // Both save stores are deleted; a failure, such as a store that does not
                    // exist, is ignored and the new game starts anyway.
                    RecordStore.deleteRecordStore("RAII");
                    RecordStore.deleteRecordStore("RZWW");
                } catch (RecordStoreException e1) {}
                resetProgress();
                saveSlot = 0;
                switchScene(1);
                confirmDelete = false;
                return;
            }
            if (InputState.pressed(8192)) {
                confirmDelete = false;
            }
            return;
        }
        if (confirmContinue) {
            if (InputState.pressed(20480)) {
                // Loads the second store with saveSlot 1, so processPendingScene restores the
                // player from RmsStore.gameState, and enters the map held in sceneIndex after that
                // load.
                RmsStore.load("RZWW", 1);
                saveSlot = 1;
                enterMap(sceneIndex);
                confirmContinue = false;
                return;
            }
            if (InputState.pressed(8192)) {
                confirmContinue = false;
            }
            return;
        }
        if (InputState.pressed(20480)) {
            switch (selectedIndex) {
                case -1:
                    if (hasMobile) {
                        Mobile.setMode((short) 11);
                        return;
                    }
                    break;
                case 0:
                    if (!canSave()) {
                        return;
                    }
                    // An existing save is deleted only after the player accepts the confirmDelete
                    // overlay.
                    if (RmsStore.hasSaveData()) {
                        confirmDelete = true;
                        return;
                    }
                    resetProgress();
                    saveSlot = 0;
                    switchScene(1);
                    return;
                case 1:
                    if (RmsStore.load("RAII", 1)) {
                        confirmContinue = true;
                        return;
                    }
                    showEmptyMsg = true;
                    return;
                case 2:
                    switchScene(21);
                    return;
                case 3:
                    switchScene(9);
                    return;
                case 4:
                    switchScene(10);
                    return;
                // With the Mobile module the exit is handed to it; otherwise the exit prompt
                // opens.
                case 5:
                    if (hasMobile) {
                        Mobile.setMode((short) 7);
                        return;
                    }
                    switchScene(8);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Accepting stops the frame loop, which then quits; when the prompt came from the in-game
     * menu, the scene data is released first. Back returns to the scene that opened the prompt.
     */
    private static void tickExitPrompt() {
        if (InputState.pressed(20480)) {
            if (previousScene == 7) {
                unloadScene(true);
            }
            running = false;
            return;
        }
        if (InputState.pressed(8192)) {
            switchScene(previousScene);
        }
    }

    private static void drawExitPrompt(Graphics g) {
        fillScreen(g, 0);
        ImageLoader.drawText(g, "\u662f\u5426\u9000\u51fa\u6e38\u620f?", 120, 160, 33, 16777215, -1);
        g.drawString("\u786e\u5b9a", 0, 295, 0);
        // The right-hand label is right-aligned by its character count times the CJK character
        // width.
        g.drawString("\u8fd4\u56de", 240 - "\u8fd4\u56de".length() * Layout.cjkCharWidth, 295, 0);
    }

    /**
     * The loader runs on its own thread so paint keeps drawing the progress screen meanwhile; it
     * calls stepLoad until loadStep reaches 100.
     */
    private static void startLoaderThread() {
        new Thread() {
            public final void run() {
                try {
                    while (Game.getLoadStep() < 100) {
                        Game.stepLoad();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Plans the pan for scene 17 from the view centre to targetX, targetY. Both points are in 8.8
     * fixed point: the centre is Camera.x plus half the view width, shifted left by 8. The
     * per-frame step is moveSpeed split by the angle, and the step count is the pixel distance
     * divided by whole pixels per frame. Example: a 100-pixel pan at 1280 takes 100 / 5 = 20
     * frames.
     */
    private static void computeCameraPath() {
        camX = Camera.x + Layout.viewWidth / 2 << 8;
        camY = Camera.y + Layout.viewHeight / 2 << 8;
        int angle = ImageLoader.angleTo(targetX - camX, targetY - camY);
        stepX = ImageLoader.cosScaled(moveSpeed, angle);
        stepY = ImageLoader.sinScaled(moveSpeed, angle);
        // A non-positive speed is replaced with the default before it becomes the divisor.
        if (moveSpeed <= 0) {
            moveSpeed = 1280;
        }
        moveSteps = ImageLoader.distance(Math.abs(camX - targetX) >> 8, Math.abs(camY - targetY) >> 8)
                / (moveSpeed >> 8);
    }

    /**
     * When the counted steps run out, the camera snaps exactly onto the target, covering any
     * remainder left by the whole-number step count, and control returns to scene 16. Until then
     * the centre moves one step per frame and the world updates.
     */
    private void tickCameraMove() {
        if (moveSteps == 0) {
            Camera.targetX = targetX >> 8;
            Camera.targetY = targetY >> 8;
            Camera.x = (targetX >> 8) - Layout.centerX;
            Camera.moveTo(Camera.targetX, Camera.targetY);
            switchScene(16);
            return;
        }
        moveSteps--;
        camX += stepX;
        camY += stepY;
        Camera.moveTo(camX >> 8, camY >> 8);
        updateFrame();
    }

    private void drawCameraMove(Graphics g) {
        drawWorld(g);
    }

    /**
     * Rebuilds the actor pool for the new map. Every actor id starts inactive (slot -1) and gets
     * its grid mask computed once, because syncActors tests it every frame. The player spawns
     * first with force, so it takes slot 0, which initActors gave to player; the default branch
     * of prepareActor keeps that instance.
     */
    public static final void reloadLevel() {
        initActors();
        linkActorPool();
        for (int i = 0; i < Anim.actorCount; i++) {
            actorSlots[i] = -1;
            copyActorBox(i, GameActor.tmpBox);
            actorMasks[i] = buildMask(GameActor.tmpBox);
        }
        GameActor.inputFlags = 0;
        GameActor.publicAnimLoaded = false;
        Camera.locked = false;
        Menu.clearEffects();
        spawnActor(playerActorId, true);
        player.reset();
        Battle.fading = false;
        // The camera is placed from the player before the tile view and syncActors read the camera
        // position, so the first sync activates the actors around the player.
        player.updateCamera();
        Camera.track(false);
        Battle.turnTimer = 0;
        Battle.roundTimer = 0;
        firstFrame = true;
        CraftMenu.idleTicks = 0;
        Menu.shakeTime = 0;
        Menu.shakePower = 0;
        InputState.reset();
        tileMap.updateView(Camera.x, Camera.y, firstFrame);
        System.gc();
        PlayScene.selectedSkill = -1;
        syncActors();
        updateMusic();
    }

    /**
     * Called by tickLoading once loading ends, to place the player on the new map. A new game
     * switches to scene 4 before reloadLevel, so its music choice sees the gameplay scene, then
     * resets the player's stats. A restored game copies the saved player and position and
     * reapplies saved actor states. A transition puts the player at the stored point and facing
     * and then restores saved actors. Every case then resets each battle state of kind 2.
     */
    public static final void processPendingScene() {
        // A nonzero stats[37] resets the weapon to 0 before the pool is rebuilt.
        if (player != null && player.stats[37] != 0) {
            player.setWeapon(0, false);
        }
        switch (saveSlot) {
            case 0:
                switchScene(4);
                reloadLevel();
                player.resetStats();
                break;
            case 1:
                DamageDigits.clear();
                reloadLevel();
                player.copyFrom(RmsStore.gameState);
                player.xPos = RmsStore.gameState.xPos;
                player.yPos = RmsStore.gameState.yPos;
                player.updateCamera();
                Camera.track(false);
                restoreSavedActors(sceneIndex);
                switchScene(4);
                break;
            case 2:
                DamageDigits.clear();
                reloadLevel();
                player.moveTo(spawnX, spawnY);
                // spawnFacing 0 gives facing 1; any other value gives -1.
                player.setFacing(spawnFacing != 0 ? -1 : 1);
                player.enterAction(0, -1, true);
                // Synced again now that the player stands at the arrival point, so the actors
                // around it are active before restoreSavedActors, which only touches active
                // actors.
                syncActors();
                restoreSavedActors(sceneIndex);
                player.updateCamera();
                Camera.track(false);
                if (spawnCheck) {
                    switchScene(16);
                    break;
                }
                switchScene(4);
                break;
            default:
                break;
        }
        for (int i = 0; i < Battle.states.length; i++) {
            if (Battle.kinds[i] == 2) {
                Battle.states[i] = 0;
            }
        }
        InputState.reset();
        Camera.track(false);
        Menu.setState((byte) 0);
    }

    /**
     * Loads the numbers images and, if missing, the UI animation at index 4; the progress counters
     * are reset before the loader thread starts, so it begins at step 0.
     */
    private static void initLoading() {
        loadNumbers();
        loadStep = 0;
        loadPercent = 0;
        ImageLoader.randomBetween(0, tips.length - 1);
        startLoaderThread();
        loadingFrame = 0;
        if (UiRenderer.numbersView == null) {
            ResourceLoader.loadAnims("uires.bin", new int[]{4}, UiRenderer.sprites, UiRenderer.spriteFrames);
            UiRenderer.numbersView = new Animation(UiRenderer.sprites[4], 0, 0, 0);
        }
        UiRenderer.numbersView.setAction(0);
    }

    private static void exitLoading() {
        helpLines = null;
        loadingFrame = 0;
        Menu.releaseResources();
        Menu.reset();
        if (UiRenderer.numbersView != null) {
            ResourceLoader.releaseAnims(new int[]{4}, UiRenderer.sprites, UiRenderer.spriteFrames);
            UiRenderer.numbersView = null;
        }
    }

    private static void tickLoading() {
        loadingFrame++;
        if (loadingFrame > 4) {
            loadingFrame = 0;
        }
        // One percent per frame, so the screen shows for at least 100 frames, about five seconds
        // at 50 ms each, even when the loader finishes sooner.
        loadPercent++;
        loadPercent = Math.min(100, loadPercent);
        // the progress bar waits until the loader thread has finished all steps
        if (loadPercent >= 100 && loadStep >= 100) {
            loadPercent = 0;
            processPendingScene();
        }
    }

    private static void drawLoading(Graphics g) {
        int frame = 0;
        fillScreen(g, 0);
        ImageLoader.drawText(g, new StringBuffer().append("\u52a0\u8f7d\u4e2d").append(loadPercent).append("%")
                .toString(), Layout.centerX, 260, 17, 16510261, -1);
    }

    private static void drawLoadingPage(Graphics g) {
        drawLoading(g);
    }

    /**
     * Wraps Layout.helpText to Layout.helpWidth with the small font; the page count is derived
     * from the result at draw time.
     */
    public static final void loadHelpText() {
        helpLines = null;
        helpLines = ImageLoader.splitText(Layout.helpText, Layout.fontSmall, Layout.helpWidth);
        backImage = ImageLoader.loadImage("back");
    }

    /**
     * Back returns to the scene that opened help; mask 8 pages forward and mask 4 back, each
     * stopping at the ends instead of wrapping.
     */
    public static final void tickHelp() {
        if (InputState.pressed(8192)) {
            switchScene(previousScene);
            InputState.reset();
        }
        if (InputState.pressed(8)) {
            if (helpPage < helpPages - 1) {
                helpPage++;
                return;
            }
        } else if (InputState.pressed(4) && helpPage > 0) {
            helpPage--;
        }
    }

    public static final void drawHelp(Graphics g) {
        fillScreen(g, 0);
        drawHelpPage(g);
        g.drawImage(backImage, 240 - backImage.getWidth() + 6, 320 - backImage.getHeight() + 6, 3);
    }

    private static void drawHelpPage(Graphics g) {
        ImageLoader.drawText(g, "\u5e2e\u52a9", Layout.centerX, 10, 17, 16777215, 255);
        // Ten lines per page, rounded up: 23 lines give 22 / 10 + 1 = 3 pages, and an empty list
        // gives 1 page with nothing on it.
        helpPages = (helpLines.length - 1) / 10 + 1;
        // helpPage survives between visits, so it is folded back into range: with 3 pages, 5
        // becomes (5 + 3) % 3 = 2 and -1 becomes 2.
        if (helpPage >= helpPages || helpPage < 0) {
            helpPage = (helpPage + helpPages) % helpPages;
        }
        // First line index of the page; on the last page the loop also stops at the end of the
        // text.
        int first = helpPage * 10;
        for (int i = 0; i < 10 && first + i < helpLines.length; i++) {
            ImageLoader.drawText(g, helpLines[first + i], 20, 50 + (Layout.lineHeight + 3) * i, 20, 16764023, -1);
        }
        if (helpPage != 0) {
            ImageLoader.drawText(g, "<<", 105, 295, 17, 8729094, -1);
        }
        if (helpPage != helpPages - 1) {
            ImageLoader.drawText(g, ">>", 135, 295, 17, 8729094, -1);
        }
    }

    public static final void loadAbout() {
        helpLines = null;
        helpLines = ImageLoader.splitText(Layout.shortText, Layout.fontSmall, Layout.dialogWidth);
        backImage = ImageLoader.loadImage("back");
    }

    public static final void unloadAbout() {
        helpLines = null;
        backImage = null;
    }

    /**
     * sceneTimer grows by 2 per frame and drawAbout places the text at 320 minus twice that, so
     * the text rises 4 pixels per frame from the bottom edge.
     */
    public static final void tickAbout() {
        sceneTimer += 2;
        if (InputState.pressed(8192)) {
            switchScene(previousScene);
            InputState.reset();
        }
    }

    public static final void drawAbout(Graphics g) {
        fillScreen(g, 0);
        if (helpLines != null) {
            ImageLoader.drawTextLines(g, helpLines, 120, 320 - sceneTimer * 2, 8729094, -1, 33);
        }
        // Restarts once the top of the text has risen 20 pixels per line above the screen: with 10
        // lines this happens when sceneTimer reaches 260, after 130 frames.
        if (sceneTimer * 2 - 320 >= helpLines.length * 20) {
            sceneTimer = 0;
        }
        g.drawImage(backImage, 240 - backImage.getWidth(), 320 - backImage.getHeight(), 3);
    }

    /**
     * Stops the music and centres a box for the four items: with a 15-pixel line height the items
     * need 4 * 20 = 80 pixels, menuY is (320 - 80 - 20) / 2 = 110, and the box is 90 pixels high.
     */
    public static final void initMenu() {
        menuIndex = 0;
        MusicPlayer.stopPlayer();
        menuX = Layout.centerX - 60;
        menuY = (320 - gameMenuItems.length * (Layout.lineHeight + 5) - 20) / 2;
        Menu.mainMenu = Menu.createMenu(menuX, menuY, 120, gameMenuItems.length * (Layout.lineHeight + 5) + 10, 1,
                -1879048192, 3);
    }

    public static final void exitMenu() {
        Menu.hideMenu(Menu.mainMenu);
    }

    /**
     * Resume goes back to scene 16 when the menu came from there, and to scene 4 otherwise,
     * including after help or settings. Quitting to the title releases all scene data first. Back
     * goes to scene 4.
     */
    public static final void tickMenuInput() {
        moveMenuCursor(gameMenuItems.length);
        if (InputState.pressed(20480)) {
            switch (menuIndex) {
                case 0:
                    if (previousScene != 4 && previousScene != 16) {
                        switchScene(4);
                        break;
                    }
                    switchScene(previousScene);
                    break;
                case 1:
                    switchScene(9);
                    break;
                case 2:
                    switchScene(21);
                    break;
                case 3:
                    unloadScene(true);
                    switchScene(2);
                    break;
                default:
                    break;
            }
            return;
        }
        if (InputState.pressed(8192)) {
            switchScene(4);
        }
    }

    /**
     * The world is drawn underneath; the items appear only while Menu.menuVisible is set, the
     * selected one in its own colour, each row 5 pixels taller than a line.
     */
    public static final void drawMenu(Graphics g) {
        drawWorld(g);
        g.setClip(0, 0, 240, 320);
        if (!Menu.menuVisible) {
            return;
        }
        int row = 0;
        for (int i = 0; i < gameMenuItems.length; i++) {
            int color;
            if (menuIndex == i) {
                color = 16711692;
            } else {
                color = 16764672;
            }
            ImageLoader.drawText(g, gameMenuItems[i], Layout.centerX, menuY + 6 + (Layout.lineHeight + 5) * i, 17,
                    color, 9262607);
        }
    }

    /**
     * Finds the first active actor whose class id is 2005, so drawFlash can keep it visible over
     * the darkening screen, then starts the overlay at its first step.
     */
    private static void startFlash() {
        for (int i = 0; i < Anim.actorCount; i++) {
            if (actorSlots[i] != -1 && Anim.classIds[actors[actorSlots[i]].classID] == 2005) {
                flashActor = i;
                break;
            }
        }
        flashTime = 10;
        flashColor = 268435456;
    }

    private static void stopFlash() {
        flashActor = -1;
        flashTime = -1;
    }

    /**
     * Scene 23 follows the player's death or the timer running out. Accept reloads the last save
     * when the "RAII" load succeeds; otherwise it sets stats[0] back to stats[1] and starts a new
     * game on map 0. Back releases everything and returns to the title.
     */
    private static void tickFlashInput() {
        if (InputState.pressed(20480)) {
            if (RmsStore.load("RAII", 1)) {
                unloadScene(true);
                RmsStore.load("RZWW", 1);
                saveSlot = 1;
                enterMap(sceneIndex);
            } else {
                player.stats[0] = player.stats[1];
                resetProgress();
                saveSlot = 0;
                enterMap(0);
            }
        }
        if (InputState.pressed(8192)) {
            unloadScene(true);
            switchScene(2);
        }
    }

    /**
     * The top byte of the overlay colour grows by 0x10 each frame and stops at 0xF0: starting from
     * 0x10000000, it takes 14 frames to reach -268435456. The remembered actor is updated and
     * drawn after the overlay, so it stays in front.
     */
    private static void drawFlash(Graphics g) {
        drawWorld(g);
        ImageLoader.fillRect(g, 0, 0, 240, 320, flashColor);
        if (flashColor != -268435456) {
            flashColor += 268435456;
        }
        if (flashActor >= 0) {
            actors[actorSlots[flashActor]].updateAnimation();
            actors[actorSlots[flashActor]].draw(g);
        }
        if (flashTime > 0) {
            flashTime--;
        }
    }

    /**
     * Loads the "RFIG" record when config data exists and otherwise starts at volume 0.
     * savedVolume keeps the entry value for back, and music is started here only when the volume
     * is above zero.
     */
    private static void initSound() {
        if (RmsStore.hasConfigData()) {
            RmsStore.load("RFIG", 1);
        } else {
            volume = 0;
        }
        music1Image = ImageLoader.loadImage("music1");
        music2Image = ImageLoader.loadImage("music2");
        music3Image = ImageLoader.loadImage("music3");
        okImage = ImageLoader.loadImage("ok");
        backImage = ImageLoader.loadImage("back");
        savedVolume = volume;
        if (volume > 0) {
            TrackPlayer.setVolume(volume);
            updateMusic();
        }
    }

    private static void exitSound() {
        music1Image = null;
        music2Image = null;
        music3Image = null;
        okImage = null;
        backImage = null;
    }

    /**
     * Volume moves in steps of 10, clamped to 0 and 100, and is applied at once so the change is
     * heard. Accept stores it under "RFIG" and back restores savedVolume; both return to the scene
     * that opened settings, or to the title when that was the splash.
     */
    private static void tickSound() {
        if (InputState.pressed(4)) {
            volume -= 10;
            if (volume < 0) {
                volume = 0;
            }
            TrackPlayer.setVolume(volume);
            updateMusic();
        } else if (InputState.pressed(8)) {
            volume += 10;
            if (volume > 100) {
                volume = 100;
            }
            TrackPlayer.setVolume(volume);
            updateMusic();
        }
        if (InputState.pressed(20480)) {
            if (previousScene != 0) {
                switchScene(previousScene);
            } else {
                switchScene(2);
            }
            TrackPlayer.setVolume(volume);
            RmsStore.save("RFIG", 1);
            updateMusic();
            return;
        }
        if (InputState.pressed(8192)) {
            volume = savedVolume;
            TrackPlayer.setVolume(volume);
            updateMusic();
            if (previousScene != 0) {
                switchScene(previousScene);
                return;
            }
            switchScene(2);
        }
    }

    private static void drawSound(Graphics g) {
        fillScreen(g, 1515055);
        g.drawImage(music1Image, Layout.centerX, Layout.centerY, 3);
        // The bar image is cropped to the volume percentage of its width: at 40 on a 100-pixel
        // bar, 40 pixels show. The mute icon appears at zero.
        g.drawRegion(music2Image, 0, 0, volume * music2Image.getWidth() / 100, music2Image.getHeight(), 0,
                Layout.centerX, Layout.centerY - 18, 0);
        if (volume == 0) {
            g.drawImage(music3Image, Layout.centerX - 56, Layout.centerY, 3);
        }
        g.drawImage(okImage, okImage.getWidth() - 10, 320 - okImage.getHeight() + 5, 3);
        g.drawImage(backImage, 240 - backImage.getWidth() + 5, 320 - backImage.getHeight() + 5, 3);
    }

    private static void initGameplay() {
        ResourceLoader.setFrames(Anim.animImages);
        DamageDigits.clear();
    }

    /**
     * inScript is taken before updateFrame, which can end the script, so a skip is honoured only
     * for a script that was running when the frame began. A dead player goes to scene 23 and the
     * skip check is not made.
     */
    private static void tickScene() {
        boolean inScript = activeScript >= 0;
        updateFrame();
        if (PlayScene.dead) {
            player.setAction(0);
            PlayScene.dead = false;
            switchScene(23);
            InputState.reset();
            return;
        }
        handleScriptSkip(inScript);
    }

    private static void tickGameplay() {
        // On map 4 the guide opens once; Intro.markShown stops it from repeating.
        if (!Intro.isShown(0) && sceneIndex == 4) {
            Intro.markShown(0);
            switchScene(24);
        }
        tickScene();
        Battle.tick();
        // The two menu keys open CraftMenu pages 3 and 6, only while stats[0] is above zero.
        if (InputState.pressed(4096) && player.stats[0] > 0) {
            switchScene(20);
            CraftMenu.open(3);
            InputState.reset();
        } else if (InputState.pressed(8192) && player.stats[0] > 0) {
            switchScene(20);
            CraftMenu.open(6);
            InputState.reset();
        }
        // drink a potion automatically when health drops below 30%
        if (player.actionID != 4 && player.stats[0] < player.stats[1] * 3 / 10
                && player.countAt(player.findItemKey(8)) > 0) {
            // With stats[1] of 250 the threshold is 250 * 3 / 10 = 75, so the item is used at 74
            // or below; it is not used during action 4 or when the count is zero.
            player.consume(player.findItemKey(8));
        }
    }

    /**
     * Outside the craft and intro scenes, each draw counts hurtTimer down; while it is still
     * non-negative and blinkState is below 2, blinkState is set to 4.
     */
    public static final void drawGameplay(Graphics g) {
        if (player != null && currentScene != 20 && currentScene != 6
                && (--player.hurtTimer >= 0 && player.blinkState < 2)) {
            player.blinkState = 4;
        }
        drawWorld(g);
    }

    /**
     * Builds hours, minutes and seconds, leaving out hours and minutes when they are zero: 3725000
     * ms is 3725 s, giving 1 hour, then 125 s gives 2 minutes, then 5 seconds remain.
     */
    private static String formatTime(long millis) {
        String text = "";
        long seconds;
        if ((seconds = millis / 1000L) / 3600L > 0L) {
            text = new StringBuffer().append(text).append(seconds / 3600L).append("\u5c0f\u65f6").toString();
            seconds %= 3600L;
        }
        if (seconds / 60L > 0L) {
            text = new StringBuffer().append(text).append(seconds / 60L).append("\u5206").toString();
            seconds %= 60L;
        }
        return new StringBuffer().append(text).append(seconds).append("\u79d2").toString();
    }

    /**
     * Layers from back to front: tile map and actors, effects, damage numbers, overlay, the
     * optional timer, and weather for maps 0, 2, 3, 7 and 12. The timer countdown also happens
     * here, so it advances once per drawn frame.
     */
    public static final void drawWorld(Graphics g) {
        fillScreen(g, 0);
        Menu.update();
        drawActors(g);
        Menu.drawEffects(g);
        DamageDigits.draw(g);
        Menu.drawOverlay(g);
        if (showingTime) {
            g.setClip(0, 0, 240, 320);
            g.setColor(16777215);
            g.drawString(formatTime((long) playTime), 235, 10, 24);
            if (!timeRunning) {
                playTime -= 50;
            }
            if (playTime < 0) {
                showingTime = false;
                switchScene(23);
            }
        }
        if (sceneIndex == 0 || sceneIndex == 2 || sceneIndex == 3 || sceneIndex == 7 || sceneIndex == 12) {
            Menu.drawWeather(g);
        }
    }

    /**
     * Scene 19 runs the actors and the script without the camera tracking that updateFrame adds;
     * stepScript returns to the previous scene when the script ends.
     */
    private void updateWorld() {
        syncActors();
        stepScript();
        tileMap.updateView(Camera.x, Camera.y, firstFrame);
        firstFrame = false;
    }

    private void drawWorldView(Graphics g) {
        drawWorld(g);
    }

    /**
     * Loads the prompt, sign triples and options for choiceSlot and shows the whole prompt at
     * once. Three option rows are visible when there are at least three options, otherwise two.
     * The prompt box sits at 30, 145, and the option box starts 10 pixels below a box centred on y
     * 160.
     */
    private static void initChoice() {
        choiceText = Anim.choicePrompts[choiceSlot];
        choiceSigns = Anim.choicePromptSigns[choiceSlot];
        choiceTexts = Anim.choiceOptions[choiceSlot];
        dialogScroll = 0;
        dialogEnd = choiceText.length();
        if (choiceTexts.length >= 3) {
            setChoiceRange((byte) 3, (byte) choiceTexts.length);
        } else {
            setChoiceRange((byte) 2, (byte) choiceTexts.length);
        }
        int left = 0;
        int top = 0;
        int width = 0;
        int height = 0;
        dialogBoxA = new int[]{0, 30, 145, 220, 80};
        int spacing = 0;
        int max = Math.max(graphics.getFont().getHeight() * 3 + 8, 64);
        int offset = 0;
        int boxTop = 160 - max / 2;
        optionBox = new int[]{0, 145, boxTop + 10, 140, max};
        InputState.reset();
        CraftMenu.clearProgress();
    }

    private static void exitChoice() {
        InputState.reset();
    }

    private static void setChoiceRange(byte visibleRows, byte optionCount) {
        choiceFrom = visibleRows;
        choiceTo = optionCount;
        choiceIndex = 0;
        choiceTop = 0;
    }

    /**
     * Waits while CraftMenu.paused is unset, letting actors update behind the box. Up and down
     * move the cursor, wrapping at both ends, and slide the visible window. Example with 5 options
     * and 3 rows: down from 2 to 3 moves choiceTop to 1, to 4 moves it to 2, and once more wraps
     * to 0 with the top at 0; up from 0 goes to 4 with the top at 5 - 3 = 2.
     */
    private static void tickChoice() {
        updateActorLogic();
        if (!CraftMenu.paused) {
            return;
        }
        if (InputState.pressed(1)) {
            choiceIndex--;
            if (choiceIndex < choiceTop) {
                choiceTop--;
            }
            if (choiceIndex == -1) {
                choiceIndex = choiceTexts.length - 1;
                choiceTop = (byte) (choiceTo - choiceFrom);
            }
            InputState.reset();
        } else if (InputState.pressed(2)) {
            choiceIndex++;
            if (choiceIndex >= choiceFrom && choiceIndex <= choiceTo && choiceTop + choiceFrom < choiceTo) {
                choiceTop++;
            }
            if (choiceIndex == choiceTexts.length) {
                choiceIndex = 0;
                choiceTop = 0;
            }
            InputState.reset();
        }
        // Mask 8 pages the prompt: when the whole prompt is showing it starts again from the
        // beginning, otherwise it continues from the first character that did not fit.
        if (InputState.pressed(8)) {
            if (dialogEnd == choiceText.length()) {
                dialogScroll = 0;
                dialogEnd = choiceText.length();
            } else {
                dialogScroll = dialogEnd;
                dialogEnd = choiceText.length();
            }
            InputState.reset();
        }
        // Accept stores the chosen index in Anim.choiceResults and returns to scene 16.
        if (InputState.pressed(16384) && choiceIndex != -1) {
            Anim.choiceResults[choiceSlot] = choiceIndex;
            switchScene(16);
            InputState.reset();
        }
    }

    private static void drawChoice(Graphics g) {
        drawWorld(g);
        CraftMenu.paintOverlay(g, 0);
        if (CraftMenu.paused) {
            drawChoiceText(g, choiceText, choiceSigns, 4, dialogBoxA, 65535);
            drawChoiceOptions(g, optionBox, 16777215, 0);
        }
    }

    /**
     * Draws choiceFrom rows starting at choiceTop, one line height apart, with the selected row in
     * colour 65535.
     */
    private static void drawChoiceOptions(Graphics g, int[] box, int color, int outline) {
        int left = box[1];
        int top = box[2] + 6;
        int width = box[3];
        int spacing = 0;
        int rowHeight = Layout.lineHeight;
        for (int row = choiceTop; row < choiceFrom + choiceTop; row++) {
            if (choiceIndex == row) {
                ImageLoader.drawTextBox(g, choiceTexts[row], left, top + rowHeight * (row - choiceTop), width,
                        Layout.lineHeight, 65535, outline);
            } else {
                ImageLoader.drawTextBox(g, choiceTexts[row], left, top + rowHeight * (row - choiceTop), width,
                        Layout.lineHeight, color, outline);
            }
        }
    }

    /**
     * Draws text from dialogScroll up to dialogEnd, wrapping at the right edge of the box. When
     * the wrap count reaches maxLines, dialogEnd is set to that character, which ends the loop at
     * the next check, so the next page can start there. Reaching the last character sets dialogEnd
     * to the full length.
     */
    private static void drawChoiceText(Graphics g, String text, short[] signs, int maxLines, int[] box,
            int outline) {
        int x = box[1];
        int y = box[2] + 3;
        int lines = 0;
        g.setColor(dialogColor);
        g.setFont(Layout.fontSmall);
        for (int index = dialogScroll; index < dialogEnd; index++) {
            int newLine = 0;
            int offset = 0;
            int sign = 0;
            // signs are stored as triples: character index, sign type, argument
            while (sign < signs.length / 3) {
                if (index != signs[offset + 0]) {
                    offset += 3;
                    sign++;
                    continue;
                }
                // Only the first matching triple for a character is applied: 0 breaks the line, 2
                // switches to the colour and font of the style named by the argument, and 3
                // returns to style 0; code 1 has no effect here.
                switch (signs[offset + 1]) {
                    case 0:
                        newLine = 1;
                        break;
                    case 1:
                        break;
                    case 2:
                        {
                            short style = signs[offset + 2];
                            g.setColor(styleColor(style));
                            g.setFont(styleFont(style));
                            break;
                        }
                    case 3:
                        g.setColor(styleColor(0));
                        g.setFont(styleFont(0));
                        break;
                    default:
                        System.out.println(new StringBuffer()
                                .append("matchDialogSign():no match the dialog text sign = ").append(signs[sign + 1])
                                .toString());
                        break;
                }
                break;
            }
            char ch = text.charAt(index);
            if (newLine != 0 || x + g.getFont().charWidth(ch) > box[1] + box[3]) {
                lines++;
                x = box[1];
                y += Layout.lineHeight;
                if (lines >= maxLines) {
                    dialogEnd = index;
                    continue;
                }
            }
            savedColor = g.getColor();
            // A non-negative outline colour draws the character four times, one pixel off in each
            // direction, before the fill colour is drawn on top.
            if (outline >= 0) {
                g.setColor(outline);
                g.drawChar(ch, x + 1, y, 20);
                g.drawChar(ch, x - 1, y, 20);
                g.drawChar(ch, x, y + 1, 20);
                g.drawChar(ch, x, y - 1, 20);
            }
            g.setColor(savedColor);
            g.drawChar(ch, x, y, 20);
            x += g.getFont().charWidth(ch);
            if (index == text.length() - 1) {
                dialogEnd = text.length();
            }
        }
    }

    /**
     * Creates the portrait animation for the dialog from Anim.portraitIndex, with action as its
     * action, at x 30 for the left side or 200 for the right, once per dialog. An action of -1 or
     * a negative portrait index shows none.
     */
    public static final void showPortrait(int action) {
        if (action != -1 && Anim.portraitIndex >= 0) {
            short portrait = Anim.portraitIndex;
            int x = 30;
            int offsetY = 0;
            if (dialogSide == 1) {
                x = 200;
            }
            if (popupAnim == null) {
                popupAnim = new Animation(Anim.animations[portrait], x, 242, action);
            }
            if (popupAnim != null && popupAnim.hasFlag(8)) {
                popupDone = true;
            }
        }
    }

    /**
     * Resolves the speaker, text and signs for dialogIndex and picks the box from the UI tile
     * rects: for types 0 to 2, rect 7 without a portrait, 5 for the left side and 6 for the right;
     * type 3 uses rect 8, 8 pixels lower. Rects become screen coordinates by subtracting the UI
     * camera. The text starts empty and types out from there.
     */
    private static void initDialog() {
        dialogPending = false;
        Menu.reset();
        dialogSpeaker = Battle.findSpeaker(dialogId);
        dialogText = Battle.dialogTexts[dialogIndex];
        dialogSigns = Battle.dialogSigns[dialogIndex];
        showPortrait(dialogTarget);
        // The portrait slides in over the next frames in drawDialog.
        popupTimer = 8;
        dialogScroll = 0;
        dialogEnd = dialogScroll;
        dialogColor = 6362122;
        Object target = null;
        switch (dialogType) {
            case 0:
            case 1:
            case 2:
                {
                    short[] rect;
                    if (dialogTarget == -1) {
                        rect = UiRenderer.getTileRect(4, 7);
                    } else if (dialogSide == 0) {
                        rect = UiRenderer.getTileRect(4, 5);
                    } else {
                        rect = UiRenderer.getTileRect(4, 6);
                    }
                    dialogBoxA = new int[]{0, rect[0] - UiRenderer.cameraX, rect[1] - UiRenderer.cameraY, rect[2],
                            rect[3]};
                    break;
                }
            case 3:
                {
                    short[] rect = UiRenderer.getTileRect(4, 8);
                    dialogBoxA = new int[]{0, rect[0] - UiRenderer.cameraX, rect[1] - UiRenderer.cameraY + 8, rect[2],
                            rect[3]};
                    break;
                }
            default:
                break;
        }
        CraftMenu.clearProgress();
    }

    private static void exitDialog() {
        if (dialogSpeaker != null) {
            dialogSpeaker = null;
        }
        dialogText = null;
        dialogSigns = null;
        dialogBoxA = null;
        // Flag 8 is cleared only when showPortrait found it set, before the animation is released.
        if (popupDone && popupAnim != null) {
            popupAnim.clearFlag(8);
        }
        if (popupAnim != null) {
            popupAnim.release();
            popupAnim = null;
        }
        popupTimer = -1;
    }

    /**
     * Runs shouldUpdate on every active actor without moving or animating them; used while a
     * dialog or choice box is up.
     */
    public static final void updateActorLogic() {
        for (int slot = activeHead; slot >= 0; slot = nextUpdate) {
            nextUpdate = nextActor[slot];
            actors[slot].shouldUpdate();
        }
    }

    /**
     * Confirm has three outcomes. While the page is still typing, it jumps dialogEnd to the end,
     * and the next draw cuts it back at the box limit and sets dialogPending. When the page is
     * pending and the whole text has shown, the dialog closes to scene 16. Otherwise the next page
     * starts at dialogEnd with one character already shown, and the colour from the page break
     * carries over.
     */
    private static void tickDialog() {
        updateActorLogic();
        if (!CraftMenu.paused) {
            return;
        }
        if (InputState.pressed(16384)) {
            if (!dialogPending) {
                dialogEnd = dialogText.length();
            } else if (dialogEnd == dialogText.length()) {
                switchScene(16);
            } else {
                dialogScroll = dialogEnd;
                dialogPending = false;
                dialogEnd++;
                dialogColor = savedColor;
            }
            InputState.reset();
        }
    }

    /**
     * A portrait box is drawn on the dialog side. The slide offset is 20 minus popupTimer * 10,
     * and popupTimer is decremented before use, so from its start of 8 the offset runs -50, -40
     * and so on to +20. The right side mirrors x around 240 and flips facing only for the draw.
     * Once the page is pending, a prompt frame is drawn and popupTimer is forced to 0, which ends
     * the slide.
     */
    private static void drawDialog(Graphics g) {
        fillScreen(g, 0);
        ResourceLoader.setFrames(Anim.animImages);
        drawWorld(g);
        switch (dialogType) {
            case 0:
            case 1:
                if (dialogTarget == -1) {
                    CraftMenu.paintOverlay(g, 1);
                    if (CraftMenu.paused) {
                        drawDialogText(g, 2, -1, dialogBoxA, -1);
                        if (dialogPending) {
                            UiRenderer.drawFrame(g, 4, 9, false);
                            popupTimer = 0;
                            return;
                        }
                    }
                    break;
                }
                if (dialogSide == 0) {
                    CraftMenu.paintOverlay(g, 1);
                    if (CraftMenu.paused) {
                        if (popupAnim != null) {
                            if (--popupTimer < 0) {
                                popupTimer = 0;
                            }
                            short[] rect;
                            int x = (rect = UiRenderer.getTileRect(4, 3))[0] + rect[2] / 2 - UiRenderer.cameraX - 6 + 20
                                    - popupTimer * 10;
                            int y = rect[1] + rect[3] - UiRenderer.cameraY + 6;
                            popupAnim.x = x;
                            popupAnim.y = y;
                            drawPortrait(g, popupAnim);
                        }
                        drawDialogText(g, 2, -1, dialogBoxA, -1);
                        if (dialogPending) {
                            UiRenderer.drawFrame(g, 4, 9, false);
                            popupTimer = 0;
                            return;
                        }
                    }
                    break;
                }
                CraftMenu.paintOverlay(g, 1);
                if (CraftMenu.paused) {
                    if (popupAnim != null) {
                        if (--popupTimer < 0) {
                            popupTimer = 0;
                        }
                        short[] rect = UiRenderer.getTileRect(4, 3);
                        int x = 240 - (rect[0] + rect[2] / 2 - UiRenderer.cameraX - 6 + 20 - popupTimer * 10);
                        int y = rect[1] + rect[3] - UiRenderer.cameraY + 6;
                        popupAnim.x = x;
                        popupAnim.y = y;
                        popupAnim.facing = -1;
                        drawPortrait(g, popupAnim);
                        popupAnim.facing = 1;
                    }
                    drawDialogText(g, 2, -1, dialogBoxA, -1);
                    if (dialogPending) {
                        UiRenderer.drawFrame(g, 4, 10, false);
                        popupTimer = 0;
                        return;
                    }
                }
                break;
            case 2:
                // Type 2 draws only the world, with no box or text.
                return;
            case 3:
                CraftMenu.paintOverlay(g, 0);
                if (CraftMenu.paused) {
                    drawDialogText(g, 2, -1, dialogBoxA, 16777215);
                    UiRenderer.drawFrame(g, 4, 11, false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Works like drawChoiceText with a 20-pixel side margin, but also sets dialogPending when the
     * page fills or the text ends, and plays the speaker's emote for code 1 triples, passing the
     * argument minus one. A highlightRow above zero fills a red bar behind that row.
     */
    public static final void drawDialogText(Graphics g, int maxLines, int highlightRow, int[] box, int outline) {
        int x = box[1] + 20;
        int lines = 0;
        int y = box[2] + 5;
        if (highlightRow > 0) {
            g.setColor(16711680);
            g.fillRect(x, y + highlightRow * Layout.lineHeight, box[3], Layout.lineHeight);
        }
        g.setColor(dialogColor);
        g.setFont(Layout.fontSmall);
        for (int index = dialogScroll; index < dialogEnd; index++) {
            int newLine = 0;
            int offset = 0;
            int sign = 0;
            while (sign < dialogSigns.length / 3) {
                if (index != dialogSigns[offset + 0]) {
                    offset += 3;
                    sign++;
                    continue;
                }
                switch (dialogSigns[offset + 1]) {
                    case 0:
                        newLine = 1;
                        break;
                    case 1:
                        if (dialogSpeaker != null) {
                            dialogSpeaker.playEmote(dialogSigns[offset + 2] - 1);
                        }
                        break;
                    case 2:
                        {
                            short style = dialogSigns[offset + 2];
                            g.setColor(styleColor(style));
                            g.setFont(styleFont(style));
                            break;
                        }
                    case 3:
                        g.setColor(styleColor(0));
                        g.setFont(styleFont(0));
                        break;
                    default:
                        System.out.println(new StringBuffer()
                                .append("matchDialogSign():no match the dialog text sign = ")
                                .append(dialogSigns[sign + 1]).toString());
                        break;
                }
                break;
            }
            char ch = dialogText.charAt(index);
            if (newLine != 0 || x + g.getFont().charWidth(ch) > box[1] + box[3] - 20) {
                lines++;
                x = box[1] + 20;
                y += Layout.lineHeight;
                if (lines >= maxLines) {
                    dialogEnd = index;
                    dialogPending = true;
                    continue;
                }
            }
            savedColor = g.getColor();
            if (outline >= 0) {
                g.setColor(outline);
                g.drawChar(ch, x + 1, y, 20);
                g.drawChar(ch, x - 1, y, 20);
                g.drawChar(ch, x, y + 1, 20);
                g.drawChar(ch, x, y - 1, 20);
            }
            g.setColor(savedColor);
            g.drawChar(ch, x, y, 20);
            x += g.getFont().charWidth(ch);
            if (index == dialogText.length() - 1) {
                dialogEnd = dialogText.length();
                dialogPending = true;
            }
        }
        savedColor = g.getColor();
        // Until a page ends, each draw reveals one more character, so the text types out at one
        // character per frame.
        if (!dialogPending) {
            dialogEnd++;
        }
    }

    /**
     * Column 1 of the style row picks the small, medium or large font; any other value falls back
     * to small.
     */
    public static final Font styleFont(int style) {
        switch (Anim.textStyles[style][1]) {
            case 0:
                return Layout.fontSmall;
            case 1:
                return Layout.fontMedium;
            case 2:
                return Layout.fontLarge;
            default:
                return Layout.fontSmall;
        }
    }

    /**
     * Column 0 of the style row indexes Layout.colors, with 0 meaning the default dialog colour
     * that initDialog also sets.
     */
    public static final int styleColor(int style) {
        short color;
        switch (color = Anim.textStyles[style][0]) {
            case 0:
                return 6362122;
            default:
                return Layout.colors[color];
        }
    }

    /**
     * Style 0 maps to anchor 20, top and left in MIDP terms; other styles read Layout.anchors.
     */
    public static final int lookup(int style) {
        switch (style) {
            case 0:
                return 20;
            default:
                return Layout.anchors[style];
        }
    }

    /**
     * Advances and paints once; returns true when flag 4 is set after the update, and false for a
     * null animation.
     */
    public static final boolean drawAnimationOnce(Graphics g, Animation animation) {
        if (animation == null) {
            return false;
        }
        animation.update();
        animation.paint(g);
        if (animation.hasFlag(4)) {
            return true;
        }
        return false;
    }

    /**
     * Paints before updating, then sets flag 8 when the animation is back at frame 0 and clears it
     * on any other frame; showPortrait reads that flag into popupDone.
     */
    public static final void drawPortrait(Graphics g, Animation animation) {
        ResourceLoader.setFrames(Anim.animImages);
        if (animation == null) {
            return;
        }
        animation.paint(g);
        animation.update();
        if (animation.frame != 0) {
            animation.clearFlag(8);
            return;
        }
        animation.setFlag(8);
    }

    private static void enterPlay() {
        ResourceLoader.setFrames(Anim.animImages);
    }

    private static void exitPlay() {
        Battle.fading = false;
        InputState.reset();
    }

    private static void tickPlay() {
        Battle.tick();
    }

    private static void drawPlay(Graphics g) {
        drawWorld(g);
    }

    /**
     * Runs one frame. Pause, the Mobile module and an alert each take the whole frame and return
     * before any scene work. Otherwise the current scene ticks and then draws, and the draw is
     * skipped when the tick switched scene, so the old scene is not drawn after its exit hook has
     * run. The white fade is drawn over the scene while Battle.states[7] is 4.
     */
    public final void paint(Graphics g) {
        if (!running) {
            return;
        }
        graphics = g;
        directGraphics = DirectUtils.getDirectGraphics(g);
        Menu.timestamp = Menu.currentTime();
        if (paused) {
            tickPause();
            drawPause(g);
            return;
        }
        // While the Mobile module is active it owns drawing; keyPressed also forwards raw key
        // codes to it.
        if (hasMobile && Mobile.isActive()) {
            Mobile.draw(g);
            return;
        }
        Graphics screen = g;
        if (alertShown) {
            screen.setColor(0);
            ImageLoader.fillRect(g, 10, 106, 220, 106, 268435456);
            screen.setColor(16438810);
            screen.drawRect(10, 106, 220, 106);
            screen.drawRect(11, 107, 218, 104);
            screen.setFont(Layout.fontSmall);
            screen.drawString(alertText, Layout.centerX, 150, 33);
            if (InputState.anyPressed()) {
                alertShown = false;
                alertText = null;
            }
            return;
        }
        screen.setFont(Layout.fontSmall);
        switch (currentScene) {
            case 0:
                tickSplash();
                if (currentScene == 0) {
                    drawSplash(screen);
                }
                break;
            case 1:
                startNewGame();
                if (1 == currentScene) {}
                break;
            case 2:
                tickTitle();
                if (currentScene == 2) {
                    drawTitle(screen);
                }
                break;
            case 3:
                tickLoading();
                if (currentScene == 3) {
                    drawLoadingPage(screen);
                }
                break;
            case 4:
                tickGameplay();
                if (currentScene == 4) {
                    drawGameplay(screen);
                }
                break;
            case 5:
                tickReturnPrompt();
                if (5 == currentScene) {
                    drawReturnPrompt(screen);
                }
                break;
            case 6:
                tickIntro();
                if (6 == currentScene) {
                    drawIntro(screen);
                }
                break;
            case 7:
                tickMenuInput();
                if (currentScene == 7) {
                    drawMenu(screen);
                }
                break;
            case 8:
                tickExitPrompt();
                if (currentScene == 8) {
                    drawExitPrompt(screen);
                }
                break;
            case 9:
                tickHelp();
                if (currentScene == 9) {
                    drawHelp(screen);
                }
                break;
            case 10:
                tickAbout();
                if (currentScene == 10) {
                    drawAbout(screen);
                }
                break;
            case 14:
                tickQuest();
                if (14 == currentScene) {
                    drawQuest(screen);
                }
                break;
            case 15:
                tickDialog();
                if (currentScene == 15) {
                    drawDialog(screen);
                }
                break;
            case 16:
                tickPlay();
                if (currentScene == 16) {
                    drawPlay(screen);
                }
                break;
            case 17:
                tickCameraMove();
                if (currentScene == 17) {
                    drawCameraMove(screen);
                }
                break;
            case 18:
                tickChoice();
                if (currentScene == 18) {
                    drawChoice(screen);
                }
                break;
            case 19:
                updateWorld();
                if (currentScene == 19) {
                    drawWorldView(screen);
                }
                break;
            case 20:
                tickCraft();
                if (currentScene == 20) {
                    drawCraft(screen);
                }
                break;
            case 21:
                tickSound();
                if (currentScene == 21) {
                    TrackPlayer.setVolume(volume);
                    drawSound(screen);
                }
                break;
            case 23:
                tickFlashInput();
                if (currentScene == 23) {
                    drawFlash(screen);
                }
                break;
            // Scene 24 closes on any key (Intro.tick), and the world behind the guide is drawn only
            // when coming from a map scene.
            case 24:
                Intro.tick();
                if (currentScene == 24) {
                    drawGuide(screen);
                }
                break;
            default:
                break;
        }
        if (Battle.states[7] == 4) {
            drawFade(screen);
        } else {
            fadeAlpha = 0;
        }
    }

    /**
     * Adds 10 alpha per frame to a white fill, clamped to 1 through 254. From 0 the values run 10,
     * 20 and so on to 250, then 260 clamps to 254 and sets Battle.states[7] to 5, on the 26th
     * frame.
     */
    private static void drawFade(Graphics g) {
        fadeAlpha += 10;
        if (fadeAlpha <= 1) {
            fadeAlpha = 1;
        } else if (fadeAlpha >= 254) {
            fadeAlpha = 254;
            Battle.states[7] = 5;
        }
        ImageLoader.fillRect(g, 0, 0, 240, 320, fadeAlpha << 24 | 0xffffff);
    }

    private static void startGuide() {
        new Intro();
    }

    private void drawGuide(Graphics g) {
        if (previousScene == 4 || previousScene == 16 || previousScene == 18 || previousScene == 7
                || previousScene == 20) {
            drawWorld(g);
        }
        Intro.draw(g);
    }

    /**
     * Key codes become InputState bits: a press ORs the bit into keyState and a release clears it,
     * each followed by InputState.apply, so several held keys combine.
     */
    public final void keyPressed(int keyCode) {
        if (inputLocked) {
            return;
        }
        pressKey(InputState.translate(keyCode));
        if (hasMobile && Mobile.isActive() && !paused) {
            Mobile.keyPressed(keyCode);
            return;
        }
    }

    public static final void pressKey(int key) {
        InputState.keyState |= key;
        if (Debug.traceKeys) {
            System.out.print("press -----> ");
        }
        InputState.apply(InputState.keyState);
    }

    public final void keyReleased(int keyCode) {
        if (inputLocked) {
            return;
        }
        releaseKey(InputState.translate(keyCode));
    }

    public static final void releaseKey(int key) {
        InputState.keyState &= ~key;
        if (Debug.traceKeys) {
            System.out.print("release <----- ");
        }
        InputState.apply(InputState.keyState);
    }

    /**
     * Frame loop at 50 ms per frame. repaint plus serviceRepaints block until paint has run, then
     * the thread yields until the deadline; a frame longer than 50 ms starts the next one at once
     * instead of catching up.
     */
    public final void run() {
        long frameStart = 0L;
        long frameEnd = 0L;
        while (running) {
            long deadline = System.currentTimeMillis() + 50L;
            System.currentTimeMillis();
            InputState.poll();
            repaint();
            serviceRepaints();
            while (deadline > System.currentTimeMillis()) {
                Thread.yield();
            }
        }
        if (!running) {
            quit();
        }
    }

    public static final void quit() {
        CMIDlet.instance.destroyApp(true);
    }

    /**
     * Resets the clip to the full 240 by 320 screen before filling, so callers start each frame
     * with no leftover clip.
     */
    public static final void fillScreen(Graphics g, int color) {
        g.setColor(color);
        g.setClip(0, 0, 240, 320);
        g.fillRect(0, 0, 240, 320);
    }

    /**
     * Each call advances one of 100 steps, and work happens only at fixed steps, in this order.
     * Step 1 frees the previous map and the animations of previousMap. Step 15 opens the new map
     * and its battle data. Step 25 lists the animations the new map needs, and step 59 loads them.
     * Step 80 loads scenes and scripts. The other steps only count, spreading the progress, and
     * memory use is printed in roughly kilobytes.
     */
    private static int advanceLoad() {
        long elapsed = 0L;
        if (loadStep == 1) {
            if (loadStep == 1) {
                unloadScene(false);
                if (previousMap != -1) {
                    pendingIds = ResourceLoader.collectIndices(previousMap);
                    ResourceLoader.releaseAnims(pendingIds, Anim.animations, Anim.animImages);
                }
                System.gc();
            }
        } else if (loadStep == 15) {
            long freeMemory = Runtime.getRuntime().freeMemory();
            MapData file;
            (file = MapData.getInstance()).load(sceneIndex, "map.bin");
            tileMap = new TileMap(file);
            System.out.println(new StringBuffer().append("Map Mem  :")
                    .append((freeMemory - Runtime.getRuntime().freeMemory()) / 1023L).append("k").toString());
            Battle.loadScene(sceneIndex);
        } else if (loadStep == 25) {
            animIds = ResourceLoader.collectActiveIndices(sceneIndex);
        } else if (loadStep == 59) {
            long freeMemory = Runtime.getRuntime().freeMemory();
            ResourceLoader.loadAnims("amn.bin", animIds, Anim.animations, Anim.animImages);
            ResourceLoader.setFrames(Anim.animImages);
            loadStep = 59;
            System.out.println(new StringBuffer().append("Animation Mem  :")
                    .append((freeMemory - Runtime.getRuntime().freeMemory()) / 1023L).append("k").toString());
        } else if (loadStep == 80) {
            long freeMemory = Runtime.getRuntime().freeMemory();
            anim.loadScenes(sceneIndex);
            TileMap.loadBackground(sceneIndex);
            System.out.println(new StringBuffer().append("Scenes+Script Mem  :")
                    .append((freeMemory - Runtime.getRuntime().freeMemory()) / 1023L).append("k").toString());
        }
        // The loader thread stops calling once this reaches 100, so each step above runs once per
        // load.
        loadStep++;
        return loadStep;
    }

    /**
     * True when any of the given bits is set in Anim.flagMask.
     */
    public static final boolean isMode(byte flag) {
        if ((Anim.flagMask & flag) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Drops the per-map actor table, scripts, events and dialog texts, and resets the script ids
     * so no script runs until one is set again. releaseAll also frees all animations and images
     * and is passed on to the level reset; loader step 1 passes false and frees only the old map's
     * animations itself.
     */
    public static final void unloadScene(boolean releaseAll) {
        Anim.actorData = null;
        Anim.actorOffsets = null;
        actorSlots = null;
        actorMasks = null;
        if (tileMap != null) {
            TileMap.level.reset(releaseAll);
        }
        releaseAnimations(releaseAll);
        Anim.scriptLengths = null;
        Anim.scriptActorCounts = null;
        Anim.scriptActors = null;
        Anim.scriptData = null;
        activeScript = -1;
        scriptStep = -1;
        scriptIndex = -1;
        Battle.eventAreas = null;
        Battle.eventCommands = null;
        Battle.dialogTexts = null;
        if (CraftMenu.anm_Box != null) {
            CraftMenu.anm_Box.release();
            CraftMenu.anm_Box = null;
        }
        Menu.clear();
        System.gc();
    }

    public static final void releaseAnimations(boolean releaseAll) {
        if (releaseAll) {
            for (int i = 0; i < Anim.partCount; i++) {
                if (Anim.animations[i] != null) {
                    Anim.animations[i].release();
                    Anim.animations[i] = null;
                    System.out.println(new StringBuffer().append("DEBUG >>\u3000realse animation[").append(i)
                            .append("].").toString());
                }
            }
            for (int i = 0; i < Anim.animImages.length; i++) {
                if (Anim.animImages[i] != null) {
                    Anim.animImages[i].release();
                    Anim.animImages[i] = null;
                }
            }
            MapData.activeMask = null;
        }
    }

    /**
     * Anim.actorData is one flat short array with a record per actor starting at
     * Anim.actorOffsets[actorId]. Field 0 indexes Anim.classIds; elsewhere field 2 holds property
     * bits, 3 the action, 7 the frame, 8 and 9 the position, and 10 to 13 the box. A negative id
     * gives -1.
     */
    public static final short getActorEntry(int actorId) {
        if (actorId < 0) {
            return -1;
        }
        if (actorId > Anim.actorOffsets.length) {
            return Anim.actorData[0];
        }
        return Anim.actorData[0 + Anim.actorOffsets[actorId]];
    }

    /**
     * Prepares the class for a following spawnActor with a negative id; prepareActor consumes it.
     */
    public static final void setSpawnClass(int actorId) {
        spawnClass = Anim.classIds[getActorEntry(actorId)];
    }

    /**
     * Takes the head of the free list, lets prepareActor put a shell of the right class in it, and
     * initialises that shell. On success the slot moves to the head of the active list and the
     * actor id is mapped to it; if prepareActor refuses or init fails, the slot stays on the free
     * list and null is returned.
     */
    public static final GameActor spawnActor(int actorId, boolean force) {
        Debug.check(freeHead >= 0, "No available actor shells!");
        Debug.check(actorId < 0 || actorSlots[actorId] < 0,
                new StringBuffer().append("actor #").append(actorId).append(" has been already activated.")
                        .toString());
        short slot = (short) freeHead;
        slot = (short) prepareActor(actorId, slot, force);
        if (slot < 0) {
            return null;
        }
        if (actors[slot].init(slot, actorId, force)) {
            if (actorId >= 0) {
                actorSlots[actorId] = slot;
            }
            // move the shell from the free list to the head of the active list
            freeHead = nextActor[slot];
            if (freeHead >= 0) {
                prevActor[freeHead] = -1;
            }
            nextActor[slot] = activeHead;
            if (activeHead >= 0) {
                prevActor[activeHead] = slot;
            }
            activeHead = slot;
            Debug.actorActivated();
            return actors[slot];
        }
        return null;
    }

    /**
     * Returns -1 for a negative id without force, a negative slot, a class id below 0, or an actor
     * whose property bit 2 is set unless forced. Listed class ids get an Enemy, Creature or
     * GameScreen shell; any other class keeps the player's instance when it occupies the slot and
     * otherwise gets a plain GameActor.
     */
    public static final int prepareActor(int actorId, int slot, boolean force) {
        int kind = 0;
        if (actorId < 0 && !force) {
            return -1;
        }
        if (slot < 0) {
            return -1;
        }
        int classId;
        if (actorId >= 0) {
            short props;
            if (((props = Anim.actorData[2 + Anim.actorOffsets[actorId]]) & 2) != 0 && !force) {
                return -1;
            }
            short entry = Anim.actorData[0 + Anim.actorOffsets[actorId]];
            classId = Anim.classIds[entry];
        } else {
            classId = spawnClass;
        }
        if (classId < 0) {
            Debug.log("ClassID \u4e0d\u5b58\u5728 ");
            return -1;
        }
        switch (classId) {
            case 3:
            case 7:
            case 80:
            case 204:
            case 213:
            case 705:
            case 722:
            case 727:
            case 888:
            case 1000:
            case 1002:
            case 2005:
            case 2011:
                actors[slot] = new Enemy();
                break;
            case 98:
            case 100:
            case 801:
            case 887:
            case 2012:
                actors[slot] = new Creature();
                break;
            case 998:
                actors[slot] = new GameScreen();
                break;
            default:
                if (actors[slot] != player) {
                    actors[slot] = new GameActor();
                }
                break;
        }
        actors[slot].linkIndex = -1;
        if (spawnClass >= 0) {
            spawnClass = -1;
        }
        return slot;
    }

    /**
     * Frees a slot only if the actor agrees through canRelease; otherwise it returns null and the
     * actor stays active. Unlinking patches the neighbours, or moves activeHead when the slot was
     * the head, and the slot is pushed onto the front of the free list.
     */
    public static final GameActor deactivateActor(int slot) {
        int actorId;
        Debug.check((actorId = actors[slot].actorId) < 0 || actorSlots[actorId] >= 0,
                new StringBuffer().append("actor ").append(actorId).append(" has not been activated yet.")
                        .toString());
        if (actors[slot].canRelease()) {
            if (actorId >= 0) {
                actorSlots[actorId] = -1;
            }
            // unlink from the active list and push onto the free list
            if (prevActor[slot] >= 0) {
                nextActor[prevActor[slot]] = nextActor[slot];
            } else {
                activeHead = nextActor[slot];
            }
            if (nextActor[slot] >= 0) {
                prevActor[nextActor[slot]] = prevActor[slot];
            }
            prevActor[slot] = -1;
            nextActor[slot] = freeHead;
            if (freeHead >= 0) {
                prevActor[freeHead] = (short) slot;
            }
            freeHead = (short) slot;
            Debug.activeCount--;
            if (Debug.enabled) {
                Debug.log(new StringBuffer().append(" -- _active_actors_count ").append(Debug.activeCount)
                        .toString());
            }
            return actors[slot];
        }
        return null;
    }

    /**
     * Returns the live actor for an id, spawning it with force and resetting it when it is
     * inactive.
     */
    public static final GameActor getActor(int actorId) {
        if (actorSlots[actorId] < 0) {
            spawnActor(actorId, true).reset();
        }
        return actors[actorSlots[actorId]];
    }

    public static final void drawActors(Graphics g) {
        ResourceLoader.setFrames(Anim.animImages);
        tileMap.render(g, Camera.x, Camera.y);
        Menu.drawBackground(g);
        drawActorList(g);
        drawHud(g);
    }

    /**
     * Builds a draw chain of the active actors with a non-negative layer that pass the flag test,
     * sorted by ascending layer. Each actor goes before the first entry whose layer is not lower,
     * so among equal layers those later in the active list are drawn first and the earlier ones,
     * the more recently spawned, end on top. Under Menu.spotlight only Creature and PlayScene
     * actors are drawn.
     */
    public static final void drawActorList(Graphics g) {
        int head = -1;
        // insertion sort of the visible actors by depth
        for (int slot = activeHead; slot >= 0; slot = nextActor[slot]) {
            int depth;
            if ((depth = actors[slot].layer) >= 0 && actors[slot].hasFlag(-2147483640)) {
                int index = head;
                int prev = -1;
                for (; index >= 0 && actors[index].layer < depth; index = drawNext[index]) {
                    prev = index;
                }
                if (prev < 0) {
                    head = slot;
                } else {
                    drawNext[prev] = slot;
                }
                drawNext[slot] = index;
            }
        }
        nextUpdate = head;
        while (nextUpdate >= 0) {
            if (Menu.spotlight) {
                GameActor actor;
                if ((actor = actors[nextUpdate]) instanceof Creature || actor instanceof PlayScene) {
                    actors[nextUpdate].draw(g);
                }
            } else {
                actors[nextUpdate].draw(g);
            }
            nextUpdate = drawNext[nextUpdate];
        }
    }

    /**
     * One world step: actors are synced and updated, then either the script advances or the camera
     * tracks; scene 17 passes false so its own pan stays in control, and elsewhere true is passed
     * unless a battle round is running.
     */
    public static final void updateFrame() {
        syncActors();
        if (activeScript >= 0) {
            stepScript();
        } else if (currentScene == 17) {
            Camera.track(false);
        } else {
            Camera.track(Battle.roundTimer <= 0);
        }
        tileMap.updateView(Camera.x, Camera.y, firstFrame);
        firstFrame = false;
    }

    /**
     * Every shell is replaced by a fresh GameActor. Slot 0 always holds the single PlayScene, which
     * is created on first use and kept across maps.
     */
    private static void initActors() {
        for (int i = 0; i < actors.length; i++) {
            actors[i] = new GameActor();
            if (actors[i].animation != null) {
                actors[i].animation.release();
                actors[i].animation = null;
            }
        }
        if (player == null) {
            player = new PlayScene();
        }
        player.animation = null;
        actors[0] = player;
    }

    /**
     * Threads all 80 slots into one free list in order 0 to 79 and empties the active list, so the
     * first spawn lands in slot 0.
     */
    private static void linkActorPool() {
        if (Debug.enabled) {
            Debug.activeCount = 0;
        }
        for (int i = 0; i < 80; i++) {
            nextActor[i] = (short) (i + 1);
            prevActor[i] = (short) (i - 1);
            actors[i].linkIndex = -1;
        }
        prevActor[0] = -1;
        nextActor[79] = -1;
        activeHead = -1;
        freeHead = 0;
    }

    /**
     * The first pass, from the highest actor id down, activates actors that are always active
     * (property bit 4) or whose cell mask meets the view mask and whose box overlaps the view, and
     * deactivates the rest; the mask test is a quick pre-check before the box test. The second
     * pass updates each active actor through one path: script, battle round, turn, or normal
     * movement.
     */
    private static void syncActors() {
        long viewMask = buildMask(Camera.viewBox);
        for (int i = Anim.actorCount - 1; i >= 0; i--) {
            short props;
            int alwaysActive = ((props = Anim.actorData[2 + Anim.actorOffsets[i]]) & 4) == 4 ? 1 : 0;
            int inView = (actorMasks[i] & viewMask) != 0L ? 1 : 0;
            boolean overlaps = ImageLoader.intersects(Camera.viewBox, copyActorBox(i, GameActor.tmpBox));
            int activate;
            int deactivate = (activate = alwaysActive == 0 && (inView == 0 || !overlaps) ? 0 : 1) == 0 ? 1 : 0;
            short slot = actorSlots[i];
            if (activate != 0) {
                GameActor actor;
                if (slot < 0 && (actor = spawnActor(i, false)) != null) {
                    actor.reset();
                }
            } else if (deactivate != 0) {
                GameActor actor;
                if (slot >= 0 && (actor = deactivateActor(slot)) != null) {
                    actor.deactivate();
                }
                // An actor with property bits 0x40 and 2 has bit 2 cleared when it leaves the
                // view, so prepareActor will spawn it again without force.
                if ((props & 0x42) == 66) {
                    GameActor.writeFieldOf(i, (short) 2, props & ~2);
                }
            }
        }
        int scripted = scriptStep >= 0 && activeScript >= 0 ? 1 : 0;
        for (int slot = activeHead; slot >= 0; slot = nextUpdate) {
            // Saved first because the update may deactivate this actor and relink its slot.
            nextUpdate = nextActor[slot];
            GameActor actor = actors[slot];
            if (scripted != 0 && actor.scriptSlot >= 0) {
                actor.shouldUpdate();
                actor.runScript();
            } else if (Battle.roundTimer > 0 && actor.inBattle && currentScene != 19) {
                actor.shouldUpdate();
                actor.battleUpdate();
                if (!Battle.stepRound() && Battle.currentEnemy != null && Battle.currentEnemy.defeated) {
                    switchScene(16);
                    return;
                }
            } else if (Battle.turnTimer > 0 && actor.inTurn && currentScene != 19) {
                actor.turnUpdate();
                if (!Battle.stepTurn() && Battle.currentEnemy != null && Battle.currentEnemy.defeated) {
                    switchScene(16);
                    return;
                }
            } else {
                if (!Creature.paused || !(actor instanceof Creature)) {
                    actor.shouldUpdate();
                }
                if (currentScene == 17) {
                    actor.move();
                    actor.updateAnimation();
                } else {
                    // During a battle round or turn the player does not move, and the walk stops
                    // there for this frame.
                    if ((Battle.turnTimer > 0 || Battle.roundTimer > 0) && actor == player) {
                        return;
                    }
                    actor.move();
                    actor.updateAnimation();
                    if (currentScene == 16) {
                        return;
                    }
                    if (Camera.focus != null) {
                        Camera.focus.updateCamera();
                    } else if (player == actor) {
                        player.updateCamera();
                    }
                }
            }
        }
    }

    // one bit per map tile, row by row; the box is in 8.8 fixed point
    public static final long buildMask(short[] box) {
        // Each mask bit stands for one cell of 256 box units, with the box clipped to the map.
        // Example: a 1024 by 768 map gives 4 columns and 3 rows; a box from (300, 0) to (600, 300)
        // covers columns 1 and 2 of rows 0 and 1, which are bits 1, 2, 5 and 6. Only 64 cells fit
        // in the long.
        long mask = 0L;
        int maxX = TileMap.level.mapWidth - 1 >> 8;
        int maxY = TileMap.level.mapHeight - 1 >> 8;
        int right;
        if ((right = box[2] >> 8) > maxX) {
            right = maxX;
        }
        int bottom;
        if ((bottom = box[3] >> 8) > maxY) {
            bottom = maxY;
        }
        int top;
        if ((top = box[1] >> 8) < 0) {
            top = 0;
        }
        int left;
        if ((left = box[0] >> 8) < 0) {
            left = 0;
        }
        int columns = maxX + 1;
        long rowBit = 1L << top * columns;
        for (; top <= bottom; top++) {
            for (int column = left; column <= right; column++) {
                mask |= rowBit << column;
            }
            rowBit <<= columns;
        }
        return mask;
    }

    /**
     * Copies record fields 10 to 13, which buildMask reads as left, top, right and bottom, into
     * the caller's box and returns it; reloadLevel and syncActors pass GameActor.tmpBox for this.
     */
    public static final short[] copyActorBox(int actorId, short[] box) {
        System.arraycopy(Anim.actorData, Anim.actorOffsets[actorId] + 10, box, 0, 4);
        return box;
    }

    /**
     * Returns the first script whose actor list contains the id, or -1.
     */
    public static final int findScriptOf(int actorId) {
        for (int i = 0; i < Anim.scriptCount; i++) {
            for (int j = 0; j < Anim.scriptActorCounts[i]; j++) {
                if (Anim.scriptActors[i][j] == actorId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Clears scriptSlot on every active actor, then spawns each actor of the script through
     * getActor, gives it its index in the script and runs its script once. A lead whose field
     * 16399 is 0 or 1 turns on cinema mode 0.
     */
    public static final void startScript() {
        for (int slot = activeHead; slot >= 0; slot = nextActor[slot]) {
            actors[slot].scriptSlot = -1;
        }
        scriptStep = 0;
        scriptTick = 0;
        for (int i = 0; i < Anim.scriptActorCounts[activeScript]; i++) {
            short actorId;
            GameActor actor;
            (actor = getActor(actorId = Anim.scriptActors[activeScript][i])).scriptSlot = i;
            // The lead may have left the pool since the event named it (syncActors frees actors
            // out of view before they join), so it is taken again here.
            if (actorId == scriptIndex) {
                scriptActor = actor;
            }
            actor.scriptFlag = 0;
            actor.runScript();
        }
        if (scriptActor.getField(16399) == 0 || scriptActor.getField(16399) == 1) {
            Menu.setCinemaMode(0);
        }
    }

    /**
     * Clears the script state, removes the lead actor from the world if it is active and switches
     * to cinema mode 3. If the player took part, it returns to action 0, keeps only flag bits
     * 0x300000ff and then gets a fixed set added.
     */
    public static final void endScript() {
        activeScript = -1;
        scriptStep = -1;
        scriptTick = -1;
        short slot;
        if ((slot = actorSlots[scriptIndex]) >= 0) {
            actors[slot].removeFromWorld(false);
        }
        scriptIndex = -1;
        scriptActor = null;
        Menu.setCinemaMode(3);
        if (player.scriptSlot >= 0) {
            player.resetPose();
            player.enterAction(0, -1, true);
            player.flags &= 0x300000ff;
            player.addFlags(1077936128);
        }
    }

    /**
     * Runs world steps without drawing until the script ends, so a skip plays the rest out within
     * one frame.
     */
    public static final void waitScript() {
        while (activeScript >= 0 && scriptStep >= 0) {
            updateFrame();
        }
    }

    public static final void handleScriptSkip(boolean canSkip) {
        if (scriptActor != null && scriptActor.getField(16399) == 0 && canSkip && InputState.pressed(4096)) {
            waitScript();
            // The skip uses up the key, which would otherwise open the system menu too.
            InputState.reset();
        }
    }

    /**
     * The first call starts the script. In slow mode a step advances every third tick; otherwise
     * each call advances one step and three ticks, so scriptTick stays three times the step. When
     * the lead's field 16399 is neither 1 nor 2, the camera targets the lead and follows it while
     * its scriptFlag is 0; with 1 the player's camera is used.
     */
    public static final void stepScript() {
        if (scriptStep < 0) {
            startScript();
            return;
        }
        if (Menu.slowScript) {
            scriptTick++;
            if (scriptTick % 3 == 0) {
                scriptStep++;
            }
        } else {
            scriptTick += 3;
            scriptStep++;
        }
        if (scriptStep >= Anim.scriptLengths[activeScript]) {
            endScript();
            if (currentScene == 19) {
                switchScene(previousScene);
                return;
            }
        } else if (scriptActor.getField(16399) != 2 && scriptActor.getField(16399) != 1) {
            Camera.targetX = scriptActor.xPos >> 8;
            Camera.targetY = scriptActor.yPos >> 8;
            if (scriptActor.scriptFlag == 0) {
                Camera.track(true);
                return;
            }
            Camera.track(false);
        } else {
            Camera.track(true);
            if (scriptActor.getField(16399) == 1) {
                player.updateCamera();
                return;
            }
        }
    }

    /**
     * Order matters. Actor states are written back and saved under the current sceneIndex before
     * enterMap overwrites it.
     * facing is the player's facing on arrival: 0 right, any other value left.
     */
    public static final void beginTransition(int map, int x, int y, int facing, boolean toPlay) {
        spawnX = x;
        spawnY = y;
        spawnFacing = facing;
        spawnCheck = toPlay;
        saveSlot = 2;
        collectActorStates();
        saveActors(sceneIndex);
        enterMap(map);
    }

    /**
     * previousMap keeps the map being left so loader step 1 can release its animations.
     */
    public static final void enterMap(int map) {
        previousMap = sceneIndex;
        sceneIndex = map;
        switchScene(3);
    }

    /**
     * Writes the live flags, position converted from 8.8 to whole units, frame and action of
     * flagged active actors back into their records, so saveActors reads current values.
     */
    public static final void collectActorStates() {
        for (int slot = activeHead; slot >= 0; slot = nextActor[slot]) {
            GameActor actor;
            if ((actor = actors[slot]) != null && actor.hasFlag(-2147483628)) {
                GameActor.writeFieldOf(actor.actorId, (short) 2, actor.flags);
                GameActor.writeFieldOf(actor.actorId, (short) 8, actor.xPos >> 8);
                GameActor.writeFieldOf(actor.actorId, (short) 9, actor.yPos >> 8);
                GameActor.writeFieldOf(actor.actorId, (short) 7, actor.frame);
                GameActor.writeFieldOf(actor.actorId, (short) 3, actor.actionID);
            }
        }
    }

    /**
     * For actors with property bits 4 and 0x10, stores the record fields listed in layout[0] and,
     * when the actor is active, the stats listed in layout[1], under key type 0 for the map. An
     * inactive actor leaves zeros in the stats part.
     */
    public static final void saveActors(int map) {
        Object target = null;
        for (int i = Anim.actorCount - 1; i >= 0; i--) {
            short props;
            int saved;
            byte[][] layout;
            if ((saved = ((props = Anim.actorData[2 + Anim.actorOffsets[i]]) & 4) == 4 && (props & 0x10) == 16 ? 1
                    : 0) != 0 && (layout = GameActor.saveLayout()) != null) {
                if (layout.length != 2) {
                    System.out.println("ERROR: , \u83b7\u5f97\u4fdd\u5b58\u4fe1\u606f\u51fa\u9519\uff01\u7ea6\u5b9a\u8fd4\u56de\u4e3a2\u7ef4\u6570\u7ec4");
                } else {
                    int fieldCount = layout[0] == null ? 0 : layout[0].length;
                    int[] values = new int[fieldCount + (layout[1] == null ? 0 : layout[1].length)];
                    int index = 0;
                    if (layout[0] != null) {
                        for (int j = 0; j < fieldCount; j++) {
                            values[index++] = Anim.actorData[(layout[0][j] & 0xff) + Anim.actorOffsets[i]];
                        }
                    }
                    if (layout[1] != null && actorSlots[i] >= 0) {
                        for (int j = 0; j < layout[1].length; j++) {
                            values[index++] = actors[actorSlots[i]].stats[layout[1][j]];
                        }
                    }
                    putSavedActor(0, map, i, values);
                }
            }
        }
    }

    // key layout: 2 bits type, 6 bits map, 24 bits actor id
    public static final int packKey(int type, int map, int actorId) {
        // Example: type 0, map 5, actor 12 gives 5 << 24 | 12 = 83886092. Type 2 or 3 sets the
        // sign bit, which restoreSavedActors handles through its masks.
        return (type & 3) << 30 | (map & 0x3f) << 24 | actorId & 0xffffff;
    }

    public static final void putSavedActor(int type, int map, int actorId, int[] values) {
        savedActors.put(String.valueOf(packKey(type, map, actorId)), values);
    }

    /**
     * Applies each type-0 entry for the map to its active actor: record fields go both into the
     * record and onto the live actor, with action 4 restored as 0. An actor that passes the
     * 0x80000080 flag test after that is removed from the world instead of receiving its stats.
     */
    private static final void restoreSavedActors(int map) {
        Enumeration keys = savedActors.keys();
        while (keys.hasMoreElements()) {
            String key;
            int packed;
            if (map == ((packed = Integer.parseInt(key = (String) keys.nextElement())) >> 24 & 0x3f)) {
                int type = packed >> 30 & 3;
                int actorId = packed & 0xffffff;
                int[] values = (int[]) savedActors.get(key);
                switch (type) {
                    case 0:
                        {
                            if (actorSlots[actorId] < 0) {
                                System.out.println(new StringBuffer()
                                        .append("\u6c38\u4e45\u6027\u5bf9\u8c61\u6ca1\u6709\u5168\u5c40\u6fc0\u6d3b\uff0cactorId = ")
                                        .append(actorId).toString());
                                return;
                            }
                            GameActor actor;
                            byte[][] layout;
                            if ((actor = actors[actorSlots[actorId]]) != null && actor.hasFlag(-2147483628)
                                    && (layout = GameActor.saveLayout()) != null) {
                                int index = 0;
                                if (layout[0] != null) {
                                    int length = layout[0].length;
                                    for (int j = 0; j < length; j++) {
                                        int value = values[index++];
                                        GameActor.writeFieldOf(actor.actorId, layout[0][j], value);
                                        if (layout[0][j] == 2) {
                                            actor.flags = value;
                                        } else if (layout[0][j] == 8) {
                                            actor.xPos = value << 8;
                                        } else if (layout[0][j] == 9) {
                                            actor.yPos = value << 8;
                                        } else if (layout[0][j] == 7) {
                                            actor.frame = value;
                                            actor.setFrame(actor.frame);
                                        } else if (layout[0][j] == 3) {
                                            if (value == 4) {
                                                value = 0;
                                            }
                                            actor.actionID = value;
                                            actor.setAction(actor.actionID);
                                        }
                                    }
                                }
                                if (actor.hasFlag(-2147483520)) {
                                    actor.removeFromWorld(false);
                                    continue;
                                }
                                if (layout[1] != null) {
                                    int length = layout[1].length;
                                    for (int j = 0; j < length; j++) {
                                        actor.stats[layout[1][j]] = values[index++];
                                    }
                                }
                                System.out.println(new StringBuffer().append("\u66f4\u6539\u5bf9\u8c61\uff0cactorID = ")
                                        .append(actor.actorId).toString());
                            }
                            continue;
                        }
                    default:
                        continue;
                }
            }
        }
    }

    /**
     * Loads num1 to num7 into indices 0 to 6 once; a null first image is taken to mean the set is
     * not loaded.
     */
    public static final void loadNumbers() {
        if (numImages == null) {
            numImages = new Image[7];
        }
        if (numImages[0] == null) {
            for (int i = 1; i <= 7; i++) {
                numImages[i - 1] = ImageLoader.loadImage(new StringBuffer().append("num").append(i).toString());
                System.out.println(i);
            }
        }
    }

    public static final void drawHud(Graphics g) {
        if (sceneIndex != -1) {
            CraftMenu.paintStats(g);
        }
    }

    /**
     * Clears battle states, quest status, the bonus flag and saved actor states, then equips two
     * defaults from entries 3 and 5 of GameData.monsterBoxIndex[1].
     */
    public static final void resetProgress() {
        for (int i = 0; i < Battle.states.length; i++) {
            Battle.states[i] = 0;
        }
        PlayScene.bonusUnlocked = false;
        for (int i = 0; i < RecipeTable.recipeTable.length; i++) {
            if (RecipeTable.recipeTable[i] != null) {
                RecipeTable.recipeTable[i].status = 0;
            }
        }
        savedActors.clear();
        RmsStore.entities[0] = Entity.create(2, GameData.monsterBoxIndex[1][3]);
        RmsStore.entities[1] = Entity.create(2, GameData.monsterBoxIndex[1][5]);
    }

    private static void releaseCraftImages() {
        okButton = null;
        noButton = null;
        System.gc();
    }

    private static void tickCraft() {
        CraftMenu.refreshPage();
    }

    private static void drawCraft(Graphics g) {
        CraftMenu.paint(g);
    }

    private static void loadButtons() {
        if (okButton == null) {
            okButton = ImageLoader.loadImage("okbutton");
        }
        if (noButton == null) {
            noButton = ImageLoader.loadImage("nobutton");
        }
    }

    public final void showNotify() {}

    /**
     * When the canvas is hidden, the music pauses if it is on and the game pauses until the resume
     * key.
     */
    public final void hideNotify() {
        if (MusicPlayer.musicOn) {
            TrackPlayer.pause();
        }
        pause();
    }

    /**
     * Selects the chapter, resets the list to its first row and opens the detail and list panels;
     * detailScroll starts at the box height so the detail text enters from below.
     */
    private static void initQuest() {
        InputState.reset();
        chapter = Chapter.chapters[questIndex - 1];
        pageOffset = 0;
        lineOffset = 0;
        Menu.mainMenu = Menu.createMenu(questDetailBox[1], questDetailBox[2], questDetailBox[3], questDetailBox[4], 6,
                Menu.panelColor, 3);
        detailScroll = questDetailBox[4];
        Menu.subMenu = Menu.createMenu(questListBox[1], questListBox[2], questListBox[3], questListBox[4], 6,
                Menu.panelColor, 3);
    }

    private static void exitQuest() {
        InputState.reset();
        Menu.closeMenu(Menu.mainMenu);
        Menu.closeMenu(Menu.subMenu);
    }

    /**
     * Handles one state per frame. Popups close on confirm; closing the accept or reward popup
     * reopens the two panels, and closing the complete popup opens the reward popup. While asking,
     * up and down pick the first or second answer and confirm either accepts (status 1 and the
     * accept popup) or declines. Otherwise up and down move the selection and confirm acts on the
     * quest's status: 0 asks, 99 becomes 100 and opens the complete popup, 100 shows the
     * already-done note, and any other status shows the already-accepted note.
     */
    private static void tickQuest() {
        if (acceptPopup) {
            if (InputState.pressed(16384)) {
                acceptPopup = false;
                Menu.closeMenu(Menu.rewardMenu);
                Menu.mainMenu = Menu.createMenu(questDetailBox[1], questDetailBox[2], questDetailBox[3],
                        questDetailBox[4], 6, Menu.panelColor, 3);
                Menu.subMenu = Menu.createMenu(questListBox[1], questListBox[2], questListBox[3], questListBox[4], 6,
                        Menu.panelColor, 3);
                return;
            }
        } else if (completePopup) {
            if (InputState.pressed(16384)) {
                completePopup = false;
                rewardPopup = true;
                return;
            }
        } else if (rewardPopup) {
            if (InputState.pressed(16384)) {
                rewardPopup = false;
                Menu.closeMenu(Menu.rewardMenu);
                Menu.mainMenu = Menu.createMenu(questDetailBox[1], questDetailBox[2], questDetailBox[3],
                        questDetailBox[4], 6, Menu.panelColor, 3);
                Menu.subMenu = Menu.createMenu(questListBox[1], questListBox[2], questListBox[3], questListBox[4], 6,
                        Menu.panelColor, 3);
                Battle.applyReward(chapter.questIds[pageOffset + lineOffset]);
                return;
            }
        } else if (alreadyAcceptedPopup) {
            if (InputState.pressed(16384)) {
                alreadyAcceptedPopup = false;
                return;
            }
        } else if (alreadyDonePopup) {
            if (InputState.pressed(16384)) {
                alreadyDonePopup = false;
                return;
            }
        } else if (askingAccept) {
            if (InputState.pressed(1)) {
                yesNoIndex = 0;
            }
            if (InputState.pressed(2)) {
                yesNoIndex = 1;
            }
            if (InputState.pressed(16384)) {
                switch (yesNoIndex) {
                    case 0:
                        RecipeTable.recipeTable[chapter.questIds[pageOffset + lineOffset]].status = 1;
                        askingAccept = false;
                        yesNoIndex = 0;
                        acceptPopup = true;
                        Menu.closeMenu(Menu.mainMenu);
                        Menu.closeMenu(Menu.subMenu);
                        Menu.rewardMenu = Menu.createMenu(popupBox[1], popupBox[2], popupBox[3], popupBox[4], 6,
                                Menu.panelColor, 3);
                        break;
                    case 1:
                        askingAccept = false;
                        yesNoIndex = 0;
                        break;
                    default:
                        break;
                }
                return;
            }
        } else {
            if (InputState.pressed(1)) {
                alreadyDonePopup = false;
                alreadyAcceptedPopup = false;
                // Up moves within the three rows first and then scrolls one quest back; down does
                // the same forward while another quest exists. Example with 5 quests: from row 2
                // on page 0, down gives page 1, row 2, quest index 3.
                if (lineOffset == 0) {
                    if (pageOffset != 0) {
                        pageOffset--;
                    }
                } else {
                    lineOffset--;
                }
            } else if (InputState.pressed(2)) {
                alreadyDonePopup = false;
                alreadyAcceptedPopup = false;
                if (pageOffset + lineOffset + 1 < chapter.questCount) {
                    if (lineOffset < 2) {
                        lineOffset++;
                    } else {
                        pageOffset++;
                    }
                }
            }
            if (InputState.pressed(16384)) {
                if (RecipeTable.recipeTable[chapter.questIds[pageOffset + lineOffset]].status == 0) {
                    askingAccept = true;
                } else if (RecipeTable.recipeTable[chapter.questIds[pageOffset + lineOffset]].status == 99) {
                    RecipeTable.recipeTable[chapter.questIds[pageOffset + lineOffset]].status = 100;
                    completePopup = true;
                    Menu.closeMenu(Menu.mainMenu);
                    Menu.closeMenu(Menu.subMenu);
                    Menu.rewardMenu = Menu.createMenu(popupBox[1], popupBox[2], popupBox[3], popupBox[4], 6,
                            Menu.panelColor, 3);
                } else if (RecipeTable.recipeTable[chapter.questIds[pageOffset + lineOffset]].status == 100) {
                    alreadyDonePopup = true;
                } else {
                    alreadyAcceptedPopup = true;
                }
            }
            if (InputState.pressed(8192)) {
                switchScene(16);
            }
        }
    }

    private static void drawQuest(Graphics g) {
        drawWorld(g);
        if (Menu.menuVisible) {
            if (acceptPopup) {
                g.setColor(16711680);
                drawWrapped(g, RecipeTable.recipeTable[chapter.questIds[pageOffset + lineOffset]].acceptText, popupBox, 16776960,
                        16776960, false);
                return;
            }
            if (completePopup) {
                g.setColor(16711680);
                drawWrapped(g, RecipeTable.recipeTable[chapter.questIds[pageOffset + lineOffset]].completeText, popupBox,
                        16776960, 16776960, false);
                return;
            }
            if (rewardPopup) {
                g.setColor(16711680);
                drawWrapped(g, new StringBuffer().append("\u83b7\u5f97\u5956\u52b1\uff1a")
                        .append(questText(chapter.questIds[pageOffset + lineOffset])).toString(), popupBox, 16776960,
                        16776960, false);
                return;
            }
            drawQuestList(g, questListBox, 16777215, 65535);
            drawQuestDetail(g, questDetailBox, 16777215, 65535);
        }
    }

    /**
     * Builds the reward summary from up to two stat rewards, an item and an equipment, with -32768
     * marking an absent part. Parts are joined with commas: text is either the original empty
     * literal or a new StringBuffer result, so the reference test tells whether anything came
     * before. An unlisted reward type adds nothing.
     */
    public static final String questText(int questId) {
        RecipeTable quest = RecipeTable.recipeTable[questId];
        String text = "";
        if (quest.rewardType1 != -32768) {
            switch (quest.rewardType1) {
                case 1:
                    text = new StringBuffer().append(text).append("\u6700\u5927\u751f\u547d+").append(quest.rewardValue1)
                            .toString();
                    break;
                case 3:
                    text = new StringBuffer().append(text).append("\u6700\u5927\u9b54\u6cd5+").append(quest.rewardValue1)
                            .toString();
                    break;
                case 4:
                    text = new StringBuffer().append(text).append("\u653b\u51fb\u529b+").append(quest.rewardValue1)
                            .toString();
                    break;
                case 5:
                    text = new StringBuffer().append(text).append("\u9632\u5fa1\u529b+").append(quest.rewardValue1)
                            .toString();
                    break;
                case 14:
                    text = new StringBuffer().append(text).append("\u91d1\u94b1+").append(quest.rewardValue1)
                            .toString();
                    break;
                case 19:
                    text = new StringBuffer().append(text).append("\u7b49\u7ea7+").append(quest.rewardValue1)
                            .toString();
                    break;
                case 35:
                    text = new StringBuffer().append(text).append("\u7ecf\u9a8c\u503c+").append(quest.rewardValue1)
                            .toString();
                    break;
                default:
                    break;
            }
        }
        if (quest.rewardType2 != -32768) {
            if (text != "") {
                text = new StringBuffer().append(text).append(",").toString();
            }
            switch (quest.rewardType2) {
                case 1:
                    text = new StringBuffer().append(text).append("\u6700\u5927\u751f\u547d+").append(quest.rewardValue2)
                            .toString();
                    break;
                case 3:
                    text = new StringBuffer().append(text).append("\u6700\u5927\u9b54\u6cd5+").append(quest.rewardValue2)
                            .toString();
                    break;
                case 4:
                    text = new StringBuffer().append(text).append("\u653b\u51fb\u529b+").append(quest.rewardValue2)
                            .toString();
                    break;
                case 5:
                    text = new StringBuffer().append(text).append("\u9632\u5fa1\u529b+").append(quest.rewardValue2)
                            .toString();
                    break;
                case 14:
                    text = new StringBuffer().append(text).append("\u91d1\u94b1+").append(quest.rewardValue2)
                            .toString();
                    break;
                case 19:
                    text = new StringBuffer().append(text).append("\u7b49\u7ea7+").append(quest.rewardValue2)
                            .toString();
                    break;
                case 35:
                    text = new StringBuffer().append(text).append("\u7ecf\u9a8c\u503c+").append(quest.rewardValue2)
                            .toString();
                    break;
                default:
                    break;
            }
        }
        if (quest.itemId != -32768) {
            if (text != "") {
                text = new StringBuffer().append(text).append(",").toString();
            }
            Entity item = Entity.create(1, quest.itemId);
            text = new StringBuffer().append(text).append(item.getName()).append("X").append(quest.itemCount)
                    .toString();
        }
        if (quest.equipId != -32768) {
            if (text != "") {
                text = new StringBuffer().append(text).append(",").toString();
            }
            Entity equip = Entity.create(0, quest.equipId);
            text = new StringBuffer().append(text).append(equip.getName()).append("X").append(quest.equipCount)
                    .toString();
        }
        return text;
    }

    /**
     * Draws up to three rows, 20 pixels apart, starting at pageOffset, numbered from 1 and
     * prefixed by whether the kind is 0. The selected row uses selectedColor even when finished;
     * finished rows (status 100) are grey.
     */
    public static final void drawQuestList(Graphics g, int[] box, int selectedColor, int color) {
        for (int i = 0; i < 3; i++) {
            if (pageOffset + i >= chapter.questCount) {
                return;
            }
            RecipeTable quest = RecipeTable.recipeTable[chapter.questIds[pageOffset + i]];
            String line;
            if (quest.kind == 0) {
                line = new StringBuffer().append(pageOffset + i + 1).append(".").append("\u4e3b\u7ebf:")
                        .append(quest.title).toString();
            } else {
                line = new StringBuffer().append(pageOffset + i + 1).append(".").append("\u652f\u7ebf:")
                        .append(quest.title).toString();
            }
            if (lineOffset == i) {
                g.setColor(selectedColor);
                g.drawString(line, box[1], box[2] + i * 20, 0);
            } else if (quest.status == 100) {
                g.setColor(125, 125, 125);
                g.drawString(line, box[1], box[2] + i * 20, 0);
            } else {
                g.setColor(color);
                g.drawString(line, box[1], box[2] + i * 20, 0);
            }
        }
    }

    public static final void drawQuestDetail(Graphics g, int[] box, int selectedColor, int color) {
        if (alreadyAcceptedPopup) {
            g.setColor(color);
            g.drawString("\u4f60\u5df2\u7ecf\u63a5\u53d7\u4e86\u8fd9\u4e2a\u4efb\u52a1\uff01", box[1], box[2], 0);
            return;
        }
        if (alreadyDonePopup) {
            g.setColor(color);
            g.drawString("\u4f60\u5df2\u7ecf\u5b8c\u6210\u4e86\u8fd9\u4e2a\u4efb\u52a1\uff01", box[1], box[2], 0);
            return;
        }
        if (askingAccept) {
            g.setColor(color);
            g.drawString(acceptPrompt, box[1], box[2], 0);
            switch (yesNoIndex) {
                case 0:
                    g.setColor(selectedColor);
                    g.drawString("\u662f", box[1], box[2] + 20, 0);
                    g.setColor(color);
                    g.drawString("\u5426", box[1], box[2] + 40, 0);
                    break;
                case 1:
                    g.setColor(color);
                    g.drawString("\u662f", box[1], box[2] + 20, 0);
                    g.setColor(selectedColor);
                    g.drawString("\u5426", box[1], box[2] + 40, 0);
                    break;
                default:
                    break;
            }
            return;
        }
        RecipeTable quest = RecipeTable.recipeTable[chapter.questIds[pageOffset + lineOffset]];
        String state = "";
        switch (quest.status) {
            case 0:
                state = "\u672a\u63a5\u53d7";
                break;
            case 1:
                state = "\u672a\u5b8c\u6210";
                break;
            case 99:
                state = "\u5df2\u5b8c\u6210,\u672a\u63d0\u4ea4";
                break;
            case 100:
                state = "\u5df2\u5b8c\u6210";
                break;
            default:
                break;
        }
        String header = new StringBuffer().append(quest.description).append("|").append("\u4efb\u52a1\u72b6\u6001\uff1a")
                .append(state).toString();
        String content = new StringBuffer().append(header).append("|\u4efb\u52a1\u5956\u52b1\uff1a|")
                .append(questText(chapter.questIds[pageOffset + lineOffset])).toString();
        g.setColor(color);
        int bottom = wrapText(g, content, detailScroll -= 2, box, 20);
        // restart the scroll once the text has left the box
        if (-detailScroll > bottom - box[2]) {
            detailScroll = box[4];
        }
    }

    /**
     * Lays text into the box width, breaking at '|' (which is not drawn), before the character
     * that overflows, and at the end. Each line is drawn at y plus scroll, clipped to the box, and
     * y advances by the font height plus 2. Returns that y after the last line, without the
     * scroll. Anchors other than 17 and 20 draw nothing but still advance.
     */
    public static final int wrapText(Graphics g, String text, int scroll, int[] box, int anchor) {
        int lineCount = 0;
        String line = null;
        int lineWidth = 0;
        int x = box[1];
        int y = box[2];
        int maxWidth = box[3];
        int column = 0;
        int bottom = 0;
        int row = 0;
        int gap = 0;
        int start = 0;
        int spacing = 0;
        // '|' forces a line break
        for (int i = 0; i < text.length(); i++) {
            lineWidth += g.getFont().charWidth(text.charAt(i));
            if (text.charAt(i) == '|') {
                line = text.substring(start, i - 1 + 1);
                start = i + 1;
                lineWidth = 0;
            } else if (lineWidth > maxWidth) {
                i--;
                line = text.substring(start, i + 1);
                lineWidth = 0;
                start = i + 1;
            } else if (i == text.length() - 1) {
                line = text.substring(start, i + 1);
                lineWidth = 0;
            }
            if (line != null) {
                g.setClip(box[1], box[2], box[3], box[4]);
                switch (anchor) {
                    case 17:
                        x = box[1] + box[3] / 2;
                        g.drawString(line, x, y + scroll, anchor);
                        break;
                    case 20:
                        g.drawString(line, x, y + scroll, anchor);
                        break;
                    default:
                        break;
                }
                bottom = y += g.getFont().getHeight() + 2;
                line = null;
                g.setClip(0, 0, 240, 320);
            }
        }
        return bottom;
    }

    /**
     * Greedy line fill with the small system font: end grows while the text up to it is narrower
     * than the box minus 4, stopping at '#', which starts a new line and is skipped. Lines sit one
     * font height apart from the top of the box, and the loop ends once end passes the text
     * length.
     */
    public static final void drawWrapped(Graphics g, String text, int[] box, int color, int shadow,
            boolean outlined) {
        dialogFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        int lineCount = 0;
        int rowCount = 0;
        int start = 0;
        int end = 0;
        int lineHeight = dialogFont.getHeight();
        int left = box[1];
        int width = box[3];
        int top = box[2];
        int spacing = 0;
        int x = left + 2;
        g.setClip(box[1], box[2], box[3], box[4]);
        g.setFont(dialogFont);
        g.setColor(color);
        int finished = 0;
        int hardBreak = 0;
        int line = 0;
        // '#' forces a line break
        while (finished == 0) {
            while (dialogFont.stringWidth(text.substring(start, end)) < width - 4) {
                end++;
                if (end > text.length()) {
                    finished = 1;
                    break;
                }
                if (end < text.length() && text.charAt(end) == '#') {
                    hardBreak = 1;
                    break;
                }
            }
            if (hardBreak == 0) {
                end--;
            }
            if (outlined) {
                drawOutlined(g, text.substring(start, end), x, top + line * lineHeight + 2, color, shadow, 0);
            } else {
                g.drawString(text.substring(start, end), x, top + line * lineHeight + 2, 20);
            }
            if (hardBreak != 0) {
                end++;
            }
            start = end;
            line++;
            hardBreak = 0;
        }
    }

    /**
     * Draws the text four times, one pixel off in each direction, in the first colour, then once
     * on top in the second.
     */
    static void drawOutlined(Graphics g, String text, int x, int y, int outline, int fill, int anchor) {
        g.setColor(outline);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(fill);
        g.drawString(text, x, y, anchor);
    }

    private static boolean canSave() {
        return true;
    }

    /**
     * Picks the track for the current scene. There is none when settings opens from the splash,
     * and track 0 plays on the title and in settings opened from it. In map-related scenes the
     * track follows sceneIndex: 0 gives 1, 1 and 3 to 9 give 2, 2 gives 3, 10 and 11 give 4, 12 to
     * 14 give 5, and any other map gives 6. The volume is applied last in every case except the
     * splash one.
     */
    public static final void updateMusic() {
        if (previousScene == 0 && currentScene == 21) {
            return;
        }
        if (currentScene == 2) {
            TrackPlayer.playTrack(0);
            TrackPlayer.setVolume(volume);
        } else if (previousScene == 2 && currentScene == 21) {
            TrackPlayer.playTrack(0);
            TrackPlayer.setVolume(volume);
        } else if (previousScene == 4 || currentScene == 4 || currentScene == 16 || currentScene == 17
                || currentScene == 18 || currentScene == 19 || currentScene == 3 || currentScene == 21) {
            if (sceneIndex == 0) {
                TrackPlayer.playTrack(1);
                TrackPlayer.setVolume(volume);
            } else if (sceneIndex != 1 && sceneIndex != 3 && sceneIndex != 4 && sceneIndex != 5 && sceneIndex != 6
                    && sceneIndex != 7 && sceneIndex != 8 && sceneIndex != 9) {
                if (sceneIndex == 2) {
                    TrackPlayer.playTrack(3);
                    TrackPlayer.setVolume(volume);
                } else if (sceneIndex != 10 && sceneIndex != 11) {
                    if (sceneIndex != 12 && sceneIndex != 13 && sceneIndex != 14) {
                        TrackPlayer.playTrack(6);
                        TrackPlayer.setVolume(volume);
                    } else {
                        TrackPlayer.playTrack(5);
                        TrackPlayer.setVolume(volume);
                    }
                } else {
                    TrackPlayer.playTrack(4);
                    TrackPlayer.setVolume(volume);
                }
            } else {
                TrackPlayer.playTrack(2);
                TrackPlayer.setVolume(volume);
            }
        }
        TrackPlayer.setVolume(volume);
    }

    private static void initIntro() {
        introTick = 0;
        introLine = 0;
        introChar = 0;
        introDone = false;
        helpLines = null;
        introWait = 0;
        helpLines = ImageLoader.splitText(introText, Layout.fontSmall, Layout.dialogWidth);
    }

    /**
     * Leaves for the title on back or once drawIntro marks the intro done.
     */
    private static void tickIntro() {
        introTick++;
        if (introTick > 100) {
            introTick = 0;
        }
        if (InputState.pressed(8192) || introDone) {
            switchScene(2);
            Menu.clear();
        }
    }

    private static void exitIntro() {
        introTick = 0;
        introLine = 0;
        introChar = 0;
        introDone = false;
        helpLines = null;
        introWait = 0;
        Menu.clear();
        Menu.releaseResources();
    }

    /**
     * Lines before introLine are drawn in full, and the current one up to introChar. A line is
     * taken as finished one character early, and that character still appears once the line is
     * drawn in full. On the last line introWait counts frames: at 60 a fade starts, and after 90
     * introDone is set.
     */
    private static void drawIntro(Graphics g) {
        fillScreen(g, 0);
        if (helpLines != null) {
            for (int i = 0; i < introLine; i++) {
                ImageLoader.drawText(g, helpLines[i], 30, 60 + 25 * i, 36, 16777215, 0);
            }
            if (!introDone) {
                ImageLoader.drawText(g, helpLines[introLine].substring(0, introChar), 30, 60 + 25 * introLine, 36,
                        16777215, 0);
            }
            // typewriter effect: one character every fourth tick
            if (introTick % 4 == 0 && introChar < helpLines[introLine].length()) {
                introChar++;
            }
            if (introChar == helpLines[introLine].length() - 1 && introLine < helpLines.length - 1
                    && introLine < helpLines.length - 1) {
                introLine++;
                introChar = 0;
            }
            if (introLine == helpLines.length - 1) {
                introWait++;
                if (introWait == 60) {
                    Menu.startFade((byte) 1, 0, 1000);
                }
                if (introWait > 90) {
                    introDone = true;
                }
            }
        }
        Menu.drawWeather(g);
        Menu.drawEffects(g);
    }

    /**
     * Accept releases everything and returns to the title; back opens CraftMenu page 3 in scene
     * 20.
     */
    private static void tickReturnPrompt() {
        if (InputState.pressed(20480)) {
            unloadScene(true);
            switchScene(2);
        }
        if (InputState.pressed(8192)) {
            switchScene(20);
            CraftMenu.open(3);
        }
    }

    private static void drawReturnPrompt(Graphics g) {
        fillScreen(g, 0);
        ImageLoader.drawText(g, "\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355?", 120, 160, 33, 16777215, -1);
        g.drawString("\u786e\u5b9a", 1, 301, 0);
        g.drawString("\u8fd4\u56de", 240 - "\u8fd4\u56de".length() * Layout.cjkCharWidth - 1, 301, 0);
    }

    public static final void pause() {
        paused = true;
        InputState.reset();
    }

    public static final void resume() {
        paused = false;
        InputState.reset();
    }

    /**
     * The resume key unpauses and restarts the music for the current scene; track 6 is also
     * started when Battle.states[8] is 1 and music is on.
     */
    private static void tickPause() {
        if (InputState.pressed(16384)) {
            resume();
            TrackPlayer.setVolume(100);
            updateMusic();
            if (Battle.states[8] == 1 && MusicPlayer.musicOn) {
                TrackPlayer.playTrack(6);
            }
        }
    }

    private static void drawPause(Graphics g) {
        ImageLoader.fillRect(g, 0, 0, 240, 320, -1728053248);
        g.setFont(Layout.fontSmall);
        g.setColor(65535);
        g.drawString("\u6e38\u620f\u6682\u505c", Layout.centerX, Layout.centerY - 20, 33);
        g.drawString("\u8bf7\u6309\u5bfc\u822a\u952e\u4e2d\u952e", Layout.centerX, Layout.centerY + 20, 33);
        g.drawString("\u6216\u63095\u952e\u8fd4\u56de\u6e38\u620f", Layout.centerX, Layout.centerY + 40, 33);
    }

    /**
     * Accessors used by the loader thread's anonymous class.
     */
    public static final int getLoadStep() {
        return loadStep;
    }

    public static final int stepLoad() {
        return advanceLoad();
    }
}
