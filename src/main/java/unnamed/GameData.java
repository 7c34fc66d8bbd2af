/*
 * Loads the game's fixed tables from the resource gameData.bin into public static arrays that the
 * rest of the program reads by row index. load opens the stream, reads past a header of ints, then
 * calls the section readers in a fixed order: type and label tables, skills, items, buffs, NPCs,
 * monsters, quests, areas. Each reader consumes exactly the bytes of its section, so the call
 * order must match the file layout. readMonsterTables sizes one dimension by ntc, which
 * readTypeTables sets, so the type tables must be read first.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class GameData {	
	
	public static String[] type,unit,tabBar;
	/**
	 * ntc, nt and ntb hold the lengths of type, labels and tabBar as read from single signed
	 * bytes, so each is at most 127.
	 */
	public static int nt,ntb,ntc;
	public static String[] labels;
	public static short[][] tabBarData;
	public static String[][] item_Names;
	public static String[][] name_desc;
	public static short[][] item_NameD;
	public static short[][] denPoint;
	public static int[][] levelNeed;
	public static int[][] extraDep;
	//技能樹
	public static short[][] skbar_Tree;
	/**
	 * Item rows: item_SocialsBox[i] holds 9 fixed shorts and item_CoinLimit[i] a length-prefixed
	 * short list, both filled by readItemTables.
	 */
	public static short [][] item_SocialsBox,item_CoinLimit;

	/**
	 * 讀取gameData.bin中預存好的資料
	 * Entity reads: equipment item_Names[i][0], item_SocialsBox[i] ([0] icon, [3] slot 0..4) and
	 * dens[i] (12 stat values); skills name_desc[i][0], item_NameD[i] ([0] icon, [1] kind) and
	 * levelNeed[i] (6 pairs = 12 values). The two default skills are monsterBoxIndex[r][3] and
	 * [r][5], row 0 for PlayScene.resetStats and row 1 for Game.resetProgress.
	 */
	public static final void load() {
		// Free heap is sampled here and again after loading, and the difference is printed in KB.
		// Garbage collection in between changes freeMemory, so the figure is only an estimate.
		Runtime rr = Runtime.getRuntime();	     
		long mm = rr.freeMemory();
		DataInputStream dis = null;		
		try {	
			dis = ImageLoader.openStream("gameData.bin");
			//---read the header table
				byte size =dis.readByte();
				int[] tmp =null;
				tmp = new int[size +1];
				for (int i = 0; i < tmp.length; i++) {
					tmp[i] = dis.readInt();
				}
			//---read more Data			    
			    readTypeTables(dis);
			    readSkillTables(dis);
				readItemTables(dis);
				readBuffTables(dis);
				readNpcTables(dis);
				readMonsterTables(dis);
				readQuestTables(dis);
				readAreaTables(dis);			
					
			} catch (Exception e) {
				// An exception in any reader ends loading at that point; the trace is printed and
				// load returns normally. Tables from later sections are not assigned.
				e.printStackTrace();
			} finally {
				try {
					if (dis != null) dis.close();
				} catch (Exception e2) {
				}
			}
		rr = Runtime.getRuntime();
		long kkk = rr.freeMemory();
		mm -= kkk;
		System.out.println("GameData Mem :" +mm/1024+"k");
		
	}
	/**
	 * Reads a signed byte count, then that many shorts, each widened to int. A count of 3 consumes
	 * 1 + 6 bytes. A negative count byte throws NegativeArraySizeException.
	 */
	private static int[] readIntList(DataInputStream dis) throws IOException {
		byte dpt = dis.readByte();
		int[] denDep = new int[dpt];			
		for (int i = 0; i < denDep.length; i++) {
			denDep[i] = dis.readShort();
		}
		return denDep;
	}
	/**
	 * The count byte gives the number of pairs, so 2*count shorts are read into a flat array. A
	 * count of 6 yields 12 values, with pair k at [2k] and [2k+1].
	 */
	private static int[] readPairList(DataInputStream dis) throws IOException {
		byte dpt = dis.readByte();
		int[] tmp = new int[dpt * 2];
		for (int i = 0; i < tmp.length; i++) {
			tmp[i] = dis.readShort();
		}
		return tmp;
	}
	/**
	 * Same layout as readIntList, but the values stay shorts.
	 */
	private static short[] readShortList(DataInputStream dis) throws IOException {
		byte size = dis.readByte();
		short[] psk = new short[size];
		for (int i = 0; i < psk.length; i++) {
			psk[i] = dis.readShort();
		}
		return psk;
	}
	private static void readTypeTables(DataInputStream dis) throws IOException {
		// The first byte is read and then discarded, only to keep the stream aligned with the type
		// count that follows.
		int iType = dis.readByte();
		ntc = dis.readByte();
		type = new String[ntc];
		for (int i = 0; i < type.length; i++) {
			type[i] = dis.readUTF();
		}
		unit = new String[dis.readByte()];
		for (int i = 0; i < unit.length; i++) {
			unit[i] = dis.readUTF();
		}
		nt = dis.readByte();
		labels = new String[nt];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = dis.readUTF();
		}
		// Each tab bar entry is one UTF string followed by exactly 4 shorts.
		ntb = dis.readByte();
		tabBar = new String[ntb];
		tabBarData = new short[ntb][4];
		for (int i = 0; i < tabBar.length; i++) {
			tabBar[i] = dis.readUTF();
			tabBarData[i][0] = dis.readShort();
			tabBarData[i][1] = dis.readShort();
			tabBarData[i][2] = dis.readShort();
			tabBarData[i][3] = dis.readShort();
		}
		
	}
	/**
	 * Each skill record is 3 UTF strings, 12 fixed shorts, then three length-prefixed lists:
	 * denPoint as shorts, extraDep as ints, levelNeed as pairs. Field [2] of item_NameD is the
	 * index of the next upgrade stage, or -1 if there is none.
	 */
	private static void readSkillTables(DataInputStream dis) throws IOException {
		byte iMagic = dis.readByte();
		name_desc = new String[iMagic][3];
		item_NameD = new short[iMagic][12];
		denPoint = new short[iMagic][];
		levelNeed = new int[iMagic][];
		extraDep = new int[iMagic][];	
		//建立索引，裡面都是index編號
		Vector v = new Vector();	
		for (int i = 0; i < name_desc.length; i++) {
			v.addElement(String.valueOf(i));
			name_desc[i][0] = dis.readUTF();
			name_desc[i][1] = dis.readUTF();
			name_desc[i][2] = dis.readUTF();
			item_NameD[i][0] = dis.readShort();
			item_NameD[i][1] = dis.readShort();
			item_NameD[i][2] = dis.readShort();
			item_NameD[i][3] = dis.readShort();
			item_NameD[i][4] = dis.readShort();
			item_NameD[i][5] = dis.readShort();
			item_NameD[i][6] = dis.readShort();
			item_NameD[i][7] = dis.readShort();
			item_NameD[i][8] = dis.readShort();
			item_NameD[i][9] = dis.readShort();
			item_NameD[i][10] = dis.readShort();
			item_NameD[i][11] = dis.readShort();
			denPoint[i] = readShortList(dis);
			extraDep[i] = readIntList(dis);
			levelNeed[i] = readPairList(dis);
		}	
		//查找源節點：未被其他技能當作下一升級階段者為源
		int size = iMagic;
		boolean[] check = new boolean[iMagic];
		for (int i = 0; i < check.length; i++) {
			check[i] = true;
		}
		for (int i = 0; i < iMagic; i++) {
			short st = item_NameD[i][2];//下一個升級階段
			if (st != -1) {
				size--;
				check[st] = false;
			}
		}
		skbar_Tree = new short[size][];
		int yy = 0;
		// For each root, the next-stage links are followed and the indices are collected in order.
		// The chain 0→1→2 becomes skbar_Tree[yy] = {0, 1, 2}. yy increases once per root, in
		// ascending root order.
		for (int i = 0; i < iMagic; i++) {
			if (check[i]) {
				Vector e = new Vector();
				e.addElement(String.valueOf(i));
				short temp = item_NameD[i][2];//判斷狀態（是否具有下一個升級階段）
				while (temp != -1) {//有下一個升級階段
					// If an index repeats, the links form a loop. A message is printed and the
					// walk stops, so the row keeps only the stages before the repeat.
					if (e.contains(String.valueOf(temp))) {//應該不會發生
						System.out.println(">>Error! 技能数据编辑错误，升级数据间非单一关联!请修正");
						break;
					}
					e.addElement(String.valueOf(temp));
					temp = item_NameD[temp][2];// 狀態數，判斷下一個階段
				}
				skbar_Tree[yy] = new short[e.size()];
				for (int x = 0; x < e.size(); x++) {
					skbar_Tree[yy][x] = Short.parseShort((String) e.elementAt(x));
				}
				yy++;
			}
		}
		
	}
	/**
	 * Each item record is 3 UTF strings, 9 fixed shorts, a short list for item_CoinLimit, and an
	 * int list for dens.
	 */
	private static void readItemTables(DataInputStream dis) throws IOException {
		byte l = dis.readByte();
		item_Names = new String[l][];
		item_SocialsBox = new short[l][];
		item_CoinLimit = new short[l][];
		dens = new int[l][];
		for (int i = 0; i < item_Names.length; i++) {
			item_Names[i] = new String[3];
			item_SocialsBox[i] = new short[9];
			item_Names[i][0] = dis.readUTF();
			item_Names[i][1] = dis.readUTF();
			item_Names[i][2] = dis.readUTF();
			item_SocialsBox[i][0] = dis.readShort();
			item_SocialsBox[i][1] = dis.readShort();
			item_SocialsBox[i][2] = dis.readShort();
			item_SocialsBox[i][3] = dis.readShort();
			item_SocialsBox[i][4] = dis.readShort();
			item_SocialsBox[i][5] = dis.readShort();
			item_SocialsBox[i][6] = dis.readShort();
			item_SocialsBox[i][7] = dis.readShort();
			item_SocialsBox[i][8] = dis.readShort();
			item_CoinLimit[i] = readShortList(dis);
			dens[i] = readIntList(dis);	
		}
		
	}
	/**
	 * 讀取狀態Branch
	 */
	private static void readBuffTables(DataInputStream dis)throws IOException {
		// Each buff record is 3 UTF strings, 8 fixed shorts, an int list for grpIndex, and a pair
		// list for itemIndex.
		byte kk = dis.readByte();
		stateNameBox = new String[kk][];
		item_No = new short[kk][];
		grpIndex = new int[kk][];
		itemIndex = new int[kk][];
		for (int i = 0; i < stateNameBox.length; i++) {
			stateNameBox[i] = new String[3];
			item_No[i] = new short[8];
			stateNameBox[i][0] = dis.readUTF();
			stateNameBox[i][1] = dis.readUTF();
			stateNameBox[i][2] = dis.readUTF();
			item_No[i][0] = dis.readShort();
			item_No[i][1] = dis.readShort();
			item_No[i][2] = dis.readShort();
			item_No[i][3] = dis.readShort();
			item_No[i][4] = dis.readShort();
			item_No[i][5] = dis.readShort();
			item_No[i][6] = dis.readShort();
			item_No[i][7] = dis.readShort();
			grpIndex[i] = readIntList(dis);
			itemIndex[i] = readPairList(dis);
		}		
	}
	/**
	 * 讀取王Branch
	 */
	private static void readNpcTables(DataInputStream dis) throws IOException {
		// Only the first name column is read from the file. In this section the list counts are
		// shorts, not bytes.
		byte jp = dis.readByte();
		npcNameBox = new String[jp][2] ;
		NpcIndex = new short[jp][8];
		NpcScreen = new short[jp][];
		for (int i = 0; i < npcNameBox.length; i++) {
			npcNameBox[i][0] = dis.readUTF();
			short indexCount = dis.readShort();
			// The 8-wide row allocated above is replaced by a row of the stored length.
			NpcIndex[i] = new short[indexCount];
			for (int y = 0; y < NpcIndex[i].length; y++) {
				NpcIndex[i][y] = dis.readShort();
			}		
			// The stored count gives pairs, so NpcScreen[i] holds count*2 shorts. A count of 3
			// means 6 values.
			short kkk = dis.readShort();
			int yx = kkk*2;
			NpcScreen[i] = new short[yx];
			for (int y = 0; y < NpcScreen[i].length; y++) {
				NpcScreen[i][y] = dis.readShort();
			}		
		}
		
	}
	/**
	 * 讀取妖Branch
	 */
	private static void readMonsterTables(DataInputStream dis) throws IOException {
		// Each monster record is 2 strings, 15 fixed shorts, a short count of 4-short entries, 5
		// stat shorts, a pair-count list and a byte-prefixed short list.
		byte jj = dis.readByte();
		monsterBox = new String[jj][];
		monsterBoxIndex = new short[jj][15];
		// The second dimension is ntc, so this depends on readTypeTables having run. Entries
		// beyond the stored count stay 0, and a stored count above ntc throws
		// ArrayIndexOutOfBoundsException.
		monsterIndices = new short[jj][ntc][4];
		monsterInfoStats = new short[jj][5];
		monsterInfoScreens = new short[jj][];
		monSterTest = new short[jj][];
		for (int i = 0; i < monsterBox.length; i++) {
			monsterBox[i] = new String[2];
			monsterBox[i][0] = dis.readUTF();
			monsterBox[i][1] = dis.readUTF();
			monsterBoxIndex[i][0] = dis.readShort();
			monsterBoxIndex[i][1] = dis.readShort();
			monsterBoxIndex[i][2] = dis.readShort();
			monsterBoxIndex[i][3] = dis.readShort();
			monsterBoxIndex[i][4] = dis.readShort();
			monsterBoxIndex[i][5] = dis.readShort();
			monsterBoxIndex[i][6] = dis.readShort();
			monsterBoxIndex[i][7] = dis.readShort();
			monsterBoxIndex[i][8] = dis.readShort();
			monsterBoxIndex[i][9] = dis.readShort();
			monsterBoxIndex[i][10] = dis.readShort();
			monsterBoxIndex[i][11] = dis.readShort();
			monsterBoxIndex[i][12] = dis.readShort();
			monsterBoxIndex[i][13] = dis.readShort();
			monsterBoxIndex[i][14] = dis.readShort();
		
			short xx = dis.readShort();
			for (int j = 0; j < xx; j++) {
				monsterIndices[i][j][0] = dis.readShort();
				monsterIndices[i][j][1] = dis.readShort();
				monsterIndices[i][j][2] = dis.readShort();
				monsterIndices[i][j][3] = dis.readShort();
			}		
		
			monsterInfoStats[i][0] = dis.readShort();
			monsterInfoStats[i][1] = dis.readShort();
			monsterInfoStats[i][2] = dis.readShort();
			monsterInfoStats[i][3] = dis.readShort();
			monsterInfoStats[i][4] = dis.readShort();
			short kkk = dis.readShort();
			int yx = kkk*2;
			monsterInfoScreens[i] = new short[yx];
			for (int y = 0; y < monsterInfoScreens[i].length; y++) {
				monsterInfoScreens[i][y] = dis.readShort();
			}
			monSterTest[i] = readShortList(dis);
		}
		
	}
	/**
	 * 讀取任務Branch
	 */
	private static void readQuestTables(DataInputStream dis) throws IOException {
		String[] desc;
		byte jj = dis.readByte();
		missionBox = new String[jj][2];
		missionInfoBox = new short[jj][2];
		quest = new short[jj][];
		item = new short[jj][];
		delItem = new short[jj][];
		for (int i = 0; i < missionBox.length; i++) {
			// desc is the same array as missionBox[i], so writing desc[0] fills the first column.
			desc = missionBox[i];
			desc[0] = dis.readUTF();
			missionBox[i][1] = dis.readUTF();
			missionInfoBox[i][0] = dis.readShort();
			missionInfoBox[i][1] = dis.readShort();
			// Three short-prefixed short lists follow, read in this order: quest, item, delItem.
			// Each count may be 0, which gives an empty row.
			short xx = dis.readShort();
			quest[i] = new short[xx];
			for (int j = 0; j < quest[i].length; j++) {
				quest[i][j] = dis.readShort();
			}
			short yy = dis.readShort();
			item[i] = new short[yy];
			for (int k = 0; k < item[i].length; k++) {
				item[i][k] = dis.readShort();		
			}
			short zz = dis.readShort();
			delItem[i] = new short[zz];
			for (int k = 0; k < delItem[i].length; k++) {
				delItem[i][k] = dis.readShort();		
			}
		}
			
	}
	/**
	 * 讀取地圖Branch
	 */
	private static void readAreaTables(DataInputStream dis) throws IOException {
		// Each area record is 2 UTF strings, 16 fixed shorts, a short list for mapFlag and an int
		// list for mapShift.
		int ii=dis.readByte();
		areaBox = new String[ii][2];
		areaInfoBox = new short[ii][16];
		mapFlag = new short[ii][];
		mapShift = new int[ii][];
		for (int i = 0; i < areaBox.length; i++) {
			areaBox[i][0] = dis.readUTF();
			areaBox[i][1] = dis.readUTF();
			areaInfoBox[i][0] = dis.readShort();
			areaInfoBox[i][1] = dis.readShort();
			areaInfoBox[i][2] = dis.readShort();
			areaInfoBox[i][3] = dis.readShort();
			areaInfoBox[i][4] = dis.readShort();
			areaInfoBox[i][5] = dis.readShort();
			areaInfoBox[i][6] = dis.readShort();
			areaInfoBox[i][7] = dis.readShort();
			areaInfoBox[i][8] = dis.readShort();
			areaInfoBox[i][9] = dis.readShort();
			areaInfoBox[i][10] = dis.readShort();
			areaInfoBox[i][11] = dis.readShort();
			areaInfoBox[i][12] = dis.readShort();
			areaInfoBox[i][13] = dis.readShort();
			areaInfoBox[i][14] = dis.readShort();
			areaInfoBox[i][15] = dis.readShort();	
			mapFlag[i] = readShortList(dis);
			mapShift[i] = readIntList(dis);
		}
	}
	/**
	 * These static fields are declared after the readers that fill them. Java allows this, and
	 * they are all set only when load runs.
	 */
	public static int dens[][];
	public static String[][] stateNameBox;

	public static short[][] item_No;

	public static int[][] grpIndex, itemIndex;

	public static String[][] npcNameBox;

	public static short[][] NpcIndex;
	public static short[][] NpcScreen;


	public static String[][] monsterBox;
	public static short[][] monsterBoxIndex;
	
	public static short[][] monSterTest;


	public static short[][][] monsterIndices;
	public static short[][] monsterInfoStats;
	public static short[][] monsterInfoScreens;


	public static String[][] missionBox;
	public static short[][] missionInfoBox;
	public static short[][] quest,item,delItem;


	public static String[][] areaBox;
	public static short[][] areaInfoBox;
	public static short[][] mapFlag;
	public static int[][] mapShift;
	
}
