/*
 * Runs one map character: its position, movement, animation and drawing. Pending changes queued by
 * setStates, setDir and changeSpeed take effect only when the pixel position lines up with the
 * anchor tile (x == ax, y == ay + 1), so a tile is never left half-walked. Each tick, run settles
 * scripted step or walk-to-point goals, move applies pending values, advances pixels and the frame
 * index from GameData tables, and autoMove applies wander or patrol logic. paint then draws the
 * chosen frame. finish reports to the Event registered by sender, so sender must come first.
 */
import javax.microedition.lcdui.Canvas;

public class GameSprite {
	/**
	 * Drawing offsets added to x and y in paint and in the shadow call; posY lifts the image four
	 * pixels.
	 */
	public static final byte posX = (byte) 0;
	public static final byte posY = (byte) -4;
	
	GameEngine engine;
	
	int frequency;		//帧率（每动几次换一帧）
	int fIndex;		//帧计数器
	int  speed;   	//速度
	int nextSpeed;		//下一个速度
	/**
	 * Recomputed in every move as GameMap.tileWidth / speed, so a larger speed value gives smaller
	 * pixel steps; speed 4 crosses a tile in four steps.
	 */
	int STEP;                   //每一步的长度,由速度决定
	int  faceDir;   		// 面朝方向：#PathDir;
	int  nextFaceDir;	// 下一个面朝方向
	
	int x;         	//屏幕坐标
	int y;         	//屏幕坐标
	int dir;       		//移动方向：#PathDir;
	int nextDir;		//下一个移动方向
	/**
	 * Reset to 0 at the start of move and set to x and y at its end.
	 */
	int sx;			//绘屏幕上
	int sy;			//绘屏幕上
	int high;			//在双层地图中的层层
	short w = 16;		       //宽
	short h = 16;			//高
	int mx = 0, my = 0;                
	byte curStates;           //走状态：#StateValues
	byte nextStates;		//下一个状态
	byte curIndex;           //当前帧号
	int index;		//动作序列的决定帧
	int[][] posGroup;
	
	byte isMotion;              //自动移动的时候
	int scriptVar = -1;
	byte frameNo;                  //总帧
	short imgIndex;		//图片索引
	boolean isPass;					//能否穿墙
	int ID;                             //角色ID
	String name;			//精灵名字
	int modle;			
	boolean visible = true;         //是否显示
	boolean isDrawShandow;    //是否画影子
	byte adjustX;
	byte adjustY;
	byte frameTimes = 0;	  //默认停留
	byte trans;                  
	
	short[][] runXY;       	//巡逻轨迹	
	byte taskType;			//任务状态,对话的类型
	public static final byte ST_STOP = (byte) -1;
	public static final byte ST_MOVE = (byte) -2;
	public static final byte ST_STOPDOWN = (byte) 0;
	public static final byte ST_STOPUP = (byte) 1;
	public static final byte ST_STOPLEFT = (byte) 2;
	public static final byte ST_MOVEDOWN = (byte) 3;
	public static final byte ST_MOVEUP = (byte) 4;
	public static final byte ST_MOVELEFT = (byte) 5;
	public static final byte ST_INCURE = (byte) 6;
	public static final byte ST_DEAD  = (byte) 7;
	public static final byte ST_MAGIC1  = (byte) 8;
	public static final byte ST_MAGIC2  = (byte) 9;
	public static final byte ST_WAKEUP  = (byte) 10;
	public static final byte ST_HIDE  = (byte) 11;
	public static final byte ST_HIDESLEEP  = (byte) 12;
	public static final byte ST_SLEEP  = (byte) 13;

	public static final byte M_CURINDEX = (byte) 0;  	//图片索引
	public static final byte M_TRANS = (byte) 1;              //镜像
	public static final byte M_FRAMETIMES = (byte) 2;  	//帧停留次数    
	public static final byte M_ADJUSTX = (byte) 3;  	    	//X坐标矫正    
	public static final byte M_ADJUSTXDGX = (byte)4;  //X坐标矫正     逆向矫正
	public static final byte M_ADJUSTY = (byte) 5;  	    //Y坐标矫正    
	public static final byte M_ADJUSTYDGX = (byte) 6;
	
	public static final byte DIR_UP = 0;                    /* 上 移动时的转角#*/
	public static final byte DIR_RIGHT = 1;               /* 右 移动时的转角#*/
	public static final byte DIR_DOWN = 2;               /* 下 移动时的转角#*/
	public static final byte DIR_LEFT = 3;               /* 左 移动时的转角#*/
	
	short posIndex;    //出生位置
	
	public GameSprite(GameEngine eg, int id) {
		// The id is narrowed to byte, so 200 is stored as -56.
		ID = (byte) id;
		engine = eg;
	}
	
	/**
	 * {name,isVisible,isMotion,isPass,isDrawShandow,taskType,posIndex}
	 */ 
	public void init(short[] dat) {
		// Reads dat[0] to dat[6], then endInit uses posIndex to load the position record.
		name = Event.getString(dat[0]);
		visible = Event.getBool(dat[1]);
		isMotion = (byte)Event.getInt(dat[2]);
		isPass = Event.getBool(dat[3]);
		isDrawShandow = Event.getBool(dat[4]);
		taskType = (byte)dat[5];
		posIndex = dat[6];
		endInit();
	}

	public void endInit() {
		curStates = ST_STOP;
		nextStates = curStates;
		index = 0;
		frameNo = 8;
		frameTimes = 0;
		fIndex = 0;
		runStep = 0;
		runXY = null;
		speed = 4;
		nextSpeed = 4;
		frequency = 1;
		// The position record holds model in pos[0], x in pos[1], y terms in pos[2] and pos[4],
		// and direction in pos[5].
		short[] pos = Event.getArray(posIndex);
		modle = (byte) pos[0];
		
		// Models below 60 load image "s" plus the model; others load "f" plus model minus 60, so
		// model 63 loads "f3".
		if (modle < 60) {
			imgIndex = engine.getImageIndex("s" + modle);
		} else {
			imgIndex = engine.getImageIndex("f" + (modle- 60));
		}
		if (imgIndex == -1) {
			System.out.println("not find the Sprite`s imageIndex!!");
		}
		
		x = pos[1];
		// pos[2] = 100 and pos[4] = 32 give y = 84.
		y = pos[2] - pos[4] + 16;
		dir = nextDir = pos[5];
		nextFaceDir = faceDir = dir;
		setAXY();
		// setStates only queues ST_INCURE; move applies it on the first full-tile tick.
		if ((modle == 36 || modle == 37) && isPass) {
		    setStates(ST_INCURE);
		}
	}
	
	//根据怪物id对某些数据做修改
	private void initDataChange() {
		// Model 35 plays a single frame; models 36, 37 and 42 only restart the sequence.
		switch(modle) {
			case 35:		//吴雪妹--治疗
				index = 0;
				frameNo = 1;
			break;
			case 36:        //治疗父老
			case 37:		//中毒村民
			case 42:		//迷魂雾
				index = 0;
			break;
		}
	}
	
		/**
		 * The anchor is the tile the sprite stands on or is walking to; ay is kept one less than
		 * y, so alignment is tested as y == ay + 1.
		 */
		public void setAXY() {
		    //人物的定位点
			ax = x;
			ay = y - 1;
		}
		
		/**
		 * Input is ignored during scripted walks, steps or actions, or while Script.isUserCtrl is
		 * false. Keys queue ST_MOVE and store toDir; the direction itself is set through
		 * moveCorrect on the next full tile, and only for the sprite whose ID equals
		 * engine.spriteIndex.
		 */
		public void ctrl(int keyCode) {
			if(autoMove || isAction || isStep)
				return ;
			
			if(!Script.isUserCtrl)
			    return;
			
			switch(keyCode) {
			case MyGameCanvas.KEY_RIGHT:
			case Canvas.KEY_NUM6:
			    setStates(ST_MOVE);
				toDir = DIR_RIGHT;
				resetKey();
			break;
			case MyGameCanvas.KEY_LEFT:
			case Canvas.KEY_NUM4:
			    setStates(ST_MOVE);
				toDir = DIR_LEFT;
				resetKey();
			break;
			case MyGameCanvas.KEY_DOWN:
			case Canvas.KEY_NUM8:
			    setStates(ST_MOVE);
				toDir = DIR_DOWN;
				resetKey();
			break;
			case MyGameCanvas.KEY_UP:
			case Canvas.KEY_NUM2:
			    setStates(ST_MOVE);
				toDir = DIR_UP;
				resetKey();
			break;
			}
		}
		
		/**
		 * Clearing the release flag keeps the walk going; the frame index is reset only when the
		 * sprite is standing, so walking starts at frame 0.
		 */
		public void resetKey() {
			keyIsRelease = false;
			if (curStates == ST_STOP) {
				index = 0;
			}
		}

		public void ctrlRelease() {
			if(!Script.isUserCtrl)
			    return;
			// move stops the sprite only when it reaches a full tile, so releasing a key mid-tile
			// still completes that tile.
			keyIsRelease = true;
		}

		/**
		 * Returns column quality of row index in the motion table for state st. Models 60 and up,
		 * or models with no table, give 0. A state with no row set falls back to state 0 and wraps
		 * index by its length; otherwise index is used unwrapped and must stay below that state's
		 * row count.
		 */
		private byte getMotinVaule(byte st, byte quality) {
			if(modle >= 60 || GameData.spriteMotionData[modle] == null) {
				return 0;
			}
			if(GameData.spriteMotionData[modle][st] == null) {
				return GameData.spriteMotionData[modle][0][index % GameData.spriteMotionData[modle][0].length][quality];
			}
			return GameData.spriteMotionData[modle][st][index][quality];
		}

		private void setMotionVaules(byte states, boolean mir) {
			/** 敌怪的匀速帧调整*/
			if (modle >= 60) {
				// Enemy models ignore the tables and cycle curIndex 0 to 7, one step per call.
				if (++curIndex >= 8) {
					curIndex = 0;
				}
			} else {
				curIndex = getMotinVaule(states, M_CURINDEX);
			}
			
			// Facing right reuses the left-facing frames with trans flipped, so a table value of 0
			// becomes 1.
			trans = (byte) (mir ? (getMotinVaule(states, M_TRANS) ^ 1)
					: getMotinVaule(states, M_TRANS));
			adjustX = (byte) (-1 * getMotinVaule(states, mir ? M_ADJUSTXDGX : M_ADJUSTX));
			adjustY = (byte) (-1 * getMotinVaule(states, M_ADJUSTY));
			// frameTimes reloads only when it has run out, so each frame is held for its table
			// count of ticks.
			if (frameTimes <= 0) {
				frameTimes = getMotinVaule(states, M_FRAMETIMES);
			}
			
			
		}
		public void run() {
			// A step run ends only when the step count is spent and the sprite is tile-aligned;
			// then it stops, faces its facing direction, and reports finish.
			if(isStep) {
				if(steps == 0 && x == ax && y == ay+1) {
					setStates(ST_STOP);
					isStep = false;
					nextDir = faceDir;
					finish();
				}
			} else if(autoMove) {
				// x is settled before y: walking from (0,0) to (32,16) goes right until x is 32,
				// then down.
				if(x < toX) {
					setDir(DIR_RIGHT);
				} else if(x > toX) {
					setDir(DIR_LEFT);
				} else if (y < toY) {
					setDir(DIR_DOWN);
				} else if (y > toY) {
					setDir(DIR_UP);
				} else {
				    setStates(ST_STOP);
					autoMove = false;
					finish();
				}
			}
			move();
		}	
		
		public void move() {
			high = 0;
			sx = 0;
			sy = 0;
			// Full-tile means the pixel position matches the anchor; pending state, direction and
			// speed are applied only then.
			isFullTile = x == ax && y == ay + 1;	
			
			
			if(isFullTile) {
				// A released key stops a player walk only at a tile boundary and never during
				// scripted walks or steps.
				if(curStates == ST_MOVE && keyIsRelease && !autoMove && !isStep) {           //释放键盘
					setStates(ST_STOP);
					keyIsRelease = false;
					index = 0;
				}
				// Changing state restarts the animation at index 0 with a fresh frame hold.
				if(curStates != nextStates) {          //满格走下一步状态
					curStates = nextStates;
					frameTimes = 0;
					index = 0;
				}
				if(Script.isUserCtrl && curStates == ST_MOVE && ID == engine.spriteIndex )
					 setDir(moveCorrect(toDir));           //走矫正
				dir = nextDir;
				faceDir = nextFaceDir;
				speed = nextSpeed;
				
			}
			
			 // Integer division: speed 16 gives tileWidth / 16 pixels per step.
			 STEP = GameMap.tileWidth / speed;
			 
			switch (curStates) {
			case ST_STOP:
				//方向调整
				switch (faceDir) {
				case DIR_UP:
					setMotionVaules(ST_STOPUP, false);
					break;
				case DIR_DOWN:
					setMotionVaules(ST_STOPDOWN, false);
					break;
				case DIR_LEFT:
					setMotionVaules(ST_STOPLEFT, false);
					break;
				case DIR_RIGHT:
					setMotionVaules(ST_STOPLEFT, true);
					break;
				}
			
				// Clearing the release flag here stops a release made while standing from cutting
				// off the next walk.
				keyIsRelease = false;							
				frameTimes--;
				
				if(frameTimes <= 0) { index++; }
				
				// For table models, index wraps to 0 when it reaches the row count of state 0.
				if(modle < 60 && index == ((GameData.spriteMotionData[modle] == null)? 0: GameData.spriteMotionData[modle][0].length)) {
					index = 0;
					frameTimes = 0;
				}
			break;
			case ST_MOVE:
				//方向调整
				switch (faceDir) {
				case DIR_UP:
					setMotionVaules(ST_MOVEUP, false);
					break;
				case DIR_DOWN:
					setMotionVaules(ST_MOVEDOWN, false);
					break;
				case DIR_LEFT:
					setMotionVaules(ST_MOVELEFT, false);
					break;
				case DIR_RIGHT:
					setMotionVaules(ST_MOVELEFT, true);
					break;
				}
					
				// Unit direction: right (1,0), left (-1,0), down (0,1), up (0,-1).
				mx = dir == DIR_RIGHT? 1: (dir == DIR_LEFT? -1: 0);
				my = dir == DIR_DOWN? 1: (dir == DIR_UP? -1: 0);
				//走格子矫正
				if(isFullTile) {
				    roleMove(mx * GameMap.tileWidth, my * GameMap.tileWidth);
					if(steps > 0) { steps--; }
				}
				// Pixels advance only when fIndex is 0, once per frequency ticks: frequency 5
				// moves on one call in five.
				if (canPass && fIndex == 0) {
					x += mx * STEP;
					y += my * STEP;
				}
				//帧率控制
				fIndex++;
				if(fIndex >= frequency) {
					fIndex = 0;
					frameTimes--;
					if(frameTimes <= 0) { index++; }
					// The walk cycle wraps at frameNo, which endInit sets to 8.
					if(index == frameNo ) {				//判断步行图片边界
						index = 0;
						frameTimes = 0;
					}
				}
			break;
			case ST_MAGIC1:
			case ST_MAGIC2:
			// Other states play the motion row for curStates, one index per tick with no frame
			// hold.
			default:
				//方向调整
				setMotionVaules(curStates, faceDir == DIR_RIGHT);
				//索引步进
				if(modle < 60 && ++index >= ((GameData.spriteMotionData[modle] == null)? 0: GameData.spriteMotionData[modle][curStates].length)) {
					index = 0;
					if (isAction) {
						finish();
						isAction = false;
					}
				}
			}
			
			sx += x;
			sy += y;
			// Wander and patrol logic runs after this tick's movement.
			autoMove();
		}
		
		/**
		 * Number of decision rounds a wandering sprite spends walking or standing before it
		 * chooses again.
		 */
		static byte actFrequency = 3;
		byte runStep;
		
		/**
		 * Mode 1 wanders: decisions happen only when the frame index is back at 0. A walk
		 * continues for turn rounds, then the sprite stands for actFrequency rounds, then
		 * setRndStates picks again. Mode 2 patrols the runXY points, set by setRunXY, in order.
		 */
		void autoMove()
		{
		    if(isMotion == 0)
		        return;
		    switch(isMotion)
		    {
		        case 1:
		            if(index == 0)
		            {
		                speed = 8;
		                nextSpeed = 8;
		                frequency = 1;
		                switch(curStates)
		                {
		                    case ST_MOVE:
		                        if(turn > 0)
		                        {
		                            turn --;
		                            setStates(ST_MOVE);
		                            break;
		                        }
		                        setStates(ST_STOP);
		                        turn = actFrequency;
		                    break;
		                    case ST_STOP:
		                        if(turn > 0)
		                        {
		                            turn --;
		                            break;
		                        }
		                        setRndStates();
		                        // A new walk lasts one extra round and a new stop lasts
		                        // actFrequency rounds.
		                        turn = nextStates == ST_MOVE ? (byte) 1 : actFrequency;
		                    break;
		                }
		            }
		            break;
		        case 2:
		            // Patrol targets go through the same horizontal-first choice as run.
		            toX = runXY[runStep][0];
			        toY = runXY[runStep][1];
			        
			        if(x < toX) {
						setDir(DIR_RIGHT);
					} else if(x > toX) {
						setDir(DIR_LEFT);
					} else if (y < toY) {
						setDir(DIR_DOWN);
					} else if (y > toY) {
						setDir(DIR_UP);
					} else {
						setStates(ST_STOP);
						// Reaching a point moves to the next one cyclically: with three points,
						// index 2 wraps to 0.
						runStep = (byte) ((runStep + 1) % runXY.length);
					}
					if(curStates != ST_MOVE)
						setStates(ST_MOVE);
		            break;
		    }
		}
		
		void setRndStates()
		{
		    // Picks a direction and a state through engine.nextInt; a chosen walk is replaced by a
		    // stop if the tile ahead of the anchor is blocked.
		    byte[] rndDir = {DIR_UP, DIR_DOWN, DIR_LEFT, DIR_RIGHT};
		    byte[] rndStates = {ST_STOP, ST_MOVE, ST_MOVE, ST_MOVE};
			setDir(rndDir[engine.nextInt(rndDir.length-1)]);
			byte dx = nextDir == DIR_RIGHT? ( byte ) 1: (nextDir == DIR_LEFT? (byte)-1: (byte)0);
		    byte dy = nextDir == DIR_DOWN? ( byte ) 1: (nextDir == DIR_UP? ( byte ) -1: ( byte ) 0);
		    // These locals hide the toX and toY fields, so the walk-to-point target is left
		    // untouched.
		    int toX = ax + dx * GameMap.tileWidth;
		    int toY = ay + dy * GameMap.tileHight;
			setStates(rndStates[engine.nextInt(rndStates.length-1)]);
			
			if(nextStates == ST_MOVE && !canRun(toX, toY))
			    setStates(ST_STOP);
		}
		
		public void paint() {
				// Nothing is drawn while hidden or when the image lookup failed in endInit or
				// changeModle.
				if (!visible || imgIndex == -1) {
				    return;
				}
				if(isDrawShandow) {engine.drawShandow(x + posX + 8, y + posY - 4 + 4, 16, 8, 0, y + 30);}      //人物影子
				
				if (modle >= 60) {
					// Enemy models have two frames: curIndex 0 to 3 shows frame 0 and 4 to 7 shows
					// frame 1, flipped when moving right.
					byte[] motion = {0, 0, 0, 0, 1, 1, 1, 1};
					int rx = x - GameData.enemyAdjustData[modle - 60][motion[curIndex]][1];
					int ry = y + GameData.enemyAdjustData[modle - 60][motion[curIndex]][3];
					Tools.drawFrame(imgIndex,GameData.enemyFrameData[modle - 60],
							GameData.enemyClipData[modle - 60], 
							rx + posX + adjustX + 8, ry + posY + adjustY - 4 + 4,
							motion[curIndex], dir == DIR_RIGHT, y + 30);
				} else if (GameData.spriteClipData[modle] == null) {
					if(GameData.spriteMotionData[modle] == null) {
						Tools.addImage(imgIndex, (x + (16 - Tools.getImage(imgIndex).getWidth()) / 2) 	+ posX, y + posY + 4, 
								0x20 | 0x04, 0, y + 30);
						if(modle == 38) { Tools.addImage(241, x + (16 - Tools.getImage(imgIndex).getWidth()) / 2	+ posX, y + posY + 4, 0x10 | 0x04, 0, y + 30); }
					} else if(modle == 42) {
						Tools.addImage(imgIndex, x + posX + adjustX + 8, y + posY + adjustY - 4 + 4, 0x20 | 0x04, 0, y + 30);
						// Model 42 draws its image twice, the second copy 64 pixels right and with
						// transform 1.
						Tools.addImage(imgIndex, x + posX + adjustX + 8 + 64, y + posY + adjustY - 4 + 4, 0x20 | 0x04, 1, y + 30);
					} else {
						Tools.addImage(imgIndex, x + posX + adjustX + 8, y + posY + adjustY - 4 + 4, 
								0x20 | 0x04, 0, y + 30);
					}
				} else if (GameData.spriteFrameData[modle] == null) {
				    Tools.addImage(imgIndex, x + posX + adjustX + 8, y + posY + adjustY - 4 + 4, 
							GameData.spriteClipData[modle][curIndex], 0x20 | 0x04, trans == 0 ? 0 : 1, y + 30);
				}
				else {
					Tools.drawFrame(imgIndex, GameData.spriteFrameData[modle],
							GameData.spriteClipData[modle], x + posX + adjustX + 8, 
							y + posY + adjustY - 4 + 4, 
							curIndex, trans != 0, y + 30);
				}
				// Adding ID staggers the sparkle tick between sprites that share this model.
				if((modle == 36 || modle == 37) && curStates == ST_STOP && (MyGameCanvas.gameTime + ID)%6 == 0)
				{
				    Effect.AddEffectList(x + posX + adjustX + 16, y + posY + adjustY - 12, Effect.EFFECT_BOXSTAR, 0, y+30);
				}
				if(modle == 0 && MyGameCanvas.noBattleTime != 0)
				{
				    if(MyGameCanvas.gameTime % 6 == 0)
				        Effect.AddEffectList(x + posX + adjustX + 16, y + posY + adjustY - 12, Effect.EFFECT_BOXSTAR, 0, y+30);
				}
				drawFace(x, y - 40, y + 30);
				drawTaskType();
		}
			
		/**
		 * A faceID of -1 means no expression is playing.
		 */
		int faceID = -1;
		int faceIndex;
		byte faceFrame;
		
		/**
		 * Plays row faceID of effect 20's motion table above the sprite, holding each entry for
		 * its frame count. At the end it clears faceID and calls finish, so an event must be
		 * registered through sender.
		 */
		public void drawFace(int x, int y, int lev)
		{
			if(faceID == -1) {  return; }
			int adx = GameData.effectMotionData[20][faceID][faceIndex][M_ADJUSTX] * -1;//X坐标矫正
			int ady = GameData.effectMotionData[20][faceID][faceIndex][M_ADJUSTY] * -1; 
			int frame = GameData.effectMotionData[20][faceID][faceIndex][M_CURINDEX];

			if(faceFrame <= 0) { faceFrame = GameData.effectMotionData[20][faceID][faceIndex][M_FRAMETIMES]; }
			Tools.drawFrame(49, GameData.effectFrameData[20], 
					GameData.effectClipData[20],
				x + w / 2 + adx + 2, y + ady, frame, false, lev);
			faceFrame--;
			if(faceFrame <= 0) { faceIndex++; }
			if(faceIndex >= GameData.effectMotionData[20][faceID].length) {
				faceIndex = 0;
				faceID = -1;
				finish();
			}
	
		}
		
		/**
		 * faceFrame is not reset, so a hold left over from an earlier face carries into the first
		 * entry.
		 */
		public void showFace(int face)
		{
			faceID = face;
			faceIndex = 0;
		}
		
		/**
		 * Both getters return anchor coordinates; getY adds 1 back, so it equals y once the sprite
		 * is aligned.
		 */
		public int getX() {
			return ax;
		}
		
		public int getY() {
			return ay + 1;
		}
		/**
		 * How many tiles sideways moveCorrect searches for a gap.
		 */
		private static final byte CORTILE = 1;
		boolean isFullTile;
		boolean keyIsRelease;
		int ax, ay;			//人物的定位点
		byte turn;			//自动移动剩余的回合数
		/**
		 * Moves only the anchor; move then walks the pixel position toward it, and canPass records
		 * whether that is allowed.
		 */
		public void roleMove(int mx, int my) {
			if (canRun(ax + mx, ay + my)) {
			    ax += mx;
			    ay += my;
				canPass = true;
			} else {
				canPass = false;
			}
		}
		
		/**
		 * 移动判断
		 */
		boolean canPass;               //当前是否能走（用在移动）
		public boolean canRun(int x, int y) {
			GameMap map = engine.map;
			// Model 40 passes everything; others are blocked by map terrain, another sprite, a
			// decoration or a drug pickup.
			if((modle != 40) && (!map.canRun(x , y) || engine.hitSprite(x , y) != -1 || map.hitDecorations(x , y) != -1 || map.hitSpe_drug(x , y) != -1)) {
				return false;
			}
			return true;
		}
		
		/**
		 * Returns the first offset within CORTILE tiles past the target that is passable, or
		 * Integer.MAX_VALUE when none is.
		 */
		int checkCanRun(int toX, int toY, int px, int py)
		{
			for(int i = 1; i <= CORTILE; i++) {
				if(canRun(toX + px * i, toY + py * i))	{ return i; }
			}
			return Integer.MAX_VALUE;
		}
		
		/**
		 * Checks each sideways tile next to the anchor up to min(time, CORTILE) tiles, so a time
		 * of Integer.MAX_VALUE still checks just one.
		 */
		boolean checkCanRunTo(int px, int py, int time) {
			for(int i = 1; i <= Math.min(time, CORTILE); i++) {
				if(!canRun(ax + px * i, ay + py * i)) { return false; }
			}
			return true;
		}
		
		byte toDir;
		/**移动矫正，防止插入格子 **/
		byte moveCorrect(byte toDir) {
		    
		    byte dx = toDir == DIR_RIGHT? ( byte ) 1: (toDir == DIR_LEFT? (byte)-1: (byte)0);
		    byte dy = toDir == DIR_DOWN? ( byte ) 1: (toDir == DIR_UP? ( byte ) -1: ( byte ) 0);
		    int toX = ax + dx * GameMap.tileWidth;
		    int toY = ay + dy * GameMap.tileHight;
		    //移动矫正
		    int  time1, time2 = 0;
		    // The original direction is kept if the tile ahead is open or blocked only by a sprite
		    // or a drug pickup.
		    if(canRun(toX , toY) || engine.hitSprite(toX, toY) != -1 || engine.map.hitSpe_drug(toX, toY) != -1) {
		        return toDir;
		    }
		    switch(toDir) {
		    case DIR_UP:
		    case DIR_DOWN:
		        time1 = checkCanRun(toX, toY, -GameMap.tileWidth, 0);
		        time2 = checkCanRun(toX, toY, GameMap.tileWidth, 0);
		         // With CORTILE at 1, each time is 1 or Integer.MAX_VALUE. If only the tile
		         // up-left is open and the tile left of the anchor is open, time1 1 < time2
		         // returns DIR_LEFT; when both sides are open the times tie and the original
		         // direction is kept.
		         if((time1 < time2 && checkCanRunTo(-GameMap.tileWidth, 0, time1)) || (time1 > time2 && time1 <= CORTILE  
		                && checkCanRunTo(-GameMap.tileWidth, 0, time1) && !checkCanRunTo(GameMap.tileWidth,0,time2))) {
		             return DIR_LEFT;
		         } else if((time2 < time1 && checkCanRunTo(GameMap.tileWidth, 0, time2)) || (time1 < time2 && time2 <= CORTILE 
		                && checkCanRunTo(GameMap.tileWidth, 0, time2) && !checkCanRunTo(-GameMap.tileWidth,0,time1))) {
		             return DIR_RIGHT;
		         }
		    break;
		    case DIR_LEFT:
		    case DIR_RIGHT:
		        time1 = checkCanRun(toX, toY, 0, -GameMap.tileWidth);
		        time2 = checkCanRun(toX, toY, 0,  GameMap.tileWidth);
		        if((time1 < time2 && checkCanRunTo(0, -GameMap.tileWidth, time1)) || (time1 > time2 && time1 <= CORTILE
		                && checkCanRunTo(0, -GameMap.tileWidth, time1) && !checkCanRunTo(0,GameMap.tileWidth,time2))) {
		            return DIR_UP;
		        }
		        else if((time2 < time1 && checkCanRunTo(0, GameMap.tileWidth, time2)) || (time1 < time2 && time2 <= CORTILE
		                && checkCanRunTo(0, GameMap.tileWidth, time2) && !checkCanRunTo(0, -GameMap.tileWidth,time1))) {
		            return DIR_DOWN;
		        }
		        break;
		    }
		    return toDir;
		}
		
		/**结束事件**/
		Event event;
		short pathIndex;
		/**
		 * Registers the event and path that finish reports back to.
		 */
		public void sender(Event event, short pathIndex) {
			this.event = event;
			this.pathIndex = pathIndex;
		}
		public void finish() {
			// Needs a prior sender call, because the event is dereferenced and then cleared.
			event.setEnd(pathIndex);
			event = null;
		}
		
		/** 设置移动目标 **/
		int toX, toY;
		boolean autoMove;                      //自动走，或走格子
		/**
		 * Starts a walk-to-point; run stops it and calls finish when x and y match toX and toY.
		 */
		public void setNextPoint(int nx, int ny) {
			toX = nx;
			toY = ny;
			setStates(ST_MOVE);
			autoMove = true;
		}
		
		int steps;
		boolean isStep;
		public void step(boolean isBack, int steps) {
			if(isBack) {
				// Reverses only the movement direction: UP 0 becomes DOWN 2 and LEFT 3 becomes
				// RIGHT 1. Facing is unchanged, so the sprite backs away.
				nextDir = (dir + 2) % 4;
			}
			this.steps = steps;
			setStates(ST_MOVE);
			isStep = true;
		}
		
		/** 技能动作 **/
		boolean isAction;
		public void showAction(int state) {
			isAction = true;
			setStates(state);
		}
		
		/** 改变速度 **/
		static byte[] speeds = {16, 8, 4, 2, 1};
		/**
		 * Levels 0 to 4 map to speeds 16, 8, 4, 2 and 1; level 0 is the slowest. The speed applies
		 * at the next full tile, and levels 5 and above are ignored.
		 */
		public void changeSpeed(int speedLev)
		{
			if (speedLev >= speeds.length) {
				return;
			}
		    nextSpeed = speeds[speedLev];
		}

		/**改变频率**/
		static byte[] Freq = {5, 4, 3, 2, 1};
		public void changeFreq(int freqLev) {
			if (freqLev >= Freq.length) {
				return;
			}
			// Takes effect at once: level 0 moves every fifth call and level 4 moves on every
			// call.
			frequency = Freq[freqLev];
		}
		
		/** 改变人物模型 **/
		void changeModle(int modle) {
			this.modle = (byte) modle;
			// Uses the same image naming as endInit; animation state is kept.
			imgIndex = engine.getImageIndex(this.modle < 60 ? "s" + this.modle : "f" + (this.modle - 60));
		}
		
		/** 显示角色 **/
		public void setVisible(int x, int y, int dir) {
			// Sets both current and pending direction so the next full-tile tick does not undo it.
			visible = true;
			this.x = x;
			this.y = y;
			this.dir = dir;
			nextFaceDir = dir;
			nextDir = dir;
			faceDir = dir;
			setAXY();
		}
		
		/** 隐藏角色(图片释放)**/
		public void setUnVisible() {
			visible = false;
			// The image slot index is kept after removal.
			Tools.removeImage(imgIndex);
		}
		
		/**设置走动轨迹**/
		void setRunXY(short[] dat)
		{
		    isMotion = 2;
			// Pairs flat x,y values: {0,0,32,0,32,32} gives three points, and an odd trailing
			// value is dropped.
			runXY = new short[dat.length / 2][2];
			for(int i = 0; i < runXY.length; i++)
			{
				runXY[i][0] = dat[i * 2];
				runXY[i][1] = dat[1 + i * 2];
			}
		}

		public static final String[] DIR = {"up", "right", "down", "left"};
		/** 转换方向字符串为方向值 **/
		public static int getDir(String dir) {
			// Names map to 0 to 3 in the order of the DIR_ constants; any other text goes to
			// Event.sToi.
			for(int i = 0; i < DIR.length; i++) {
				if(dir.equals(DIR[i])) {
					return i;
				}
			}
			return Event.sToi(dir);
		}
		
		/** 改变角色方向 **/
		public void setDir(int direct) {
			// Queued; move applies it at the next full tile.
			nextDir = direct;
			nextFaceDir = direct;
		}
		
		/** 改变角色状态 **/
		public void setStates(int state) {
			// Only queues the state; curStates changes in move on a full tile.
			nextStates = (byte) state;
		}
		
		static byte[][] taskTypeCilpData ={{  0,   0,  20,  18 },
			  {  0,  18,  20,  18 }};
		/** 绘任务类型标志 **/
		void drawTaskType() {
			// Types 0 and 4 show no marker. Every other type is set to 1, which selects clip row
			// 0, and addy bobs the marker in an eight-tick cycle.
			if(taskType == 0 || taskType == 4) { return; }
			taskType = 1;
			byte[] typeIndex = {0, 0, 1, 1, 1};
			byte[] addy = {0, 1, 2, 1, 0, -1, -2, -1};
			Tools.addImage(254, x - 3,
			        y - 35  + addy[MyGameCanvas.gameTime % addy.length],
					taskTypeCilpData[typeIndex[taskType]], 0x20 | 0x04, 0, y + 30);
		}
		
}
