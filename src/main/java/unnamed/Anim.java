package unnamed;

import java.io.DataInputStream;

/**
 * The game's global tables: animation sets, the class table, the actors and cut-scene scripts of
 * the current map, the choice texts and the text styles. All data files are big-endian
 * DataInputStream data under /bin.
 */
public final class Anim {
    /**
     * Created on the first call. The tables are static fields, so every caller shares whatever the
     * init methods filled.
     */
    private static Anim instance;
    /** Number of animation sets in amn.bin; set indices run below it. */
    public static int partCount;
    /**
     * One slot per animation set, sized by the set count. A slot stays null until its set is
     * loaded, and GameActor.init refuses an actor whose set is null.
     */
    public static ResourceLoader[] animations;
    /** Image parts of the animation sets, by part index in amn.bin. */
    public static ImagePart[] animImages;
    /** A second part array of the same size, selected while class 2005 actors draw. */
    public static ImagePart[] palette;
    /** Per map, the indices of the animation sets that the map needs. */
    public static short[][] animParts;
    /** Animation set of the dialog portraits, and of the icons the forge shows. */
    public static short portraitIndex;
    public static short iconSet;
    /** Per class table entry (the first field of an actor record): class id and type flags. */
    public static short[] classIds;
    public static short[] typeFlags;
    /**
     * Read as a signed byte, so a file value of 128..255 arrives here as a negative int.
     */
    public static int flagMask;
    public static int actorCount;
    /**
     * The start of actor id's record in actorData. GameActor.getField adds a field offset to it.
     */
    public static short[] actorOffsets;
    public static short[] actorData;
    public static int scriptCount;
    public static short[] scriptLengths;
    public static short[] scriptActorCounts;
    /**
     * Per script, its actor ids. Entry j pairs with the track in scriptData[script][j].
     */
    public static short[][] scriptActors;
    /** Per script and per actor of the script, the actor's command track. */
    public static short[][][] scriptData;
    public static String[] choicePrompts;
    public static short[][] choicePromptSigns;
    public static String[][] choiceOptions;
    /**
     * One result per choice. A new array starts every entry at 0.
     */
    public static int[] choiceResults;
    /** Rows of [color id, font id]. */
    public static short[][] textStyles;

    public static final Anim getInstance() {
        if (instance == null) {
            instance = new Anim();
        }
        return instance;
    }

    /**
     * If the file is absent, getResourceAsStream gives null. The first read then throws
     * NullPointerException, which lands in the caller's catch.
     */
    private DataInputStream open(String name) {
        return new DataInputStream(getClass().getResourceAsStream("/bin/" + name));
    }

    /**
     * /bin/anim.bin: short set count (of amn.bin), short part count (of amn.bin), short tile object
     * count (of map.bin), short portraitIndex, short iconSet; short map count, then per map a
     * short n and n shorts (set indices); short class count, then per class short class id and
     * short type flags.
     */
    public final void init() {
        // A read error prints its trace, and the tables keep what was filled before the failure.
        // Every count is a signed short: a negative one makes its array allocation throw.
        try {
            DataInputStream in = open("anim.bin");
            // partCount is the count of animation sets. n on the next line counts the image parts.
            partCount = in.readShort();
            animations = new ResourceLoader[partCount];
            int n = in.readShort();
            animImages = new ImagePart[n];
            palette = new ImagePart[n];
            // Only sized here. The tile objects themselves come from map.bin.
            MapData.objects = new ImagePart[in.readShort()];
            portraitIndex = in.readShort();
            iconSet = in.readShort();
            animParts = new short[in.readShort()][];
            for (int i = 0; i < animParts.length; i++) {
                animParts[i] = new short[in.readShort()];
                for (int j = 0; j < animParts[i].length; j++) {
                    animParts[i][j] = in.readShort();
                }
            }
            n = in.readShort();
            classIds = new short[n];
            typeFlags = new short[n];
            for (int i = 0; i < n; i++) {
                classIds[i] = in.readShort();
                typeFlags[i] = in.readShort();
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * /bin/choice.bin: short choice count, then per choice: UTF prompt; short n and n shorts of
     * signs (triples: character index, sign type, argument); short option count and that many
     * UTF options.
     */
    public final void initDialogs() {
        try {
            DataInputStream in = open("choice.bin");
            int count = in.readShort();
            choicePrompts = new String[count];
            choicePromptSigns = new short[count][];
            choiceOptions = new String[count][];
            choiceResults = new int[count];
            for (int i = 0; i < count; i++) {
                choicePrompts[i] = in.readUTF();
                choicePromptSigns[i] = new short[in.readShort()];
                for (int j = 0; j < choicePromptSigns[i].length; j++) {
                    choicePromptSigns[i][j] = in.readShort();
                }
                choiceOptions[i] = new String[in.readShort()];
                for (int j = 0; j < choiceOptions[i].length; j++) {
                    choiceOptions[i][j] = in.readUTF();
                }
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * /bin/textstyle.bin: short style count, then per style short color id and short font id.
     */
    public final void initText() {
        try {
            DataInputStream in = open("textstyle.bin");
            textStyles = new short[in.readShort()][2];
            for (int i = 0; i < textStyles.length; i++) {
                textStyles[i][0] = in.readShort();
                textStyles[i][1] = in.readShort();
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * /bin/scene<map>.bin: byte flagMask; short actor count, that many short offsets into the
     * record data, short data length and that many shorts of actor records (field 0 class table
     * entry, 2 properties, 3 action, 7 frame, 8 x, 9 y, 10-13 box; the rest as GameActor reads
     * them); short script count, then per script: short length in steps, short actor count, that
     * many short actor ids, and per actor a short n and n shorts of its command track.
     */
    public final void loadScenes(int map) {
        try {
            DataInputStream in = open("scene" + map + ".bin");
            // readByte is signed: a file byte of 0x80 or above gives a negative mask.
            flagMask = in.readByte();
            actorCount = in.readShort();
            actorOffsets = new short[actorCount];
            for (int i = 0; i < actorCount; i++) {
                actorOffsets[i] = in.readShort();
            }
            actorData = new short[in.readShort()];
            for (int i = 0; i < actorData.length; i++) {
                actorData[i] = in.readShort();
            }
            // Sized per map, so every new map drops the slot and mask entries of the previous one.
            Game.actorSlots = new short[actorCount];
            Game.actorMasks = new long[actorCount];
            scriptCount = in.readShort();
            scriptLengths = new short[scriptCount];
            scriptActorCounts = new short[scriptCount];
            scriptActors = new short[scriptCount][];
            scriptData = new short[scriptCount][][];
            for (int i = 0; i < scriptCount; i++) {
                scriptLengths[i] = in.readShort();
                scriptActorCounts[i] = in.readShort();
                scriptActors[i] = new short[scriptActorCounts[i]];
                scriptData[i] = new short[scriptActorCounts[i]][];
                // All of a script's actor ids come before any of its tracks, so the two loops must
                // stay in this order.
                for (int j = 0; j < scriptActorCounts[i]; j++) {
                    scriptActors[i][j] = in.readShort();
                }
                for (int j = 0; j < scriptActorCounts[i]; j++) {
                    // Track length in shorts. GameActor.runScript reads it as entries of 5.
                    scriptData[i][j] = new short[in.readShort()];
                    for (int k = 0; k < scriptData[i][j].length; k++) {
                        scriptData[i][j][k] = in.readShort();
                    }
                }
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
