/*
 * A menu and status-screen renderer on a 240x320 MIDP canvas. Apart from drawCleanScreen, nothing
 * paints straight to a Graphics; each image, rectangle, arc or string goes to Tools with a draw
 * level. Tiled frames (drawBar, drawBarLine), the scroll indicator and row backgrounds are shared
 * by the main menu and the task screen. Text is cut into fixed-width line arrays (changeString,
 * changeString1), and getChangeString fills the shared talk/colDat pair that drawTaskInfo reads.
 * Task browsing relies on curTask, subTitleIndex, taskIndex and rowIndex being kept consistent.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MyGameCanvas extends Canvas {

	public static int strHeight = FONT_SMALL.getHeight();

	static byte gameStatus = -5;
	public static int gameTime = 0;

	GameEngine engine;

	static SoundPlayerUtil soundPlayer = new SoundPlayerUtil();

	static String[] talk;
	static char[] colDat;

	
	/**
	 * Ends a battle: refreshes role data, clears the battle flag, recentres the map on the current
	 * sprite, resumes map music only when Battle.canEscape is set, and then switches status.
	 */
	private void drawBattleOver() {
		engine.upDataRoleProperty();
		System.gc();
		GameEngine.isBattle = false;
		// The view is centred on the sprite's x plus 8 (16 / 2 in integer math) and its y minus 8.
		GameMap.setOffX = engine.map.getSetOffX(engine.sprite[engine.spriteIndex].x
				+ 16 / 2);
		GameMap.setOffY = engine.map.getSetOffY(engine.sprite[engine.spriteIndex].y
				- 8);
		if (Battle.canEscape) {
			soundPlayer.playmusic(engine.curMusic, -1);
		}
		// Any role left at 0 or less HP comes back with 1 HP, so nobody stays dead after the
		// fight.
		for (int i = 0; i < engine.role.length; i++) {
			if (engine.role[i].hp <= 0) {
				engine.role[i].hp = 1;
			}
		}
		setST((byte) 13);
		}
	public void drawCleanScreen(Graphics g, int c) {

		g.setColor(c);
		g.fillRect(0, 0, 240, 320);
	}

	public void drawMenuBG() {

		engine.drawColorScreenBG(0, 0);
	}

	// 键提示
	public void drawKeyStr(int keyA, int keyB, boolean in) {
		// Two 54x24 source cells; keyA and keyB pick one of them by index, and -1 skips that slot.
		byte[][] imgInfoData = { { 0, 0, 54, 24 }, { 54, 0, 54, 24 } };
		// Row 0 (in false) puts the hints in the bottom corners at y 316; row 1 (in true) puts
		// them higher and further in, at y 258. Positions are offset by the map scroll.
		int[][] addXY = { { 4, 320 - 4, 182, 320 - 4 }, { 36, 320 - 62, 150, 320 - 62 } };

		if (keyA != -1) {
			Tools.addImage(256, GameMap.setOffX + addXY[in?1:0][0], GameMap.setOffY + addXY[in?1:0][1],
					imgInfoData[keyA], 36, (byte) 0, 9999);
		}
		if (keyB != -1) {
			Tools.addImage(256, GameMap.setOffX + addXY[in?1:0][2], GameMap.setOffY + addXY[in?1:0][3],
					imgInfoData[keyB], 36, (byte) 0, 9999);
		}

	}

	public void drawTitle(int x, int y, int ind, int dl) {

		// Anchor 20 is TOP|LEFT and 36 is BOTTOM|LEFT. The highlight frame goes behind a 39x21
		// entry taken from column 39 of image 277, which is the column drawMainMenu does not use.
		Tools.addImage(276, x - 13, y + 6, 0, 0, 69, 24, 20, (byte) 0, dl);
		Tools.addImage(277, x, y, 39, ind * 21, 39, 21, 20, (byte) 0, dl);

	}

	/**
	 * Seven 16x16 cells along one strip; entry 0 also gives the tile size, width at [2] and height
	 * at [3].
	 */
	byte[][] barData = { { 0, 0, 16, 16 }, { 16, 0, 16, 16 }, { 32, 0, 16, 16 }, { 48, 0, 16, 16 },
			{ 64, 0, 16, 16 }, { 80, 0, 16, 16 }, { 96, 0, 16, 16 } };

	public void drawBar(short img, byte[][] imgData, int x, int y, int w, int h, int color, int drawLevel,
			boolean isCorner) {
		// The fill is inset 3 pixels so the edge tiles cover its border.
		Tools.addRect((byte) 1, x + 3, y + 3, w - 6, h - 6, true, 20, color, drawLevel);
		// This is the count of edge tiles between the two corners, rounded up. For w 236: 236/16 -
		// 2 = 12, and the remainder 12 adds one, giving 13.
		byte lenw = (byte) (w / imgData[0][2] - 2), lenh = (byte) (h / imgData[0][3] - 2);
		if (w % imgData[0][2] != 0)
			lenw++;
		if (h % imgData[0][3] != 0)
			lenh++;
		for (int i = 0; i < lenw; i++) {
			Tools.addImage(img, x + imgData[0][2] + i * imgData[0][2], y, imgData[1], 20, (byte) 0, drawLevel);
			// The bottom edge reuses the top tile with transform 2, and the right side reuses
			// imgData[6] with transform 1.
			Tools.addImage(img, x + imgData[0][2] + i * imgData[0][2], y + h - imgData[0][3], imgData[1], 20,
					(byte) 0x02, drawLevel);
		}
		for (int i = 0; i < lenh; i++) {
			Tools.addImage(img, x, y + imgData[0][3] + i * imgData[0][3], imgData[6], 20, (byte) 0, drawLevel);
			Tools.addImage(img, x + w - imgData[0][2], y + imgData[0][3] + i * imgData[0][3], imgData[6], 20,
					(byte) 1, drawLevel);
		}

		// The four corners are added last from one cell, using transforms 0 to 3, so the corners
		// sit over the ends of the edge runs.
		Tools.addImage(img, x, y, imgData[0], 20, (byte) 0, drawLevel);
		Tools.addImage(img, x + w - imgData[0][2], y, imgData[0], 20, (byte) 1, drawLevel);
		Tools.addImage(img, x, y + h - imgData[0][3], imgData[0], 20, (byte) 2, drawLevel);
		Tools.addImage(img, x + w - imgData[0][2], y + h - imgData[0][3], imgData[0], 20, (byte) 3, drawLevel);

	}

	public void drawBarLine(int x, int y, int length, boolean isVertical, int dl) {
		byte len = (byte) (length / barData[0][2] - 2);
		if (isVertical) {
			if (len % barData[0][3] != 0)
				len++;
			for (int i = 0; i < len; i++) {
				Tools.addImage(257, x, y + barData[0][3] + i * barData[0][3], barData[3], 20, (byte) 0, dl);
			}
			// Vertical lines use cap cell 2 at both ends, the bottom one with transform 2, and
			// middle cell 3. Horizontal lines use cap cell 4 and middle cell 5.
			Tools.addImage(257, x, y, barData[2], 20, (byte) 0, dl);
			Tools.addImage(257, x, y + length - barData[0][3], barData[2], 20, (byte) 0x02, dl);
		} else {
			if (len % barData[0][2] != 0)
				len++;
			for (int i = 0; i < len; i++) {
				Tools.addImage(257, x + barData[0][2] + i * barData[0][2], y, barData[5], 20, (byte) 0, dl);
			}
			Tools.addImage(257, x, y, barData[4], 20, (byte) 0, dl);
			Tools.addImage(257, x + length - barData[0][2], y, barData[4], 20, (byte) 1, dl);
		}
	}

	// dir 3 左 1 右
	public void drawMenuArrow(int x, int y, int dir, int drawLevel) {
		if (dir == 3 || dir == 1) {
			// Only dir 3 and 1 draw. In the first two of every four gameTime ticks, the arrow
			// moves 1 pixel outward. Dir 1 mirrors the same 19x16 cell, and the BOTTOM anchor at y
			// + 16 puts its top at y.
			Tools.addImage(255, x + (gameTime % 4 < 2 ? (dir == 3 ? -1 : 1) : 0), y + 16, 0, 0, 19, 16, Graphics.LEFT
					| Graphics.BOTTOM, (byte) (dir == 3 ? 0 : 1), drawLevel);
		}
	}

	// num个
	public void drawRoundrect(int num, int x, int y, int w, int h, int space, int color, int dl) {
		for (int i = 0; i < num; i++) {
			// Row i starts at y + space * i, drawn as a filled rounded rectangle with arc 2.
			Tools.addARC((byte) 0, x, y + space * i, w, h, 2, 2, true, 20, color, dl);
		}
	}

	byte infoRow;
	String[] allInfo;
	boolean isOil;

	/**
	 * Fills allInfo with 11-character lines and sets isOil; nothing is drawn here. On an early
	 * return, allInfo keeps its previous content.
	 */
	public void drawItemInfo(int x, int y, byte num, byte id, byte type, int drawLevel) {
		if (type != 0 && num == 0) {
			return;
		}
		if (type == 0 && id == -1) {
			return;
		}
		switch (type) {
		case 0:
			// Type 0 describes equipment id; num is an item index whose properties add an extra
			// line, and -1 means there is none.
			String str = GameEngine.getBasicInfo(id);
			String speicalInfo = GameEngine.getSpecialInfo(engine.equip[id].specialType,
					engine.equip[id].specialVaule);
			String oilInfo = num == -1 ? null : GameEngine.getSpecialInfo(engine.item[num].property1,
					engine.item[num].property2);
			isOil = num != -1;
			allInfo = changeString1(str, speicalInfo, oilInfo, 11);
			break;
		case 1:
			String itemInfo = engine.getItemInfo(engine.item[id]);
			allInfo = changeString(itemInfo, 11);
			break;
		case 2:
			// Material ids up to 5 get one fixed description and higher ids get the other.
			if (id <= 5) {
				itemInfo = "草药类,用于炼制";
			} else {
				itemInfo = "鱼类,用于炼制";
			}
			allInfo = changeString(itemInfo, 11);
			break;
		case 3:
			allInfo = changeString(taskItemInfo[id], 11);
			break;
		}
	}

	public static String[] changeString(String str, int maxChar) {
		// Takes the ceiling of length / maxChar. For 25 characters and maxChar 11: 2 + 1 = 3
		// pieces, [0,11), [11,22) and [22,25). An empty string gives an empty array.
		byte len = (byte) (str.length() / maxChar + (str.length() % maxChar == 0 ? 0 : 1));
		String[] data = new String[len];
		for (int i = 0; i < len; i++) {
			data[i] = str.substring(i * maxChar, Math.min(i * maxChar + maxChar, str.length()));
		}
		return data;
	}

	// str1 与 str2 以逗号相连后分行，str3 单独占最后一行
	public static String[] changeString1(String str1, String str2, String str3, int maxChar) {
		String str = connectTwoString(str1, str2, ',');
		byte len = (byte) (str.length() / maxChar + (str.length() % maxChar == 0 ? 0 : 1));
		// One extra slot is kept for str3, which is never wrapped.
		String[] data = new String[(str3 == null ? 0 : 1) + len];
		for (int i = 0; i < len; i++) {
			data[i] = str.substring(i * maxChar, Math.min(i * maxChar + maxChar, str.length()));
		}
		if (str3 != null) {
			data[len] = str3;
		}
		return data;
	}

	/**
	 * Returns the two strings joined by ch when both are present, the non-null one when only one
	 * is, and null when neither is.
	 */
	public static String connectTwoString(String str1, String str2, char ch) {
		String str = "";
		if (str1 != null) {
			if (str2 == null) {
				str = str1;
			} else {
				str = new StringBuffer().append(str1).append(ch).append(str2).toString();
			}
		} else if (str2 == null) {
			str = null;
		} else {
			str = str2;
		}
		return str;
	}

	public void drawScroll(int x, int y, int index, int count, int w, int h, int dl) {
		int per = 0;
		if (count == 1) {
			per = 0;
		} else {
			// per is the thumb step in tenths of a pixel. For h 70 and count 5: 62*10/4 = 155, so
			// index 2 gives dis 31.
			per = (h - 8) * 10 / (count - 1);
		}
		int dis = 0;
		if (index == count - 1) { // h-8-5
			// The last index is pinned to h - 13, so the 9-pixel thumb ends at y + h - 2. Other
			// indexes stop at h - 14, so only the last index reaches the bottom.
			dis = h - 13;
			if (count == 1)
				dis = 0;
		} else {
			dis = (per * index) / 10;
			dis = Math.min(h - 14, dis);
		}
		Tools.addRect((byte) 1, x, y, w, h, true, 20, 0x333e, dl);
		Tools.addRect((byte) 1, x + 1, y + 2 + dis, 4, 9, true, 20, 0x4d889a, dl);

		Tools.addImage(275, x, y - 1, 36, (byte) 0, dl);
		// The end cap above is anchored BOTTOM|LEFT and the one below TOP|LEFT, using transform 2.
		Tools.addImage(275, x, y + h + 1, 20, (byte) 2, dl);

	}

	static byte pageIndex;
	byte mainMenuIndex;

	void drawTask(int x, int y) {
		drawMenuBG();
		drawMenuPanel(x, y, false, 1);
		drawTitle(x + 20, y + 4 + 3, 7, 1);
		drawTaskPanel(x + 2, y + 19 + 28, 1);
		byte num = 0;
		if (subTitleIndex == 0) {
			// Progress as a percentage: curTask 26 gives 26*100/52 = 50. Side tasks are measured
			// against 47.
			num = (byte) (curTask * 100 / 52);
		} else if (subTitleIndex == 1) {
			num = (byte) (subTaskOverNum * 100 / 47);
		}
		drawUiInfo(x + 120, y + 320 - 25, 1, num, true, 1);
		drawKeyStr(-1, 1, false);
	}

	void drawTaskPanel(int x, int y, int dl) {
		drawBar((short) 257, barData, x, y, 236, 246, 0x426b74, 1, false);
		// The separator 87 pixels down splits the four-row task list from the description below
		// it.
		drawBarLine(x, y + 87, 236, false, 1);
		drawSubTitle(x + 240 - 3, y - 23, 23, 24, subTitleNum, 1);
		drawTaskArea(x + 8, y + 7, 211, 1);
	}

	/**
	 * Index of the newest main task, or -1 when there is none; the main list shows entries 0
	 * through curTask.
	 */
	static short curTask;
	static byte subTaskOverNum;
	byte taskMaxNum;
	/**
	 * taskIndex is the selected entry's absolute index and rowIndex its row in the four-row
	 * window, so taskIndex - rowIndex is the first visible entry.
	 */
	byte taskIndex;
	byte subTitleIndex;
	byte subTitleNum;
	byte rowIndex;

	void drawTaskArea(int x, int y, int w, int dl) {

		drawRoundrect(4, x, y, w, 20, 21, 0x4b5e, dl);
		if ((curTask != -1 && subTitleIndex == 0) || (!engine.subTaskBag.isEmpty() && subTitleIndex == 1)) {
			// The highlight row is drawn only when the selected list has entries.
			drawRoundrect(1, x, y + rowIndex * 21, w, 20, 21, 0x1333e, dl);
		}
		drawTaskName(x + 20, y, dl);
		drawTaskInfo(x, y + 96, dl);
		drawScroll(x + w + 5, y + 6, taskIndex, taskMaxNum, 6, 70, dl);
	}

	void drawTaskName(int x, int y, int dl) {
		// Shows at most four entries from startInd. Text is anchored at its bottom at 10 +
		// strHeight/2, which centres it in each 20-pixel row.
		int startInd = taskIndex - rowIndex, endInd = 0;
		if (subTitleIndex == 0) {
			endInd = Math.min(startInd + 4, curTask + 1);
			String taskName;
			for (int i = startInd; (curTask != -1) && (i < endInd); i++) {
				taskName = GameData.taskInfo[i][0];
				Tools.addString((byte) 4, taskName, x, y + 10 + strHeight / 2 + (i - startInd) * 21,
						Graphics.LEFT | Graphics.BOTTOM, i == taskIndex ? 0xc7fffe : 0x68aba2, dl);
				// Every listed main task except curTask gets an extra 45x28 mark from image 255.
				if (i != curTask) {
					Tools.addImage(255, x + 120, y - 3 + (i - startInd) * 21, 19, 0, 45, 28, Graphics.LEFT
							| Graphics.TOP, (byte) 0, dl);
				}
			}
		} else if (subTitleIndex == 1) {
			endInd = Math.min(startInd + 4, engine.subTaskBag.size());
			String taskName;
			byte taskId;
			for (int i = startInd; (!engine.subTaskBag.isEmpty()) && (i < endInd); i++) {
				// subTaskBag holds Integer ids, and each one indexes GameData.subTaskInfo.
				taskId = ((Integer) engine.subTaskBag.elementAt(i)).byteValue();
				taskName = GameData.subTaskInfo[taskId][0];
				Tools.addString((byte) 4, taskName, x, y + 10 + strHeight / 2 + (i - startInd) * 21,
						Graphics.LEFT | Graphics.BOTTOM, i == taskIndex ? 0xc7fffe : 0x68aba2, dl);
			}
		}
	}

	void drawTaskInfo(int x, int y, int dl) {
		String[] task = null;
		if (subTitleIndex == 0) {
			if (curTask == -1)
				return;
			task = changeString(GameData.taskInfo[taskIndex][1], 11);
		} else if (subTitleIndex == 1) {
			if (engine.subTaskBag.isEmpty())
				return;
			byte taskId = ((Integer) engine.subTaskBag.elementAt(taskIndex)).byteValue();
			task = changeString(GameData.subTaskInfo[taskId][1], 11);
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < task.length; i++) {
			sb.append(task[i]);
		}
		String text = Event.parseStr(sb.toString());
		// getChangeString fills talk and colDat. Each talk entry takes one strHeight-square cell
		// in a 10-column grid, so entry 13 sits in column 3 of row 1, and colDat[i] sets its
		// colour.
		getChangeString(text);
		int count = 10;
		for (int i = 0; i < talk.length; i++) {
			Tools.addString((byte) 4, talk[i], x + (i % count) * strHeight, y + 10 + strHeight / 2 + (i / count)
					* strHeight, Graphics.LEFT | Graphics.BOTTOM, getColor(colDat[i]), 1);
		}
	}

	// yes 为真时画底框
	public void drawUiInfo(int x, int y, int type, int num, boolean yes, int dl) {
		if (yes) {
			// The optional 88x18 box is centred on x.
			drawRoundrect(1, x - 44, y, 88, 18, 0, 0x436b73, dl);
		}
		Tools.addImage(263, x - 36, y + 3, 0, type * 12 + 36, 41, 12, 20, (byte) 0, dl);
		// The number is moved right 8 pixels for each position that getSeat(num) falls short of 3.
		Tools.drawnum(num, 274, 0, x + 7 + (3 - Tools.getSeat(num)) * 8, y + 9 + 4, 8, 7, 0, 3, dl);
		if (gameStatus == 30) {
			Tools.addImage(274, x + 7 + 24, y + 9 + 4, 80, 0, 8, 7, Graphics.BOTTOM | Graphics.LEFT, (byte) 0, dl);
		}
	}

	private void drawMainMenu(int x, int y, int dl) {
		drawMenuBG();
		drawMenuPanel(x, y, true, dl);
		// Menu slot i shows row motion[i] of image 277; row 5 is skipped and rows 7 and 6 come in
		// that order. The selected slot is drawn again through drawTitle.
		byte[] motion = { 0, 1, 2, 3, 4, 7, 6 };
		for (int i = 0; i < motion.length; i++) {
			Tools.addImage(277, x + 20, y + 39 + 32 * i, 0, motion[i] * 21, 39, 21, 20, (byte) 0, dl);
		}
		drawTitle(x + 20, y + 39 + 32 * mainMenuIndex, motion[mainMenuIndex], dl);
		for (int i = 0; i < engine.roleTeam.length; i++) {
			drawMainRoleValue(x + 78, y + 11 + i * 93, engine.role[engine.roleTeam[i]], dl);
		}
		drawMoney(x + 120 - 44, y + 320 - 25, dl);
		drawKeyStr(0, 1, false);
	}

	void drawMenuPanel(int x, int y, boolean isMain, int dl) {
		// The screen is built from two 120-pixel halves. Only the left half changes for the main
		// menu, and overlay 270 is mirrored for the right half.
		Tools.addImage(isMain ? 268 : 269, x, y, Graphics.TOP | Graphics.LEFT, (byte) 0, dl);
		Tools.addImage(269, x + 120, y, Graphics.TOP | Graphics.LEFT, (byte) 0, dl);
		Tools.addImage(270, x, y, 20, (byte) 0, dl);
		Tools.addImage(270, x + 120, y, 20, (byte) 1, dl);
	}

	void drawMainRoleValue(int x, int y, Fighter r, int drawLevel) {
		drawHeadBoxV(x, y, r, drawLevel);
		Tools.addImage(263, x + 94, y + 5, 41, 36, 30, 14, 20, (byte) 0, drawLevel);
		Tools.drawnum(r.level, 265, 0, x + 128, y + 6 + 12, 11, 12, 0, 3, drawLevel);
		drawValueNumAndLine(r, x + 91, y + 27, drawLevel);
		// The experience bar is shown only in statuses 29 and 31.
		if (gameStatus == 29 || (gameStatus == 31)) {
			drawExpNumAndLine(x + 1, y + 78, r, drawLevel);
		}
	}

	private void drawHeadBoxV(int x, int y, Fighter r, int dl) {
		drawRoleHead(x, y, r.type, dl);
		Tools.addImage(262, x, y, 20, (byte) 0, dl);
		for (int i = 0; i < r.name.length(); i++) {
			// Name glyphs come from the column of image 273 for r.type, one 19-pixel cell per
			// character, stacked downward. A three-character name starts at y + 9 and any other
			// length at y + 26.
			Tools.addImage(273, x + 63, y + (r.name.length() == 3 ? 9 : 26) + i * 19, r.type * 22, i * 19, 22, 19,
					20, (byte) 0, dl);
		}
	}

	void drawRoleHead(int x, int y, int roleType, int dl) {
		Tools.addRect((byte) 1, x + 7, y + 7, 76, 64, true, 20, 0x13952, dl);
		
		// Only role types 0 to 3 get a portrait. Each uses its own image and crop origin for a
		// 74x62 cut, and type 1 is mirrored.
		if ((roleType >= 0) && (roleType <= 3)) {
			short img = 0;
			byte[] headPos = null;
			switch (roleType) {
			case 0:
				img = 135;
				headPos = new byte[] { 26, 28 };
				break;
			case 1:
				img = 137;
				headPos = new byte[] { 25, 22 };
				break;
			case 2:
				img = 138;
				headPos = new byte[] { 43, 25 };
				break;
			case 3:
				img = 139;
				headPos = new byte[] { 44, 17 };
				break;
			}
			Tools.addImage(img, x + 8, y + 8, headPos[0], headPos[1], 74, 62, 20, roleType != 1 ? (byte) 0
					: (byte) 1, dl);
		}

	}

	void drawValueNumAndLine(Fighter f, int x, int y, int dl) {
		for (int i = 0; i < 3; i++) {
			Tools.addImage(266, x, y + 17 * i, 0, i * 13, 64, 13, 20, (byte) 0, dl);
			// The slash cell goes one level above so it sits over the row label.
			Tools.addImage(267, x + 28, y - 2 + 17 * i, 60, 0, 6, 7, 20, (byte) 0, dl + 1);
		}
		// Bars are scaled to 50 pixels: 30 of 120 HP gives 12. HP always shows at least 1 pixel,
		// while MP and EP at 0 show no bar.
		Tools.addImage(266, x + 7, y + 3, 0, 39, Math.max(1, f.hp * 50 / f.hp_max), 7, 20, (byte) 0, dl);
		Tools.addImage(266, x + 7, y + 3 + 17, 0, 46, f.mp == 0 ? 0 : Math.max(1, (f.mp * 50) / f.mp_max), 7, 20,
				(byte) 0, dl);
		Tools.addImage(266, x + 7, y + 3 + 34, 0, 53, f.ep == 0 ? 0 : Math.max(1, (f.ep * 50) / f.ep_max), 7, 20,
				(byte) 0, dl);

		Tools.drawnum(f.hp, 267, 0, x + 23, y - 2 + 7, 6, 7, -1, 1, dl);
		Tools.drawnum(f.hp_max, 267, 0, x + 23 + 10, y - 2 + 7, 6, 7, -1, 3, dl);
		Tools.drawnum(f.mp, 267, 0, x + 23, y - 2 + 7 + 17, 6, 7, -1, 1, dl);
		Tools.drawnum(f.mp_max, 267, 0, x + 23 + 10, y - 2 + 7 + 17, 6, 7, -1, 3, dl);
		Tools.drawnum(f.ep, 267, 0, x + 23, y - 2 + 7 + 34, 6, 7, -1, 1, dl);
		Tools.drawnum(f.ep_max, 267, 0, x + 23 + 10, y - 2 + 7 + 34, 6, 7, -1, 3, dl);

	}

	void drawExpNumAndLine(int x, int y, Fighter r, int drawLevel) {
		drawExpLine(x, y, r.exp, r.exp_max, drawLevel);
		Tools.drawnum(r.exp, 267, 0, x + 46 + 23, y - 2 + 7, 6, 7, -1, 1, drawLevel);
		Tools.addImage(267, x + 46 + 28, y - 2, 60, 0, 6, 7, 20, (byte) 0, drawLevel + 1);
		Tools.drawnum(r.exp_max, 267, 0, x + 44 + 35, y - 2 + 7, 6, 7, -1, 3, drawLevel);

	}

	public void drawExpLine(int x, int y, int base, int value, int dl) {
		Tools.addImage(261, x, y, 0, 0, 77, 13, 20, (byte) 0, dl);
		Tools.addImage(261, x + 77, y, 0, 0, 77, 13, 20, (byte) 1, dl);
		// base is the current amount and value the maximum, filling a 140-pixel bar in two
		// 70-pixel halves. For 75 of 100: 75*140/100 = 105, so 70 in the left half and 35 in the
		// right. A nonzero amount below value/140 still shows 1 pixel.
		Tools.addImage(261, x + 7, y + 3, 0, 13, base != 0 && (base * 140 < value) ? 1 : Math.min((base * 140) / value,
				70), 7, 20, (byte) 0, dl);
		Tools.addImage(261, x + 7 + 70, y + 3, 0, 13, base <= value / 2 ? 0 : Math.min((base * 140) / value, 140) - 70,
				7, 20, (byte) 0, dl);
	}

	
}
