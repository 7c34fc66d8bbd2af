/*
 * Plays frame-based animations from a ResourceLoader model. setAction or start selects an action,
 * update advances frames by tick count once per game frame, and drawFrame or drawPosed render the
 * current frame's modules. Flag bits steer playback: 1 stops ticking, 2 plays backwards, and 8
 * holds the end frame instead of wrapping. Flag 4 is set once an action ends, or on every update
 * while flag 1 is set. applyPose copies per-frame box data into offsets after each frame change.
 * getFrameData returns shared static arrays, so a caller must read one result before the next call
 * of the same type.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Actor {

	public ResourceLoader model;//资源句柄
	public int actionId;//动作编号
	public int tick;//帧计数,涉及帧转换
	public int frame;//当前帧
	public int loopCount;//当前帧额外停留的时长
	public int facing;//朝向，-1时左右镜像
	public short[] offsets = new short[12];//临时存储着动作姿态数据
	public int flags;

	private static short[] scratchA = new short[4];
	private static short[] scratchB = new short[4];
	public static boolean fastForward;

	public Actor(ResourceLoader model) {
		this.model = model;
	}

	public final void setFlag(int num) {
		flags |= num;
	}

	/**
	 * True only when every bit of num is set, so a multi-bit mask needs all of its bits.
	 */
	public final boolean hasFlag(int num) {
		if ((flags & num) == num) {
			return true;
		} else {
			return false;
		}
	}

	public final void clearFlag(int num) {
		flags &= ~num;
	}

	/**
	 * Clears flag bits 1, 2, 4 and 8 and resets the playback counters. actionId and any higher
	 * flag bits are kept.
	 */
	public final void release() {
		clearFlag(0xf);
		tick = 0;
		frame = 0;
		loopCount = 0;
		facing = 0;
	}

	public final void start(int actionId, int num1, int flags) {
		this.setFlag(flags);
		this.setAction(actionId);
		// Reverse play (flag 2) starts on the last frame; the unused num1 is ignored.
		if (this.hasFlag(2))
			this.frame = getFrameCount(actionId) - 1;
	}

	/**
	 * Negative ids are rejected with no change. Clearing flag 4 marks the new action as not
	 * finished. With flag 1 the tick starts at -1.
	 */
	public final boolean setAction(int actionId1) {
		if (actionId1 < 0) {
			return false;
		}
		this.actionId = actionId1;
		if (this.hasFlag(2)) {
			this.frame = this.getFrameCount(this.actionId) - 1;
		} else {
			this.frame = 0;
		}
		if (this.hasFlag(1)) {
			this.tick = -1;
		} else {
			this.tick = 0;
		}
		this.clearFlag(4);
		this.applyPose();
		return true;
	}

	/**根据当前动作和帧更新姿态数据，朝向为-1时左右取反
	 */
	public final void applyPose() {
		// The two calls fill different static arrays (scratchB and scratchA), so pose and
		// secondary do not overwrite each other.
		short[] pose = this.getFrameData((byte)1, this.actionId, this.frame);
		short[] secondary = this.getFrameData((byte)2, this.actionId, this.frame);

		this.setBone(1, pose[1]);
		this.setBone(3, pose[3]);
		this.setBone(5, secondary[1]);
		this.setBone(7, secondary[3]);
		// The addition binds before the shift, so this is the average of values 1 and 3; e.g. 10
		// and 20 give 15.
		this.setBone(11, pose[1] + pose[3] >> 1);
		// Mirroring swaps values 0 and 2 and negates them, so a horizontal range [a, b] becomes
		// [-b, -a]; e.g. [-5, 12] becomes [-12, 5].
		if (this.facing == -1) {
			this.setBone(0, -pose[2]);
			this.setBone(2, -pose[0]);
			this.setBone(4, -secondary[2]);
			this.setBone(6, -secondary[0]);
			this.setBone(8, -pose[2]);
			this.setBone(9, -pose[0]);
			this.setBone(10, -(pose[2] + pose[0] >> 1));
		} else {
			this.setBone(0, pose[0]);
			this.setBone(2, pose[2]);
			this.setBone(4, secondary[0]);
			this.setBone(6, secondary[2]);
			this.setBone(8, pose[2]);
			this.setBone(9, pose[0]);
			this.setBone(10, pose[2] + pose[0] >> 1);
		}
	}

	public final void setBone(int index, int value) {
		this.offsets[index] = (short)value;
	}

	public final int getFrameCount(int actionId) {
		return this.model.frameCounts[actionId];
	}

	public final short[] getFrameData(byte dataType, int actionId, int frame1) {

		if (actionId >= this.model.actionOffsets.length){
			return null;
		}

		// Each frame takes two entries in sequenceData, starting at actionOffsets[actionId]. The
		// first entry holds the frame index in its low 10 bits and a duration in bits 10-14, which
		// update reads. The second entry holds event data.
		int i0 = 0x3ff & this.model.sequenceData[this.model.actionOffsets[0 + actionId] + (frame1 << 1)] >> 0;

		int offset = 0;

		switch (dataType) {
		case 1:
			// pointData holds two bytes per frame index, each selecting a 4-short record in
			// framesA or framesB; e.g. byte value 3 gives offset 12.
			offset = (this.model.pointData[i0 << 1] & 255) << 2;
			System.arraycopy(this.model.framesA, offset, Actor.scratchB, 0, 4);
			return Actor.scratchB;
		case 2:
			offset = (this.model.pointData[1 + (i0 << 1)] & 255) << 2;
			System.arraycopy(this.model.framesB, offset, Actor.scratchA, 0, 4);
			return Actor.scratchA;
		default:
			break;
		}
		return null;
	}

	/**根据动作ID取出对应的4个字节
	 */
	public final byte[] getActionBytes() {
		byte[] data = this.model.cellData;
		// segData gives a record index into cellData, with records 5 bytes apart. Only the first 4
		// bytes of the record are copied into a new array.
		int index = this.model.segData[this.actionId] * 5;
		byte[]  c = new byte[4];
		System.arraycopy(data, index, c, 0, c.length);
		return c;
	}

	public final void drawPosed(Graphics g, int actionID, int frame, int posX,
			int posY, boolean mirror, short[] remap) {
		short[] suits = remap == null?this.model.scratch:remap;

		for (int i0 = 0; i0 < this.model.animCount; i0++) {
			// Each remap entry packs a part choice in its high byte (1-based into partLists) and a
			// value in its low byte, which is passed to applyFrom; e.g. 0x0203 picks
			// partLists[i0][1] with value 3.
			int i1 = suits[i0] >> 8 & 255;
			int i2 = suits[i0] & 255;
			//高字节为0时用原部件，否则用对应的替换部件
			this.model.animIndexCopy[i0] = i1 == 0 ? this.model.animIds[i0] : this.model.partLists[i0][i1 - 1];
			if( ResourceLoader.parts == null ){
				System.out.println("aniData == null");
			}
			if( ResourceLoader.parts[ this.model.animIndexCopy[i0] ] != null  ){
				ResourceLoader.parts[this.model.animIndexCopy[i0]].applyFrom(ResourceLoader.parts[this.model.animIds[i0]], i2);
			}             
		}
		this.drawFrame(g, actionID, frame, posX, posY, mirror);
	}

	public final void drawFrame(Graphics g, int actionId, int frame1, int posX,
			int posY, boolean mirror) {
		int startFrameID = this.model.sequenceData[this.model.actionOffsets[0 + actionId] + (frame1 << 1)] >> 0;
		startFrameID = startFrameID & 0x03ff;

		for (int part = 0; part < this.model.pointFlags[startFrameID]; part++) {
			int frameID = this.model.pointOffsets[startFrameID] + part;

			// Each module word packs a lookup index in bits 18-27, an x offset in bits 9-17, a y
			// offset in bits 0-8 and a transform code in bits 28-30.
			int mlgID = (this.model.frameModules[frameID] >> 18 & 1023);
			int j0 = (this.model.frameModules[frameID] >> 9 & 511);
			int k0 = (this.model.frameModules[frameID] & 511);
			int k2 = (this.model.frameModules[frameID] >> 28 & 7);


			// 9位有符号偏移
			if ((j0 & 256) != 0) {
				// Sign-extends the 9-bit value; e.g. 0x1FF becomes -1 and 0x100 becomes -256.
				j0 |= 0xfffffe00;
			}
			if ((k0 & 256) != 0) {
				k0|= 0xfffffe00;
			}
			int groupId = this.model.lookupTable[mlgID] >> 16 & 65535;
			int moduleIndex = this.model.lookupTable[mlgID] & 65535;
			ImagePart mlg = this.model.getGroup( groupId);
			if( mlg == null ){ // skip this module if its group is missing
				System.out.println(">>Error: drawFrameWithNoSuit(), mlg = null, MLGID = "+ groupId+", moudleID = "+mlgID );
			}
			else {
				if (mirror) {
					// Swaps codes 0 and 4 and codes 2 and 5, and maps 1 to 6 and 3 to 7. The x
					// offset is then reflected around posX; e.g. offset 10 on a 24-wide module
					// becomes -34. Codes 6 and 7 use the module height instead of its width.
					k2 = (k2 == 0 ? 4 : (k2 == 4 ? 0 : (k2 == 2 ? 5 : (k2 == 5 ? 2: (k2 == 1 ? 6: (k2 == 3 ? 7 : k2))))));
					if (k2 != 6 && k2 != 7) {
						j0 = -j0 - mlg.getWidth(moduleIndex);
					} else {
						j0 = -j0 - mlg.getHeight(moduleIndex);
					}
				}
				// Anchor 20 is Graphics.TOP | Graphics.LEFT.
				mlg.draw( g, moduleIndex, posX + j0, posY + k0, 20, k2);
			}
		}
	}

	public final boolean hasEvent(int actionId, int index) {
		int aniEvent = this.model.sequenceData[this.model.actionOffsets[0 + actionId] + (index << 1) + 1];
		if (aniEvent != 0) {
			return true;
		}
		return false;
	}

	/**
	 * The event word holds four 4-bit fields, and the four getValue methods each read one of them;
	 * e.g. 0x1234 gives top 1, high 2, mid 3 and low 4.
	 */
	public final int getValueLow(int actionId, int index) {
		int i0 = this.model.sequenceData[this.model.actionOffsets[0 + actionId] + (index << 1) + 1];
		return i0 & 15;
	}

	public final int getValueMid(int actionId, int index) {
		int i0 = this.model.sequenceData[this.model.actionOffsets[0 + actionId] + (index << 1) + 1];
		return (i0 & 240) >> 4;
	}

	public final int getValueHigh(int actionId, int index) {
		int i0 = this.model.sequenceData[this.model.actionOffsets[0 + actionId] + (index << 1) + 1];
		return (i0 & 3840) >> 8;
	}

	public final int getValueTop(int actionId, int index) {
		int i0 = this.model.sequenceData[this.model.actionOffsets[0 + actionId] + (index << 1) + 1];
		return (i0 & '\uf000') >> 12;
	}

	/**
	 * Ticks added per update: 1 when fastForward is set, otherwise 3.
	 */
	public static final int getSpeed() {
		if (Actor.fastForward) {
			return 1;
		}
		return 3;
	}

	public final void update() {
		int duration;
		int frameTime;
		if (this.actionId < 0) {
			return;
		}
		if (!this.hasFlag(2)) {
			if (!this.hasFlag(1)) {
				this.tick += Actor.getSpeed();
			} else {
				this.setFlag(4);
			}
			int offset = this.model.actionOffsets[this.actionId];
			try {
				duration = this.model.sequenceData[offset + (this.frame << 1)];
				// A frame stays until tick reaches (duration + loopCount) * 3. For example,
				// duration 2 at speed 3 gives a threshold of 6, so the frame advances on the
				// second update.
				duration = 31 & duration >> 10;
				frameTime = duration + this.loopCount;
				if (this.tick < frameTime * 3) {
					return;
				}
				// loopCount adds extra delay to only one frame and resets once that frame is
				// passed.
				this.loopCount = 0;
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("***m_actionID=" + this.actionId);
				System.out
				.println("m_actionSequenceID =" + this.frame);
				System.out.println("offset =" + offset);
				try {
					System.out.println("count=" + this.model.frameCounts[this.actionId]);
				} catch (Exception e2) {
					System.out.println(this.model == null);
				}
			}

			this.tick = 0;
			++this.frame;
			if (this.frame < this.model.frameCounts[this.actionId]) {
				this.applyPose();
				return;
			}
			// Past the last frame, flag 4 marks the end. With flag 8 the action stays on its last
			// frame and the pose is not reapplied; otherwise playback wraps to frame 0.
			this.setFlag(4);
			if ( this.hasFlag(8)) {
				--this.frame;
			} else {
				this.frame = 0;
				this.applyPose();
			}
			return;
		}

		//倒放
		if (!this.hasFlag(1)) {
			this.tick += Actor.getSpeed();
		} else {
			this.setFlag(4);
		}
		int offset = this.model.actionOffsets[this.actionId];
		try {
			duration = this.model.sequenceData[offset + (this.frame << 1)];
			duration = 31 & duration >> 10;
			frameTime = duration + this.loopCount;
			if (this.tick < frameTime * 3) {
				return;
			}
			this.loopCount = 0;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("***m_actionID=" + this.actionId + "$$$m_actorID==");
			System.out.println("m_actionSequenceID =" + this.frame);
			System.out.println("offset =" + offset);
			System.out.println("count=" + this.model.frameCounts[this.actionId]);
		}

		this.tick = 0;
		--this.frame;
		if (this.frame >= 0) {
			this.applyPose();
			return;
		}
		// This is the reverse counterpart: with flag 8 the action stays on frame 0, otherwise it
		// wraps to the last frame.
		this.setFlag(4);
		if ( this.hasFlag(8)) {
			++this.frame;
		} else {
			this.frame = this.model.frameCounts[this.actionId] - 1;
			this.applyPose();
		}
	}

}
