import java.util.Random;

public final class GameEngine {
	 MyGameCanvas canvas;
	static Skill[] sk;
	public static GameMap map;
	static Random rnd =new Random();
	int s;
	public static String getTalInfo_zdjn(int skill,byte talentIndex,short talentValue)
	{
		switch (talentIndex){
		case 1:
			return talentValue+"%"+(sk[skill].formula==2?"物理":"魔法")+"攻击";
		case 2:
			// The special-effect prefix is added only for skills without a buff, so buffed skills
			// show just the number.
			return (sk[skill].buff==null?getSpeInfo_zdjn(sk[skill]):"")+talentValue+"点";
		case 3:
			return "耗气力"+talentValue+"点";
		case 4:
			return "耗内力"+talentValue+"点";
		case 5:
			return getBuffInfo_zdjn(sk[skill],talentValue);
		}
		return "";
	}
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
	public static String getBuffInfo_zdjn(Skill s,short talentValue)
	{
		// buff[0] is the buff type and buff[3] its duration in rounds; the sign of talentValue
		// picks increase or decrease and Math.abs prints the magnitude.
		switch(s.buff[0])
		{
		case 8:
			return "目标速度"+(talentValue>0?"增加":"降低")+Math.abs(talentValue)+"%,持续"+s.buff[3]+"回合";
		case 3:
			return "每回合恢复生命"+talentValue+"%,持续"+s.buff[3]+"回合";
		case 2:
			return "100%几率中"+talentValue+"点毒,持续"+s.buff[3]+"回合";
		case 5:
			return "所有攻击"+(talentValue>0?"增加":"降低")+Math.abs(talentValue)+"%,持续"+s.buff[3]+"回合";
		case 6:
			return "物理防御"+(talentValue>0?"增加":"降低")+Math.abs(talentValue)+"%,持续"+s.buff[3]+"回合";
		}
		return "";
	}
	public static String getTalInfo_tsjn(int skill,byte talentIndex,byte talentValue)
	{
		switch (talentIndex){
		case 1:
			return "提升"+talentValue+"%"+(sk[skill].formula==2?"物理":"魔法")+"伤害";
		case 2:
			return talentValue+"%几率"+(sk[skill].buff==null?"":getBuffName((byte)sk[skill].buff[0]));
		case 3:
			return talentValue+"点";
		case 4:
			return sk[skill].buff==null?talentValue+"回合":sk[skill].name+"持续"+talentValue+"回合";
		case 5:
			return "内力消耗"+(talentValue>0?"减少":"增加")+Math.abs(talentValue)+"%";
		case 6:
			return "技能使用范围提升至"+getRange(talentValue);
		case 7:
			return getBuffName(talentValue);
		}
		return "";
	}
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
	public static String getSkillInfo(Skill s,Fighter f)
	{
		// Fashion 0 marks a skill with no description, and callers get null rather than an empty
		// string.
		if(s.fashion==0)
			return null;
		StringBuffer sb=new StringBuffer();
		sb.append(getRange(s.range));
		sb.append(getFormula(s));
		sb.append(",");
		sb.append(getReduce(s,f));
		return sb.toString();
	}
	static String getRange(byte range)
	{
		switch(range)
		{
		case 1:
			return "己单体";
		case 2: 
			return "己两目标";
		case 3: 
			return "己群体";
		case 4: 
			return "敌单体";
		case 5: 
			return "敌两目标";
		case 6: 
			return "敌群体";
		case 7:
			return "己方死亡体";
		}
		return "";
	}
	static String getFormula(Skill s)
	{
		switch(s.formula)
		{
		case 0:
			break;
		case 2:
			return "外功伤害";
		case 3:
			return "内功伤害";
		case 4:
			if(s.removeBuff==1)
				return "复活";
			else if(s.removeBuff==9)
				return "解除不良状态";
			else if(s.removeBuff==0)
			{
				if(s.buff==null)
					return "恢复生命"+s.numHurt+"点";
				else
				{
					switch(s.buff[0])
					{
					case 5:
						return "所有攻击增加"+(s.buff[2])+"%";
					case 6:
						return "外功防御"+(s.buff[2]>0?"增加":"降低")+Math.abs(s.buff[2])+"%";
					case 8:
						return "速度"+(s.buff[2]>0?"增加":"降低")+Math.abs(s.buff[2])+"%";
					}
				}
			}
			break;
		default:
			return null;
		}
		// remaining cases are described by their lasting buff
		switch(s.buff[0])
		{
		case 3:
			return "每回合恢复生命"+s.buff[2]+"%,持续"+s.buff[3]+"回合";
		case 2:
			return s.buff[1]+"%几率1回合受持续伤害"+s.buff[2]+"点";
		}
		return null;
	}
	static String getReduce(Skill s,Fighter f)
	{
		if(s.lossMP==0&&s.lossEP==0)
			return "";
		StringBuffer sb=new StringBuffer();
		sb.append("需");
		// MP cost takes precedence, so a skill costing both only shows its MP cost.
		if(s.lossMP!=0)
			sb.append(Battle.getLossValue(s.lossMP,f.reduce)).append("点内力");
		else
			sb.append(Battle.getLossValue(s.lossEP,f.reduce)).append("点气力");
		return sb.toString();
	}
	int weatherIndex;
	static byte[][] flowerClipData;
	int[][] startPos;
	byte[][] rndSpeed;
	short[][] bfPos;
	void drawFlower(int layer)
	{
		// weatherIndex is shared by the flower, cloud and rain effects as a first-frame flag; zero
		// means the effect's arrays still have to be built.
		if(weatherIndex==0)
		{
			initFlower(5,2);
			initButterFly();
		}
		for(int i=0;i<12;i++)
		{
			startPos[i][0]+=nextInt(0,rndSpeed[i][0]);
			startPos[i][1]+=nextInt(1,rndSpeed[i][1]);
			Tools.addImage(292,startPos[i][0],startPos[i][1],flowerClipData[nextInt(7)],20,(byte)0, layer);
		}
		for(int i=0;i<12;i++)
		{
			// A petal is respawned once it drifts past the right edge plus a 10 px margin or below
			// the bottom of the 240x320 view.
			if(startPos[i][0]<GameEngine.map.setOffX+240+10
					&&startPos[i][1]<GameEngine.map.setOffY+320)
				continue;
			initOneFlower(i);
		}
		weatherIndex++;
	}
	void initFlower(int vx,int vy)
	{
		startPos=new int[12][2];
		rndSpeed=new byte[12][2];
		for(int i=0;i<12;i++)
		{
			rndSpeed[i][0]=(byte)vx;
			rndSpeed[i][1]=(byte)vy;
			initOneFlower(i);
			// Each petal is pushed further along its drift by the speed times a random factor, so
			// the first frame is not a single line at the spawn edge.
			startPos[i][0]+=vx*nextInt(5,20);
			startPos[i][1]+=vy*nextInt(5,25);
		}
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
	void initOneFlower(int i)
	{
		// Half the petals spawn just above the left half of the view, the other half just left of
		// the upper half, both upstream of the drift.
		byte rndHB=(byte)nextInt(0,1);
		if(rndHB==0)
		{
			startPos[i][0]=GameEngine.map.setOffX +nextInt(0,240/2);
			startPos[i][1]=GameEngine.map.setOffY - nextInt(0,320/8);
		}else{
			startPos[i][0]=GameEngine.map.setOffX -nextInt(0,240/8);
			startPos[i][1]=GameEngine.map.setOffY +nextInt(0,320/2);
		}
	}
	void flowerFree()
	{
		startPos=null;
		rndSpeed=null;
		flowerClipData=null;
		bfPos=null;
	}
	void drawButterFly(int layer)
	{
		// Wing frames play 0,1,2,1 so the animation swings back and forth; bfPos[i][2] indexes
		// this array and wraps at 4.
		byte[] motion=new byte[]{0,1,2,1};
		for(int i=0;i<bfPos.length;i++)
		{
			bfPos[i][0]+=nextInt(-1,1);
			bfPos[i][1]+=nextInt(-1,1);
			// The layer grows with screen-relative y, so lower butterflies get higher layer
			// values.
			Tools.addImage(290, bfPos[i][0], bfPos[i][1], 8*motion[bfPos[i][2]], 0,8, 8, 20, (byte)0, 30+bfPos[i][1]-GameEngine.map.setOffY);
			if(++bfPos[i][2]>=motion.length)bfPos[i][2]=0;
		}
	}
	void initButterFly()
	{
		bfPos=new short[7][3];
		for(int i=0;i<bfPos.length;i++)
		{
			// Butterflies stay at least 50 px inside every map edge.
			bfPos[i][0]=(short)nextInt(50,GameEngine.map.mapSize[0]*GameMap.tileWidth-50);
			bfPos[i][1]=(short)nextInt(50,GameEngine.map.mapSize[1]*GameMap.tileHight-50);
			bfPos[i][2]=(short)nextInt(3);
		}
	}

    public static int random(int up){
        // The unsigned shift clears the sign bit, so the result is always in 0..up-1 even when
        // nextInt() is negative; up must be positive or the modulo throws ArithmeticException.
        return (rnd.nextInt() >>> 1) % up;
    }
	
	public static byte CLNUM=8;
	public static int[][] clPos,clSpeed;
	int type[];
	byte[][] imgDat_cloud;
	public void initCloud(){
		int i;

		clPos=new int[CLNUM][2];
		clSpeed=new int[CLNUM][2];
		type=new int[CLNUM];
		for(i=0;i<CLNUM;i++){
			// The screen is split into 8 columns; a cloud picks one column and a random offset
			// inside it.
			clPos[i][0]=GameEngine.map.setOffX+GameMap.screenWidth/8*random(8)+random(GameMap.screenWidth/8);
			clPos[i][1]=GameEngine.map.setOffY+random(GameEngine.map.mapSize[1]*GameMap.tileHight);
			clSpeed[i][0]=nextInt(2,3);
			clSpeed[i][1]=0;
			type[i]=random(2);
		}
		
		imgDat_cloud=new byte[][]{{0,0,120,35},{120,0,84,25}};
	}
	
	public void drawCloud(int layer){
		if(weatherIndex==0){
			initCloud();
		}
		int i;
		for(i=0;i<CLNUM;i++){
			clPos[i][0]+=clSpeed[i][0];

			Tools.addImage(291,clPos[i][0],clPos[i][1],imgDat_cloud[type[i]],20,(byte) 1,layer);
			// 120 is the width of the wider cloud frame, so a cloud is recycled only when fully
			// off the right side, then shifted back by a screen plus 120 to re-enter from the
			// left.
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
	
	int bjIndex;
	final byte bgSpeed;
	void drawRiver(int startX,int startY,int layer)
	{
		int riverW=Tools.getImage(294).getWidth();
		// One extra tile covers the scroll shift; a second is needed when 240 is not a multiple of
		// the tile width, e.g. width 100 gives 2+2 = 4 tiles.
		int addNum=240%riverW==0?1:2;
		for(int i=0; i < 240/riverW+addNum; i++)
			Tools.addImage(294, startX-1*bjIndex + i*riverW,startY, 20, (byte)0,layer);
		bjIndex++;
		// Wrapping at the tile width makes the scroll seamless, since a shift of one full tile
		// looks identical to none.
		if(bjIndex>=Tools.getImage(294).getWidth()/1)
			bjIndex=0;
	}
	
	short[][] rainData;
	int rainIndex;
	byte[] rndNum;
	int[] fireFlyCol;
	short[][] fireFlyData;
	public void initRainData()
	{
		rainData=new short[80][3];
		weatherIndex=0;
		for(int i=0;i<rainData.length;i++)
		{
			rainData[i][0]=(short)(map.setOffX+nextInt(240));
			rainData[i][1]=(short)(map.setOffY+nextInt(320));
			rainData[i][2]=(short)nextInt(2);
		}
		rndNum=new byte[]{1,1,1,1,2,2,2,2};
		bjIndex=0;
	}
	public void drawRain(int layer)
	{
		if(weatherIndex==0)
			initRainData();
		for(int i=0;i<rainData.length;i++)
		{
			// Drops fall 12 down and 6 right per frame; a recycled drop leaves a splash effect at
			// its new position.
			rainData[i][0]+=6;
			rainData[i][1]+=12;
			if(rainData[i][0]>=map.setOffX+GameMap.screenWidth+10||rainData[i][1]>=map.setOffY+GameMap.screenHeight+20)
			{
				rainData[i][0]=(short)(map.setOffX+nextInt(240));
				rainData[i][1]=(short)(map.setOffY+nextInt(320));
				rainData[i][2]=(short)(map.engine.nextInt(2));
				Effect.AddEffectList(rainData[i][0],rainData[i][1],21,0,layer);
			}
			// rainData[i][2] selects one of two 6 px wide drop frames.
			Tools.addImage(293,rainData[i][0],rainData[i][1],6*rainData[i][2],0,6,12,36,(byte)1,layer);
		}
		weatherIndex++;
	}
	void rainFlash()
	{
		// bjIndex is shared with drawRiver and reset by initRainData and rainFree; here it counts
		// frames so a flash can occur at most once every 40 calls.
		if(++bjIndex==40)
		{
			bjIndex=0;
			if(Tools.percent(nextInt(50))){
			setScreenFlash(rndNum[nextInt(7)], 0xffffff);
			}
		}
	}
	void rainFree()
	{
		rainData=null;
		rndNum=null;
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
	byte skillFinshTime;
	byte skillTime;
	short[][] yjData;
	short ex;
	short ey;
	int[][] bxy;
	int r;
	int[] startDrgee;
	boolean ballStop;
	int flowerIndexbt;
	final byte flowerTotalNum;
	int[][] rndxy;
}
