import java.io.DataInputStream;
import java.io.InputStream;

public final class GameEngine {

	MyGameCanvas canvas;

	/**
	 * Returns a per-frame step {dx, dy}: the distance divided by lot with integer division, so a
	 * distance shorter than lot truncates to 0. E.g. from (0,0) to (30,-12) with lot 10 gives
	 * {3,-1}. lot must be non-zero or this throws ArithmeticException.
	 */
	public static short[] getSpeed(int sx, int sy, int ex, int ey, int lot) {
		short[] values = new short[2];
		values[0] = (short) ((ex - sx) / lot);
		values[1] = (short) ((ey - sy) / lot);
		// When both steps truncate to zero, force {1,1} so the caller still moves. That step goes
		// +1 on both axes whatever the real direction is.
		if (values[0] == 0 && values[1] == 0) {
			values[0] = values[1] = 1;
		}
		return values;
	}

	/**
	 * Per-frame bomb update. Row layout as used here: [0]x, [1]y, [2]direction 0..3, [3]state,
	 * [4]patrol step count, [5]animation counter 0..2, [6]divisor passed to getSpeed, [7]kind flag
	 * passed to bomb(), [8]state-4 timer.
	 */
	public void moveBomb() {
		int objX, objY;
		if (bombs == null || !Script.isUserCtrl || stopBomb || Event.isChangeMap) {
			return;
		}
		// Target point is the player sprite offset by (+8,-8). Every distance test below measures
		// against it.
		objX = GameEngine.sprite[spriteIndex].x + 8;
		objY = GameEngine.sprite[spriteIndex].y - 8;

		for (int i = 0; i < bombs.length; i++) {
			// State 4 is the post-explosion wait: the effect is spawned at timer 768 and again at
			// 773, and at 780 the bomb returns to patrolling (state 1) with the timer reset. A
			// timer starting at 0 takes 780 frames to get there.
			if (bombs[i][3] == 4) {
				if (bombs[i][8] == 768) {
					Effect.AddEffectList(bombs[i][0], bombs[i][1], 17, 0, bombs[i][1] + 30);
				}
				if (bombs[i][8] == 773) {
					Effect.AddEffectList(bombs[i][0], bombs[i][1], 17, 0, bombs[i][1] + 30);
				}
				if (++bombs[i][8] >= 780) {

					bombs[i][3] = 1;
					bombs[i][8] = 0;
				}

			} else {
				switch (bombs[i][3]) {
					case 0:
						// State 0 is idle: it only starts chasing once the target is within 31 px
						// on both axes, and it ignores noBattleTime, unlike state 1.
						if (Math.abs(bombs[i][0] - objX) < 31
								&& Math.abs(bombs[i][1] - objY) < 31) {
							bombs[i][3] = 2;
							bombs[i][6] = 10;
						}

						break;
					case 1:
						int mx, my;
						// Directions 0/1 move along x (+/-) and 2/3 along y (+/-), at 4 px per
						// frame.
						mx = bombs[i][2] == 0 ? 1
								: bombs[i][2] == 1 ? -1
								: 0;
						my = bombs[i][2] == 2 ? 1
								: bombs[i][2] == 3 ? -1
								: 0;
						bombs[i][0] += mx * 4;
						bombs[i][1] += my * 4;
						// After 13 frames the low bit of the direction is flipped (0<->1, 2<->3),
						// so the bomb paces back and forth on one axis.
						if (++bombs[i][4] > 12) {
							bombs[i][4] = 0;
							bombs[i][2] ^= 1;
						}
						if (Math.abs(bombs[i][0] - objX) < 31
								&& Math.abs(bombs[i][1] - objY) < 31) {
							// Patrolling bombs do not begin chasing while noBattleTime is
							// non-zero.
							if (MyGameCanvas.noBattleTime == 0) {
								bombs[i][3] = 2;
								bombs[i][6] = 10;
							}
						}
						break;
					case 2:
						if (Math.abs(bombs[i][0] - objX) < 31
								&& Math.abs(bombs[i][1] - objY) < 31) {
							// Chase step. Dividing by [6] makes the bomb close in faster each
							// frame: [6] starts at 10 and drops by 1 per frame down to 1, at which
							// point a step covers the whole remaining gap.
							short[] speed = getSpeed(bombs[i][0], bombs[i][1], objX, objY, bombs[i][6]);
							if (bombs[i][6] > 1) {
								bombs[i][6]--;
							}
							bombs[i][0] += speed[0];
							bombs[i][1] += speed[1];
							// The bomb only goes off when it is within 5 px and the game is in
							// status 7. The sprite must also sit at its (ax, ay+1) position, so a
							// sprite that is still moving is not hit.
							if (Math.abs(bombs[i][0] - objX) < 5
									&& Math.abs(bombs[i][1] - objY) < 5 && MyGameCanvas.gameStatus == 7
									&& GameEngine.sprite[spriteIndex].x == GameEngine.sprite[spriteIndex].ax
									&& GameEngine.sprite[spriteIndex].y == GameEngine.sprite[spriteIndex].ay + 1) {
								bombs[i][3] = 3;
								// State is set to 3 before bomb() is called. Next frame, state 3
								// moves straight to 4, so the explosion triggers only once.
								bomb(bombs[i][7] == 1);
							}
						} else {
							// Leaving the 31 px box drops the bomb back to idle, not to patrol.
							bombs[i][3] = 0;
						}

						break;
					case 3:
						bombs[i][3] = 4;
						break;
				}
				// The frame counter cycles 0..2. drawBomb mirrors the image on even values, so the
				// image flips on the frames where it reads 0 and 2.
				if (++bombs[i][5] >= 3) {
					bombs[i][5] = 0;
				}
			}
		}

	}

	/**
	 * Draws every bomb not in state 4. It is skipped during statuses 13 to 15 and while stopTime
	 * is set, and it uses the same guards as moveBomb except isChangeMap.
	 */
	public void drawBomb() {
		if (MyGameCanvas.gameStatus == 13 || MyGameCanvas.gameStatus == 14 || MyGameCanvas.gameStatus == 15
				|| MyGameCanvas.stopTime != 0) {
			return;
		}
		if (bombs == null || stopBomb || !Script.isUserCtrl) {
			return;
		}
		for (int i = 0; i < bombs.length; i++) {
			if (bombs[i][3] != 4) {
				if (bombs[i][7] == 1) {
					// The two kinds take different 15-px-wide source columns (0 and 15) and
					// different x offsets (-10 and -8). The last argument, y+30, matches the value
					// passed to Effect.AddEffectList.
					Tools.addImage(14, bombs[i][0] - 10, bombs[i][1] - 4, 0, 0, 15, 23, 36, bombs[i][5] % 2 == 0 ? (byte) 0 : (byte) 1, bombs[i][1] + 30);
				} else {
					Tools.addImage(14, bombs[i][0] - 8, bombs[i][1] - 4, 15, 0, 15, 23, 36, bombs[i][5] % 2 == 0 ? (byte) 0 : (byte) 1, bombs[i][1] + 30);
				}

			}
		}
	}

	/**
	 * Returns -1 when name matches no entry in Tools.FILESNAME. A null name throws.
	 */
	public static short getImageIndex(String name) {
		for (int i = 0; i < Tools.FILESNAME.length; i++) {
			if (name.equals(Tools.FILESNAME[i])) {
				return (short) i;
			}
		}
		return -1;
	}

	/**
	 * The table sizes (50 sprites, 4 fighters, 26 enemies, 50 effects) fix which resource names
	 * are tried. A file that is absent leaves null in its slot rather than failing.
	 */
	public void initImageData() {
		GameData.spriteClipData = new byte[50][][];
		GameData.spriteFrameData = new byte[50][][];
		GameData.spriteMotionData = new byte[50][][][];
		for (int i = 0; i < 50; i++) {
			GameData.spriteClipData[i] = readClipData("/data/s" + i + "_c.bin");
			GameData.spriteFrameData[i] = readFrameData("/data/s" + i + "_f.bin");
			GameData.spriteMotionData[i] = readMotionData("/data/s" + i + "_m.bin");
		}
		GameData.fighterClipData = new byte[4][][];
		GameData.fighterFrameData = new byte[4][][];
		GameData.fighterAdjustData = new byte[4][][];
		for (int i = 0; i < 4; i++) {
			GameData.fighterClipData[i] = readClipData("/data/r" + i + "_c.bin");
			GameData.fighterFrameData[i] = readFrameData("/data/r" + i + "_f.bin");
		}
		// The adjust files reuse the 4-byte clip record format.
		for (int i = 0; i < GameData.fighterAdjustData.length; i++) {
			GameData.fighterAdjustData[i] = readClipData("/data/adjust" + i + ".bin");
		}
		GameData.enemyClipData = new byte[26][][];
		GameData.enemyFrameData = new byte[26][][];
		GameData.enemyAdjustData = new byte[26][][];
		for (int i = 0; i < 26; i++) {
			GameData.enemyClipData[i] = readClipData("/data/f" + i + "_c.bin");
			GameData.enemyFrameData[i] = readFrameData("/data/f" + i + "_f.bin");
		}
		for (int i = 0; i < GameData.enemyAdjustData.length; i++) {
			GameData.enemyAdjustData[i] = readClipData("/data/adjust_f" + i + ".bin");
		}
		GameData.effectClipData = new byte[50][][];
		GameData.effectFrameData = new byte[50][][];
		GameData.effectMotionData = new byte[50][][][];
		for (int i = 0; i < 50; i++) {
			GameData.effectClipData[i] = readClipData("/data/e" + i + "_c.bin");
			GameData.effectFrameData[i] = readFrameData("/data/e" + i + "_f.bin");
			GameData.effectMotionData[i] = readMotionData("/data/e" + i + "_m.bin");
		}
		GameData.bedCilpData = readClipData("/data/bed_c.bin");
		GameData.bedFrameData = readFrameData("/data/bed_f.bin");
		GameData.waterFallCilpData = readClipData("/data/wf_c.bin");
		GameData.waterFallFrameData = readFrameData("/data/wf_f.bin");
		GameData.fishPointCilpData = readClipData("/data/fp_c.bin");
		GameData.fishPointMotionData = readMotionData("/data/fp_m.bin");

	}

	public void initEquipment() {
		// The resource is read sequentially in a fixed field order. The order of the reads below
		// is the file format and must match the data file exactly.
		DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("equip.dat"));
		try {
			short len = dis.readShort();
			byte[] strBuff = null;
			equip = new Equipment[len];
			for (int i = 0; i < equip.length; i++) {
				equip[i] = new Equipment(this);
				strBuff = new byte[dis.readShort()];
				// A single read() may return fewer bytes than the buffer holds. The name length
				// prefix is a short read just before.
				dis.read(strBuff);
				equip[i].name = new String(strBuff, "UTF-8");
				equip[i].type = dis.readByte();
				equip[i].level = dis.readByte();
				equip[i].ass = dis.readShort();
				equip[i].def = dis.readShort();
				equip[i].mag = dis.readShort();
				equip[i].speed = dis.readShort();
				equip[i].luck = dis.readShort();
				equip[i].specialType = dis.readByte();
				equip[i].specialVaule = dis.readByte();
				equip[i].price = dis.readShort();
			}
			dis.close();
		} catch (Exception e) {
			System.out.println("equipment data error!");
		}
	}

	boolean isGodEquip(int type) {
		if (type != 6 && type != 13 && type != 25 && type != 32) {
			return false;
		}
		return true;
	}

	public void initItem() {
		DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("item.dat"));
		try {
			short len = dis.readShort();
			byte[] strBuff = null;
			item = new Item[len];
			for (int i = 0; i < item.length; i++) {
				item[i] = new Item(this);
				strBuff = new byte[dis.readShort()];
				dis.read(strBuff);
				item[i].name = new String(strBuff, "UTF-8");
				item[i].type = dis.readByte();
				item[i].range = dis.readByte();
				item[i].useCondition = dis.readByte();
				item[i].property1 = dis.readShort();
				item[i].property2 = dis.readShort();
				item[i].removeBuff = dis.readByte();
				item[i].price = dis.readShort();
				strBuff = new byte[dis.readShort()];
				dis.read(strBuff);
				String sp = new String(strBuff, "UTF-8");
				// The literal NULL, in any case, means the item has no raw group. Otherwise the
				// value is comma-separated pairs, and an odd trailing value is dropped.
				if (sp.equalsIgnoreCase("NULL")) {
					item[i].rawGroup = null;
				} else {
					String[] params = Event.splitString(sp, ",");
					item[i].rawGroup = new byte[params.length / 2][2];
					for (int j = 0; j < params.length / 2; j++) {
						item[i].rawGroup[j][0] = (byte) Event.sToi(params[2 * j]);
						item[i].rawGroup[j][1] = (byte) Event.sToi(params[2 * j + 1]);
					}
				}

			}
			dis.close();
		} catch (Exception e) {
			System.out.println("item data error!");
		}
	}

	public void initFighterData() {
		DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("fighter.dat"));
		try {
			short len = dis.readShort();
			byte[] strBuff = null;
			GameData.fighterSkillData = new byte[len][];
			GameData.fighterVauleData = new short[len][12];
			for (int i = 0; i < len; i++) {
				// Column 0 is read before the skill string and columns 1..11 after it. That
				// matches the file's field order, not the column order.
				GameData.fighterVauleData[i][0] = dis.readByte();
				strBuff = new byte[dis.readShort()];
				dis.read(strBuff);
				String skill = new String(strBuff, "UTF-8");
				// Only the exact upper-case NULL is treated as no skills here. Skill data below
				// compares against lower-case null.
				if (skill.equals("NULL")) {
					GameData.fighterSkillData[i] = null;
				} else {
					String[] params = Event.splitString(skill, ",");
					GameData.fighterSkillData[i] = new byte[params.length];
					for (int j = 0; j < params.length; j++) {
						GameData.fighterSkillData[i][j] = (byte) Event.sToi(params[j]);
					}
				}
				GameData.fighterVauleData[i][1] = dis.readByte();
				GameData.fighterVauleData[i][2] = dis.readShort();
				GameData.fighterVauleData[i][3] = dis.readByte();
				GameData.fighterVauleData[i][4] = dis.readByte();
				GameData.fighterVauleData[i][5] = dis.readByte();
				GameData.fighterVauleData[i][6] = dis.readByte();
				GameData.fighterVauleData[i][7] = dis.readByte();
				GameData.fighterVauleData[i][8] = dis.readByte();
				GameData.fighterVauleData[i][9] = dis.readByte();
				GameData.fighterVauleData[i][10] = dis.readShort();
				GameData.fighterVauleData[i][11] = dis.readByte();
			}
			dis.close();
		} catch (Exception e) {
			System.out.println("fighter data error!");
		}
	}

	public void initRaw() {
		DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("raw.dat"));
		try {
			short len = dis.readShort();
			byte[] strBuff = null;
			GameData.rawName = new String[len];
			GameData.rawPrice = new byte[len];
			for (int i = 0; i < len; i++) {
				strBuff = new byte[dis.readShort()];
				dis.read(strBuff);
				GameData.rawName[i] = new String(strBuff, "UTF-8");
				GameData.rawPrice[i] = dis.readByte();
			}
		} catch (Exception ex) {
			System.out.println("raw data error!");
		}
	}

	/**
	 * Each line is space-separated, and fields 1 and 2 are kept while field 0 is skipped. A line
	 * with fewer than three fields throws.
	 */
	public void initTask() {
		String txt;
		txt = Script.loadTxt("/mainTask.txt");
		String[] lines = Event.splitString(txt, "\n");
		GameData.taskInfo = new String[lines.length][2];
		String[] tmp;
		for (int i = 0; i < GameData.taskInfo.length; i++) {
			tmp = Event.splitString(lines[i], " ");
			GameData.taskInfo[i][0] = tmp[1];
			GameData.taskInfo[i][1] = tmp[2];
		}
		txt = Script.loadTxt("/subTask.txt");
		lines = Event.splitString(txt, "\n");
		GameData.subTaskInfo = new String[lines.length][2];
		for (int i = 0; i < GameData.subTaskInfo.length; i++) {
			tmp = Event.splitString(lines[i], " ");
			GameData.subTaskInfo[i][0] = tmp[1];
			GameData.subTaskInfo[i][1] = tmp[2];
		}
	}

	public void initSkill() {
		DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("skill.dat"));
		try {
			short len = dis.readShort();
			byte[] strBuff = null;
			sk = new Skill[len];
			for (int i = 0; i < sk.length; i++) {
				sk[i] = new Skill(this);
				strBuff = new byte[dis.readShort()];
				dis.read(strBuff);
				sk[i].name = new String(strBuff, "UTF-8");
				sk[i].formula = dis.readByte();
				sk[i].useCondition = dis.readByte();
				sk[i].range = dis.readByte();
				sk[i].fashion = dis.readByte();
				sk[i].effectType = dis.readByte();
				strBuff = new byte[dis.readShort()];
				dis.read(strBuff);
				String buff = new String(strBuff, "UTF-8");
				if (buff.equals("null")) {
					sk[i].buff = null;
				} else {
					String[] params = Event.splitString(buff, ",");
					sk[i].buff = new short[params.length];
					for (int j = 0; j < params.length; j++) {
						sk[i].buff[j] = (short) Event.sToi(params[j]);
					}
				}
				strBuff = new byte[dis.readShort()];
				dis.read(strBuff);
				String hits = new String(strBuff, "UTF-8");
				if (hits.equals("null")) {
					sk[i].hitIndex = null;
				} else {
					String[] params = Event.splitString(hits, ",");
					sk[i].hitIndex = new byte[params.length];
					for (int j = 0; j < params.length; j++) {
						sk[i].hitIndex[j] = (byte) Event.sToi(params[j]);
					}
				}
				sk[i].perHurt = dis.readShort();
				sk[i].numHurt = dis.readInt();
				sk[i].removeBuff = dis.readByte();
				sk[i].lossMP = dis.readShort();
				sk[i].lossEP = dis.readByte();
				sk[i].skillIcon = dis.readByte();

			}
			dis.close();
		} catch (Exception e) {
			System.out.println("skill data error!");
		}
	}

	public void initTalent() {
		DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("talent.dat"));
		try {
			short len = dis.readShort();
			byte[] strBuff = null;
			tal = new Talent[len];
			for (int i = 0; i < tal.length; i++) {
				tal[i] = new Talent(this);
				strBuff = new byte[dis.readShort()];
				dis.read(strBuff);
				tal[i].name = new String(strBuff, "UTF-8");
				tal[i].needLevel = dis.readByte();
				tal[i].needTal = dis.readByte();
				tal[i].maxLevel = dis.readByte();
				tal[i].type = dis.readByte();
				strBuff = new byte[dis.readShort()];
				dis.read(strBuff);
				tal[i].property = new String(strBuff, "UTF-8");
				strBuff = new byte[dis.readShort()];
				dis.read(strBuff);
				tal[i].introduction = new String(strBuff, "UTF-8");
				tal[i].iconIndex = dis.readByte();

			}
			dis.close();
		} catch (Exception e) {
			System.out.println("talent data error!");
		}
	}

	/**
	 * Format: short group count, then for each group a byte length followed by that many shorts.
	 * Returns null when the resource is absent.
	 */
	public short[][] readItemData(String name) {
		InputStream in = getClass().getResourceAsStream(name);
		if (in == null) {
			return null;
		}
		DataInputStream is = new DataInputStream(in);
		short[][] dat = null;
		try {
			int len = is.readShort();
			dat = new short[len][];
			for (int i = 0; i < len; i++) {
				int gLen = is.readByte();
				dat[i] = new short[gLen];
				for (int j = 0; j < gLen; j++) {
					dat[i][j] = is.readShort();
				}
			}
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dat;
	}

	/**
	 * Format: byte entry count, then per entry a state index st (0..14, since the table has 15
	 * slots), a byte frame count, and 7 bytes per frame. States that are not listed stay null.
	 */
	public byte[][][] readMotionData(String name) {
		InputStream in = getClass().getResourceAsStream(name);
		if (in == null) {
			return null;
		}
		DataInputStream is = new DataInputStream(in);
		byte[][][] motion = null;
		int motionLen = 0;
		try {
			motionLen = is.readByte();
			motion = new byte[15][][];
			int st, zs;
			for (int i = 0; i < motionLen; i++) {
				st = is.readByte();
				zs = is.readByte();
				motion[st] = new byte[zs][7];
				for (int j = 0; j < zs; j++) {
					for (int m = 0; m < 7; m++) {
						motion[st][j][m] = is.readByte();
					}
				}
			}
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return motion;
	}

	public byte[][] readClipData(String name) {
		InputStream in = getClass().getResourceAsStream(name);
		if (in == null) {
			return null;
		}
		DataInputStream is = new DataInputStream(in);
		byte[][] clip = null;
		int clipLen = 0;
		try {
			// Format: short count, then 4 bytes per clip.
			clipLen = is.readShort();
			clip = new byte[clipLen][4];
			for (int i = 0; i < clipLen; i++) {
				clip[i][0] = is.readByte();
				clip[i][1] = is.readByte();
				clip[i][2] = is.readByte();
				clip[i][3] = is.readByte();
			}
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return clip;
	}

	public byte[][] readFrameData(String name) {
		InputStream in = getClass().getResourceAsStream(name);
		if (in == null) {
			return null;
		}
		DataInputStream is = new DataInputStream(in);
		byte[][] frame = null;
		try {
			int len = is.readByte();
			frame = new byte[len][];
			for (int i = 0; i < len; i++) {
				// Each frame stores a byte count of 5-byte records. Because readByte is signed, a
				// count of 26 or more read as negative makes the array allocation throw.
				int gLen = is.readByte() * 5;
				frame[i] = new byte[gLen];
				for (int j = 0; j < gLen; j++) {
					frame[i][j] = is.readByte();
				}

			}
			is.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return frame;
	}

	/**
	 * Only types 0, 1 and 2 are checked; any other type is always allowed. roleInd indexes
	 * roleTeam, which maps to a role entry.
	 */
	public boolean checkOneNeedItem(byte roleInd, Item ite) {
		Fighter f = role[roleTeam[roleInd]];
		switch (ite.type) {
			case 0:
				if (f.hp == f.hp_max) {
					MyGameCanvas.setInfo(new String[]{"生命已满"});
					return false;
				}
				break;
			case 1:
				if (f.mp == f.mp_max) {
					MyGameCanvas.setInfo(new String[]{"内力已满"});
					return false;
				}
				break;
			case 2:
				if (f.hp == f.hp_max && f.mp == f.mp_max) {
					MyGameCanvas.setInfo(new String[]{"生命内力已满"});
					return false;
				}
				break;
		}
		return true;
	}

	/**
	 * Succeeds as soon as one team member can use the item, and clears any message that
	 * checkOneNeedItem set for earlier members.
	 */
	public boolean checkAllNeedItem(Item ite) {
		for (int i = 0; i < roleTeam.length; i++) {
			if (checkOneNeedItem((byte) i, ite)) {
				MyGameCanvas.strInfo = null;
				MyGameCanvas.isInfo = false;
				return true;
			}
		}
		MyGameCanvas.setInfo(new String[]{"状态已满"});
		return false;
	}

	public static byte spriteIndex;

	public static Equipment[] equip;

	public static Item[] item;

	static Skill[] sk;

	static GameSprite[] sprite;

	/**for fighter object*/
	public static Fighter[] role;
	/**
	 * Team slots map to indices in role. The defaults are 0 and 1.
	 */
	public static byte[] roleTeam = {0, 1};

	/**
	 * Talent obeject array
	 */
	static Talent[] tal;
	short[][] bombs;

	static boolean stopBomb;
}
