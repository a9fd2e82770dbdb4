import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameEngine {
	static Battle battle;
	public static GameEngine me;
	public static Equipment[] equip;
	public static Item[] item;
	static Skill[] sk;
	static Talent[] tal;
	static Effect eft;
	static GameSprite[] sprite;
	public static GameMap map;
	MyGameCanvas canvas;
	static Random rnd = new Random();
	public static byte spriteIndex;
	static byte gameRank = 0;
	public static boolean gameFinish = false;
	public static int money;
	public static short talentPoint = 9999;
	static final byte REPEATMAX = 99;
	public static Vector itemBag = new Vector();
	public static Vector equBag = new Vector();
	public static Vector fishBag = new Vector();
	public static Vector taskItemBag = new Vector();
	public static Vector subTaskBag = new Vector();
	static final byte TASKMAX = 52;
	static final byte SUBTASKMAX = 47;
	public static Vector foodBookBag = new Vector();
	public static Vector itemBookBag = new Vector();
	public static final byte ROLEMAX = 4;
	public static final byte ENEMYMAX = 26;
	public static byte[] roleTeam = { 0, 1 };
	public static String[] enemyNames;
	public static byte[] enemyLevel;
	public static byte mixLevel = 1;
	public static Vector drugMapIndex = new Vector();
	public static Vector drugVMS = new Vector();
	public static int winBattleNum;
	public static byte curMusic;
	public static final byte B_数量 = 0, B_编号 = 1, B_类型 = 2;

	static byte initRank = 0;

	public static int posX, posY;

	static short playX = -1, playY = -1, playDir = -1;
	static boolean isVisible, isChangMap, isScreenFlash;

	public final byte drawAmout;
	int[][] startPos;
	byte[][] rndSpeed;
	short[][] bfPos;

	final byte bgSpeed = 1;
	final byte flowerTotalNum = 20;
	public static int[][] clPos, clSpeed;
	boolean ballStop = false;
	int[][] rndxy;
	short[] boxPos;
	int tempTime = 0;
	int f = 8;
	int s = 36;
	boolean isAuto_mg = true;

	public GameEngine() {
		drawAmout = 12;
		me = this;
		canvas = MyGameCanvas.me;
		map = new GameMap(this, 240, 320);
		battle = new Battle(this);
		eft = new Effect(this);
	}

	/**
	 * Resets the state for a new game to a single-member team. The roleVauleData table must be in
	 * place before initRole reads it for each role.
	 */
	public void allInit() {
		playX = -1;
		playY = -1;
		playDir = -1;
		gameRank = initRank;
		gameFinish = false;
		stopBomb = false;
		itemBag = new Vector();
		equBag = new Vector();
		fishBag = new Vector();
		taskItemBag = new Vector();
		subTaskBag = new Vector();
		MyGameCanvas.curTask = 0;
		MyGameCanvas.subTaskOverNum = 0;
		foodBookBag = new Vector();
		itemBookBag = new Vector();
		Script.scriptVar = new byte[300];
		money = 0;
		talentPoint = 0;
		roleTeam = new byte[] { 0 };
		spriteIndex = roleTeam[0];
		Battle.stopBattle = false;
		GameData.roleVauleData = new short[][] { { 160, 40, 28, 24, 20, 24, 26, 1 },
				{ 140, 48, 24, 26, 24, 24, 24, 5 }, { 130, 58, 26, 24, 28, 24, 20, 12 },
				{ 150, 52, 22, 22, 26, 24, 28, 22 } };
		for (int i = 0; i < role.length; i++)
			role[i].initRole((byte) i);
	}

	public static void setRankEnd(int id) {
		Battle.fujie = 5;
		MyGameCanvas.setST((byte) 14);
		isChangMap = true;
		gameRank = (byte) id;
		Event.isChangeMap = (false);
	}

	public static final byte BT_装备 = 0, BT_道具 = 1, BT_原料 = 2, BT_任务道具 = 3;
	public static Fighter[] role;
	public static short[][] enemyTeam;
	public static byte roleIndex = 0;
	static boolean isBattle;
	static boolean isShowGame = true;
	public static boolean canJump = false;

	static int shakeTime;

	public void testAllInit() {
		talentPoint = (123);
		money = (999999);
		for (int i = 0; i < equip.length; i++)
			getEqu_jb(i, 1);
		for (int i = 0; i < item.length; i++)
			getItem_jb(i, 2);
		for (int i = 0; i < GameData.rawName.length; i++)
			getFish_jb(i, 110);
		for (int i = 0; i < 9; i++)
			getTaskItem_jb(i, 110);
		for (int i = 0; i < 10; i++)
			addSubTask(i);
		
		if (foodBookBag.isEmpty()) {
			for (int i = 0; i < 17; i++) {
				addFoodBook(i);
			}
			for (int i = 19; i < 33; i++) {
				addItemBook(i);
			}
		}
	}
	public void testTask() {

		subTaskOverNum();

		MyGameCanvas.curTask++;

		MyGameCanvas.setST((byte) 7);
	}
	static boolean isToPoint = false;
	public void drawGame(Graphics g) {
		if (isShowGame) {
			map.setMap(g);
			if (GameMap.isShowCG) {
				return;
			}
			drawSprite(g);
			drawInterFace(g, GameMap.setOffX, GameMap.setOffY);

			drawBomb();

			if (isScreenFlash)
				MyGameCanvas.drawOpenEft();
			Effect.drawEffect();
		} else {
			drawColorScreenBG(0, 10);
		}
		screenShake();
	}

	static boolean stopBomb;
	boolean superBomb;

	public void runGame() {
		if (MyGameCanvas.chargeDelay == 0)
			Script.runScript();
		moveBomb();
		run();
		map.runDrug_map();
	}

	public void run() {
		moveSprite();
		checkSrceen();
	}

	/**
	 * The world map, id 80, centres the view on the selected node. Other maps follow the player
	 * sprite unless isToPoint holds the camera still.
	 */
	private void checkSrceen() {
		if (map.mapID == 80) {
			posX = GameMap.worldMapData[GameMap.worldMapIndex][0];
			posY = GameMap.worldMapData[GameMap.worldMapIndex][1];
		} else if (!isToPoint ) {
			posX = sprite[spriteIndex].sx + GameMap.tileWidth / 2;
			posY = sprite[spriteIndex].sy - GameMap.tileWidth / 2;
		}
		map.AdjustSrceen(posX, posY);
	}

	public void moveSprite() {
		if (sprite != null)
			for (int i = 0; i < sprite.length; i++)
				sprite[i].run();

	}
	

	public void drawSprite(Graphics g) {
		if (sprite != null)

			for (int i = 0; i < sprite.length; i++)
				sprite[i].paint();
	}

	public void bomb(boolean big) {
		getEnemyTeam();
		sprite[spriteIndex].setStates(-1);
		Battle.canEscape = (true);
		Battle.canLose = false;
		Battle.curBattleEvent = (-1);
		Battle.stopBattle = false;
		MyGameCanvas.setST((byte) 20);
		MyGameCanvas.soundPlayer.playmusic(6, -1);
		superBomb = big;
	}

	/**
	 * Finds a visible sprite other than the player standing on tile (x, y). It returns -1 when
	 * only the player exists or the user has no control.
	 */
	public int hitSprite(int x, int y) {
		if (sprite.length <= 1 || !Script.isUserCtrl)
			return -1;
		for (int i = 0; i < sprite.length; i++)
			if (i != spriteIndex)
				if (sprite[i].visible)
					if (x == sprite[i].ax && y == sprite[i].ay)
						return i;

		return -1;

	}

	public void ctrlReleased(int keyCode) {
		if (sprite == null)
			return;

		sprite[spriteIndex].ctrlRelease();

	}

	public void ctrlPlay(int keyCode) {
		sprite[spriteIndex].ctrl(keyCode);
	}

	/**
	 * Restores the player position saved by setPlayXY, for example before a battle. Any coordinate
	 * left at -1 means nothing was saved, and the sprite keeps its loaded position.
	 */
	public void initSpirateXY() {
		if (sprite == null)
			return;
		if (playX == -1 || playY == -1 || playDir == -1)
			return;
		sprite[spriteIndex].x = playX;
		sprite[spriteIndex].y = playY;
		sprite[spriteIndex].dir = sprite[spriteIndex].nextDir = sprite[spriteIndex].faceDir = sprite[spriteIndex].nextFaceDir = playDir;
		sprite[spriteIndex].visible = isVisible;
		sprite[spriteIndex].setAXY();
	}

	public static void setPlayXY(int x, int y, int dir, boolean vis) {
		playX = ((short) x);
		playY = ((short) y);
		playDir = ((short) dir);
		isVisible = vis;
	}

	public static void initSprite(short[][] npc) {
		sprite = null;
		if (npc == null) {
			System.out.println("Load npc Data Fail");
			return;
		}
		sprite = new GameSprite[npc.length];
		for (int i = 0; i < sprite.length; i++) {
			sprite[i] = new GameSprite(me,i);
			sprite[i].init(npc[i]);
		}
	}

	void getEnemyTeam() {
		enemyTeam = null;
		enemyNames = null;
		enemyLevel = null;
		int len = getEnemyTeamLen();
		enemyTeam = new short[len][2];
		enemyNames = new String[len];
		enemyLevel = new byte[len];
		for (int i = 0; i < enemyTeam.length; i++) {
			// 从本地图的怪物列表中随机选取
			byte rndType = (byte) nextInt(map.enemys.length - 1);
			enemyTeam[i][0] = map.enemys[rndType];
			enemyNames[i] = map.enemyNames[rndType];
			enemyLevel[i] = map.enemyLevel;
			enemyTeam[i][1] = 100;
		}
	}

	/**
	 * A one-member team draws 1 or 2 enemies; any larger team draws 2 or 3.
	 */
	int getEnemyTeamLen() {
		switch (roleTeam.length) {
		case 1:
			return nextInt(1, 2);
		default:
			return nextInt(2, 3);
		}
	}

	/**
	 * Returns a value in [0, n] inclusive, so the bound is one more than n. Callers pass length -
	 * 1 to get a valid array index. Math.abs(Integer.MIN_VALUE) stays negative, so on that single
	 * draw the result can be negative.
	 */
	public static int nextInt(int n) {

		return Math.abs(rnd.nextInt()) % (n + 1);
	}

	/**
	 * Returns a value in [n, m] inclusive, with the bounds swapped first if given in reverse;
	 * equal bounds return n without drawing a random number. Example: nextInt(2, 3) computes
	 * abs(r) % 2 + 2, giving 2 or 3.
	 */
	public static int nextInt(int n, int m) {
		if (n == m)
			return n;
		if (n > m) {
			int q = n;
			n = m;
			m = q;
		}
		return (Math.abs(rnd.nextInt()) % (m - n + 1)) + n;
	}

	/**
	 * The label slides in by stepping through the areaNameY offsets once per frame and then stays
	 * at the final offset of 0. The bar is 20 pixels per character plus 16 wide.
	 */
	void drawAreaName(int x, int y) {
		byte[] areaNameY = new byte[] { -30, -24, -20, -16, -12, -8, -4, 0 };
		byte len = (byte) map.mapName.length();
		canvas.drawBar((short) 258, canvas.barData, x + 2, y + 2
				+ areaNameY[areaIndex], len * 20 + 16, 28,
				810103, 2000, false);
		Tools.addString((byte) 4, map.mapName, x + 2 + (len * 20 + 16) / 2, y
				+ 4 + 10 + areaNameY[areaIndex], 33, 7208956, 2000);
		areaIndex++;
		if (areaIndex >= areaNameY.length) {
			areaIndex = (byte) (areaNameY.length - 1);
		}
	}

	byte areaIndex;

	final void drawInterFace(Graphics g, int x, int y) {
		if (MyGameCanvas.gameStatus == 7
				&& Script.isUserCtrl) {
			drawAreaName(x, y);
			Tools.addImage(0x121, x + 2, y + GameMap.screenHeight - 2, (byte) 0, (byte) 0, 29, 15, 36, (byte) 0, 9000);
			if (Script.scriptVar[241] == 1)
				Tools
						.addColorString((byte) 4, "0键回家", x + 120,
								y + 320 - 23, 33, 0x000000, 0xffffff, 9000);
		}
	}

	
	
	void free() {
		sprite = null;
		Tools.removeAllSinleImage();
		Tools.removeAllGroupImage();
		enemyTeam = null;
		battle.free();
		map.free();
		Script.free();
		Effect.EffectV.removeAllElements();
	}

	int initIndex = 0;

	// 分步初始化，每次调用推进一步
	public boolean initGame() {
		switch (initIndex) {
		case 1:
			free();
			System.gc();
			break;
		case 10:
			Event.curSprite=-1;
			areaIndex = 0;
			gameFinish = (false);
			GameMap.setOff(0, 0);
			roleIndex = 0;
			isToPoint = false;
			Battle.canLose = (false);
			Battle.isEscape = (false);
			GameMap.SCEEN_MOVE = (10);

			Battle.canEscape = (true);
			MyGameCanvas.gameTime = (0);

			spriteIndex = 0;
			isBattle = (false);
			stopBomb = false;
			Battle.stopBattle = false;

			isShowGame = (true);
			System.gc();

			break;
		case 15:
			System.gc();
			break;
		case 20:

			// The script is reloaded only when a map change was requested. A load failure is
			// logged but the flag is still cleared, so the same level is not retried on the next
			// pass.
			if (isChangMap) {

				try {
					Script.loadScript(gameRank);
				} catch (Exception e) {
					System.out.println(gameRank + "关出错");
				}
				isChangMap = false;
			}
			System.gc();

			break;
		// Role stats and talent-based skills are refreshed before initSpirateXY, and the sprites
		// must already exist by this step because initSpirateXY reads sprite[spriteIndex].
		case 25:
			upDataRoleProperty();
			updataRoleSkillByTalent();
			initSpirateXY();
			System.gc();
			break;
		case 30:
			map.initMap();
			MyGameCanvas.soundPlayer.playmusic(curMusic, -1);
			System.gc();
			break;
		// sprite[0] is accessed without a null check, so at least one sprite must have been loaded
		// by this point.
		case 35:
			initBomb();
			isChangMap = false;
			sprite[0].visible = true;
			break;
		case 40:
			return Script.runInitEvent();
		}
		initIndex++;

		return false;
	}

	public void drawShandow(int x, int y, int w, int h, int color, int drawLevel) {
		Tools.addARC((byte) 2, x - w / 2, y - h / 2, w, h, 0, 360, true,
				Graphics.TOP | Graphics.LEFT, color, drawLevel);
	}

	static byte screenFlashTime = 0;
	static int screenFlashColor = 0;

	/**
	 * The time is doubled because drawScreenFlash draws only on odd ticks, so each unit gives one
	 * visible flash. The byte cast means time * 2 must stay within 127.
	 */
	static void setScreenFlash(int time, int color) {
		screenFlashTime = ((byte) (time * 2));
		screenFlashColor = color;
	}

	void upDataRoleProperty() {

		for (int i = 0; i < 4; i++)
			role[i].updateRoleProperty();
	}

	void updataRoleSkillByTalent() {
		for (int i = 0; i < 4; i++) {
			if (role[i].talentData != null) {
				role[i].updataRoleSkillByTalent();
			}
		}
	}

	/**
	 * Saves the player's position and visibility first so initSpirateXY can put the player back on
	 * the map after the battle.
	 */
	public void initBattle() {
		setPlayXY(sprite[spriteIndex].x, sprite[spriteIndex].y,
				sprite[spriteIndex].dir, sprite[spriteIndex].visible);
		Tools.removeAllSinleImage();
		map.initBattleMap();
		battle.initBattle(roleTeam, enemyTeam);
		Battle.index = Battle.wait = 0;
		battle.setBattleST((byte) -1);
	}

	private static Vector vEnemys = new Vector();
	private static Vector vEnemyNames = new Vector();

	public static void addEnemy(int type, int pec, int lv, String name) {
		// Type, the second value and level are each narrowed to a byte, so values outside
		// -128..127 wrap around.
		vEnemys.addElement(new byte[] { (byte) type, (byte) pec, (byte) lv });
		vEnemyNames.addElement(new String(name));
	}

	/**
	 * Consumes the enemies queued by addEnemy and then clears the queue, so each queued group
	 * fights only once. Boss fights cannot be escaped.
	 */
	public static void toBattle(boolean boss, boolean lost) {
		byte len = (byte) vEnemys.size();
		enemyTeam = new short[len][2];
		enemyLevel = new byte[len];
		enemyNames = new String[len];
		for (int i = 0; i < len; i++) {
			byte[] dat = (byte[]) vEnemys.elementAt(i);
			enemyTeam[i][0] = dat[0];
			enemyTeam[i][1] = dat[1];
			enemyLevel[i] = dat[2]; //怪物等级
			String n = (String) vEnemyNames.elementAt(i);
			enemyNames[i] = n;
		}
		vEnemys.removeAllElements();
		vEnemyNames.removeAllElements();
		Battle.canEscape = (!boss);
		Battle.canLose = (lost);
		MyGameCanvas.soundPlayer.playmusic(7, -1);
		MyGameCanvas.setST((byte) 20);
	}

	public void initRole() {
		role = new Fighter[4];
		for (int i = 0; i < 4; i++) {
			role[i] = new Fighter(this);
			role[i].initRole((byte) i);
		}
	}

	public void drawScreenFlash() {
		if (screenFlashTime != 0) {
			screenFlashTime--;
			if (screenFlashTime % 2 != 0)
				Tools.addRect((byte) 1, GameMap.setOffX, GameMap.setOffY,
						GameMap.screenWidth, GameMap.screenHeight, true,
						Graphics.TOP | Graphics.LEFT, screenFlashColor, 4999);
		}
	}

	static void drawColorScreenBG(int color, int drawLevel) {
		Tools.addRect((byte) 1, GameMap.setOffX, GameMap.setOffY - 20,
				GameMap.screenWidth, GameMap.screenHeight + 40, true,
				Graphics.TOP | Graphics.LEFT, color, drawLevel);
	}

	static int shakeWave = 2;

	/**
	 * A negative shakeTime shakes forever, and a positive one counts down to zero. The offset
	 * alternates between +shakeWave and -shakeWave, then is clamped between -2 and the map height
	 * minus the screen height.
	 */
	public void screenShake() {
		if (shakeTime == 0)
			return;
		if (shakeTime > 0)
			shakeTime--;
		GameMap.setOffY += getShakeY();
		GameMap.setOffY = (short) Math.max(GameMap.setOffY, -2);
		GameMap.setOffY = (short) Math
				.min(GameMap.setOffY, map.mapSize[1] * map.tileHight
						- GameMap.screenHeight);

	}

	public static int getShakeY() {
		if (shakeTime > 0)
			return shakeTime % 2 == 0 ? shakeWave : -shakeWave;
		return 0;
	}

	static void toChooseStatus(String t, String[] s, boolean rs) {
		MyGameCanvas.title = t;
		MyGameCanvas.option = s;
		MyGameCanvas.choice = 0;
		MyGameCanvas.setST((byte) 11);
		MyGameCanvas.canUseRS = rs;
		MyGameCanvas.isBlackInfo = false;
	}

	void actionOver() {
		Battle.wait++;
	}

	public static void toBlackStatus(String s) {
		MyGameCanvas.index = 0;
		MyGameCanvas.gameStatus = 25;
		MyGameCanvas.blackWord = s;
	}

	/**
	 * Averages the levels of the current team. The sum is held in a short, so it can overflow for
	 * large teams.
	 */
	short getEveryLevel() {
		short level = 0;
		for (int i = 0; i < roleTeam.length; i++)
			level += role[roleTeam[i]].level;
		return (short) (level / roleTeam.length);
	}

	public static byte getIndex(byte id, byte[] data) {
		for (int i = 0; i < data.length; i++) {
			if (id == data[i])
				return (byte) i;
		}
		return -1;
	}

	public void initBomb() {
		bombs = null;
		short[][] temp = readItemData2("b" + map.mapID);
		if (temp == null)
			return;
		bombs = new short[temp.length][9];
		for (int i = 0; i < bombs.length; i++) {
			bombs[i][BOMB_X] = temp[i][1];
			bombs[i][BOMB_Y] = temp[i][2];
			// A direction of -1 in the data means the enemy stands still. The other values are
			// mapped onto DIR_* constants: data 0 becomes DIR_UP, 1 becomes DIR_RIGHT, 3 becomes
			// DIR_LEFT, and 2 is left as is because it already equals DIR_DOWN.
			if (temp[i][3] == -1) {
				bombs[i][BOMB_DIR] = 0;
				bombs[i][BOMB_ST] = BST_STOP;
			} else {
				bombs[i][BOMB_DIR] = temp[i][3];
				// 数据中的方向编号换算为 DIR_* 常量
				switch (bombs[i][BOMB_DIR]) {
				case 0:
					bombs[i][BOMB_DIR] = DIR_UP;
					break;
				case 1:
					bombs[i][BOMB_DIR] = DIR_RIGHT;
					break;
				case 3:
					bombs[i][BOMB_DIR] = DIR_LEFT;
					break;
				}
				bombs[i][BOMB_ST] = BST_MOVE;
				// Each moving enemy starts a random 0..RANK_MOVE steps along its path. This second
				// switch checks the already converted value, so case 0 shifts X for DIR_RIGHT and
				// case 2 shifts Y for DIR_DOWN. For example, rank 5 gives 5 * BOMB_SPEED = 20
				// pixels.
				bombs[i][BOMB_RANK] = (short) nextInt(RANK_MOVE);//生成怪物，几步内
				switch (bombs[i][BOMB_DIR]) {
				case 0:
					bombs[i][BOMB_X] += bombs[i][BOMB_RANK] * BOMB_SPEED;
					break;
				case 2:
					bombs[i][BOMB_Y] += bombs[i][BOMB_RANK] * BOMB_SPEED;
					break;
				}
			}
			bombs[i][BOMB_INDEX] = (short) nextInt(2);
		}
	}

	short[][] bombs;
	public static final int RANK_MOVE = 12;
	public static final int RANK_ATTACK = 31;
	public static final int BOMB_SPEED = 4;
	public static final byte FOLLOW_MAX = 10;
	public static final byte BOMB_X = 0, BOMB_Y = 1, BOMB_DIR = 2,
			BOMB_ST = 3, BOMB_RANK = 4, BOMB_INDEX = 5,BOMB_COUNT=6,BOMB_TYPE=7,BOMB_TIME=8;
	public static final byte BST_STOP = 0, BST_MOVE = 1, BST_FOLLOW = 2,
			BST_ATTACK = 3, BST_DEAD = 4;

	public static final byte DIR_RIGHT = 0, DIR_LEFT = 1, DIR_DOWN = 2,
			DIR_UP = 3;
	int weatherIndex;
	static byte[][] flowerClipData;

	
}
