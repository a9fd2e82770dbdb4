/*
 * Each private routine renders one screen of the game through Tools, which queues strings,
 * rectangles and images with a trailing layer value, and lays the screen out on a fixed 240 by 320
 * area. One static index field is shared by every screen: it serves as the page number in help,
 * the selected entry in the game list, and a per-frame counter in the quit, exit, pass and
 * battle-start screens. Timed screens count frames in index and move on by calling setST with a
 * state number. The column-reveal effect is static and is reused by both the start screen and the
 * battle start.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MyGameCanvas extends Canvas {
	/**
	 * Frame counter read by the blinking prompts, which change color whenever it is a multiple of
	 * 3.
	 */
	public static int gameTime = 0;
	/**
	 * Shared by all screens, so its meaning depends on the current state.
	 */
	static int index = 0;
	byte drawOverIndex = 0;
	private static final String[] strHelp = new String[] { "[\u6545\u4e8b\u80cc\u666f]", "   \u5929\u5b9d\u5e74\u95f4\uff0c\u5b89\u53f2\u4e4b", "\u4e71\u7206\u53d1\uff0c\u5927\u5510\u9677\u5165\u5408\u4e45", "\u5fc5\u5206\u7684\u6df7\u4e71\u5c40\u9762\u2026\u4e71\u4e16", "\u4e4b\u4e2d\u51fa\u82f1\u96c4\uff0c\u5584\u826f\u7684\u6c34", "\u4e61\u5c11\u5e74\u9a86\u4e91\u5929\uff0c\u673a\u7f18\u5de7", "\u5408\u4e0b\uff0c\u6551\u4e0b\u4e86\u66ae\u6625\u5802\u5973", "\u5f1f\u5b50\u6bb5\u82b8\uff0c\u4ece\u6b64\u5e73\u6de1\u7684", "\u4eba\u751f\u5f00\u59cb\u5f97\u5230\u8f6c\u53d8\u2026\u9677", "\u9631\uff1f\u80cc\u53db\uff1f\u5386\u7ecf\u9669\u963b\u624d", "\u53d1\u73b0\u4e00\u5207\u7684\u5bc6\u8c0b\u90fd\u53ea\u4e3a", "\u4e86\u4e00\u4e2a\u865a\u65e0\u7f25\u7f08\u7684\u6708\u5883", "\u4f20\u8bf4\u3002\u6708\u5883\uff0c\u96be\u9053\u8fbe\u5230", "\u6708\u5883\uff0c\u5c31\u771f\u80fd\u5b9e\u73b0\u68a6\u60f3", "\u5417\uff1f\u8fd8\u662f\u90a3\u53ea\u662f\u6708\u5883\u4e4b", "\u795e\u5e26\u9886\u4eba\u4eec\u5171\u540c\u6bc1\u706d\u7684", "\u796d\u573a\uff1f", "", "[\u64cd\u4f5c\u4ecb\u7ecd]", "\u65b9\u5411\u4e0a\u952e\uff08\u6570\u5b572\u952e\uff09\uff1a", "-\u63a7\u5236\u89d2\u8272\u6216\u5149\u6807\u4e0a\u79fb", "\u65b9\u5411\u4e0b\u952e\uff08\u6570\u5b578\u952e\uff09\uff1a", "-\u63a7\u5236\u89d2\u8272\u6216\u5149\u6807\u4e0b\u79fb", "\u65b9\u5411\u5de6\u952e\uff08\u6570\u5b574\u952e\uff09\uff1a", "-\u63a7\u5236\u89d2\u8272\u6216\u5149\u6807\u5de6\u79fb", "\u65b9\u5411\u53f3\u952e\uff08\u6570\u5b576\u952e\uff09\uff1a", "-\u63a7\u5236\u89d2\u8272\u6216\u5149\u6807\u53f3\u79fb", "\u786e\u5b9a\u952e\uff08\u6570\u5b575\u952e\uff09\uff1a", "-\u89d2\u8272\u5bf9\u8bdd\u6216\u786e\u5b9a\u9009\u62e9", "\u5de6\u8f6f\u952e\uff1a", "-\u89d2\u8272\u5c5e\u6027\u83dc\u5355", "\u53f3\u8f6f\u952e\uff1a", "-\u8fd4\u56de\u6216\u53d6\u6d88\u9009\u62e9", "*\u952e\uff1a", "-\u4efb\u52a1\u5feb\u6377\u952e", "\u6218\u6597\u4e2d0\u53f7\u952e\uff1a",
			"-\u81ea\u52a8\u6218\u6597\u5feb\u6377\u952e" };
	// color index per help line: 0 text, 1 section title, 2 key name
	int[] helpColor = new int[] { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 0, 2, 0, 2, 0, 2, 0, 2, 0, 2, 0, 2, 0, 2, 0, 2, 0, 2, 0 };
	GameEngine engine;
	int pages;
	int rowNumber = 9;
	protected static final byte ST_MOREGAME = 115;

	private void drawHelp(int x, int y) {
		drawMenuBG();
		drawMenuPanel(x, y, false, 1);

		// This replaces the field's initial 9, so every help page holds 11 lines.
		rowNumber = 11;
		pages = (strHelp.length - 1) / rowNumber + 1;
		// wrap the page index around
		if (index >= pages || index < 0) {
			// Adding pages before the modulo keeps the result non-negative. For example -1 becomes
			// (-1 + 4) % 4 = 3, and 4 becomes 0.
			index = (index + pages) % pages;
		}

		int start = index * rowNumber;
		Tools.addString((byte) 4, "帮助", x + 240 / 2, y + 10 + 16, 33, 13172735, 1);
		// The second bound stops the last page, which is shorter than the others, from reading
		// past the end of the array.
		for (int i = 0; i < rowNumber && start + i < strHelp.length; i++) {
			int[] c = { 13172735, 7679249, 7208956 };
			// The help line's type in helpColor picks one of the three colors in c. The same
			// absolute line number is used for both arrays, so they stay aligned.
			Tools.addString((byte) 4, strHelp[start + i], x + 18, GameMap.setOffY + 50 + 22 + i * 19, 36, c[helpColor[i + index * rowNumber]], 1);
		}

		// The arrows point back and forward and are hidden on the first and last pages.
		if (index != 0) {
			Tools.addString((byte) 4, "<<", GameMap.setOffX + 240 / 2 - 4, GameMap.setOffY + 320 - 2, 40, gameTime % 3 == 0 ? 16777215 : 16711680, 9100);
		}

		if (index != pages - 1) {
			Tools.addString((byte) 4, ">>", GameMap.setOffX + 240 / 2 + 4, GameMap.setOffY + 320 - 2, 36, gameTime % 3 == 0 ? 16777215 : 16711680, 9100);
		}
		drawKeyStr(-1, 1, false);
	}

	private void drawOption(int x, int y) {
		drawMenuBG();
		drawMenuPanel(x, y, false, 1);

		Tools.addString((byte) 4, "\u58f0\u97f3\u8bbe\u7f6e", x + 240 / 2, y + 10 + 16, 33, 13172735, 1);
		Tools.addString((byte) 4, "\u97f3\u91cf", x + 240 / 2 - 50, y + 4 + 120, 33, 13172735, 1);
		Tools.addString((byte) 4, SoundPlayerUtil.volume + "%", x + 240 / 2 + 40, y + 4 + 120, 33, 13172735, 1);
		drawMenuArrow(x + 240 / 2 + 30 - 35, y + 4 + 112, 3, 1);
		drawMenuArrow(x + 240 / 2 + 30 + 35, y + 4 + 112, 1, 1);
		drawKeyStr(-1, 1, false);
	}

	private void drawQuit(int x, int y) {
		drawMenuBG();

		short w = 140;
		short sx = (short) (120 - w / 2);
		short sy = 148;

		Tools.addString((byte) 4, "\u6b63\u5728\u9000\u51fa\u6e38\u620f", x + sx + w / 2, y + sy + 12, 33, 13172735, 1);

		// Counts frames shown. The quit call fires on the frame where index first passes 10.
		index++;
		if (index > 10) {
			GameMIDlet.quitApp();
		}
	}

	private void removeMoreImage() {
		for (int i = 0; i < gamename.length; i++) {
		}

		Tools.removeImage(202);
	}

	String[] gamename = { "\u7bee\u7403\u9ad8\u624b-\u5927\u704c\u7bee", "\u6b66\u72b6\u5143\u82cf\u4e5e\u513f", "\u62f3\u738b2009-\u5357\u62f3\u5317\u817f" };

	String[] gameInfo = { "\u5927\u704c\u7bee\uff0c\u7ed9\u60a8\u7403\u573a\u4e0a\u4ece\u672a\u6709\u8fc7\u7684\u4f53\u9a8c\uff01", "\u7206\u7b11\u559c\u5267\uff0c\u68a6\u5e7b\u4eba\u751f\u5c3d\u5728\u98ce\u6d41\u82cf\u4e5e\u513f", "\u8c6a\u60c5\u4e07\u4e08\uff0c\u5357\u5317\u529f\u592b\u5c3d\u5728\u96f7\u9706\u4e4b\u95f4" };

	byte moreTimeIndex;

	short[] gameImageIndex = { 199, 200, 201 };

	public void drawMoreGame(Graphics g, int x, int y) {
		drawCleanScreen(g, 0);

		// The current index picks the image, the name and the description of one entry in the
		// three parallel arrays.
		Tools.addImage(gameImageIndex[index], x + 240 / 2 - 88, y + 30, 20, (byte) 0, 1);

		Tools.addString((byte) 4, gamename[index], x + 240 / 2, y + 90, 0x10 | 1, 16777215, 1);
		String[] info = changeString(gameInfo[index], 10);
		for (int i = 0; i < info.length; i++)
			Tools.addString((byte) 4, info[i], x + 240 / 2, y + 110 + i * 20, 0x10 | 1, 16777215, 1);

		Tools.addString((byte) 4, "免费下载(不含通信费)", x + 240 / 2, y + 150, 0x10 | 1, 16777215, 1);

		byte dis = 10;
		int sx = (240 - (29 * gamename.length + dis * gamename.length - 1)) / 2;

		// A bar that grows 2 pixels per frame, reaching about 100 pixels just before the entry
		// changes.
		Tools.addRect((byte) 1, x + 70, y + 258, moreTimeIndex * 2, 3, true, 20, 16711680, 1);

		if (index != gamename.length - 1) {
			Tools.addString((byte) 4, ">>", x + 240 - 20, y + 160 - 10, 17, 16777215, 1);
		}

		if (index != 0) {
			Tools.addString((byte) 4, "<<", x + 20, y + 160 - 10, 17, 16777215, 1);
		}

		moreTimeIndex++;

		// switch to the next game after a while
		if (moreTimeIndex > 50) {
			moreTimeIndex = 0;

			index = (index == gamename.length - 1 ? 0 : index + 1);
		}

		drawYesNo("免费下载", "返回菜单");
	}

	private void drawExit(int x, int y) {
		drawMenuBG();

		short w = 140;
		short h = 30;
		short sx = (short) (240 / 2 - w / 2);
		short sy = 148;

		drawBar((short) 258, barData, x + sx, y + sy, w, h, 810103, 1, false);

		Tools.addString((byte) 4, "正在返回主界面", x + sx + w / 2, y + sy + 12, 33, 7208956, 2);

		// Happens on a single frame, so all group images are released once while the bar is on
		// screen.
		if (index == 1) {
			Tools.removeAllGroupImage(new int[0]);
		}

		index++;
		if (index > 10) {
			setST((byte) 2);
		}
	}

	byte[][] barData = { { 0, 0, 16, 16 }, { 16, 0, 16, 16 }, { 32, 0, 16, 16 }, { 48, 0, 16, 16 }, { 64, 0, 16, 16 }, { 80, 0, 16, 16 }, { 96, 0, 16, 16 } };

	static String[] helpInfo = { "外功消耗【气力】，内功消耗【内力】，合理运用各项技能能帮助您更好的消灭敌人。",
			"尽量去完成每个分支任务，越难完成的分支任务给的奖励越丰厚。另外每个分支任务都会得到技能点的奖励哦。", "钓鱼时在一个地方停留过长的时间是会被雷劈的哦，被雷劈会损失大量时间。", "【速】属性会影响到战斗中行动速度，连续行动三次而敌人一次还没动是件很爽快的事。",
			"除了首饰外，所有的装备都能附魔，附魔后能提供强大的属性。给所有装备都附上加经验后，您会发现原来练级也这么轻松愉快。",
			"一代大侠都是内外双修，要把技能点合理的分配在外功和内功上。技能点可以通过杀怪，做分支任务。", "当医术等级高的时候，炼制道具会有额外奖励哦。",
			"在游戏过程中别放过任何一个宝箱，尤其是贵重的宝箱。", "技能等级提高时，伤害会大幅度增加，但是消耗也会变多，这时候节省消耗的附魔或者是装备是很实用的哦。" };

	String help;

	private void drawLoad(Graphics g) {
		// initGame is polled once per frame. It returns true when loading has finished, and the
		// camera is then placed before the new state is drawn.
		if (engine.initGame()) {
			setST((byte) 13);
			// Map 80 centers the view on the stored world-map position. Other maps center on the
			// player's sprite, offset by 8 pixels.
			if (GameEngine.map.mapID == 80) {
				GameMap.setOffX = GameEngine.map.getSetOffX(GameMap.worldMapData[GameMap.worldMapIndex][0]);
				GameMap.setOffY = GameEngine.map.getSetOffY(GameMap.worldMapData[GameMap.worldMapIndex][1]);
			} else {
				GameMap.setOffX = GameEngine.map.getSetOffX(GameEngine.sprite[GameEngine.spriteIndex].x + 8);
				GameMap.setOffY = GameEngine.map.getSetOffY(GameEngine.sprite[GameEngine.spriteIndex].y - 8);
			}
		} else {
			GameMap.setOff(0, 0);

			// pick a random tip at the start of loading, then show it
			if (engine.initIndex == 1) {
				help = helpInfo[GameEngine.nextInt(helpInfo.length - 1)];
			} else {
				String[] helpTemp = changeString(help, 11);
				for (int i = 0; i < helpTemp.length; i++) {
					Tools.addString((byte) 4, helpTemp[i], 240 / 2, 30 + i * 20, 33, 16775337, 3);
				}
			}
			Tools.addImage(185, 88, 242, 0, 0, 64, 64, 20, (byte) 0, 3);
			// The second copy of the bar image is clipped to initIndex * 64 / 40 pixels. It is
			// therefore half filled at step 20 and full at step 40.
			Tools.addImage(185, 88, 242, 64, 0, engine.initIndex * 64 / 40, 64, 20, (byte) 0, 3);
		}
	}

	static byte side = 15;

	static byte openIndex;

	// black columns shrink one after another to reveal the screen; true when finished
	static boolean drawOpenEft() {
		boolean end = false;

		byte hyp = (byte) (240 / side + 1);
		byte speed = 3;
		if (openIndex <= hyp + side / speed) {
			for (int i = 0; i < hyp; i++) {
				if (openIndex >= i)
					Tools.addRect((byte) 1, GameMap.setOffX + speed * (openIndex - i) + i * side, GameMap.setOffY, Math.max(0, 12 - (openIndex - i) * speed), 320, true, 20, 0, 9999);
				else {
					// Columns not yet started stay fully black, so the screen stays covered until
					// the sweep reaches them.
					Tools.addRect((byte) 1, GameMap.setOffX + i * side, GameMap.setOffY, side, 320, true, 20, 0, 9999);
				}
			}
			openIndex = (byte) (openIndex + 1);
		} else {
			// openIndex is static and reset here, so the next caller of the effect starts from
			// frame 0.
			openIndex = 0;
			end = true;

			GameEngine.isScreenFlash = false;
		}

		return end;
	}

	private void drawStartEffect(Graphics g) {
		// Called every frame until the reveal completes. The state then changes and the loading
		// counter is cleared for the next load.
		if (drawOpenEft()) {
			setST((byte) 15);
			engine.initIndex = 0;
		}
	}

	static byte stopTime = 0;

	private void drawReady(Graphics g) {
		// Switches state at once without drawing. It sets stopTime to 3 and resets areaIndex.
		setST((byte) 7);
		stopTime = 3;
		engine.areaIndex = 0;
	}

	private void drawOver(int x, int y) {
		drawMenuBG();

		short w = 80;
		short h = 30;
		short sx = (short) (240 / 2 - w / 2);
		short sy = 148;

		drawBar((short) 258, barData, x + sx, y + sy, w, h, 810103, 1, false);

		Tools.addString((byte) 4, "游戏失败", x + 240 / 2, y + sy + 12, 33, 7208956, 2);

		Tools.addString((byte) 4, "按任意键回主菜单", x + 240 / 2, y + 320 - 30, 33, gameTime % 3 == 0 ? 16777215 : 12301493, 2);
	}

	// growing squares cover the screen, then the next state is chosen
	private void drawPassEffect(Graphics g) {
		// Cells are si = 30 pixels, in a grid of 11 rows by 9 columns. Each square is centered in
		// its cell and grows 4 pixels per frame, so at index 8 it is 32 pixels wide and overlaps
		// its cell fully.
		if (index <= 8) {
			int si = side * 2;
			for (int i = 0; i < 320 / si + 1; i++) {
				for (int j = 0; j < 240 / si + 1; j++) {
					Tools.addRect((byte) 1, GameMap.setOffX + j * si + si / 2 - index * 2, GameMap.setOffY + i * si + si / 2 - index * 2, index * 4, index * 4, true, 20, 0, 9999);
				}
			}
		} else {
			// Once covered, the whole screen is filled black, so the chosen state starts from a
			// blank frame.
			Tools.addRect((byte) 1, GameMap.setOffX, GameMap.setOffY, 240, 320, true, 20, 0, 9999);

			if (GameEngine.gameFinish) {
				setST((byte) 16);
			} else if (GameEngine.isBattle) {
				// In a battle that may be lost, the team's stats are restored through
				// setMaxMotives and play goes on. Otherwise checkBattleFalse decides between state
				// 8 and continuing.
				if (Battle.canLose) {
					GameEngine.setMaxMotives(GameEngine.roleTeam);
					setST((byte) 23);
				} else {
					if (GameEngine.battle.checkBattleFalse()) {
						setST((byte) 8);
					} else {
						setST((byte) 23);
					}
				}
			} else {
				setST((byte) 1);
			}
		}
		index++;
	}

	private void drawPassGame() {
		GameMap.setOff(0, 0);

		drawMenuBG();

		String[] str = { "辛苦了", "敬请期待下一部", "感谢使用！" };
		for (int i = 0; i < str.length; i++) {
			Tools.addString((byte) 4, str[i], 240 / 2, 130 + i * 20, 33, 16777215, 20);
		}

		index++;
		// Holds the closing text for 30 frames before switching to state 18.
		if (index >= 30)
			setST((byte) 18);
	}

	private void drawInitBattle() {
		// The flash starts on frame 1. Frames 6 and 7 then draw the waiting screen, and the battle
		// is built on frame 7 so that the wait text has been shown at least once.
		if (index == 1) {
			GameEngine.setScreenFlash(2, 16777215);
		}

		if (index >= 6) {
			GameMap.setOff(0, 0);

			GameEngine.drawColorScreenBG(0, 9000);

			Tools.addString((byte) 4, "请稍候", GameMap.setOffX + 120, GameMap.setOffY + 320 - 50, 33, 16777215, 9000);
			Tools.addString((byte) 4, "0号键自动战斗", GameMap.setOffX + 120, GameMap.setOffY + 320 - 30, 33, 16777215, 9000);

			if (index == 7) {
				engine.initBattle();

				setST((byte) 22);
			}
		}
		index++;
	}

	private void drawBattleStart() {
		// Uses the same static reveal as the start screen. When it ends, the battle's own
		// sub-state is set to its first step.
		if (drawOpenEft()) {
			setST((byte) 19);
			GameEngine.battle.setBattleST((byte) 0);
		}
	}
}
