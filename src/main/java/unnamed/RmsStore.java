/*
 * Saves and restores game state in record stores, one store per kind of data: items and gear,
 * scene and world progress, volume, and an SMS block. save serializes one kind to bytes and writes
 * them as record id; load reads that record back and passes it to the matching reader. Each writer
 * and reader must handle the same fields in the same order, since the bytes carry no field tags.
 * Stores are opened and closed within each call.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class RmsStore {

	/**
	 * Keeps the first 16 bytes of the last RZWW or RAII save for slots 1 and 2, indexed by id - 1.
	 */
	public static byte[][] buffers = new byte[2][16];

	/**
	 * Loaded stats, equipment and position go into this object, while the writers read them from
	 * Game.player.
	 */
	public static PlayScene gameState = new PlayScene();

	public static Entity[] entities = new Entity[2];

	private static final byte[] serialize(final java.lang.String record, final int id, final java.io.ByteArrayOutputStream stream, final java.io.DataOutputStream out) throws Exception {
		if (record.equals("RZWW")) {
			out.writeInt(PlayScene.nextItemSerial);
			// Hashtable order is not fixed, but each item is stored again under its own getKey()
			// on load, so order does not matter.
			java.util.Enumeration keys = PlayScene.itemsByKey.keys();
			out.writeInt(PlayScene.itemsByKey.size());
			while (keys.hasMoreElements()) {
				final Entity item = ((Entity)(PlayScene.itemsByKey.get(keys.nextElement())));
				// Writes info 0, 1, 4, 2, 3 in that order; deserialize reads them back in the
				// same order, so both sides must change together.
				out.writeShort(item.info[0]);
				out.writeShort(item.info[1]);
				out.writeShort(item.info[4]);
				out.writeShort(item.info[2]);
				out.writeShort(item.info[3]);
			}
			keys = PlayScene.bagItems.keys();
			out.writeInt(PlayScene.bagItems.size());
			while (keys.hasMoreElements()) {
				final Entity item = ((Entity)(PlayScene.bagItems.get(keys.nextElement())));
				ImageLoader.write(item.info, out);
			}
			ImageLoader.write(Game.player.stats, out);
			out.writeInt(Game.player.equipSlots.length);
			int i = 0;
			while (i < Game.player.equipSlots.length) {
				ImageLoader.write(Game.player.equipSlots[i].info, out);
				ImageLoader.write(Game.player.equipSlots[i].values, out);
				i++;
			}
			out.writeBoolean(PlayScene.hasDropped);
			final byte[] data = stream.toByteArray();
			// id must be 1 or 2 and data at least 16 bytes long; otherwise arraycopy throws and
			// save returns false.
			java.lang.System.arraycopy(data, 0, RmsStore.buffers[id - 1], 0, RmsStore.buffers[id - 1].length);
			return data;
		} else if (record.equals("RAII")) {
			java.lang.System.out.println("-------write DB_NAME_GAME--------");
			out.writeInt(Game.sceneIndex);
			java.util.Enumeration keys = Game.savedActors.keys();
			out.writeShort(Game.savedActors.size());
			java.lang.String key = null;
			int[] value = null;
			while (keys.hasMoreElements()) {
				key = ((java.lang.String)(keys.nextElement()));
				value = (int[]) Game.savedActors.get(key);
				out.writeUTF(key);
				ImageLoader.write(((int[])(value)), out);
			}
			ImageLoader.write(Battle.battleData, out);
			// The count includes null slots, but only non-null statuses are written, so the reader
			// needs the same nulls in recipeTable to stay aligned.
			out.writeInt(RecipeTable.recipeTable.length);
			int i = 0;
			while (i < RecipeTable.recipeTable.length) {
				if (RecipeTable.recipeTable[i] != null) {
					out.writeShort(RecipeTable.recipeTable[i].status);
				}
				i++;
			}
			// The reader reads this value and throws it away, only to keep the stream aligned.
			out.writeShort(Game.player.stats[37]);
			out.writeInt(Game.player.savedX);
			out.writeInt(Game.player.savedY);
			java.lang.System.out.println("-------write rms end--------");
			final byte[] data = stream.toByteArray();
			java.lang.System.arraycopy(data, 0, RmsStore.buffers[id - 1], 0, RmsStore.buffers[id - 1].length);
			return data;
		} else if (record.equals("RFIG")) {
			out.writeInt(Game.volume);
			return stream.toByteArray();
		} else if (record.equals("RFAR")) return stream.toByteArray();
		else if (record.equals("RFVE")) return stream.toByteArray();
		else if (record.equals("SMS")) {
			SmsSaver.save(out);
			return stream.toByteArray();
		} else return null;
	}

	/**
	 * Returns true for every name; failures reach load only as exceptions.
	 */
	private static final boolean deserialize(final java.lang.String record, final int id, final java.io.DataInputStream in) throws Exception {
		if (record.equals("RZWW")) {
			PlayScene.nextItemSerial = in.readInt();
			int count = in.readInt();
			PlayScene.itemsByKey = new java.util.Hashtable();
			int index = 0;
			while (index < count) {
				// Arguments are evaluated left to right, so the first short becomes info[0] and
				// the second becomes info[1]. The third short goes to setExtra, matching
				// info[4] on write.
				final Entity item = Entity.create(in.readShort(), in.readShort());
				item.setExtra(in.readShort());
				item.refresh();
				item.info[2] = in.readShort();
				item.info[3] = in.readShort();
				PlayScene.itemsByKey.put(new java.lang.StringBuffer().append(item.getKey()).append("").toString(), item);
				index++;
			}
			count = in.readInt();
			PlayScene.bagItems = new java.util.Hashtable();
			index = 0;
			while (index < count) {
				final Entity item = new Entity();
				item.info = ImageLoader.read(in);
				PlayScene.bagItems.put(new java.lang.StringBuffer().append(item.getKey()).append("").toString(), item);
				index++;
			}
			gameState.stats = ImageLoader.read(in);
			// count comes from the file, so gameState.equipSlots must have at least that many
			// slots.
			count = in.readInt();
			int i = 0;
			while (i < count) {
				gameState.equipSlots[i] = new Entity();
				gameState.equipSlots[i].info = ImageLoader.read(in);
				gameState.equipSlots[i].values = ImageLoader.read(in);
				i++;
			}
			PlayScene.hasDropped = in.readBoolean();
			return true;
		} else if (record.equals("RAII")) {
			java.lang.System.out.println("-------read DB_NAME_GAME--------");
			Game.sceneIndex = in.readInt();
			// Cleared first so actors from an earlier save do not survive the load.
			Game.savedActors.clear();
			final short size = in.readShort();
			int i = 0;
			while (i < size) {
				Game.savedActors.put(in.readUTF(), ImageLoader.read(in));
				i++;
			}
			Battle.battleData = ImageLoader.read(in);
			i = in.readInt();
			int j = 0;
			while (j < i) {
				if (RecipeTable.recipeTable[j] != null) {
					RecipeTable.recipeTable[j].status = in.readShort();
				}
				j++;
			}
			in.readShort();
			// Both the current and the saved position take the stored saved coordinates.
			gameState.xPos = (gameState.savedX = in.readInt());
			gameState.yPos = (gameState.savedY = in.readInt());
			java.lang.System.out.println("-------read rms end--------");
			return true;
		} else if (record.equals("RFIG")) {
			Game.volume = in.readInt();
			return true;
		} else if (record.equals("RFAR")) return true;
		else if (record.equals("RFVE")) return true;
		else if (record.equals("SMS")) {
			SmsSaver.load(in);
			return true;
		} else return true;
	}

	/**
	 * With create set to true, a missing store is made empty, so the first call creates "RAII" and
	 * returns false.
	 */
	public static final boolean hasSaveData() {
		try {
			final RecordStore rs = RecordStore.openRecordStore("RAII", true);
			if (rs == null) return false;
			if (rs.getNumRecords() <= 0) {
				rs.closeRecordStore();
				return false;
			}
			rs.closeRecordStore();
			return true;
		} catch (final RecordStoreFullException e) {
			e.printStackTrace();
			return false;
		} catch (final RecordStoreNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (final RecordStoreException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static final boolean hasConfigData() {
		try {
			final RecordStore rs = RecordStore.openRecordStore("RFIG", true);
			if (rs.getNumRecords() <= 0) {
				rs.closeRecordStore();
				return false;
			}
			rs.closeRecordStore();
			return true;
		} catch (final RecordStoreFullException e) {
			e.printStackTrace();
			return false;
		} catch (final RecordStoreNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (final RecordStoreException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns false if serializing throws or writing fails, with the stack trace printed. A null
	 * result from serialize makes writeRecord throw on data.length, and this is reported as false too.
	 */
	public static final boolean save(final java.lang.String record, final int id) {
		try {
			final java.io.ByteArrayOutputStream stream = new java.io.ByteArrayOutputStream();
			final java.io.DataOutputStream out = new java.io.DataOutputStream(stream);
			final byte[] data = RmsStore.serialize(record, id, stream, out);
			final boolean written = RmsStore.writeRecord(record, id, data);
			stream.close();
			return written;
		} catch (final java.lang.Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Record ids start at 1, so the loop pads with one-byte records until id exists. For an empty
	 * store and id 2, two placeholders are added and record 2 is then overwritten with data.
	 */
	private static final boolean writeRecord(final java.lang.String record, final int id, final byte[] data) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(record, true);
			if (rs == null) return false;
			while (rs.getNumRecords() < id)
				rs.addRecord(new byte[] {0x0}, 0, 1);
			rs.setRecord(id, data, 0, data.length);
			rs.closeRecordStore();
			return true;
		} catch (final java.lang.Exception e) {
			e.printStackTrace();
			try {
				if (rs != null) rs.closeRecordStore();
			} catch (final RecordStoreException e2) {
			}
			return false;
		}
	}

	public static final boolean load(final java.lang.String record, final int id) {
		try {
			// The result of deserialize is ignored, so load returns true whenever nothing throws.
			// A one-byte placeholder read as RFIG runs out of data, throws, and gives false.
			final byte[] data = RmsStore.readRecord(record, id);
			if (data == null) return false;
			final java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(data));
			RmsStore.deserialize(record, id, in);
			in.close();
			return true;
		} catch (final java.lang.Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static final byte[] readRecord(final java.lang.String record, final int id) {
		try {
			final RecordStore rs = RecordStore.openRecordStore(record, true);
			// Null means the record does not exist yet; the store, created if it was missing, is
			// closed again.
			if (rs == null || rs.getNumRecords() < id) {
				if (rs != null) {
					rs.closeRecordStore();
				}
				return null;
			}
			final byte[] data = rs.getRecord(id);
			rs.closeRecordStore();
			return data;
		} catch (final java.lang.Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
