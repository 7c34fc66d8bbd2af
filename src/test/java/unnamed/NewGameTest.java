/*
 * Two checks. New Game from the title with a save present asks first, deletes the RAII record
 * store and then loads map 0. ResourceLoader.load reads the same first animation set whether its
 * stream gives all the bytes it is asked for or only one per read call.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class NewGameTest {

	@Test
	public void asksBeforeDeletingTheSaveThenLoadsMapZero() throws Exception {
		Harness.start();
		assertTrue(Harness.waitScene(21, 10000));
		// Creates the RAII store with a one-byte record so that a save exists when New Game is
		// chosen.
		RecordStore save = RecordStore.openRecordStore("RAII", true);
		save.addRecord(new byte[1], 0, 1);
		save.closeRecordStore();
		Harness.press(Harness.SOFT_LEFT);
		assertTrue(Harness.waitScene(2, 3000));
		Harness.press(Harness.FIRE);
		// The first FIRE only raises the question; the second confirms it, and the store must be
		// gone after it.
		assertTrue(Game.confirmDelete);
		Harness.press(Harness.FIRE);
		assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("RAII"));
		assertTrue(Harness.waitScene(3, 3000));
		assertTrue(Harness.waitFor(new Harness.Condition() {
			public boolean holds() {
				return Game.currentScene != 3;
			}
		}, 20000));
		assertEquals(0, Game.sceneIndex);
		assertNotNull(Game.player.animation);
		// Which of these scenes shows depends on how far the opening has got by the time scene 3
		// ends.
		assertTrue(Game.currentScene == 4 || Game.currentScene == 15 || Game.currentScene == 16);
	}

	@Test
	public void anAnimationSetReadsAlikeFromAStreamThatGivesOneByteAtATime() throws Exception {
		ResourceLoader whole = firstSet(ImageLoader.openStream("amn.bin"));
		// The filter returns at most one byte per read(byte[], int, int) call, so any bulk read
		// inside load gets short reads.
		ResourceLoader trickled = firstSet(new DataInputStream(new FilterInputStream(ImageLoader.openStream("amn.bin")) {
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 1));
			}
		}));
		assertArrayEquals(whole.sequenceData, trickled.sequenceData);
		assertArrayEquals(whole.cellData, trickled.cellData);
	}

	/** The first set of an animation file, past its header byte, counts and offsets. */
	private static ResourceLoader firstSet(DataInputStream in) throws Exception {
		// Skips the header: a byte, a short count, another short, then count + 1 ints, so a count
		// of 3 skips 4 ints (16 bytes) and leaves the stream at the first set.
		in.readByte();
		int count = in.readShort();
		in.readShort();
		for (int i = 0; i <= count; i++) {
			in.readInt();
		}
		ResourceLoader set = new ResourceLoader();
		set.load(in);
		return set;
	}
}
