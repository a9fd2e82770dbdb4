/*
 * Draws the equipment, enchanting and talent menu screens by passing images and strings to
 * Tools.addImage and Tools.addString with a draw level. The equipped-slot list, the replacement
 * list and the oil list share the cursor fields roleEquIndex, equReplaceIndex and rowIndex. Stat
 * previews compute a per-stat delta: drawCompareArrow picks the arrow from its sign, and
 * drawCompareNum draws the resulting total. The talent screen reads talentIndexArray by fighter
 * type, places icons on a grid and greys out any talent that canClick_Tal rejects. The shared
 * gameStatus decides which parts appear, and gameTime drives the blink and selection animations.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class MyGameCanvas extends Canvas {

	/**
	 * Fixed once at class initialisation; drawTalentInfo uses half of it to centre each wrapped
	 * text line vertically.
	 */
	public static int strHeight = FONT_SMALL.getHeight();

	/**
	 * Shared screen state; this code checks the values 19, 38, 40 and 41 and passes 36 to setST
	 * once enchanting ends.
	 */
	static byte gameStatus = -5;
	/**
	 * Frame counter for the enchant progress bar; drawEquipmentDateIng increments it on every
	 * call.
	 */
	static int index = 0;
	/**
	 * Frame counter used modulo 6 for the selection frame and as gameTime / 4 % 2 for the prompt
	 * blink.
	 */
	public static int gameTime = 0;
	GameEngine engine;

	/**
	 * Clip rectangles {x, y, w, h}, seven 16x16 cells stepping 16 px along the top row of the bar
	 * image, passed to every drawBar call.
	 */
	byte[][] barData = new byte[][]{{0, 0, 16, 16}, {16, 0, 16, 16}, {32, 0, 16, 16}, {48, 0, 16, 16},
	{64, 0, 16, 16}, {80, 0, 16, 16}, {96, 0, 16, 16},};

	/**
	 * equReplaceIndex is the absolute index in the replacement or oil list, and rowIndex is the
	 * cursor's row inside the visible window, so the window starts at equReplaceIndex - rowIndex.
	 */
	byte roleEquIndex/*装备下标*/, equReplaceIndex/*更换装备下标*/, rowIndex;
	byte skillIndex;
	/**
	 * Entries are byte arrays whose element 1 is an equip id (equipDataV) or an item id
	 * (oilDataV).
	 */
	Vector equipDataV, oilDataV;
	/**
	 * talentIndexArray[type][slot] holds a talent id, or -1 for an empty grid cell;
	 * talentPointGroup[slot] is {clickLevel, maxLevel}, and a clickLevel of -1 hides the level
	 * badge.
	 */
	byte[][] talentIndexArray, talentPointGroup;

	/**
	 * Draws one 21 px row per slot in r.itemData; the slot icon comes from column i*18 of image
	 * 260, an empty slot (id -1) shows "无", and the selected row gets a highlight and a brighter
	 * text colour.
	 */
	private void drawRoleEquName(int ix, int iy, Fighter r, int drawLevel) {
		int x = ix, y = iy;
		for (int i = 0; i < r.itemData.length; i++) {
			final byte id = r.itemData[i][0];
			if (roleEquIndex == i) {
				drawRoundrect(1, x, y + 21 * i, 103, 20, 21, 78654, drawLevel);
			}

			Tools.addImage(260, x + 2, y + 1 + i * 21, i * 18, 0, 18, 18, 20, (byte) 0, drawLevel);
			Tools.addString((byte) 4, id == -1 ? "无" : engine.equip[id].name, x + 20 + 41, y + 10 + i * 21, 33,
					roleEquIndex == i ? 13172478 : 6925726, drawLevel);
		}
	}

	private void drawEquReplaceName(int ix, int iy, Fighter r, int drawLevel) {
		// List index 0 is the unequip entry, so list index i maps to equipDataV element i-1, which
		// is why the end bound is size() rather than size()-1. For equReplaceIndex 5 and rowIndex
		// 2 with 10 entries, rows 3..6 are drawn, showing elements 2..5.
		int startInd = equReplaceIndex - rowIndex;
		int endInd = Math.min(startInd + 3, equipDataV.size());
		int x = ix, y = iy;
		if (gameStatus == 38) {
			drawRoundrect(1, x, y + 21 * rowIndex, 97, 20, 21, 78654, drawLevel);
		}

		for (int i = startInd; i <= endInd; i++) {
			if (i == 0) {
				Tools.addString((byte) 4, "卸下装备", x + 48, y + (i - startInd) * 21 + 10, 33,
						(gameStatus == 38 && equReplaceIndex == i) ? 13172478 : 6925726, drawLevel);
			} else {
				final byte[] temp = (byte[]) equipDataV.elementAt(i - 1);
				// Red marks equipment whose level is above the fighter's, and it takes priority
				// over the selection colour.
				Tools.addString((byte) 4, engine.equip[temp[1]].name, x + 48, y + (i - startInd) * 21 + 10, 33,
						(engine.equip[temp[1]].level > r.level) ? 16711680 : (gameStatus == 38 && equReplaceIndex == i)
						? 13172478 : 6925726, drawLevel);
			}
		}
	}

	private void drawOilName(int ix, int iy, int drawLevel) {
		int startInd = equReplaceIndex - rowIndex;
		// The oil list has no extra entry, so the inclusive bound is size()-1 and at most four
		// rows are drawn.
		int endInd = Math.min(startInd + 3, oilDataV.size() - 1);
		drawRoundrect(1, ix, iy + 21 * rowIndex, 97, 20, 21, 78654, drawLevel);
		for (int i = startInd; i <= endInd; i++) {
			final byte[] temp = (byte[]) oilDataV.elementAt(i);
			Tools.addString((byte) 4, engine.item[temp[1]].name, ix + 48, iy + (i - startInd) * 21 + 10, 33,
					(equReplaceIndex == i) ? 13172478 : 6925726, drawLevel);
		}
	}

	/**
	 * Previews unequipping the selected slot: each delta is the negative of the item's bonus, so a
	 * positive bonus shows a falling arrow and a lower total. An empty slot draws nothing.
	 */
	private void drawCompareFiveArrow(int ix, int iy, Fighter f, int drawLevel) {
		if (f.itemData[roleEquIndex][0] == -1) {
			return;
		}
		final byte id = f.itemData[roleEquIndex][0];
		int x = ix, y = iy;

		drawCompareArrow(x, y, engine.equip[id].ass == 0 ? 0 : (engine.equip[id].ass > 0) ? -1 : 1, drawLevel);
		drawCompareArrow(x + 42, y, engine.equip[id].def == 0 ? 0 : (engine.equip[id].def > 0) ? -1 : 1, drawLevel);
		drawCompareArrow(x + 84, y, engine.equip[id].mag == 0 ? 0 : (engine.equip[id].mag > 0) ? -1 : 1, drawLevel);
		drawCompareArrow(x + 126, y, engine.equip[id].speed == 0 ? 0 : (engine.equip[id].speed > 0) ? -1 : 1, drawLevel);
		drawCompareArrow(x + 168, y, engine.equip[id].luck == 0 ? 0 : (engine.equip[id].luck > 0) ? -1 : 1, drawLevel);

		drawCompareNum(x - 3, y + 22, f.ass, 0 - engine.equip[id].ass);
		drawCompareNum(x + 39, y + 22, f.def, 0 - engine.equip[id].def);
		drawCompareNum(x + 81, y + 22, f.mag, 0 - engine.equip[id].mag);
		drawCompareNum(x + 123, y + 22, f.speed, 0 - engine.equip[id].speed);
		drawCompareNum(x + 165, y + 22, f.luck, 0 - engine.equip[id].luck);
	}

	/**
	 * data1 is the selected equipped slot, where element 0 is the worn id or -1, and data2 is a
	 * list entry whose element 1 is the candidate id. Items of type 6 get no comparison. Each
	 * delta is candidate minus worn, or the candidate's full value when the slot is empty; for
	 * example, candidate ass 12 against worn ass 8 gives +4, an upward arrow and f.ass+4.
	 */
	private void drawEuqipCompare(int ix, int iy, byte[] data1, byte[] data2, int drawLevel) {
		int x = ix, y = iy;
		final byte type = engine.equip[data2[1]].type;
		final byte id = data1[0];
		if (type == 6) {
			return;
		}
		final Fighter f = engine.role[engine.roleTeam[engine.roleIndex]];
		int tmp = engine.equip[data2[1]].ass - (id == -1 ? 0 : engine.equip[id].ass);
		tmp = (id == -1) ? engine.equip[data2[1]].ass : tmp;
		drawCompareArrow(x, y, tmp, drawLevel);
		drawCompareNum(x - 3, y + 22, f.ass, (id == -1) ? engine.equip[data2[1]].ass : tmp);

		tmp = engine.equip[data2[1]].def - (id == -1 ? 0 : engine.equip[id].def);
		tmp = (id == -1) ? engine.equip[data2[1]].def : tmp;
		drawCompareArrow(x + 42, y, tmp, drawLevel);
		drawCompareNum(x + 39, y + 22, f.def, (id == -1) ? engine.equip[data2[1]].def : tmp);

		tmp = engine.equip[data2[1]].mag - (id == -1 ? 0 : engine.equip[id].mag);
		tmp = (id == -1) ? engine.equip[data2[1]].mag : tmp;
		drawCompareArrow(x + 84, y, tmp, drawLevel);
		drawCompareNum(x + 81, y + 22, f.mag, (id == -1) ? engine.equip[data2[1]].mag : tmp);

		tmp = engine.equip[data2[1]].speed - (id == -1 ? 0 : engine.equip[id].speed);
		tmp = (id == -1) ? engine.equip[data2[1]].speed : tmp;
		drawCompareArrow(x + 126, y, tmp, drawLevel);
		drawCompareNum(x + 123, y + 22, f.speed, (id == -1) ? engine.equip[data2[1]].speed : tmp);

		tmp = engine.equip[data2[1]].luck - (id == -1 ? 0 : engine.equip[id].luck);
		tmp = (id == -1) ? engine.equip[data2[1]].luck : tmp;
		drawCompareArrow(x + 168, y, tmp, drawLevel);
		drawCompareNum(x + 165, y + 22, f.luck, (id == -1) ? engine.equip[data2[1]].luck : tmp);
	}

	/**
	 * Only the sign of type matters: a positive value uses clip x 7 at y, a negative value uses
	 * clip x 0 drawn 4 px lower, and zero draws nothing.
	 */
	private void drawCompareArrow(int x, int y, int type, int drawLevel) {
		if (type == 0) {
			return;
		}

		Tools.addImage(255, x, y + (type > 0 ? 0 : 4), type < 0 ? 0 : 7, 16, 7,
				9, 20, (byte) 0, drawLevel);
	}

	/**
	 * Style 2 is a gain, 1 a loss and 0 no change; the number drawn is the total after the change,
	 * not the delta.
	 */
	private void drawCompareNum(int x, int y, int fValue, int addNum) {
		byte numType = 0;
		if (addNum > 0) {
			numType = 2;
		} else if (addNum < 0) {
			numType = 1;
		} else {
			numType = 0;
		}
		Tools.drawnum(fValue + addNum, 274, numType, x, y, 8, 7, 0, 1, 5);
	}

	/**
	 * Confirmation box of 170x70 centred at (x+120, y+160), with the two 54x24 button images
	 * anchored to its bottom corners. The selected slot must be filled, because its id is used
	 * directly as an index into engine.equip.
	 */
	private void drawEquipmentDateSure(int x, int y, int drawLevel) {
		x += 120;
		y += 160;
		drawBar((short) 257, barData, x - 85, y - 35, 170, 70, 4352884, drawLevel, false);
		Tools.addImage(256, x - 85 + 3, y + 35 - 3, 0, 0, 54, 24, 20 + 16, (byte) 0, drawLevel);
		Tools.addImage(256, x + 85 - 3 - 54, y + 35 - 3, 54, 0, 54, 24, 20 + 16, (byte) 0, drawLevel);

		final String equipName = engine.equip[engine.role[engine.roleTeam[engine.roleIndex]].itemData[roleEquIndex][0]].name;
		final byte[] tmp = (byte[]) oilDataV.elementAt(equReplaceIndex);
		final String oilName = engine.item[tmp[1]].name;

		Tools.addString((byte) 4, "确定要为" + equipName, x, y - 35 + 12, 33, 13238271, drawLevel);
		Tools.addString((byte) 4, "附魔:", x - 30, y - 35 + 12 + 20, 33, 13238271, drawLevel);
		Tools.addString((byte) 4, oilName, x + 30, y - 35 + 12 + 20, 33, 16777104, drawLevel);
	}

	/**
	 * On calls 1 to 30 it draws the progress bar filled to index/30; on the 31st call it applies
	 * the oil, switches the state to 36 and resets the list cursors.
	 */
	private void drawEquipmentDateIng(int ix, int iy, int drawLevel) {
		int x = ix, y = iy;
		if (++index <= 30) {
			drawBar((short) 257, barData, x + 120 - 85, y + 160 + 20 - 50, 170, 50, 4352884, 1, false);
			Tools.addString((byte) 4, "附魔中", x + 120, y + 160 + 20 - 50 + 15, 33, 16777215, 1);
			drawExpLine(x + 43, y + 160, index, 30, 1);
		} else {
			// useOil reads equReplaceIndex, so the cursor must be reset only after this call.
			useOil(engine.role[engine.roleTeam[engine.roleIndex]], equReplaceIndex);
			setST((byte) 36);
			equReplaceIndex = 0;
			rowIndex = 0;
		}
	}

	void drawTalent(Fighter r, int x, int y, int drawLevel) {
		drawMenuBG();
		drawMenuPanel(x, y, false, 1);
		drawTitle(x + 20, y + 7, 3, 1);
		drawRoleSelect(x + 78, y, r, 1);
		drawTalentPanel(x + 2, y + 47 + 15, 1);
		drawTalentIcon(x + 3, y + 47 + 15, 78, 152, r, 1);
		drawTalentInfo(x + 10, y + 47 + 182, r, 1);
		// The talent point total comes from the static GameEngine.talentPoint.
		drawUiInfo(x + 240 - 44, y + 47 + 15 - 19, 0, GameEngine.talentPoint, false, 1);
		drawUiInfo1(x + 240 / 2, y + 320 - 25, 1);
		drawKeyStr(0, 1, false);
	}

	void drawRoleSelect(int x, int y, Fighter r, int drawLevel) {
		int sx = 18, sy = 10;
		Tools.addImage(272, x + sx, y + sy, 0, 0, 60, 30, 20, (byte) 0, drawLevel);
		Tools.addImage(272, x + sx + 60, y + sy, 0, 0, 60, 30, 20, (byte) 1, drawLevel);
		// The arrows for switching character appear only when the team has more than one member
		// and the state is 40.
		if (engine.roleTeam.length > 1 && gameStatus == 40) {
			drawMenuArrow(x + sx - 11, y + sy + 7, 3, 1);
			drawMenuArrow(x + sx + 112, y + sy + 7, 1, 1);
		}

		// Each name character is a 22x19 glyph from image 273, in column r.type*22 and row i*19;
		// three-character names start 8 px in, and other lengths start 21 px in.
		for (int i = 0; i < r.name.length(); i++) {
			Tools.addImage(273, x + sx + 14 + (r.name.length() == 3 ? 8 : 21) + i * 27, y + sy + 5,
					r.type * 22, i * 19, 22, 19, 20, (byte) 0, drawLevel);
		}
	}

	void drawTalentPanel(int x, int y, int drawLevel) {
		drawBar((short) 257, barData, x, y, 236, 231, 4352884, 1, false);
		drawBarLine(x, y + 231 - 74, 236, false, 1);
		drawBarLine(x + 78 - 8, y, 166, true, 1);
		drawBarLine(x + 156 - 8, y, 166, true, 1);
		for (int i = 0; i < 3; i++) {
			Tools.addRect((byte) 1, x + 7 + i * 78, y + 10, 66, 149, true, 20, 0x4B5E, 1);
		}
	}

	void drawTalentIcon(int x, int y, int w, int h, Fighter r, int drawLevel) {
		short img = 0;
		for (int i = 0; i < talentIndexArray[r.type].length; i++) {
			if (talentIndexArray[r.type][i] != -1) {
				final byte iconIndex = engine.tal[talentIndexArray[r.type][i]].iconIndex;
				// The tens digit of iconIndex picks the sheet and the units digit picks a 23 px
				// row; for example, 23 selects sheet 282 with clipY 69.
				switch (iconIndex / 10) {
					case 0:
						img = 280;
						break;
					case 1:
						img = 281;
						break;
					case 2:
						img = 282;
						break;
					case 3:
						img = 283;
						break;
					case 4:
						img = 279;
						break;
				}
				final int iconId = (byte) (iconIndex - (iconIndex / 10) * 10);
				final int clipY = iconId * 23;
				// Slot i takes row i%4 (h/4 apart), half-column (i/4)%2 and column i/8. With w 78
				// and h 152, slot 5 is placed at sx 47 and sy 54.
				final int sx = 8 + (i / 4) % 2 * w / 2 + (i / 8) * w;
				final int sy = 16 + i % 4 * h / 4;
				final byte talId = talentIndexArray[r.type][i];

				final boolean canClick = canClick_Tal(r, talId);
				// Locked talents use the second 23 px column of the sheet.
				drawOneSkillIcon(x + sx, y + sy, canClick ? 0 : 23, clipY, img, drawLevel);
				drawNeedTalArrow(x + sx, y + sy, r, i, drawLevel);
				drawSkillIconSel(x + sx, y + sy, i == skillIndex, drawLevel);
				if (canClick) {
					drawTalentCurLevel(x + sx + 23, y + sy + 23, i, talId, r, drawLevel);
				}
			}
		}
	}

	void drawOneSkillIcon(int x, int y, int clipX, int clipY, short img, int drawLevel) {
		Tools.addImage(img, x, y, clipX, clipY, 23, 23, 20, (byte) 0, drawLevel);
	}

	/**
	 * A needTal of 100 means there is no prerequisite. The arrow shape depends on how many slots
	 * ahead of its prerequisite this talent sits: 1 gives a short vertical arrow, 2 a tall one and
	 * 4 a horizontal arrow from the left. Any other distance, including a prerequisite that is not
	 * found (-1), draws nothing.
	 */
	void drawNeedTalArrow(int x, int y, Fighter r, int curTalInd, int drawLevel) {
		final byte talId = talentIndexArray[r.type][curTalInd];
		final byte needTalentId = engine.tal[talId].needTal;
		if (needTalentId == 100) {
			return;
		}
		byte needTalInd = getTalIndByTalentIndexArray(r, needTalentId);
		if (curTalInd - needTalInd == 1) {
			Tools.addImage(278, x + 7, y - 1, 9, 0, 9, 13, 20 + 16, (byte) 0, drawLevel);
		} else if (curTalInd - needTalInd == 2) {
			Tools.addImage(278, x + 7, y - 1, 0, 0, 9, 51, 20 + 16, (byte) 0, drawLevel);
		} else if (curTalInd - needTalInd == 4) {
			Tools.addImage(278, x - 1 - 13, y + 7, 9, 13, 13, 9, 20, (byte) 0, drawLevel);
		}
	}

	void drawSkillIconSel(int x, int y, boolean yes, int drawLevel) {
		if (gameStatus == 40) {
			return;
		}
		byte[] motion = new byte[]{0, 0, 1, 1, 2, 2};
		// Each animation frame lasts two game ticks (0,0,1,1,2,2); it is held on frame 0 when the
		// state is 19 and battle.curSt is 5.
		byte curInd = motion[gameTime % 6];
		if (gameStatus == 19 && engine.battle.curSt == 5) {
			curInd = 0;
		}
		if (yes) {
			Tools.addImage(284, x + 1, y + 1, curInd * 21, 0, 21, 21, 20, (byte) 0, drawLevel);
		}
	}

	void drawTalentCurLevel(int x, int y, int curTalInd, int talId, Fighter r, int drawLevel) {
		final byte clickLevel = talentPointGroup[curTalInd][0];
		final byte maxLevel = talentPointGroup[curTalInd][1];
		if (clickLevel == -1) {
			return;
		}

		final byte curLevel = getCurLevelByTalId(r, talId);
		drawRoundrect(1, x - 12, y - 9, 16, 9, 0, 0, drawLevel);
		// Digits are 6x7 cells of image 267. The clicked level uses row 0 when it equals the
		// current level and row 7 otherwise, and clip x 60 is the separator before the max level.
		Tools.addImage(267, x - 11, y - 1, clickLevel * 6, clickLevel == curLevel ? 0 : 7, 6, 7, 20 + 16, (byte) 0, drawLevel);
		Tools.addImage(267, x - 8, y - 1, 60, 0, 6, 7, 20 + 16, (byte) 0, drawLevel);
		Tools.addImage(267, x - 3, y - 1, maxLevel * 6, 0, 6, 7, 20 + 16, (byte) 0, drawLevel);
	}

	void drawTalentInfo(int x, int y, Fighter r, int drawLevel) {
		if (gameStatus == 40) {
			return;
		}
		final int talentId = talentIndexArray[r.type][skillIndex];
		// Name and introduction are split by changeString with 11 and drawn 20 px apart.
		String[] info = changeString(engine.tal[talentId].name + "：" + engine.tal[talentId].introduction, 11);
		for (int i = 0; i < info.length; i++) {
			Tools.addString((byte) 4, info[i], x, y + 10 + strHeight / 2 + i * 20, 36,
					13238271, drawLevel);
		}
	}

	/**
	 * Shown only in state 41; every 4 ticks it switches between the two 84x12 strips of image 264.
	 */
	public void drawUiInfo1(int x, int y, int drawLevel) {
		if (gameStatus != 41) {
			return;
		}
		drawRoundrect(1, x - 44, y, 88, 18, 0, 4418419, drawLevel);
		if (gameTime / 4 % 2 == 1) {
			Tools.addImage(264, x - 42, y + 3, 0, 0, 84, 12, 20, (byte) 0, drawLevel);
		} else {
			Tools.addImage(264, x - 42, y + 3, 0, 12, 84, 12, 20, (byte) 0, drawLevel);
		}
	}

	/**
	 * 检查是否能点击这个天赋
	 */
	boolean canClick_Tal(Fighter r, byte talId) {
		// The prerequisite is checked only when needTal is not 100 and before the level check;
		// both branches require the level check.
		final byte needTalentId = engine.tal[talId].needTal;
		if (needTalentId != 100) {
			if (!engine.checkNeedLevel(r, needTalentId)) {
				return false;
			}
			if (!engine.checkRoleLevel(r, engine.tal[talId].needLevel)) {
				return false;
			}
		} else {
			if (!engine.checkRoleLevel(r, engine.tal[talId].needLevel)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Linear search over the fighter type's slots: the first match wins, and -1 is returned when
	 * there is no match.
	 */
	byte getTalIndByTalentIndexArray(Fighter r, byte id) {
		for (int i = 0; i < talentIndexArray[r.type].length; i++) {
			if (talentIndexArray[r.type][i] == id) {
				return (byte) i;
			}
		}
		return -1;
	}
}
