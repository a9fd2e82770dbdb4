/*
 * Runs the game screen as a state machine driven by the static gameStatus byte, which setST and
 * other classes change to switch screens. Each paint call advances the frame counters and draws
 * the sliding info banner when one is active. It then runs the branch for the current status and
 * draws the top notice bar. Last, it renders the Tools draw list, sorted by drawLevel. The shop
 * screens page through rows of {count, id, type} in itemBuyData, equipMentBuyData and rawBuyData,
 * and each purchase is made inside a confirmation draw routine once isPress is set.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class MyGameCanvas extends Canvas {
    /**
     * Font.getFont(0, 0, 8) asks for the system face, plain style and small size, and paint sets
     * this font on the Graphics every frame.
     */
    protected static final Font FONT_SMALL = Font.getFont(0, 0, 8);

    /**
     * drawInfo uses this both as the line height and as the width it assumes for each character
     * when it centres a line.
     */
    public static int strHeight = FONT_SMALL.getHeight();

	/**
	 * Both start at -5, so the first paint goes to Extra.paint; the shop confirmation screens
	 * return to lastStatus when the selected row has a count of zero.
	 */
	static byte gameStatus = -5;
	static byte lastStatus = -5;
	public static int gameTime = 0;
	/**
	 * Counts down by one per frame, but only while gameStatus is 7.
	 */
	public static short noBattleTime = 0;
	/**
	 * Counts down by one per frame in paint and stops at zero, as stopTime does.
	 */
	static byte chargeDelay;
	GameEngine engine;
	static MyMessage msg;

	static byte stopTime = 0;
    
 	/**
 	 * The horizontal step between characters in drawInfo, which is wider or narrower than the
 	 * strHeight-based width used for centring.
 	 */
 	int strWidth = 20;
	public static byte infoTime;
	/**
	 * Parallel arrays filled by getChangeString: strInfo[i][j] is one character of line i as a
	 * string, and strInfoCol[i][j] is the colour code letter that getColor turns into its colour.
	 */
	public static String[][] strInfo;
	public static char[][] strInfoCol;
	/**
	 * drawInfo resets infoTime when it reaches this value, so Math.min(infoTime, infoLastTime)
	 * stays inside the 20-entry addX table.
	 */
	static final byte infoLastTime = 20;	
	public static boolean isInfo = false;
	//将所有汉字和颜色导入到相应的数组中
	public static void getChangeString( String[] str)
	{			
		strInfo = new String[str.length][];
		strInfoCol = new char[str.length][];
		for(int i=0;i<str.length;i++)
		{				
			int strLen = str[i].length();	
			int tempLen = strLen;
			for(int j=0;j<strLen;j++)
			{
				// Each '#' and its code letter take two characters but produce no slot, so the
				// array is sized to the visible characters only.
				if(str[i].charAt(j) == '#') tempLen -= 2;
			}			
			strInfo[i] = new String[tempLen];	
			strInfoCol[i] = new char[tempLen];	
			tempLen = 0;
			// The colour goes back to 'A' at the start of every line, so markup never carries from
			// one line to the next.
			char col = 'A';			
			for(int j=0;j<strLen;j++)
			{
				char c = str[i].charAt(j); 
				if(c == '#')
				{
					j++;
					col = str[i].charAt(j);
				}else{
					strInfo[i][tempLen] = c+"";
					strInfoCol[i][tempLen] = col;
					tempLen ++;
				}
			}																		
		}	
	}
	//设置需要出现并自动消除的提示
	public static void setInfo( String[] str)
	{			
		// Restarts the banner at frame 0; isInfo makes paint call drawInfo every frame until the
		// banner expires.
		infoTime = 0;
		getChangeString(str);
		isInfo = true;
	}
	/**
	 * Parses like setInfo but switches to status 26 instead of setting isInfo, so the banner is
	 * drawn over the battle or the map by that branch of paint.
	 */
	public static void ToAside( String[] str)
	{			
		infoTime = 0;
		getChangeString(str);
		setST((byte)26);
	}
	//画出来
    public void drawInfo()
	{	
		
		if(strInfo == null)return;
		int len = strInfo.length;
		// Box height grows by 20 per line; 2 lines give 50, centred on y 160, so the top edge is
		// at 135.
		int h = 10 + len * 20;
		// The x offset for each banner frame: it slides in from the right over frames 0 to 2,
		// holds at 0, then slides out to the left over frames 16 to 19.
		int [] addX = {120,60,30,0,0,0,0,0,0,0,0,0,0,0,0,0,-30,-60,-120,-240};
		drawBar((short)258,barData,GameMap.setOffX + addX[Math.min(infoTime,infoLastTime)],GameMap.setOffY+160-h/2,240,h,0x0C5C77,9000,false);	
		for(int i=0;i<len;i++)
		{			
			// Estimates the line width as character count times strHeight; the line starts half of
			// that left of x 120.
			int charWidth = strInfo[i].length * strHeight;			
			for(int j=0;j<strInfo[i].length;j++)
			{			
				Tools.addString((byte)4,strInfo[i][j],GameMap.setOffX + 120 - charWidth/2 + j*strWidth + addX[Math.min(infoTime,infoLastTime)],GameMap.setOffY+160-h/2+12+i*20+strHeight/2,36,getColor(strInfoCol[i][j]),9000);				
			
			}
			
		}
  		// In status 26 the counter stops at 4, which holds the banner in its resting position; in
  		// other statuses it advances every frame.
  		if(gameStatus==26)
  		{
  			if(infoTime<4||infoTime>4)
  				infoTime ++;
  		}
  		else
  			infoTime ++;
		// On expiry in status 26, control goes back to the battle loop (19) when
		// GameEngine.isBattle is set, otherwise to the map (7).
		if(infoTime >= infoLastTime )
		{	
			infoTime = 0;
			isInfo = false;
			if(gameStatus==26)
				setST(GameEngine.isBattle?(byte)19:(byte)7);			
		}
		
		
	}
    
	//提示结束后返回的状态
    static String strTP = "";
    /**
     * stateTP is the status that drawGetTP switches to when it finishes; showTP makes paint draw
     * the bar, but only while no info banner is showing.
     */
    static byte stateTP = 0;
    static boolean showTP = false;
	int showIndex = 0;
    /**
     * Draws strTP in a 30-pixel bar at the top, flashing every third frame. After any banner has
     * gone it counts 26 frames (showIndex goes past 25), then clears showTP and switches to
     * stateTP.
     */
    public void drawGetTP()
	{	   		


        int h = 30;
        drawBar((short)258,barData,GameMap.setOffX,GameMap.setOffY,240,h,0x0C5C77,9000,false);

        Tools.addString((byte)4,strTP,GameMap.setOffX + 120,GameMap.setOffY+12,33,gameTime % 3 == 0 ? 0x7CDAFE : 0xffffff,9000);
		
		if(!isInfo)
		{
			showIndex++;			
			if(showIndex>25)
			{
				showIndex = 0;
				showTP = false;				
				setST(stateTP);						
			}			
		}	      
        
	}
    
      
    /**
     * Seven 16x16 source rectangles placed side by side from x 0 to 96, passed to drawBar with
     * image 258 by drawInfo and drawGetTP.
     */
    byte barData[][] = 
    {       
        {0, 0, 16, 16},
        { 16, 0, 16, 16},
        { 32, 0, 16, 16},
        { 48, 0, 16, 16},
        { 64, 0, 16, 16},
        { 80, 0, 16, 16},
        { 96, 0, 16, 16}
    };  
    
	byte infoRow;
	/**
	 * itemIndex is the selected row in the whole list, rowIndex is its position in the visible
	 * window of up to 7 rows, and itemMax is the list length.
	 */
	short itemIndex;
	short itemMax;
	byte rowIndex;
	/**
	 * The confirmation routines act on isPress once and then clear it, so one press buys only
	 * once.
	 */
	boolean isPress;	
	
	/**
	 * Price percentage applied to every shop price with integer division; a price of 50 at 80
	 * gives 40.
	 */
	static int pricePro = 100;
	byte buyNum;
	/**
	 * Each row is {count, id, type}, and id indexes GameEngine.item, GameEngine.equip or the
	 * GameData raw arrays.
	 */
	byte[][] itemBuyData;
	byte[][] equipMentBuyData;
	byte[][] rawBuyData;
	
	
	/**
	 * When set during status 7, paint switches to the pause screen 9, and the status 9 branch
	 * clears it.
	 */
	boolean isBreak = false;
	
	
	//商店标题
	void drawShopTitle(int x , int y ,int w ,int dl)
	{
		
		// The two labels from image 263 sit at 1/6 and 7/8 of the width, the same columns that
		// drawOneItemNP uses for names and prices.
		drawRoundrect(1,x,y,w,20,21,0x1333E,dl);
		Tools.addImage( 263,  x + w / 6 - 12 ,y+4,46,0,23,12, 20, (byte)0,dl);
		Tools.addImage( 263,  x + w * 7 / 8 - 12 ,y+4,46,12,23,12, 20, (byte)0,dl);
		
	}
	//
	void drawShopArea(int x , int y , int row , int w ,int bt,int dl )
	{
		
		// Row boxes are spaced 21 pixels apart; the highlight box is drawn at rowIndex only when
		// the list is not empty.
		drawRoundrect( row,x,y,w,20,21,0x4B5E,dl);
		
		if(itemMax!=0)
		drawRoundrect( 1,x,y+rowIndex*21,w,20,21,0x1333E,dl);

		drawScroll(x+w+5,y+6,itemIndex,itemMax,6,row*21-14,dl);
		
		drawShopNP(x,y,w,21,bt,dl);		
	}
	//物品，name & price
	private void drawShopNP(int x , int y , int w , int space,int bt,int dl)
	{
		// The first visible row is itemIndex minus rowIndex; with itemIndex 9 and rowIndex 3, rows
		// 6 to 12 are drawn, cut at itemMax.
		int startInd = itemIndex-rowIndex;
		int endInd = 0;
		if(bt==0)
		{			
			endInd = Math.min(startInd+7,itemMax);
			for(int i=startInd;i<endInd;i++)
			{
				Item ite = GameEngine.item[itemBuyData[i][1]];
				// The scaled price is cast to short before it is drawn, the same way the
				// confirmation routines compute the price they charge.
				short pri = (short)(ite.price*pricePro/100);
				drawOneItemNP(x,y+(i-startInd)*space,w,ite.name,pri,i==itemIndex,dl);
			}
			
		}
		else if(bt==1)
		{			
			endInd = Math.min(startInd + 7, itemMax);
			for(int i=startInd;i<endInd;i++)
			{
				Equipment equ = GameEngine.equip[equipMentBuyData[i][1]];
				short pri = (short)(equ.price*pricePro/100);
				drawOneItemNP(x,y+(i-startInd)*space,w,equ.name,pri,i==itemIndex,dl);
			}
		}
		else if(bt==2)
		{
			endInd = Math.min(startInd + 7, itemMax);
			for (int i = startInd ; i < endInd ; i++)
			{
				String name = GameData.rawName[rawBuyData[i][1]];
				short pri = (short)(GameData.rawPrice[rawBuyData[i][1]] * pricePro / 100);
				drawOneItemNP(x,y+(i-startInd)*space,w,name,pri,i==itemIndex,dl);
			}
		}
		
		
		
	}
	public void drawOneItemNP( int x , int y , int w ,String name , int pri , boolean isFocus,int dl)
	{
		Tools.addString((byte)4,name,x+w/6-12,y+10+strHeight/2,36,isFocus?0xC7FFFE:0x68ABA2,dl);
		// Centres the price on the 7/8 column by moving it left by half of its digit count times
		// the 8-pixel digit width.
		Tools.drawnum(pri,274,0,x+w*7/8-Tools.getSeat(pri)*8/2,y+7+6,8,7,0,3,dl);
	}
	/**
	 * Picks the selected row from the list named by bt (0 items, 1 equipment, 2 raw materials) and
	 * passes its count, id and type to drawItemInfo.
	 */
	public void drawShopDetailsInfo(int x , int y ,int bt,int dl)
	{
		
		byte num = 0,id = 0, type=0;
		if(bt==0)
		{
			num = itemBuyData[itemIndex][0];
			id = itemBuyData[itemIndex][1];
			type = itemBuyData[itemIndex][2];
		}
		else if(bt==1)
		{
			num = equipMentBuyData[itemIndex][0];
			id = equipMentBuyData[itemIndex][1];
			type = equipMentBuyData[itemIndex][2];
		}
		else if(bt==2){
			num = rawBuyData[itemIndex][0];
			id = rawBuyData[itemIndex][1];
			type = rawBuyData[itemIndex][2];
			}
		
		drawItemInfo(x,y,num,id,type,dl);
		
		infoRow = 3 ;
		
	}
	/**
	 * A row with count 0 goes straight back to lastStatus without drawing the panel.
	 */
	public void drawMakeSureItemBuy(int x , int y,int dl){
		byte num = itemBuyData[itemIndex][0];
		byte id = itemBuyData[itemIndex][1];
		if(num==0){
			setST(lastStatus);
			return;
		}
		
		short price = (short)(GameEngine.item[id].price*pricePro/100);
		int sx = 70;//偏离屏幕边距
        int sy= 135;
        drawSalePanel(x,y,sx,sy,price,false,dl);
        if(isPress){
        	
        	
        	// The status changes before the money check, so the screen goes back to the list in
        	// battle (battle status 12) or out of it (46) whether or not the purchase succeeds.
        	if(GameEngine.isBattle)
        	{
        		GameEngine.battle.setBattleST((byte)12);	
        	}
    		else
            setST((byte)46);
        	
            // The total is the unit price times buyNum; the message marks the name with 'B' and
            // goes back to 'A' for the "X" and the quantity.
            if (GameEngine.money>=price*buyNum) {
                GameEngine.money-=price*buyNum;
                GameEngine.addItem(buyNum, id, (byte)1);
                setInfo(new String[] { "买入 #B" + GameEngine.item[id].name + "#AX" + buyNum });
            }
            else {
                setInfo(new String[] { "钱不够了" });
            }
            
            isPress = false;	
        }
		
		
	}
	/**
	 * Unlike items and raw materials, there is no zero-count check here.
	 */
	public void drawMakeSureEquBuy(int x , int y ,int dl){
		
		
		byte id = equipMentBuyData[itemIndex][1];
		short price = (short)(GameEngine.equip[id].price*pricePro/100);
		int sx = 70;//偏离屏幕边距
		int sy= 135;
		drawSalePanel(x,y,sx,sy,price,false,dl);
		
		if(isPress)
        {
        	setST((byte)48);
        	
            if (GameEngine.money>=price*buyNum) {
                GameEngine.money-=price*buyNum;
                // Equipment is added one piece per call, buyNum times, instead of as a single
                // stack.
                for(int i=0 ; i< buyNum; i++){
					GameEngine.addItem(-1,id,(byte)0);
				}
				setInfo( new String[]{
					"买入 #B" + GameEngine.equip[id].name+"#AX"+buyNum 
				});
            }
            else {
                setInfo(new String[] { "钱不够了" });
            }
            
            isPress = false;	
        }
	}
	public void drawMakeSureRawBuy(int x , int y ,int dl){
		
		byte num = rawBuyData[itemIndex][0];
		byte id = rawBuyData[itemIndex][1];
		
		if (num == 0) {
			setST(lastStatus);
			return;
		}
		
		// Uses the same pricing and payment flow as items, but takes the price and name from
		// GameData and returns to status 50.
		short price = (short)(GameData.rawPrice[id] * pricePro / 100);//原料单价
		int sx = 70; //偏离屏幕边距
		int sy = 135;
		drawSalePanel(x, y, sx, sy, price, false, dl);
		
		if (isPress) {
			setST((byte)50);
			if (GameEngine.money >= price * buyNum) {
				GameEngine.money -= price * buyNum;
				GameEngine.addItem(buyNum, id, (byte)2);
				setInfo(new String[]{"买入 #B" + GameData.rawName[id] + "#AX" + buyNum});
			} else {
				setInfo(new String[]{"钱不够了"});
			}		
			isPress = false;
		}
		
	}
	// 图片宽
	public int getImgWidth(short imgIndex)
	{
		return Tools.getImage(imgIndex).getWidth();
	}

	// 图片高
	public int getImgHeight(short imgIndex)
	{
		return Tools.getImage(imgIndex).getHeight();
	}
	
	
	protected void paint(Graphics g)
	{
		// Frame counters tick before any drawing, so every branch below sees values already
		// updated for this frame.
		if (chargeDelay > 0)
			chargeDelay--;
		g.setFont(FONT_SMALL);
        if(stopTime > 0)
		    stopTime --;
		if(noBattleTime > 0 && gameStatus ==  7)
		{

			if(Script.curEvent == -1&&noBattleTime == 1)
			{
			}
			noBattleTime --;
		}
				
		
        gameTime++;
        // The banner is drawn before the state branch every frame that isInfo is set, whatever the
        // status.
        if(isInfo)
        	drawInfo();
        this.engine.drawScreenFlash();
        switch (gameStatus)
        {
            case -52:
                Extra.drawClose_2(g);
                break;

            case -51:
                Extra.drawClose_1(g);
                break;

            case -50:
                Extra.drawClose_0(g);
                break;
            case -5:
            	Extra.paint(g);
                break;
            case -4:                
            	drawLogo(g,-4);
                break;
            case -3:

                drawLogo(g,-3);
                break;
		     case -2:  
                drawIsSound(g);
                break;            
			case -1:
				drawLogo(g,-1);
				break;
			case 0:	
	                drawCleanScreen(g, 0x000000);
	                drawOpen(g);
				break;
		    case 1:
			    drawCleanScreen(g, 0x000000);
			    drawLoad(g);
			    break;
            case 2:
				drawCleanScreen(g, 0x000000);
				drawMenu(g);
				break;
            case 3:
				drawMidMenu(g,GameMap.setOffX,GameMap.setOffY);
                break;
			case 4:
				drawOption(GameMap.setOffX, GameMap.setOffY);
				break;
			case 5:
				drawHelp(GameMap.setOffX,GameMap.setOffY);
				break;
			case 6:
				drawAbout(GameMap.setOffX,GameMap.setOffY);
				break;
            
            //地图和初始化游戏    
            case 7:	
            	
				engine.runGame();
                engine.drawGame(g);
                if (isBreak)
                {
                    //暂停游戏，显示暂停panel
                    gameStatus = 9;
                }
			break;
			
            case 8:
             	drawCleanScreen(g, 0x000000);
 				drawOver(GameMap.setOffX,GameMap.setOffY);
				break;
	        // Draws straight to the Graphics over the full 240x320 area instead of through the
	        // Tools draw list, then clears isBreak.
	        case 9:               
	            g.setColor(0);
	            g.fillRect(0, 0, 240, 320);
	            g.setColor(gameTime % 3 == 0 ? 0xff0000 : 0xffffff);
	            g.drawString("暂 停", 120, 160, Graphics.TOP | Graphics.HCENTER );
	            g.drawString("按任意键返回", 120, 180 , Graphics.TOP | Graphics.HCENTER);	         		           
	            isBreak = false;
	            break;
         case 10:
                
                engine.moveSprite();
                engine.drawGame(g);              
                drawTalk(GameMap.setOffX,GameMap.setOffY,5000);
                break;
         case 11:
                
                engine.moveSprite();
                engine.drawGame(g);
               drawShowChoose(GameMap.setOffX,GameMap.setOffY,5000);
                break;
         case 12:
        	 drawSave(GameMap.setOffX,GameMap.setOffY,10);	         
        	 break;                
		 case 13:
                
			    engine.moveSprite();
			    engine.drawGame(g);
		        drawStartEffect(g);
		        break;
		 case 14:
				drawPassEffect(g);
				break;
		 case 15:
                
			    drawReady(g);
		        engine.drawGame(g);
		        break;
         case 16:					
				drawCleanScreen(g, 0x000000);
				drawPassGame();	
				break;
		 case 17:
				drawCleanScreen(g, 0x000000);
				drawQuit(GameMap.setOffX,GameMap.setOffY);	
				break;
	     case 18:			
				drawCleanScreen(g, 0x000000);
				drawExit(GameMap.setOffX,GameMap.setOffY);
	            break;            
         
		 case 19:
            Script.runBattleScript();
            GameEngine.battle.runBattle();
            GameEngine.battle.drawBattle();
            break;
			//以下是战斗中的各个状态
            case 20:
				engine.drawGame(g);
        		drawInitBattle();
            	break;
            case 21:
				GameEngine.battle.drawBattle();
            	drawTalk(GameMap.setOffX,GameMap.setOffY,5000);
            	break;
            case 22:
            	GameEngine.battle.runBattle();
            	GameEngine.battle.drawBattle();
            	drawBattleStart();
            	break;
            case 23:
            	drawBattleOver();
            	break;
        	// Statuses 24 and 99 both hand the whole frame to msg.drawPP.
        	case 24:		//剧情单独处理
        	case 99:
        		msg.drawPP(g,GameMap.setOffX,GameMap.setOffY);
        	break;
            case 25:
            	drawBlack(GameMap.setOffX,GameMap.setOffY);
            	break;
        		
            case 28:
				drawFree();
				break;           
            // The status used by ToAside: it draws the battle or the map under the banner, then
            // advances it through drawInfo.
            case 26:
            	if(GameEngine.isBattle)
            		GameEngine.battle.drawBattle();
            	else{
            		engine.drawGame(g);
            	
            	}
            	drawInfo();
            	break;
            case 29:    		
        		drawMainMenu(GameMap.setOffX,GameMap.setOffY,1);
        		break;
        	case 30:
        		drawTask(GameMap.setOffX,GameMap.setOffY);
        		break;    
        	case 31:	
                drawQuality(GameMap.setOffX,GameMap.setOffY,GameEngine.role[GameEngine.roleTeam[GameEngine.roleIndex]]);
        		break;
        	case 32:
    			drawItem(GameMap.setOffX,GameMap.setOffY,0,1);
        		break;
        	case 33:	
        		drawItem(GameMap.setOffX,GameMap.setOffY,0,1);
        		drawItemSelectMenu(GameMap.setOffX,GameMap.setOffY);
        		break;
        	case 34:
	        	drawItemUse(GameMap.setOffX,GameMap.setOffY,1);
	        	break; 
        	case 35:
	        	drawSale(GameMap.setOffX,GameMap.setOffY,10);
	        	break; 
        	case 36:	
        	case 37:
        	case 38:	
        	case 39:
        		drawEquipment(g,GameMap.setOffX,GameMap.setOffY,GameEngine.role[GameEngine.roleTeam[GameEngine.roleIndex]]);
        		break;
        	case 40:
        	case 41:
        		drawTalent(GameEngine.role[GameEngine.roleTeam[GameEngine.roleIndex]],GameMap.setOffX,GameMap.setOffY,1);
        		break;
        	case 42:
				drawTalentDetail(GameMap.setOffX,GameMap.setOffY,GameEngine.role[GameEngine.roleTeam[GameEngine.roleIndex]],1);			
				break;
        	case 43:
        		drawMix(GameMap.setOffX,GameMap.setOffY,1);
        		break;
        	case 44:
        		drawMix(GameMap.setOffX,GameMap.setOffY,1);
        		drawMixsure(GameMap.setOffX,GameMap.setOffY,1);
        		break;
        	case 45:
        		drawMixLoading(GameMap.setOffX,GameMap.setOffY,1);
        		break;
        	case 46:
			    drawShopBuy(GameMap.setOffX,GameMap.setOffY,0,10);
        		break;
        	case 47:
        		drawMakeSureItemBuy(GameMap.setOffX,GameMap.setOffY,10);
        		break;
        	case 48:
	        	drawShopBuy(GameMap.setOffX,GameMap.setOffY,1,10);
	        	break; 
        	case 49:
	        	drawMakeSureEquBuy(GameMap.setOffX,GameMap.setOffY,10);
	        	break;
        	case 50:
	        	drawShopBuy(GameMap.setOffX,GameMap.setOffY,2,10);
	        	break;
        	case 51:
	        	drawMakeSureRawBuy(GameMap.setOffX,GameMap.setOffY,10);
	        	break;		
			case 52:
				engine.runFishGame();
				engine.drawFishGame(GameMap.setOffX,GameMap.setOffY,10);
				break;
			case 53:
				engine.drawFishGameBG(GameMap.setOffX,GameMap.setOffY,10);				
				engine.drawFishMark(GameMap.setOffX + 5,GameMap.setOffY + 5,10);
				engine.drawFishGameOver(GameMap.setOffX,GameMap.setOffY,10);
				break;
			case 54:		//记忆游戏预备
				engine.drawMemeryGameReady(GameMap.setOffX,GameMap.setOffY,10);
				break;
			case 55:
				engine.drawMemeryGame(GameMap.setOffX,GameMap.setOffY,10);
				break;
			case 56:
				engine.drawMemeryGame(GameMap.setOffX,GameMap.setOffY,10);
				engine.drawMixGameOver(GameMap.setOffX,GameMap.setOffY,10);
				break;	
        	case 57:
        		drawEquipmentDateSure(GameMap.setOffX,GameMap.setOffY,2000);	         	
        		break;
        	case 58:
        		drawEquipment(g,GameMap.setOffX,GameMap.setOffY,GameEngine.role[GameEngine.roleTeam[GameEngine.roleIndex]]);
        		drawEquipmentDateIng(GameMap.setOffX,GameMap.setOffY,2000);
        		break;
        	case 59:
        		drawBuy(GameMap.setOffX,GameMap.setOffY);
        		break;
        	case 115:
        		drawMoreGame(g,GameMap.setOffX,GameMap.setOffY);
        		break;
           
			default:
				break;
        }
        // The notice bar waits while an info banner is showing, so the two never overlap.
        if(showTP && !isInfo)
        	drawGetTP();
       // Runs after every branch, so everything queued this frame is drawn in drawLevel order.
       drawAll(g);
       drawAllInfo(g);
    }
	/**
	 * Saves the frame's object count in drawMax, then resets Tools.max_obj so the next frame
	 * starts with an empty list.
	 */
	private void drawAll(Graphics g)
	{
		sort();
		int obj;
		drawMax = Tools.max_obj;
		for(int i=0;i<Tools.max_obj;i++){	
			obj = Tools.drawObj[i];
			Tools.drawMe(g,obj);
		}	
		Tools.max_obj = 0;
		
		
	}
	//按绘制层级插入排序
	private void sort()
	{
		int cout = 0;
		for (int i = 1; i < Tools.max_obj; i++)
		{
			if (Tools.drawLevel[Tools.drawObj[i]] < Tools.drawLevel[Tools.drawObj[i - 1]])
			{
				//将当前的下标设置为需要交换的下标
				int temp = Tools.drawObj[i];
				int j = i -1;
				// do-while is used because element i-1 is already known to be higher, so at least
				// one shift is always needed.
				do{
					Tools.drawObj[j + 1] = Tools.drawObj[j];
				}while( --j>=0 && Tools.drawLevel[temp] < Tools.drawLevel[Tools.drawObj[j]] );
				Tools.drawObj[j + 1] = temp;
			}
		}
	}
	/**
	 * Holds the number of objects drawn in the last frame, as saved by drawAll.
	 */
	static int drawMax;
	short allInfoInd;
	byte allInfoCount = 20;

    Vector dataIndexV;
    Vector equipDataV;
    Vector oilDataV;
    
    byte[][] talentIndexArray;
    byte[][] talentPointGroup;
	byte tmpPoint;
	static RecordStore db;
    
}
