/*
 * Runs the game's world layer as one shared engine. It keeps the party, the inventory bags,
 * sprites, wandering map enemies and many effect states in static and instance fields, which the
 * canvas, scripts, battle and map code read and write directly. A new map is brought up by calling
 * initGame once per frame until it returns true. After that, runGame advances scripts, enemies and
 * sprites, and drawGame queues the frame's images through Tools. Wandering enemies set up by
 * initBomb chase the player in moveBomb and start a battle through bomb, while scripted fights are
 * queued with addEnemy and launched by toBattle. The class also parses the resource files, manages
 * inventory stacks of at most 99, builds item, skill and talent description text, plays timed
 * skill and cut-scene effects, hosts a fishing and a memory mini-game, and computes the level
 * curves for enemy stats and experience.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameEngine {
	/**
	 * Built once by the constructor and shared statically, so initBattle and fuhuo reach the same
	 * battle object from instance and static code alike.
	 */
	static Battle battle;
	/**
	 * Set by the constructor; static helpers such as initSprite pass it to each new GameSprite, so
	 * a GameEngine must exist before they are called.
	 */
	public static GameEngine me;
	/**
	 * Filled by initEquipment from equip.dat; the ids stored in equBag entries index this array,
	 * for example in getBasicInfo and getEqu_jb.
	 */
	public static Equipment[] equip;
	public static Item[] item;
	/**
	 * Filled by initSkill; skill ids from fighters and talent properties index this array in the
	 * info builders and in getSkill.
	 */
	static Skill[] sk;
	/**
	 * Filled by initTalent; a talent's needTal field indexes back into this same array to find its
	 * prerequisite.
	 */
	static Talent[] tal;
	static Effect eft;
	/**
	 * One entry per NPC row passed to initSprite; the entry at spriteIndex is the
	 * player-controlled sprite. It is null before initSprite succeeds and after free, and most
	 * per-frame methods test for that.
	 */
	static GameSprite[] sprite;
	/**
	 * Created by the constructor with the canvas screen size; initGame step 30 loads the current
	 * map into it.
	 */
	public static GameMap map;
	MyGameCanvas canvas;
	static Random rnd = new Random();
	/**
	 * Index of the player sprite inside sprite; initGame step 10 resets it to 0.
	 */
	public static byte spriteIndex;
	/**
	 * Map or script number handed to Script.loadScript when isChangMap is set; setRankEnd writes
	 * it and allInit restores initRank.
	 */
	static byte gameRank = 0;
	public static boolean gameFinish = false;
	public static int money;
	/**
	 * Starts at 9999 and only becomes 0 when allInit runs for a new game.
	 */
	public static short talentPoint = 9999;
	static final byte REPEATMAX = 99;
	/**
	 * Each element is a byte[3] laid out by B_数量, B_编号 and B_类型, that is {count, id, bag type};
	 * addItem keeps every count at 99 or below.
	 */
	public static Vector itemBag = new Vector();
	/**
	 * Equipment entries are added one per piece with a count field of -1, so pieces are counted by
	 * element, not by the count byte.
	 */
	public static Vector equBag = new Vector();
	/**
	 * Raw material bag (type BT_原料, code 2); fishing results are stored here under raw ids 6 and
	 * up.
	 */
	public static Vector fishBag = new Vector();
	/**
	 * Bag for type BT_任务道具 (code 3), stacked the same way as itemBag.
	 */
	public static Vector taskItemBag = new Vector();
	/**
	 * Holds Integer sub-task ids; removeSubTask takes out the first match.
	 */
	public static Vector subTaskBag = new Vector();
	static final byte TASKMAX = 52;
	static final byte SUBTASKMAX = 47;
	/**
	 * Integer item ids added by addFoodBook; entries are not checked for duplicates.
	 */
	public static Vector foodBookBag = new Vector();
	public static Vector itemBookBag = new Vector();
	public static final byte ROLEMAX = 4;
	public static final byte ENEMYMAX = 26;
	/**
	 * Positions into role for the active party; allInit shrinks it to the single member 0, and
	 * getEnemyTeamLen sizes random fights from its length.
	 */
	public static byte[] roleTeam = { 0, 1 };
	/**
	 * Parallel to enemyTeam and enemyLevel; getEnemyTeam and toBattle always rebuild all three
	 * together with the same length.
	 */
	public static String[] enemyNames;
	public static byte[] enemyLevel;
	public static byte mixLevel = 1;
	public static Vector drugMapIndex = new Vector();
	public static Vector drugVMS = new Vector();
	public static int winBattleNum;
	/**
	 * Music track that initGame step 30 starts looping once the map is loaded.
	 */
	public static byte curMusic;
	/**
	 * Byte positions inside every bag entry; every bag method reads and writes entries in this
	 * order.
	 */
	public static final byte B_数量 = 0, B_编号 = 1, B_类型 = 2;

	static byte initRank = 0;

	public static int posX, posY;

	/**
	 * A value of -1 means no saved position; initSpirateXY restores the player only when x, y and
	 * direction have all been set by setPlayXY.
	 */
	static short playX = -1, playY = -1, playDir = -1;
	/**
	 * isChangMap is raised by setRankEnd and consumed at initGame step 20 to load a new script.
	 * isVisible is restored onto the player with the saved position. isScreenFlash makes drawGame
	 * run the canvas open effect.
	 */
	static boolean isVisible, isChangMap, isScreenFlash;

	/**
	 * Fixed at 12 by the constructor.
	 */
	public final byte drawAmout;
	/**
	 * Flower petal positions and per-petal drift limits for drawFlower; bfPos holds butterflies as
	 * {x, y, motion step}. All are released by flowerFree.
	 */
	int[][] startPos;
	byte[][] rndSpeed;
	short[][] bfPos;

	final byte bgSpeed = 1;
	final byte flowerTotalNum = 20;
	/**
	 * Cloud positions and speeds for drawCloud, sized by CLNUM.
	 */
	public static int[][] clPos, clSpeed;
	boolean ballStop = false;
	/**
	 * Shared scratch array: the ZTR projectile effects use it as [n][3] {x, y, runs left} and the
	 * flower burst as [20][4] {x, y, dx, dy}. Each init replaces it, so these effects overwrite
	 * each other's data.
	 */
	int[][] rndxy;
	/**
	 * Treasure box position in the fishing game as {x, bottom y}; null means no box, and fishOk
	 * clears it once the box is hooked.
	 */
	short[] boxPos;
	int tempTime = 0;
	/**
	 * waveStep is the phase added per 2-pixel row and waveSpeed the phase added per sway frame in
	 * changeImage.
	 */
	int waveStep = 8;
	int waveSpeed = 36;
	/**
	 * True while the memory game plays its demonstration sequence; player input is ignored until
	 * it turns false.
	 */
	boolean isAuto_mg = true;

	public GameEngine() {
		drawAmout = 12;
		// me is assigned before the map, battle and effect objects are built, so the static
		// reference is already set while they are constructed.
		me = this;
		canvas = MyGameCanvas.me;
		map = new GameMap(this, MyGameCanvas.SCREEN_WIDTH, MyGameCanvas.SCREEN_HEIGHT);
		battle = new Battle(this);
		eft = new Effect(this);
	}

	/**
	 * Resets the whole game state for a new game. The bags are replaced with fresh Vectors rather
	 * than cleared, task counters and script variables are zeroed, the party is cut to member 0,
	 * and every role is rebuilt from a fixed base-value table.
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
		// A fresh array zeroes all 300 script variables, including slot 241 that drawInterFace
		// reads.
		Script.scriptVar = new byte[300];
		money = 0;
		talentPoint = 0;
		roleTeam = new byte[] { 0 };
		spriteIndex = roleTeam[0];
		Battle.stopBattle = false;
		// One row of eight values per role, four rows in total to match ROLEMAX; the rows are
		// written before the roles are re-initialised below.
		GameData.roleVauleData = new short[][] { { 160, 40, 28, 24, 20, 24, 26, 1 },
				{ 140, 48, 24, 26, 24, 24, 24, 5 }, { 130, 58, 26, 24, 28, 24, 20, 12 },
				{ 150, 52, 22, 22, 26, 24, 28, 22 } };
		// role must already have been created by initRole, otherwise role is null and this loop
		// throws.
		for (int i = 0; i < role.length; i++)
			role[i].initRole((byte) i);
	}

	/**
	 * Only queues the change: it stores the new rank and sets isChangMap, and switches the canvas
	 * to the pass effect. The script itself is loaded later, at initGame step 20.
	 */
	public static void setRankEnd(int id) {
		Battle.fujie = 5;
		MyGameCanvas.setST(MyGameCanvas.ST_PASS_EFFECT);
		isChangMap = true;
		gameRank = (byte) id;
		Event.isChangeMap = false;
	}

	/**
	 * Bag type codes stored in the third byte of every bag entry and used to pick the bag in
	 * addItem, removeItem and isNew.
	 */
	public static final byte BT_装备 = 0, BT_道具 = 1, BT_原料 = 2, BT_任务道具 = 3;
	/**
	 * Holds all ROLEMAX fighters, whether or not they are in roleTeam; created by initRole.
	 */
	public static Fighter[] role;
	/**
	 * Rows of {enemy type, second value}; random fights set the second value to 100, scripted
	 * fights copy the value queued by addEnemy.
	 */
	public static short[][] enemyTeam;
	public static byte roleIndex = 0;
	static boolean isBattle;
	/**
	 * When false, drawGame skips the world and fills the screen with black.
	 */
	static boolean isShowGame = true;
	public static boolean canJump = false;

	/**
	 * Frames of screen shake left; a negative value never counts down, so the shake continues
	 * until something sets the value to 0.
	 */
	static int shakeTime;

	/**
	 * Debug setup that grants money, talent points and every equipment, item and raw material. For
	 * example, 110 of a raw material ends up as one stack of 99 and one of 11, because addNewItem
	 * splits counts above 99.
	 */
	public void testAllInit() {
		talentPoint = 123;
		money = 999999;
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
		
		// The guard keeps recipe lists from being duplicated when this runs more than once.
		if (foodBookBag.isEmpty()) {
			for (int i = 0; i < 17; i++) {
				addFoodBook(i);
			}
			for (int i = 19; i < 33; i++) {
				addItemBook(i);
			}
		}
	}
	/**
	 * Debug shortcut: counts one finished sub-task, advances the main task and returns to play.
	 */
	public void testTask() {

		subTaskOverNum();

		MyGameCanvas.curTask++;

		MyGameCanvas.setST(MyGameCanvas.ST_PLAY);
	}
	/**
	 * While true, checkSrceen stops following the player and keeps the last posX and posY, so
	 * something else can place the camera.
	 */
	static boolean isToPoint = false;
	/**
	 * Queues one frame. The map is drawn first, and a showing cut-scene stops everything else.
	 * Otherwise sprites, the area banner, enemies, the flash effect and other effects follow.
	 * Screen shake is applied in every case, even when the game view is hidden.
	 */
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
			// The hidden view is covered with black at draw level 10.
			drawColorScreenBG(0, 10);
		}
		// Shake moves the camera offset after the frame's draws are queued, so the next frame uses
		// the shaken position.
		screenShake();
	}

	/**
	 * stopBomb freezes and hides all wandering enemies. superBomb records whether the last enemy
	 * to start a fight had type 1.
	 */
	static boolean stopBomb;
	boolean superBomb;

	/**
	 * Per-frame logic: scripts advance only while the canvas charge delay is zero, then enemies
	 * move, sprites run and the camera follows, and finally the map updates its own animated
	 * items.
	 */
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
	 * Chooses the camera centre. Map 80 takes it from the world-map table entry for the current
	 * index, other maps follow the player sprite unless isToPoint is set, and the result goes to
	 * map.AdjustSrceen.
	 */
	private void checkSrceen() {
		if (map.mapID == 80) {
			posX = GameMap.worldMapData[GameMap.worldMapIndex][0];
			posY = GameMap.worldMapData[GameMap.worldMapIndex][1];
		} else if (!isToPoint ) {
			// The player position is shifted half a tile right and half a tile up, so the camera
			// centres on the tile body rather than its corner.
			posX = sprite[spriteIndex].sx + GameMap.tileWidth / 2;
			posY = sprite[spriteIndex].sy - GameMap.tileWidth / 2;
		}
		map.AdjustSrceen(posX, posY);
	}

	/**
	 * Runs every sprite once per frame; a null sprite array, as after free, is skipped.
	 */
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

	/**
	 * Starts a random encounter. It picks an enemy team from the current map, stops the player,
	 * allows escape and disallows losing, clears any scripted battle event, and switches the
	 * canvas to battle set-up with track 6 looping.
	 */
	public void bomb(boolean big) {
		getEnemyTeam();
		sprite[spriteIndex].setStates(GameSprite.ST_STOP);
		Battle.canEscape = true;
		Battle.canLose = false;
		Battle.curBattleEvent = -1;
		Battle.stopBattle = false;
		MyGameCanvas.setST(MyGameCanvas.ST_INITBATTLE);
		MyGameCanvas.soundPlayer.playmusic(6, -1);
		// big is true when the enemy that caught the player has BOMB_TYPE 1.
		superBomb = big;
	}

	/**
	 * Returns the index of the first visible sprite other than the player whose ax and ay equal x
	 * and y, or -1. Lookups are refused while scripts hold control or when the player is the only
	 * sprite.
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

	/**
	 * The key code is not used; any release is passed to the player sprite.
	 */
	public void ctrlReleased(int keyCode) {
		if (sprite == null)
			return;

		sprite[spriteIndex].ctrlRelease();

	}

	public void ctrlPlay(int keyCode) {
		sprite[spriteIndex].ctrl(keyCode);
	}

	/**
	 * Restores the player to the position saved by setPlayXY, typically after a battle.
	 */
	public void initSpirateXY() {
		if (sprite == null)
			return;
		// Nothing is restored until all three saved values have been set, which they are not after
		// allInit resets them to -1.
		if (playX == -1 || playY == -1 || playDir == -1)
			return;
		sprite[spriteIndex].x = playX;
		sprite[spriteIndex].y = playY;
		// All four direction fields get the same value, so the current and pending direction and
		// facing agree after the restore.
		sprite[spriteIndex].dir = sprite[spriteIndex].nextDir = sprite[spriteIndex].faceDir = sprite[spriteIndex].nextFaceDir = playDir;
		sprite[spriteIndex].visible = isVisible;
		// setAXY is called only after x and y are written, so it works from the restored position.
		sprite[spriteIndex].setAXY();
	}

	/**
	 * Values are narrowed to short, so coordinates outside the short range wrap.
	 */
	public static void setPlayXY(int x, int y, int dir, boolean vis) {
		playX = (short) x;
		playY = (short) y;
		playDir = (short) dir;
		isVisible = vis;
	}

	/**
	 * Rebuilds all sprites from one NPC data row each. A null table leaves sprite null after
	 * printing a message, and every sprite is given its own index.
	 */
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

	/**
	 * Builds a random enemy team for a map encounter. Each slot independently picks one entry of
	 * the map's enemy list, so repeated types are possible, and every enemy gets the map's single
	 * enemy level.
	 */
	void getEnemyTeam() {
		enemyTeam = null;
		enemyNames = null;
		enemyLevel = null;
		// The length is 1-2 for a solo party and 2-3 otherwise, see getEnemyTeamLen.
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
			// Random encounters always use 100 here, whereas toBattle copies the value queued by
			// addEnemy.
			enemyTeam[i][1] = 100;
		}
	}

	/**
	 * A one-member party meets 1 or 2 enemies; any larger party meets 2 or 3.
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
	 * Returns a value from 0 to n inclusive, for example nextInt(2) gives 0, 1 or 2. n = -1 would
	 * divide by zero.
	 */
	public static int nextInt(int n) {

		return Math.abs(rnd.nextInt()) % (n + 1);
	}

	/**
	 * Returns a value in the inclusive range between the two bounds, in either order: nextInt(5,
	 * 3) gives 3, 4 or 5. Equal bounds return that value without drawing a random number.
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
	 * Draws the map-name banner sliding down. Each call takes the next y offset from the table
	 * (-30 up to 0) and then holds at the last one. The width is 20 pixels per character plus 16,
	 * so a 4-character name gives a 96-pixel bar.
	 */
	void drawAreaName(int x, int y) {
		byte[] areaNameY = new byte[] { -30, -24, -20, -16, -12, -8, -4, 0 };
		byte len = (byte) map.mapName.length();
		canvas.drawBar((short) 258, canvas.barData, x + 2, y + 2
				+ areaNameY[areaIndex], len * 20 + 16, 28,
				810103, 2000, false);
		Tools.addString(4, map.mapName, x + 2 + (len * 20 + 16) / 2, y
				+ 4 + 10 + areaNameY[areaIndex], 33, 7208956, 2000);
		// areaIndex is reset to 0 at initGame step 10, which restarts the slide on every map load.
		areaIndex++;
		if (areaIndex >= areaNameY.length) {
			areaIndex = (byte) (areaNameY.length - 1);
		}
	}

	byte areaIndex;

	/**
	 * The banner and the corner image are shown only in the play state while the player has
	 * control.
	 */
	final void drawInterFace(Graphics g, int x, int y) {
		if (MyGameCanvas.gameStatus == MyGameCanvas.ST_PLAY
				&& Script.isUserCtrl) {
			drawAreaName(x, y);
			Tools.addImage(0x121, x + 2, y + GameMap.screenHeight - 2, 0, 0, 29, 15, 36, 0, 9000);
			// Script variable 241 equal to 1 adds an extra text prompt near the bottom of the
			// screen.
			if (Script.scriptVar[241] == 1)
				Tools
						.addColorString(4, "0键回家", x + 120,
								y + MyGameCanvas.SCREEN_HEIGHT - 23, 33, 0x000000, 0xffffff, 9000);
		}
	}

	
	
	/**
	 * Releases everything tied to the current map: sprites, cached images, battle, map and script
	 * data, and pending effects. Called at initGame step 1 before the next map is loaded.
	 */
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

	/**
	 * Step counter for initGame; it is never reset inside initGame.
	 */
	int initIndex = 0;

	// 分步初始化，每次调用推进一步
	public boolean initGame() {
		// Only the listed step numbers do work, and the other values just count up, so loading is
		// spread over about 40 frames with pauses between heavy steps. Step 40 returns before the
		// increment, so it is repeated each call until Script.runInitEvent returns true.
		switch (initIndex) {
		case 1:
			// Step 1 drops the previous map's data before anything new is loaded.
			free();
			System.gc();
			break;
		case 10:
			// Step 10 resets the per-map flags: camera offset, player index, battle escape and
			// lose rules, enemy freeze and game timer.
			Event.curSprite=-1;
			areaIndex = 0;
			gameFinish = false;
			GameMap.setOff(0, 0);
			roleIndex = 0;
			isToPoint = false;
			Battle.canLose = false;
			Battle.isEscape = false;
			GameMap.SCEEN_MOVE = 10;

			Battle.canEscape = true;
			MyGameCanvas.gameTime = 0;

			spriteIndex = 0;
			isBattle = false;
			stopBomb = false;
			Battle.stopBattle = false;

			isShowGame = true;
			System.gc();

			break;
		case 15:
			System.gc();
			break;
		case 20:

			// Step 20 loads a new script only after setRankEnd requested a map change. A load
			// exception is only printed, and loading continues.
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
		case 25:
			// Step 25 refreshes role stats and talent skills before restoring the player position
			// saved before a battle.
			upDataRoleProperty();
			updataRoleSkillByTalent();
			initSpirateXY();
			System.gc();
			break;
		case 30:
			// Step 30 loads the map, then starts the looping music chosen by curMusic.
			map.initMap();
			MyGameCanvas.soundPlayer.playmusic(curMusic, -1);
			System.gc();
			break;
		case 35:
			// Step 35 places the wandering enemies for the now-loaded map id and forces sprite 0
			// visible, which needs a non-null sprite array.
			initBomb();
			isChangMap = false;
			sprite[0].visible = true;
			break;
		case 40:
			// Step 40 reports completion only when the script's init event says it is done.
			return Script.runInitEvent();
		}
		initIndex++;

		return false;
	}

	/**
	 * Queues a filled ellipse centred on x, y.
	 */
	public void drawShandow(int x, int y, int w, int h, int color, int drawLevel) {
		Tools.addARC(2, x - w / 2, y - h / 2, w, h, 0, 360, true,
				Graphics.TOP | Graphics.LEFT, color, drawLevel);
	}

	/**
	 * Remaining flash frames, counted down by drawScreenFlash.
	 */
	static byte screenFlashTime = 0;
	static int screenFlashColor = 0;

	/**
	 * Doubles the count so that drawScreenFlash lights only odd frames. time 2 gives counts 3, 2,
	 * 1, 0, with the colour drawn at 3 and 1, so the screen flashes twice.
	 */
	static void setScreenFlash(int time, int color) {
		screenFlashTime = (byte) (time * 2);
		screenFlashColor = color;
	}

	/**
	 * Updates all ROLEMAX fighters, including those outside the party.
	 */
	void upDataRoleProperty() {

		for (int i = 0; i < ROLEMAX; i++)
			role[i].updateRoleProperty();
	}

	/**
	 * Fighters without talent data are skipped.
	 */
	void updataRoleSkillByTalent() {
		for (int i = 0; i < ROLEMAX; i++) {
			if (role[i].talentData != null) {
				role[i].updataRoleSkillByTalent();
			}
		}
	}

	/**
	 * Prepares a battle. The player position is saved first so that initSpirateXY can put the
	 * player back when the map reloads. Then single images are released, the battle backdrop is
	 * loaded and the teams are handed to the battle.
	 */
	public void initBattle() {
		setPlayXY(sprite[spriteIndex].x, sprite[spriteIndex].y,
				sprite[spriteIndex].dir, sprite[spriteIndex].visible);
		Tools.removeAllSinleImage();
		map.initBattleMap();
		battle.initBattle(roleTeam, enemyTeam);
		Battle.index = Battle.wait = 0;
		battle.setBattleST(Battle.B_WAIT);
	}

	/**
	 * Queue of {type, value, level} entries filled by addEnemy and emptied by toBattle;
	 * vEnemyNames holds the matching names in the same order.
	 */
	private static Vector vEnemys = new Vector();
	private static Vector vEnemyNames = new Vector();

	/**
	 * Queues one enemy for the next scripted fight. All three numbers are stored as bytes, so
	 * values above 127 wrap negative.
	 */
	public static void addEnemy(int type, int pec, int lv, String name) {
		vEnemys.addElement(new byte[] { (byte) type, (byte) pec, (byte) lv });
		vEnemyNames.addElement(new String(name));
	}

	/**
	 * Turns the queued enemies into the battle team and empties the queue. An empty queue gives a
	 * zero-length team. A boss fight cannot be escaped, lost says whether losing is allowed, and
	 * track 7 loops while the canvas moves to battle set-up.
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
			enemyNames[i] = (String) vEnemyNames.elementAt(i);
		}
		// Clearing here means the next addEnemy call starts a new team.
		vEnemys.removeAllElements();
		vEnemyNames.removeAllElements();
		Battle.canEscape = !boss;
		Battle.canLose = lost;
		MyGameCanvas.soundPlayer.playmusic(7, -1);
		MyGameCanvas.setST(MyGameCanvas.ST_INITBATTLE);
	}

	/**
	 * Creates all ROLEMAX fighters; allInit and the upDataRole loops depend on this having run.
	 */
	public void initRole() {
		role = new Fighter[ROLEMAX];
		for (int i = 0; i < ROLEMAX; i++) {
			role[i] = new Fighter(this);
			role[i].initRole((byte) i);
		}
	}

	/**
	 * Called once per frame while a flash is pending; odd counts draw the colour over the whole
	 * view at level 4999.
	 */
	public void drawScreenFlash() {
		if (screenFlashTime != 0) {
			screenFlashTime--;
			if (screenFlashTime % 2 != 0)
				Tools.addRect(1, GameMap.setOffX, GameMap.setOffY,
						GameMap.screenWidth, GameMap.screenHeight, true,
						Graphics.TOP | Graphics.LEFT, screenFlashColor, 4999);
		}
	}

	/**
	 * Fills the view with a colour, extending 20 pixels above and below it, which is more than the
	 * shakeWave offset of 2.
	 */
	static void drawColorScreenBG(int color, int drawLevel) {
		Tools.addRect(1, GameMap.setOffX, GameMap.setOffY - 20,
				GameMap.screenWidth, GameMap.screenHeight + 40, true,
				Graphics.TOP | Graphics.LEFT, color, drawLevel);
	}

	/**
	 * Pixel offset applied by getShakeY, alternating in sign.
	 */
	static int shakeWave = 2;

	/**
	 * Applies one frame of shake to the vertical camera offset and clamps it between -2 and the
	 * map height minus the screen height.
	 */
	public void screenShake() {
		if (shakeTime == 0)
			return;
		// Only positive counts decrease; a negative count shakes until reset.
		if (shakeTime > 0)
			shakeTime--;
		GameMap.setOffY += getShakeY();
		GameMap.setOffY = (short) Math.max(GameMap.setOffY, -2);
		GameMap.setOffY = (short) Math
				.min(GameMap.setOffY, map.mapSize[1] * map.tileHight
						- GameMap.screenHeight);

	}

	/**
	 * Even counts push down and odd counts push up, for example shakeTime 4 gives +2 and 5 gives
	 * -2. No shake gives 0.
	 */
	public static int getShakeY() {
		if (shakeTime != 0)
			return shakeTime % 2 == 0 ? shakeWave : -shakeWave;
		return 0;
	}

	/**
	 * Opens the choice screen with a title and options, starts the cursor at 0 and says whether
	 * the right soft key may be used.
	 */
	static void toChooseStatus(String t, String[] s, boolean rs) {
		MyGameCanvas.title = t;
		MyGameCanvas.option = s;
		MyGameCanvas.choice = 0;
		MyGameCanvas.setST(MyGameCanvas.ST_CHOOSE);
		MyGameCanvas.canUseRS = rs;
		MyGameCanvas.isBlackInfo = false;
	}

	/**
	 * Signals the battle that an animation finished; both drawSkillEft variants call it when their
	 * timeline ends.
	 */
	void actionOver() {
		Battle.wait++;
	}

	/**
	 * Writes gameStatus directly instead of going through setST, and resets the canvas index used
	 * for the text display.
	 */
	public static void toBlackStatus(String s) {
		MyGameCanvas.index = 0;
		MyGameCanvas.gameStatus = MyGameCanvas.ST_BLACKWORD;
		MyGameCanvas.blackWord = s;
	}

	/**
	 * Integer average of the party levels, for example levels 10 and 13 give 11.
	 */
	short getEveryLevel() {
		short level = 0;
		for (int i = 0; i < roleTeam.length; i++)
			level += role[roleTeam[i]].level;
		return (short) (level / roleTeam.length);
	}

	/**
	 * Linear search that returns the first position of id in data, or -1.
	 */
	public static byte getIndex(byte id, byte[] data) {
		for (int i = 0; i < data.length; i++) {
			if (id == data[i])
				return (byte) i;
		}
		return -1;
	}

	/**
	 * Loads the wandering enemies for the current map from resource "b" plus the map id. Each
	 * input row gives x at [1], y at [2] and a direction code at [3], where -1 means stationary.
	 * Each enemy becomes a 9-slot row indexed by the BOMB_* constants. Type, count and timer start
	 * at 0. A missing file leaves bombs null, which disables moveBomb and drawBomb.
	 */
	public void initBomb() {
		bombs = null;
		short[][] bombData = readItemData2("b" + map.mapID);
		if (bombData == null)
			return;
		bombs = new short[bombData.length][9];
		for (int i = 0; i < bombs.length; i++) {
			bombs[i][BOMB_X] = bombData[i][1];
			bombs[i][BOMB_Y] = bombData[i][2];
			// Code -1 makes an enemy that stands still until the player comes close.
			if (bombData[i][3] == -1) {
				bombs[i][BOMB_DIR] = 0;
				bombs[i][BOMB_ST] = BST_STOP;
			} else {
				bombs[i][BOMB_DIR] = bombData[i][3];
				// 数据中的方向编号换算为 DIR_* 常量
				switch (bombs[i][BOMB_DIR]) {
				// Code 2 is not listed and keeps its value, which already equals DIR_DOWN, so
				// codes 0 to 3 become up, right, down and left.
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
				// switch checks the already converted value, so DIR_RIGHT shifts X and
				// DIR_DOWN shifts Y. For example, rank 5 gives 5 * BOMB_SPEED = 20
				// pixels.
				bombs[i][BOMB_RANK] = (short) nextInt(RANK_MOVE);//生成怪物，几步内
				switch (bombs[i][BOMB_DIR]) {
				case DIR_RIGHT:
					bombs[i][BOMB_X] += bombs[i][BOMB_RANK] * BOMB_SPEED;
					break;
				case DIR_DOWN:
					bombs[i][BOMB_Y] += bombs[i][BOMB_RANK] * BOMB_SPEED;
					break;
				}
			}
			// Random starting animation frame from 0 to 2, so neighbouring enemies do not animate
			// in step.
			bombs[i][BOMB_INDEX] = (short) nextInt(2);
		}
	}

	/**
	 * One row per enemy, indexed by the BOMB_* slot constants; null when the map has no enemy
	 * file.
	 */
	short[][] bombs;
	/**
	 * Number of steps a moving enemy walks before it turns back.
	 */
	public static final int RANK_MOVE = 12;
	/**
	 * Detection half-size in pixels: the player counts as near when both the x and y distances are
	 * under 31.
	 */
	public static final int RANK_ATTACK = 31;
	/**
	 * Pixels per step for moving enemies and for the random start offset in initBomb.
	 */
	public static final int BOMB_SPEED = 4;
	/**
	 * Starting divisor for the chase step in getSpeed; the divisor falls each frame, so the chase
	 * speeds up.
	 */
	public static final byte FOLLOW_MAX = 10;
	/**
	 * Slot positions inside each enemy row.
	 */
	public static final byte BOMB_X = 0, BOMB_Y = 1, BOMB_DIR = 2,
			BOMB_ST = 3, BOMB_RANK = 4, BOMB_INDEX = 5,BOMB_COUNT=6,BOMB_TYPE=7,BOMB_TIME=8;
	/**
	 * Enemy states. STOP waits, MOVE patrols, FOLLOW chases, ATTACK lasts one frame after the
	 * fight starts, and DEAD hides the enemy until it revives.
	 */
	public static final byte BST_STOP = 0, BST_MOVE = 1, BST_FOLLOW = 2,
			BST_ATTACK = 3, BST_DEAD = 4;

	/**
	 * Opposite directions differ only in the lowest bit (RIGHT 0 and LEFT 1, DOWN 2 and UP 3),
	 * which is why moveBomb reverses with XOR 1.
	 */
	public static final byte DIR_RIGHT = 0, DIR_LEFT = 1, DIR_DOWN = 2,
			DIR_UP = 3;
	int weatherIndex;
	/**
	 * Petal source rectangles shared by drawFlower, drawBTFlower and drawPickSoul; set by
	 * initFlower or initBTFlowerData.
	 */
	static byte[][] flowerClipData;


	/**
	 * Splits the distance to the target into lot equal steps with integer division, for example dx
	 * 40 and lot 10 give 4 pixels. lot must not be zero.
	 */
	public static short[] getSpeed(int sx, int sy, int ex, int ey, int lot) {
		short[] values = new short[2];
		values[0] = (short) ((ex - sx) / lot);
		values[1] = (short) ((ey - sy) / lot);
		// When both steps truncate to zero, step 1 toward the target on each axis so the caller
		// still moves.
		if (values[0] == 0 && values[1] == 0) {
			values[0] = (short) (ex > sx ? 1 : ex < sx ? -1 : 0);
			values[1] = (short) (ey > sy ? 1 : ey < sy ? -1 : 0);
		}
		return values;
	}

	/**
	 * Advances every wandering enemy one frame and may start a battle. All enemies freeze while
	 * the map has none, while scripts hold control, while stopBomb is set or while the map is
	 * changing.
	 */
	public void moveBomb() {
		int objX, objY;
		if (bombs == null || !Script.isUserCtrl || stopBomb || Event.isChangeMap) {
			return;
		}
		// The target point is 8 pixels right of and 8 pixels above the player's x and y.
		objX = GameEngine.sprite[spriteIndex].x + 8;
		objY = GameEngine.sprite[spriteIndex].y - 8;

		for (int i = 0; i < bombs.length; i++) {
			// A defeated enemy stays hidden for 780 frames. It queues a reappear effect at frames
			// 768 and 773 and then patrols again with its timer reset. The timer is 0 when it
			// first dies, because it is only reset here.
			if (bombs[i][BOMB_ST] == BST_DEAD) {
				if (bombs[i][BOMB_TIME] == 768) {
					Effect.AddEffectList(bombs[i][BOMB_X], bombs[i][BOMB_Y], Effect.EFFECT_VCOMESD, 0, bombs[i][BOMB_Y] + 30);
				}
				if (bombs[i][BOMB_TIME] == 773) {
					Effect.AddEffectList(bombs[i][BOMB_X], bombs[i][BOMB_Y], Effect.EFFECT_VCOMESD, 0, bombs[i][BOMB_Y] + 30);
				}
				if (++bombs[i][BOMB_TIME] >= 780) {

					bombs[i][BOMB_ST] = BST_MOVE;
					bombs[i][BOMB_TIME] = 0;
				}

			} else {
				switch (bombs[i][BOMB_ST]) {
					// A stationary enemy starts chasing as soon as the player is near, without the
					// noBattleTime check that moving enemies use.
					case BST_STOP:
						if (Math.abs(bombs[i][BOMB_X] - objX) < RANK_ATTACK
								&& Math.abs(bombs[i][BOMB_Y] - objY) < RANK_ATTACK) {
							bombs[i][BOMB_ST] = BST_FOLLOW;
							bombs[i][BOMB_COUNT] = FOLLOW_MAX;
						}

						break;
					// Patrolling enemies step 4 pixels per frame along their axis.
					case BST_MOVE:
						int mx, my;
						mx = bombs[i][BOMB_DIR] == DIR_RIGHT ? 1
								: bombs[i][BOMB_DIR] == DIR_LEFT ? -1
								: 0;
						my = bombs[i][BOMB_DIR] == DIR_DOWN ? 1
								: bombs[i][BOMB_DIR] == DIR_UP ? -1
								: 0;
						bombs[i][BOMB_X] += mx * BOMB_SPEED;
						bombs[i][BOMB_Y] += my * BOMB_SPEED;
						// The step count reaches 13 and resets, so a full leg is 13 steps. An
						// enemy that initBomb started at step 5 turns after 8 more steps.
						if (++bombs[i][BOMB_RANK] > RANK_MOVE) {
							bombs[i][BOMB_RANK] = 0;
							// XOR 1 swaps right and left, or down and up, see the DIR_* values.
							bombs[i][BOMB_DIR] ^= 1;
						}
						if (Math.abs(bombs[i][BOMB_X] - objX) < RANK_ATTACK
								&& Math.abs(bombs[i][BOMB_Y] - objY) < RANK_ATTACK) {
							// While the canvas no-battle timer runs, a patrolling enemy ignores
							// the player.
							if (MyGameCanvas.noBattleTime == 0) {
								bombs[i][BOMB_ST] = BST_FOLLOW;
								bombs[i][BOMB_COUNT] = FOLLOW_MAX;
							}
						}
						break;
					// A chasing enemy moves toward the player in steps of distance / BOMB_COUNT.
					// For example, with 20 pixels left and a count of 10 it moves 2 pixels, then
					// the count drops to 9.
					case BST_FOLLOW:
						if (Math.abs(bombs[i][BOMB_X] - objX) < RANK_ATTACK
								&& Math.abs(bombs[i][BOMB_Y] - objY) < RANK_ATTACK) {
							short[] speed = getSpeed(bombs[i][BOMB_X], bombs[i][BOMB_Y], objX, objY, bombs[i][BOMB_COUNT]);
							// The count stops at 1, after which one step covers the whole
							// remaining distance.
							if (bombs[i][BOMB_COUNT] > 1) {
								bombs[i][BOMB_COUNT]--;
							}
							bombs[i][BOMB_X] += speed[0];
							bombs[i][BOMB_Y] += speed[1];
							// A fight starts only when the enemy is within 5 pixels on both axes,
							// the canvas is in play, and the player's x equals ax and y equals ay
							// + 1.
							if (Math.abs(bombs[i][BOMB_X] - objX) < 5
									&& Math.abs(bombs[i][BOMB_Y] - objY) < 5 && MyGameCanvas.gameStatus == MyGameCanvas.ST_PLAY
									&& GameEngine.sprite[spriteIndex].x == GameEngine.sprite[spriteIndex].ax
									&& GameEngine.sprite[spriteIndex].y == GameEngine.sprite[spriteIndex].ay + 1) {
								bombs[i][BOMB_ST] = BST_ATTACK;
								bomb(bombs[i][BOMB_TYPE] == 1);
							}
						} else {
							// Losing the player leaves the enemy waiting in place as STOP, not
							// back on its patrol.
							bombs[i][BOMB_ST] = BST_STOP;
						}

						break;
					// ATTACK lasts a single frame, then the enemy is hidden as DEAD.
					case BST_ATTACK:
						bombs[i][BOMB_ST] = BST_DEAD;
						break;
				}
				// Animation frame cycles 0, 1, 2 for every enemy that is not DEAD.
				if (++bombs[i][BOMB_INDEX] >= 3) {
					bombs[i][BOMB_INDEX] = 0;
				}
			}
		}

	}

	/**
	 * Draws the visible enemies, except during the start, pass and ready effects or while the
	 * canvas stop timer runs.
	 */
	public void drawBomb() {
		if (MyGameCanvas.gameStatus == MyGameCanvas.ST_START_EFFECT || MyGameCanvas.gameStatus == MyGameCanvas.ST_PASS_EFFECT || MyGameCanvas.gameStatus == MyGameCanvas.ST_READY
				|| MyGameCanvas.stopTime != 0) {
			return;
		}
		// Uses the same freeze conditions as moveBomb, so enemies are not drawn while they cannot
		// move.
		if (bombs == null || stopBomb || !Script.isUserCtrl) {
			return;
		}
		for (int i = 0; i < bombs.length; i++) {
			if (bombs[i][BOMB_ST] != BST_DEAD) {
				// Type 1 enemies use the left 15-pixel part of image 14 and the others use the
				// next 15 pixels. Frames 0 and 2 are drawn plain and frame 1 flipped. The draw
				// level is y + 30, so lower enemies draw over higher ones.
				if (bombs[i][BOMB_TYPE] == 1) {
					Tools.addImage(14, bombs[i][BOMB_X] - 10, bombs[i][BOMB_Y] - 4, 0, 0, 15, 23, 36, bombs[i][BOMB_INDEX] % 2 == 0 ? 0 : 1, bombs[i][BOMB_Y] + 30);
				} else {
					Tools.addImage(14, bombs[i][BOMB_X] - 8, bombs[i][BOMB_Y] - 4, 15, 0, 15, 23, 36, bombs[i][BOMB_INDEX] % 2 == 0 ? 0 : 1, bombs[i][BOMB_Y] + 30);
				}

			}
		}
	}

	/**
	 * Linear search of Tools.FILESNAME; returns -1 when the name is not listed.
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
	 * Loads all animation tables: 50 sprite sets, ROLEMAX fighters, ENEMYMAX enemies and 50
	 * effects, plus a few map props. A missing file leaves a null entry, because every reader
	 * returns null for an absent resource.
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
		GameData.fighterClipData = new byte[ROLEMAX][][];
		GameData.fighterFrameData = new byte[ROLEMAX][][];
		GameData.fighterAdjustData = new byte[ROLEMAX][][];
		for (int i = 0; i < ROLEMAX; i++) {
			GameData.fighterClipData[i] = readClipData("/data/r" + i + "_c.bin");
			GameData.fighterFrameData[i] = readFrameData("/data/r" + i + "_f.bin");
		}
		// The adjust tables are read with the clip reader, so each entry is 4 bytes.
		for (int i = 0; i < GameData.fighterAdjustData.length; i++) {
			GameData.fighterAdjustData[i] = readClipData("/data/adjust" + i + ".bin");
		}
		// Enemy clips, frames and adjusts are indexed by enemy type from 0 to ENEMYMAX - 1.
		GameData.enemyClipData = new byte[ENEMYMAX][][];
		GameData.enemyFrameData = new byte[ENEMYMAX][][];
		GameData.enemyAdjustData = new byte[ENEMYMAX][][];
		for (int i = 0; i < ENEMYMAX; i++) {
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

	/**
	 * Reads equip.dat: a short count, then per record a short-prefixed UTF-8 name, type and level
	 * bytes, five stat shorts, special type and value bytes, and a short price. Any read failure,
	 * including a missing resource, is caught, prints a message and leaves the remaining entries
	 * unfilled.
	 */
	public void initEquipment() {
		DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("equip.dat"));
		try {
			short len = dis.readShort();
			byte[] strBuff = null;
			equip = new Equipment[len];
			for (int i = 0; i < equip.length; i++) {
				equip[i] = new Equipment(this);
				strBuff = new byte[dis.readShort()];
				// The name length prefix is a short read just before.
				dis.readFully(strBuff);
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
			// The stream is closed only when every record was read.
			dis.close();
		} catch (Exception e) {
			System.out.println("equipment data error!");
		}
	}

	/**
	 * True for exactly four type codes: 6, 13, 25 and 32.
	 */
	boolean isGodEquip(int type) {
		if (type != 6 && type != 13 && type != 25 && type != 32) {
			return false;
		}
		return true;
	}

	/**
	 * Reads item.dat with the same record style as equipment, plus a trailing group string. The
	 * group string is either NULL in any letter case or a comma list read in pairs.
	 */
	public void initItem() {
		DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("item.dat"));
		try {
			short len = dis.readShort();
			byte[] strBuff = null;
			item = new Item[len];
			for (int i = 0; i < item.length; i++) {
				item[i] = new Item(this);
				strBuff = new byte[dis.readShort()];
				dis.readFully(strBuff);
				item[i].name = new String(strBuff, "UTF-8");
				item[i].type = dis.readByte();
				item[i].range = dis.readByte();
				item[i].useCondition = dis.readByte();
				item[i].property1 = dis.readShort();
				item[i].property2 = dis.readShort();
				item[i].removeBuff = dis.readByte();
				item[i].price = dis.readShort();
				strBuff = new byte[dis.readShort()];
				dis.readFully(strBuff);
				String groupText = new String(strBuff, "UTF-8");
				// The NULL marker is compared without regard to case here, unlike the fighter and
				// skill files.
				if (groupText.equalsIgnoreCase("NULL")) {
					item[i].rawGroup = null;
				} else {
					String[] params = Event.splitString(groupText, ",");
					// Values are taken in pairs and an odd last value is ignored; "3,2,5,1"
					// becomes {{3,2},{5,1}}.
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

	/**
	 * Reads fighter.dat into 12 values per fighter plus an optional skill list. Value 0 is read
	 * before the skill string and values 1 to 11 after it, with values 2 and 10 stored as shorts
	 * in the file.
	 */
	public void initFighterData() {
		DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("fighter.dat"));
		try {
			short len = dis.readShort();
			byte[] strBuff = null;
			GameData.fighterSkillData = new byte[len][];
			GameData.fighterVauleData = new short[len][12];
			for (int i = 0; i < len; i++) {
				GameData.fighterVauleData[i][0] = dis.readByte();
				strBuff = new byte[dis.readShort()];
				dis.readFully(strBuff);
				String skill = new String(strBuff, "UTF-8");
				// The exact string NULL, case-sensitive, means no skills.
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

	/**
	 * Reads raw.dat as name and price pairs. Prices are signed bytes, so they range from -128 to
	 * 127.
	 */
	public void initRaw() {
		DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("raw.dat"));
		try {
			short len = dis.readShort();
			byte[] strBuff = null;
			GameData.rawName = new String[len];
			GameData.rawPrice = new byte[len];
			for (int i = 0; i < len; i++) {
				strBuff = new byte[dis.readShort()];
				dis.readFully(strBuff);
				GameData.rawName[i] = new String(strBuff, "UTF-8");
				GameData.rawPrice[i] = dis.readByte();
			}
			dis.close();
		} catch (Exception ex) {
			System.out.println("raw data error!");
		}
	}

	/**
	 * Builds task titles from two text files, one task per line. Each line is split on spaces and
	 * only fields 1 and 2 are kept. A line with fewer than three fields throws, and nothing here
	 * catches it.
	 */
	public void initTask() {
		String txt;
		txt = Script.loadTxt("/mainTask.txt");
		String[] lines = Event.splitString(txt, "\n");
		GameData.taskInfo = new String[lines.length][2];
		String[] fields;
		for (int i = 0; i < GameData.taskInfo.length; i++) {
			fields = Event.splitString(lines[i], " ");
			GameData.taskInfo[i][0] = fields[1];
			GameData.taskInfo[i][1] = fields[2];
		}
		txt = Script.loadTxt("/subTask.txt");
		lines = Event.splitString(txt, "\n");
		GameData.subTaskInfo = new String[lines.length][2];
		for (int i = 0; i < GameData.subTaskInfo.length; i++) {
			fields = Event.splitString(lines[i], " ");
			GameData.subTaskInfo[i][0] = fields[1];
			GameData.subTaskInfo[i][1] = fields[2];
		}
	}

	/**
	 * Reads skill.dat. The buff and hit lists are comma-separated strings in which the lower-case
	 * marker null means none, compared case-sensitively.
	 */
	public void initSkill() {
		DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("skill.dat"));
		try {
			short len = dis.readShort();
			byte[] strBuff = null;
			sk = new Skill[len];
			for (int i = 0; i < sk.length; i++) {
				sk[i] = new Skill(this);
				strBuff = new byte[dis.readShort()];
				dis.readFully(strBuff);
				sk[i].name = new String(strBuff, "UTF-8");
				sk[i].formula = dis.readByte();
				sk[i].useCondition = dis.readByte();
				sk[i].range = dis.readByte();
				sk[i].fashion = dis.readByte();
				sk[i].effectType = dis.readByte();
				strBuff = new byte[dis.readShort()];
				dis.readFully(strBuff);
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
				dis.readFully(strBuff);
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
				// numHurt is the only 4-byte field in the skill record.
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

	/**
	 * Reads talent.dat. The property string is kept raw here and only split later by
	 * getTalentInfo.
	 */
	public void initTalent() {
		DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("talent.dat"));
		try {
			short len = dis.readShort();
			byte[] strBuff = null;
			tal = new Talent[len];
			for (int i = 0; i < tal.length; i++) {
				tal[i] = new Talent(this);
				strBuff = new byte[dis.readShort()];
				dis.readFully(strBuff);
				tal[i].name = new String(strBuff, "UTF-8");
				tal[i].needLevel = dis.readByte();
				tal[i].needTal = dis.readByte();
				tal[i].maxLevel = dis.readByte();
				tal[i].type = dis.readByte();
				strBuff = new byte[dis.readShort()];
				dis.readFully(strBuff);
				tal[i].property = new String(strBuff, "UTF-8");
				strBuff = new byte[dis.readShort()];
				dis.readFully(strBuff);
				tal[i].introduction = new String(strBuff, "UTF-8");
				tal[i].iconIndex = dis.readByte();

			}
			dis.close();
		} catch (Exception e) {
			System.out.println("talent data error!");
		}
	}

	/**
	 * Reads a table of short rows: a short row count, then for each row a signed byte length and
	 * that many shorts. A missing resource returns null. A read error returns the rows filled so
	 * far, with the later rows null.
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
	 * Reads animation motions into a fixed array of 15 state slots. Each entry gives its state
	 * number, a frame count and 7 bytes per frame. States absent from the file stay null, and a
	 * state number outside 0 to 14 ends reading with the exception caught.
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
			int st, frameCount;
			for (int i = 0; i < motionLen; i++) {
				st = is.readByte();
				frameCount = is.readByte();
				motion[st] = new byte[frameCount][7];
				for (int j = 0; j < frameCount; j++) {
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

	/**
	 * Reads a short count of 4-byte clip rectangles.
	 */
	public byte[][] readClipData(String name) {
		InputStream in = getClass().getResourceAsStream(name);
		if (in == null) {
			return null;
		}
		DataInputStream is = new DataInputStream(in);
		byte[][] clip = null;
		int clipLen = 0;
		try {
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

	/**
	 * Reads a byte count of frames; each frame stores a piece count followed by 5 bytes per piece,
	 * so 3 pieces take 15 bytes.
	 */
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
	 * roleInd is a position in roleTeam, not a role id. Only healing items are checked: they are
	 * refused with a message when the stat they restore is already full. Every other item type
	 * passes.
	 */
	public boolean checkOneNeedItem(byte roleInd, Item ite) {
		Fighter f = role[roleTeam[roleInd]];
		switch (ite.type) {
			case Item.IT_补红:
				if (f.hp == f.hp_max) {
					MyGameCanvas.setInfo(new String[]{"生命已满"});
					return false;
				}
				break;
			case Item.IT_补蓝:
				if (f.mp == f.mp_max) {
					MyGameCanvas.setInfo(new String[]{"内力已满"});
					return false;
				}
				break;
			case Item.IT_补红蓝:
				if (f.hp == f.hp_max && f.mp == f.mp_max) {
					MyGameCanvas.setInfo(new String[]{"生命内力已满"});
					return false;
				}
				break;
		}
		return true;
	}

	/**
	 * Succeeds as soon as any party member can use the item, and clears the message that earlier
	 * refusals set. If all are full, it shows a general message instead.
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


	/*
	 * 游戏引擎类
	 *//*剧情道具包裹*/
	
	public boolean canUseSkill(Fighter fighter,Skill sk,boolean isFight){
		// A skill needs to be usable at all and the fighter must have enough MP and EP after the
		// fighter's reduce percentage, the same cost that skillReduce later deducts. A skill
		// usable anywhere then passes, and the others must match whether a fight is on.
		if(sk.useCondition!=Skill.UC_不可
				&&(fighter.mp>=getLossValue(sk.lossMP, fighter.reduce)
				&&fighter.ep>=getLossValue(sk.lossEP, fighter.reduce))){			
			if(sk.useCondition==Skill.UC_不限){
				return true;
			}else{
				return isFight?sk.useCondition==Skill.UC_战斗中:sk.useCondition==Skill.UC_非战斗;
			}
		}else{
			return false;
		}
	}
	/*获得减耗后的损失值*/
	private short getLossValue(int lossNum,int reduce){
		if(reduce==0 || lossNum==0){
			return (short) lossNum;
		}else{
			// A reduction never lowers a nonzero cost below 1: cost 10 with reduce 95 gives
			// 10*5/100 = 0, raised to 1. A zero cost stays zero.
			return (short) Math.max(1, lossNum*(100-reduce)/100);
		}
	}
	/**
	 * Pays a skill's reduced costs, then clamps MP and EP at 0 and raises HP to at least 1.
	 */
	void skillReduce(Fighter fighter,Skill s){	
			fighter.mp -= getLossValue(s.lossMP, fighter.reduce);
			fighter.ep -= getLossValue(s.lossEP, fighter.reduce);
			fighter.hp = Math.max(1, fighter.hp);			
			fighter.mp = (short)Math.max(0, fighter.mp);
			fighter.ep = (short)Math.max(0, fighter.ep);
	}	

	/**
	 * Clears negative states. Type 1 resets the fighter status. Type 9 always empties buff slots 2
	 * and 4, and empties slots 5, 6 and 8 only when their value is negative, so positive effects
	 * there survive. A null fighter or any other type does nothing.
	 */
	void removeBuff(byte type, Fighter fighter) {
		if(fighter==null)return;
		switch (type) {
		case 1:
			fighter.setStatus((byte)0);
			break;
		case 9:
			fighter.buff[4] = new short[2];
			fighter.buff[2] = new short[2];			
			if(fighter.buff[5][1]<0){
				fighter.buff[5] = new short[2];
			}
			if(fighter.buff[6][1]<0){
				fighter.buff[6] = new short[2];
			}
			if(fighter.buff[8][1]<0){
				fighter.buff[8] = new short[2];
			}
			break;
		}
	}
	
	
	/**
	 * Appends a skill the fighter does not already know and announces it; a known id is ignored
	 * without a message.
	 */
	public static void getSkill(Fighter fighter,int id){
		if(checkSkill(fighter,id)){
			byte[] temp = fighter.skillData;
			if(temp==null){
				temp = new byte[1];
				temp[0] = (byte) id;
			}else{
				temp = new byte[fighter.skillData.length + 1];				
				for(int i=0;i<temp.length;i++){					
					if(i<fighter.skillData.length){
						temp[i] = fighter.skillData[i];
					} else {
						temp[i] = (byte) id;
					}					
				}				
			}
			// The list is copied into a fresh array of the final length.
			fighter.skillData = new byte[temp.length];
			for(int i=0;i<temp.length;i++){
				fighter.skillData[i] = temp[i];
			}
			MyGameCanvas.setInfo(new String[]{fighter.name+" 学会了#B"+GameEngine.sk[id].name+"#A"});
		}
	}
	
	/**
	 * True when the fighter has no skill list or the id is not in it.
	 */
	public static boolean checkSkill(Fighter fighter,int id){		
		if(fighter.skillData==null){
			return true;
		}
		for(int i=0;i<fighter.skillData.length;i++){
			if(fighter.skillData[i]==id){
				return false;
			}
		}
		return true;
	}
	/*判断是否为新类型道具*/
	public static boolean isNew(byte bagType, byte id) {
		// An id is new for a bag when no existing stack of it has room: any stack below 99 returns
		// false. Equipment never stacks, so it is always new. An unknown bag type prints an error
		// and counts as new.
		if (bagType == BT_道具) {
			for (int i = 0; i < itemBag.size(); i++) {
				byte[] stack = (byte[]) itemBag.elementAt(i);
				if (stack[B_编号] == id) {
					if (stack[B_数量] < 99) {
						return false;
					}
				}
			}
		} else if (bagType == BT_装备) {
			return true;
		} else if(bagType==BT_原料) {
			for (int i = 0; i < fishBag.size(); i++) {
				byte[] stack = (byte[]) fishBag.elementAt(i);
				if (stack[B_编号] == id) {
					if (stack[B_数量] < 99) {
						return false;
					}
				}
			}
		}else if(bagType==BT_任务道具){
			for (int i = 0; i < taskItemBag.size(); i++) {
				byte[] stack = (byte[]) taskItemBag.elementAt(i);
				if (stack[B_编号] == id) {
					if (stack[B_数量] < 99) {
						return false;
					}
				}
			}
		}else{
			System.out.println("GameEngine.isNew()  bagType  error!!");
		}
		return true;
	}

	/*增加道具,每格最多99个 */
	public static void addItem(int num, byte id, byte bagType) {
		// Equipment is accepted whatever num is, because callers pass -1 for one piece. For the
		// other bags a count of 0 or less is ignored, which also stops the recursion from
		// addSameItem once nothing overflows.
		if (bagType != BT_装备 && num <= 0) {
			return;
		}
		/* 是否新类 */
		if (isNew(bagType, id)) {
			// Either opens new stacks or tops up the first stack that still has room.
			addNewItem(num, id, bagType);
		} else {
			addSameItem(num, id, bagType);
		}
	}

	/**
	 * Adds to the first stack of id that is below 99, caps it at 99 and passes the overflow back
	 * through addItem. For example, a stack of 95 plus 10 becomes 99, and addItem(6) then opens a
	 * new stack. When total is 99 or less, the overflow is not positive and addItem returns at
	 * once.
	 */
	public static void addSameItem(int num, byte id, byte bagType) {
		if (bagType == BT_道具) {
			for (int i = 0; i < itemBag.size(); i++) {
				byte[] stack = (byte[]) itemBag.elementAt(i);
				if (id == stack[B_编号]&&stack[B_数量]!=99) {
					int total = num+stack[B_数量];
					itemBag.setElementAt(new byte[]{
							(byte)(total>99?99:total),id,bagType}, i);
					addItem(total - 99, id, bagType);
					return;
				}
			}
		} else if (bagType == BT_装备) {
			return;
		} else if(bagType == BT_原料){
			for (int i = 0; i < fishBag.size(); i++) {
				byte[] stack = (byte[]) fishBag.elementAt(i);
				if (id == stack[B_编号]&&stack[B_数量]!=99) {
					int total = num+stack[B_数量];
					fishBag.setElementAt(new byte[]{
						(byte)(total>99?99:total),id,bagType}, i);
					addItem(total - 99, id, bagType);
					return;
				}
			}
		}else if(bagType == BT_任务道具){
			for (int i = 0; i < taskItemBag.size(); i++) {
				byte[] stack = (byte[]) taskItemBag.elementAt(i);
				if (id == stack[B_编号]&&stack[B_数量]!=99) {
					int total = num+stack[B_数量];					
					taskItemBag.setElementAt(new byte[]{
						(byte)(total>99?99:total),id,bagType}, i);
					addItem(total - 99, id, bagType);
					return;
				}
			}
		}else{
			System.out.println("GameEngine.addSameItem()  bagType  error!!");
		}
	}

	/**
	 * Splits large counts into full stacks first: 250 becomes stacks of 99, 99 and 52.
	 */
	public static void addNewItem(int num, byte id, byte bagType) {
		if (num > 99) {
			add99Item(id, bagType);
			addNewItem(num - 99, id, bagType);
		} else {
			addNewItem(new byte[] { (byte)num, id, bagType },bagType);
		}
	}

	/**
	 * Adds one full stack of 99.
	 */
	public static void add99Item(byte id, byte bagType) {
		addNewItem(new byte[]{99,id,bagType},bagType);
	}

	/*处理数据 */
	public static void addNewItem(byte[] addData, byte bagType) {
		// Appends the entry to the bag named by its type; an unknown type is dropped silently.
		switch (bagType) {
		case BT_道具:			
			itemBag.addElement(addData);
			break;
		case BT_装备:
			equBag.addElement(addData);
			break;
		case BT_原料:
			fishBag.addElement(addData);
			break;
		case BT_任务道具:
			taskItemBag.addElement(addData);
			break;
		}
	}
	/*删除道具  */
	public static void removeItem(int num, byte id, byte bagType) {
		// Takes num from the stacks of id in bag order. A stack bigger than what is left shrinks.
		// A smaller or equal stack is removed, and i-- revisits the same index. For example,
		// stacks of 99 and 20 minus 110 removes the first and leaves 9 in the second. Asking for
		// more than is held empties all stacks of id without an error.
		if (bagType == BT_道具) {
			for (int i = 0; i < itemBag.size(); i++) {
				byte[] stack = (byte[]) itemBag.elementAt(i);
				if (id == stack[B_编号]) {
					if (stack[B_数量] > num) {
						byte left = (byte) (stack[B_数量] - num);
						itemBag.setElementAt(new byte[] { left, id, bagType},i);
						return;
					} else {						
						num = num - stack[B_数量];						
						itemBag.removeElementAt(i);
						i--;
						if(num==0){
							return;
						}
					}
				}
			}
		} else if (bagType == BT_装备) {
			// Equipment removes only the first matching piece, whatever num is.
			for (int i = 0; i < equBag.size(); i++) {
				byte[] stack = (byte[]) equBag.elementAt(i);
				if (id == stack[B_编号]) {					
					equBag.removeElementAt(i);
					return;
				}
			}

		} else if(bagType == BT_原料){
			for (int i = 0; i < fishBag.size(); i++) {
				byte[] stack = (byte[]) fishBag.elementAt(i);
				if (id == stack[B_编号]) {					
					if (stack[B_数量] > num) {
						byte left = (byte) (stack[B_数量] - num);
						fishBag.setElementAt(new byte[] { left, id, bagType},i);
						return;
					} else {						
						num = num - stack[B_数量];						
						fishBag.removeElementAt(i);
						i--;
						if(num==0){
							return;
						}
					}
				}
			}
		} else if(bagType == BT_任务道具){
			for (int i = 0; i < taskItemBag.size(); i++) {
				byte[] stack = (byte[]) taskItemBag.elementAt(i);
				if (id == stack[B_编号]) {					
					if (stack[B_数量] > num) {
						byte left = (byte) (stack[B_数量] - num);
						taskItemBag.setElementAt(new byte[] { left, id, bagType},i);
						return;
					} else {						
						num = num - stack[B_数量];						
						taskItemBag.removeElementAt(i);
						i--;
						if(num==0){
							return;
						}
					}
				}
			}
		}
	}
	/*删除一个道具*/
	public void removeItemByIndex(int num, byte bagType,short index) {
		// Subtracts from the stack at a bag position without removing it, so a stack that reaches
		// 0 stays in the bag. Only the item and raw bags are handled.
		if (bagType == BT_道具) {
			byte[] stack = (byte[]) itemBag.elementAt(index);
			byte left = (byte) (stack[B_数量] - num);
			itemBag.setElementAt(new byte[] { left, stack[B_编号],bagType}, index);
		} else if(bagType == BT_原料){
			byte[] stack = (byte[]) fishBag.elementAt(index);
			byte left = (byte) (stack[B_数量] - num);
			fishBag.setElementAt(new byte[] { left, stack[B_编号],bagType}, index);
		}
	}
	/*移除道具*/
	public void removeSelectItem(int select, byte bagType) {
		// Removes by bag position; the task bag is not handled.
		if (bagType == BT_道具) {
			itemBag.removeElementAt(select);
		} else if (bagType == BT_装备) {
			equBag.removeElementAt(select);
		} else if(bagType == BT_原料){
			fishBag.removeElementAt(select);
		}
	}
	/**
	 * Marks a row of a table empty by setting every value to -1.
	 */
	public static void cleanData(int select, byte[][] data) {
		for (int i = 0; i < data[select].length; i++) {
			data[select][i] = -1;
		}
	}	
	/**
	 * A needTal of 100 means the talent has no prerequisite. Otherwise the prerequisite must hold
	 * at least one point, and then the level and maximum checks follow.
	 */
	public boolean canLevelUp_talent(Fighter fighter, byte id) {		
		if (tal[id].needTal != 100) {// 前置技能
			if (!checkNeedLevel(fighter,tal[id].needTal)) {
				MyGameCanvas.setInfo(new String[] {"前置技能未激活!" });
				return false;
			} else {
				return checkLevel_talent(fighter,id);
			}
		} else {// 基础技能
			return checkLevel_talent(fighter,id);
		}
	}

	/**
	 * Refuses with a message when the fighter's level is too low or the talent is already at its
	 * maximum.
	 */
	boolean checkLevel_talent(Fighter fighter, byte id) {
		if (!checkRoleLevel(fighter,tal[id].needLevel)) {
			MyGameCanvas.setInfo(new String[] { "需要等级" + tal[id].needLevel + "级!" });
			return false;
		} else {
			if (checkTalentCurLevelMax(fighter, id)) {
				MyGameCanvas.setInfo(new String[] { "已达最高级别!" });
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * Finds the talent id in the fighter type's index list and returns whether the same position
	 * in canvas.talentPointGroup holds more than 0 points. talentPointGroup is indexed by that
	 * position alone, not by fighter type.
	 */
	boolean checkNeedLevel(Fighter fighter, byte id) {
		for (int i = 0; i < canvas.talentIndexArray[fighter.type].length; i++) {
			if (canvas.talentIndexArray[fighter.type][i] == id) {
				if (canvas.talentPointGroup[i][0] > 0) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * True when the fighter's level is at least needLv.
	 */
	boolean checkRoleLevel(Fighter fighter, byte needLv) {
		if (fighter.level >= needLv) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True when columns 0 and 1 of the matching talentPointGroup row are equal. An id not in the
	 * fighter type's list returns false.
	 */
	boolean checkTalentCurLevelMax(Fighter fighter, byte id) {
		for (int i = 0; i < canvas.talentIndexArray[fighter.type].length; i++) {
			if (canvas.talentIndexArray[fighter.type][i] == id) {
				if (canvas.talentPointGroup[i][0] == canvas.talentPointGroup[i][1]) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}
	/*装备解析字符串  */
	public static String getBasicInfo(int index) {
		// Builds a comma-separated list: the level requirement, then each non-zero stat. Positive
		// values get a "+" prefix, and negative values already carry their minus sign. The last
		// character is cut, which removes the trailing comma even when every stat is 0.
		String info = equip[index].level + "级使用,";
		if (equip[index].ass != 0) {
			info += (equip[index].ass > 0 ? "武+" : "武") + equip[index].ass + ",";
		}
		if (equip[index].def != 0) {
			info += (equip[index].def > 0 ? "防+" : "防") + equip[index].def + ",";
		}
		if (equip[index].mag != 0) {
			info += (equip[index].mag > 0 ? "灵+" : "灵") + equip[index].mag + ",";
		}
		if (equip[index].speed != 0) {
			info += (equip[index].speed > 0 ? "速+" : "速") + equip[index].speed + ",";
		}
		if (equip[index].luck != 0) {
			info += (equip[index].luck > 0 ? "运+" : "运") + equip[index].luck + ",";
		}
		info = info.substring(0, info.length() - 1);
		return info;
	}
	
	/**
	 * A value of 0 or an unlisted type returns null; otherwise the value is put into the matching
	 * text, shown either as a percent or as points.
	 */
	public static String getSpecialInfo(int type,int vaule){		
		if(vaule==0){
			return null;
		}
		switch(type){
		case Equipment.TE_血上限:
			return "生命上限提高"+vaule+"%";
		case Equipment.TE_蓝上限:
			return "内力上限提高"+vaule+"%";
		case Equipment.TE_气上限:
			return "气力上限提高"+vaule+"点";
		case Equipment.TE_连击率:
			return "连击率提高"+vaule+"%";
		case Equipment.TE_反击率:
			return "反击率提高"+vaule+"%";
		case Equipment.TE_吸血率:
			return "吸血率提高"+vaule+"%";
		case Equipment.TE_物伤减免:
			return "外功伤害减免"+vaule+"%";
		case Equipment.TE_魔伤减免:
			return "内力伤害减免"+vaule+"%";
		case Equipment.TE_伤害增加率:
			return "所有攻击提高"+vaule+"%";
		case Equipment.TE_逃跑成功率:
			return "逃跑成功率提高"+vaule+"%";
		case Equipment.TE_药品回复率:
			return "恢复药品效果提高"+vaule+"%";
		case Equipment.TE_生命恢复率:
			return "每回合恢复"+vaule+"%生命";
		case Equipment.TE_魔法恢复率:
			return "每回合恢复"+vaule+"%内力";
		case Equipment.TE_持续伤害免:
			return "抵抗中毒几率提高"+vaule+"%";
		case Equipment.TE_晕免:
			return "抵抗昏迷几率提高"+vaule+"%";
		case Equipment.TE_减少消耗率:
			return "施放技能时消耗降低"+vaule+"%";
			
		case Equipment.TE_经验获取率:
			return "获取经验提高"+vaule+"%";
			
		case Equipment.TE_怒气增加值:
			return "产生气力时多获得"+vaule+"点";
			
		case Equipment.TE_爆击率:
			return "暴击几率提高"+vaule+"%";
			
		case Equipment.TE_速度档:
			return "战斗中行动速度提高"+vaule+"%";
		}
		return null;
	}
	
	
	/**
	 * Joins the target range, effect type and value texts in that order.
	 */
	public static String getItemInfo(Item ite){
		String dec = "";
		dec  = getItemRange(ite)
				+getItemType(ite)
				+getItemVaule(ite);
		
		return dec;
	}
	
	static String getItemRange(Item ite){
		// Stat and weapon-oil items get no range text.
		if(ite.type==Item.IT_加属性||ite.type==Item.IT_武器油){
			return "";
		}
		// Range 1 and 3 name single and group targets. Range 0 texts depend on whether the item
		// repels enemies.
		switch(ite.range){
		case 1:
			return "单体";
		case 3:
			return "群体";
		case 0:
			if(ite.type==Item.IT_避怪){
				return "一定时间内不会遇到敌人";
			}else{
				return "用于钓鱼";
			}			
		}
		return "";
	}
	
	/**
	 * Weapon oil describes its enchant with getSpecialInfo, using property1 as the type and
	 * property2 as the value.
	 */
	static String getItemType(Item ite){
		switch(ite.type){
		case Item.IT_补红:
			return "恢复";
		case Item.IT_补蓝:
			return "恢复";
		case Item.IT_补红蓝:
			return "恢复";
		case Item.IT_解状态:
			return "解除中毒，昏迷状态";
		case Item.IT_复活:
			return "复活";
		case Item.IT_加属性:
			return "";
		case Item.IT_团队BUFF:
			return "";
		case Item.IT_武器油:
			return getSpecialInfo(ite.property1, ite.property2);
		}
		return "";
	}

	
	/**
	 * property1 is a percentage and property2, when non-zero, an added flat amount; group healing
	 * shows only the percentage.
	 */
	static String getItemVaule(Item ite){
		switch(ite.type){
		case Item.IT_补红:
			if(ite.range==1){
				return ite.property1+"%生命"
					+(ite.property2==0?"":"+"+ite.property2+"点生命");
			}else if(ite.range==3){
				return ite.property1+"%生命";
			}
		case Item.IT_补蓝:
			if(ite.range==1){
				return ite.property1+"%内力"
					+(ite.property2==0?"":"+"+ite.property2+"点内力");
			}else if(ite.range==3){
				return ite.property1+"%内力";
			}
		case Item.IT_补红蓝:
			return ite.property1+"%生命和"+ite.property2+"%内力";
		case Item.IT_解状态:
			return "";
		case Item.IT_复活:
			return ",并恢复"+ite.property1+"%生命";
		case Item.IT_武器油:
			return "，用于装备附魔";
		case Item.IT_加属性:
			return "永久增加"+getItemBasicPropertyInfo(ite.property1)+ite.property2+"点";
		}
		return "";
	}
	
	/**
	 * Names the stat that a permanent-increase item raises; unknown codes give an empty string.
	 */
	static String getItemBasicPropertyInfo(short pro){
		switch(pro){
		case Item.APT_永久增血:
			return "生命上限";
		case Item.APT_永久增蓝:
			return "内力上限";
		case Item.APT_永久增武:
			return "【武】";
		case Item.APT_永久增灵:
			return "【灵】";
		}
		return "";
	}
	
	
	/*人物技能部分*/	
	public static String getTalentInfo(Talent talent,int level){
		
		// Splits the property list into maxLevel equal groups, and level picks one group by
		// zero-based index. For example, 6 values with maxLevel 3 give 2 per level, so level 1
		// reads values[2] and values[3].
		int skillIndex = 0;
		String[] needTalPro = null;
		String[] values = Event.splitString(talent.property, ",");
		int num = values.length/talent.maxLevel;
		int index = num * level;
		String dec = "";
		//主动技能
		if(talent.type==Talent.TT_主动技能){
			String[] talpro = Event.splitString(talent.property, ",");	
			skillIndex = Event.sToi(talpro[Talent.ZD_技能序号]);
			
			if(talpro.length>1){
					for(int j=index+1;j<index+num;j+=2){
						dec += getTalInfo_zdjn(skillIndex, (byte)Event.sToi(values[j]), (short)Event.sToi(values[j+1]))+",";
					}
				return dec.substring(0, dec.length()-1);
			}else{
				return getSpeInfo_zdjn(sk[skillIndex]);				
			}					
			//特殊技能
		}else if(talent.type==Talent.TT_提升技能){
			// Improvement talents describe the skill of their prerequisite talent, read from that
			// talent's own property list.
			Talent ta = tal[talent.needTal];
			needTalPro = Event.splitString(ta.property, ",");
			skillIndex = Event.sToi(needTalPro[Talent.ZD_技能序号]);
						
					// Pairs here start at the group's first value, unlike the active case above.
					for(int j=index;j<index+num;j+=2){
							dec += getTalInfo_tsjn(skillIndex, (byte)Event.sToi(values[j]), (byte)Event.sToi(values[j+1]))+",";					
					}
				return dec.substring(0,dec.length()-1);
			}else{//被动技能
				// Passive pairs are (special type, value) and their texts are joined without a
				// separator.
				for(int j=index;j<index+num;j+=2){
					dec += getSpecialInfo(Event.sToi(values[j]), Event.sToi(values[j+1]));
				}				
				return dec;
			}		
	}

	/**
	 * Builds one text fragment per active-talent entry: a percent attack, a flat amount, an energy
	 * or MP cost, or the skill's buff text.
	 */
	public static String getTalInfo_zdjn(int skill,byte talentIndex,short talentValue)
	{
		switch (talentIndex){
		case Talent.ZD_百分比伤害:
			return talentValue+"%"+(sk[skill].formula==Skill.ST_物理伤害?"物理":"魔法")+"攻击";
		case Talent.ZD_数值伤害:
			return (sk[skill].buff==null?getSpeInfo_zdjn(sk[skill]):"")+talentValue+"点";
		case Talent.ZD_消耗气:
			return "耗气力"+talentValue+"点";
		case Talent.ZD_消耗蓝:
			return "耗内力"+talentValue+"点";
		case Talent.ZD_BUFF值:
			return getBuffInfo_zdjn(sk[skill],talentValue);
		}
		return "";
	}
	/**
	 * One skill, matched by name without regard to case, gets a fixed healing text. The others are
	 * described by removeBuff: 1 revives with perHurt percent HP, and 9 clears bad states. Both
	 * show the MP cost.
	 */
	public static String getSpeInfo_zdjn(Skill s)
	{
		if("气疗术".equalsIgnoreCase(s.name))
			return "回生命";
		switch(s.removeBuff)
		{
		case 1:
			return "复活,并恢复"+s.perHurt+"%生命,耗内力"+s.lossMP+"点";
		case 9:
			return "解除不良状态,耗内力"+s.lossMP+"点";
		}
		return "";
	}
	/**
	 * The skill must have a buff list, because the buff type is read without a null check; the
	 * duration comes from the skill, the value from the talent.
	 */
	public static String getBuffInfo_zdjn(Skill s,short talentValue)
	{
		switch(s.buff[Skill.B_类型])
		{
		case 8:
			return "目标速度"+(talentValue>0?"增加":"降低")+Math.abs(talentValue)+"%,持续"+s.buff[Skill.B_回合]+"回合";
		case 3:
			return "每回合恢复生命"+talentValue+"%,持续"+s.buff[Skill.B_回合]+"回合";
		case 2:
			return "100%几率中"+talentValue+"点毒,持续"+s.buff[Skill.B_回合]+"回合";
		case 5:
			return "所有攻击"+(talentValue>0?"增加":"降低")+Math.abs(talentValue)+"%,持续"+s.buff[Skill.B_回合]+"回合";
		case 6:
			return "物理防御"+(talentValue>0?"增加":"降低")+Math.abs(talentValue)+"%,持续"+s.buff[Skill.B_回合]+"回合";
		}
		return "";
	}
	/**
	 * Describes one improvement-talent entry. The buff chance text names the buff only when the
	 * skill has one, and the range entry reuses getRange for the new target range.
	 */
	public static String getTalInfo_tsjn(int skill,byte talentIndex,byte talentValue)
	{
		switch (talentIndex){
		case Talent.JN_百分比伤害:
			return "提升"+talentValue+"%"+(sk[skill].formula==Skill.ST_物理伤害?"物理":"魔法")+"伤害";
		case Talent.JN_BUFF几率:
			return talentValue+"%几率"+(sk[skill].buff==null?"":getBuffName((byte)sk[skill].buff[Skill.B_类型]));
		case Talent.JN_BUFF值:
			return talentValue+"点";
		case Talent.JN_BUFF回合:
			return sk[skill].buff==null?talentValue+"回合":sk[skill].name+"持续"+talentValue+"回合";
		case Talent.JN_减少消蓝比例:
			return "内力消耗"+(talentValue>0?"减少":"增加")+Math.abs(talentValue)+"%";
		case Talent.JN_技能使用范围:
			return "技能使用范围提升至"+getRange(talentValue);
		case Talent.JN_BUFF类型:
			return getBuffName(talentValue);
		}
		return "";
	}
	/**
	 * Names buff types 2, 3, 4 and 5; other types give an empty string.
	 */
	public static String getBuffName(byte buff)
	{
		switch(buff)
		{
		case 3:
			return "恢复生命";
		case 2:
			return "持续伤害";
		case 4:
			return "昏迷";
		case 5:
			return "增加/减少伤害";
		default:
			return "";
		}
	}
	/**
	 * Skills with fashion 0 get no description. Others read as range, then effect, a comma, then
	 * the cost text.
	 */
	public static String getSkillInfo(Skill s,Fighter f)
	{
		if(s.fashion==0)
			return null;
		StringBuffer sb=new StringBuffer();
		sb.append(getRange(s.range));
		sb.append(getFormula(s));
		sb.append(",");
		sb.append(getReduce(s,f));
		return sb.toString();
	}
	/**
	 * Short target texts for each Skill.R_ range; unknown values give an empty string.
	 */
	static String getRange(byte range)
	{
		switch(range)
		{
		case Skill.R_己方单体:
			return "己单体";
		case Skill.R_己方两目标: 
			return "己两目标";
		case Skill.R_己方群体: 
			return "己群体";
		case Skill.R_敌方单体: 
			return "敌单体";
		case Skill.R_敌方两目标: 
			return "敌两目标";
		case Skill.R_敌方群体: 
			return "敌群体";
		case Skill.R_己方死亡体:
			return "己方死亡体";
		}
		return "";
	}
	/**
	 * Physical and magic skills return fixed texts. Support skills are described by removeBuff or
	 * by their buff. Ratio skills, and support skills whose buff matches none of the listed types,
	 * fall to the lasting-buff switch below, which needs a non-null buff. Any other formula
	 * returns null.
	 */
	static String getFormula(Skill s)
	{
		switch(s.formula)
		{
		case Skill.ST_比例数值伤害:
			break;
		case Skill.ST_物理伤害:
			return "外功伤害";
		case Skill.ST_魔法伤害:
			return "内功伤害";
		case Skill.ST_辅助:
			if(s.removeBuff==1)
				return "复活";
			else if(s.removeBuff==9)
				return "解除不良状态";
			else if(s.removeBuff==0)
			{
				// A support skill without a buff is described as flat healing of numHurt.
				if(s.buff==null)
					return "恢复生命"+s.numHurt+"点";
				else
				{
					switch(s.buff[Skill.B_类型])
					{
					case 5:
						return "所有攻击增加"+s.buff[Skill.B_数值]+"%";
					case 6:
						return "外功防御"+(s.buff[Skill.B_数值]>0?"增加":"降低")+Math.abs(s.buff[Skill.B_数值])+"%";
					case 8:
						return "速度"+(s.buff[Skill.B_数值]>0?"增加":"降低")+Math.abs(s.buff[Skill.B_数值])+"%";
					}
				}
			}
			break;
		default:
			return null;
		}
		// remaining cases are described by their lasting buff
		switch(s.buff[Skill.B_类型])
		{
		case 3:
			return "每回合恢复生命"+s.buff[Skill.B_数值]+"%,持续"+s.buff[Skill.B_回合]+"回合";
		case 2:
			return s.buff[Skill.B_命中]+"%几率1回合受持续伤害"+s.buff[Skill.B_数值]+"点";
		}
		return null;
	}
	static String getReduce(Skill s,Fighter f)
	{
		// Skills with no MP and no EP cost get no cost text.
		if(s.lossMP==0&&s.lossEP==0)
			return "";
		// Only one cost is shown: MP when it is non-zero, otherwise EP, both after the fighter's
		// reduction.
		StringBuffer sb=new StringBuffer();
		sb.append("需");
		if(s.lossMP!=0)
			sb.append(Battle.getLossValue(s.lossMP,f.reduce)).append("点内力");
		else
			sb.append(Battle.getLossValue(s.lossEP,f.reduce)).append("点气力");
		return sb.toString();
	}
	/**
	 * Petal weather. The first call (weatherIndex 0) creates the petals and butterflies. Each
	 * frame every petal drifts right by 0 to its x limit and down by 1 to its y limit, and a petal
	 * past the right or bottom edge of the view is respawned.
	 */
	void drawFlower(int layer)
	{
		if(weatherIndex==0)
		{
			initFlower(5,2);
			initButterFly();
		}
		for(int i=0;i<12;i++)
		{
			// nextInt(a, b) is inclusive, so with vx 5 a petal moves 0 to 5 pixels right per
			// frame.
			startPos[i][0]+=nextInt(0,rndSpeed[i][0]);
			startPos[i][1]+=nextInt(1,rndSpeed[i][1]);
			Tools.addImage(292,startPos[i][0],startPos[i][1],flowerClipData[nextInt(7)],20,0, layer);
		}
		for(int i=0;i<12;i++)
		{
			if(startPos[i][0]<GameEngine.map.setOffX+MyGameCanvas.SCREEN_WIDTH+10
					&&startPos[i][1]<GameEngine.map.setOffY+MyGameCanvas.SCREEN_HEIGHT)
				continue;
			initOneFlower(i);
		}
		// weatherIndex counts frames, so init happens only on the first call after it is reset.
		weatherIndex++;
	}
	/**
	 * Creates 12 petals with the same drift limits, then pushes each one 5 to 20 x-steps and 5 to
	 * 25 y-steps further along, so they do not all start at the edge. With vx 5 that adds 25 to
	 * 100 pixels.
	 */
	void initFlower(int vx,int vy)
	{
		startPos=new int[12][2];
		rndSpeed=new byte[12][2];
		for(int i=0;i<12;i++)
		{
			rndSpeed[i][0]=(byte)vx;
			rndSpeed[i][1]=(byte)vy;
			initOneFlower(i);
			startPos[i][0]+=vx*nextInt(5,20);
			startPos[i][1]+=vy*nextInt(5,25);
		}
		// Eight petal frames taken side by side from the same image.
		flowerClipData=new byte[][]{
				new byte[]{0,0,6,5},
				new byte[]{6,0,6,5},
				new byte[]{12,0,6,5},
				new byte[]{18,0,6,5},
				new byte[]{24,0,6,5},
				new byte[]{30,0,6,5},
				new byte[]{36,0,6,5},
				new byte[]{42,0,6,5}
		};
	}
	/**
	 * Respawns a petal just outside the view. Half the time it goes above the top edge, up to an
	 * eighth of the screen height above, over the left half of the width. Otherwise it goes left
	 * of the left edge, up to an eighth of the width left, over the top half of the height.
	 */
	void initOneFlower(int i)
	{
		if(nextInt(0,1)==0)
		{
			startPos[i][0]=GameEngine.map.setOffX +nextInt(0,MyGameCanvas.SCREEN_WIDTH/2);
			startPos[i][1]=GameEngine.map.setOffY - nextInt(0,MyGameCanvas.SCREEN_HEIGHT/8);
		}else{
			startPos[i][0]=GameEngine.map.setOffX -nextInt(0,MyGameCanvas.SCREEN_WIDTH/8);
			startPos[i][1]=GameEngine.map.setOffY +nextInt(0,MyGameCanvas.SCREEN_HEIGHT/2);
		}
	}
	/**
	 * Drops all petal and butterfly data; drawFlower rebuilds it only when weatherIndex is back at
	 * 0.
	 */
	void flowerFree()
	{
		startPos=null;
		rndSpeed=null;
		flowerClipData=null;
		bfPos=null;
	}
	/**
	 * Butterflies jitter by -1 to 1 pixel per axis each frame and flap through frames 0, 1, 2, 1
	 * of 8-pixel-wide cells; the draw level follows their screen y.
	 */
	void drawButterFly(int layer)
	{
		byte[] motion=new byte[]{0,1,2,1};
		for(int i=0;i<bfPos.length;i++)
		{
			bfPos[i][0]+=nextInt(-1,1);
			bfPos[i][1]+=nextInt(-1,1);
			Tools.addImage(290, bfPos[i][0], bfPos[i][1], 8*motion[bfPos[i][2]], 0,8, 8, 20, 0, 30+bfPos[i][1]-GameEngine.map.setOffY);
			if(++bfPos[i][2]>=motion.length)bfPos[i][2]=0;
		}
	}
	/**
	 * Seven butterflies placed anywhere on the map at least 50 pixels from its edges, each
	 * starting at a random flap step.
	 */
	void initButterFly()
	{
		bfPos=new short[7][3];
		for(int i=0;i<bfPos.length;i++)
		{
			bfPos[i][0]=(short)nextInt(50,GameEngine.map.mapSize[0]*GameMap.tileWidth-50);
			bfPos[i][1]=(short)nextInt(50,GameEngine.map.mapSize[1]*GameMap.tileHight-50);
			bfPos[i][2]=(short)nextInt(3);
		}
	}

    /**
     * The unsigned shift clears the sign bit, so the result is 0 to up-1; up must be positive.
     */
    public static int random(int up){
        return (rnd.nextInt() >>> 1) % up;
    }
	
	/**
	 * Number of clouds.
	 */
	public static byte CLNUM=8;
	int type[];
	byte[][] imgDat_cloud;
	/**
	 * Places each cloud in one of 8 equal columns of the screen width plus a random offset within
	 * it, at a random height over the map. Speed is 2 or 3 pixels per frame, with one of two cloud
	 * shapes.
	 */
	public void initCloud(){
		int i;

		clPos=new int[CLNUM][2];
		clSpeed=new int[CLNUM][2];
		type=new int[CLNUM];
		for(i=0;i<CLNUM;i++){
			clPos[i][0]=GameEngine.map.setOffX+GameMap.screenWidth/8*random(8)+random(GameMap.screenWidth/8);
			clPos[i][1]=GameEngine.map.setOffY+random(GameEngine.map.mapSize[1]*GameMap.tileHight);
			clSpeed[i][0]=nextInt(2,3);
			clSpeed[i][1]=0;
			type[i]=random(2);
		}
		
		imgDat_cloud=new byte[][]{{0,0,120,35},{120,0,84,25}};
	}
	
	/**
	 * Moves clouds right each frame. A cloud more than 120 pixels past the right edge is re-placed
	 * one screen width plus 120 further left, with a new height, speed and shape.
	 */
	public void drawCloud(int layer){
		if(weatherIndex==0){
			initCloud();
		}
		int i;
		for(i=0;i<CLNUM;i++){
			clPos[i][0]+=clSpeed[i][0];

			Tools.addImage(291,clPos[i][0],clPos[i][1],imgDat_cloud[type[i]],20,1,layer);
			if(clPos[i][0]>GameEngine.map.setOffX +GameMap.screenWidth+120){
				clPos[i][0]=GameEngine.map.setOffX +GameMap.screenWidth/8*random(8)+random(GameMap.screenWidth/8);
				clPos[i][0] -= GameMap.screenWidth+120;
				clPos[i][1]=GameEngine.map.setOffY+random(GameEngine.map.mapSize[1]*GameMap.tileHight);
				
				clSpeed[i][0]=nextInt(2,3);
				
				type[i]=random(2);
			}
		}
				
		weatherIndex++;
	}
	
	public void cloudFree(){
		clPos=null;
		clSpeed=null;
		type=null;
		imgDat_cloud=null;
	}
	
	/**
	 * Scroll offset shared by drawRiver and the rain flash timer, so running both changes each
	 * other's count.
	 */
	int bjIndex;
	/**
	 * Tiles the river image across the screen and scrolls it left one pixel per frame. Enough
	 * tiles are drawn to cover the shift: a 240-pixel screen with 64-pixel tiles gives 240 % 64 =
	 * 48, hence 3 + 2 = 5 tiles. A width that divides evenly gets one spare tile.
	 */
	void drawRiver(int startX,int startY,int layer)
	{
		int riverW=Tools.getImage(294).getWidth();
		int addNum=MyGameCanvas.SCREEN_WIDTH%riverW==0?1:2;
		for(int i=0; i < MyGameCanvas.SCREEN_WIDTH/riverW+addNum; i++)
			Tools.addImage(294, startX-1*bjIndex + i*riverW,startY, 20, 0,layer);
		bjIndex++;
		// The offset wraps after one full tile width, which makes the scroll seamless.
		if(bjIndex>=Tools.getImage(294).getWidth()/1)
			bjIndex=0;
	}
	
	short[][] rainData;
	int rainIndex;
	byte[] flashTimes;
	int[] fireFlyCol;
	short[][] fireFlyData;
	/**
	 * 80 drops at random screen positions, each with one of three frame offsets. The frame counter
	 * and the flash timer are also reset.
	 */
	public void initRainData()
	{
		rainData=new short[80][3];
		weatherIndex=0;
		for(int i=0;i<rainData.length;i++)
		{
			rainData[i][0]=(short)(map.setOffX+nextInt(MyGameCanvas.SCREEN_WIDTH));
			rainData[i][1]=(short)(map.setOffY+nextInt(MyGameCanvas.SCREEN_HEIGHT));
			rainData[i][2]=(short)nextInt(2);
		}
		flashTimes=new byte[]{1,1,1,1,2,2,2,2};
		bjIndex=0;
	}
	/**
	 * Each drop moves 6 pixels right and 12 down per frame. A drop leaving the view reappears at a
	 * random point and leaves a splash effect at that spot.
	 */
	public void drawRain(int layer)
	{
		if(weatherIndex==0)
			initRainData();
		for(int i=0;i<rainData.length;i++)
		{
			rainData[i][0]+=6;
			rainData[i][1]+=12;
			if(rainData[i][0]>=map.setOffX+GameMap.screenWidth+10||rainData[i][1]>=map.setOffY+GameMap.screenHeight+20)
			{
				rainData[i][0]=(short)(map.setOffX+nextInt(MyGameCanvas.SCREEN_WIDTH));
				rainData[i][1]=(short)(map.setOffY+nextInt(MyGameCanvas.SCREEN_HEIGHT));
				rainData[i][2]=(short) map.engine.nextInt(2);
				Effect.AddEffectList(rainData[i][0],rainData[i][1],Effect.EFFECT_RAINFLOWER,0,layer);
			}
			Tools.addImage(293,rainData[i][0],rainData[i][1],6*rainData[i][2],0,6,12,36,1,layer);
		}
		weatherIndex++;
	}
	/**
	 * Every 40 calls it may flash the screen white for 1 or 2 lit frames taken from flashTimes.
	 */
	void rainFlash()
	{
		if(++bjIndex==40)
		{
			bjIndex=0;
			if(Tools.percent(nextInt(50))){
			// nextInt(7) picks one of the eight flashTimes entries.
			setScreenFlash(flashTimes[nextInt(7)], 0xffffff);
			}
		}
	}
	/**
	 * Also resets bjIndex, the counter drawRiver uses.
	 */
	void rainFree()
	{
		rainData=null;
		flashTimes=null;
		bjIndex=0;
	}
	public static final byte SK_雷光波动=1;
	public static final byte SK_飞火流星=2;
	public static final byte SK_吞日蚀月=3;
	public static final byte SK_毒气游身=4;
	public static final byte SK_碧水滔天=5;
	public static final byte SK_樱花飞雨=6;
	public static final byte SK_毒单体=7;
	public static final byte SK_爪击=8;
	public static final byte SK_蝎毒群=9;
	public static final byte SK_千刀万剐=10;
	public static final byte SK_旋风=11;
	public static final byte SK_火雨群=12;
	public static final byte SK_飞火流星群=13;
	public static final byte SK_吉川法单=14;
	public static final byte SK_思明法单=15;
	public static final byte SK_落石单体=16;
	public static final byte SK_岩蛟群攻=17;
	public static final byte SK_水怪技能=18;
	public static final byte SK_男鬼闪电=19;
	public static final byte SK_一字诀=20;
	public static final byte SK_加血=21;
	public static final byte SK_加状态=22;
	public static final byte SK_减状态=23;
	public static final byte SK_群落石=24;
	public static final byte SK_群闪电=25;
	public static final byte SK_旋风加红屏=26;
	public static final byte SK_熊掌=27;
	public static final byte SK_穿刺=28;
	public static final byte SK_毒刃=29;
	/**
	 * skillFinshTime is the length of the running skill timeline in frames and skillTime the
	 * current frame; both drawSkillEft variants reset them to 0 and call actionOver at the end.
	 */
	byte skillFinshTime;
	byte skillTime;
	/**
	 * yjData rows are {x, y, speed, dust timer} for drawYJ; ex and ey are not touched by the
	 * methods here.
	 */
	short[][] yjData;
	short ex;
	short ey;
	/**
	 * bxy, r and startDrgee hold the orbiting balls of skill type 4; flowerIndexbt counts frames
	 * of the flower burst.
	 */
	int[][] bxy;
	int r;
	int[] startDrgee;
	int flowerIndexbt;


    /**
     * 20 fireflies placed in x 0 to 200 and in y from 120 to the screen height, each with a random
     * colour index from 0 to 4.
     */
    public void initFireFly() {
        fireFlyCol = new int[] { 0x000000, 0x898989, 0x22468e, 0x8c96c6, 0xeff1f6 };
        fireFlyData = new short[20][3];
        for (int i = 0; i < fireFlyData.length; i++) {
            fireFlyData[i][0] = (short) nextInt(0, 200);
            fireFlyData[i][1] = (short) nextInt(120, map.screenHeight);
            fireFlyData[i][2] = (short) nextInt(4);
        }
    }

    /**
     * Cut-scene 1: a background mirrored across two halves, a bottom-anchored image and the
     * fireflies.
     */
    public void drawCG1(int dl) {
        Tools.addImage(34, 0, 0, 20, 0, dl);
        Tools.addImage(34, 128, 0, 20, 1, dl);

        Tools.addImage(33, 0, map.screenHeight, 36, 0, dl);

        drawFireFly(dl);
    }

    /**
     * Each firefly wanders one pixel per axis at most per frame. It changes colour whenever the
     * game time is divisible by 10 + its index, so every firefly flickers at its own rate.
     */
    public void drawFireFly(int dl) {

        if (weatherIndex == 0) {
            initFireFly();
        }

        for (int i = 0; i < fireFlyData.length; i++) {
            fireFlyData[i][0] += nextInt(-1, 1);
            fireFlyData[i][1] += nextInt(-1, 1);
            Tools.addRect(1, fireFlyData[i][0], fireFlyData[i][1], 1, 1, true, 36, fireFlyCol[fireFlyData[i][2]], dl);

            if (canvas.gameTime % (10 + i) == 0) {
                fireFlyData[i][2] = (short) nextInt(4);
            }
        }

        weatherIndex++;
    }

    public void fireFlyFree() {
        fireFlyCol = null;
        fireFlyData = null;
    }

    /**
     * 绘制CG场景一的扩展流程
     * 
     * @param g
     * @param x
     * @param y
     * @param dl
     */
    public void drawCG2(Graphics g, int x, int y, int dl) {
        // Cut-scene 2 runs in phases set by weatherIndex. Frames 0 to 26 open a band to the
        // heights in the table. Frames 27 to 87 scroll the picture upward through a fixed 48-pixel
        // band. Frames 88 to 95 widen the band. After that the full picture is shown.
        canvas.drawCleanScreen(g, 0);

        if (weatherIndex < 27) {
            // Band heights per step; half of each height is used above and below the screen
            // middle.
            byte[] showHeight = { 0, 12, 22, 38, 44, 44, 44, 44, 38, 44, 22, 38, 44, 38, 22, 0, 12, 22, 38, 44, 48, 48, 48, 48, 48, 48, 48 };
            byte sh = (byte) (showHeight[weatherIndex] / 2);

            Tools.addImage(35, x, y + map.screenHeight/2 - sh, 0, 272, 240, showHeight[weatherIndex], 20, 0, dl);
            drawCG2_4(sh, x, y, dl);
        } else if (weatherIndex < 88) {

            // Drawn straight to Graphics with a clip, so only the band around the middle shows;
            // the picture rises 2 pixels per frame from frame 27.
            g.setClip(0, map.screenHeight / 2 - 24, map.screenWidth, 48);
            g.drawImage(Tools.getImage(35), 0, map.screenHeight / 2 + 24 + (weatherIndex - 27) * 2, 4 | 32);
            drawCG2_4(24, x, y, dl);
        } else if (weatherIndex < 96) {
            short[] showHeight = { 72, 72, 106, 106, 166, 166, 244, 244 };
            // The table height is halved into sh, and the clip covers sh above and below the
            // middle.
            short sh = (byte) (showHeight[weatherIndex - 88] / 2);

            g.setClip(0, map.screenHeight / 2 - sh, map.screenWidth, sh * 2);
            g.drawImage(Tools.getImage(35), 0, map.screenHeight / 2 + 24 + (weatherIndex - 27) * 2, 4 | 32);
            drawCG2_4(sh, x, y, dl);
        } else {
            Tools.addImage((weatherIndex < 99 ? 35 : 35), x, y, 20, 0, dl);
        }

        // Restores the full-screen clip so later draws are not cut off.
        g.setClip(0, 0, map.screenWidth, map.screenHeight);
        // The opening phase advances only every third game tick, so its 27 steps take about 81
        // ticks; later phases advance every call.
        if (weatherIndex < 27) {
            if (canvas.gameTime % 3 == 0) {
                weatherIndex++;
            }
        } else {
            weatherIndex++;
        }
    }

    /**
     * Places one edge piece sh above the screen middle and a flipped one sh below it, framing the
     * band.
     */
    void drawCG2_4(int sh, int x, int y, int dl) {

        Tools.addImage(36, x, y + map.screenHeight/2 - sh, 20, 0, dl);
        Tools.addImage(36, x, y + map.screenHeight/2 +sh, 36, 2, dl);
    }

    /**
     * 绘制CG场景三
     * 
     * @param g
     * @param x
     * @param y
     * @param dl
     */
    public void drawCG3(Graphics g, int x, int y, int dl) {
        // Cut-scene 3 reveals four rows of text, one row per 79 frames. The row being revealed
        // grows 2 pixels wider per frame from the right, and finished rows are drawn at the full
        // width of 158. weatherIndex stops at 316, which is 4 × 79.
        Tools.addImage(37, x, y, 20, 0, dl);

        for (int i = 0; i < 4; i++) {
            Tools.addImage(38, x + 199 - weatherIndex % 79 * 2, y + 132 - weatherIndex / 79 * 33,
                    158 - weatherIndex % 79 * 2, (3 - weatherIndex / 79) * 23, weatherIndex % 79 * 2, 23, 20, 0, dl);
        }

        for (int i = 0; i < 4; i++) {
            if (weatherIndex / 79 > i) {
                Tools.addImage(38, x + 41, y + 132 - i * 33, 0, (3 - i) * 23, 158, 23, 20, 0, dl);
            }
        }

        if (weatherIndex < 316) {
            weatherIndex++;
        }

    }

    /**
     * 绘制技能特效
     * 
     * @param type
     * @param isMir
     */
    public void drawSkillEft(int type, int isMir) {
        // Timeline for whole-screen skill effects. Each call sets the timeline length for the
        // type, runs the events scheduled for the current frame, and then advances skillTime. An
        // unlisted type leaves the length at 0, so it ends on its first call.
        switch (type) {
        // Type 3 prepares special effects on frame 0, darkens frames 1 to 30, drops three strikes
        // and shakes from frame 7, and clears the effects on frame 42, the last frame before 43.
        case 3:
            skillFinshTime = 43;
            if (skillTime == 0) {
                Effect.initSpecialEft();
            }
            if (skillTime >= 1 && skillTime <= 30) {
                drawColorScreenBG(0, 20);
            }
            drawTRSY(1, 78, 160);
            drawTRSY(3, 1, 190);
            drawTRSY(5, 48, 225);
            skillShakeEvent(7, 31);
            skillEvent(7, 107, 163, 25, 0, 191);
            skillEvent(9, 18, 193, 25, 0, 221);
            skillEvent(11, 65, 228, 25, 0, 256);
            if (skillTime == 42) {
                Effect.clearSpecialEft();
            }
            break;
        // Type 5 fires five effects between frames 0 and 21 and ends at 26.
        case 5:
            skillFinshTime = 26;
            skillEvent(0, 0, 190, 49, 0, 350);
            skillEvent(0, 120, 190, 49, 0, 350);
            skillEvent(18, 80, 135, 27, 0, 350);
            skillEvent(19, 120, 200, 27, 0, 352);
            skillEvent(21, 30, 180, 27, 0, 351);
            break;
        // Type 9 fires pairs of effects every four frames from 1 to 21 across the screen, with a
        // last one at 25.
        case 9:
            skillFinshTime = 32;
            skillEvent(1, 85, 146, 30, 0, 256);
            skillEvent(1, 85, 239, 30, 0, 256);
            skillEvent(5, 105, 152, 30, 0, 256);
            skillEvent(5, 105, 233, 30, 0, 256);
            skillEvent(9, map.screenWidth / 2, 158, 30, 0, 191);
            skillEvent(9, map.screenWidth / 2, 227, 30, 0, 256);
            skillEvent(13, map.screenWidth / 2 + 20, 166, 30, 0, 191);
            skillEvent(13, map.screenWidth / 2 + 20, 219, 30, 0, 256);
            skillEvent(17, map.screenWidth - 65 - 5, 169, 30, 0, 191);
            skillEvent(17, map.screenWidth - 65 - 5, 211, 30, 0, 221);
            skillEvent(21, map.screenWidth - 40 + 5, 175, 30, 0, 191);
            skillEvent(21, map.screenWidth - 40 + 5, 205, 30, 0, 221);
            skillEvent(25, map.screenWidth - 40 + 40, 190, 30, 0, 221);
            break;
        // Type 12 shows two falling fireballs in alternating two-frame bursts, with impacts every
        // five frames from 5 to 30 and a short shake at each.
        case 12:
            skillFinshTime = 45;
            drawColorScreenBG(0, 20);
            if (skillTime == 1 || skillTime == 2 || skillTime == 6 || skillTime == 7 || skillTime == 11
                    || skillTime == 12 || skillTime == 16 || skillTime == 17 || skillTime == 21
                    || skillTime == 22) {
                drawFireBall(map.screenWidth / 2, 30, 190);
            }
            if (skillTime == 3 || skillTime == 4 || skillTime == 8 || skillTime == 9 || skillTime == 13
                    || skillTime == 14 || skillTime == 18 || skillTime == 19 || skillTime == 23
                    || skillTime == 24 || skillTime == 28 || skillTime == 29) {
                drawFireBall(map.screenWidth / 2 + 20, 95, 190);
            }
            skillEvent(5, map.screenWidth - 40 - 55, 175, 24, 0, 191);
            skillEvent(10, map.screenWidth - 65 + 50, 150, 24, 0, 191);
            skillEvent(15, map.screenWidth - 40 + 30, 215, 24, 0, 221);
            skillEvent(20, map.screenWidth - 40 - 5, 170, 24, 0, 191);
            skillEvent(25, map.screenWidth - 40 - 35, 210, 24, 0, 221);
            skillEvent(30, map.screenWidth - 65 + 35, 200, 24, 0, 221);
            skillShakeEvent(7, 5);
            skillShakeEvent(12, 5);
            skillShakeEvent(17, 5);
            skillShakeEvent(22, 5);
            skillShakeEvent(27, 5);
            skillShakeEvent(32, 5);
            break;
        // Type 13 builds 8 projectiles on frame 0, draws them from frame 2 and frees them on frame
        // 38, one frame before the 39-frame end.
        case 13:
            skillFinshTime = 39;
            drawColorScreenBG(0, 20);
            if (skillTime == 0) {
                initZTR_Data(8, map.screenWidth - 65 + 12, 190, 60, 1);
            }
            if (skillTime > 1) {
                drawZTR(map.screenWidth - 65 + 12, 190, 60, 1);
            }
            if (skillTime == 38) {
                ZTRDataFree();
            }
            break;
        // Type 17 shakes for 75 frames from frame 1. drawYJ builds its rows on frame 0, and they
        // are dropped on frame 84, the last frame.
        case 17:
            skillFinshTime = 85;
            drawColorScreenBG(0, 20);
            skillShakeEvent(1, 75);
            if (skillTime < 84) {
                drawYJ(skillTime);
            }
            if (skillTime == 84) {
                yjData = null;
            }
            break;
        // Type 18 fires three effects on frame 1 at fixed positions.
        case 18:
            skillFinshTime = 44;
            skillEvent(1, map.screenWidth - 65 - 130, 130, 42, 0, 191);
            skillEvent(1, map.screenWidth - 40 - 130, 160, 42, 0, 221);
            skillEvent(1, map.screenWidth - 65 - 130, 195, 42, 0, 256);
            break;
        // Type 24 scatters eleven effects every four frames, mirrored across the screen when isMir
        // is 1.
        case 24:
            skillFinshTime = 50;
            drawColorScreenBG(0, 20);
            skillShakeEvent(5, 40);
            skillEvent(2, isMir == 1 ? map.screenWidth - 40 : 40, 170, 41, 0, 30);
            skillEvent(6, isMir == 1 ? map.screenWidth - 70 : 70, 215, 41, 0, 30);
            skillEvent(10, isMir == 1 ? map.screenWidth - 55 : 55, 195, 41, 0, 30);
            skillEvent(14, isMir == 1 ? map.screenWidth - 20 : 20, 220, 41, 0, 30);
            skillEvent(18, isMir == 1 ? map.screenWidth - 60 : 60, 230, 41, 0, 30);
            skillEvent(22, isMir == 1 ? map.screenWidth - 35 : 35, 125, 41, 0, 30);
            skillEvent(26, isMir == 1 ? map.screenWidth - 50 : 50, 150, 41, 0, 30);
            skillEvent(30, isMir == 1 ? map.screenWidth - 65 : 65, 185, 41, 0, 30);
            skillEvent(34, isMir == 1 ? map.screenWidth - 38 : 38, 195, 41, 0, 30);
            skillEvent(38, isMir == 1 ? map.screenWidth - 55 : 55, 213, 41, 0, 30);
            skillEvent(42, isMir == 1 ? map.screenWidth - 25 : 25, 220, 41, 0, 30);
            break;
        // Type 25 scatters eleven effects, mirrored when isMir is 1, between frames 17 and 35.
        case 25:
            skillFinshTime = 40;
            drawColorScreenBG(0, 20);
            skillEvent(17, isMir == 1 ? map.screenWidth - 40 : 40, 170, 44, 0, 30);
            skillEvent(21, isMir == 1 ? map.screenWidth - 70 : 70, 215, 44, 0, 30);
            skillEvent(23, isMir == 1 ? map.screenWidth - 55 : 55, 195, 44, 0, 30);
            skillEvent(24, isMir == 1 ? map.screenWidth - 20 : 20, 220, 44, 0, 30);
            skillEvent(26, isMir == 1 ? map.screenWidth - 60 : 60, 230, 44, 0, 30);
            skillEvent(30, isMir == 1 ? map.screenWidth - 35 : 35, 125, 44, 0, 30);
            skillEvent(31, isMir == 1 ? map.screenWidth - 50 : 50, 150, 44, 0, 30);
            skillEvent(32, isMir == 1 ? map.screenWidth - 65 : 65, 185, 44, 0, 30);
            skillEvent(33, isMir == 1 ? map.screenWidth - 38 : 38, 195, 44, 0, 30);
            skillEvent(34, isMir == 1 ? map.screenWidth - 55 : 55, 213, 44, 0, 30);
            skillEvent(35, isMir == 1 ? map.screenWidth - 25 : 25, 220, 44, 0, 30);
            break;
        default:
            break;
        }

        // Incrementing before the comparison makes the timeline exactly skillFinshTime calls long.
        if (++skillTime >= skillFinshTime) {
            skillFinshTime = 0;
            skillTime = 0;
            actionOver();
            return;
        }
    }

    /**
     * Draws the same strike three times, two frames each, starting at sTime: at y 35, then y 81,
     * then the given y.
     */
    public void drawTRSY(int sTime, int x, int y) {

        if (skillTime == sTime || skillTime == sTime + 1) {
            Tools.drawFrame(54, new byte[][] { { 0, 17, (byte) 130, 6, 0, 0, 6, (byte) 130, 17, 1, 0, 17, (byte) 246,
                    6, 0, 0, 6, (byte) 246, 17, 1, 1, 0, 0, 17, 0, 1, 17, 0, 0, 1 }, }, new byte[][] { { 0, 0, 11, 116, }, { 87,
                    117, 17, 58 }, }, x, 35, 0, false, 256);
        }

        if (skillTime == sTime + 2 || skillTime == sTime + 3) {
            Tools.drawFrame(54, new byte[][] { { 0, 17, (byte) 130, 6, 0, 0, 6, (byte) 130, 17, 1, 0, 17, (byte) 246,
                    6, 0, 0, 6, (byte) 246, 17, 1, 1, 0, 0, 17, 0, 1, 17, 0, 0, 1 }, }, new byte[][] { { 0, 0, 11, 116, }, { 87,
                    117, 17, 58 }, }, x, 81, 0, false, 256);
        }

        if (skillTime == sTime + 4 || skillTime == sTime + 5) {
            Tools.drawFrame(54, new byte[][] { { 0, 17, (byte) 130, 6, 0, 0, 6, (byte) 130, 17, 1, 0, 17, (byte) 246,
                    6, 0, 0, 6, (byte) 246, 17, 1, 1, 0, 0, 17, 0, 1, 17, 0, 0, 1 }, }, new byte[][] { { 0, 0, 11, 116, }, { 87,
                    117, 17, 58 }, }, x, y, 0, false, 256);
        }
    }

    /**
     * 绘制火球
     * 
     * @param x
     * @param y
     * @param dy
     */
    public void drawFireBall(int x, int y, int dy) {

        // Draws one fireball frame at a draw level of dy + 31.
        Tools.drawFrame(53, new byte[][] { { 0, 0, 0, 0, 0, 1, 18, (byte) 199, 14, 0, }, }, new byte[][] { { 0, 0, 46,
                57, }, { 121, 0, 14, 49 }, }, x, y, 0, false, dy + 30 + 1);

    }

    /**
     * Rolling-rock rows for skill 17. Seven rows about 13 pixels apart are created on call 0,
     * starting up to 100 pixels off the left edge with speeds from 4 to 10. Each row drops a dust
     * effect whenever its timer reaches 30, and the timer modulo 3 picks the frame.
     */
    public void drawYJ(int playIndex) {
        byte[][] YJClipData = { { 0, 19, 24, 13 }, { 24, 19, 23, 13 }, { 47, 19, 24, 13 }, };

        int rowGap = 95 / 7;
        if (playIndex == 0) {
            yjData = new short[7][4];
            for (int i = 0; i < yjData.length; i++) {
                yjData[i][0] = (short) (-nextInt(100));
                yjData[i][1] = (short) (145 + i * rowGap);
                yjData[i][2] = (short) nextInt(4, 10);
                // A random starting timer spreads the dust puffs of different rows apart.
                yjData[i][3] = (short) nextInt(30);// callBackTime
            }

        } else {
            for (int i = 0; i < yjData.length; i++) {
                yjData[i][0] += yjData[i][2];
                if (++yjData[i][3] >= 30) {
                    Effect.AddEffectList(yjData[i][0], yjData[i][1], Effect.EFFECT_DUST, 0, yjData[i][1] + 30);
                    yjData[i][3] = 0;
                }
                Tools.addImage(244, yjData[i][0] + map.setOffX, yjData[i][1] + map.setOffY, YJClipData[yjData[i][3] % 3], 36, 1, yjData[i][1] + 30);
            }
        }

    }

    
    /**
     * Timeline for effects placed on each target fighter. All targets run the same frame's events
     * in one call, and skillTime advances once per call, so every target's effects play in step.
     */
    public void drawSkillEft(int type, Fighter[] f, int isMir) {
        for (int i = 0; i < f.length; i++) {
            switch (type) {
                // Type 1 plays two layered effects three times, eight frames apart, on each
                // target.
                case 1:
                    skillFinshTime = 30;
                    drawColorScreenBG(0x0000, 20);
                    skillEvent(1, f[i].bx, f[i].by, 22, 0, f[i].y + 24);
                    skillEvent(9, f[i].bx, f[i].by, 22, 0, f[i].y + 24);
                    skillEvent(17, f[i].bx, f[i].by, 22, 0, f[i].y + 24);
                    skillEvent(1, f[i].bx, f[i].by, 23, 0, f[i].y + 30 + 1);
                    skillEvent(9, f[i].bx, f[i].by, 23, 0, f[i].y + 30 + 1);
                    skillEvent(17, f[i].bx, f[i].by, 23, 0, f[i].y + 30 + 1);
                    break;
                case 2:
                    skillFinshTime = 29;
                    drawColorScreenBG(0x0000, 20);
                    // Projectile data is created at frame 0, drawn from frame 2 and freed at frame
                    // 28 after the last fighter, one frame before this 29-frame effect ends.
                    if (skillTime == 0) {
                        initZTR_Data(3, f[i].bx, f[i].by, 20, f[i].isEnemy == true ? 0 : 1);
                    }
                    if (skillTime > 1) {
                        drawZTR(f[i].bx, f[i].by, 20, f[i].isEnemy == true ? 0 : 1);
                    }
                    // Freed only after the last target has drawn on frame 28.
                    if (skillTime == 28 && i == f.length - 1) {
                        ZTRDataFree();
                    }
                    break;
                // Type 4 starts the orbiting balls on frame 1, draws them on frames 2 to 38, plays
                // hit effects from frame 20 and frees the data on frame 39.
                case 4:
                    skillFinshTime = 40;
                    if (skillTime == 1) {
                        initBall();
                    }
                    if (skillTime >= 2 && skillTime <= 38) {
                        drawSmallBall(f[i].x, f[i].y - 10, skillTime - 2);
                    }
                    skillEvent(20, f[i].bx, f[i].by - 10, 35, 0, f[i].by + 30 + 1);
                    skillEvent(27, f[i].x - 20, f[i].y - 10, 30, 0, f[i].y + 30 + 1);
                    skillEvent(31, f[i].x + 10, f[i].y - 5, 30, 0, f[i].y + 30 + 1);
                    skillEvent(34, f[i].x - 3, f[i].y + 2, 30, 0, f[i].y + 30 + 1);
                    if (skillTime == 39) {
                        clearBallData();
                    }
                    break;
                // Type 6 plays an opening effect, builds the flower burst on frame 7, draws it
                // from frame 8 and frees it on frame 59, the last frame of 60.
                case 6:
                    skillFinshTime = 60;
                    
                    skillEvent(1, f[i].bx, f[i].by - 30, 28, 0, f[i].by + 30 + 1);
                    if (skillTime == 7) {
                        initBTFlowerData();
                    }
                    if (skillTime >= 8) {
                        drawBTFlower(f[i].bx, f[i].by, f[i].by + 31);
                    }
                    if (skillTime == 59) {
                        clearBTFlowerData();
                    }
                    break;
                // Type 7 plays three hits on frames 1, 5 and 8 of a 15-frame timeline.
                case 7:
                    skillFinshTime = 15;
                    skillEvent(1, f[i].x - 20, f[i].y - 10, 30, 0, f[i].y + 30 + 1);
                    skillEvent(5, f[i].x + 10, f[i].y - 5, 30, 0, f[i].y + 30 + 1);
                    skillEvent(8, f[i].x - 3, f[i].y + 2, 30, 0, f[i].y + 30 + 1);
                    break;
                // Type 8 alternates plain and mirrored slashes, ending with a burst on frame 14.
                case 8:
                    skillFinshTime = 19;
                    skillEvent(1, f[i].x - 5, f[i].y - 12, 31, 0, f[i].y + 31);
                    skillEvent(2, f[i].x, f[i].y, 31, 0, f[i].y + 31);
                    skillEvent(3, f[i].x + 5, f[i].y + 12, 31, 0, f[i].y + 31);
                    skillEvent(3, f[i].x, f[i].y - 15, 32, 1, f[i].y + 30 + 1);
                    skillEvent(7, f[i].x + 5, f[i].y - 12, 31, 1, f[i].y + 31);
                    skillEvent(8, f[i].x, f[i].y, 31, 1, f[i].y + 31);
                    skillEvent(9, f[i].x - 5, f[i].y + 12, 31, 1, f[i].y + 31);
                    skillEvent(9, f[i].x, f[i].y - 15, 32, 1, f[i].y + 31);
                    skillEvent(14, f[i].x, f[i].y - 12, 31, 0, f[i].y + 31);
                    skillEvent(14, f[i].x, f[i].y, 31, 0, f[i].y + 31);
                    skillEvent(14, f[i].x, f[i].y + 12, 31, 0, f[i].y + 31);
                    skillEvent(14, f[i].x, f[i].y - 12, 31, 1, f[i].y + 31);
                    skillEvent(14, f[i].x, f[i].y, 31, 1, f[i].y + 31);
                    skillEvent(14, f[i].x, f[i].y + 12, 31, 1, f[i].y + 31);
                    skillEvent(14, f[i].x, f[i].y - 15, 32, 1, f[i].y + 31);
                    break;
                // Types 10 and 29 share one timeline; type 29 adds three extra hits, and frames
                // 16, 19 and 20 flash the screen white, then red.
                case 10:
                case 29:
                
                    skillFinshTime = 32;
                    drawColorScreenBG(0x0000, 20);
                    skillEvent(1, f[i].bx - 15, f[i].by - 30, 33, 0, f[i].y + 30 + 1);
                    
                    if (type == 29) {
                        skillEvent(3, f[i].x - 25, f[i].y - 15, 30, 0, f[i].y + 30 + 1);
                        skillEvent(7, f[i].x + 15, f[i].y - 8, 30, 0, f[i].y + 30 + 1);
                        skillEvent(10, f[i].x - 8, f[i].y + 2, 30, 0, f[i].y + 30 + 1);
                    }
                    
                    skillEvent(12, f[i].bx - 50, f[i].by - 25, 35, 0, f[i].y + 30 + 1);
                    if (skillTime == 16) {
                        drawColorScreenBG(0xffffff, 20);
                    }
                    if (skillTime == 19 || skillTime == 20) {
                        drawColorScreenBG(0xff0000, 20);
                    }
                    drawQDWG(19, f[i].bx - 10, f[i].by - 30);
                    break;
                // Type 11 alternates the background between black and red every frame.
                case 11:
                    skillFinshTime = 36;
                    drawColorScreenBG(skillTime % 2 == 0 ? 0x0000 : 0xff0000, 20);
                    skillEvent(1, f[i].bx, f[i].by, 34, 0, f[i].y + 30 + 1);
                    break;
                // Type 14 works like the group fireball of type 12, aimed at each target, with
                // impacts on frames 5, 10 and 15.
                case 14:
                    skillFinshTime = 29;
                    drawColorScreenBG(0x0000, 20);
                    if (skillTime == 1 || skillTime == 2 || skillTime == 6 || skillTime == 7
                            || skillTime == 11 || skillTime == 12) {
                        drawFireBall(f[i].bx - 30, 30, f[i].by);
                    }
                    if (skillTime == 3 || skillTime == 4 || skillTime == 8 || skillTime == 9
                            || skillTime == 13 || skillTime == 14) {
                        drawFireBall(f[i].bx - 15, f[i].by / 2, f[i].by);
                    }
                    skillEvent(5, f[i].bx + (isMir == 0 ? 5 : -5) + 30, f[i].by - 15, 24,
                            0, f[i].by + 30 + 1);
                    skillEvent(10, f[i].bx + (isMir == 0 ? 5 : -5), f[i].by + 10, 24,
                            0, f[i].by + 30 + 1);
                    skillEvent(15, f[i].bx + (isMir == 0 ? 5 : -5) - 30, f[i].by - 5, 24,
                            0, f[i].by + 30 + 1);
                    skillShakeEvent(7, 5);
                    skillShakeEvent(12, 5);
                    skillShakeEvent(17, 5);
                    break;
                // Type 15 shakes from frame 7 and rings the target with 16 effects between frames
                // 7 and 16.
                case 15:
                    skillFinshTime = 40;
                    drawColorScreenBG(0x0000, 20);
                    skillShakeEvent(7, 20);
                    skillEvent(9, f[i].bx, f[i].by, 40, 0, f[i].y + 30 + 1);
                    skillEvent(7, f[i].bx + 40, f[i].by, 38, 0, f[i].y + 30 + 1);
                    skillEvent(7, f[i].bx - 40, f[i].by, 38, 0, f[i].y + 30 + 1);
                    skillEvent(7, f[i].bx, f[i].by + 26, 38, 0, f[i].y - 2 + 30 + 1);
                    skillEvent(9, f[i].bx, f[i].by - 26, 38, 0, f[i].y - 30 + 30 + 1);
                    skillEvent(9, f[i].bx + 22, f[i].by - 14, 38, 0, f[i].y - 5 + 30 + 1);
                    skillEvent(9, f[i].bx - 22, f[i].by - 14, 38, 0, f[i].y - 5 + 30 + 1);
                    skillEvent(11, f[i].bx + 22, f[i].by + 14, 38, 0, f[i].y - 3 + 30 + 1);
                    skillEvent(11, f[i].bx - 22, f[i].by + 14, 38, 0, f[i].y - 3 + 30 + 1);
                    skillEvent(13, f[i].bx + 50, f[i].by, 38, 0, f[i].y + 30 + 1);
                    skillEvent(13, f[i].bx - 50, f[i].by, 38, 0, f[i].y + 30 + 1);
                    skillEvent(14, f[i].bx + 36, f[i].by - 22, 38, 0, f[i].y - 28 + 30 + 1);
                    skillEvent(14, f[i].bx + 36, f[i].by + 22, 38, 0, f[i].y - 2 + 30 + 1);
                    skillEvent(14, f[i].bx - 36, f[i].by + 22, 38, 0, f[i].y - 2 + 30 + 1);
                    skillEvent(14, f[i].bx - 36, f[i].by - 22, 38, 0, f[i].y - 28 + 30 + 1);
                    skillEvent(16, f[i].bx, f[i].by - 29, 38, 0, f[i].y - 35 + 30 + 1);
                    skillEvent(16, f[i].bx, f[i].by + 29, 38, 0, f[i].y - 1 + 30 + 1);
                    break;
                case 16:
                {
                    skillFinshTime = 20;
                    skillEvent(1, f[i].bx + 16, f[i].by - 12, 41, 0, f[i].y + 30 + 1);
                    skillEvent(5, f[i].bx + 4, f[i].by + 5, 41, 0, f[i].y + 30 + 1);
                    skillEvent(9, f[i].bx - 10, f[i].by - 3, 41, 0, f[i].y + 30 + 1);
                }
                break;
                // Types 19 to 23 each play a single effect on frame 1.
                case 19:
                    skillFinshTime = 26;
                    skillEvent(1, f[i].x, f[i].y, 44, 0, f[i].y + 31);
                    break;
                case 20:
                    skillFinshTime = 30;
                    drawColorScreenBG(0x0000, 20);
                    skillEvent(1, GameMap.screenWidth / 2, f[i].y - 30, 45, 0, 256);
                    skillEvent(1, 0, f[i].y - 30, 45, 0, 256);
                    skillEvent(4, f[i].x, f[i].y - 20, 32, 1, f[i].y + 30 + 1);
                    skillEvent(7, f[i].x, f[i].y - 20, 32, 1, f[i].y + 30 + 1);
                    skillEvent(10, f[i].x, f[i].y - 20, 32, 1, f[i].y + 30 + 1);
                    skillEvent(13, f[i].x, f[i].y - 20, 32, 1, f[i].y + 30 + 1);
                    skillEvent(16, f[i].x, f[i].y - 20, 32, 1, f[i].y + 30 + 1);
                    skillEvent(19, f[i].x, f[i].y - 20, 32, 1, f[i].y + 30 + 1);
                    break;
                case 21:
                    skillFinshTime = 15;
                    skillEvent(1, f[i].x, f[i].y, 46, 0, f[i].y + 30 + 1);
                    break;
                case 22:
                    skillFinshTime = 15;
                    skillEvent(1, f[i].x, f[i].y, 47, 0, f[i].y + 30 + 1);
                    break;
                case 23:
                    skillFinshTime = 15;
                    skillEvent(1, f[i].x, f[i].y, 48, 0, f[i].y + 30 + 1);
                    break;
                // Type 26 flashes red and black while alternating mirrored slashes every four
                // frames.
                case 26:
                    skillFinshTime = 36;
                    drawColorScreenBG(skillTime % 2 == 0 ? 0x0000 : 0xff0000, 20);
                    skillEvent(4, f[i].x, f[i].y - 15, 31, 1, f[i].y + 31);
                    skillEvent(8, f[i].x, f[i].y - 15, 31, 0, f[i].y + 31);
                    skillEvent(12, f[i].x, f[i].y - 15, 31, 1, f[i].y + 31);
                    skillEvent(16, f[i].x, f[i].y - 15, 31, 0, f[i].y + 31);
                    skillEvent(20, f[i].x, f[i].y - 15, 31, 1, f[i].y + 31);
                    skillEvent(24, f[i].x, f[i].y - 15, 31, 0, f[i].y + 31);
                    skillEvent(28, f[i].x, f[i].y - 15, 31, 1, f[i].y + 31);
                    skillEvent(1, f[i].bx, f[i].by, 34, 0, f[i].y + 30 + 1);
                    break;
                // Type 27 strikes on frame 1, then shakes and flashes red on frame 8.
                case 27:
                    skillFinshTime = 18;
                    skillEvent(1, f[i].x, f[i].y - 15, 31, 1, f[i].y + 31);
                    skillEvent(1, f[i].x, f[i].y, 31, 1, f[i].y + 31);
                    skillEvent(1, f[i].x, f[i].y + 15, 31, 1, f[i].y + 31);
                    skillEvent(2, f[i].x - 5, f[i].y - 20, 36, 0, f[i].y + 31);
                    skillEvent(3, f[i].x - 15, f[i].y - 15, 36, 0, f[i].y + 31);
                    skillEvent(4, f[i].x + 10, f[i].y - 10, 36, 0, f[i].y + 31);
                    skillShakeEvent(8, 10);
                    skillFalshEvent(8, 0xff0000);
                    skillEvent(8, f[i].bx, f[i].by, 40, 0, f[i].y + 30 + 1);
                    break;
                // Type 28 is the shortest timeline, at 9 frames.
                case 28:
                    skillFinshTime = 9;
                    skillEvent(1, f[i].x, f[i].y, 31, 0, f[i].y + 31);
                    skillEvent(1, f[i].x, f[i].y, 31, 1, f[i].y + 31);
                    skillEvent(2, f[i].x - 5, f[i].y - 20, 36, 0, f[i].y + 31);
                    skillEvent(3, f[i].x - 15, f[i].y - 15, 36, 0, f[i].y + 31);
                    skillEvent(4, f[i].x + 10, f[i].y - 10, 36, 0, f[i].y + 31);
                    skillEvent(3, f[i].x, f[i].y - 15, 32, 1, f[i].y + 30 + 1);
                    break;
                default:
                    break;
            }
        }
        
        // Advanced once per call, after all targets have been handled.
        skillTime++;
        if (skillTime >= skillFinshTime) {
            skillFinshTime = 0;
            skillTime = 0;

            actionOver();
            return;
        }
    }
    

    
    /**
     * Five balls on a circle of radius 60, with start angles 72 units apart.
     */
    private void initBall() {
        bxy = new int[5][2];
        r = 60;
        startDrgee = new int[]{1314, 1242, 1170, 1098, 1026};
    }
    
    private void clearBallData() {
        bxy = null;
        startDrgee = null;
    }
    
    /**
     * Places each ball at cos and sin of its angle times r, divided by 1000, and turns all angles
     * back 10 units per frame. From index 10 on, the radius shrinks by index - 8 per frame: 60
     * becomes 58, 55, 51, … 6, then -5 at index 19, after which nothing is drawn.
     */
    private void drawSmallBall(int x, int y, int index) {
        if (r <= 0) {
            return;
        }
        for (int i = 0; i < startDrgee.length; i++) {
            bxy[i][0] = (Tools.cos(startDrgee[i]) * r) / 1000;
            bxy[i][1] = (Tools.sin(startDrgee[i]) * r) / 1000;
            // The ball frame cycles through three 12-pixel cells, offset per ball so neighbours
            // differ.
            Tools.addImage(55, x + bxy[i][0], y + bxy[i][1], (index + i)
                    % 3 * 12, 0, 12, 12, 36, 0, y + 45);
        }
        for (int i = 0; i < startDrgee.length; i++) {
            startDrgee[i] -= 10;
        }
        if (index >= 10) {
            r -= index - 10 + 2;
        }
    }
    
    /**
     * Creates num projectiles with 6 runs each. Projectile i starts i + 2 steps back along its
     * path, so they arrive one frame apart.
     */
    private void initZTR_Data(int num, int aimX, int aimY, int spreadY, int isMir) {
        rndxy = new int[num][3];
        for (int i = 0; i < rndxy.length; i++) {
            initZTR_OneData(i, i + 2, aimX, aimY, spreadY, isMir);
            rndxy[i][2] = 6;
        }
    }
    
    private void initZTR_OneData(int ind, int time, int aimX, int aimY, int spreadY, int isMir) {
        // Starts within 30 pixels of the aim x plus 60 pixels per step of lead time to the right,
        // or to the left when mirrored; time 2 puts it 120 pixels out.
        rndxy[ind][0] = nextInt(aimX - 30, aimX + 30) + time * 60 * (isMir == 0 ? 1 : -1);
        // Starts within spreadY of the aim y and 45 pixels higher per step, so time 2 is 90 pixels
        // up.
        rndxy[ind][1] = nextInt(aimY - spreadY, aimY + spreadY) - time * 45;
    }
    
    private void ZTRDataFree() {
        rndxy = null;
    }
    
    private void drawZTR(int x, int y, int spreadY, int isMir) {
        // frame index by distance to the target: 0 far, 1 near, 2 arrived
        int curInd = 0;
        
        // Projectiles with no runs left are skipped, so the effect thins out as runs are used up.
        for (int i = 0; i < rndxy.length; i++) {
            if (rndxy[i][2] > 0) {
                if (isMir == 0) {
                    if (rndxy[i][0] > x + 90) {
                        curInd = 0;
                    }
                    if (rndxy[i][0] <= x + 90) {
                        curInd = 1;
                    }
                    if (rndxy[i][0] <= x + 30) {
                        curInd = 2;
                        
                        Effect.AddEffectList(GameMap.setOffX + rndxy[i][0], GameMap.setOffY + rndxy[i][1], Effect.EFFECT_FIRESPARK, 0, rndxy[i][1] + 30 + 1);
                    }
                } else {
                    if (rndxy[i][0] < x - 90) {
                        curInd = 0;
                    }
                    if (rndxy[i][0] >= x - 90) {
                        curInd = 1;
                    }
                    if (rndxy[i][0] >= x - 30) {
                        curInd = 2;
                        Effect.AddEffectList(GameMap.setOffX + rndxy[i][0], GameMap.setOffY + rndxy[i][1], Effect.EFFECT_FIRESPARK, isMir, rndxy[i][1] + 30 + 1);
                    }
                }
                drawZTR_oneFrame(curInd, GameMap.setOffX + rndxy[i][0], GameMap.setOffY + rndxy[i][1], isMir, GameMap.setOffY
                        + rndxy[i][1]);
                // Each frame a projectile moves 60 pixels toward the target horizontally and 45
                // pixels down, matching the lead set in initZTR_OneData.
                rndxy[i][0] -= 60 * (isMir == 0 ? 1 : -1);
                rndxy[i][1] += 45;
                // arrived: respawn further away and use up one of its remaining runs
                if (curInd == 2) {
                    // The respawn uses the projectile count as lead time, putting it behind all
                    // the others.
                    initZTR_OneData(i, rndxy.length, x, y, spreadY, isMir);
                    rndxy[i][2]--;
                }
            }
        }
    }
    
    /**
     * Draws one projectile frame; mirrored frames are shifted left by the width listed per frame
     * index, so flipping keeps the same anchor.
     */
    private void drawZTR_oneFrame(int curIndex, int x, int y, int isMir, int dy) {
        byte[][] mirrorShiftX = {{0, 0, 0}, {73, 101, 65}};
        
        Tools.drawFrame(68, new short[][]{
            {0, 45, 0, 0, 0, 1, 23, -13, 28, 0, 2, 0, -27, 50, 0},
            {3, 68, 0, 0, 0, 4, 42, -14, 18, 0, 6, 0, -28, 59, 0},
            {7, 50, 0, 0, 0, 5, 0, -8, 15, 0}
        }, new short[][]{
            {22, 26, 28, 22}, {0, 26, 22, 19}, {0, 46, 23, 16}, {24, 48, 33, 14},
            {50, 31, 41, 17}, {0, 0, 50, 26}, {50, 0, 42, 25}, {77, 52, 15, 10}
        }, x - mirrorShiftX[isMir][curIndex], y, curIndex, isMir == 0, dy + 30 + 1);
    }
    
    /**
     * A three-stage strike at sTime, each stage shown for two frames.
     */
    private void drawQDWG(int sTime, int x, int y) {
        if (skillTime == sTime || skillTime == sTime + 1) {
            Tools.drawFrame(63, new short[][]{{0, 33, -1, 0, 0, 1, 0, -46, 13, 0, 2, 10, 0, 13, 0}}, new short[][]{
                {118, 0, 13, 72},
                {132, 0, 33, 27},
                {141, 51, 23, 19}
            }, x - 31, y + 24, 0, false, 256);
        }
        if (skillTime == sTime + 2 || skillTime == sTime + 3) {
            Tools.drawFrame(63, new short[][]{{0, 16, -2, 0, 0, 1, 0, 0, 12, 0}},
                    new short[][]{{105, 19, 12,
                        50}, {149, 145, 16, 13}}, x - 5, y + 25, 0, false, 256);
        }
        if (skillTime == sTime + 4 || skillTime == sTime + 5) {
            Tools.drawFrame(63, new short[][]{{0, 0, 0, 0, 0}}, new short[][]{{131, 28, 34, 22}}, x + 3, y + 27, 0,
                    false, 256);
        }
    }
    
    /**
     * Queues the effect exactly once, on the frame whose number equals time.
     */
    private void skillEvent(int time, int x, int y, int type, int isMir, int drawLevel) {
        if (skillTime == time) {
            Effect.AddEffectList(x, y, type, isMir, drawLevel);
        }
    }
    
    /**
     * Fills the screen with the colour on exactly one frame.
     */
    private void skillFalshEvent(int time, int color) {
        if (skillTime == time) {
            drawColorScreenBG(color, 20);
        }
    }
    
    /**
     * Starts a screen shake on the given frame. The duration is narrowed to a byte, so values
     * above 127 would wrap; the callers pass at most 75.
     */
    private void skillShakeEvent(int time, int duration) {
        if (skillTime == time) {
            shakeTime = (byte) duration;
        }
    }
    
    /**
     * Flower burst for skill 6. During the first 20 frames petals spiral outward from the target,
     * with radius 25 + 2 × frame and 20 angle units between petals. Frames 20 to 23 throw them
     * sideways by an amount that grows with their distance from index 10. After that they drift
     * outward 0 to 1 pixels and fall 1 to 2 pixels per frame.
     */
    private void drawBTFlower(int x, int y, int drawLevel) {
        if (rndxy == null) {
            return;
        }
        
        for (int i = 0; i < 20; i++) {
            // The spiral is drawn by drawPickSoul, which puts petals at draw level 9999 and
            // ignores drawLevel.
            if (flowerIndexbt < 20) {
                drawPickSoul(x, y - 30, 1290 - 20 * i, flowerIndexbt * 2 + 25);
            } else {
                if (flowerIndexbt < 24) {
                    rndxy[i][2] += (i - 10) * (flowerIndexbt - 19) / 3;
                    rndxy[i][3] = nextInt(0, rndxy[i][1] <= 0 ? 20 : 5) * (rndxy[i][1] <= 0 ? -1 : 1);
                } else {
                    rndxy[i][2] = nextInt(0, 1) * (rndxy[i][0] >= 0 ? 1 : -1);
                    rndxy[i][3] = nextInt(1, 2);
                }
                rndxy[i][0] += rndxy[i][2];
                rndxy[i][1] += rndxy[i][3];
                Tools.addImage(292, x + rndxy[i][0], y + rndxy[i][1],
                        flowerClipData[nextInt(7)], 20, 0, drawLevel);
            }
        }
        flowerIndexbt++;
    }


    /**
     * Places one random petal on a circle around x, y; flowerClipData must already be set by
     * initFlower or initBTFlowerData.
     */
    public static void drawPickSoul(int x, int y, int startDegree, int radius) {
        int sx = (Tools.cos(startDegree) * radius) / 1000;
        int sy = (Tools.sin(startDegree) * radius) / 1000;
        Tools.addImage(292, x + sx, y + sy, flowerClipData[nextInt(7)], 20, 0, 9999);
    }

    /**
     * Gives 20 petals random start offsets: x from -20 to 20, y from -30 to 10. It also sets up
     * the eight petal frames that the burst draws.
     */
    void initBTFlowerData() {
        rndxy = new int[20][4];
        for (int i = 0; i < 20; i++) {
            rndxy[i][0] = nextInt(20) * (nextInt(0, 1) != 0 ? -1 : 1);
            rndxy[i][1] = (nextInt(20) * (nextInt(0, 1) != 0 ? -1 : 1)) - 10;
        }

        flowerClipData = new byte[][]{ {
                    0, 0, 6, 5
                }, {
                    6, 0, 6, 5
                }, {
                    12, 0, 6, 5
                }, {
                    18, 0, 6, 5
                }, {
                    24, 0, 6, 5
                }, {
                    30, 0, 6, 5
                }, {
                    36, 0, 6, 5
                }, {
                    42, 0, 6, 5
                }
            };
    }

    /**
     * Resets the frame counter so the next burst starts with the spiral again.
     */
    void clearBTFlowerData() {
        rndxy = null;
        flowerIndexbt = 0;
    }

    /**
     * Opens a result banner from its centre. Each canvas tick widens it by 3 pixels per side until
     * index 11 (33 pixels), and two 8-pixel caps move outward with it, the right one mirrored.
     * type picks the image row, 0 or 1.
     */
    private void drawResultImg(int x, int y, int type, int dl) {
        int imgInd = MyGameCanvas.index < 11 ? MyGameCanvas.index * 3 : 33;
        Tools.addImage(134, x - imgInd, y, 41 - imgInd, type * 36, imgInd * 2, 36, 20, 0, dl);
        Tools.addImage(134, (x - 8) - imgInd, y, 0, type * 36, 8, 36, 20, 0, dl);
        Tools.addImage(134, x + imgInd, y, 0, type * 36, 8, 36, 20, 1, dl);
    }

    /**
     * Sets up a fishing round. The fish data must be built before the rubbish, because
     * initOneRubbishData reads fishMir. The rubbish count is half of hookMaxNum. keepCatch decides
     * whether putFishToBag and getLuckBox_fg do anything afterwards.
     */
    public void initFishGame(boolean keepCatch) {
        isSuccess = false;
        initClipData_fg();
        initFishData();
        // With hookMaxNum 4 this makes 2 pieces of rubbish, which never exceeds the 10 fish
        // entries it reads.
        initRubbish(hookMaxNum / 2);
        initGrass_fg(Tools.percent(50));
        initFisher();
        initBubble();
        initFishResult();
        tureFish = keepCatch;
    }

    /**
     * Fixed frame tables for the fisher, the six fish types (five frames each, the last used for
     * hooked fish) and three rubbish kinds. fishIndent holds per-frame position corrections for
     * each type.
     */
    private void initClipData_fg() {
        roleClipData_fg = new byte[][]{ {
                    0, 0, 75, 31
                }, {
                    0, 31, 26, 51
                }, {
                    26, 31, 30, 53
                }, {
                    56, 31, 30, 53
                }
            };
        fishClipData = new byte[][][]{

                    {
                        {
                            0, 0, 27, 20
                        }, {
                            0, 20, 26, 20
                        }, {
                            0, 0, 27, 20
                        }, {
                            0, 40, 26, 20
                        }, {
                            27, 0, 20, 27
                        }
                    }, {
                        {
                            0, 0, 30, 17
                        }, {
                            1, 17, 29, 16
                        }, {
                            0, 0, 30, 17
                        }, {
                            1, 34, 29, 17
                        }, {
                            30, 0, 17, 30
                        }
                    }, {
                        {
                            0, 0, 49, 17
                        }, {
                            0, 17, 47, 18
                        }, {
                            0, 0, 49, 17
                        }, {
                            0, 35, 47, 17
                        }, {
                            49, 0, 17, 49
                        }
                    }, {
                        {
                            0, 0, 33, 15
                        }, {
                            0, 15, 31, 15
                        }, {
                            0, 0, 33, 15
                        }, {
                            0, 30, 31, 15
                        }, {
                            33, 0, 15, 33
                        }
                    }, {
                        {
                            0, 0, 29, 26
                        }, {
                            29, 0, 31, 26
                        }, {
                            0, 0, 29, 26
                        }, {
                            60, 0, 31, 26
                        }, {
                            0, 0, 29, 26
                        }
                    }, {
                        {
                            0, 0, 35, 20
                        }, {
                            0, 20, 35, 20
                        }, {
                            0, 0, 35, 20
                        }, {
                            0, 40, 35, 20
                        }, {
                            35, 0, 24, 33
                        }
                    }
                };
        fishIndent = new byte[][][]{

                    {
                        {
                            0, 0, 0, 0
                        }, {
                            0, 0, 1, 0
                        }, {
                            0, 0, 0, 0
                        }, {
                            0, 0, 1, 0
                        }
                    }, {
                        {
                            0, 0, 0, 0
                        }, {
                            0, -1, 1, -1
                        }, {
                            0, 0, 0, 0
                        }, {
                            0, 0, 1, 0
                        }
                    }, {
                        {
                            0, 0, 0, 0
                        }, {
                            0, 1, 2, 1
                        }, {
                            0, 0, 0, 0
                        }, {
                            0, 0, 2, 0
                        }
                    }, {
                        {
                            0, 0, 0, 0
                        }, {
                            0, 0, 2, 0
                        }, {
                            0, 0, 0, 0
                        }, {
                            0, 0, 2, 0
                        }
                    }, {
                        {
                            0, 0, 0, 0
                        }, {
                            -2, 0, 0, 0
                        }, {
                            0, 0, 0, 0
                        }, {
                            0, 0, -2, 0
                        }
                    }, {
                        {
                            0, 0, 0, 0
                        }, {
                            0, 0, 0, 0
                        }, {
                            0, 0, 0, 0
                        }, {
                            0, 0, 0, 0
                        }
                    }
                };
        rubbishClipData_fg = new byte[][]{ {
                    0, 1, 27, 29
                }, {
                    27, 0, 31, 30
                }, {
                    0, 30, 39, 22
                }
            };
    }

    private void clearClipData_fg() {
        fishClipData = null;
        fishIndent = null;
        roleClipData_fg = null;
        rubbishClipData_fg = null;
    }

    /**
     * Ten fish, one per swimming lane, plus a reset of the round's total price.
     */
    public void initFishData() {
        str_mg = null;
        fishMir = new byte[10];
        startPos_fg = new short[10][2];
        fishType = new byte[10];
        fishSpeed = new byte[10];
        fishIndex = new byte[10];
        fishChangeSpeed = new byte[10];
        for (int i = 0; i < 10; i++) {
            initOneFishData(i);
        }

        fishTotalPrice = 0;
    }

    /**
     * Fish facing right (fishMir 1) start off-screen at x -75 and the others at 315. Lane i swims
     * at y 140 + 18 × i, so lanes run from 140 to 302.
     */
    public void initOneFishData(int i) {
        fishMir[i] = setFishMir(i);
        startPos_fg[i][0] = (short) (fishMir[i] != 1 ? 315 : -75);
        startPos_fg[i][1] = (short) (140 + (i * 18));
        fishType[i] = setFishType(i);
        fishSpeed[i] = setFishSpeed(fishType[i]);
        fishIndex[i] = 0;
        fishChangeSpeed[i] = setFishChangeSpeed(fishType[i]);
    }

    /**
     * Balances the directions by counting the other fish with fishMir 0. More than 7 forces the
     * new fish to 1, fewer than 3 forces 0, and otherwise it is random. On the first fill, fish
     * not yet set are still 0 and count as well.
     */
    private byte setFishMir(int i) {
        byte num = 0;
        for (int j = 0; j < fishMir.length; j++) {
            if (i != j && fishMir[j] == 0) {
                num++;
            }
        }

        if (num > 7) {
            return 1;
        }

        if (num < 3) {
            return 0;
        } else {
            return (byte) nextInt(1);
        }
    }

    /**
     * Lane 9 may get types up to min(5, fishLevel) and the other lanes up to min(3, fishLevel), so
     * with fishLevel 1 every fish is type 0 or 1.
     */
    private byte setFishType(int i) {
        return (byte) nextInt(
                i > 8 ? Math.min(5, fishLevel) : Math.min(3, fishLevel));
    }

    /**
     * Picks a random speed from the type's table; zeros in the table make a fish pause. Only types
     * 0 to 5 are covered; any other type leaves the table null.
     */
    private byte setFishSpeed(int type) {
        byte motion[] = null;
        switch (type) {
            case 0:
                motion = new byte[]{
                            0, 2, 2, 2, 2, 2, 3, 3
                        };
                break;

            case 1:
                motion = new byte[]{
                            0, 2, 2, 2, 3, 3, 3, 3
                        };
                break;

            case 2:
                motion = new byte[]{
                            0, 4, 4, 5, 5, 6, 6, 6
                        };
                break;

            case 3:
                motion = new byte[]{
                            0, 3, 3, 4, 4, 4, 5, 5
                        };
                break;

            case 4:
            case 5:
                motion = new byte[]{
                            0, 0, 1, 1, 1, 1, 1, 2
                        };
                break;
        }
        return motion[nextInt(motion.length - 1)];
    }

    /**
     * Number of 4-frame animation cycles before a fish picks a new speed; slower types hold a
     * speed longer.
     */
    private byte setFishChangeSpeed(int type) {
        switch (type) {
            case 0:
                return 3;

            case 1:
                return 2;

            case 2:
                return 5;

            case 3:
                return 4;

            case 4:
            case 5:
                return 7;
        }
        return 3;
    }

    private void clearFishData() {
        fishMir = null;
        startPos_fg = null;
        fishType = null;
        fishSpeed = null;
        fishIndex = null;
        fishChangeSpeed = null;
    }

    /**
     * Creates num pieces of rubbish. num must not exceed the length of fishMir, which
     * initOneRubbishData reads by the same index.
     */
    public void initRubbish(int num) {
        rubMir = new byte[num];
        rubPos_fg = new short[num][2];
        rubType = new byte[num];
        rubSpeed = new byte[num];
        rubIndex = new byte[num];
        for (int j = 0; j < num; j++) {
            initOneRubbishData(j);
        }

    }

    /**
     * Rubbish drifts at 3 to 5 pixels per frame at a random depth from 160 to 300, as one of three
     * kinds.
     */
    public void initOneRubbishData(int i) {
        rubMir[i] = (byte) nextInt(1);
        rubPos_fg[i][0] = (short) (fishMir[i] != 1 ? 315 : -75);
        rubPos_fg[i][1] = (short) nextInt(160, 300);
        rubType[i] = (byte) nextInt(2);
        rubSpeed[i] = (byte) nextInt(3, 5);
        rubIndex[i] = 0;
    }

    private void clearRubbish_fg() {
        rubMir = null;
        rubPos_fg = null;
        rubType = null;
        rubSpeed = null;
        rubIndex = null;
    }

    /**
     * Places 1 to 2 front and 1 to 3 back plants. Each plant gets an equal slice of the 240-pixel
     * width, with a random offset inside the first half of its slice; two plants land at x 0–60
     * and 120–180. Sea scenes use one plant style and others random lake styles.
     */
    private void initGrass_fg(boolean isSea) {
        int grassNum = nextInt(1, 2);
        foreGrassPos = new short[grassNum][2];
        foreGrassType = new byte[grassNum];
        foreGrassInd = new byte[grassNum];
        for (int j = 0; j < grassNum; j++) {
            foreGrassPos[j][0] = (short) (((240 / grassNum) * j) + nextInt(120 / grassNum));
            foreGrassPos[j][1] = (short) (286 + nextInt(20));
            foreGrassType[j] = (byte) (isSea ? 0 : 2);
            foreGrassInd[j] = (byte) nextInt(9);
        }

        // Back plants sit higher (y 260 to 270) than front plants (286 to 306), so they draw
        // behind.
        grassNum = nextInt(1, 3);
        backGrassPos = new short[grassNum][2];
        backGrassType = new byte[grassNum];
        backGrassInd = new byte[grassNum];
        for (int k = 0; k < grassNum; k++) {
            backGrassPos[k][0] = (short) (((240 / grassNum) * k) + nextInt(120 / grassNum));
            backGrassPos[k][1] = (short) (260 + nextInt(10));
            backGrassType[k] = (byte) (isSea ? 1 : nextInt(3, 4));
            backGrassInd[k] = (byte) nextInt(9);
        }

        initCoralorShell(isSea);
    }

    /**
     * In the sea, each coral appears when nextInt(100) exceeds 50, which is 50 of 101 outcomes.
     * Otherwise the same chance places a shell.
     */
    private void initCoralorShell(boolean isSea) {
        if (isSea) {
            if (nextInt(100) > 50) {
                foreCoralPos = new short[3];
                foreCoralPos[0] = (short) nextInt(240);
                foreCoralPos[1] = (short) (294 + nextInt(10));
                foreCoralPos[2] = (short) nextInt(1);
            }
            if (nextInt(100) > 50) {
                backCoralPos = new short[2];
                backCoralPos[0] = (short) nextInt(240);
                backCoralPos[1] = (short) (268 + nextInt(10));
            }
        } else if (nextInt(100) > 50) {
            shellPos = new short[2];
            shellPos[0] = (short) nextInt(240);
            shellPos[1] = (short) (294 + nextInt(10));
        }
    }

    private void clearGrass_fg() {
        foreGrassPos = null;
        backGrassPos = null;
        foreGrassType = null;
        backGrassType = null;
        foreCoralPos = null;
        backCoralPos = null;
        shellPos = null;
    }

    /**
     * Places the treasure box somewhere from x 0 to 210 on the bottom, or does nothing when
     * haveBox is false.
     */
    private void initBox_fg(boolean haveBox) {
        if (!haveBox) {
            return;
        } else {
            boxPos = new short[2];
            boxPos[0] = (short) nextInt(0, 210);
            boxPos[1] = (short) (282 + nextInt(22));
            return;
        }
    }

    private void clearBox_fg() {
        boxPos = null;
    }

    /**
     * Puts the fisher at the left edge facing right, moves the cloud to a random x and clears
     * thunder and the line.
     */
    public void initFisher() {
        fx = 0;
        fishSt = 0;
        fisherDir = 1;
        cx = (short) nextInt(240);
        isThunder = false;
        isFish = false;
        fishLine = 0;
    }
    /**
     * Fishing limits: fishLevel caps the fish types, hookMaxNum is the most catches per cast,
     * hookMaxWeight the weight limit, speed_lr and speed_ud the boat and line speeds in pixels per
     * frame, fishTime the round length in frames, and timeReduce the percentage of fishTime a
     * thunder strike uses up.
     */
    static byte fishLevel = Byte.valueOf(String.valueOf(1)).byteValue();
    static byte hookMaxNum = Byte.valueOf(String.valueOf(4)).byteValue();
    static short hookMaxWeight = Short.valueOf(String.valueOf(30)).shortValue();
    static byte speed_lr = Byte.valueOf(String.valueOf(2)).byteValue();
    static byte speed_ud = Byte.valueOf(String.valueOf(2)).byteValue();
    static short fishTime = Short.valueOf(String.valueOf(350)).shortValue();
    static byte timeReduce = Byte.valueOf(String.valueOf(60)).byteValue();
    byte fishIndent[][][];
    byte roleClipData_fg[][];
    byte rubbishClipData_fg[][];
    /**
     * Whether the round's catch is actually given to the player afterwards.
     */
    static boolean tureFish = false;
    byte fishMir[];
    short startPos_fg[][];
    byte fishType[];
    byte fishSpeed[];
    byte fishIndex[];
    byte fishChangeSpeed[];
    byte rubMir[];
    short rubPos_fg[][];
    byte rubType[];
    byte rubSpeed[];
    byte rubIndex[];
    short foreGrassPos[][];
    short backGrassPos[][];
    byte foreGrassType[];
    byte backGrassType[];
    byte foreGrassInd[];
    byte backGrassInd[];
    short foreCoralPos[];
    short backCoralPos[];
    short shellPos[];
    /**
     * Fisher offset from the left, kept between -30 and 195 by runFishGame; the hook hangs 30
     * pixels right of it.
     */
    static short fx = 0;
    byte fishSt;
    /**
     * 1 moves right and 3 moves left while fishSt is 1.
     */
    byte fisherDir;
    /**
     * Cloud x; Ai_cloud moves it toward the fisher and strikes when it stays above him.
     */
    short cx;
    /**
     * Bubbles as int[] {x, y, age}, removed by drawBubble when they reach y 110.
     */
    public static Vector bubbleV;
    static byte bubbleClipData[][];
    static byte bubbleIndent[][];
    /**
     * Catches on the hook during the current cast as {x offset, y offset, result type, mirrored}.
     * Types 0 to 5 are fish, 6 to 8 rubbish and 9 the box.
     */
    public Vector fishResultV;
    /**
     * Landed counts per result type (10 slots); fishExtraResult adds bonus fish for same-type
     * hauls.
     */
    byte fishResult[];
    byte fishExtraResult[];
    /**
     * Floating bonus numbers as {x, y, value, rise}.
     */
    Vector extraNumV;
    /**
     * Shared frame counter: the fishing cloud counts frames spent over the fisher, and the memory
     * game counts display frames.
     */
    byte count;
    boolean isThunder;
    /**
     * Frames of the current thunder strike, from 0 to 9.
     */
    byte thunderInd;
    int swayAmplitude;
    /**
     * Current line length below the rod, 0 to 220.
     */
    static short fishLine;
    /**
     * True while the line is being lowered; hooks only catch while it is rising.
     */
    boolean isFish;
    /**
     * Total value of the landed fish, refreshed when the result screen is drawn.
     */
    static short fishTotalPrice;
    /**
     * Memory-game target sequence of card indexes.
     */
    byte memoryNum[];
    /**
     * Position in memoryNum: during the demo the item being shown, during play the number of
     * correct picks.
     */
    byte numInd;
    /**
     * Card under the cursor, or the card lit during the demo.
     */
    byte mgIndex;

    /**
     * Starts an empty bubble list. bubbleIndent has one row per fish type, holding mouth offsets
     * for facing left (columns 0 and 1) and right (columns 2 and 3).
     */
    public static void initBubble() {
        bubbleV = new Vector();
        bubbleClipData = new byte[][]{ {
                    4, 7, 3, 3
                }, {
                    8, 6, 4, 4
                }, {
                    7, 0, 5, 5
                }, {
                    0, 0, 7, 7
                }
            };
        bubbleIndent = new byte[][]{ {
                    4, -4, 23, -4
                }, {
                    4, -4, 28, -4
                }, {
                    4, -4, 45, -4
                }, {
                    4, -4, 29, -4
                }, {
                    13, -10, 14, -10
                }, {
                    3, -6, 29, -6
                }
            };
    }

    /**
     * Each bubble rises one pixel per frame. The frame grows every 20 frames up to frame 3, and
     * the bubble is removed when its y reaches exactly 110.
     */
    public static void drawBubble(int dl) {

        for (int j = 0; j < bubbleV.size(); j++) {
            int bubble[] = (int[]) bubbleV.elementAt(j);
            int k = Math.min(bubble[2] / 20, 3);
            Tools.addImage(116, bubble[0] + GameMap.setOffX, bubble[1] + (GameMap.setOffY + 0), bubbleClipData[k], 20, 0, dl);
            bubble[2]++;
            bubble[1]--;
            // j-- keeps the loop on the element that moved into the removed slot.
            if (bubble[1] == 110) {
                bubbleV.removeElementAt(j);
                j--;
            }
        }
    }

    /**
     * New bubbles start at age 0 and use the smallest frame.
     */
    public static void AddBubbleList(int x, int y) {
        bubbleV.addElement(new int[]{x, y, 0});
    }

    public void clearBubbleV() {
        bubbleV = null;
        bubbleClipData = null;
        bubbleIndent = null;
    }

    /**
     * Fresh result containers for a round: 10 landed-count slots, 6 bonus slots for fish types,
     * and empty hook and bonus lists.
     */
    public void initFishResult() {
        fishResultV = new Vector();
        fishResult = new byte[10];
        fishExtraResult = new byte[6];
        extraNumV = new Vector();
    }

    /**
     * Draws everything on the hook relative to the hook point (fx + 30, 69 + fishLine), so catches
     * move with the line. Fish use their hooked frame (entry 4), while rubbish and the box use
     * their own images.
     */
    public void drawHookedFish(int dl) {

        for (int j = 0; j < fishResultV.size(); j++) {
            int hooked[] = (int[]) fishResultV.elementAt(j);
            if (hooked[2] >= 0 && hooked[2] < 6) {
                Tools.addImage(getFishImg(hooked[2]), (hooked[0] + (GameMap.setOffX + 0)) + fx + 30, hooked[1] + (GameMap.setOffY + 0) + 69 + fishLine, fishClipData[hooked[2]][4], 20, hooked[3] != 0 ? 1 : 0, dl);
            } else if (hooked[2] >= 6 && hooked[2] < 9) {
                Tools.addImage(129, (hooked[0] + (GameMap.setOffX + 0)) + fx + 30, hooked[1] + (GameMap.setOffY + 0) + 69 + fishLine, rubbishClipData_fg[hooked[2] - 6], 20, 0, dl);
            } else if (hooked[2] == 9) {
                Tools.addImage(115, (hooked[0] + (GameMap.setOffX + 0)) + fx + 30, hooked[1] + (GameMap.setOffY + 0) + 69 + fishLine, 0, 0, 26, 25, 20, 0, dl);
            }
        }
    }

    /**
     * Adds one catch to the current cast.
     */
    public void AddFishResult(int x, int y, int type, int isMir) {
        fishResultV.addElement(new int[]{x, y, type, isMir});
    }

    /**
     * Each bonus number rises one pixel per frame and is removed after 20 frames.
     */
    private void drawExtraNum() {
        for (int i = 0; i < extraNumV.size(); i++) {
            int extra[] = (int[]) extraNumV.elementAt(i);
            Tools.addImage(22, (extra[0] + (GameMap.setOffX + 0)) - 16, (extra[1] + (GameMap.setOffY + 0)) - extra[3], 160, 0, 16, 21, 36, 0, 999);
            Tools.drawnum(extra[2], 22, 0, extra[0] + (GameMap.setOffX + 0), (extra[1] + (GameMap.setOffY + 0)) - extra[3], 16, 21, 0, 3, 999);
            extra[3]++;
            if (extra[3] == 20) {
                extraNumV.removeElementAt(i);
                i--;
            }
        }

    }

    public void addExtraNum(int x, int y, int num) {
        extraNumV.addElement(new int[]{x, y, num, 0});
    }

    public void clearFishResult() {
        fishResultV = null;
        fishResult = null;
        fishExtraResult = null;
        extraNumV = null;
    }

    /**
     * Image id for each fish type 0 to 5, or 0 for any other value.
     */
    private static short getFishImg(int fishType) {
        switch (fishType) {
            case 0:
                return 119;

            case 1:
                return 120;

            case 2:
                return 121;

            case 3:
                return 122;

            case 4:
                return 123;

            case 5:
                return 124;
        }
        return 0;
    }

    /**
     * Weight of the landed catch, where result type j weighs j + 1; two type-0 fish and one type-3
     * fish weigh 2 + 4 = 6, and a box weighs 10.
     */
    public short countAllWeight() {
        int num = 0;
        byte fishWeight[] = new byte[]{
                    1, 2, 3, 4, 5, 6, 7, 8, 9, 10
                };
        for (int j = 0; j < fishResult.length; j++) {
            num += fishResult[j] * fishWeight[j];
        }

        return (short) num;
    }
    /**
     * Message shown when a mini-game ends.
     */
    String str_mg;
    boolean onfocus;
    /**
     * Screen positions of the herb icons shown for correct memory picks.
     */
    short drugPos[][];
    /**
     * isTimeOut ends input once the memory game is won or lost; isSuccess holds the result that
     * both mini-game result screens show.
     */
    boolean isTimeOut;
    byte showNum_mg;
    public static boolean isSuccess = false;
    /**
     * Frames each demo item stays on screen; totalTime is the input-phase time limit.
     */
    byte showTime_mg;
    short totalTime;

    /**
     * Moves the cloud one pixel per frame toward 16 pixels right of the fisher. After 30 frames in
     * a row over him a thunder strike starts, and moving away resets the count. Nothing happens
     * while a strike is running.
     */
    void Ai_cloud() {
        if (isThunder) {
            return;
        }
        if (cx == fx + 16) {
            if (++count == 30) {
                count = 0;
                isThunder = true;
            }
            return;
        } else {
            if (cx > fx + 16) {
                cx--;
            } else if (cx < fx + 16) {
                cx++;
            }
            count = 0;
            return;
        }
    }

    /**
     * Moves a fish by its speed in its facing direction. Every 5th game tick advances its frame,
     * and each full 4-frame cycle uses up one of its speed changes.
     */
    private void setFishGameMotionValue(int i, int dl, boolean isMir) {
        startPos_fg[i][0] += (isMir ? 1 : -1) * fishSpeed[i];

        if (MyGameCanvas.gameTime % 5 == 0) {
            if (++fishIndex[i] == 4) {
                fishIndex[i] = 0;
                // When the changes run out, a new change count and speed are picked, and a fish
                // that stops (speed 0) releases a bubble from its mouth.
                if (--fishChangeSpeed[i] < 0) {
                    byte type = fishType[i];
                    fishChangeSpeed[i] = setFishChangeSpeed(type);
                    fishSpeed[i] = setFishSpeed(type);
                    if (fishSpeed[i] == 0) {
                        AddBubbleList(startPos_fg[i][0] + getBubbleIndentX(type, isMir), startPos_fg[i][1] + getBubbleIndentY(type, isMir));
                    }
                }
            }
        }
    }

    /**
     * Mouth offsets for the fish type and facing, from bubbleIndent.
     */
    private short getBubbleIndentX(int type, boolean isMir) {
        return bubbleIndent[type][isMir ? 2 : 0];
    }

    private short getBubbleIndentY(int type, boolean isMir) {
        return bubbleIndent[type][isMir ? 3 : 1];
    }

    private short getGrassImg(int grassType) {
        switch (grassType) {
            case 0:
                return 130;

            case 1:
                return 131;

            case 2:
                return 125;

            case 3:
                return 126;

            case 4:
                return 127;
        }
        return 0;
    }

    /**
     * Draw order for a fishing frame: background, surface and fisher, fish and plants, coral, then
     * bubbles, line and catch on higher levels, and the bonus numbers last.
     */
    public void drawFishGame(int x, int y, int dl) {

        drawFishGameBG(x, y, dl);
        drawFishGameFG(x, y, dl);
        drawFishSwim(x, y, dl);
        drawCoralorShell(x, y, dl);
        drawBubble(dl + 320);
        drawFishLine(x, y, dl + 330);
        drawHookedFish(dl + 340);
        drawExtraNum();
    }

    public void drawFishGameBG(int x, int y, int dl) {
        Tools.addImage(113, x, y, 20, 0, dl);
        Tools.addImage(114, x, y + 320, 36, 0, dl);
        Tools.addImage(114, x + 60, y + 320, 36, 0, dl);
        Tools.addImage(114, x + 120, y + 320, 36, 0, dl);
        Tools.addImage(114, x + 180, y + 320, 36, 0, dl);
    }

    /**
     * Draws the fisher, cloud and score. Waves shift 16 pixels per step through a 25-frame cycle.
     * The time bar counts down from fishTime.
     */
    private void drawFishGameFG(int x, int y, int dl) {
        drawFisher(x + fx, y, dl);
        drawFishCloud(x + cx, y, dl);
        drawFishMark(x + 5, y + 5, dl);

        byte motion[] =
                {
                    0, 0, 0, 0, 0, 1, 1, 1, 1, 1,
                    2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4
                };

        for (int k = 0; k < 5; k++) {
            Tools.addImage(132, (x + (k * 64)) - 64 + (motion[MyGameCanvas.gameTime % motion.length] * 16), y + 106, 20, 0, dl);
        }

        // MyGameCanvas.index counts the frames of the round.
        canvas.drawExpLine(x + 43, (y + 320) - 13, fishTime - MyGameCanvas.index, fishTime, dl);
        MyGameCanvas.index++;
        // Out of time, the round ends at once, unless a thunder strike is running; then it waits
        // until the strike's fourth frame has passed.
        if (MyGameCanvas.index >= fishTime) {
            str_mg = "时间耗尽";
            if (isThunder) {
                if (thunderInd > 3) {
                    fishTimeout();
                }
            } else {
                fishTimeout();
            }
        }
    }

    static byte[][][] fishClipData;

    /**
     * Shows landed weight over its limit, and the number of catches on the hook over hookMaxNum.
     */
    public void drawFishMark(int x, int y, int dl) {
        Tools.addImage(115, x, y, 26, 0, 13, 25, 20, 0, dl);
        drawNum_mixg(x + 20 + Tools.getSeat(countAllWeight()) * 10, y + 11, countAllWeight(), hookMaxWeight, dl);
        drawNum_mixg(x + 20 + Tools.getSeat(fishResultV.size()) * 10, y + 24, fishResultV.size(), hookMaxNum, dl);
    }

    /**
     * Draws the fisher on the boat. During thunder the arm alternates frames, and on strike frame
     * 5 the round jumps ahead by timeReduce percent of fishTime, capped at the limit: 350 × 60 /
     * 100 = 210 frames. A strike lasts 10 frames.
     */
    private void drawFisher(int x, int y, int dl) {
        Tools.addImage(128, x, y + 114, this.roleClipData_fg[0], 36, 0, dl);
        if (!this.isThunder) {
            Tools.addImage(128, x + 30, (y + 114) - 14, this.roleClipData_fg[1], 36, 0, dl);
        } else {
            Tools.addImage(128, x + 28, (y + 114) - 14, this.roleClipData_fg[MyGameCanvas.gameTime % 2 == 0 ? 2 : 3], 36, 0, dl);
            if (this.thunderInd == 5) {
                // thunder uses up part of the remaining fishing time, capped at the limit
                MyGameCanvas.index = Math.min(fishTime, MyGameCanvas.index + ((fishTime * timeReduce) / 100));
            }
            this.thunderInd = (byte) (this.thunderInd + 1);
            if (this.thunderInd == 10) {
                this.thunderInd = 0;
                this.isThunder = false;
            }
        }
    }

    /**
     * Draws the cloud. While it waits over the fisher, a countdown frame is picked by ((30 -
     * count) / 10 + 1) × 24: counts 1–10 use x 72, 11–20 use 48, and 21–29 use 24. It then runs
     * Ai_cloud for the next frame.
     */
    private void drawFishCloud(int x, int y, int dl) {
        if (!this.isThunder) {
            Tools.addImage(117, x, y + 35, 0, 0, 62, 32, 36, 0, dl);
            if (this.count > 0) {
                Tools.addImage(23, x + 21, ((y + 35) - 16) + 13, ((30 - this.count) / 10 + 1) * 24, 0, 24, 32, 36, 0, dl);
            }
        } else {
            Tools.addImage(117, x, y + 35, 0, MyGameCanvas.gameTime % 2 == 0 ? 0 : 32, 62, 32, 36, 0, dl);
            Tools.addImage(117, x + 20, y + 20, MyGameCanvas.gameTime % 2 == 0 ? 62 : 76, 0, 14, 75, 20, 0, dl);
            Tools.addImage(117, x + 34, y + 20, MyGameCanvas.gameTime % 2 == 0 ? 62 : 76, 0, 14, 75, 20, 0, dl);
            if (this.thunderInd > 0 && this.thunderInd <= 3) {
                Tools.addImage(23, x + 21, ((y + 35) - 16) + 13, 0, 0, 24, 32, 36, 0, dl);
            }
        }
        Ai_cloud();
    }

    /**
     * Draws back plants, the ten fish, rubbish and front plants, so fish pass between the two
     * plant layers. A fish that swims off either side is replaced by a new one in the same lane.
     */
    private void drawFishSwim(int x, int y, int dl) {
        drawBackGrass(x, y, dl);
        for (int i = 0; i < 10; i++) {
            byte type = this.fishType[i];
            setFishGameMotionValue(i, dl, this.fishMir[i] == 1);
            byte curIndex = this.fishIndex[i];
            // Fish are anchored at their bottom edge and drawn at a level of lane y plus dl, so
            // deeper lanes draw over shallower ones.
            Tools.addImage(getFishImg(type), x + this.startPos_fg[i][0] + this.fishIndent[type][curIndex][this.fishMir[i] == 1 ? 2 : 0], (y + this.startPos_fg[i][1]) + this.fishIndent[type][curIndex][this.fishMir[i] == 1 ? 3 : 1], fishClipData[type][this.fishIndex[i]], 36, this.fishMir[i] == 1 ? 1 : 0, this.startPos_fg[i][1] + dl);
            if (this.fishMir[i] == 1) {
                if (this.startPos_fg[i][0] >= 395) {
                    initOneFishData(i);
                }
            } else if (this.startPos_fg[i][0] <= -75) {
                initOneFishData(i);
            }
        }
        drawRubbish_fg(x, y, dl);
        drawForeGrass(x, y, dl);
    }

    /**
     * Rubbish drifts like fish and is replaced the same way when it leaves the screen.
     */
    private void drawRubbish_fg(int x, int y, int dl) {
        for (int i = 0; i < this.rubIndex.length; i++) {
            this.rubPos_fg[i][0] = (short) (this.rubPos_fg[i][0] + ((this.rubMir[i] == 1 ? 1 : -1) * this.rubSpeed[i]));
            Tools.addImage(129, x + this.rubPos_fg[i][0], y + this.rubPos_fg[i][1], this.rubbishClipData_fg[this.rubType[i]], 36, this.rubMir[i] == 1 ? 1 : 0, this.rubPos_fg[i][1] + dl);
            if (this.rubMir[i] == 1) {
                if (this.rubPos_fg[i][0] >= 395) {
                    initOneRubbishData(i);
                }
            } else if (this.rubPos_fg[i][0] <= -75) {
                initOneRubbishData(i);
            }
        }
    }

    /**
     * Back plant i advances its sway frame every 2 + 2 × i ticks, so plants sway out of step.
     */
    private void drawBackGrass(int x, int y, int dl) {
        for (int i = 0; i < this.backGrassType.length; i++) {
            changeImage(getGrassImg(this.backGrassType[i]), x + this.backGrassPos[i][0], y + this.backGrassPos[i][1], this.backGrassInd[i], dl);
            if (MyGameCanvas.gameTime % (2 + (i * 2)) == 0) {
                byte ind = this.backGrassInd[i];
                this.backGrassInd[i] = (byte) (ind + 1);
                if (ind > 9) {
                    this.backGrassInd[i] = 0;
                }
            }
        }
    }

    /**
     * Front plants sway like back plants. Each time a front plant's frame wraps, there is a chance
     * that it releases a bubble from a random point on the plant.
     */
    private void drawForeGrass(int x, int y, int dl) {
        for (int i = 0; i < this.foreGrassType.length; i++) {
            changeImage(getGrassImg(this.foreGrassType[i]), x + this.foreGrassPos[i][0], y + this.foreGrassPos[i][1], this.foreGrassInd[i], this.foreGrassPos[i][1] + dl);
            if (MyGameCanvas.gameTime % (2 + (i * 2)) == 0) {
                byte ind = this.foreGrassInd[i];
                this.foreGrassInd[i] = (byte) (ind + 1);
                if (ind > 9) {
                    this.foreGrassInd[i] = 0;
                    // nextInt(100) > 70 holds for 30 of its 101 outcomes.
                    if (nextInt(100) > 70) {
                        boolean isSea = this.foreGrassType[i] == 0;
                        int grassBubbleX = getGrassBubbleX(isSea);
                        AddBubbleList((this.foreGrassPos[i][0] + grassBubbleX) - 4, this.foreGrassPos[i][1] - getGrassBubbleY(grassBubbleX, isSea));
                    }
                }
            }
        }
    }

    private int getGrassBubbleX(boolean sea) {
        return nextInt(sea ? 42 : 25);
    }

    /**
     * Sea plants release from any height up to 109. Lake plants release from up to 37 above the
     * base when x is 22 or more, and 37 to 115 above it otherwise.
     */
    private int getGrassBubbleY(int x, boolean sea) {
        if (sea) {
            return nextInt(109);
        }
        if (x >= 22) {
            return nextInt(37);
        }
        return nextInt(78) + 37;
    }

    // draws the image in 2-pixel rows shifted sideways by a sine wave so it sways
    public void changeImage(short img, int x, int y, int swayFrame, int dl) {
        // Only height - 4 pixels sway; the last 4 rows are drawn unshifted below so the base stays
        // planted.
        int width = this.canvas.getImgWidth(img);
        int height = this.canvas.getImgHeight(img) - 4;
        // Each 2-pixel row is shifted by the sine of (row × waveStep + frame × waveSpeed) times
        // its amplitude, shifted right by 16.
        for (int i = 0; i < height / 2; i++) {
            this.swayAmplitude = getchangeD(i, height / 2);
            Tools.addImage(img, (x - 4) + ((Tools.sineTimes65536((i * this.waveStep) + (swayFrame * this.waveSpeed)) * this.swayAmplitude) >> 16), (y - height) + (i * 2), (width >>> 1) - (width / 2), i * 2, width, 2, 20, 0, dl);
        }
        Tools.addImage(img, x - 4, y - 2, 0, height, width, 4, 20, 0, dl);
    }

    /**
     * Amplitude by row, from the top: 3, 2, 1 and then 0 for the bottom quarter. With len 20, rows
     * 0–5 get 3, 6–10 get 2, 11–15 get 1 and 16–19 get 0.
     */
    private int getchangeD(int i, int len) {
        if (i > ((len / 4) * 3)) {
            return 0;
        }
        if (i > len / 2) {
            return 1;
        }
        if (i > len / 4) {
            return 2;
        }
        return 3;
    }

    /**
     * Draws the shell and corals when present. The shell and the front coral release bubbles
     * during the last 14 ticks of every 100, at chances of 14 and 25 in 101.
     */
    private void drawCoralorShell(int x, int y, int dl) {
        if (this.shellPos != null) {
            Tools.addImage(115, x + this.shellPos[0], y + this.shellPos[1], 0, 25, 23, 15, 36, 0, dl);
            if (MyGameCanvas.gameTime % 100 > 85 && nextInt(100) > 85) {
                AddBubbleList(this.shellPos[0] + nextInt(23), this.shellPos[1] - nextInt(15));
            }
        }
        if (this.backCoralPos != null) {
            Tools.addImage(118, x + this.backCoralPos[0], y + this.backCoralPos[1], 45, 0, 21, 26, 36, 0, dl);
        }
        if (this.foreCoralPos != null) {
            Tools.addImage(118, x + this.foreCoralPos[0], y + this.foreCoralPos[1], this.foreCoralPos[2] == 0 ? 0 : 26, 0, this.foreCoralPos[2] == 0 ? 26 : 19, this.foreCoralPos[2] == 0 ? 34 : 31, 36, 0, this.foreCoralPos[1] + dl);
            if (MyGameCanvas.gameTime % 100 > 85 && nextInt(100) > 75) {
                AddBubbleList(this.foreCoralPos[0] + nextInt(19), this.foreCoralPos[1] - nextInt(31));
            }
        }
    }

    /**
     * A one-pixel white line from the rod down to the hook, with the hook image at its end.
     */
    private void drawFishLine(int x, int y, int dl) {
        Tools.addRect(1, (x + 30) + fx, y + 49, 1, 20 + fishLine, true, 20, 16777215, dl);
        Tools.addImage(115, ((x + 30) + fx) - 1, (y + 69) + fishLine, 23, 25, 6, 13, 20, 0, dl);
    }

    /**
     * One fishing frame. The boat moves while a direction key is held, and the line drops while
     * fishing or rises otherwise. Then hooks are checked and a fully raised line lands its catch.
     */
    public void runFishGame() {
        if (this.fishSt == 1) {
            // The fisher stays between x -30 and 240 - 45.
            if (this.fisherDir == 1) {
                fx = (short) (fx + speed_lr);
                fx = (short) Math.min(240 - 45, fx);
            } else if (this.fisherDir == 3) {
                fx = (short) (fx - speed_lr);
                fx = (short) Math.max(-30, fx);
            }
        }
        // The line is kept between 0 and 220 pixels.
        if (this.isFish) {
            fishLine = (short) (fishLine + speed_ud);
            fishLine = (short) Math.min(220, fishLine);
        } else {
            fishLine = (short) (fishLine - speed_ud);
            fishLine = (short) Math.max(0, fishLine);
        }
        fishOk();
        fishSuccess();
    }

    /**
     * Catches only while the line rises and there is spare capacity. The hook is a 6 × 13 box at
     * (30 + fx, 69 + fishLine). Each fish or rubbish it touches is added to the hook and replaced
     * by a new one.
     */
    public void fishOk() {
        if (!this.isFish && canFishing()) {
            short hookX = (short) (30 + fx);
            short hookY = (short) (69 + fishLine);
            for (int i = 0; i < this.startPos_fg.length; i++) {
                // A fish's hit box uses the size of frame 0 of its type and is anchored at its
                // bottom edge.
                short w = fishClipData[this.fishType[i]][0][2];
                short h = fishClipData[this.fishType[i]][0][3];
                short fishX = this.startPos_fg[i][0];
                short fishY = (short) (this.startPos_fg[i][1] - h);
                if (Tools.hit(hookX, hookY, 6, 13, fishX, fishY, w, h)) {
                    AddFishResult(setUpFishX(i), nextInt(11), this.fishType[i], this.fishMir[i] == 1 ? 1 : 0);
                    initOneFishData(i);
                }
            }
            for (int i = 0; i < this.rubPos_fg.length; i++) {
                short w = this.rubbishClipData_fg[this.rubType[i]][2];
                short h = this.rubbishClipData_fg[this.rubType[i]][3];
                short rubX = this.rubPos_fg[i][0];
                short rubY = (short) (this.rubPos_fg[i][1] - h);
                if (Tools.hit(hookX, hookY, 6, 13, rubX, rubY, w, h)) {
                    // Rubbish becomes result type 6 plus its kind.
                    AddFishResult(-17, nextInt(11), 6 + this.rubType[i], 0);
                    initOneRubbishData(i);
                }
            }
            // The box counts as result type 9 and releases 4 to 7 bubbles. The bound nextInt(4, 7)
            // is redrawn on each loop pass.
            if (this.boxPos != null && Tools.hit(hookX, hookY, 6, 13, this.boxPos[0], this.boxPos[1] - 25, 26, 25)) {
                AddFishResult(-13, nextInt(11), 9, 0);
                for (int i = 0; i < nextInt(4, 7); i++) {
                    AddBubbleList(this.boxPos[0] + nextInt(26), this.boxPos[1] - nextInt(10, 18));
                }
                this.boxPos = null;
            }
        }
    }

    /**
     * Capacity is full when the hook holds hookMaxNum catches. It is also full when the hooked
     * weight plus the landed weight reaches hookMaxWeight: 25 landed plus hooked types 1 and 2
     * (weights 2 + 3) make 30, so no more can be caught.
     */
    private boolean canFishing() {
        if (this.fishResultV.size() >= hookMaxNum) {
            return false;
        }
        byte[] heldCount = new byte[10];
        for (int i = 0; i < this.fishResultV.size(); i++) {
            int[] hooked = (int[]) this.fishResultV.elementAt(i);
            // Result type hooked[2] must lie in 0..9. Fish use 0..5, rubbish uses 6 + rubType, and
            // the box uses 9.
            heldCount[hooked[2]]++;
        }
        byte[] fishWeight = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        int num = 0;
        for (int i = 0; i < heldCount.length; i++) {
            num += heldCount[i] * fishWeight[i];
        }
        // The hooked weight is added on top of countAllWeight, which only covers catches already
        // landed.
        if (num + countAllWeight() >= hookMaxWeight) {
            return false;
        }
        return true;
    }

    /**
     * Horizontal offset of a hooked fish from the hook: a per-type, per-facing base plus a random
     * -1 to 5.
     */
    public int setUpFishX(int i) {
        int indent;
        byte type = this.fishType[i];
        boolean isMir = this.fishMir[i] == 1;
        switch (type) {
            case 0:
                indent = isMir ? -16 : -4;
                break;
            case 1:
                indent = isMir ? -13 : -4;
                break;
            case 2:
                indent = isMir ? -12 : -4;
                break;
            case 3:
                indent = isMir ? -11 : -4;
                break;
            case 4:
                indent = isMir ? -15 : -14;
                break;
            case 5:
                indent = isMir ? -12 : -12;
                break;
            default:
                indent = 0;
                break;
        }
        return nextInt(6) - 1 + indent;
    }

    /**
     * Lands the catch once the line is fully raised and not being lowered. An all-same-fish haul
     * of two or more earns bonus fish, then every catch is added to the landed counts and the hook
     * is emptied. The round ends if time or weight has run out.
     */
    private void fishSuccess() {
        byte multiple;
        if (!this.isFish && fishLine == 0) {
            if (checkHookSameFish()) {
                short fishIndex_fg = (short) (((int[]) this.fishResultV.elementAt(0))[2]);
                byte size = (byte) this.fishResultV.size();
                // Haul size sets the multiplier: 5 gives 3, 6 gives 4, 7 gives 6, 8 gives 8, and
                // any other size gives 2.
                switch (size) {
                    case 5:
                        multiple = 3;
                        break;
                    case 6:
                        multiple = 4;
                        break;
                    case 7:
                        multiple = 6;
                        break;
                    case 8:
                        multiple = 8;
                        break;
                    default:
                        multiple = 2;
                        break;
                }
                addExtraNum((short) (30 + fx), 82, multiple);
                // Bonus fish are size × (multiple - 1); three of a kind gives 3 more, which makes
                // 6 in all.
                this.fishExtraResult[fishIndex_fg] = (byte) (this.fishExtraResult[fishIndex_fg] + (this.fishResultV.size() * (multiple - 1)));
            }
            for (int i = 0; i < this.fishResultV.size(); i++) {
                int[] hooked = (int[]) this.fishResultV.elementAt(i);
                this.fishResult[hooked[2]]++;
            }
            this.fishResultV.removeAllElements();
            if (checkTimeout_fg()) {
                fishTimeout();
            }
        }
    }

    /**
     * True only for two or more catches that are all the same fish type; rubbish and the box
     * (types 6 and up) never count.
     */
    private boolean checkHookSameFish() {
        if (this.fishResultV.size() <= 1) {
            return false;
        }
        int first = ((int[]) this.fishResultV.elementAt(0))[2];
        for (int i = 1; i < this.fishResultV.size(); i++) {
            if (first != ((int[]) this.fishResultV.elementAt(i))[2]) {
                return false;
            }
        }
        if (first >= 6) {
            return false;
        }
        return true;
    }

    /**
     * Sets the ending message when the round time or weight limit is used up.
     */
    public boolean checkTimeout_fg() {
        if (MyGameCanvas.index >= fishTime) {
            this.str_mg = "时间耗尽";
            return true;
        }
        if (countAllWeight() >= hookMaxWeight) {
            this.str_mg = "重量达到上限";
            return true;
        }
        return false;
    }

    public void fishTimeout() {
        MyGameCanvas.setST(MyGameCanvas.ST_FISHGAMEOVER);
    }

    /**
     * OK or 5 lowers the line only while there is capacity; right and left keys start moving the
     * boat.
     */
    public void fishCtrl(int key) {
        switch (key) {
            case MyGameCanvas.KEY_OK:
            case MyGameCanvas.KEY_5:
                this.isFish = canFishing();
                return;
            case MyGameCanvas.KEY_RIGHT:
            case MyGameCanvas.KEY_6:
                this.fishSt = 1;
                this.fisherDir = 1;
                return;
            case MyGameCanvas.KEY_LEFT:
            case MyGameCanvas.KEY_4:
                this.fishSt = 1;
                this.fisherDir = 3;
                return;
            default:
                return;
        }
    }

    /**
     * Releasing OK or 5 starts raising the line; releasing any other key stops the boat.
     */
    public void fishCtrlReleased(int key) {
        if (key == MyGameCanvas.KEY_5 || key == MyGameCanvas.KEY_OK) {
            this.isFish = false;
        } else {
            this.fishSt = 0;
        }
    }

    /**
     * Counts the fish types with at least one landed catch, plus one for the box. Rubbish is left
     * out, so it adds no result rows.
     */
    private byte countFishResult() {
        byte n = 0;
        for (int i = 0; i < 6; i++) {
            if (this.fishResult[i] != 0) {
                n = (byte) (n + 1);
            }
        }
        if (this.fishResult[9] != 0) {
            return (byte) (n + 1);
        }
        return n;
    }

    /**
     * Result screen. With nothing landed it shows the message and a failure banner. Otherwise a
     * panel 30 pixels per row plus 60 is centred vertically and shows each fish type's count
     * including bonuses, its unit price from raw entry i + 6, the box count and the total.
     */
    public void drawFishGameOver(int x, int y, int dl) {
        byte count = countFishResult();
        int sx = (MyGameCanvas.SCREEN_WIDTH - 176) / 2;
        // The 60 covers the title row and the total row.
        int sy = (MyGameCanvas.SCREEN_HEIGHT - count * 30 - 30 - 30) / 2;
        if (count == 0) {
            isSuccess = false;
            this.canvas.drawBar((short) 257, this.canvas.barData, x + sx, y + 30, 176, 30, 4352884, dl, false);
            Tools.addString(4, this.str_mg, x + (MyGameCanvas.SCREEN_WIDTH / 2), y + 45, 33, 16777215, dl);
            drawResultImg(x + (MyGameCanvas.SCREEN_WIDTH / 2), y + ((MyGameCanvas.SCREEN_HEIGHT - 36) / 2), 1, dl);
        } else {
            isSuccess = true;
            this.canvas.drawBar((short) 257, this.canvas.barData, x + sx, y + sy, 176, (count * 30) + 30 + 30, 4352884, dl, false);
            Tools.addString(4, this.str_mg, x + (MyGameCanvas.SCREEN_WIDTH / 2), y + sy + 15, 33, 16777215, dl);
            byte num = 0;
            byte[] fishOffsetY = {5, 7, 7, 8, 2, 5};
            for (int i = 0; i < 6 && i < this.fishResult.length; i++) {
                if (this.fishResult[i] != 0) {
                    Tools.addImage(getFishImg(i), x + sx + 20, y + sy + 25 + fishOffsetY[i] + (num * 30), fishClipData[i][0], 20, 0, dl);
                    drawOneFishNP(x + sx + 20, y + sy + 25 + (num * 30), this.fishResult[i] + this.fishExtraResult[i], dl);
                    // Fish type i is sold as raw material i + 6, the same id that putFishToBag
                    // adds.
                    drawOneFishPrice(x + sx + 120, y + sy + 25 + (num * 30), GameData.rawPrice[i + 6], dl);
                    num++;
                }
            }
            if (this.fishResult[9] != 0) {
                Tools.addImage(115, x + sx + 20, y + sy + 25 + 2 + (num * 30), 0, 0, 26, 25, 20, 0, dl);
                drawOneFishNP(x + sx + 20, y + sy + 25 + (num * 30), this.fishResult[9], dl);
                num++;
            }
            drawFishTotalPrice(x + sx, y + sy + 25 + (num * 30), dl);
        }
        // Drives the banner opening of drawResultImg.
        MyGameCanvas.index++;
    }

    /**
     * Draws a fixed glyph from image 197, then the number after it.
     */
    private void drawOneFishNP(int x, int y, int num, int dl) {
        Tools.addImage(197, x + 60, y + 20, 110, 0, 10, 10, 36, 0, dl);
        Tools.drawnum(num, 197, 0, x + 70, y + 20, 10, 10, 0, 3, dl);
    }

    private void drawOneFishPrice(int x, int y, int num, int dl) {
        Tools.addImage(198, x, y + 22, 36, 0, dl);
        Tools.drawnum(num, 274, 0, x + 15, y + 19, 8, 7, 0, 3, dl);
    }

    private void drawFishTotalPrice(int x, int y, int dl) {
        Tools.addRect(1, x + 8, y + 2, 160, 1, true, 20, 16777215, dl);
        Tools.addImage(198, x + 120, y + 22, 36, 0, dl);
        fishTotalPrice = (short) countFishTotalPrice();
        Tools.drawnum(fishTotalPrice, 274, 0, x + 135, y + 19, 8, 7, 0, 3, dl);
    }

    /**
     * Sums price × (landed + bonus) over fish types 0 to 5; rubbish and the box add nothing.
     */
    private int countFishTotalPrice() {
        int num = 0;
        for (int i = 0; i < 6; i++) {
            num += GameData.rawPrice[i + 6] * (this.fishResult[i] + this.fishExtraResult[i]);
        }
        return num;
    }

    /**
     * Only reports the box; no item is added here.
     */
    public void getLuckBox_fg() {
        if (!tureFish) {
            return;
        }
        if (this.fishResult[9] != 0) {
            MyGameCanvas.setInfo(new String[]{"获得宝箱"});
        }
    }

    /**
     * Adds each landed fish type, bonuses included, to the raw material bag as id i + 6.
     */
    public void putFishToBag() {
        if (!tureFish) {
            return;
        }
        for (int i = 0; i < 6; i++) {
            if (this.fishResult[i] != 0) {
                addItem(this.fishResult[i] + this.fishExtraResult[i], (byte) (i + 6), (byte) 2);
            }
        }
    }

    /**
     * Drops every fishing array so the next round starts from initFishGame.
     */
    public void clearFishGame() {
        this.str_mg = null;
        clearClipData_fg();
        clearFishData();
        clearBubbleV();
        clearFishResult();
        clearRubbish_fg();
        clearGrass_fg();
        clearBox_fg();
    }

    /**
     * Ready screen: the game panel plus a start prompt in the middle.
     */
    public void drawMemeryGameReady(int x, int y, int dl) {
        drawMemoryGamePanel(x, y, dl);
        Tools.addString(4, "按任意键即可开始", x + (MyGameCanvas.SCREEN_WIDTH / 2), y + (MyGameCanvas.SCREEN_HEIGHT / 2), 33, 16711680, dl);
    }

    /**
     * Any key moves from the ready screen into the memory game.
     */
    public void mgrCtrl(int key) {
        MyGameCanvas.setST(MyGameCanvas.ST_MEMORYGAME);
    }


    /**
     * Sets up a memory round. showNum_mg must be set first, because getMemoryNum draws card
     * indexes from it.
     */
    public void initMemoryGame(int gameLevel) {
        showNum_mg = getShowNum(gameLevel);
        memoryNum = getMemoryNum(gameLevel);

        numInd = 0;
        mgIndex = 0;
        onfocus = false;

        initCanLevelUpData_mg(gameLevel);
        isAuto_mg = true;
        str_mg = "";
        isTimeOut = false;
        isSuccess = false;
    }

    /**
     * Level 1 uses 4 cards, level 2 uses 6, and every other level 8.
     */
    byte getShowNum(int gL) {
        switch (gL) {
            case 1:
                return 4;
            case 2:
                return 6;
            default:
                return 8;
        }
    }

    /**
     * The sequence length is 2 × level + 1 for levels up to 2, else 2 × level + 2: level 1 gives
     * 3, level 2 gives 5 and level 3 gives 8. Every third herb icon gets a smaller vertical
     * spread.
     */
    byte[] getMemoryNum(int gL) {
        int len = gL * 2 + (gL <= 2 ? 1 : 2);
        byte[] sequence = new byte[len];
        drugPos = new short[len][2];
        for (int i = 0; i < len; i++) {
            sequence[i] = (byte) nextInt(showNum_mg - 1);
            drugPos[i][0] = (short) (110 + nextInt(15));
            drugPos[i][1] = (short) (150 + nextInt(i % 3 == 2 ? 5 : 15));
        }
        return sequence;
    }

    /**
     * Each demo item shows for 50 frames at level 1, 30 at level 5 and 40 otherwise. The input
     * phase lasts 450 frames for levels below 2, else 450 + 100 per level above 1, so level 3 gets
     * 650.
     */
    public void initCanLevelUpData_mg(int gL) {
        if (gL == 1) {
            showTime_mg = 50;
        } else if (gL == 5) {
            showTime_mg = 30;
        } else {
            showTime_mg = 40;
        }
        if (gL < 2) {
            totalTime = 450;
        } else {
            totalTime = (short) ((gL - 1) * 100 + 450);
        }
    }

    /**
     * During the demo each item is lit for the first half of showTime_mg, then turned off, and
     * after showTime_mg frames the next item follows. After the last item the game switches to
     * input with the cursor on card 0.
     */
    public void drawMemeryGame(int x, int y, int dl) {
        drawMemoryGamePanel(x, y, dl);
        if (isAuto_mg) {
            canvas.canPress = false;
            onfocus = true;
            mgIndex = memoryNum[numInd];
        }

        // The same counter also paces input: a correct pick disables input until showTime_mg
        // frames pass, then numInd moves to the next item.
        if (!isTimeOut) {
            if (!canvas.canPress) {
                count++;
                if (count >= showTime_mg / 2) {
                    onfocus = false;
                }
                if (count == showTime_mg) {
                    count = 0;
                    canvas.canPress = true;
                    numInd++;

                    if (isAuto_mg && numInd > memoryNum.length - 1) {
                        isAuto_mg = false;

                        numInd = 0;
                        mgIndex = 0;
                    }
                }
            }

            // The time limit runs only in the input phase.
            if (!isAuto_mg && (++MyGameCanvas.index) >= totalTime) {
                memoryTimeout("时间耗尽");
                isSuccess = false;
            }
        } else {
            // Once the game has ended, the first frame after moves the canvas to the memory result
            // state.
            if (MyGameCanvas.gameStatus != MyGameCanvas.ST_MEMORYGAMEOVER) {
                MyGameCanvas.setST(MyGameCanvas.ST_MEMORYGAMEOVER);
            }
        }

    }

    /**
     * Lays the cards out 4 per row, 54 pixels apart, with the second row 55 pixels lower. A lit
     * card uses the left half of its image. During input the cursor frame marks mgIndex.
     */
    void drawMemoryGamePanel(int x, int y, int dl) {
        drawColorScreenBG(0, dl);

        Tools.addImage(270, x, y, 20, 0, dl);
        Tools.addImage(270, x + 120, y, 20, 1, dl);

        for (int i = 0; i < showNum_mg; i++) {
            Tools.addImage(193, x + 14 + i % 4 * 54, y + (15 + (i < 4 ? 0 : 55)), (onfocus && mgIndex == i) ? 0 : 50, 0, 50, 50, 20, 0, dl);
            Tools.addImage(196, x + 19 + i % 4 * 54, y + 20 + (i < 4 ? 0 : 55), 0, i * 16, 40, 16, 20, 0, dl);
            if (!isAuto_mg && i == mgIndex) {
                Tools.addImage(195, x + 12 + i % 4 * 54, y + (13 + (i < 4 ? 0 : 55)), 20, 0, dl);
            }
        }
        Tools.addImage(194, x + 65, y + 207, 36, 0, dl);

        drawDrug(x, y, dl);
        // The time bar shows empty once the game has ended.
        canvas.drawExpLine(x + 43, y + 213, isTimeOut ? 0 : totalTime - MyGameCanvas.index, totalTime, dl);

        canvas.drawBar((short) 257, canvas.barData, x + 2, y + 227, 236, 66, 0x426b74, dl, false);

        drawMemoryInfo(x + 10, y + 230, dl);
    }


    void drawDrug(int x, int y, int dl) {
        if (isAuto_mg) {
            return;
        }
        byte[][] drugClip = {{30, 15, 12, 11}, {26, 00, 16, 14}, {0, 00, 26, 26}};
        // Draws one herb per correct answer already given. Entry 2 is the largest clip and is
        // shifted up-left by 8 pixels.
        for (int i = 0; i < numInd; i++) {
            Tools.addImage(133, x + drugPos[i][0] + (i % 3 == 2 ? -8 : 0), y + drugPos[i][1] + (i % 3 == 2 ? -8 : 0), drugClip[i % 3], 20, 0, dl);
        }
    }

    /**
     * Shows the herb name for the current demo item or for the card under the cursor, or the end
     * message after the game ends, wrapped at 11 characters per line.
     */
    void drawMemoryInfo(int x, int y, int dl) {
        String[] info_mg = {"桃仁", "甘草", "大黄", "广白", "山香", "川柏", "山姜", "人参"};
        String[] info = null;
        if (!isTimeOut) {
            info = MyGameCanvas.changeString(info_mg[isAuto_mg ? memoryNum[numInd] : mgIndex], 11);
        } else {
            info = MyGameCanvas.changeString(str_mg == null ? "" : str_mg, 11);
        }

        for (int i = 0; info != null && i < info.length; i++) {
            Tools.addString(4, info[i], x, y + 10 + MyGameCanvas.strHeight / 2 + i * 20, 36, 0xc5fffc, dl);
        }
    }


    /**
     * Ends input and stores the message that drawMemoryInfo shows.
     */
    void memoryTimeout(String str) {
        canvas.canPress = false;
        str_mg = str;
        isTimeOut = true;
    }

    /**
     * Input is ignored during the demo and after the end. OK or 5 checks the card under the cursor
     * against the next item in the sequence, and arrow keys move the cursor within the cards.
     */
    public void mgCtrl(int keyCode) {
        if (isAuto_mg) {
            return;
        }
        if (isTimeOut) {
            return;
        }
        switch (keyCode) {
            case MyGameCanvas.KEY_OK:
            case MyGameCanvas.KEY_5:
                if (canvas.canPress) {
                    onfocus = true;
                    // A wrong card ends the game as a failure at once.
                    if (memoryNum[numInd] != mgIndex) {
                        memoryTimeout("拿错药材了！");
                        isSuccess = false;
                        return;
                    }
                    // The last correct card ends the game as a success.
                    if (numInd == memoryNum.length - 1) {
                        memoryTimeout("全部正确！");
                        isSuccess = true;
                        return;
                    }
                    canvas.canPress = false;
                }

                break;
            case MyGameCanvas.KEY_RIGHT:
            // Right stops at the last card instead of wrapping.
            case MyGameCanvas.KEY_6:   mgIndex = (byte) (mgIndex == showNum_mg - 1 ? showNum_mg - 1 : mgIndex + 1);
                 break;
            case MyGameCanvas.KEY_LEFT:
            case MyGameCanvas.KEY_4:
                mgIndex = (byte) (mgIndex == 0 ? 0 : --mgIndex);
                break;
            case MyGameCanvas.KEY_DOWN:
            case MyGameCanvas.KEY_8:
                // Down moves 4 only when that card exists: with 6 cards, card 1 goes to 5 but card
                // 2 stays.
                mgIndex = (byte) (mgIndex + 4 <= showNum_mg - 1 ? mgIndex + 4 : mgIndex);
                break;
            case MyGameCanvas.KEY_UP:
            case MyGameCanvas.KEY_2:
                // Up moves 4 back only from the second row.
                mgIndex = (byte) (mgIndex <= 3 ? mgIndex : mgIndex - 4);
                break;
        }
    }

    /**
     * Drops the memory-game data and turns off input.
     */
    void clearMemoryGame() {
        memoryNum = null;
        mgIndex = 0;
        numInd = 0;
        count = 0;
        onfocus = false;
        canvas.canPress = false;
        drugPos = null;
        str_mg = null;
    }

    /**
     * Draws num1 ending left of a fixed glyph and num2 starting right of it.
     */
    void drawNum_mixg(int x, int y, int num1, int num2, int dl) {
        Tools.addImage(197, x - 5, y, 100, 0, 10, 10, 36, 0, dl);
        Tools.drawnum(num1, 197, 0, x - 15, y, 10, 10, 0, 1, dl);
        Tools.drawnum(num2, 197, 0, x + 5, y, 10, 10, 0, 3, dl);
    }



    /**
     * Shows the success or failure banner from isSuccess and advances its opening.
     */
    public void drawMixGameOver(int x, int y, int dl) {
        drawResultImg(x + MyGameCanvas.SCREEN_WIDTH / 2, y + (MyGameCanvas.SCREEN_HEIGHT - 36) / 2, isSuccess ? 0 : 1, dl);
        MyGameCanvas.index++;
    }

    public static void stopCurSprite() {
        // Stops a sprite only while it moves, and resets its frame index.
        if (sprite[spriteIndex].curStates == GameSprite.ST_MOVE) {
            sprite[spriteIndex].setStates(GameSprite.ST_STOP);
            sprite[spriteIndex].index = 0;
        }
    }

    /**
     * Marks the game finished and plays the pass effect with Battle.fujie set to 6.
     */
    public static void setGameFinish() {
        Battle.fujie = 6;
        MyGameCanvas.setST(MyGameCanvas.ST_PASS_EFFECT);
        gameFinish = true;
    }

    /**
     * A negative num takes money away, but the total never goes below 0; the message reports the
     * absolute amount.
     */
    public static void getMoney(int num) {
        money += num;
        money = Math.max(0, money);
        MyGameCanvas.ToAside(new String[] {(num >= 0 ? "得到" : "失去") + "#B" + Math.abs(num) + "#A钱"});
    }



    /**
     * Raw material bag (type 2), stacked like items.
     */
    public static void getFish_jb(int id, int num) {
        addItem(num, (byte) id, (byte) 2);
        MyGameCanvas.ToAside(new String[] {"得到#B" + GameData.rawName[id] + "#AX" + num});
    }

    public static void delFish_jb(int id, int num) {
        removeItem(num, (byte) id, (byte) 2);
        MyGameCanvas.ToAside(new String[] {"失去#B" + GameData.rawName[id] + "#AX" + num});
    }
    /**
     * Sums the counts of every stack of the id, so amounts spread over several stacks are counted.
     */
    public static boolean checkRaw_jb(int id, int num) {
        int count = 0;
        for (int i = 0; i < fishBag.size(); i++) {
            byte[] entry = (byte[]) fishBag.elementAt(i);
            if (entry[1] == id) {
                count += entry[0];
            }
        }
        return count >= num;
    }





    /**
     * Adds one equipment entry per piece, each with a count field of -1.
     */
    public static void getEqu_jb(int id, int num) {
        for (int i = 0; i < num; i++) {
             addItem(-1, (byte) id, (byte) 0);
        }
        MyGameCanvas.ToAside(new String[] {"得到#B" + equip[id].name});
    }

    /**
     * Removes one matching entry per piece; missing pieces are skipped silently.
     */
    public static void delEqu_jb(int id, int num) {
        for (int i = 0; i < num; i++) {
            removeItem(-1, (byte) id, (byte) 0);
        }
        MyGameCanvas.ToAside(new String[] {"失去#B" + equip[id].name});
    }

    public static boolean checkEqu_jb(int id, int num) {
        int count = 0;
        for (int i = 0; i < equBag.size(); i++) {
            byte[] entry = (byte[]) equBag.elementAt(i);
            // Equipment entries are counted one per element rather than by entry[0], since addItem
            // is called with -1 for each piece.
            if (entry[1] == id) {
                count++;
            }
        }
        return count >= num;
    }

    /**
     * Item bag (type 1); counts above 99 are split into several stacks.
     */
    public static void getItem_jb(int id, int num) {
        addItem(num, (byte) id, (byte) 1);
        MyGameCanvas.ToAside(new String[] {"得到#B" + item[id].name + "#AX" + num});
    }

    public static void delItem_jb(int id, int num) {
        removeItem(num, (byte) id, (byte) 1);
        MyGameCanvas.ToAside(new String[] {"失去#B" + item[id].name + "#AX" + num});
    }
    /**
     * Sums the counts of every stack of the id in the item bag.
     */
    public static boolean checkItem_jb(int id, int num) {
        int count = 0;
        for (int i = 0; i < itemBag.size(); i++) {
            byte[] entry = (byte[]) itemBag.elementAt(i);
            if (entry[1] == id) {
                count += entry[0];
            }
        }
        return count >= num;
    }




    /**
     * Task item bag (type 3); the message uses the task item name table.
     */
    public static void getTaskItem_jb(int id, int num) {
        addItem(num, (byte) id, (byte) 3);
        MyGameCanvas.ToAside(new String[] {"得到#C" + MyGameCanvas.taskItem[id]});
    }
    public static void delTaskItem_jb(int id, int num) {
        removeItem(num, (byte) id, (byte) 3);
        MyGameCanvas.ToAside(new String[] {"失去#C" + MyGameCanvas.taskItem[id]});
    }
    /**
     * Sums the counts of every stack of the id in the task bag.
     */
    public static boolean checkTaskItem_jb(int id, int num) {
        int count = 0;
        for (int i = 0; i < taskItemBag.size(); i++) {
            byte[] entry = (byte[]) taskItemBag.elementAt(i);
            if (entry[1] == id) {
                count += entry[0];
            }
        }
        return count >= num;
    }


    public static boolean checkMoney_jb(int num) {
        return money >= num;
    }

    /**
     * Records a learned recipe and announces it by the item's name.
     */
    public static void addFoodBook(int id) {
        foodBookBag.addElement(new Integer(id));
        MyGameCanvas.ToAside(new String[] {"学会食谱:#B" + item[id].name + ""});
    }
    public static void addItemBook(int id) {
        itemBookBag.addElement(new Integer(id));
        MyGameCanvas.ToAside(new String[] {"学会配方:#B" + item[id].name + ""});
    }

    /**
     * A negative num lowers the points without any message; a positive one shows the gain with the
     * given state.
     */
    public static void getTalPoint(int num, byte st) {
        talentPoint += num;
        if (num > 0) {
            MyGameCanvas.strTP = "获得技能点" + num;
            MyGameCanvas.stateTP = st;
            MyGameCanvas.showTP = true;
        }
    }
    public static void addSubTask(int id) {
        subTaskBag.addElement(new Integer(id));
    }

    /**
     * Removes the first entry with the id, if there is one, and counts a finished sub-task in
     * either case.
     */
    public static void removeSubTask(int id) {
        for (int i = 0; i < subTaskBag.size(); i++) {
            byte stid = ((Integer) subTaskBag.elementAt(i)).byteValue();
            if (stid == id) {
                subTaskBag.removeElementAt(i);
                break;
            }
        }
        subTaskOverNum();
    }

    public static void subTaskOverNum() {
        MyGameCanvas.subTaskOverNum++;
    }

    /**
     * True when the role id is in the current party.
     */
    public static boolean checkTeam(int id) {
        for (int i = 0; i < roleTeam.length; i++) {
            if (roleTeam[i] == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calls maxMotives on every role whose id is listed in team.
     */
    static void setMaxMotives(byte[] team) {
        for (int i = 0; i < team.length; i++) {
            role[team[i]].maxMotives();
        }
    }

    /**
     * Returns a new array with newStr appended; a null array gives a one-element array.
     */
    public static String[] addString(String[] str, String newStr) {
        String[] result = str;
        if (result == null) {
            result = new String[1];
            result[0] = newStr;
        } else {
            result = new String[str.length + 1];
            for (int i = 0; i < result.length; i++) {
                if (i < str.length) {
                    result[i] = str[i];
                } else {
                    result[i] = newStr;
                }
            }
        }
        return result;
    }

    static int getNormalEnemyHP(int lv) {
        // Each row: first level, last level, base HP, HP step per level
        short[][] normalEnemyHP = {
            {1, 7, 100, 40}, {8, 17, 390, 50}, {18, 27, 895, 55},
            {28, 37, 1470, 70}, {38, 47, 2190, 90}, {48, 57, 3125, 125}, {58, 77, 4450, 200},};
        // A level outside 1 to 77 matches no row and falls back to row 0. Level 10 uses row 1 with
        // a level offset of 2.
        int index = 0;
        for (int i = 0; i < normalEnemyHP.length; i++) {
            if (lv >= normalEnemyHP[i][0] && lv <= normalEnemyHP[i][1]) {
                index = i;
                break;
            }
        }
        return Fighter.getVaule(normalEnemyHP[index][2], normalEnemyHP[index][3], lv - normalEnemyHP[index][0]);
    }

    /**
     * Enemy attack for a level. The base value grows with level, then gets +1% per level from
     * level 12 up to +30%. It is scaled by 10 / attackPer, where attackPer depends on the level
     * band, and half the average defence for the level is added.
     */
    static short getNormalEnemyAttack(int lv) {
        int attack = Fighter.getVaule(23, 4, lv - 1);
        int upRadio = 0, baseUpLevel = 12, maxUpRadio = 30;
        byte baseAttackPer = 10, attackPer = 10;
        // Level 20 gets upRadio 8, so attack × 108 / 100.
        if (lv >= baseUpLevel) {
            upRadio = Math.min(maxUpRadio, lv - baseUpLevel);
        }
        attack = attack * (100 + upRadio) / 100;
        if (lv >= 45) {
            attackPer = 8;
        } else if (lv >= 41) {
            attackPer = 9;
        } else if (lv >= 31) {
            attackPer = 8;
        } else if (lv >= 13) {
            attackPer = 10;
        } else if (lv >= 7) {
            attackPer = 12;
        } else {
            attackPer = 15;
        }
        // attackPer below 10 raises attack and above 10 lowers it, for example 15 at levels under
        // 7 takes it to two thirds.
        attack = attack * baseAttackPer / attackPer + getAverageDefend(lv) / 2;
        return (short) attack;
    }
    /**
     * Average defence for a level, added at half weight to enemy attack.
     */
    private static short getAverageDefend(int lv) {
        return (short) Fighter.getVaule(24, 8, lv - 1);
    }

    /**
     * Rows of {first level, battles per level}, in ascending level order.
     */
    private static final byte[][] battleTimes = {
        {1, 30}, {11, 35}, {22, 40}, {40, 45}, {60, 50}
    };
    /**
     * Battles added on top of the piecewise total; EXPSTEP is the per-level slope inside
     * getExpmax.
     */
    private static final byte baseBattleTime = 100;
    private static final byte EXPSTEP = 11;

    /**
     * Returns the last row whose first level is at or below lv; lower levels use row 0.
     */
    private static byte getId(int lv) {
        for (int i = battleTimes.length - 1; i > 0; i--) {
            if (lv >= battleTimes[i][0]) {
                return (byte) i;
            }
        }
        return 0;
    }

    /**
     * Expected battles to reach a level. Each completed band contributes its width times its rate,
     * then the partial band and the base of 100 are added. Level 15: (11 - 1) × 30 = 300, plus (15
     * - 11) × 35 = 140, plus 100, gives 540.
     */
    public static int getBattleTimes(int lv) {
        byte id = getId(lv);
        int total = 0;
        for (int i = 1; i < id + 1; i++) {
            total += (battleTimes[i][0] - battleTimes[i - 1][0]) * battleTimes[i - 1][1];
        }
        total += (lv - battleTimes[id][0]) * battleTimes[id][1] + baseBattleTime;
        return total;
    }

    /**
     * Enemies defeated on the way: battles × 3 / 2 up to level 5, else × 5 / 2; level 15 gives 540
     * × 5 / 2 = 1350.
     */
    public static int getKillEnemyNum(int lv) {
        return getBattleTimes(lv) * (lv <= 5 ? 3 : 5) / 2;
    }

    /**
     * Experience needed for a level, rounded to a step that grows with size. Level 1: 6 × 21 / 40
     * = 3, rounded to 4 in steps of 2. Level 10: 123 × 120 / 40 = 369, rounded to 370 in steps of
     * 5.
     */
    public static int getExpmax(int level) {
        int baseExp = (3 * (level + 1) + (level - 1) * level) * (EXPSTEP * level + 10) / 40;
        int fac = 0;
        if (baseExp / 10000 > 0) {
            fac = 50;
        } else if (baseExp / 1000 > 0) {
            fac = 10;
        } else if (baseExp / 100 > 0) {
            fac = 5;
        } else {
            fac = 2;
        }
        return roundToMultiple(baseExp, fac);
    }

    /**
     * Per-enemy experience scaled by 100, then rounded. Level 10 needs 370 experience over 925
     * enemies, and 370 × 100 / 925 = 40, which stays 40 in steps of 2.
     */
    public static int getNormalEnemyExp(int lv) {
        int exp = getExpmax(lv);
        int perExp = exp * 100 / getKillEnemyNum(lv);
        int fac = 0;
        if (perExp / 1000 > 0) {
            fac = 10;
        } else if (perExp / 100 > 0) {
            fac = 5;
        } else {
            fac = 2;
        }
        exp = roundToMultiple(perExp, fac);
        return exp;
    }

    /**
     * Grows 10% per level with truncation each step: level 1 is 10, level 2 is 11, level 3 is 12.
     */
    public static int getPerExp(int lv) {
        int base = 10, step = 10;
        for (int i = 1; i < lv; i++) {
            base = base * (100 + step) / 100;
        }
        return base;
    }

    // Rounds num to the nearest multiple of baseNum
    private static int roundToMultiple(int num, int baseNum) {
        int beishu = num / baseNum;
        int moshu = num % baseNum;
        // Halves round up: roundToMultiple(3, 2) is 4, and roundToMultiple(7, 5) is 10. With
        // baseNum 2 a remainder of 1 always rounds up.
        return (beishu + (moshu >= baseNum / 2 ? 1 : 0)) * baseNum;
    }

    /**
     * Revives the party after a loss. Every fighter in battle.fr loses its status, and those below
     * level 70 lose their buffs and gain one level. Each fighter landing on an even level earns
     * one talent point. The party is restored to full, and every surviving opponent in battle.fl
     * is left with 1 HP and a reset speed step.
     */
    public static void fuhuo() {
        int point = 0;
        String s = "";
        for (int i = 0; i < battle.fr.length; i++) {
            battle.fr[i].setStatus((byte) 0);
            if (battle.fr[i].level < 70) {
                battle.fr[i].buff = new short[10][2];
                battle.fr[i].setLevel(++battle.fr[i].level);
                // Points are counted per fighter, so two fighters reaching even levels give 2
                // points.
                if (battle.fr[i].level % 2 == 0) {
                    point++;
                }
            }
        }
        setMaxMotives(roleTeam);
        for (int i = 0; i < battle.fl.length; i++) {
            if (battle.fl[i].hp > 0) {
                battle.fl[i].hp = battle.fl[i].hp = 1;
                battle.fl[i].speedStep = 0;
            }
        }
        if (point > 0) {
            s = "获得#A" + point + "#B技能点";
            getTalPoint(point, (byte) 19);
        }
        MyGameCanvas.setInfo(new String[]{"全体复活了", "全队提升一级"});
    }

    /**
     * Same row format as readItemData, but read from a byte buffer that Tools.getMapDataEX
     * returns; no buffer means null.
     */
    public short[][] readItemData2(String name) {
        byte[] buff = Tools.getMapDataEX(name);
        if (buff == null) {
            return null;
        }
        DataInputStream is = new DataInputStream(new ByteArrayInputStream(buff));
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
        } catch (Exception e) {e.printStackTrace();
        }
        return dat;
    }

    /**
     * True when any party member is below level 70, false when the whole party is at 70 or above.
     */
    public boolean levMax() {
        for (int i = 0; i < roleTeam.length; i++) {
            if (role[roleTeam[i]].level < 70) {
                return true;
            }
        }
        return false;
    }

}
