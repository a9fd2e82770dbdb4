import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMap {
	static int screenWidth,screenHeight;
	static byte tileWidth,tileHeight;

	static int[] mapTiles = new int[2];

	private short[][] layerIds = new short[2][];

	private String[][] layerNames = new String[2][];
	


	static int viewX,viewY;

	private static byte[][] layerData = new byte[2][];

	static EffectPlayer game;

	byte mapId;
	String name;
	private String basePath;
	byte eventType;
	short[] params;
	String[] tags;
	byte level;
	short actionIndex;

	private byte animCursor;
	private byte[] spriteFrames;

	private byte[] frameTimers;
	public static boolean overlayMode=false;
	public static byte overlayType;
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
	private static short[][] entities;


	private byte[] entityTypes;


	private short[][] entityPositions;

	private boolean hasNearby;
	private byte nearbyIndex = -1;

	private byte collectProgress;


	private byte[] entityActive;

	private short tickCounter;
	
	static int markerX;
	static int markerY;

	static int markedId = -1;

	public static byte scrollStep = 10;


	private int centerX;
	private int centerY;
	static boolean waitingForTouch;

	private StringUtil callback;
	private short callbackArg;


	private Image buffer;

	private int bufferWidth,bufferHeight;

	private boolean needsRedraw;

	private int cachedMinX,cachedMinY,cachedMaxX,cachedMaxY;

	private Graphics bufferGraphics;
	static final short[][] buttons = {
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
	static byte selectedButton;

	static byte buttonCount;

	public GameMap(EffectPlayer game, int width, int height) {
		this.screenWidth = 240;
		this.screenHeight = 320;
		resetView(0, 0);
		this.game = game;
	}


	public final void unload() {
		layerData = new byte[2][];

		clearAnimSlots();
		game.frameIndex = 0;

		game.releaseCloudData();
		game.releaseBirdData();
		game.releaseStarData();
		game.releasePillarData();

		GameMap self = this;

		entityTypes = null;
		self.entityPositions = null;

		self.entityActive = null;
		self.collectProgress = 0;
		self.hasNearby = false;

		self.nearbyIndex = -1;

		System.gc();
	}

	public final void loadParams(short[] params) {
		this.mapId = (byte) StringUtil.toInt(params[0]);
		this.name = StringUtil.toText(params[1]);
		this.basePath = StringUtil.toText(params[2]);
		this.eventType = (byte) StringUtil.toInt(params[3]);

		if(eventType==6) {
			if(Painter2.hasFlag(70)) {
				eventType = 0;
			}else {
				eventType = 4;
			}
		}
		
		this.actionIndex = (short) StringUtil.toInt(params[4]);

		this.level = (byte) StringUtil.toInt(params[5]);

		this.params = StringUtil.toShorts(params[6]);
		if(StringUtil.toText(params[7]).equals("null")) {
			this.tags = null;
		}else {
			this.tags = StringUtil.split(StringUtil.toText(params[7]), ",");
		}
	}

	public final void loadMap() {
		unload();
		GameMap self = this;

		self.buffer = null;
		self.needsRedraw = true;

		tileWidth = tileHeight = 16;
		self.bufferWidth = screenWidth - screenWidth % tileWidth + (tileWidth << 1);
		self.bufferHeight = screenHeight - screenHeight % tileHeight + (tileHeight << 1);
		self.buffer = Image.createImage(self.bufferWidth, self.bufferHeight);

		self.bufferGraphics = self.buffer.getGraphics();

		entities = null;

		centerX = screenWidth / 2;
		centerY = screenHeight / 2 + 20;

		GameMap self1 = this;
		loadLayer(self1.basePath + "b", 0);

		loadLayer(self1.basePath + "a", 1);

		String file = basePath;
		GameMap self2 = this;

		entities = null;

		self2.clearAnimSlots();
		
		entities = EffectPlayer.loadTable(file);

		initAnimSlots();

		updateEventState();
		byte id = mapId;
		GameMap self3 = this;

		loadEntities();
		if (self3.entityTypes != null) {
			self3.initCollected();
			self3.collectProgress = 0;

			self3.hasNearby = false;
			self3.nearbyIndex = -1;
		}
	}

	private void loadLayer(String file, int layer) {
		byte[] data;
		if ((data = Painter2.readResource(file)) == null) {
			layerData[layer] = null;
			layerNames[layer] = null;
			layerIds[layer] = null;
			return;
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);

		try {
			mapTiles[0] = Painter2.toUnsigned(dis.readByte());
			mapTiles[1] = Painter2.toUnsigned(dis.readByte());
			tileWidth = dis.readByte();
			tileHeight = dis.readByte();

			int size = mapTiles[0] * mapTiles[1];
			layerData[layer] = new byte[size];

			dis.read(layerData[layer]);

			short count = dis.readShort();

			layerNames[layer] = new String[count];
			layerIds[layer] = new short[count];

			for (int i = 0; i < count; i++) {
				byte[] buf = new byte[dis.readByte()];
				dis.read(buf);

				layerNames[layer][i] = new String(buf);
				layerIds[layer][i] = dis.readShort();
			}

			Painter2.registerLayer(layerNames[layer], layer + 1);

		} catch (Exception e) {
			System.out.println("map error:" + layer);
			e.printStackTrace();
		}
	}

	private void initAnimSlots() {
		if (entities == null) return;
		int count = 0;

		for (int i = 0; i < entities.length; i++) {
			int id = entities[i][0];


			int idx;
			if ((idx = findEntityIndex(id)) == 55) {
				count++;
			}
		}

		spriteFrames = new byte[count];
		for (int i = 0; i < spriteFrames.length; i++) {
			spriteFrames[i] = (byte) EffectPlayer.randomBelow(GameTables.zoneTable[0].length - 1);
		}

		frameTimers = new byte[count];

		animCursor = 0;
	}

	
	private void clearAnimSlots() {
		spriteFrames = null;
		frameTimers = null;
		animCursor = 0;
	}

	public final void paint(Graphics g) {

		if (layerData == null)
			return;
		

		if (overlayMode) {
			Graphics g2 = g;
			switch (overlayType) {
			case 0:
			case 1:
				return;
			case 2:
				game.drawIntro(g2, viewX, viewY, 2000);
				return;
			case 3:
				game.drawRepeatingBars(viewX, viewY, 2000);
				return;
			default:
				return;
			}
		}

		GameMap self = this;

		int viewLeft = viewX;

		int viewTop = viewY;

		int minCol = viewLeft / tileWidth;

		int minRow = viewTop / tileHeight;

		int maxCol = minCol + screenWidth / tileWidth + 1;

		int maxRow = minRow + screenHeight / tileHeight + 1;

		if (self.needsRedraw) {
			self.needsRedraw = false;
			self.drawTiles(self.bufferGraphics, minCol, minRow, maxCol, maxRow);
			self.cachedMinX = minCol;
			self.cachedMinY = minRow;
			self.cachedMaxX = maxCol;
			self.cachedMaxY = maxRow;
		}
		// only the newly exposed columns and rows are drawn into the wrapping buffer
		if (self.cachedMinX != minCol) {
			int fromCol;
			int toCol;
			if (self.cachedMinX < minCol) {
				fromCol = self.cachedMaxX + 1;
				toCol = maxCol;
			} else {
				fromCol = minCol;
				toCol = self.cachedMinX - 1;
			}
			self.drawTiles(self.bufferGraphics, fromCol, minRow, toCol, maxRow);
			self.cachedMinX = minCol;
			self.cachedMaxX = maxCol;
		}
		if (self.cachedMinY != minRow) {
			int fromRow;
			int toRow;
			if (self.cachedMinY < minRow) {
				fromRow = self.cachedMaxY + 1;
				toRow = maxRow;
			} else {
				fromRow = minRow;
				toRow = self.cachedMinY - 1;
			}
			self.drawTiles(self.bufferGraphics, minCol, fromRow, maxCol, toRow);
			self.cachedMinY = minRow;
			self.cachedMaxY = maxRow;
		}

		int posX = viewLeft % self.bufferWidth;
		int posY = viewTop % self.bufferHeight;
		int endX = (viewLeft + screenWidth) % self.bufferWidth;
		int endY = (viewTop + screenHeight) % self.bufferHeight;
		Graphics g2 = g;
		GameMap self2 = this;

		if (endX > posX) {
			if (endY > posY) {
				self2.drawClipped(g2, posX, posY, screenWidth, screenHeight, 0, 0);

			} else {
				self2.drawClipped(g2, posX, posY, screenWidth, screenHeight - endY, 0, 0);
				self2.drawClipped(g2, posX, 0, screenWidth, endY, 0, screenHeight - endY);
			}
		} else if (endY > posY) {
			self2.drawClipped(g2, posX, posY, screenWidth - endX, screenHeight, 0, 0);
			self2.drawClipped(g2, 0, posY, endX, screenHeight, screenWidth - endX, 0);
		} else {
			self2.drawClipped(g2, posX, posY, screenWidth - endX, screenHeight - endY, 0, 0);
			self2.drawClipped(g2, posX, 0, screenWidth - endX, endY, 0, screenHeight - endY);
			self2.drawClipped(g2, 0, posY, endX, screenHeight - endY, screenWidth - endX, 0);
			self2.drawClipped(g2, 0, 0, endX, endY, screenWidth - endX, screenHeight - endY);

		}
		GameMap self1 = this;
		GameMap self3 = this;

		if (mapId == 80) {
				Painter2.drawSprite(190, 0, 0, 20, (byte) 0, 30);
				Painter2.drawSprite(186, 39, 273, 36, (byte) 0, 30);
			if (ScriptLoader.buffer[48] == 1) {
				Painter2.drawSprite(187, 139, 273, 36, (byte) 0, 30);
			}
			if (ScriptLoader.buffer[97] == 1) {
				Painter2.drawSprite(188, 31, 180, 36, (byte) 0, 30);
			}
			

			byte[][] subRegions = { { 0, 0, 15, 21 }, { 15, 0, 12, 12 }, { 27, 0, 18, 18 }, { 45, 0, 18, 18 }, };
			GameMap self4 = self3;
			for (int i = 0; i < buttonCount; i++) {
				Painter2.drawSprite(189, buttons[i][0] - 6, buttons[i][1] + 6, subRegions[1], 36, (byte) 0, 30);
			}
			Painter2.drawSprite(189, buttons[selectedButton][0] - 8, buttons[selectedButton][1] + 10, subRegions[0], 36, (byte) 0, 30);
			if (hasButton((byte) 0)) {
				Painter2.drawSprite(189, buttons[selectedButton][0] - 9, buttons[selectedButton][1] - 14 - ((GameCanvas.animFrame % 4 < 2) ? 0 : 1), subRegions[2], 36, (byte) 0, 30);
			}
			if (hasButton((byte) 1)) {
				Painter2.drawSprite(189, buttons[selectedButton][0] + 14 + ((GameCanvas.animFrame % 4 < 2) ? 0 : 1), buttons[selectedButton][1] + 9, subRegions[3], 36, (byte) 0, 30);
			}
			if (hasButton((byte) 2)) {
				Painter2.drawSprite(189, buttons[selectedButton][0] - 9, buttons[selectedButton][1] + 32 + ((GameCanvas.animFrame % 4 < 2) ? 0 : 1), subRegions[2], 36, (byte) 2, 30);
			}
			if (hasButton((byte) 3)) {
				Painter2.drawSprite(189, buttons[selectedButton][0] - 32 - ((GameCanvas.animFrame % 4 < 2) ? 0 : 1), buttons[selectedButton][1] + 9, subRegions[3], 36, (byte) 1, 30);
			}
			if(ScriptLoader.buffer[63]==1) {
				buttons[7][2] = 8;
			}
			
			if(ScriptLoader.buffer[69]==1) {
				buttons[7][2] = 10;
				buttons[9][4] = 10;
			}
		}
		GameMap self5 = self1;
		if (entities != null) {
			for (int i = 0; i < entities.length; i++) {
				short entityId = entities[i][0];
				short entityX = entities[i][1];
				short entityY = entities[i][2];
				byte direction = (byte) entities[i][3];

				int entityTypeIndex;
				if ((entityTypeIndex = self5.findEntityIndex(entityId)) != -1) {
					short offsetX = self5.entityTable[entityTypeIndex][2];
					short offsetY = self5.entityTable[entityTypeIndex][3];
					short spriteIndex = self5.entityTable[entityTypeIndex][1];

					short zIndex = entityTable[entityTypeIndex][6];

					short sortY = entityY;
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
						Painter2.drawSprite((short) 148, GameTables.rewardTable, GameTables.limitTable, 
								entityX + offsetX, entityY + offsetY, 
								entityTypeIndex - 3, false, 
								sortY);
						break;


					case 35:
						Painter2.drawSprite(spriteIndex, GameTables.colorTable, GameTables.paletteTable, 
								entityX + offsetX, entityY + offsetY, 
								GameCanvas.animFrame % 9 / 3, false, sortY);
						break;

					case 55:
						if (self5.frameTimers[self5.animCursor] <= 0) {
							self5.frameTimers[self5.animCursor] = GameTables.zoneTable[0][self5.spriteFrames[self5.animCursor]][2];
						}

						Painter2.drawSprite(179, 
								entityX + offsetX + (byte) -GameTables.zoneTable[0][self5.spriteFrames[self5.animCursor]][3] + 8,
								entityY + offsetY + (byte) -GameTables.zoneTable[0][self5.spriteFrames[self5.animCursor]][5],
								GameTables.bonusTable[self5.spriteFrames[self5.animCursor]], 36, (byte) 0, sortY);

						self5.frameTimers[self5.animCursor]--;
						if (self5.frameTimers[self5.animCursor] <= 0)
							self5.spriteFrames[self5.animCursor]++;

						if (self5.spriteFrames[self5.animCursor] >= GameTables.zoneTable[0].length)
							self5.spriteFrames[self5.animCursor] = 0;

						if (++self5.animCursor >= self5.spriteFrames.length) {
							self5.animCursor = 0;
						}
						break;

					case 56:
						byte[][] subSizes = { { 28, 7 }, { 17, 11 }, { 0, 17 }, };

						byte[][] drawOffsets = { { 5, -3 }, { 3, -2 }, { 0, 0 }, };

						byte frameIdx = (byte) (GameCanvas.animFrame % 9 / 3);
						Painter2.drawSprite(spriteIndex, 
								entityX + offsetX + drawOffsets[frameIdx][0], 
								entityY + offsetY + drawOffsets[frameIdx][1], 
								subSizes[frameIdx][0], 0, subSizes[frameIdx][1], 21, 
								36, direction, 
								sortY);
						break;

					case 57:
					case 58:

						Painter2.drawSprite(spriteIndex, entityX + offsetX, entityY + offsetY, 
								GameCanvas.animFrame % 9 / 3 * 18, 0, 18, 14, 
								36, direction, sortY);
						break;

					default:
						Painter2.drawSprite(spriteIndex, entityX + offsetX, entityY + offsetY, 
								36, direction, sortY);
						break;
					}
				}
			}
		}
		Graphics g3 = g;
		GameMap self6 = this;
		switch (eventType) {
		case 1:
			game.updateClouds(4998);
			game.updateSparks();
			break;

		case 2:
			game.updateBirds(4998);
			break;

		case 3:
			game.drawScrollingStrip(viewX, 96, 20);
			break;

		case 4:
			game.updateStars(4998);
			game.tickStarChime();
			break;

		case 5:
			game.updatePillars(30);
			break;

		case 7:	
			game.drawIntro(g3, viewX, viewY, 20);
			break;

		case 8:
			game.drawRepeatingBars(viewX, viewY, 20);
			break;

		}

		GameMap self7 = self6;

		if (entityActive != null) {
			for (int i = 0; i < self7.entityActive.length; i++) {
				if (self7.entityActive[i] != 0) {
					short x = self7.entityPositions[i][0];
					short y = self7.entityPositions[i][1];
					byte index = self7.entityTypes[i];

					Painter2.drawSprite(143, x - 2, y, index * 19, 0, 19, 19, 36, (byte) 0, 30 + self7.entityPositions[i][1]);

					if ((GameCanvas.animFrame + index) % 6 == 0) {
						EffectManager.addEffect(x + 8, y - 8, 29, 0,
								30 + self7.entityPositions[i][1]);
					}
				}
			}

			if (self7.hasNearby) {
				if (GameCanvas.autoSave) {
					GameCanvas.drawFramedBox((short) 257, game.canvas.spriteRects, 
							viewX + screenWidth / 2 - 85, 
							viewY + screenHeight / 2 + 20 - 50, 
							170, 50, 0x426B74, 9000);

					Painter2.drawText((byte) 4, "\u91C7\u96C6\u4E2D", viewX + screenWidth / 2, 
							viewY + screenHeight / 2 + 20 - 50 + 15, 

							33, 0xC9FFFF, 9000);

					GameCanvas.drawProgressBar(viewX + 43, viewY + 160, 
							self7.collectProgress, 50, 9000);

					if (++self7.collectProgress == 50) {
						self7.collectProgress = 0;

						byte idx = self7.nearbyIndex;
						GameMap self8 = self7;
						if (self7.entityActive != null) {
							int savedIndex = self8.findSavedIndex();

							byte[] saveData;
							(saveData = (byte[]) EffectPlayer.queue
									.elementAt(savedIndex))[idx] = 0;

							EffectPlayer.queue.setElementAt(saveData, savedIndex);

							self8.entityActive[idx] = 0;

							int amount;
							if (self8.entityTypes[idx] < 3) {
								amount = EffectPlayer.randomRange(2, 3);
							} else {
								amount = 1;
							}

							EffectPlayer.addItem(amount, self8.entityTypes[idx], 
									(byte) 2);

							GameCanvas.showText(new String[] { "\u83b7\u5f97#B"
									+ GameTables.labelTable[self8.entityTypes[idx]] + "#A"
									+ "X" + amount,

							});
						}
					}
				} else {
					Painter2.drawSprite(32, 
							self7.entityPositions[self7.nearbyIndex][0] - 14, 
							self7.entityPositions[self7.nearbyIndex][1] - 20, 
							0,
							GameCanvas.animFrame % 2 == 0 ? 0 : 25, 41, 
							GameCanvas.animFrame % 2 == 0 ? 25 : 16, 36, (byte) 0, 30 + self7.entityPositions[self7.nearbyIndex][1]);
					self7.collectProgress = 0;
				}
			}
		}

		if (markedId == -1 || mapId != markedId) {
			return;
		}
		Painter2.drawSprite(191, 1 + markerX, markerY, GameCanvas.animFrame % 6 / 2 * 17, 0, 17, 32, 36, (byte) 0, markerY + 30 + 1);
	}

	final void updateEventState() {
		game.frameIndex = 0;
		switch (eventType) {
			case 1:
				break;

			case 2:
				break;

			case 3:
				game.mapWidth = 0;
				break;

			case 4:
				break;

			case 5:
				break;

			case 6:
				if(eventType==6) {
					if(Painter2.hasFlag(70)) {
						eventType = 0;
					}else {
						eventType = 4;
					}
				}
				break;
		}
	}

	private void loadEntities() {
		short[][] data = EffectPlayer.loadTable("h" + mapId);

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


	private void initCollected() {
		if (entityTypes == null)
			return;

		entityActive = new byte[entityTypes.length];

		int index;
		if ((index = findSavedIndex()) == -1) {
			byte[] saveData = new byte[entityTypes.length + 2];
			for (int i = 0; i < saveData.length; i++) {
				if (i < entityTypes.length) {
					if(EffectPlayer.pendingScene==0x53) {
						entityActive[i] = 0;
					}else {
						entityActive[i] = 1;
					}
					saveData[i] = entityActive[i];
				} else if (i != saveData.length - 2) {
					tickCounter = 0;
				}
			}

			EffectPlayer.history.addElement(new Integer(mapId));
			EffectPlayer.queue.addElement(saveData);
		} else {
			byte[] saveData = (byte[]) EffectPlayer.queue.elementAt(index);
			for (int i = 0; i < entityActive.length; i++) {
				if(EffectPlayer.pendingScene==0x53) {
					entityActive[i] = 0;
				}else {
					entityActive[i] = saveData[i];
				}
				
			}
			tickCounter = (short) saveData[entityActive.length + 1];
		}
	}

	private int findSavedIndex() {
		if (EffectPlayer.history.isEmpty())
			return -1;
		for (int i = 0; i < EffectPlayer.history.size(); i++) {
			byte id = ((Integer) EffectPlayer.history.elementAt(i)).byteValue();
			if (mapId == id) {
				return i;
			}
		}
		return -1;
	}

	private void markAllCollected() {
		int savedIndex = findSavedIndex();
		byte[] saveData = (byte[]) EffectPlayer.queue.elementAt(savedIndex);
		for (int i = 0; i < entityActive.length; i++) {
			entityActive[i] = 1;
			saveData[i] = 1;
		}
		EffectPlayer.queue.setElementAt(saveData, savedIndex);
	}

	public final void update() {
		GameMap self = this;

		for (int i = 0; i < EffectPlayer.history.size(); i++) {
			byte id;

			if ((id = ((Integer) EffectPlayer.history.elementAt(i)).byteValue()) != mapId) {
				byte[] data = (byte[]) EffectPlayer.queue.elementAt(i);
				boolean expired = data[data.length - 1] + self.tickCounter == 4999;

				if (expired) {
					EffectPlayer.history.removeElementAt(i);
					EffectPlayer.queue.removeElementAt(i);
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
				int idx = i;
				boolean nearby = false;
				GameMap self1 = self;
				int playerX = EffectPlayer.npcs[EffectPlayer.currentIndex].posX;
				int playerY = EffectPlayer.npcs[EffectPlayer.currentIndex].posY;
				switch (EffectPlayer.npcs[EffectPlayer.currentIndex].direction) {
				case 0:
					playerX += 8;
					playerY -= 24;
					break;
				case 1:
					playerX += 24;
					playerY -= 8;
					break;
				case 2:
					playerX += 8;
					playerY += 8;
					break;
				case 3:
					playerX -= 8;
					playerY -= 8;
					break;
				default:
					break;
				}

				if (Painter2.overlaps(playerX, playerY, 0, 0, 
						self1.entityPositions[idx][0], self1.entityPositions[idx][1], 16, 16)) {
					self1.hasNearby = nearby = true;
					self1.nearbyIndex = (byte) idx;
				}
				if (nearby)
					break;
			}
		}

		if (++self.tickCounter == 5000) {
			self.markAllCollected();
			self.tickCounter = 0;
		}
	}

	public final void reset() {
		GameMap self = this;
		self.markAllCollected();
		self.tickCounter = 0;
	}

	public final int findEntityAt(int col, int row) {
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

	public static void resetView(int x, int y) {
		viewX = 0;
		viewY = 0;
	}

	public final int clampX(int x) {
		short left;
		short half;
		short width;
		return width = (short) Math.min(half = (short) Math.max(left = (short) (x - centerX), 0),
				mapTiles[0] * tileWidth - screenWidth);
	}

	public final int clampY(int y) {
		short top;
		short half;
		short height;
		return height = (short) Math.min(half = (short) Math.max(top = (short) (y - centerY), 0),
				mapTiles[1] * tileHeight - screenHeight);
	}

	public final void moveView(int targetX, int targetY) {

		if (Math.abs(targetX - viewX - centerX) > scrollStep) {
			if (targetX - viewX - centerX >= scrollStep) {
				viewX += scrollStep;
			} else {
				viewX -= scrollStep;
			}
		} else {
			viewX = (short) (targetX - centerX);
		}
		viewX = (short) Math.min(viewX = (short) Math.max(viewX, 0), 
				mapTiles[0] * tileWidth - screenWidth);
		if (Math.abs(targetY - viewY - centerY) > scrollStep) {
			if (targetY - viewY - centerY >= scrollStep) {
				viewY += scrollStep;
			} else {
				viewY -= scrollStep;
			}
		} else {
			viewY = (short) (targetY - centerY);
		}
		viewY = (short) Math.min(viewY = (short) Math.max(viewY, 0), 
				mapTiles[1] * tileHeight - screenHeight);

		if (waitingForTouch) {
			int ty = targetY;
			int tx = targetX;
			GameMap self = this;
			short tcx;
			short d1;
			short minX = (short) Math.min(tcx = (short) Math.max(d1 = (short) (tx - self.centerX), 0), 
					mapTiles[0] * tileWidth - screenWidth);
			short d2;
			short tcy;
			short minY = (short) Math.min(tcy = (short) Math.max(d2 = (short) (ty - self.centerY), 0), 
					mapTiles[1] * tileHeight - screenHeight);

			if ((Math.abs(viewX - minX) < 6 && Math.abs(viewY - minY) < 6)) {
				waitingForTouch = false;
				GameMap self1 = this;
				self1.callback.invoke((int) self1.callbackArg);
				self1.callback = null;
			}
		}
	}

	public final void setCallback(StringUtil cb, short arg) {
		this.callback = cb;
		this.callbackArg = arg;
	}

	public final boolean isWalkable(int x, int y) {
		if (layerData == null) {
			return true;
		}
		if (x < 0 || x > mapTiles[0] * tileHeight) {
			return false;
		}
		if (y < 0 || y > mapTiles[1] * tileHeight) {
			return false;
		}
		if (layerData[1] != null && tileAt(x, y, 1) == -1) {
			return false;
		}
		byte idx;

		if (layerData[1] != null && Painter2.isPassable(layerIds[1][(idx = tileAt(x, y, 1)) & 0x3F], (byte) 0xf)) {

			if (layerData[0] == null) {
				return true;
			}
			if (tileAt(x, y, 0) == -1) {
				return true;
			}
			if (Painter2.isPassable(layerIds[0][(idx = tileAt(x, y, 0)) & 0x3F],
					(byte) 0xf)) {
				return true;
			}
		}
		return false;
	}

	private static byte tileAt(int px, int py, int layer) {
		int col;

		int index;
		if ((index = (col = px / tileWidth) * mapTiles[1] + py / tileHeight) >= 0 && index < layerData[layer].length) {
			return layerData[layer][index];
		}
		return -1;
	}

	public final void handleAction() {
		switch (ActionTable.iconIds[actionIndex]) {
		case 0:
			Painter2.startAction(0);
			break;

		}
	}

	private int findEntityIndex(int id) {
		for (int i = 0; i < entityTable.length; i++) {
			if (entityTable[i][0] == id) {
				return i;
			}
		}
		return -1;
	}

	public final int findEntityHit(int x, int y) {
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

	private void drawClipped(Graphics g, int srcX, int srcY, int w, int h, int dstX, int dstY) {
		int offY = EffectPlayer.scrollOffset();
		g.setClip(dstX, dstY, w, h);
		g.drawImage(buffer, dstX - srcX, dstY - srcY + offY, 20);
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	private void drawTiles(Graphics g, int startCol, int startRow, int endCol, int endRow) {
		int screenY = startRow * tileHeight % bufferHeight;
		for (int row = startRow; row <= endRow; row++) {
			int screenX = startCol * tileWidth % bufferWidth;
			for (int col = startCol; col <= endCol; col++) {
				if (layerData[1] != null) {
					byte tile = tileAt(col * tileWidth, row * tileHeight, 1);
					byte val = tile;
					byte val2 = tile;
					int idx = val2 & 0x3F;
					tile = val;
					int flip = val >> 6 & 3;
					if ((byte) tile != -1) {
						g.setClip(screenX, screenY, tileWidth, tileHeight);
						
						Painter2.drawTile(g, idx + 1000 * 2, screenX, screenY, 0, 0, 
								tileWidth, tileHeight, 0x14, flip);
						g.setClip(viewX, viewY, 240, 350);
					}else {
						g.setClip(screenX, screenY, tileWidth, tileHeight);
						g.setColor(0);
						g.fillRect(screenX, screenY, tileWidth, tileHeight);
						g.setClip(viewX, viewY, 240, 350);
					}
				}

				if (layerData[0] != null) {
					byte tile = tileAt(col * tileWidth, row * tileHeight, 0);
					byte val = tile;
					byte val2 = tile;
					int idx = val2 & 0x3F;
					tile = val;
					int flip = val >> 6 & 3;
					if ((byte) tile != -1) {
						g.setClip(screenX, screenY, tileWidth, tileHeight);
						Painter2.drawTile(g, idx + 1000 * 1, screenX, screenY, 0, 0, 
								tileWidth, tileHeight, 0x14, flip);
						g.setClip(viewX, viewY, 240, 350);
					}
				}
				
				if ((screenX += tileWidth) >= bufferWidth) {
					screenX -= bufferWidth;
				}
			}
			if ((screenY += tileHeight) >= bufferHeight) {
				screenY -= bufferHeight;
			}
		}
	}

	private static boolean hasButton(byte i) {

		if (buttons[selectedButton][i + 2] != -1) {
			return true;
		}
		return false;

	}

	public final void onKey(int code) {
		switch (code) {
		case -4:
		case 54:
			if (hasButton((byte) 1)) {
				selectedButton = (byte) buttons[selectedButton][3];
			}

			break;
		case -3:
		case 52:
			if (hasButton((byte) 3)) {
				selectedButton = (byte) buttons[selectedButton][5];
			}

			break;
		case -2:
		case 56:
			if (hasButton((byte) 2)) {
				selectedButton = (byte) buttons[selectedButton][4];
			}

			break;
		case -1:
		case 50:
			if (hasButton((byte) 0)) {
				selectedButton = (byte) buttons[selectedButton][2];
			}

			break;
		case -5:
		case 53:

			EffectPlayer.setWarp(buttons[selectedButton][7], buttons[selectedButton][8], buttons[selectedButton][9], true);
			EffectPlayer.requestScene(buttons[selectedButton][6]);
			if (selectedButton == 11) {
				EffectPlayer.menuChoice = SoundPlayer.defaultVolume;
			}
			break;
		}
	}

}
