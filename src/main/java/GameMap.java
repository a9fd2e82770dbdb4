/*
 * Loads a two-layer tile map, draws it each frame through a wrap-around back buffer, layers
 * decorations, weather, a world-map selector and collectible pickup points on top, and answers
 * walkability and hit queries. initMap loads the layer files with loadLayer, then the decoration
 * records into entities and the pickup records through loadEntities and initCollected. setMap
 * redraws only the newly exposed tile rows and columns into the buffer, copies it to the screen,
 * then queues sprites through Tools.addImage with a sort value. runDrug_map runs each tick to find
 * the pickup in front of the player, and setMap uses that index while confirm is held. Pickup
 * state outlives the map in GameEngine.drugMapIndex and drugVMS, two vectors kept at matching
 * indexes.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMap {
	/**
	 * Set to 240 by 320 in the constructor; used for the visible tile range, buffer sizing and
	 * camera clamping.
	 */
	static int screenWidth,screenHeight;
	/**
	 * initMap sets 16, then each loadLayer call overwrites both from its file header, so the last
	 * layer loaded decides the value.
	 */
	static byte tileWidth,tileHight;

	/**
	 * Map width and height in tiles, read as unsigned header bytes (0..255); both layers share
	 * these values.
	 */
	static int[] mapSize = new int[2];

	/**
	 * Per layer, maps a cell's 6-bit tile index to the id that canRun passes to Tools.isPassable.
	 */
	private short[][] layerIds = new short[2][];

	private String[][] layerNames = new String[2][];
	


	/**
	 * Camera top-left in map pixels; drawTiles also uses it when it resets the clip after each
	 * tile.
	 */
	static int setOffX,setOffY;

	/**
	 * Layer 0 comes from fileName+"b" and layer 1 from fileName+"a"; cells are stored column by
	 * column (index = col * mapSize[1] + row), and a null layer is skipped everywhere.
	 */
	static byte[][] mapData = new byte[2][];

	static GameEngine engine;

	byte mapID;
	String mapName;
	String fileName;
	/**
	 * Value 6 is turned into 0 or 4 by init, so setMap only sees the resolved value.
	 */
	byte weatherId;
	short[] enemys;
	String[] enemyNames;
	byte enemyLevel;
	short battleBg;

	/**
	 * Each type-55 decoration drawn in setMap takes the next slot in turn, so the slot count must
	 * equal the number of such decorations and they must be visited in the same order each frame.
	 */
	private byte animCursor;
	private byte[] spriteFrames;

	private byte[] frameTimers;
	/**
	 * When true, setMap draws only the CG chosen by CGId, or nothing, instead of the map.
	 */
	public static boolean isShowCG=false;
	public static byte CGId;
	/**
	 * Rows are looked up by column 0 in findEntityIndex, and setMap switches on the row index;
	 * these agree because every id equals its row. A width or height of 0 turns off hits in
	 * hitDecorations, and elevation picks the sort value in setMap.
	 */
	private short[][] entityTable = {
		// id  imageId	offsetX  offsetY  width  height  elevation
			{0,  144,		10,  10,  0,  0,  -2},
			{1,  145,  	0,  0, 48, 16,  0},
			{2,  144,  	0,  0,  0,  0,  0},
			{3,  148,  	0,  0, 80, 48,  -1},
			{4,  148,  	0,  0, 80, 48,  -1},
			{5,  148,  	0,  0, 80, 48,  -1},
			{6,  148,  	0,  0, 80, 48,  -1},
			{7,  148,  	0,  0, 80, 48,  -1},
			{8,  148,  	0,  0, 80, 48,  -1},
			{9,  148,  	0,  0, 80, 48,  -1},
			{10, 148,  	0,  0, 80, 48,  -1},
			{11, 148,  	0,  0, 80, 48,  -1},
			{12, 151,  	0,  0, 16, 16,  0},
			{13, 152,  	0,  0, 16, 16,  0},
			{14, 153,  	8,  -2, 0,  0,  -1},
			{15, 154,  	6,  0,  0,  0,  2},
			{16, 154,  	0,  0,  0,  0,  2},
			{17, 155,  	0,  0,  0,  0,  2},
			{18, 156,  	6,  0,  0,  0,  2},
			{19, 156,  	0,  0,  0,  0,  2},
			{20, 157,  	0,  0,  0,  0,  2},
			{21, 158,  	0,  0,  0,  0,  2},
			{22, 159,  	0,  0,  0,  0,  2},
			{23, 160,  	6,  0,  0,  0,  2},
			{24, 160,  	0,  0,  0,  0,  2},
			{25, 161,  	0,  0,  0,  0,  2},
			{26, 162,  	-2,  -6, 0,  0,  -2},
			{27, 163,  	0,  0,  0,  0,  0},
			{28, 164,  	0,  0,  0,  0,  -2},
			{29, 166,  	-16,  8,  0,  0,  1},
			{30, 167,  	0,  0, 16, 16,  0},
			{31, 168,  	0,  0,  0,  0,  -1},
			{32, 169,  	-21,  -6, 16, 16,  0},
			{33, 169,  	-16,  -6, 16, 16,  0},
			{34, 170,  	0,  0, 16, 16,  0},
			{35, 171,  	-7,  3,  0,  0,  -2},
			{36, 172,  	6,  2,  16, 16,  0},
			{37, 172,  	-56,  2,  16, 16,  0},
			{38, 172,  	6,  -1, 16, 16,  0},
			{39, 172,  	-56,  -1, 16, 16,  0},
			{40, 173,  	0,  0, 16, 16,  0},
			{41, 174,  	-29,  1,  32, 16,  0},
			{42, 175,  	-16,  -1, 48, 32,  0},
			{43, 176,  	-16,  -1, 48, 32,  0},
			{44, 177,  	-25,  -4, 48, 32,  0},
			{45, 178,  	-7,  0,  0,  0,  -2},
			{46, 178,  	-16,  0,  0,  0,  -2},
			{47, 182,  	-3,  -8,  0,  0,  -2},
			{48, 183,  	-11,  -8,  0,  0,  -2},
			{49, 184,  	-11,  -8,  0,  0,  -2},
			{50, 181,  	8,  8,  0,  0,  -2},
			{51, 165,  	0,  0, 32, 32,  0},
			{52, 147,  	0,  0,  0,  0,  -2},
			{53, 146,  0,  7,  0,  0,  1},
			{54, 180,  0,  0, 48, 16,  0},
			{55, 179,  0,  0, 16, 16,  -1},
			{56, 150,  0,  -2,  0,  0,  -1},
			{57, 149,  -1,  -1,  0,  0,  -2},
			{58, 149,  -1,  -1,  0,  0,  -2},
	};
	/**
	 * Decoration records from engine.readItemData2(fileName): [0] table id, [1] x, [2] y, [3]
	 * transform passed to the draw call.
	 */
	private static short[][] entities;


	/**
	 * Pickup records from file "h"+mapID, split into type and pixel position at matching indexes.
	 */
	private byte[] entityTypes;


	private short[][] entityPositions;

	/**
	 * Written by runDrug_map each tick and read by setMap, which indexes entityPositions with
	 * nearbyIndex whenever hasNearby is true.
	 */
	private boolean hasNearby;
	private byte nearbyIndex = -1;

	/**
	 * Frames the confirm key has been held over the current pickup; reaching 50 completes it, and
	 * releasing the key resets it.
	 */
	private byte collectProgress;


	/**
	 * 1 while a pickup can be taken, 0 once taken; each change is mirrored into the saved record
	 * in drugVMS.
	 */
	private byte[] entityActive;

	/**
	 * runDrug_map adds one per call, and at 5000 every pickup on this map becomes available again.
	 */
	private short tickCounter;
	
	static int infoX;
	static int infoY;

	/**
	 * setMap draws the marker at infoX, infoY only when this equals mapID; -1 turns it off.
	 */
	static int infoMapId = -1;

	/**
	 * Largest step in pixels that AdjustSrceen moves the camera per call on each axis.
	 */
	public static byte SCEEN_MOVE = 10;


	/**
	 * The screen point the camera keeps its target on, set in initMap to 20 px below the screen
	 * centre.
	 */
	private int centerX;
	private int centerY;
	/**
	 * While true, AdjustSrceen calls callback.setEnd once the camera has settled, then clears this
	 * flag.
	 */
	static boolean isMoveScreen;

	private Event callback;
	private short callbackArg;


	/**
	 * Back buffer used as a torus: tile (col,row) lives at (col*tileWidth % bufferWidth,
	 * row*tileHight % bufferHeight), so scrolling only needs the exposed edge drawn.
	 */
	private Image buffer;

	/**
	 * With a 240 by 320 screen and 16-pixel tiles these are 240 + 32 = 272 and 320 + 32 = 352,
	 * which is 17 by 22 tiles, exactly the span between setMap's minCol..maxCol and
	 * minRow..maxRow.
	 */
	private int bufferWidth,bufferHeight;

	/**
	 * Forces setMap to fill the whole visible range into the buffer on its next call.
	 */
	private boolean needsRedraw;

	/**
	 * Tile range currently held in the buffer, compared with the new view in setMap to find the
	 * columns and rows to draw.
	 */
	private int cachedMinX,cachedMinY,cachedMaxX,cachedMaxY;

	private Graphics bufferGraphics;
	/**
	 * Columns 2..5 hold the linked node index for up, right, down and left, or -1; hasButton reads
	 * column dir+2 and ctrlWorldMap reads the column by name, so the DIR constants must be 0..3 in
	 * that order. Scene goes to setRankEnd and tx, ty, tid to setPlayXY.
	 */
	static final short[][] worldMapData = {
		// x   y up right down left scene  tx  ty tid
			{62, 258, -1,  1, -1, -1,  7, 288, 64, 3,},
			{89, 235, -1, -1, -1,  0,  8,  16, 192, 1,},
			{114, 213, -1,  3, -1, -1, 10, 496, 384, 0,},
			{147, 237, -1, -1, -1,  2, 12,  16, 192, 1,},
			{162, 199, -1,  5, -1, -1, 32, 688, 144, 3,},
			{192, 197, -1, -1, -1,  4, 34,  16, 96, 1,},
			{192, 197, -1, -1,  7, -1, 35, 480, 176, 3},
			{197, 245,  6, -1, -1, -1, 43,  16, 192, 1},
			{192, 197,  9, -1,  7, -1, 35, 480, 176, 3,},
			{214, 135, -1, -1,  8, -1, 48, 224, 336, 0},
			{192, 197,  9, 11,  7, -1, 35, 480, 176, 3,},
			{213, 187, -1, -1, -1, 10, 46,  16, 80, 1,},
			{138, 101, -1, -1, -1, 13, 59,  16, 176, 1},
			{79, 130, -1, 12, -1, -1, 51, 608, 128, 3,},
			{94, 162, 15, -1, -1, -1, 56, 144, 416, 0},
			{79, 130, -1, -1, 14, -1, 51, 320, 640, 0,},
			{55, 58, -1, -1, 17, -1, 62, 432, 496, 3},
			{79, 130, 16, -1, -1, -1, 51,  16, 144, 1,},
	};
	/**
	 * Selected node in worldMapData; ctrlWorldMap moves it only along links that exist.
	 */
	static byte worldMapIndex;

	/**
	 * setMap draws a dot for nodes 0 up to this count minus one.
	 */
	static byte worldMapTileMax;

	/**
	 * The width and height arguments are not used; the screen size is fixed and the camera is
	 * reset to 0,0.
	 */
	public GameMap(GameEngine engine, int width, int height) {
		this.screenWidth = 240;
		this.screenHeight = 320;
		setOff(0, 0);
		this.engine = engine;
	}


	/**
	 * Releases per-map state; mapData becomes two null layers rather than null, so setMap still
	 * runs but drawTiles skips both layers. The static entities array is cleared by initMap, not
	 * here.
	 */
	public final void free() {
		mapData = new byte[2][];

		clearAnimSlots();
		engine.weatherIndex = 0;

		engine.flowerFree();
		engine.cloudFree();
		engine.rainFree();
		engine.fireFlyFree();


		entityTypes = null;
		entityPositions = null;

		entityActive = null;
		collectProgress = 0;
		hasNearby = false;

		nearbyIndex = -1;

		System.gc();
	}

	/**
	 * Each params entry is an index into Event's tables: 0 id, 1 name, 2 file base name, 3
	 * weather, 4 battle background, 5 enemy level, 6 enemy array, 7 a comma list or the literal
	 * "null".
	 */
	public final void init(short[] params) {
		this.mapID = (byte) Event.getInt(params[0]);
		this.mapName = Event.getString(params[1]);
		this.fileName = Event.getString(params[2]);
		this.weatherId = (byte) Event.getInt(params[3]);

		// Weather 6 is rolled again on each init call: 70% clear (0), else 4.
		if(weatherId==6) {
			if(Tools.percent(70)) {
				weatherId = 0;
			}else {
				weatherId = 4;
			}
		}
		
		this.battleBg = (short) Event.getInt(params[4]);

		this.enemyLevel = (byte) Event.getInt(params[5]);

		this.enemys = Event.getArray(params[6]);
		if(Event.getString(params[7]).equals("null")) {
			this.enemyNames = null;
		}else {
			this.enemyNames = Event.splitString(Event.getString(params[7]), ",");
		}
	}

	/**
	 * Order matters: the buffer must exist before drawing, the layers set mapSize and tile size,
	 * entities must be loaded before initAnimSlots counts type-55 decorations, and loadEntities
	 * must run before initCollected.
	 */
	public final void initMap() {
		free();

		buffer = null;
		needsRedraw = true;

		tileWidth = tileHight = 16;
		bufferWidth = screenWidth - screenWidth % tileWidth + (tileWidth << 1);
		bufferHeight = screenHeight - screenHeight % tileHight + (tileHight << 1);
		buffer = Image.createImage(bufferWidth, bufferHeight);

		bufferGraphics = buffer.getGraphics();

		entities = null;

		// With a 240 by 320 screen this gives centerX 120 and centerY 180.
		centerX = screenWidth / 2;
		centerY = screenHeight / 2 + 20;

		loadLayer(fileName + "b", 0);

		loadLayer(fileName + "a", 1);

		entities = null;

		clearAnimSlots();
		
		entities = engine.readItemData2(fileName);

		initAnimSlots();

		initWeather();

		loadEntities();
		// With no pickup file, entityActive stays null from free, so setMap and runDrug_map skip
		// pickups.
		if (entityTypes != null) {
			initCollected();
			collectProgress = 0;

			hasNearby = false;
			nearbyIndex = -1;
		}
	}

	/**
	 * File layout: width, height, tile width and tile height bytes, then width*height cell bytes,
	 * a short count, and count entries of a length-prefixed name followed by a short id. A missing
	 * file clears the layer; a read error is printed and whatever was filled stays.
	 */
	private void loadLayer(String file, int layer) {
		byte[] data;
		if ((data = Tools.getMapDataEX(file)) == null) {
			mapData[layer] = null;
			layerNames[layer] = null;
			layerIds[layer] = null;
			return;
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);

		try {
			mapSize[0] = dis.readByte() & 0xFF;
			mapSize[1] = dis.readByte() & 0xFF;
			tileWidth = dis.readByte();
			tileHight = dis.readByte();

			int size = mapSize[0] * mapSize[1];
			mapData[layer] = new byte[size];

			dis.read(mapData[layer]);

			short count = dis.readShort();

			layerNames[layer] = new String[count];
			layerIds[layer] = new short[count];

			for (int i = 0; i < count; i++) {
				byte[] buf = new byte[dis.readByte()];
				dis.read(buf);

				layerNames[layer][i] = new String(buf);
				layerIds[layer][i] = dis.readShort();
			}

			// Layers are registered as 1 and 2, one more than their array index.
			Tools.registerLayer(layerNames[layer], layer + 1);

		} catch (Exception e) {
			System.out.println("map error:" + layer);
			e.printStackTrace();
		}
	}

	/**
	 * Makes one slot per decoration whose table row is 55, each starting at a random frame so they
	 * do not move in step; timers start at 0 so the first draw loads the frame time.
	 */
	private void initAnimSlots() {
		if (entities == null) return;
		int count = 0;

		for (int i = 0; i < entities.length; i++) {
			if (findEntityIndex(entities[i][0]) == 55) {
				count++;
			}
		}

		spriteFrames = new byte[count];
		for (int i = 0; i < spriteFrames.length; i++) {
			spriteFrames[i] = (byte) GameEngine.nextInt(GameData.fishPointMotionData[0].length - 1);
		}

		frameTimers = new byte[count];

		animCursor = 0;
	}

	
	private void clearAnimSlots() {
		spriteFrames = null;
		frameTimers = null;
		animCursor = 0;
	}

	/**
	 * Per-frame draw: brings the back buffer up to date, copies the visible part to g, then queues
	 * overlays, decorations, weather, pickups and the info marker.
	 */
	public final void setMap(Graphics g) {

		if (mapData == null)
			return;
		

		// CG 2 and 3 are drawn alone with sort value 2000; every CG id skips the map.
		if (isShowCG) {
			switch (CGId) {
			case 0:
			case 1:
				return;
			case 2:
				engine.drawCG2(g, setOffX, setOffY, 2000);
				return;
			case 3:
				engine.drawCG3(g, setOffX, setOffY, 2000);
				return;
			default:
				return;
			}
		}


		int viewLeft = setOffX;

		int viewTop = setOffY;

		// The +1 covers a partly visible tile; for setOffX 100: minCol 6, maxCol 6 + 15 + 1 = 22.
		int minCol = viewLeft / tileWidth;

		int minRow = viewTop / tileHight;

		int maxCol = minCol + screenWidth / tileWidth + 1;

		int maxRow = minRow + screenHeight / tileHight + 1;

		if (needsRedraw) {
			needsRedraw = false;
			drawTiles(bufferGraphics, minCol, minRow, maxCol, maxRow);
			cachedMinX = minCol;
			cachedMinY = minRow;
			cachedMaxX = maxCol;
			cachedMaxY = maxRow;
		}
		// only the newly exposed columns and rows are drawn into the wrapping buffer
		if (cachedMinX != minCol) {
			int fromCol;
			int toCol;
			// Scrolling right draws only the columns after the old maxCol (from 6 to 7: column
			// 23); scrolling left draws from the new minCol to before the old one. The current row
			// range is used, so a diagonal move also gets its corner.
			if (cachedMinX < minCol) {
				fromCol = cachedMaxX + 1;
				toCol = maxCol;
			} else {
				fromCol = minCol;
				toCol = cachedMinX - 1;
			}
			drawTiles(bufferGraphics, fromCol, minRow, toCol, maxRow);
			cachedMinX = minCol;
			cachedMaxX = maxCol;
		}
		// Same update for rows, using the updated column range.
		if (cachedMinY != minRow) {
			int fromRow;
			int toRow;
			if (cachedMinY < minRow) {
				fromRow = cachedMaxY + 1;
				toRow = maxRow;
			} else {
				fromRow = minRow;
				toRow = cachedMinY - 1;
			}
			drawTiles(bufferGraphics, minCol, fromRow, maxCol, toRow);
			cachedMinY = minRow;
			cachedMaxY = maxRow;
		}

		// The view is read from the buffer with wrapping; it may cross the right edge, the bottom
		// edge or both, giving 1, 2 or 4 copies. For viewLeft 100: posX 100, endX 340 % 272 = 68,
		// so 172 columns come from x 100 and 68 from x 0, drawn at 172.
		int posX = viewLeft % bufferWidth;
		int posY = viewTop % bufferHeight;
		int endX = (viewLeft + screenWidth) % bufferWidth;
		int endY = (viewTop + screenHeight) % bufferHeight;

		if (endX > posX) {
			if (endY > posY) {
				drawClipped(g, posX, posY, screenWidth, screenHeight, 0, 0);

			} else {
				drawClipped(g, posX, posY, screenWidth, screenHeight - endY, 0, 0);
				drawClipped(g, posX, 0, screenWidth, endY, 0, screenHeight - endY);
			}
		} else if (endY > posY) {
			drawClipped(g, posX, posY, screenWidth - endX, screenHeight, 0, 0);
			drawClipped(g, 0, posY, endX, screenHeight, screenWidth - endX, 0);
		} else {
			drawClipped(g, posX, posY, screenWidth - endX, screenHeight - endY, 0, 0);
			drawClipped(g, posX, 0, screenWidth - endX, endY, 0, screenHeight - endY);
			drawClipped(g, 0, posY, endX, screenHeight - endY, screenWidth - endX, 0);
			drawClipped(g, 0, 0, endX, endY, screenWidth - endX, screenHeight - endY);

		}

		// Map 80 is the world map: a background, overlays switched on by script variables, a dot
		// per node, the cursor and arrows that shift 1 pixel every two ticks for each link from
		// the selected node.
		if (mapID == 80) {
				Tools.addImage(190, 0, 0, 20, 0, 30);
				Tools.addImage(186, 39, 273, 36, 0, 30);
			if (Script.scriptVar[48] == 1) {
				Tools.addImage(187, 139, 273, 36, 0, 30);
			}
			if (Script.scriptVar[97] == 1) {
				Tools.addImage(188, 31, 180, 36, 0, 30);
			}
			

			// Four sub-rectangles of image 189, used in turn for node dots, the cursor, vertical
			// arrows and horizontal arrows; down and left reuse the arrow with another transform
			// argument.
			byte[][] subRegions = { { 0, 0, 15, 21 }, { 15, 0, 12, 12 }, { 27, 0, 18, 18 }, { 45, 0, 18, 18 }, };
			for (int i = 0; i < worldMapTileMax; i++) {
				Tools.addImage(189, worldMapData[i][0] - 6, worldMapData[i][1] + 6, subRegions[1], 36, 0, 30);
			}
			Tools.addImage(189, worldMapData[worldMapIndex][0] - 8, worldMapData[worldMapIndex][1] + 10, subRegions[0], 36, 0, 30);
			if (hasButton(GameSprite.DIR_UP)) {
				Tools.addImage(189, worldMapData[worldMapIndex][0] - 9, worldMapData[worldMapIndex][1] - 14 - ((MyGameCanvas.gameTime % 4 < 2) ? 0 : 1), subRegions[2], 36, 0, 30);
			}
			if (hasButton(GameSprite.DIR_RIGHT)) {
				Tools.addImage(189, worldMapData[worldMapIndex][0] + 14 + ((MyGameCanvas.gameTime % 4 < 2) ? 0 : 1), worldMapData[worldMapIndex][1] + 9, subRegions[3], 36, 0, 30);
			}
			if (hasButton(GameSprite.DIR_DOWN)) {
				Tools.addImage(189, worldMapData[worldMapIndex][0] - 9, worldMapData[worldMapIndex][1] + 32 + ((MyGameCanvas.gameTime % 4 < 2) ? 0 : 1), subRegions[2], 36, 2, 30);
			}
			if (hasButton(GameSprite.DIR_LEFT)) {
				Tools.addImage(189, worldMapData[worldMapIndex][0] - 32 - ((MyGameCanvas.gameTime % 4 < 2) ? 0 : 1), worldMapData[worldMapIndex][1] + 9, subRegions[3], 36, 1, 30);
			}
			// Script flags rewrite links in the static table, so node 7's up link and node 9's
			// down link keep the change for the rest of the run.
			if(Script.scriptVar[63]==1) {
				worldMapData[7][2] = 8;
			}
			
			if(Script.scriptVar[69]==1) {
				worldMapData[7][2] = 10;
				worldMapData[9][4] = 10;
			}
		}
		if (entities != null) {
			for (int i = 0; i < entities.length; i++) {
				short entityId = entities[i][0];
				short entityX = entities[i][1];
				short entityY = entities[i][2];
				byte direction = (byte) entities[i][3];

				int entityTypeIndex;
				if ((entityTypeIndex = findEntityIndex(entityId)) != -1) {
					short offsetX = entityTable[entityTypeIndex][2];
					short offsetY = entityTable[entityTypeIndex][3];
					short imageId = entityTable[entityTypeIndex][1];

					short zIndex = entityTable[entityTypeIndex][6];

					short sortY = entityY;
					// Elevation picks the last draw argument: -2 and -1 give fixed small values, 0
					// gives y+30 (y 100 gives 130), 1 gives 2000 and 2 gives y+78; values outside
					// this keep y.
					switch (zIndex) {
					case -2:
						sortY = 21;
						break;
					case -1:
						sortY = 22;
						break;
					case 0:
						sortY = (short) (entityY + 30);
						break;
					case 1:
						sortY = 2000;
						break;
					case 2:
						sortY = (short) (entityY + 30 + 48);
						break;
					default:
						break;
					}

					// The switch is on the table row; rows 3..11 all use image 148 and choose bed
					// frame row-3, so 0..8.
					switch (entityTypeIndex) {
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
					case 10:
					case 11:
						Tools.drawFrame(148, GameData.bedFrameData, GameData.bedCilpData, 
								entityX + offsetX, entityY + offsetY, 
								entityTypeIndex - 3, false, 
								sortY);
						break;


					// gameTime % 9 / 3 steps the frame through 0, 1, 2, three ticks each.
					case 35:
						Tools.drawFrame(imageId, GameData.waterFallFrameData, GameData.waterFallCilpData, 
								entityX + offsetX, entityY + offsetY, 
								MyGameCanvas.gameTime % 9 / 3, false, sortY);
						break;

					case 55:
						// A timer at zero is reloaded from the current frame's time; after the
						// draw it counts down, advances the frame when it reaches zero, and the
						// frame wraps at the motion length.
						if (frameTimers[animCursor] <= 0) {
							frameTimers[animCursor] = GameData.fishPointMotionData[0][spriteFrames[animCursor]][GameSprite.M_FRAMETIMES];
						}

						Tools.addImage(179, 
								entityX + offsetX + (byte) -GameData.fishPointMotionData[0][spriteFrames[animCursor]][GameSprite.M_ADJUSTX] + 8,
								entityY + offsetY + (byte) -GameData.fishPointMotionData[0][spriteFrames[animCursor]][GameSprite.M_ADJUSTY],
								GameData.fishPointCilpData[spriteFrames[animCursor]], 36, 0, sortY);

						frameTimers[animCursor]--;
						if (frameTimers[animCursor] <= 0)
							spriteFrames[animCursor]++;

						if (spriteFrames[animCursor] >= GameData.fishPointMotionData[0].length)
							spriteFrames[animCursor] = 0;

						// Moves to the next slot for the next type-55 decoration, wrapping to 0
						// after the last so the next frame starts over.
						if (++animCursor >= spriteFrames.length) {
							animCursor = 0;
						}
						break;

					// Three frames, each with its own width, height and draw offset, picked by
					// frameIdx 0..2.
					case 56:
						byte[][] subSizes = { { 28, 7 }, { 17, 11 }, { 0, 17 }, };

						byte[][] drawOffsets = { { 5, -3 }, { 3, -2 }, { 0, 0 }, };

						byte frameIdx = (byte) (MyGameCanvas.gameTime % 9 / 3);
						Tools.addImage(imageId, 
								entityX + offsetX + drawOffsets[frameIdx][0], 
								entityY + offsetY + drawOffsets[frameIdx][1], 
								subSizes[frameIdx][0], 0, subSizes[frameIdx][1], 21, 
								36, direction, 
								sortY);
						break;

					case 57:
					case 58:

						// Frames are 18 pixels wide side by side, so frame 2 starts at x 36.
						Tools.addImage(imageId, entityX + offsetX, entityY + offsetY, 
								MyGameCanvas.gameTime % 9 / 3 * 18, 0, 18, 14, 
								36, direction, sortY);
						break;

					default:
						Tools.addImage(imageId, entityX + offsetX, entityY + offsetY, 
								36, direction, sortY);
						break;
					}
				}
			}
		}
		// Values with no case, such as 0, draw no weather.
		switch (weatherId) {
		case 1:
			engine.drawFlower(4998);
			engine.drawButterFly(4998);
			break;

		case 2:
			engine.drawCloud(4998);
			break;

		case 3:
			engine.drawRiver(setOffX, 96, 20);
			break;

		case 4:
			engine.drawRain(4998);
			engine.rainFlash();
			break;

		case 5:
			engine.drawCG1(30);
			break;

		case 7:	
			engine.drawCG2(g, setOffX, setOffY, 20);
			break;

		case 8:
			engine.drawCG3(g, setOffX, setOffY, 20);
			break;

		}


		if (entityActive != null) {
			for (int i = 0; i < entityActive.length; i++) {
				if (entityActive[i] != 0) {
					short x = entityPositions[i][0];
					short y = entityPositions[i][1];
					byte type = entityTypes[i];

					// Icons sit in image 143 in 19-pixel columns by type; sort value 30+y matches
					// decorations of elevation 0.
					Tools.addImage(143, x - 2, y, type * 19, 0, 19, 19, 36, 0, 30 + entityPositions[i][1]);

					// Adding the type staggers the sparkle so pickups of different types do not
					// flash on the same tick.
					if ((MyGameCanvas.gameTime + type) % 6 == 0) {
						Effect.AddEffectList(x + 8, y - 8, Effect.EFFECT_BOXSTAR, 0,
								30 + entityPositions[i][1]);
					}
				}
			}

			if (hasNearby) {
				// Holding confirm shows a panel, a label and a progress bar filled by
				// collectProgress out of 50.
				if (MyGameCanvas.confirmKey) {
					engine.canvas.drawBar((short) 257, engine.canvas.barData, 
							setOffX + screenWidth / 2 - 85, 
							setOffY + screenHeight / 2 + 20 - 50, 
							170, 50, 0x426B74, 9000, false);

					Tools.addString(4, "\u91C7\u96C6\u4E2D", setOffX + screenWidth / 2, 
							setOffY + screenHeight / 2 + 20 - 50 + 15, 

							33, 0xC9FFFF, 9000);

					engine.canvas.drawExpLine(setOffX + 43, setOffY + 160, 
							collectProgress, 50, 9000);

					// On the 50th frame the pickup is cleared in both entityActive and the saved
					// record, and the item is granted: GameEngine.nextInt(2, 3) units for types
					// below 3, otherwise 1.
					if (++collectProgress == 50) {
						collectProgress = 0;

						byte idx = nearbyIndex;
						if (entityActive != null) {
							// The record exists here because initCollected always adds one for the
							// current map and runDrug_map only removes records of other maps.
							int savedIndex = findSavedIndex();

							byte[] saveData;
							(saveData = (byte[]) GameEngine.drugVMS
									.elementAt(savedIndex))[idx] = 0;

							GameEngine.drugVMS.setElementAt(saveData, savedIndex);

							entityActive[idx] = 0;

							int amount;
							if (entityTypes[idx] < 3) {
								amount = GameEngine.nextInt(2, 3);
							} else {
								amount = 1;
							}

							GameEngine.addItem(amount, entityTypes[idx], 
									(byte) 2);

							MyGameCanvas.setInfo(new String[] { "\u83b7\u5f97#B"
									+ GameData.rawName[entityTypes[idx]] + "#A"
									+ "X" + amount,

							});
						}
					}
				} else {
					// Without confirm, a prompt above the pickup switches between two sub-images
					// every tick and progress starts over.
					Tools.addImage(32, 
							entityPositions[nearbyIndex][0] - 14, 
							entityPositions[nearbyIndex][1] - 20, 
							0,
							MyGameCanvas.gameTime % 2 == 0 ? 0 : 25, 41, 
							MyGameCanvas.gameTime % 2 == 0 ? 25 : 16, 36, 0, 30 + entityPositions[nearbyIndex][1]);
					collectProgress = 0;
				}
			}
		}

		if (infoMapId == -1 || mapID != infoMapId) {
			return;
		}
		Tools.addImage(191, 1 + infoX, infoY, MyGameCanvas.gameTime % 6 / 2 * 17, 0, 17, 32, 36, 0, infoY + 30 + 1);
	}

	/**
	 * Resets the engine's weather index; river weather (3) also resets bjIndex.
	 */
	final void initWeather() {
		engine.weatherIndex = 0;
		switch (weatherId) {
			case 1:
				break;

			case 2:
				break;

			case 3:
				engine.bjIndex = 0;
				break;

			case 4:
				break;

			case 5:
				break;

			case 6:
				if(weatherId==6) {
					if(Tools.percent(70)) {
						weatherId = 0;
					}else {
						weatherId = 4;
					}
				}
				break;
		}
	}

	/**
	 * Each record is [0] type, [1] x, [2] y; a missing file leaves both arrays null, which makes
	 * initMap skip the pickup setup.
	 */
	private void loadEntities() {
		short[][] data = engine.readItemData2("h" + mapID);

		entityTypes = null;

		entityPositions = null;
		if (data == null)
			return;

		entityTypes = new byte[data.length];

		entityPositions = new short[data.length][2];

		for (int i = 0; i < data.length; i++) {
			entityTypes[i] = (byte) data[i][0];

			entityPositions[i][0] = data[i][1];

			entityPositions[i][1] = data[i][2];
		}
	}


	/**
	 * A saved record holds one flag byte per pickup plus two trailing bytes. A new record starts
	 * with every flag at 1, or 0 when gameRank equals 0x53, and is appended to both vectors
	 * together; an existing one supplies the flags and the counter.
	 */
	private void initCollected() {
		if (entityTypes == null)
			return;

		entityActive = new byte[entityTypes.length];

		int index;
		if ((index = findSavedIndex()) == -1) {
			byte[] saveData = new byte[entityTypes.length + 2];
			for (int i = 0; i < saveData.length; i++) {
				if (i < entityTypes.length) {
					if(GameEngine.gameRank==0x53) {
						entityActive[i] = 0;
					}else {
						entityActive[i] = 1;
					}
					saveData[i] = entityActive[i];
				} else if (i != saveData.length - 2) {
					tickCounter = 0;
				}
			}

			GameEngine.drugMapIndex.addElement(new Integer(mapID));
			GameEngine.drugVMS.addElement(saveData);
		} else {
			byte[] saveData = (byte[]) GameEngine.drugVMS.elementAt(index);
			for (int i = 0; i < entityActive.length; i++) {
				if(GameEngine.gameRank==0x53) {
					entityActive[i] = 0;
				}else {
					entityActive[i] = saveData[i];
				}
				
			}
			// The counter comes back from the record's last byte.
			tickCounter = (short) saveData[entityActive.length + 1];
		}
	}

	/**
	 * Linear search for this mapID; the stored Integer is narrowed to a byte before comparing.
	 */
	private int findSavedIndex() {
		if (GameEngine.drugMapIndex.isEmpty())
			return -1;
		for (int i = 0; i < GameEngine.drugMapIndex.size(); i++) {
			byte id = ((Integer) GameEngine.drugMapIndex.elementAt(i)).byteValue();
			if (mapID == id) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Sets every flag back to 1, making all pickups available again. It needs a saved record and a
	 * non-null entityActive, so it may only run after initCollected has made them.
	 */
	private void markAllCollected() {
		int savedIndex = findSavedIndex();
		byte[] saveData = (byte[]) GameEngine.drugVMS.elementAt(savedIndex);
		for (int i = 0; i < entityActive.length; i++) {
			entityActive[i] = 1;
			saveData[i] = 1;
		}
		GameEngine.drugVMS.setElementAt(saveData, savedIndex);
	}

	/**
	 * Removes records of other maps whose last byte plus this map's tickCounter equals 4999,
	 * stepping i back so the next record is not skipped. Then it probes the point in front of the
	 * player and picks the first active pickup whose 16 by 16 box holds it.
	 */
	public final void runDrug_map() {

		for (int i = 0; i < GameEngine.drugMapIndex.size(); i++) {
			byte id;

			if ((id = ((Integer) GameEngine.drugMapIndex.elementAt(i)).byteValue()) != mapID) {
				byte[] data = (byte[]) GameEngine.drugVMS.elementAt(i);
				boolean expired = data[data.length - 1] + tickCounter == 4999;

				if (expired) {
					GameEngine.drugMapIndex.removeElementAt(i);
					GameEngine.drugVMS.removeElementAt(i);
					i--;
				}
			}
		}
		if (entityTypes == null)
			return;

		nearbyIndex = -1;
		hasNearby = false;
		for (int i = 0; i < entityPositions.length; i++) {
			if (entityActive[i] != 0) {
				boolean nearby = false;
				int playerX = GameEngine.sprite[GameEngine.spriteIndex].ax;
				int playerY = GameEngine.sprite[GameEngine.spriteIndex].ay;
				switch (GameEngine.sprite[GameEngine.spriteIndex].dir) {
				// Facing up from (100, 200) probes (108, 176); each facing moves the probe about
				// one tile that way.
				case GameSprite.DIR_UP:
					playerX += 8;
					playerY -= 24;
					break;
				case GameSprite.DIR_RIGHT:
					playerX += 24;
					playerY -= 8;
					break;
				case GameSprite.DIR_DOWN:
					playerX += 8;
					playerY += 8;
					break;
				case GameSprite.DIR_LEFT:
					playerX -= 8;
					playerY -= 8;
					break;
				default:
					break;
				}

				if (Tools.hit(playerX, playerY, 0, 0, 
						entityPositions[i][0], entityPositions[i][1], 16, 16)) {
					hasNearby = nearby = true;
					nearbyIndex = (byte) i;
				}
				if (nearby)
					break;
			}
		}

		// After 5000 calls on this map all pickups come back and the count starts again.
		if (++tickCounter == 5000) {
			markAllCollected();
			tickCounter = 0;
		}
	}

	/**
	 * Brings back every pickup at once and restarts the count; the same precondition as
	 * markAllCollected applies.
	 */
	public final void reFreshNow() {
		markAllCollected();
		tickCounter = 0;
	}

	/**
	 * Returns the first active pickup whose x equals col and whose y minus 1 equals row, comparing
	 * the values as given, or -1 when there are none.
	 */
	public final int hitSpe_drug(int col, int row) {
		if (entityActive == null)
			return -1;
		for (int i = 0; i < entityActive.length; i++) {
			if (entityActive[i] != 0) {
				if (col == entityPositions[i][0] 
						&& row == entityPositions[i][1] - 1)
					return i;
			}
		}
		return -1;
	}

	/**
	 * Puts the camera back at 0,0; the arguments are not used.
	 */
	public static void setOff(int x, int y) {
		setOffX = 0;
		setOffY = 0;
	}

	/**
	 * Camera X that puts x at centerX, clamped to the map: 40 tiles of 16 give 640 - 240 = 400 at
	 * most, so x 500 gives 380 and x 50 gives 0.
	 */
	public final int getSetOffX(int x) {
		return (short) Math.min((short) Math.max((short) (x - centerX), 0),
				mapSize[0] * tileWidth - screenWidth);
	}

	public final int getSetOffY(int y) {
		return (short) Math.min((short) Math.max((short) (y - centerY), 0),
				mapSize[1] * tileHight - screenHeight);
	}

	/**
	 * Moves the camera up to SCEEN_MOVE pixels per axis toward the target and snaps once within
	 * range; a gap of 25 gives steps 10, 10, 5. Then it clamps to the map edges.
	 */
	public final void AdjustSrceen(int targetX, int targetY) {

		if (Math.abs(targetX - setOffX - centerX) > SCEEN_MOVE) {
			if (targetX - setOffX - centerX >= SCEEN_MOVE) {
				setOffX += SCEEN_MOVE;
			} else {
				setOffX -= SCEEN_MOVE;
			}
		} else {
			setOffX = (short) (targetX - centerX);
		}
		setOffX = (short) Math.min((short) Math.max(setOffX, 0), 
				mapSize[0] * tileWidth - screenWidth);
		if (Math.abs(targetY - setOffY - centerY) > SCEEN_MOVE) {
			if (targetY - setOffY - centerY >= SCEEN_MOVE) {
				setOffY += SCEEN_MOVE;
			} else {
				setOffY -= SCEEN_MOVE;
			}
		} else {
			setOffY = (short) (targetY - centerY);
		}
		setOffY = (short) Math.min((short) Math.max(setOffY, 0), 
				mapSize[1] * tileHight - screenHeight);

		// Settling means both axes within 6 pixels of the clamped goal; sender must have been
		// called first, since callback is used and then cleared.
		if (isMoveScreen) {
			short minX = (short) Math.min((short) Math.max((short) (targetX - centerX), 0), 
					mapSize[0] * tileWidth - screenWidth);
			short minY = (short) Math.min((short) Math.max((short) (targetY - centerY), 0), 
					mapSize[1] * tileHight - screenHeight);

			if ((Math.abs(setOffX - minX) < 6 && Math.abs(setOffY - minY) < 6)) {
				isMoveScreen = false;
				callback.setEnd(callbackArg);
				callback = null;
			}
		}
	}

	public final void sender(Event cb, short arg) {
		this.callback = cb;
		this.callbackArg = arg;
	}

	/**
	 * Walkable when there is no map at all; inside the bounds, layer 1 must exist and be passable,
	 * and layer 0 must be missing, out of range or passable.
	 */
	public final boolean canRun(int x, int y) {
		if (mapData == null) {
			return true;
		}
		if (x < 0 || x > mapSize[0] * tileHight) {
			return false;
		}
		if (y < 0 || y > mapSize[1] * tileHight) {
			return false;
		}
		if (mapData[1] != null && inMapData(x, y, 1) == -1) {
			return false;
		}
		if (mapData[1] != null && Tools.isPassable(layerIds[1][inMapData(x, y, 1) & 0x3F], 0xf)) {

			if (mapData[0] == null) {
				return true;
			}
			if (inMapData(x, y, 0) == -1) {
				return true;
			}
			if (Tools.isPassable(layerIds[0][inMapData(x, y, 0) & 0x3F],
					0xf)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * With 16-pixel tiles and 20 rows, pixel (40, 100) is cell 2*20 + 6 = 46; -1 means out of
	 * range, which is also what a stored 0xFF cell reads as.
	 */
	static byte inMapData(int px, int py, int layer) {
		int index;
		if ((index = px / tileWidth * mapSize[1] + py / tileHight) >= 0 && index < mapData[layer].length) {
			return mapData[layer][index];
		}
		return -1;
	}

	// cell: bits 0-5 tile index, bits 6-7 transform
	final int getIndex(int cell) {
		return cell & 0x3F;
	}

	/**
	 * The byte is sign-extended but & 3 keeps only bits 6-7: cell -59 (0xC5) gives -1 & 3 = 3.
	 */
	final int getTrans(int cell) {
		return cell >> 6 & 3;
	}

	/**
	 * Only background type 0 loads an image (image 0); other types load nothing here.
	 */
	public final void initBattleMap() {
		switch (Battle.imgbattleBgImgs[battleBg]) {
		case 0:
			Tools.getImage(0);
			break;

		}
	}

	/**
	 * Linear search of column 0; since ids equal row numbers, ids 0..58 map to themselves and
	 * others give -1.
	 */
	private int findEntityIndex(int id) {
		for (int i = 0; i < entityTable.length; i++) {
			if (entityTable[i][0] == id) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A decoration at (100, 200) sized 48 by 16 is hit for x in 100..147 and y in 185..199, a box
	 * that rises from its y; the first match in record order is returned.
	 */
	public final int hitDecorations(int x, int y) {
		if (entities == null) {
			return -1;
		}

		for (int i = 0; i < entities.length; i++) {
			int idx;
			if ((idx = findEntityIndex(entities[i][0])) != -1) {

				short w = entityTable[idx][4];

				short h = entityTable[idx][5];

				if (w == 0 || h == 0)
					continue;
				if (x >= entities[i][1] && x < entities[i][1] + w 
						&& y < entities[i][2] && y > entities[i][2] - h) {

					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Copies a w by h piece of the buffer from (srcX, srcY) to (dstX, dstY) by clipping to the
	 * target and shifting the whole image; the screen-shake offset is added to Y and the clip is
	 * put back to full screen.
	 */
	private void drawClipped(Graphics g, int srcX, int srcY, int w, int h, int dstX, int dstY) {
		int offY = GameEngine.getShakeY();
		g.setClip(dstX, dstY, w, h);
		g.drawImage(buffer, dstX - srcX, dstY - srcY + offY, 20);
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Ranges are inclusive, and buffer positions wrap with the same modulo setMap reads back.
	 * Layer 1 draws from image base 2000 and fills missing cells black, then layer 0 draws over it
	 * from base 1000; 0x14 is TOP|LEFT.
	 */
	private void drawTiles(Graphics g, int startCol, int startRow, int endCol, int endRow) {
		int screenY = startRow * tileHight % bufferHeight;
		for (int row = startRow; row <= endRow; row++) {
			int screenX = startCol * tileWidth % bufferWidth;
			for (int col = startCol; col <= endCol; col++) {
				if (mapData[1] != null) {
					byte tile = inMapData(col * tileWidth, row * tileHight, 1);
					int idx = tile & 0x3F;
					int flip = tile >> 6 & 3;
					if (tile != -1) {
						g.setClip(screenX, screenY, tileWidth, tileHight);
						
						Tools.drawClipImage(g, idx + 1000 * 2, screenX, screenY, 0, 0, 
								tileWidth, tileHight, 0x14, flip);
						g.setClip(setOffX, setOffY, 240, 350);
					}else {
						g.setClip(screenX, screenY, tileWidth, tileHight);
						g.setColor(0);
						g.fillRect(screenX, screenY, tileWidth, tileHight);
						g.setClip(setOffX, setOffY, 240, 350);
					}
				}

				if (mapData[0] != null) {
					byte tile = inMapData(col * tileWidth, row * tileHight, 0);
					int idx = tile & 0x3F;
					int flip = tile >> 6 & 3;
					if (tile != -1) {
						g.setClip(screenX, screenY, tileWidth, tileHight);
						Tools.drawClipImage(g, idx + 1000 * 1, screenX, screenY, 0, 0, 
								tileWidth, tileHight, 0x14, flip);
						g.setClip(setOffX, setOffY, 240, 350);
					}
				}
				
				if ((screenX += tileWidth) >= bufferWidth) {
					screenX -= bufferWidth;
				}
			}
			if ((screenY += tileHight) >= bufferHeight) {
				screenY -= bufferHeight;
			}
		}
	}

	/**
	 * True when the selected node links in that direction, reading column dir+2.
	 */
	private static boolean hasButton(byte dir) {

		if (worldMapData[worldMapIndex][dir + 2] != -1) {
			return true;
		}
		return false;

	}

	/**
	 * Arrow and number keys follow existing links only; OK or 5 places the player at the node's
	 * tx, ty, tid and ends the current rank with its scene.
	 */
	public final void ctrlWorldMap(int code) {
		switch (code) {
		case MyGameCanvas.KEY_RIGHT:
		case MyGameCanvas.KEY_6:
			if (hasButton(GameSprite.DIR_RIGHT)) {
				worldMapIndex = (byte) worldMapData[worldMapIndex][3];
			}

			break;
		case MyGameCanvas.KEY_LEFT:
		case MyGameCanvas.KEY_4:
			if (hasButton(GameSprite.DIR_LEFT)) {
				worldMapIndex = (byte) worldMapData[worldMapIndex][5];
			}

			break;
		case MyGameCanvas.KEY_DOWN:
		case MyGameCanvas.KEY_8:
			if (hasButton(GameSprite.DIR_DOWN)) {
				worldMapIndex = (byte) worldMapData[worldMapIndex][4];
			}

			break;
		case MyGameCanvas.KEY_UP:
		case MyGameCanvas.KEY_2:
			if (hasButton(GameSprite.DIR_UP)) {
				worldMapIndex = (byte) worldMapData[worldMapIndex][2];
			}

			break;
		case MyGameCanvas.KEY_OK:
		case MyGameCanvas.KEY_5:

			GameEngine.setPlayXY(worldMapData[worldMapIndex][7], worldMapData[worldMapIndex][8], worldMapData[worldMapIndex][9], true);
			GameEngine.setRankEnd(worldMapData[worldMapIndex][6]);
			break;
		}
	}

}
