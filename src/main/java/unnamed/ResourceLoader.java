/*
 * Holds one animation set's tables read from a binary stream, together with static helpers that
 * pick which image parts the sets use and load or release only those. Part ids are tracked in
 * bitsets of 64-bit words, where id n is bit n % 64 of word n / 64. loadAnims reads a header of
 * byte offsets, loads the requested sets in index order and skips the rest, then reads a second
 * offset table and loads each flagged part into the given parts array. releaseAnims reverses this:
 * it marks parts from each set, nulls that set's tables, then releases the flagged parts.
 */
package unnamed;

import java.io.DataInputStream;

public final class ResourceLoader {
    public short animCount;
    public short[] animIds;
    public short[][] frameLists;
    public short[][] partLists;
    public short lookupCount;
    public int[] lookupTable;
    public short pointCount;
    public byte[] pointData;
    public byte[] pointFlags;
    public short[] pointOffsets;
    public short rectCount;
    public int[] frameModules;
    public short segCount;
    public byte[] segData;
    public byte[] frameCounts;
    public short[] actionOffsets;
    public short boxCount;
    public short[] sequenceData;
    public short frameCountA;
    public short frameCountB;
    public short[] framesA;
    public short[] framesB;
    public short cellCount;
    public byte[] cellData;
    /**
     * Copy of animIds taken at load time; getGroup uses it to index the static parts array.
     */
    public short[] animIndexCopy;
    /**
     * Allocated lazily by snapshotScratch with one zeroed slot per animation; callers only ever
     * receive copies of it.
     */
    public short[] scratch;
    /**
     * Static, so every ResourceLoader shares the same part array through setFrames, getFrames and
     * getGroup.
     */
    public static ImagePart[] parts;

    public static final void setFrames(ImagePart[] newParts) {
        parts = newParts;
    }

    public static final ImagePart[] getFrames() {
        return parts;
    }

    /**
     * animIds, partLists, pointOffsets and actionOffsets are kept, so markUsed still works on a
     * released set.
     */
    public final void release() {
        lookupTable = null;
        pointData = null;
        pointFlags = null;
        frameModules = null;
        segData = null;
        frameCounts = null;
        sequenceData = null;
        framesA = null;
        framesB = null;
        cellData = null;
    }

    /**
     * Reads the tables in fixed stream order; each count is a signed short and every later table
     * depends on the earlier reads, so the order cannot change.
     * What Actor reads from them: animIds are the set's base part ids and partLists the suit parts
     * that may replace each; frameLists are not read. lookupTable holds the modules (part id << 16
     * | module index in the part). One point per frame: pointData its primary and secondary box
     * index, pointFlags its module count, pointOffsets its first entry in frameModules (packed
     * placements, see Actor.drawFrame). One seg per action: segData its entry in cellData (5 bytes
     * each), frameCounts its frame count, actionOffsets its first entry in sequenceData (two shorts
     * per frame). framesA and framesB are the primary and secondary boxes, four shorts each.
     */
    public final void load(DataInputStream in) throws Exception {
        // Animation table
        animCount = in.readShort();
        // All four arrays are sized by the signed count, so a negative count throws
        // NegativeArraySizeException before anything else is read.
        animIds = new short[animCount];
        animIndexCopy = new short[animCount];
        frameLists = new short[animCount][];
        partLists = new short[animCount][];

        for (int i = 0; i < animCount; i++) {
            animIds[i] = in.readShort();
            animIndexCopy[i] = animIds[i];
        }

        for (int i = 0; i < animCount; i++) {
            short len = in.readShort();
            frameLists[i] = new short[len];
            for (int j = 0; j < len; j++) {
                frameLists[i][j] = in.readShort();
            }
        }

        for (int i = 0; i < animCount; i++) {
            // The suit-part list length is one signed byte, so a stored value above 127 reads as
            // negative and the allocation throws.
            byte b = in.readByte();
            partLists[i] = new short[b];
            for (int j = 0; j < b; j++) {
                partLists[i][j] = in.readShort();
            }
        }

        // Lookup table
        lookupCount = in.readShort();
        lookupTable = new int[(int) lookupCount];
        for (int i = 0; i < lookupCount; i++) {
            lookupTable[i] = in.readInt();
        }

        // Point table
        pointCount = in.readShort();
        // Two bytes per point, the primary and secondary box index.
        pointData = new byte[(int) pointCount << 1];
        in.readFully(pointData);

        pointFlags = new byte[(int) pointCount];
        in.readFully(pointFlags);

        // One more offset than points is read, so point i's entries end where point i + 1's begin.
        pointOffsets = new short[pointCount + 1];
        for (int i = 0; i < pointOffsets.length; i++) {
            pointOffsets[i] = in.readShort();
        }

        // Rectangle table
        rectCount = in.readShort();
        frameModules = new int[rectCount];
        for (int i = 0; i < rectCount; i++) {
            frameModules[i] = in.readInt();
        }

        // Segment table
        segCount = in.readShort();
        segData = new byte[(int) segCount];
        in.readFully(segData);

        frameCounts = new byte[segCount];
        in.readFully(frameCounts);

        // As with pointOffsets, segCount + 1 offsets are read, so each action's span ends at the
        // next offset.
        actionOffsets = new short[segCount + 1];
        for (int i = 0; i < actionOffsets.length; i++) {
            actionOffsets[i] = in.readShort();
        }

        // Box table
        boxCount = in.readShort();
        // Two shorts per box entry; a box count of 4 reads 8 shorts.
        sequenceData = new short[boxCount << 1];
        for (int i = 0; i < sequenceData.length; i++) {
            sequenceData[i] = in.readShort();
        }

        // Frame table
        frameCountA = in.readShort();
        frameCountB = in.readShort();
        // Four shorts per box, so a frameCountA of 3 reads 12 shorts into framesA.
        framesA = new short[(int) frameCountA << 2];
        framesB = new short[(int) frameCountB << 2];

        for (int i = 0; i < framesA.length; i++) {
            framesA[i] = in.readShort();
        }

        for (int i = 0; i < framesB.length; i++) {
            framesB[i] = in.readShort();
        }

        // Cell table
        cellCount = in.readShort();
        // Five bytes per cell.
        cellData = new byte[(int) cellCount * 5];
        in.readFully(cellData);

        // Called only to make sure scratch exists; the copy it returns is not kept.
        this.snapshotScratch();
    }

    /**
     * Linear search for the set's base part id. If id is absent, i ends at animCount and indexing
     * animIndexCopy throws ArrayIndexOutOfBoundsException.
     */
    public final ImagePart getGroup(int id) {
        int i;
        for (i = 0; i < animCount && animIds[i] != id; i++) {
        }
        return parts[(int) animIndexCopy[i]];
    }

    /**
     * A fresh copy is returned on every call, so callers cannot change scratch itself.
     */
    public final short[] snapshotScratch() {
        if (scratch == null) {
            scratch = new short[animCount];
        }

        short[] copy = new short[animCount];
        System.arraycopy(scratch, 0, copy, 0, animCount);
        return copy;
    }

    /**
     * Marks each base part id and every suit part that may replace it. For example, id 70 sets bit
     * 6 of word 1. partFlags must have at least (largest id / 64) + 1 words.
     */
    public final void markUsed(long[] partFlags) {
        for (int i = 0; i < animIds.length; i++) {
            partFlags[(int) animIds[i] / 64] |= 1L << (int) animIds[i] % 64;
            for (int j = 0; j < partLists[i].length; j++) {
                partFlags[(int) partLists[i][j] / 64] |= 1L << (int) partLists[i][j] % 64;
            }
        }
    }

    /**
     * Builds a bitset from the parts listed for this animation, counts the set bits, then fills an
     * array of exactly that size in ascending order. Duplicate ids collapse, so parts {5, 3, 5}
     * give [3, 5].
     */
    public static final int[] collectActiveIndices(int animIndex) {
        Object bitfield = null;
        Object activeList = null;

        long[] partFlags = new long[Anim.partCount / 64 + 1];

        for (int i = 0; i < partFlags.length; i++) {
            partFlags[i] = 0L;
        }

        int count = animIndex;
        int i;
        for (i = Anim.animParts[count].length - 1; i >= 0; i--) {
            partFlags[(int) Anim.animParts[count][i] / 64] |= 1L << (int) Anim.animParts[count][i] % 64;
        }

        count = 0;
        for (i = 0; i < Anim.partCount; i++) {
            if ((partFlags[i / 64] & 1L << i % 64) != 0L) {
                count++;
            }
        }

        int[] result = new int[count];
        int idx = 0;
        for (int i1 = 0; i1 < Anim.partCount; i1++) {
            if ((partFlags[i1 / 64] & 1L << i1 % 64) != 0L) {
                result[idx] = i1;
                idx++;
            }
        }

        return result;
    }

    /**
     * Gives the same ascending, de-duplicated ids as collectActiveIndices, but in one scan into a
     * partCount-sized buffer that is then trimmed. An index of -1 yields null.
     */
    public static final int[] collectIndices(int animIndex) {
        if (animIndex == -1) {
            return null;
        }

        long[] partFlags = new long[Anim.partCount / 64 + 1];

        for (int i = Anim.animParts[animIndex].length - 1; i >= 0; i--) {
            partFlags[(int) Anim.animParts[animIndex][i] / 64] |= 1L << (int) Anim.animParts[animIndex][i] % 64;
        }

        int[] tmpList = new int[Anim.partCount];
        int count = 0;
        for (int i = 0; i < Anim.partCount; i++) {
            int word = i / 64;
            int bit = i % 64;
            if ((partFlags[word] & 1L << bit) != 0L) {
                tmpList[count] = i;
                count++;
            }
        }

        int[] result = new int[count];
        System.arraycopy(tmpList, 0, result, 0, count);
        return result;
    }

    /**
     * Each set's parts are marked before its tables are nulled, and parts are released only after
     * every set is marked. A part shared by several sets is therefore released once. Every flagged
     * slot in parts must be non-null.
     */
    public static final void releaseAnims(int[] animIndices, ResourceLoader[] animSets, ImagePart[] parts) {
        long[] partFlags = new long[parts.length / 64 + 1];

        for (int i = 0; i < animIndices.length; i++) {
            if (animSets[animIndices[i]] != null) {
                animSets[animIndices[i]].markUsed(partFlags);
                animSets[animIndices[i]].release();
                System.out.println("DEBUG >>\u3000\release m_animations[" + i + "]");
            }
        }

        for (int i = 0; i < parts.length; i++) {
            if ((partFlags[i / 64] & 1L << i % 64) != 0L) {
                parts[i].release();
            }
        }
    }

    public static final ResourceLoader[] loadAnims(String resourceName, int[] animIndices, ResourceLoader[] animSets,
            ImagePart[] parts) {
        DataInputStream in = null;
        try {
            in = ImageLoader.openStream(resourceName);
            // The leading byte is read and dropped unless the name is the uiform.bin literal, and
            // this test compares references.
            if (resourceName != "uiform.bin") {
                in.readByte();
            }

            long[] partFlags = new long[parts.length / 64 + 1];

            short animCount = in.readShort();
            short baseIndex = in.readShort();

            // animCount + 1 offsets are read, so set i's byte length is animOffsets[i + 1] -
            // animOffsets[i].
            int[] animOffsets = new int[animCount + 1];
            for (int i = 0; i < animOffsets.length; i++) {
                animOffsets[i] = in.readInt();
            }

            // Sorting lets the single forward pass over slots meet the requested indices in order.
            ImageLoader.sortIndices(animIndices);

            int idx = 0;
            for (int i = 0; i < animSets.length; i++) {
                if (animIndices.length > 0 && i == animIndices[idx]) {
                    animSets[i] = new ResourceLoader();
                    animSets[i].load(in);
                    System.out.println("LoadAni >>>>>>>>>>>>> anim[" + i + "]");
                    idx++;
                    // idx stops at the last position instead of running past the array. Later
                    // slots are then compared against the largest requested index, and that
                    // comparison fails because it was already loaded.
                    if (idx >= animIndices.length - 1) {
                        idx = animIndices.length - 1;
                    }
                } else if (i < animCount) {
                    // Unrequested sets are skipped by their byte length. Slots at or beyond
                    // animCount are neither read nor skipped.
                    in.skipBytes(animOffsets[i + 1] - animOffsets[i]);
                }
            }

            // The part offset table follows the set data and holds baseIndex + 1 entries. Part k
            // spans partOffsets[k + 1] - partOffsets[k] bytes.
            int[] partOffsets = new int[baseIndex + 1];
            for (int i = 0; i < partOffsets.length; i++) {
                partOffsets[i] = in.readInt();
            }

            // Every requested slot must have been loaded above, or this dereference throws.
            for (int i = 0; i < animIndices.length; i++) {
                animSets[animIndices[i]].markUsed(partFlags);
                for (int j = 0; j < animSets[animIndices[i]].animIds.length; j++) {
                    System.out.print("anim[" + animIndices[i] + "]" + animSets[animIndices[i]].animIds[j] + "\n");
                }
            }

            // The bound keeps k inside both parts and the offset table, so at most baseIndex parts
            // are visited.
            for (int k = 0; k < parts.length && k < partOffsets.length - 1; k++) {
                if ((partFlags[k / 64] & 1L << k % 64) != 0L) {
                    parts[k] = ImagePart.read(in);

                    // Parts read after Game.initialized is set are activated immediately.
                    if (Game.initialized) {
                        parts[k].setActive(true);
                    }
                } else {
                    in.skipBytes(partOffsets[k + 1] - partOffsets[k]);
                }
            }
        } catch (Exception exception) {
            // Any failure is printed and the method still returns animSets, holding whatever was
            // loaded before the error.
            exception.printStackTrace();
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception e) {
            }
        }

        return animSets;
    }
}
