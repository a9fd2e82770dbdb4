/*
 * Builds the game's menu screens for a fighter: the quality (stats and skills) page, the bag page
 * with its tabs and scrolling list, and the equipment page. Each draw method hands images, strings
 * and numbers to Tools with a layer argument dl, and larger screens are composed from smaller
 * helpers that share this canvas's cursor fields (itemIndex, rowIndex, subTitleIndex,
 * equReplaceIndex and the like). Those fields decide which tab, row or replacement option is drawn
 * highlighted. The equipment page branches on the static gameStatus to show slot browsing, option
 * choice, replacement choice or oil choice.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MyGameCanvas extends Canvas{
	GameEngine engine;
	/**
	 * Status page for fighter r: base stats, five stat tiles with values, the skill grid in two
	 * columns, the decoration beside it, and left/right arrows only when the team has more than
	 * one member.
	 */
	private void drawQuality(int x, int y, Fighter r) {
		drawMenuBG();
		drawMenuPanel(x, y, false,1);
		drawTitle(x + 20, y + 7, 0, 1);
		drawMainRoleValue(x + 44, y + 35, r,1);
		drawValueTile(x + 16, y + 128,1);
		drawValueTileNum(x + 16, y + 128, r, 1);
		drawBar((short) 257, barData, x + 2, y + 165, 236, 128, 4352884,1,false);
		drawRoundrect(4, x + 10, y + 172, 108, 23, 25, 78654, 2);
		drawRoundrect(4, x + 120 + 2, y + 172, 108, 23, 25, 78654, 2);
		drawQualityDec(4, x + 111, y + 174, 25 ,2);
		drawViewIcon(x + 10, y + 172, 112, 25, r,2);
		if (GameEngine.roleTeam.length > 1) {
			drawMenuArrow(x + 14, y + 67, 3, 1);
			drawMenuArrow(x + 240 - 35, y + 67, 1,1);
		}
		drawKeyStr(-1, 1,false);

	}
	/**
	 * 画潜能加值五角图
	 * @param x
	 * @param y
	 * @param dl 画图层
	 */
	private void drawValueTile(int x, int y,int dl) {
		// Five tiles spaced 42 pixels apart; the second image takes source x 20*i, so each tile
		// shows its own 20x13 symbol, e.g. i=2 uses source x 40 and is drawn at x+90.
		for (int i = 0; i < 5; i++) {
			Tools.addImage(288, x + 42 * i, y, 20, (byte) 0,dl);
			Tools.addImage(287, x + 6 + 42 * i, y + 6, 20 * i, 0, 20, 13, 20, (byte) 0,dl);
		}
	}
	/**
	 * 画潜能值对应的图
	 * @param x
	 * @param y
	 * @param r 玩家
	 */
	private void drawValueTileNum(int x, int y, Fighter r,int dl) {
		// Values line up with the tiles from drawValueTile: column k sits at x+25+42*k, in the
		// order ass, def, mag, speed, luck.
		Tools.drawnum(r.ass, 274, 0, x + 25 + 0 * 42, y + 28, 8, 7,
				0, 1,dl);
		Tools.drawnum(r.def, 274, 0, x + 25 + 42, y + 28, 8, 7,
				0, 1,dl);
		Tools.drawnum(r.mag, 274, 0, x + 25 + 42 * 2, y + 28, 8, 7,
				0, 1,dl);
		Tools.drawnum(r.speed, 274, 0, x + 25 + 42 * 3, y + 28, 8, 7,
				0, 1,dl);
		Tools.drawnum(r.luck, 274, 0, x + 25 + 42 * 4, y + 28, 8, 7,
				0, 1,dl);
	}
	/**
	 * 画左右三角图标
	 * @param num 数量
	 * @param x 
	 * @param y
	 * @param space 间距
	 * @param dl
	 */
	private void drawQualityDec(int num, int x, int y, int space,int dl) {
		// Each row draws a pair of markers 112 pixels apart, stepping down by space; drawQuality
		// calls it with 4 rows and a 25-pixel step.
		for (int i = 0; i < num; i++) {
			Tools.addImage(259, x, y + i * space, 0, 0, 6, 19, 20, (byte) 0,dl);
			Tools.addImage(259, x + 112, y + i * space, 0, 0, 6, 19, 20, (byte) 0,dl);
		}
	}
	/**
	 * 画主角是否可用技能
	 * @param x
	 * @param y
	 * @param spaceW 列间距
	 * @param spaceH 行间距
	 * @param r 玩家
	 * @param dl
	 */
	public void drawViewIcon(int x, int y, int spaceW, int spaceH, Fighter r,int dl) {
		// Skills fill two columns: even i goes to the left column and odd i goes to the right one
		// at x+spaceW, with row i/2; e.g. i=3 lands at (x+spaceW, y+spaceH). A null skillData
		// draws nothing.
		for (int i = 0; r.skillData != null && i < r.skillData.length; i++) {
			byte iconId = GameEngine.sk[r.skillData[i]].skillIcon;
			drawViewIcon(x + (i % 2 == 0 ? 0 : spaceW), y + (i / 2) * spaceH,
					iconId, true,dl);
			// The name starts after the 23-pixel icon and centres a width of 4*strHeight inside 85
			// pixels; vertically it is centred in the 23-pixel row.
			drawSkillName(x + (i % 2 == 0 ? 0 : spaceW) + 23+ (85 - 4 * strHeight)/2,
					y + (i / 2) * spaceH + (23 - strHeight)/2,
					GameEngine.sk[ r.skillData[i]].name, true,dl);
		}
	}
	/**
	 * 画技能icon
	 * @param x
	 * @param y
	 * @param iconId
	 * @param canUse 是否可用
	 */
	void drawViewIcon(int x, int y, int iconId, boolean canUse,int dl) {
		short img = 0;
		// The tens digit picks the sheet (0..3 map to 280..283) and the units digit picks the
		// 23-pixel row. For example, iconId 27 uses sheet 282 at source y 161. An iconId of 40 or
		// more leaves img at 0.
		byte iconType = (byte) (iconId / 10);
		switch (iconType) {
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
		}
		byte iconIndex = (byte) (iconId - iconType * 10);
		// canUse selects source column 0, while the unusable variant is taken from column 23.
		Tools.addImage(img, x, y, canUse ? 0 : 23, iconIndex * 23, 23, 23, 20, (byte) 0,dl);
	}
/**
 * 画技能名字
 * @param x
 * @param y
 * @param name 名字
 * @param canUse
 * @param dl
 */
	void drawSkillName(int x, int y, String name, boolean canUse,int dl) {
		Tools.addString((byte) 4, name, x, y, 20, canUse?12976124:10066329, dl);
	}
	/**
	 * Layout uses this height to centre text in the skill grid and bag rows.
	 */
	public static int strHeight = FONT_SMALL.getHeight();// 字体高度
	/**
	 * Shared across instances; drawEquipment reads values 36 to 39 from it to choose which
	 * equipment sub-state to draw.
	 */
	static byte gameStatus = -5;
	/**
	 * Seven 16x16 source rectangles taken from one strip, passed to every drawBar call as its
	 * piece layout.
	 */
	byte[][] barData = { 
			{ 0, 0, 16, 16 }, 
			{ 16, 0, 16, 16 },
			{ 32, 0, 16, 16 },
			{ 48, 0, 16, 16 }, 
			{ 64, 0, 16, 16 },
			{ 80, 0, 16, 16 }, 
			{ 96, 0, 16, 16 }, 
	};
	byte infoRow;

	/**
	 * Displayed prices are price*pricePro/100 cast to short; at 100 the price is unchanged, and at
	 * 50 a price of 250 shows 125.
	 */
	static int pricePro = 100;// 出售价，按原价%

	Vector equipDataV;

	Vector oilDataV;

	/**
	 * Indexed by the id byte stored in taskItemBag entries; taskItemInfo is a parallel array and
	 * must keep the same order and length.
	 */
	static String[] taskItem = {
			"红鲤",// 0
			"天竺黄",// 1
			"木屑",// 2
			"硝石",// 3
			"硫磺",// 4
			"月境秘药",// 5
			"《新修本草》",// 6
			"《难经》",// 7
			"《神龙方》",// 8
			"龙牙草",// 9
			"岩鳞",// 10
			"沙参",// 11
			"茶道会请柬",// 12
			"破旧的琵琶",// 13
			"一块翡翠",// 14
			"巨大车前草",// 15
			"平气散",// 16
			"时令大补汤",// 17
	};

	static String[] taskItemInfo = { 
			"解毒上佳药引，为段芸解毒用",
			"清热解毒上佳药材，为段芸解毒用",
			"配制炸药的必须品",
			"配制炸药的必须品",
			"配制炸药的必须品",
			"神奇的丹药，传言可以打开月境之门",
			"医书，其中暗示如何用秘药进入月境之中",
			"医书，其中暗示了月境秘药的制作方法",
			"医书，其中暗示了月境的所在",
			"提神醒脑之良药，不宜过量使用",
			"配制月境秘药的必须品，神兽岩蛟身上的鳞片",
			"配制月境秘药的必须品，可遇不可求",
			"持者可以自由进出京都雅苑",
			"罗隐赠送给云雀的第一把琵琶",
			"如此大块并且质地均匀的翡翠实属罕见",
			"叶宽一尺，茎高三尺",
			"镇定安神，用于癫痫，狂躁焦虑症者",
			"乌鱼为主，加入田七何首乌等药材的滋补汤", };

	/**
	 * itemIndex is the absolute list position and rowIndex the visible row it occupies, so
	 * itemIndex-rowIndex is the first entry on screen.
	 */
	short itemIndex, itemMax;// 下标，最大
	byte subTitleIndex, subTitleNum;// 子标题下标
	byte ismIndex, ismIndexMax;// 小选单下标，最大值

	//装备
	byte roleEquIndex;// 装备栏位，下标
	byte equReplaceIndex;// 可替换装备，下标
	byte equOptionMax;// 可替换选项，最大值
	byte rowIndex;// 行指示
	byte skillIndex;
	boolean canPress;
	boolean isSave;
	byte selectRoleIndex;
	boolean isPress;

	/**
	 * 画子标题页签，当前页签较高
	 */
	public void drawSubTitle(int x, int y, int clipX, int clipY, int num, int dl) {
		// The tabs extend leftwards from x, since the first one starts num*38 pixels to its left.
		// The current tab uses source x 0 and height 26, the others source x 37 and height 23; its
		// label is taken 46 pixels further right in the label sheet.
		int sx = 0 - num * 38;
		for (int i = 0; i < num; i++) {
			Tools.addImage(286, x + sx + 38 * i, y, subTitleIndex == i ? 0 : 37, 0, 37,
					subTitleIndex == i ? 26 : 23, 20, (byte) 0,dl);
			Tools.addImage(285, x + sx + 38 * i + 7, y + 7, clipX + (subTitleIndex == i ? 46 : 0),
					clipY + i * 12, 23, 12, 20, (byte) 0,dl);
		}
	}

	/**
	 * drawType 0 draws the list and details from this canvas, 1 delegates them to the battle
	 * object, and 10 lists mix-book names instead.
	 */
	void drawItem(int x, int y,int drawType,int drawLevel) {
		drawMenuBG();
		drawMenuPanel(x, y, false,drawLevel);
		drawTitle(x + 20, y + 7, 1,drawLevel);
		drawItemPanel(x + 2, y + 47,drawLevel);
		drawItemDetails(x + 3, y + 47, drawType,drawLevel);
		drawMoney(x + 120 - 44, y + 160 - 25 + 160,drawLevel);
		drawKeyStr(0,1, false);
	}

	void drawItemPanel(int x, int y,int dl) {
		drawBar((short) 257, barData, x, y, 236, 246, 4352884,dl,false);
		drawBarLine(x, y + 246 - 74, 236, false,dl);
		drawSubTitle(x + 240 - 3, y - 23, 0, 0, subTitleNum,dl);
	}

	void drawItemDetails(int x, int y, int dt,int dl) {
		int w = 211;
		drawItemTitle(x + 7, y + 7, w,dl);
		drawItemArea(x + 7, y + 7 + 21, 7, w, dt,dl);
		if (dt == 0) {
			drawItemDetailsInfo(x + 7, y + 182,dl);
		} else if (dt == 1) {
			GameEngine.battle.drawItemDetailsInfo(x + 7, y + 182,dl);
		}
	}

	void drawItemTitle(int x, int y, int w,int dl) {
		drawRoundrect(1, x, y, w, 20, 21, 78654,dl);
		// The three headers sit at w/6, 5w/8 and 7w/8, the same column anchors that drawOneItemNPN
		// uses for name, price and count.
		Tools.addImage(263, x + w / 6 - 12, y + 4, 46, 0, 23, 12, 20, (byte) 0,dl);
		Tools.addImage(263, x + w * 5 / 8 - 12, y + 4, 46, 12, 23, 12, 20, (byte) 0,dl);
		Tools.addImage(263, x + w * 7 / 8 - 12, y + 4, 46, 24, 23, 12, 20, (byte) 0,dl);
	}

	void drawItemArea(int x, int y, int row, int w, int dt,int dl) {
		drawRoundrect(row, x, y, w, 20, 21, 19294,dl);
		// The highlight bar is drawn only when the list is non-empty, at the visible row rowIndex.
		if (itemMax != 0) {
			drawRoundrect(1, x, y + rowIndex * 21, w, 20, 21, 78654,dl);
		}
		drawScroll(x + w + 5, y + 6, itemIndex, itemMax, 6, row * 21 - 14,dl);
		if (dt == 0) {
			drawItemNamePriceNum(x, y, w, 21,dl);
		} else if (dt == 1) {
			GameEngine.battle.drawItemNamePriceNum(x, y, w, 21,dl);
		} else if (dt == 10) {
			drawMixBookName(x + w / 2, y + 10, 21,dl);
		}
	}

	/**
	 * 画出背包名字价格数量
	 */
	private void drawItemNamePriceNum(int x, int y, int w, int space,int dl) {
		int pri = 0, num = 0;

		// Shows at most seven entries from startInd. For example, itemIndex 9 with rowIndex 3
		// shows entries 6 to 12, clipped to the bag size.
		int startInd = itemIndex - rowIndex;
		int endInd = 0;
		if (subTitleIndex == 0 && !GameEngine.itemBag.isEmpty()) {
			endInd = Math.min(startInd+7, GameEngine.itemBag.size());
			for (int i = startInd; i < endInd; i++) {
				byte[] temp = (byte[]) GameEngine.itemBag.elementAt(i);
				num = temp[0];
				Item ite = GameEngine.item[temp[1]];
				pri = (short) (ite.price * pricePro / 100);
				drawOneItemNPN(x, y + (i - startInd) * space, w, ite.name, pri,num, i == itemIndex ,dl);
			}
		}
		if (subTitleIndex == 1 && !GameEngine.equBag.isEmpty()) {
			endInd = Math.min(startInd+7, GameEngine.equBag.size());
			for (int i = startInd; i < endInd; i++) {
				byte[] temp = (byte[]) GameEngine.equBag.elementAt(i);
				Equipment equ = GameEngine.equip[temp[1]];
				pri = (short) (equ.price * pricePro / 100);
				// Equipment entries always show a count of 1, whatever the stored byte holds.
				drawOneItemNPN(x, y + (i - startInd) * space, w, equ.name, pri, 1,i == itemIndex,dl);
			}
		} else if (subTitleIndex == 2 && !GameEngine.fishBag.isEmpty()) {
			endInd = Math.min(startInd+7, GameEngine.fishBag.size());
			for (int i = startInd; i < endInd; i++) {
				byte[] temp = (byte[]) GameEngine.fishBag.elementAt(i);
				num = temp[0];
				String name = GameData.rawName[temp[1]];
				pri = (short) (GameData.rawPrice[temp[1]] * pricePro / 100);
				drawOneItemNPN(x, y + (i - startInd) * space, w, name, pri, num, i == itemIndex,dl);
			}
		} else if (subTitleIndex == 3 && !GameEngine.taskItemBag.isEmpty()) {
			endInd = Math.min(startInd+7, GameEngine.taskItemBag.size());
			for (int i = startInd; i < endInd; i++) {
				byte[] temp = (byte[]) GameEngine.taskItemBag.elementAt(i);
				num = temp[0];
				int id = temp[1];
				String name = taskItem[id];
				// Task items have no sale price, so 0 is shown.
				pri = 0;
				drawOneItemNPN(x, y + (i - startInd) * space, w, name, pri, num, i == itemIndex,dl);
			}

		}
	}
	
	/**
	 * 画一条装备或物品
	 * @param x 起边
	 * @param y
	 * @param w
	 * @param name 
	 * @param pri 价格
	 * @param num 数量
	 * @param isFocus 是否当前选项
	 */
	public void drawOneItemNPN(int x,int y,int w,String name,int pri,int num,boolean isFocus,int dl){
		Tools.addString((byte) 4, name, x + w / 6 - 12, y + 10 + strHeight / 2,
				36, isFocus ? 13107198 : 6859682,dl);
		// The number is shifted left by getSeat(pri)*4 pixels so that it spreads around the column
		// anchor.
		Tools.drawnum(pri, 274, 0, x + w * 5 / 8 - Tools.getSeat(pri) * 8 / 2,
				y + 7 + 6, 8, 7, 0, 0x1 | 0x2,dl);
		Tools.drawnum(num, 274, 0, x + w * 7 / 8 - Tools.getSeat(num) * 8 / 2,
				y + 7 + 6, 8, 7, 0, 0x1 | 0x2,dl);
	}

	void drawItemDetailsInfo(int x, int y,int dl) {
		// Nothing is shown when the active tab's bag is empty, so the getItem* lookups below only
		// run on a non-empty list.
		if (subTitleIndex == 0 && GameEngine.itemBag.isEmpty()) {
			return;
		}
		if (subTitleIndex == 1 && GameEngine.equBag.isEmpty()) {
			return;
		}
		if (subTitleIndex == 2 && GameEngine.fishBag.isEmpty()) {
			return;
		}
		if (subTitleIndex == 3 && GameEngine.taskItemBag.isEmpty()) {
			return;
		}
		byte num = getItemNum(itemIndex), id = getItemId(itemIndex), type = getItemType(itemIndex);
		if (num == 0) {
			return;
		}
		if (subTitleIndex == 1) {
			// For equipment the count is re-read from the equBag entry itself rather than taken
			// from getItemNum.
			num = ((byte[]) GameEngine.equBag.elementAt(itemIndex))[0];
		}
		drawItemInfo(x, y, num, id, type,dl);
		// Records how many info lines are now on screen; the equipment page sets 2 instead.
		infoRow = 3;// 信息有三行
	}

	void drawMoney(int x, int y,int dl) {
		drawRoundrect(1, x, y, 88, 18, 0, 4418419,dl);
		Tools.addImage(198, x + 5, y + 3, 20, (byte) 0,dl);
		// Right-aligns the amount within five 8-pixel digits. With 1234 (4 digits) the shift is 8;
		// above 99999 no shift is applied.
		int moneyX = GameEngine.money > 99999 ? 0 : (5 - Tools.getSeat(GameEngine.money)) * 8;
		Tools.drawnum(GameEngine.money, 274, 0, x + 44 - 20 + moneyX, y + 9 + 4, 8, 7, 0,
				0x1 | 0x2,dl);
	}

	/**
	 * 画物品界面小选单
	 */ 
	void drawItemSelectMenu(int x, int y) {
		// The menu's height grows with 17 pixels per option and its bottom edge is kept at y+160.
		// For example, ismIndexMax 1 gives height 48 and sy 112.
		int sx = 101, sy = 160 - (14 + 17 * (ismIndexMax + 1));
		drawBar((short) 257, barData, x + sx, y + sy, 39, 14 + 17 * (ismIndexMax + 1), 4352884,1,false);
		for (int i = 0; i < ismIndexMax + 1; i++) {
			drawRoundrect(1, x + sx + 6, y + sy + 7 + i * 17, 27, 16, 0, i == ismIndex ? 78654 : 19294,1);
			Tools.addImage(263, x + sx + 8, y + sy + 9 + i * 17, i == ismIndex ? 23 : 0,
					(ismIndexMax == 1 ? 12 : 0) + i * 12, 23, 12, 20, (byte) 0,1);
		}
	}

	private void drawEquipment(Graphics g, int x, int y, Fighter r) {
		drawMenuBG();
		drawMenuPanel(x, y, false,1);
		drawTitle(x + 20, y + 7, 2,1);
		drawMainRoleValue(x + 44, y + 35, r,1);
		drawValueTile(x + 16, y + 115,1);
		drawBar((short) 257, barData, x + 2, y + 152, 236, 141, 4352884,1,false);
		drawBarLine(x + 2, y + 239, 236, false,1);
		drawBarLine(x + 111, y + 152, 96, true,1);
		drawRoundrect(4, x + 10, y + 158, 103, 20, 21, 19294,1);
		drawRoundrect(4, x + 120 + 6, y + 158, 97, 20, 21, 19294,1);
		drawRoleEquName(x + 10, y + 158, r,1);
		// State 36 browses slots: it shows values, both option labels unhighlighted and the
		// current slot's item info, passing the slot's second byte before its first.
		if (gameStatus == 36) {
			drawValueTileNum(x + 16, y + 115, r,1);
			drawScroll(x + 225, y + 165, rowIndex, equOptionMax, 6, 70,1);
			for (int i = 0; i < equOptionMax; i++) {
				Tools.addString((byte) 4, i == 0?"更换装备":"装备附魔" , x + 126 + 48,
						y + 158 + i * 21 + 10,  33, 6925726,1);
			}
			if (r.itemData[roleEquIndex] != null) {
				drawItemInfo(x + 10, y + 249, r.itemData[roleEquIndex][1],
						r.itemData[roleEquIndex][0], (byte) 0, 1);
				infoRow = 2;// 信息有两行
			}
			if (GameEngine.roleTeam.length > 1) {
				drawMenuArrow(x + 14, y + 67, 3,1);
				drawMenuArrow(x + 240 - 35, y + 67, 1,1);
			}
		}
		// State 37 highlights the option row rowIndex, between changing equipment (0) and
		// enchanting (1).
		if (gameStatus == 37) {
			drawValueTileNum(x + 16, y + 115, r,1);
			drawScroll(x + 225, y + 165, rowIndex, equOptionMax, 6, 70,1);
			drawRoundrect(1, x + 126, y + 158 + 21 * rowIndex, 97, 20, 21, 78654,1);
			for (int i = 0; i < equOptionMax; i++) {
				Tools.addString((byte) 4, i == 0?"更换装备":"装备附魔" , x + 126 + 48,
						y + 158 + i * 21 + 10,  33, rowIndex == i ? 13172478 : 6925726,1);
			}
		}
		if (gameStatus == 38) {
			drawEquReplaceName(x + 126, y + 158, r,1);
			// The list has one extra entry at index 0 ahead of equipDataV, which is why the
			// elements below are read at equReplaceIndex-1.
			drawScroll(x + 225, y + 165, equReplaceIndex,
					equipDataV.size() + 1, 6, 70,1);
			if (equReplaceIndex == 0) {
				// On the extra entry, a slot whose first byte is -1 shows the plain values;
				// otherwise the five comparison arrows for it are drawn.
				if (r.itemData[roleEquIndex][0] == -1) {
					drawValueTileNum(x + 16, y + 115, r,1);
				} else {
					drawCompareFiveArrow(x + 44, y + 121, r,1);
				}
			} else {
				byte[] tmp = (byte[]) equipDataV.elementAt(equReplaceIndex - 1);
				drawItemInfo(x + 10, y + 249, tmp[0], tmp[1], tmp[2],1);
				infoRow = 2;// 信息有两行
				// Slot 3 never gets a stat comparison; it shows the plain values.
				if (roleEquIndex == 3) {
					drawValueTileNum(x + 16, y + 115, r,1);
				} else {
					drawEuqipCompare(x + 44, y + 121, r.itemData[roleEquIndex],
							(byte[]) equipDataV.elementAt(equReplaceIndex - 1),1);
				}

			}
		}
		if (gameStatus == 39) {
			drawValueTileNum(x + 16, y + 115, r,1);
			drawOilName(x + 126, y + 158,1);
			// State 39 lists oils with no extra entry, so equReplaceIndex indexes oilDataV
			// directly, and info is drawn only when the list is non-empty.
			drawScroll(x + 225, y + 165, equReplaceIndex, oilDataV.size(), 6, 70,1);
			if (!oilDataV.isEmpty()) {
				byte[] tmp = (byte[]) oilDataV.elementAt(equReplaceIndex);
				drawItemInfo(x + 10, y + 249, tmp[0], tmp[1], tmp[2],1);
				infoRow = 2;// 信息有两行
			}
		}
		drawKeyStr(0,1, false);
	}
}
