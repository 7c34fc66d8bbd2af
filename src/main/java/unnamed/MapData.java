/*
 * Holds one shared map: three tile layers, two object sets with id lists and raw data blocks, and
 * the pool of object images kept across maps. load reads one map from a file of nested offset
 * tables. It then reads one entry from each of two further chunks, chosen by bytes in the map
 * record. Last, it swaps object images so that only those named by either set stay loaded, tracked
 * in activeMask. objects must be assigned before the first load, because its length sizes both the
 * mask and the image offset table.
 */
package unnamed;

public final class MapData {

	public int layerCount = 3;

	public byte layer0[];

	public byte layer1[];

	public static byte layer2[];

	public byte dataA[];

	public byte dataB[];

	public byte dataC[];

	public byte dataD[];

	private static MapData instance = null;

	public static int columns;

	public static int rows;

	public int mapWidth;

	public int mapHeight;

	public static byte tileScaleX;

	public static byte tileScaleY;

	public static int lastAttr;

	public static ImagePart objects[];

	/**
	 * One bit per entry of objects, bit i % 64 of word i / 64, and a set bit means that image is
	 * loaded; for 130 objects it has 130 / 64 + 1 = 3 words.
	 */
	public static long[] activeMask;

	public byte countA;

	public short idsA[];

	public short idListsA[][];

	public byte countB;

	public short idsB[];

	public short idListsB[][];

	private MapData() {
		super();
	}

	public static final MapData getInstance() {
		if (MapData.instance == null) {
			MapData.instance = new MapData();
		}

		return MapData.instance;
	}

	public final void load(final int mapIndex, final java.lang.String path) {
		java.io.DataInputStream in = null;

		try {
			// Allocated once and then kept, so it carries the previous map's loaded images into
			// the comparison at the end of the load.
			if (MapData.activeMask == null) MapData.activeMask = new long[MapData.objects.length / 64 + 1];
			final long mask2A[] = new long[MapData.activeMask.length];
			final long mask2B[] = new long[MapData.activeMask.length];
			final long mask2C[] = new long[MapData.activeMask.length];
			int i = 0;
			in = ImageLoader.openStream(path);
			in.readByte();
			final int chunkACount = in.readByte();
			final int chunkAOffsets[] = new int[chunkACount + 1];
			i = 0;
			while (i < chunkAOffsets.length) {
				chunkAOffsets[i] = in.readInt();
				i++;
			}
			final int chunkBCount = in.readByte();
			final int chunkBOffsets[] = new int[chunkBCount + 1];
			i = 0;
			while (i < chunkBOffsets.length) {
				chunkBOffsets[i] = in.readInt();
				i++;
			}
			// Offsets are measured from the end of the offset table. After reading map mapIndex,
			// the skip below goes to the end of the chunk, which needs mapIndex + 1 <= chunkBCount.
			in.skipBytes(chunkBOffsets[mapIndex]);
			MapData.columns = in.readShort() & 0xFF;
			MapData.rows = in.readShort() & 0xFF;
			MapData.tileScaleX = in.readByte();
			MapData.tileScaleY = in.readByte();
			this.mapWidth = MapData.columns * MapData.tileScaleX;
			this.mapHeight = MapData.rows * MapData.tileScaleY;
			// These bytes choose the entry read from chunk C and chunk D; each must be below that
			// chunk's count, since the entry at index + 1 is also read.
			final byte layer0Set = in.readByte();
			final byte layer1Set = in.readByte();
			this.layer0 = new byte[MapData.columns * MapData.rows];
			in.readFully(this.layer0);
			this.layer1 = new byte[MapData.columns * MapData.rows];
			in.readFully(this.layer1);
			MapData.layer2 = new byte[MapData.columns * MapData.rows];
			in.readFully(MapData.layer2);
			remapTiles();
			in.skipBytes(chunkBOffsets[chunkBCount] - chunkBOffsets[mapIndex + 1]);
			final int chunkCCount = in.readByte() & 0xFF;
			final int chunkCOffsets[] = new int[chunkCCount + 1];
			i = 0;
			while (i < chunkCOffsets.length) {
				chunkCOffsets[i] = in.readInt();
				i++;
			}
			in.skipBytes(chunkCOffsets[layer0Set]);
			this.countA = in.readByte();
			this.idsA = new short[this.countA];
			this.idListsA = new short[this.countA][];
			i = 0;
			while (i < this.countA) {
				this.idsA[i] = in.readShort();
				// Marks the id in mask2A: id 70 sets bit 6 of word 1. An id outside the mask ends
				// the load through the catch.
				final int word = this.idsA[i] / 64;
				mask2A[word] |= 1L << this.idsA[i] % 64;
				i++;
			}
			i = 0;
			while (i < this.countA) {
				final short size = in.readShort();
				this.idListsA[i] = new short[size];
				int j = 0;
				while (j < size) {
					this.idListsA[i][j] = in.readShort();
					j++;
				}
				i++;
			}
			// The prefix is an unsigned byte counting two-byte units, so a prefix of 5 reads 10
			// bytes and the largest block is 510 bytes.
			this.dataA = new byte[(in.readByte() & 0xFF) << 1];
			in.readFully(this.dataA);
			this.dataB = new byte[(in.readByte() & 0xFF) << 1];
			in.readFully(this.dataB);
			in.skipBytes(chunkCOffsets[chunkCCount] - chunkCOffsets[layer0Set + 1]);
			final int chunkDCount = in.readByte() & 0xFF;
			final int chunkDOffsets[] = new int[chunkDCount + 1];
			i = 0;
			while (i < chunkDOffsets.length) {
				chunkDOffsets[i] = in.readInt();
				i++;
			}
			in.skipBytes(chunkDOffsets[layer1Set]);
			this.countB = in.readByte();
			this.idsB = new short[this.countB];
			this.idListsB = new short[this.countB][];
			i = 0;
			while (i < this.countB) {
				this.idsB[i] = in.readShort();
				final int word = this.idsB[i] / 64;
				// Set B's ids go into the same mask2A as set A, so an image needed by either set
				// stays loaded.
				mask2A[word] |= 1L << this.idsB[i] % 64;
				i++;
			}
			i = 0;
			while (i < this.countB) {
				final short size2 = in.readShort();
				this.idListsB[i] = new short[size2];
				int k = 0;
				while (k < size2) {
					this.idListsB[i][k] = in.readShort();
					k++;
				}
				i++;
			}
			this.dataC = new byte[(in.readByte() & 0xFF) << 1];
			in.readFully(this.dataC);
			this.dataD = new byte[(in.readByte() & 0xFF) << 1];
			in.readFully(this.dataD);
			in.skipBytes(chunkDOffsets[chunkDCount] - chunkDOffsets[layer1Set + 1]);
			// One offset per object plus an end marker, so object i's image data spans
			// animOffsets[i + 1] - animOffsets[i] bytes; this allows entries to be skipped.
			final int animOffsets[] = new int[MapData.objects.length + 1];
			i = 0;
			while (i < animOffsets.length) {
				animOffsets[i] = in.readInt();
				i++;
			}
			// mask2B: objects no longer needed, mask2C: objects newly needed by this map
			i = 0;
			while (i < MapData.activeMask.length) {
				// Per bit: old 1 and new 0 gives mask2B 1 (release), old 0 and new 1 gives mask2C
				// 1 (read), and equal bits give 0 in both, leaving the loaded image in place.
				// After these steps activeMask equals mask2A.
				mask2B[i] = (MapData.activeMask[i] ^ mask2A[i]) & MapData.activeMask[i];
				mask2C[i] = (MapData.activeMask[i] ^ mask2A[i]) & mask2A[i];
				MapData.activeMask[i] |= mask2C[i];
				MapData.activeMask[i] &= ~mask2B[i];
				i++;
			}
			i = 0;
			while (i < MapData.objects.length) {
				if ((mask2B[i / 64] & 1L << i % 64) != 0L) {
					MapData.objects[i].release();
				}
				i++;
			}
			i = 0;
			// Every object's entry is passed in order, because each read or skip moves the stream
			// to the next entry. Images that are already loaded are skipped, not read again.
			while (i < MapData.objects.length) {
				if ((mask2C[i / 64] & 1L << i % 64) != 0L) {
					MapData.objects[i] = ImagePart.read(in);
					if (Game.initialized) {
						MapData.objects[i].setActive(true);
					}
				} else {
					in.skipBytes(animOffsets[i + 1] - animOffsets[i]);
				}
				i++;
			}
		} catch (final java.lang.Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) in.close();
			} catch (final java.io.IOException e2) {
			}
		}
	}

	// Translates the attribute codes stored in the map file to the values used in game
	public final void remapTiles() {
		// Meant to run once per load; running it again remaps codes a second time, so 3 becomes 18
		// and then -120. Codes with no branch, such as 1, 2 and 11, stay as read.
		int i = 0;
		while (i < MapData.layer2.length) {
			if (MapData.layer2[i] == 0) {
				MapData.layer2[i] = 0;
			} else if (MapData.layer2[i] == 3) {
				MapData.layer2[i] = 18;
			} else if (MapData.layer2[i] == 4) {
				MapData.layer2[i] = 4;
			} else if (MapData.layer2[i] == 5) {
				MapData.layer2[i] = 5;
			} else if (MapData.layer2[i] == 6) {
				MapData.layer2[i] = 6;
			} else if (MapData.layer2[i] == 7) {
				MapData.layer2[i] = 7;
			} else if (MapData.layer2[i] == 8) {
				MapData.layer2[i] = 8;
			} else if (MapData.layer2[i] == 9) {
				MapData.layer2[i] = 9;
			} else if (MapData.layer2[i] == 10) {
				MapData.layer2[i] = 12;
			} else if (MapData.layer2[i] == 12) {
				MapData.layer2[i] = 10;
			} else if (MapData.layer2[i] == 13) {
				MapData.layer2[i] = 13;
			} else if (MapData.layer2[i] == 14) {
				MapData.layer2[i] = 17;
			} else if (MapData.layer2[i] == 15) {
				MapData.layer2[i] = 1;
			} else if (MapData.layer2[i] == 16) {
				MapData.layer2[i] = 13;
			} else if (MapData.layer2[i] == 17) {
				MapData.layer2[i] = -119;
			} else if (MapData.layer2[i] == 18) {
				MapData.layer2[i] = -120;
			} else if (MapData.layer2[i] == 19) {
				MapData.layer2[i] = -116;
			} else if (MapData.layer2[i] == 20) {
				MapData.layer2[i] = -122;
			} else if (MapData.layer2[i] == 21) {
				MapData.layer2[i] = -123;
			} else if (MapData.layer2[i] == 22) {
				MapData.layer2[i] = -124;
			}
			i++;
		}
	}

	/**
	 * Drops the current map's arrays and zeroes the grid size, so getTile then returns 0
	 * everywhere. With freeAnims, each loaded image is released and its slot nulled.
	 */
	public final void reset(final boolean freeAnims) {
		MapData.columns = 0;
		MapData.rows = 0;
		this.layer0 = null;
		this.layer1 = null;
		MapData.layer2 = null;
		this.idsA = null;
		this.dataA = null;
		this.dataB = null;
		this.countA = 0;
		this.idsB = null;
		this.dataC = null;
		this.dataD = null;
		this.countB = 0;
		if (freeAnims) {
			int i = 0;
			while (i < MapData.objects.length) {
				if (MapData.objects[i] != null) {
					MapData.objects[i].release();
					MapData.objects[i] = null;
				}
				i++;
			}
		}
		java.lang.System.gc();
	}

	/**
	 * Returns the low 7 bits of the layer2 byte and stores its high nibble in lastAttr. For
	 * example, -120 (0x88) gives tile 8 and lastAttr 0x80, so bits 4 to 6 appear in both. Outside
	 * the grid it returns 15, or 0 with no map loaded, and lastAttr is left unchanged.
	 */
	public final int getTile(final int x, final int y) {
		if (x >= 0 && x < MapData.columns && y >= 0 && y < MapData.rows) {
			final byte t = MapData.layer2[MapData.columns * y + x];
			MapData.lastAttr = t & 0xF0;
			return t & 0x7F;
		}
		if (MapData.layer2 == null) return 0;
		return 15;
	}

	// Returns false if the cell already holds the value
	public final boolean setLayerValue(final int layer_id, final int x, final int y, final int val) {
		// x and y must lie inside the grid; x = -1, y = 1 reaches the last cell of row 0. A val of
		// 200 never equals a signed byte, so it is stored as -56.
		final int offset = y * MapData.columns + x;
		byte current = 0;
		if (layer_id == 2) {
			current = MapData.layer2[offset];
		} else if (layer_id == 0) {
			current = this.layer0[offset];
		} else if (layer_id == 1) {
			current = this.layer1[offset];
		}
		if (current == val) return false;
		if (layer_id == 2) {
			MapData.layer2[offset] = (byte)val;
		} else if (layer_id == 0) {
			this.layer0[offset] = (byte)val;
		} else if (layer_id == 1) {
			this.layer1[offset] = (byte)val;
		}
		if (!Debug.enabled) return true;
		return true;
	}
}
