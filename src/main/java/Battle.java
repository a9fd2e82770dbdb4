/*
 * Runs a turn-based battle between the right-hand team of player roles (fr) and the left-hand team
 * of enemies (fl). Each tick fills a speed bar until a fighter crosses it. That fighter then gets
 * a ready phase (poison, stun, buff countdown), an action chosen by menu, auto attack or enemy AI,
 * and frame-timed hit, buff and recovery steps. runBattle advances the state in curSt once per
 * tick, ctrlBattle changes it on key presses, and drawBattle paints the matching screen. All three
 * share actionIndex, aimIndex, aimTeam, skill, range, wait and index. Fighter indices below 10
 * mean fr and 10 or more mean fl, and initBattle must run before the others because they read fr
 * and fl.
 */
import java.util.Vector;

public final class Battle
{
	/**
	 * Static, so every Battle instance shares it and the constructor overwrites it with the engine
	 * of the latest battle built.
	 */
	static GameEngine engine;
	MyGameCanvas canvas;
	/**
	 * Right team, taken from engine.role; actionIndex and aimIndex refer to its members by plain
	 * slot number.
	 */
	Fighter[] fr;
    /**
     * Left team, built fresh in initBattle; fighter indices refer to its members as slot plus 10.
     */
    Fighter[] fl;
    private Skill skill;
    private Item item;
    /**
     * Shared counter whose meaning depends on the state: a frame count in B_READY, the target
     * cursor while aiming, and the result step in B_OVER. setBattleST resets it to 0.
     */
    static int index = 0;
    /**
     * Targeting code copied from the current skill or item; createAimTeam, canSelect, canPress,
     * getInitIndex and drawSelect all switch on it.
     */
    byte range;
    static final byte ROLEMAX = 10;
    /**
     * Frame counter for the current phase; runActionReady, runAction, runUseItem and the
     * end-screen steps compare it with fixed frame numbers to time their work.
     */
    static int wait = 0;
    byte curSt = 0;
    /**
     * lastSt lets B_SELECTAIM go back to the menu it came from and decide what a confirm key
     * means.
     */
    byte lastSt = 0;
    /**
     * Set by drawBattleOver: 1 after a win, 0 or 2 after a loss.
     */
    public static int battleResult;     
    public static short[] round;
    static boolean canEscape = true;
    static boolean canLose = false;
    static boolean autoRun;
    static boolean stopBattle;
    static boolean isEscape=false;
    
    static byte curBattleEvent=-1;
    /**
     * Values of curSt; runBattle, drawBattle and ctrlBattle each switch on them.
     */
    protected static final byte B_WAIT  = -1;
    
    protected static final byte B_READY = 0;
    protected static final byte B_RUN  = 1;
    protected static final byte B_RUNSPEEDBAR = 2;
    protected static final byte B_FRACTION = 3;
    protected static final byte B_FLACTION = 4;
    protected static final byte B_SELECTAIM = 5;
    protected static final byte B_ACTIONREADY = 6;
    protected static final byte B_RUNACTION = 7;
    protected static final byte B_ITEM = 8;
    protected static final byte B_USEITEM = 9;
    protected static final byte B_SKILL = 10;
    protected static final byte B_OVER = 11;
    protected static final byte B_SHOP = 12;
    protected static final byte B_BUYSURE = 13;

    /**
     * Layout: S1 and S2 are horizontal distances from the team's screen edge, and H1, H2 and H3
     * are the three row heights used by initBattleValue.
     */
    public static final short S1 = 40;
    public static final short S2 = 65;
    public static final short H1 = 160;
    public static final short H2 = 190;
    public static final short H3 = 225;
    private Fighter[] aimTeam;
    boolean actionOver;
    public static final byte USEPERMAX = 60;
    public static final byte USEPERMIN = 20;
/**
 * Animation frame counter for the running skill; runHurt applies a hit when it equals an entry of
 * skill.hitIndex and shows the number one frame later.
 */
public int runSkillIndex;
	/**
	 * Set once no combo or counter follows an action; runAction then spends wait 10 to 30 on
	 * healing and mp recovery before calling actionOver.
	 */
	boolean actionOverDelay;
	/**
	 * EP gained by an attacker that lands a hit (EPADD1) and by a target that is hit (EPADD2),
	 * each plus the fighter's getMoreEp.
	 */
	static final byte EPADD1 = 10;
	static final byte EPADD2 = 4;
	/**
	 * Together with isCounterstrike, this keeps chaining in check: while either is set, runConHit
	 * and runCounterstrike will not fire again.
	 */
	boolean isConHit;
	boolean isCounterstrike;
	/**
	 * Target slot inside the aimed team, or a pair code for ranges 2 and 5; during a counterstrike
	 * it holds a fighter index of the other side.
	 */
	byte aimIndex;
	/**
	 * Number of turns a poison lasts; runDOT multiplies the base damage by how many of those turns
	 * have passed.
	 */
	static final byte DOTTIME = 5;
public Battle(GameEngine en)
    {
        engine = en;
        canvas = MyGameCanvas.me;
    }
	
    public void free()
    {
		// Drops the references to the teams and the current skill or item; the fr entries are the
		// same Fighter objects held in engine.role.
		fr = null;
		fl = null;
		skill= null;
		item= null;
	}
	
public void initBattle(byte[] rightTeam, short[][] leftTeam)
{  
	// rightTeam holds indices into engine.role. Each leftTeam row supplies two values to
	// initFighter, together with the name and level at the same position in engine.enemyNames and
	// engine.enemyLevel.
	fr = new Fighter[rightTeam.length];
	for (int i = 0; i < rightTeam.length; i++)
	{
		// role ids above 4 leave their slot empty
		if (rightTeam[i] <= 4)
			fr[i] =  engine.role[rightTeam[i]];
	}
	fl = new Fighter[leftTeam.length];

	for (int i = 0; i < leftTeam.length; i++)
	{
		fl[i] = new Fighter(engine);
		fl[i].initFighter(leftTeam[i][0], leftTeam[i][1], engine.enemyNames[i], engine.enemyLevel[i]);
	}
	// fujie is -1 for the whole fight; it is later set to 1 on escape, 2 on loss or 3 on win, just
	// before the canvas switches to ST_PASS_EFFECT.
	fujie = -1;
	initBattleValue();
	}

private void initBattleValue()
{
	// Places each team by its size: one fighter on the middle row, two on the top and bottom rows,
	// three as a wedge whose middle fighter sits S1 instead of S2 from the edge. Sizes outside
	// 1..3 leave x and y unchanged.
	switch (fr.length)
	{
		case 1:
			fr[0].x = GameMap.screenWidth - S2;
			fr[0].y = H2;
			break;
	
		case 2:
			fr[0].x = GameMap.screenWidth - S2;
			fr[0].y = H1;
			fr[1].x = GameMap.screenWidth - S2;
			fr[1].y = H3;
			break;
		
				case 3:
			fr[0].x = GameMap.screenWidth - S2;
			fr[0].y = H1;
			fr[1].x = GameMap.screenWidth - S1;
			fr[1].y = H2;
			fr[2].x = GameMap.screenWidth - S2;
			fr[2].y = H3;
			break;
	}
	switch (fl.length)
	{
		case 1:
			fl[0].x = S2;
			fl[0].y = H2;
			break;
	
		case 2:
			fl[0].x = S2;
			fl[0].y = H1;
			fl[1].x = S2;
			fl[1].y = H3;
			break;
		
		case 3:
			fl[0].x = S2;
			fl[0].y = H1;
			fl[1].x = S1;
			fl[1].y = H2;
			fl[2].x = S2;
			fl[2].y = H3;
			break;
	}

	for (int i = 0; i < fr.length; i++)
	{
		// bx and by keep the home position, which a failed escape restores after the actor has
		// moved.
		fr[i].bx = fr[i].x;
		fr[i].by = fr[i].y;
		fr[i].isEnemy = false;
		fr[i].setStatus((byte) 0);
		fr[i].index = engine.nextInt(7);
		fr[i].distance = 0;
		fr[i].lossHpIndex = 0;
		// turnBT counts turns taken; runSpeedBar raises it as each turn starts, so the first turn
		// is 0. getSkillType and checkBattleEvent schedule by this count.
		fr[i].turnBT = -1;
		fr[i].speedStep = 0;
		newBuff(fr[i]);
	}
	for (int i = 0; i < fl.length; i++)
	{
		fl[i].bx = fl[i].x;
		fl[i].by = fl[i].y;
		fl[i].isEnemy = true;
		fl[i].setStatus((byte) 0);
		fl[i].distance = 0;
		fl[i].speedStep = 0;
		fl[i].turnBT = -1;
		newBuff(fl[i]);
	}
	
	clearHitValue();
	autoRun = false;
	isEscape=false;
	
	engine.isBattle = true;
	runSkillIndex = 0;
	actionOver = false;
	
	frIndex = 0;
	// One remembered menu state per right-team slot, five bytes each, as written by newCtrlList.
	ctrlList = new byte[fr.length][5];
	initBBGData();
	// Speed setup comes last because it reads the speed and level of every fighter placed above.
	initSpeedIndex();
}


private void clearHitValue()
{
	// Resets per-action hit state: the critical flag, the hit flag and the per-hit value array
	// that initActionVaule refills.
	for (int i = 0; i < fr.length; i++)
	{
		fr[i].isFlash = false;
		fr[i].isHited = false;
		fr[i].hitNum = null;
	}
	for (int i = 0; i < fl.length; i++)
	{
		fl[i].isFlash = false;
		fl[i].isHited = false;
		fl[i].hitNum = null;
	}
}

private void initBBGData()
{
	// Seeds the animated backdrop for battle backgrounds 0, 1 and 2; any other background has no
	// animated layer here or in drawBBG.
	switch (engine.map.battleBg)
	{
		case 0:
			xhIndex = (short) engine.nextInt(240);
			xhType = (byte) engine.nextInt(2);
			break;
		case 1:
			xhType = (byte) engine.nextInt(2);
			break;
		case 2:
			initBBG3();
			break;
	}
}

private void clearBBGData()
{
	// Called from battleOverClear; the drawing loops test these arrays for null, so clearing them
	// stops the background 2 animation.
	dripV = null;
	dripPos = null;
	mousePos = null;
	mouseDir = null;
	mouseStatus = null;
	mouseInd = null;
	spiderPos = null;
	spiderMovePos = null;
}

// Sorts all fighters by speed and spreads their start steps and start distances on the speed bar.
// Fighter indices below 10 are the right team, 10 and above the left team.
private void initSpeedIndex()
{
	// Speeds come from getSpeed, which subtracts a fixed 24; only differences between them are
	// used below.
	byte flen = (byte) (fr.length + fl.length);
	int[] fighterIndex = new int[flen];
	int[] fighterSpeed = new int[flen];
	
	for (int i = 0; i < fr.length; i++)
	{
		fighterIndex[i] = i;
		fighterSpeed[i] = getSpeed(fr[i]);
	}
	for (int i = 0; i < fl.length; i++)
	{
		fighterIndex[i + fr.length] = i + 10;
		fighterSpeed[i + fr.length] =  getSpeed(fl[i]);
	}
	// A bubble sort run length-1 times, descending on speed, with the index array swapped in
	// step so each speed keeps its owner.
	for (int n = 0; n < fighterIndex.length - 1; n++)
	{
		for (int i = 0; i < fighterIndex.length - 1; i++)
		{
			if (fighterSpeed[i] < fighterSpeed[i + 1])
			{
				int temp = fighterSpeed[i];
				fighterSpeed[i] = fighterSpeed[i + 1];
				fighterSpeed[i + 1] = temp;
				
				temp = fighterIndex[i];
				fighterIndex[i] = fighterIndex[i + 1];
				fighterIndex[i + 1] = temp;
			}
		}
	}
	int lv = getRoleMaxLevel();
	// The gap between fastest and slowest speed, in units of the highest level present, sets the
	// spread, capped at SPEEDSTEP.length - 2 = 9. Example: speeds 60 and 30 with top level 10 give
	// 30 / 10 + 1 = 4.
	int speedStep = Math.min((fighterSpeed[0] - fighterSpeed[fighterSpeed.length - 1]) / lv + 1,SPEEDSTEP.length - 2);
	
	// getStartSpeedStep turns the example's gap of 4 into a start step of 6 for the fastest
	// fighter.
	byte startSpeedStep=(byte) getStartSpeedStep(speedStep);
	if (fighterIndex[0] < 10)
		fr[fighterIndex[0]].speedStep =  startSpeedStep;
	else
		fl[fighterIndex[0] - 10].speedStep = startSpeedStep;
	int step=0;
	for (int i = 1; i < fighterIndex.length; i++)
	{
		// Each slower fighter drops one step per level-sized speed gap, never below 1; in the
		// example a speed of 45 gets 6 - 15 / 10 = 5.
		step=Math.max(startSpeedStep - (fighterSpeed[0] - fighterSpeed[i]) / lv, 1);
		if (fighterIndex[i] < 10)
			fr[fighterIndex[i]].speedStep = (byte) step;
		else
			fl[fighterIndex[i] - 10].speedStep = (byte) step;
	}
	// One eleventh of the bar: 192000 / 11 = 17454 in the thousandths used by distance.
	step=192000 / SPEEDSTEP.length;
	for(int i=0; i<fr.length; ++i)
	{
		// Start distance is random from one step below to two steps above the fighter's speed
		// step, the top capped at 11; step 6 starts between about 5 and 8 elevenths of the bar.
		fr[i].distance=engine.nextInt(Math.max(fr[i].speedStep-1,0)*step, Math.min(fr[i].speedStep+2,11)*step);
	}
	for(int i=0; i<fl.length; ++i)
	{
		fl[i].distance=engine.nextInt(Math.max(fl[i].speedStep-1,0)*step, Math.min(fl[i].speedStep+2,11)*step);
	}
}

private int getRoleMaxLevel()
{
	// Highest level among all fighters on both sides; initSpeedIndex uses it as the unit for speed
	// gaps.
	int lv=0;
	for(int i=0; i<fr.length; ++i)
	{
		if(fr[i].level>lv)
			lv=fr[i].level;
	}
	for(int i=0; i<fl.length; ++i)
	{
		if(fl[i].level>lv)
			lv=fl[i].level;
	}
	
	return lv;
}
private int getStartSpeedStep(int speedStep)
{
	// Larger speed gaps give the fastest fighter a higher start step: 5 for gaps 1..3, rising to 9
	// for gaps of 9 and above.
	switch (speedStep)
	{
		case 1:case 2:case 3:
			return 5;
		case 4:case 5:
			return 6;
		case 6:case 7:
			return 7;
		case 8:
			return 8;
		default:
			return 9;
	}
}

public void setBattleST(byte st)
{
		// Every state change resets the shared index counter and stores the old state in lastSt;
		// callers that need a cursor in index set it after this call.
		index = 0;
		lastSt = curSt;
		curSt = st;
	}
	
void initSkill(int skIndex)
	{
		// skill ends up pointing at the engine's shared table entry, so writes such as effectType
		// = 31 in ctrlBattle change that entry itself.
		skill = null;
		skill = new Skill(engine);
		skill = engine.sk[skIndex];
		range = skill.range;
	}
private byte getRoleNormalAttackIndex(Fighter f)
{
	// Normal-attack skill id by role type; any other type gets 0, the same as type 0.
	switch (f.type)
	{
		case 0:
			return 0;
		case 1:
			return 7;
		case 2:
			return 13;
		case 3:
			return 20;
	}
	return 0;
}
void createAimTeam(int range)
{
	// Ranges as handled here: 0, 1 and 7 take one fighter of the actor's own side; 2 two of its
	// own side; 3 all living own-side fighters; 4 one of the other side; 5 two of the other side;
	// 6 all living on the other side; 8 everyone. Other codes leave aimTeam null.
	aimTeam = null;
	switch (range)
	{
		case 0:
		case 1:
		case 7:	
			aimTeam = new Fighter[1];
			
			// Own side is fr when actionIndex is below 10 and fl otherwise, so an enemy actor
			// picks among enemies for these ranges.
			aimTeam[0] = actionIndex < 10 ? fr[aimIndex] : fl[aimIndex];
			break; 
			
		case 2:
			{
				// One survivor collapses the pair to that fighter, a two-member team uses both
				// slots, and with three members aimIndex picks a pair: 0 gives slots 0 and 1, 1
				// gives 1 and 2, 2 gives 0 and 2, as in getTwoAimIndex.
				byte live=getTotalLive(actionIndex < 10 ? fr : fl);
				aimTeam = new Fighter[live > 1 ? 2 : 1];
				
				if(live==1)
				{
					// getLive's flag selects fl when true, so actionIndex >= 10 searches the
					// actor's own side.
					aimIndex=getLive(actionIndex>=10, 0);
					aimTeam[0] = actionIndex < 10 ? fr[aimIndex] : fl[aimIndex];
					break;
				}
				if(live==2 && (actionIndex < 10? fr.length==2 : fl.length==2))
				{
					aimTeam[0] = actionIndex < 10 ? fr[0] : fl[0];
					aimTeam[1] = actionIndex < 10 ? fr[1] : fl[1];
					break;
				}
				if (aimIndex == 0 || aimIndex == 1)
				{
					aimTeam[0] = actionIndex < 10 ? fr[aimIndex] : fl[aimIndex];
					aimTeam[1] = actionIndex < 10 ? fr[aimIndex + 1] : fl[aimIndex + 1];
				}
			
				if (aimIndex == 2)
				{
					aimTeam[0] = actionIndex < 10 ? fr[0] : fl[0];
					aimTeam[1] = actionIndex < 10 ? fr[2] : fl[2];
				}
			}
			break; 
			
		case 3:
			{
				byte live=getTotalLive(actionIndex < 10 ? fr : fl);
				aimTeam = new Fighter[live];
				
				// skipped counts dead fighters skipped so far, so slot j continues scanning after the
				// previous living fighter. The array length equals the number of living fighters,
				// so every slot gets filled.
				if (actionIndex < 10)
				{
					byte skipped = 0;
					for (int j = 0; j < aimTeam.length; j++)
					{
						for (int i = j + skipped; i < fr.length; i++)
						{
							if (fr[i].hp > 0)
							{
								aimTeam[j] = fr[i];
								break;
							}
							else
								skipped++;
						}
					}
				}
				else
				{
					byte skipped = 0;
					for (int j = 0; j < aimTeam.length; j++)
					{
						for (int i = j + skipped; i < fl.length; i++)
						{
							if (fl[i].hp > 0)
							{
								aimTeam[j] = fl[i];
								break;
							}
							else
								skipped++;
						}
						
					}
				}
			}
			break;
			
		case 4:
			aimTeam = new Fighter[1];
			aimTeam[0] = actionIndex < 10 ? fl[aimIndex] : fr[aimIndex];
			break; 
			
		case 5:
			{
				// Same pair rules as range 2 but on the opposing side; getLive gets actionIndex <
				// 10, so a role searches fl.
				byte live=getTotalLive(actionIndex < 10 ? fl : fr);
				aimTeam = new Fighter[live > 1 ? 2 : 1];
				
				if(live==1)
				{
					aimIndex=getLive(actionIndex<10, 0);
					aimTeam[0] = actionIndex < 10 ? fl[aimIndex] : fr[aimIndex];
					break;
				}
				if(live==2 && (actionIndex < 10? fl.length==2 : fr.length==2))
				{
					aimTeam[0] = actionIndex < 10 ? fl[0] : fr[0];
					aimTeam[1] = actionIndex < 10 ? fl[1] : fr[1];
					break;
				}
				if (aimIndex == 0 || aimIndex == 1)
				{
					aimTeam[0] = actionIndex < 10 ? fl[aimIndex] : fr[aimIndex];
					aimTeam[1] = actionIndex < 10 ? fl[aimIndex + 1] : fr[aimIndex + 1];
				}
			
				if (aimIndex == 2)
				{
					aimTeam[0] = actionIndex < 10 ? fl[0] : fr[0];
					aimTeam[1] = actionIndex < 10 ? fl[2] : fr[2];
				}
			}
			break; 
			
		case 6:
			{
				byte live=getTotalLive(actionIndex < 10 ? fl : fr);
				aimTeam = new Fighter[live];
				
				if (actionIndex < 10)
				{
					byte skipped = 0;
					for (int j = 0; j < aimTeam.length; j++)
					{
						for (int i = j + skipped; i < fl.length; i++)
						{
							if (fl[i].hp > 0)
							{
								aimTeam[j] = fl[i];
								break;
							}
							else
								skipped++;
						}
					}
				}
				else
				{
					byte skipped = 0;
					for (int j = 0; j < aimTeam.length; j++)
					{
						for (int i = j + skipped; i < fr.length; i++)
						{
							if (fr[i].hp > 0)
							{
								aimTeam[j] = fr[i];
								break;
							}
							else
								skipped++;
						}
						
					}
				}
			}
			break;
		
		case 8:
			// Right team first, then left, dead fighters included; initActionVaule marks dead
			// targets as not hit unless the range is 7.
			aimTeam = new Fighter[fr.length + fl.length];
			
			for (int i = 0; i < fr.length; i++)
			{
				aimTeam[i] = fr[i];
			}
			for (int i = fr.length; i < aimTeam.length; i++)
			{
				aimTeam[i] = fl[i - fr.length];
			}
			
			break; 
	}
}

void initActionVaule(Fighter af)
{
	// Rolls hit and critical for each target, then precomputes every hit's value into hitNum, so
	// runHurt only applies stored numbers.
	for (int i = 0; i < aimTeam.length; i++)
	{
		aimTeam[i].hitNum = new int[skill.hitIndex.length];
		
		// Non-physical formulas always land on living targets, and range 7 also lands on dead
		// ones.
		if(skill.formula!=1)
		{	
			aimTeam[i].isHited=aimTeam[i].hp>0 ||range== 7;
			af.isFlash = false;
		}
		else
		{
			// A physical attack misses by getMiss percent, but a target with a nonzero stun
			// counter buff[4][0] is always hit; dead targets are never hit.
			aimTeam[i].isHited = (!Tools.percent(getMiss(aimTeam[i])) || aimTeam[i].buff[4][0] != 0) && aimTeam[i].hp > 0;
			// isFlash is set per target just before getHitVaule reads it, so each target's damage
			// uses its own critical roll, while runHurt later sees only the last target's value.
			af.isFlash = Tools.percent(getCritical(af)) && aimTeam[i].isHited;
		}
		
		getHitVaule(af, aimTeam[i], skill);
	}
}
	
private void getHitVaule(Fighter attacker, Fighter target, Skill sk)
	{
		// Every hit gets an equal share, the total divided by the number of hits, and formulas 0
		// to 3 keep each share at least 1. Example: 100 damage over 3 hits gives 33 per hit.
		for (int i = 0; i < target.hitNum.length; i++)
		{
			// Formulas 0 and 4 heal through cureFormula, 1 and 2 set physical attack against
			// defence, 3 sets magic against resistance; any other formula gives 0.
			switch (sk.formula)
			{
				case 0:
					target.hitNum[i] = Math.max( cureFormula(target, sk), 1);
					target.hitNum[i] = Math.max(target.hitNum[i] / sk.hitIndex.length, 1);
					break;
				case 1:case 2:
					target.hitNum[i] = commonFormula(attacker, target, sk, true);
					target.hitNum[i] = Math.max(target.hitNum[i] / sk.hitIndex.length, 1);
					break;
				case 3:
					target.hitNum[i] = commonFormula(attacker, target, sk, false);
					target.hitNum[i] = Math.max(target.hitNum[i] / sk.hitIndex.length, 1);
					break;
				case 4:
					target.hitNum[i] = cureFormula(target, sk);
					target.hitNum[i] = target.hitNum[i] / sk.hitIndex.length;
					break;
				default:
					target.hitNum[i] = 0;
					break;
			}
		}
	}
	
private void setFighterStatus(Fighter f, byte state)
	{
		// setStatus is called only when the state actually changes, so repeated per-frame calls
		// with the same state reach it once.
		if (f.curStatus != state)
		{
			f.setStatus(state);
		}
	}
	
private void actionOver(Fighter af)
	{
		// Ends the current turn: saves a role's menu position, returns to B_RUN so the next tick
		// checks for victory, and clears the hit state.
		if (actionIndex < 10)
			newCtrlList(actionIndex);
		actionOver = true;
		setBattleST(B_RUN);	
		runSkillIndex = 0;
		clearHitValue();
		wait = 0;
		frIndex = 0;
		
		// An action started by a script event reports its end to that event, and the actor's bar
		// is left as it is.
		if (isShowEftByEvent)
		{
			finish();
			isShowEftByEvent = false;
		}
		else
		{
			// The actor's bar restarts at zero unless the turn ended as a counterstrike, in which
			// case the counterattacker keeps its position, since the counter was not its own turn.
			if (!isCounterstrike)
				af.distance = 0;
			isCounterstrike = false;
		}
}
	
boolean isAction(int id)
{
	// Reports whether fighter id is the current actor; it is always false in B_READY or while
	// actionIndex is above 10.
	if (curSt == B_READY || actionIndex > 10)
		return false;
	
	if (actionIndex == id)
		return true;
	
	return false;
}
	
private boolean battleFalse()
{
	// True when no right-team fighter has hp left; battleWin below is the same test on fl.
	for (int i = 0; i < fr.length; i++)
	{
		if (fr[i].hp > 0)
			return false;
	}
	return true;
}
	
private boolean battleWin()
{
	for (int i = 0; i < fl.length; i++)
	{
		if (fl[i].hp > 0)
			return false;
	}
	return true;
}
	
private void runSpeedBar()
{
	// The bar stands still while a script event wait is running.
	if (Event.waitTime > 0)
		return;
	
	// When someone is past the end, that fighter's turn starts. Otherwise every fighter, dead ones
	// included, advances by 192000 / SPEEDSTEP[step]: 2400 per tick at step 0 and 7680 at step 10,
	// about 80 and 25 ticks to cross.
	actionIndex = getAcitonFighterIndex();
	if (actionIndex != -1)
	{
		setBattleST(B_ACTIONREADY);  
		if (actionIndex < 10)
		{
			// A role's command cursor starts on the command it used last turn.
			frIndex = getCtrlList(actionIndex, 0);
			fr[actionIndex].turnBT++;
		}
		else
		{
			fl[actionIndex - 10].turnBT++;
		}
	}
	else
	{
		for(int i=0;i<fr.length;++i)
		{
			fr[i].distance+=192000 / SPEEDSTEP[getSpeedStep(fr[i])];
		}
		for(int i=0;i<fl.length;++i)
		{
			fl[i].distance+=192000 / SPEEDSTEP[getSpeedStep(fl[i])];
		}
	}
}

private byte getSpeedStep(Fighter f)
{
	// Every 15 points of speed buff (buff[8][1]) plus speedUp move one step, clamped to 0..10.
	// Example: step 5 with +30 gives 7, and with -90 gives 0.
	int step= f.speedStep + (f.buff[8][1] + f.speedUp) / 15;
	step=(byte) Math.min(Math.max(step, 0), SPEEDSTEP.length -1);
	return (byte) step;
}

public byte getAcitonFighterIndex()
{  
	// The right team is scanned first, so on a tie the lowest role slot acts before any enemy;
	// enemies are returned as slot plus 10, and -1 means nobody is ready.
	for (int i = 0; i < fr.length; i++)
	{
		if (fr[i].hp > 0 && fr[i].distance  / 1000 > BARLENTH)
			return (byte) i;
	}
	for (int i = 0; i < fl.length; i++)
	{
		if (fl[i].hp > 0 && fl[i].distance  / 1000 > BARLENTH)
			return (byte) (i + 10);
	}
	GameMap.setOff(0, 0);
	return -1;  
}
	
	
private void runFlAction()
{
	// An enemy turn takes one tick: choose a skill and target, build the target list, roll hits,
	// then hand over to B_RUNACTION.
	byte emyIndex = (byte) (actionIndex - 10);
	emyAI(fl[emyIndex]);
	createAimTeam(range);
	initActionVaule(fl[emyIndex]);
	
	wait = 0;
	setBattleST(B_RUNACTION);
}
	
private void emyAI(Fighter r)
{    
	// A chosen slot past the end of skillData falls back to the first skill after printing a
	// diagnostic.
	byte skillType = getSkillType(r.AItype, r);  
	if (skillType > r.skillData.length - 1)
	{
		System.out.println(r.name +" skillType: " +skillType+ "   出错！！！" );
		skillType = 0;
	}
	initSkill(r.skillData[skillType]);
	aimIndex = getEmyAIAim(range);
	
}
	
byte getSkillType(int AIType, Fighter r)
{
	// Returns a slot in r.skillData, not a skill id. Fighters with growFormula 0 at level 5 or
	// below always use slot 0.
	byte AIturn=1;
	if(r.growFormula==0 && r.level<=5)
		return 0;
	
	short turn=r.turnBT;
	// Chance of a special skill is 20 plus 2 per level above 5, capped at 60: level 15 gives 40.
	// Below level 5 the result falls under 20.
	byte AIpercent = (byte) Math.min(60,(r.level-5)*2+20);
		
	// Types 1 and 2 use slot 2 every fifth turn from level 30 on; types 3 to 9 follow fixed cycles
	// of 5, 6 or 7 turns over turnBT. Example for type 5: turns 0 to 5 give slots 0, 1, 3, 2, 0,
	// 1.
	switch (AIType)
	{
		case 0:
			if(r.skillData.length<=1)
				return 0;
			if (Tools.percent(AIpercent))
			{
				// Picks a random slot from 1 upward, leaving slot 0 as the plain attack.
				return (byte) engine.nextInt(1,r.skillData.length-1);
			}
			
			return 0;
			
		case 1:
			AIturn=5;
			if (r.level >= 30 && turn % AIturn == 1)
				return 2;
			else
			{
				if (Tools.percent(AIpercent))
					return 1;					
				return 0;
			}
			
		case 2:
			AIturn=5;
			if(r.level >= 30 && turn % AIturn == 2)
				return 2;
			else
			{
				if (Tools.percent(AIpercent))
					return 1;
				return 0;
			}
			
		case 3:
			AIturn=5;
			if ((turn % AIturn == 0 || turn % AIturn == 4))
				return  1;
			else if (turn % AIturn == 1)
				return 2;			
			return 0;
			
		case  4:
			AIturn=5;
			if (turn % AIturn == 1)
				return 1;
			if( turn % AIturn == 3)
			return 2;
			return 0;
			
		case 5:
			AIturn=6;
			if (turn % AIturn == 1 || turn % AIturn == 5)
				return 1;
			else if (turn % AIturn == 2)
				return 3;
			else if (turn % AIturn == 3)
				return 2;
			return 0;
			
		case 6:
			AIturn=6;
			if (turn % AIturn == 0 || turn % AIturn == 4)
				return 1;
			else if (turn % AIturn == 2)
				return 2;
			return 0;
			
		case 7:
			AIturn=6;
			if (turn % AIturn == 0)
				return 3;
			else if (turn % AIturn == 4)
				return 2;
			else if ((turn % AIturn == 1 ) || turn % AIturn == 3)
				return 1;
			return 0;
			
		case 8:
			AIturn=6;
			if (turn % AIturn == 0)
				return 1;
			else if (turn % AIturn == 1 || turn % AIturn == 4)
				return 3;
			else if (turn % AIturn == 2)
				return 2;
			return 0;
		
		case 9:
			AIturn=7;
			if (turn % AIturn == 1 || turn % AIturn == 5)
				return 2;
			else if (turn % AIturn == 2 )
				return 3;
			else if (turn % AIturn == 3 || turn % AIturn == 4)
				return 1;
		return 0;
	}
	return 0;
}
	
private byte getEmyAIAim(byte range)
{
	// Range 0 aims at the acting enemy itself; ranges 1 and 4 draw random slots until a living one
	// comes up; all-target ranges use 0. Ranges 2, 5 and 7 also get 0, which createAimTeam reads
	// as the first pair for 2 and 5.
	byte rndAim = 0;
	switch (range)
	{
		case 0:
			rndAim = (byte) (actionIndex - 10);
			break;
		case 1:
			rndAim = (byte) engine.nextInt(fl.length - 1);
			while (fl[rndAim].hp <= 0)
				rndAim = (byte) engine.nextInt(fl.length - 1);
			break; 
		case 3:
		case 6:
		case 8:
			rndAim = 0;
			break; 
		case 4:
			rndAim = (byte) engine.nextInt(fr.length - 1);
			while (fr[rndAim].hp <= 0)
				rndAim = (byte) engine.nextInt(fr.length - 1);
			break;
			
	}
	return rndAim; 
}

byte getTotalLive(Fighter[] f)
{
	// Counts fighters with hp above 0 in the given team.
	byte live = 0;
	for (int i = 0; i < f.length; i++)
	{
		if (f[i].hp > 0) 
		{
			live++;	
		}
	}
	return live;
}
	
private void runAction(Fighter af)
{
	// Plays the skill by its fashion code with wait as the frame counter: early frames move or
	// pose the actor and trigger runHurt, and a later frame sets the closing status.
	switch (skill.fashion)
	{
		case 0:
			if(wait==0)
				{
					// Melee skills spurt the actor beside the first target: 70 px right of an
					// enemy, or -60 plus getEmyAttX for the actor's model when the target is not
					// an enemy.
					af.setSpurtXY(aimTeam[0].x + (aimTeam[0].isEnemy ? 70 : -60 + getEmyAttX(af.modle)), aimTeam[0].y);
					setFighterStatus(af, (byte) 5);
						   // A missed physical attack puts the first target into status 7.
						   if(skill.formula == 1 && aimTeam[0].isHited == false)
							setFighterStatus(aimTeam[0], (byte) 7);
						   
					// While wait stays 0 this branch runs every tick, so runHurt keeps advancing
					// runSkillIndex with the animation; runAction only advances wait itself once
					// it is 2 or more.
					runHurt(af);
					drawBattleInfo(skill.name);
				}else if(wait==1)
				{
					setFighterStatus(af, (byte) 6);
				}
			
			break;
			
		case 1:	
			if(wait==0)
			{
				af.setSpurtXY(aimTeam[0].x + (aimTeam[0].isEnemy ? 60 : -60), aimTeam[0].y);
				if(af.type==3)
					af.setSpurtXY(aimTeam[0].x + (aimTeam[0].isEnemy ? 30 : -30), aimTeam[0].y);
				setFighterStatus(af, (byte) 8);
				runHurt(af);
				drawBattleInfo(skill.name);
			}else if(wait==1)
			{
				setFighterStatus(af, (byte) 6);
			}
			break;
			
		 case 2:
			    if(wait==0)
			    {
			    	// Ranged skills move the actor to a spot chosen by role type, next to the
			    	// target for type 2, or 100 px left of the target for model 6; later checks
			    	// override earlier ones.
			    	af.setSpurtXY(GameMap.screenWidth / 2, H2);
			    	if(af.type==0)
			    		af.setSpurtXY(GameMap.screenWidth - S2, H2);
			    	if(af.type==2 )
			    		af.setSpurtXY(aimTeam[0].x + (aimTeam[0].isEnemy ? 30 : -30), aimTeam[0].y);
			    	if(af.type==3)
			    		af.setSpurtXY(GameMap.screenWidth / 2+20, H2);	
			    	if(af.modle == 6)
			    		af.setSpurtXY(aimTeam[0].x -100, aimTeam[0].y);
			    	
						setFighterStatus(af, (byte) 9);
							runHurt(af);
				            drawBattleInfo(skill.name);
					}
					else if(wait==1)
					{
				            setFighterStatus(af, (byte) 6);
						}       
		    break;
			
		case 3:
			if (wait == 0)
			{
				// Two-stage cast: pose on frame 0, effect animation and damage on frame 1, closing
				// status from frame 2.
				af.setSpurtXY(aimTeam[0].x + (aimTeam[0].isEnemy ? 70 : -60 + getEmyAttX(af.modle)), aimTeam[0].y);
				setFighterStatus(af, (byte) 9);
					drawBattleInfo(skill.name);
			}		
					else
					if (wait == 1)
						{
					     if(skill.effectType!=0)
					engine.drawSkillEft(skill.effectType, aimTeam, af.isEnemy?1:0);
					
						runHurt(af);
						}
				if(wait==2)
					setFighterStatus(af, (byte) 6);
	
			break;	
			
		case 4:
			if (wait == 0)
			{  
				// Cast in place: status 12 on frame 0, effect and runHurt on frame 1, and enemies
				// take status 10 at frame 3.
				setFighterStatus(af, (byte) 12);
				drawBattleInfo(skill.name);	
			}
				else
					if (wait==1)
			{     
				setFighterStatus(af, af.isEnemy ? (byte) 11 : (byte) 0);

				if(skill.effectType!=0)
					engine.drawSkillEft(skill.effectType, aimTeam, af.isEnemy?1:0);

				runHurt(af);
				drawBattleInfo(skill.name);
				}  
				else
				if (wait == 3)
				{
					if(af.isEnemy)
				setFighterStatus(af, (byte) 10);
				}
			break;
			
		case 6:
		case 5:
			if(wait==0)
			{
				// Fashion 5 draws its effect over the target list, fashion 6 for the whole side,
				// and runHurt places fashion 6 hit numbers at draw level H3.
				setFighterStatus(af, (byte) 12);
			 drawBattleInfo(skill.name);
			}
				else
				if (wait==1)
			{
				setFighterStatus(af, (byte) 1);
							
				if(skill.effectType!=0)
					{
					if (skill.fashion == 5)
						engine.drawSkillEft(skill.effectType, aimTeam, af.isEnemy?1:0);
					else
						engine.drawSkillEft(skill.effectType, af.isEnemy?1:0);
			    }
						
				runHurt(af);
				drawBattleInfo(skill.name);
			}	

					else if (wait >= 2)
						{
				if (af.isEnemy)
				{
					if(wait==3)
						setFighterStatus(af, (byte) 10);
				}
			else
			{
				setFighterStatus(af, (byte) 0);
				}
			}
			break;
			
			case 7:
				// escape attempt, decided on the first frame of the run animation
				if(wait==0)
				{
				setFighterStatus(af, (byte) 7);
				 drawBattleInfo(skill.name);
				 // The escape roll happens once, when the run animation reaches frame 1, and the
				 // outcome is applied from frame 9 on.
				 if(af.index==1)
				 isEscape=Tools.percent(af.escapePercent);
				 if(af.index>=9)
				 {
					 if(isEscape)
					 {
					 af.setStatus((byte) 0);
					 // A successful escape ends the battle with fujie = 1 and leaves battleResult
					 // unchanged.
					 battleOverClear();
					 fujie=1;
					 MyGameCanvas.setST(MyGameCanvas.ST_PASS_EFFECT);
					 }
					 else
					 {
					 if(af.index==9)
						MyGameCanvas.setInfo(new String[] { "逃跑失败！" });
					 // After a failed escape the actor returns home when its animation ends, and
					 // wait = 3 lets the shared counter below finish the turn.
					 if(af.index>=af.motion.length-1)
					 {
						 af.setStatus((byte)0);
						 af.x=af.bx;
						 af.y=af.by;
						 wait=3;
					 }
					 }
				 }
				}
				
			break;
	}

	// From frame 2 on, wait advances every tick; at frame 4 the skill's buff is applied and its
	// removeBuff list runs on the first target.
	if (wait >= 2)
	{	
		if (wait == 4)
		{
		 addBuff(aimTeam, af);
		 if (aimTeam != null)
		 engine.removeBuff(skill.removeBuff, aimTeam[0]);
		}
		wait++;
	}
	// At frame 8 a combo or counterstrike may restart the action at wait 0; otherwise the turn
	// enters its closing delay at frame 10.
	if (!actionOverDelay && wait >= 8)
	{
		if (!runConHit(af) && !runCounterstrike(af, aimTeam))
		{
			isConHit = false;
			actionOverDelay = true;
			
			wait = 10;
		}
	}
	if (actionOverDelay)
	{
		// Closing steps act on the actor, or on the counterattacker after a counterstrike: heal
		// over time at 10, mp recovery at 15, turn end at 30. HOT and recoverMp jump wait ahead
		// when they have nothing to do.
		if(wait==10)
			HOT(isCounterstrike?aimTeam[0]:af, 15);
		if(wait==15)
				recoverMp(isCounterstrike?aimTeam[0]:af, 30);
		if(wait==30)
		{
			actionOverDelay = false;
			actionOver(af);
		}
	}
}
                            
private byte getEmyAttX(byte emyModle)
{

	// Per-model horizontal tweak in pixels for the melee spurt position; models not listed get 0.
	byte num = 0;
	switch (emyModle)
	{
		case 0:
		case 3:
		case 4:
		case 6:
		case 10:
		case 11:
		case 14:
		case 19:
		case 24:
			num = 20;
			break;
		case 1:
		case 8:
		case 9:
		case 15:
		case 16:
		case 17:
			num = 10;
			break;
		case 2:
			num = 30;
			break;
		case 5:
		case 7:
		case 12:
			num = 0;
			break;
		case 13:
		case 20:
			num = -20;
			break;
		case 18:
		case 21:
		case 22:
		case 25:
			num = -10;
			break;
		case 23:
			num = -30;
			break;
	}
	return num;
	
}

// Hit number kinds: 0 hp loss, 1 critical, 2 combo, 3 counterstrike, 5 hp gain, 6 miss, 7 mp gain.
private void runHurt(Fighter af)
{
	
	// For hit i, the value is applied on the tick runSkillIndex equals skill.hitIndex[i], and its
	// number pops up one tick later.
	for (int i = 0; i < skill.hitIndex.length; i++)
	{
		if (runSkillIndex == skill.hitIndex[i])
		{
			for (int j = 0; j < aimTeam.length; j++)
			{
		        if (skill.formula == 4)
				{
					// Formula 4 heals; every other formula goes through hurt, which also shows
					// misses.
					cure(aimTeam[j], aimTeam[j].hitNum[i]);
			    }
				else
				{
					// Only the last hit may kill, so a target whose hp falls to 0 on an earlier
					// hit takes the hurt pose until the last one.
					hurt(aimTeam[j], aimTeam[j].hitNum[i], af.isFlash, i == skill.hitIndex.length - 1);
					if (aimTeam[j].isHited && skill.formula == 1 && af.absorb != 0)
					{
						// Life steal: absorb percent of each landed physical hit heals the
						// attacker up to hp_max; absorb 25 on a 40-point hit gives 10.
						int cureNum = aimTeam[j].hitNum[i] * af.absorb / 100;
						af.hp += cureNum;
						af.hp = Math.min(af.hp, af.hp_max);
						addHitNum(Math.abs(cureNum), 5, af.x + 10, af.y, af.y);
				}
				}
				
				if (i == 0)
		{
			// EP is awarded once per target per action, on the first hit only.
			hurtGetEp(af, aimTeam[j].isHited);
			hurtedGetEp(aimTeam[j]);
				}
			}
		}
		if (runSkillIndex == skill.hitIndex[i] + 1)
		{
			for (int j = 0; j < aimTeam.length; j++)
			{
				// A missed target gets no pop-up number here; hurt already showed its miss.
				if (!aimTeam[j].isHited) continue;
				
				// Pop-up kind 5 for healing, 1 for a critical, 0 for plain damage.
				int numType = skill.formula == 4 ? 5 : af.isFlash ? 1 : 0;
				addHitNum(Math.abs(aimTeam[j].hitNum[i]), numType,aimTeam[j].x, aimTeam[j].y, skill.fashion != 6 ? aimTeam[j].y : H3);
			}
		}
	}
	runSkillIndex++;
}
	
private void hurt(Fighter hf, int hurtValue, boolean isFlash, boolean lastHit)
	{
		// A missed target only shows the miss marker, kind 6, and its hp is untouched.
		if (!hf.isHited)
		{
			addHitNum(1, 6, hf.x + 10, hf.y, hf.y);
			return;
		}
		hf.hp -= hurtValue;
		// The lost-hp trail grows by the damage capped at the hp the target had: 50 damage on 30
		// hp adds 30.
		setLossHpIndex(hf,Math.min(Math.max(hf.hp + hurtValue, 0), hurtValue));
		
		if (skill.fashion == 0)
				Effect.AddEffectList(hf.x, hf.y, Effect.EFFECT_CUT, hf.isEnemy?0:1, hf.y + 30 + 1);
		if (isFlash && skill.formula == 1)
		{
			// A physical critical flashes the screen in 0xff0000 and adds a blood effect on the
			// target.
			engine.drawColorScreenBG(0xff0000, 350);
			Effect.AddEffectList(hf.x, hf.y, Effect.EFFECT_BLOODEMY, hf.isEnemy?0:1, hf.y + 30 + 1);
	}
	
		// Death on the last hit clears every buff and, unless the target is already in status 4,
		// knocks an enemy back and sets status 4; a surviving target gets status 2.
		if (hf.hp <= 0 && lastHit)
			{
			  	hf.hp = 0;
				hf.buff = new short[10][2];
				
				if (hf.curStatus != 4)
			{
				if (hf.isEnemy)
				{
					hf.setSpurtXY(engine.nextInt(10, 12), engine.nextInt(20) * (engine.nextInt(1) == 0 ? -1 : 1));
				}
				hf.setStatus((byte) 4);
			}
		}
		else
		{
			hf.setStatus((byte) 2);
		}
	}

void hurtGetEp(Fighter f, boolean isHited)
{
	// Only a landed physical attack earns the attacker EP, capped at ep_max.
	if (skill.formula == 1 && isHited)
	{
		f.ep += EPADD1 + f.getMoreEp;
		f.ep = (short) Math.min(f.ep_max, f.ep);
	}
}

void hurtedGetEp(Fighter f)
{
	// A hit target earns EP from any landed skill except fashion 4, capped at ep_max.
	if (f.isHited && skill.fashion != 4)
	{
		f.ep += EPADD2 + f.getMoreEp;
		f.ep = (short) Math.min(f.ep_max, f.ep);
	}
}
	
private void cure(Fighter hf, int cureNum)
	{
		// Targets not marked as hit are skipped; healing is capped at hp_max and the skill's
		// removeBuff list runs on the target.
		if (!hf.isHited) return;
		
		hf.hp += cureNum;
		hf.hp = Math.min(hf.hp, hf.hp_max);
		
		engine.removeBuff(skill.removeBuff, hf);
	}
	
	
private void addBuff(Fighter[] f, Fighter r)
{
	// Applies skill.buff to each target that passes canBuff. Layout as read here: [0] slot, [1]
	// chance percent, [2] value, [3] duration.
	if (f == null || r == null)
		return;
	
	for (int i = 0; i < f.length; i++)
	{
		if (canBuff(f[i], skill))
		{
			byte buffType = (byte) skill.buff[0];
			// buff type 2 is poison: it lasts DOTTIME turns and its damage scales with the caster's magic
			if(buffType==2){
			   f[i].buff[buffType][0] = DOTTIME;
			   f[i].buff[buffType][1] = getDOTBaseDamage(r, skill.buff[2]);
		   } else {
						
			   // Other buffs overwrite the slot's duration and value, so a recast refreshes the
			   // buff instead of stacking it.
			   f[i].buff[buffType][0] = skill.buff[3];
			   f[i].buff[buffType][1] = skill.buff[2];
					}
				}
			}
	
		}
private boolean canBuff(Fighter f, Skill sk)
	{
		// Dead or missed targets never receive a buff.
		if (sk.buff != null && f.isHited && f.hp > 0)
		{
			int buffPesent = skill.buff[1];
			// A stun (slot 4) chance is cut by stunImm and then falls through to also lose dotImm;
			// poison (slot 2) loses only dotImm. Example: chance 80, stunImm 20 and dotImm 10 give
			// 50.
			switch(sk.buff[0])
			{
				case 4:
					buffPesent -= f.stunImm;
				case 2:
					buffPesent -= f.dotImm;
					break;
			}
			if (!Tools.percent(buffPesent)) return false;
			
			return true;
		}
		return false;	
	}
	
private short getDOTBaseDamage(Fighter r, int buffVaule)
{	
	  // Poison base per turn is the caster's magic times the buff value as a percent: magic 120
	  // and value 25 give 30.
	  return (short)(getMagic(r) * buffVaule / 100);
		}
	
boolean runConHit(Fighter f)
{
	// A combo repeats the same physical skill on the same targets when the first target is alive,
	// was hit and has no counter chance, and the actor's combo roll passes; hits are rerolled and
	// the animation restarts.
	if (!isConHit && !isCounterstrike && skill.formula == 1 && aimTeam[0].hp > 0 && aimTeam[0].isHited  && Tools.percent(f.combo) && aimTeam[0].counterstrike <= 0)
	{
		isConHit = true;	
		initActionVaule(f);
		
		wait = 0;	
		runSkillIndex = 0;
		
		addHitNum(1, 2, f.x, f.y, f.y);
		return true;
		}
	return false;
	}

boolean runCounterstrike(Fighter af, Fighter[] hf)
{
	
	// The first target counters a landed physical hit with its counterstrike percent, unless a
	// combo or counter already happened this turn.
	if (hf != null && !isConHit && !isCounterstrike && skill.formula == 1 && hf[0].hp > 0 && hf[0].isHited  && Tools.percent(hf[0].counterstrike) )
	{
		// actionOver runs while isCounterstrike is still false, so the original attacker's bar is
		// reset and its menu state saved before the roles swap.
		actionOver(af);
		setBattleST(B_RUNACTION);
		
		isCounterstrike = true;	

		// swap attacker and target; target indices of the right team get the enemy offset of 10
		if (actionIndex < 10)
				aimIndex += 10;
		byte tmp = actionIndex;
		actionIndex = aimIndex;
		aimIndex = tmp;
		
		// The counter uses the counterer's normal attack if it is a role, or its first skill slot
		// if it is an enemy, aimed only at the original attacker.
		initSkill(actionIndex < 10 ? getRoleNormalAttackIndex(fr[actionIndex]) : fl[actionIndex - 10].skillData[0]);
		aimTeam = new Fighter[1];
		aimTeam[0] = af;

		initActionVaule(hf[0]);
		
		wait = 0;	
		runSkillIndex = 0;

		addHitNum(1, 3, hf[0].x, hf[0].y, hf[0].y);
		return true;
	}
	return false;
}
	
private void HOT(Fighter f, int waitVal)
	{
		// Heal-over-time percent is buff slot 3 plus the fighter's own hpRecover.
		int recoverPer = f.buff[3][1] +f.hpRecover;
		  if (f.hp > 0 && recoverPer != 0)
		{
	// Heals recoverPer percent of hp_max, at least 1; for example, 10 percent of 300 is 30.
	short hitNum = (short) Math.max(1, (recoverPer * f.hp_max / 100));
			f.hp += hitNum;
			f.hp = Math.min(f.hp, f.hp_max);
			
			addHitNum(Math.abs(hitNum), 5,f.x + 10, f.y, f.y);
			// Each heal uses up one turn of the slot 3 buff; removeBuff then clears slots whose
			// counter reached 0.
			if (f.buff[3][0] > 0)
			f.buff[3][0]--;
			removeBuff(f);
	}
		else
	{
			// Nothing to heal, so wait jumps straight to the mp step.
			wait = waitVal;
		}
	}

private void recoverMp(Fighter f, int waitVal)
	{
		if (f.hp > 0 && f.mpRecover != 0)
		{
			// Restores mpRecover percent of mp_max, at least 1; mpRecover 10 with mp_max 250 gives
			// 25.
			short hitNum = (short) Math.max(1,  f.mpRecover * f.mp_max / 100);
			f.mp += hitNum;
			f.mp = (short) Math.min(f.mp, f.mp_max);
			
			addHitNum(Math.abs(hitNum),7, f.x + 10, f.y, f.y);
		}
		else
		{
			// Nothing to restore, so wait jumps to the end-of-turn frame.
			wait = waitVal;
		}
	}
	
private void runAutoAttack()
	{
		// Auto mode: a normal attack on a random living enemy, with no menu input.
		initSkill(getRoleNormalAttackIndex(fr[actionIndex]));
		aimIndex = getRndEnemyAim();
		createAimTeam(range);
		initActionVaule(fr[actionIndex]);
		
		setBattleST(B_RUNACTION);
		wait = 0;
	}
	
private byte getRndEnemyAim()
	{
		byte rndAim = 0;
		
			// Draws enemy slots until a living one comes up.
			do {
			rndAim = (byte) engine.nextInt(fl.length - 1);
		} while (fl[rndAim].hp <= 0);
		
        return rndAim;
	}
	
private void runUseItem(Fighter af)
	{
		// Item timeline: pose at frame 0, cure effect at 9, the item's effect at 14 (and again at
		// 18 for type 2), turn end at 26.
		if (wait == 0)
		{
		   setFighterStatus(af, (byte) 12);
		}
		if (wait == 9)
		{
		  setFighterStatus(af, (byte) 0);
		
			for (int i = 0; i < aimTeam.length; i++)
			{
				Effect.AddEffectList(aimTeam[i].x,aimTeam[i].y,Effect.EFFECT_CURE,0,aimTeam[i].y+31);
			}
		

		}
		if (wait >= 14)
		{
			for (int i = 0; i < aimTeam.length; i++)
			{
				if(wait == 14)
				{
					// Item types: 0 and 4 restore hp, 1 restores mp, 2 restores hp now and mp at
					// frame 18, and type 4 also wipes all buffs. Other types skip ahead.
					switch (item.type)
			{
				case 0:
				{
							// addHpFormula: percent of max plus base, raised by the target's
							// pesticide percent. Example: 30 percent of 200 plus 20 with pesticide
							// 10 is (60 + 20) * 110 / 100 = 88.
							short numHp = (short)addHpFormula(item.property1,aimTeam[i].hp_max,item.property2,aimTeam[i].pesticide);
							addHitNum(numHp, 5,aimTeam[i].x,aimTeam[i].y,aimTeam[i].y);
							aimTeam[i].hp += numHp;
							aimTeam[i].hp = Math.min(aimTeam[i].hp,aimTeam[i].hp_max);
							break;
						}
						case 1:
						{
					      short numMp = (short)addHpFormula(item.property1,aimTeam[i].mp_max,item.property2,aimTeam[i].pesticide);
							addHitNum(numMp, 7,aimTeam[i].x,aimTeam[i].y,aimTeam[i].y);
							aimTeam[i].mp += numMp;
							aimTeam[i].mp = (short)Math.min(aimTeam[i].mp,aimTeam[i].mp_max);
							break;
					}
						case 2:
						{
							short numHp = (short)addHpFormula(item.property1,aimTeam[i].hp_max,item.property2,aimTeam[i].pesticide);
							addHitNum(numHp, 5,aimTeam[i].x,aimTeam[i].y,aimTeam[i].y);
							aimTeam[i].hp+= numHp;
							aimTeam[i].hp = Math.min(aimTeam[i].hp,aimTeam[i].hp_max);
							break;
							
				}
				case 4:
						{
							short numHp = (short)addHpFormula(item.property1,aimTeam[i].hp_max,item.property2,aimTeam[i].pesticide);
							addHitNum(numHp, 5,aimTeam[i].x,aimTeam[i].y,aimTeam[i].y);
							aimTeam[i].hp += numHp;
							aimTeam[i].hp = Math.min(aimTeam[i].hp,aimTeam[i].hp_max);
							aimTeam[i].buff=new short[10][2];
							// After the last target, setting wait to 17 makes the next step 18,
							// where every item type except 2 jumps to 25. The item action then
							// ends on the following tick.
							if (i == aimTeam.length - 1)
								wait=17;
							break;
						}
						default:wait=17;
					}
				}
				// type 2 items restore mp in a second step
				if(wait==18)
				{
					switch(item.type)
					{
						case 2:
						{
							short numMp = (short)addHpFormula(item.property1,aimTeam[i].mp_max,item.property2,aimTeam[i].pesticide);
							addHitNum(numMp, 7,aimTeam[i].x,aimTeam[i].y,aimTeam[i].y);
							aimTeam[i].mp += numMp;
							aimTeam[i].mp = (short)Math.min(aimTeam[i].mp,aimTeam[i].mp_max);
							break;
						}
						default:wait=25;
					}
				}
					
			   }
		}
	    // The counter advances once per tick; at 26 the item's removeBuff list runs on the first
	    // target and the turn ends.
	    if(++wait>=26)
		{
			engine.removeBuff(item.removeBuff, aimTeam[0]);      
			actionOver(af);
		}
	}
	    
// Buff slots: 2 poison, 3 healing over time, 4 stun, 5 damage bonus, 6 immunity bonus, 8 speed.
private void runActionReady(Fighter f)
{
	// Start-of-turn steps: frames 0 to 14 handle poison and skip to 15 when there is none; frames
	// 15 to 21 show stun and skip to 22 when there is none; from 22 buffs count down and the
	// fighter either loses its turn to stun or moves on to act.
	if (wait < 15)
	{
		if (f.buff[2][0] == 0)
		{
			wait = 15;
		}
		else
		{
			drawBattleInfo(f.name+"毒发");
			if(wait==1)
				{
			
			}
			// Poison damage lands once, at frame 4.
			if(wait==4)
			runDOT(f);
		}
		}
	if (wait >= 15)
	{
		if (f.buff[4][0] > 0)
		{
			drawBattleInfo(f.name+"昏迷中");
		}
		else
		{
			wait = 22;
		}
	}
	// The turn waits while a scripted battle event is still running; wait keeps counting
	// meanwhile.
	if (wait >= 22 && !Script.checkBattleEventIsAlive())
	{
		if (f.buff[5][0] > 0)
			f.buff[5][0]--;
		if (f.buff[6][0] > 0)
			f.buff[6][0]--;
		if (f.buff[8][0] > 0)
			f.buff[8][0]--;
		
		// A stunned fighter uses up one stun turn and ends its turn without acting.
		if (f.buff[4][0] > 0)
		{
			f.buff[4][0]--;
			removeBuff(f);
				actionOver(f);
			return;
		}
		
		removeBuff(f);
		// Enemies go to B_FLACTION and act at once; roles go to B_FRACTION for menu input or auto
		// attack.
		setBattleST(f.isEnemy ? B_FLACTION : B_FRACTION);
		wait = 0;
	}
	wait++;
}


private void runDOT(Fighter f)
{
	  // Poison grows each turn: with base 10 and DOTTIME 5, the first tick (counter 5) deals 10,
	  // then 20, 30, 40 and 50 as the counter falls.
	  short hitNum = (short) Math.max(1, f.buff[2][1] * (DOTTIME + 1 - f.buff[2][0]));
		f.hp -= hitNum;
		addHitNum(hitNum, 0, f.x, f.y, f.y);
		setFighterStatus(f, (byte) 2);
		
		f.buff[2][0]--;
		
		// Death by poison knocks the fighter back and ends its turn at once.
		if (f.hp <= 0)
		{
			f.setSpurtXY(engine.nextInt(10, 12), engine.nextInt(20) * (engine.nextInt(1) == 0 ? -1 : 1));
			setFighterStatus(f, (byte) 4);
			f.hp = 0;
		actionOver(f);
		}
		else
		{
		setFighterStatus(f, (byte) 2);
	}
}

void removeBuff(Fighter f)
{
		// Zeroes every slot whose duration counter is 0, so expired buffs stop adding to speed,
		// damage and immunity.
		for (int i = 0; i < f.buff.length; i++)
		{
		if (f.buff[i][0] == 0)
		  f.buff[i] = new short[2];
	}
}

	public void runBattle()
{   
	// One logic tick: fighters move even while the battle is paused, then the state machine
	// advances.
	engine.screenShake();
	
	for (int i = 0; i < fr.length; i++)
	{
		fr[i].move();
	}
	for (int i = 0; i < fl.length; i++)
		{
		fl[i].move();
		}
	// A stopped or script-broken battle keeps animating but takes no state steps.
	if (stopBattle || Event.isBreakBattle)
	{
		return;
		}
	switch (curSt)
		{
			case B_READY:
			// Ten ticks of ready time before the first victory and speed-bar check.
			if (++index >= 10)
				{
				setBattleST(B_RUN);
			}
			break;
			
			case B_RUN:
			// Victory and defeat are checked only in B_RUN, which every finished action returns
			// to.
			if (battleFalse() || battleWin())
				setBattleST(B_OVER);
			else
				setBattleST(B_RUNSPEEDBAR);
			wait = 0;
			break;
				
			case B_RUNSPEEDBAR:
			runSpeedBar();
			wait = 0;
			break;
				
			case B_FRACTION:
			// Without auto mode, B_FRACTION waits for ctrlBattle, as do B_SKILL, B_ITEM and
			// B_SELECTAIM, which this switch leaves alone.
			if (autoRun)
				 runAutoAttack();
			break;
				
			case B_FLACTION:
			runFlAction();
			break;
				
			case B_ACTIONREADY:
			runActionReady(
			actionIndex < 10 ? fr[actionIndex] : fl[actionIndex - 10]);
			break;
				
			case B_RUNACTION:
			runAction(
			actionIndex < 10 ? fr[actionIndex] : fl[actionIndex - 10]);
			break;
				
			case B_USEITEM:
			runUseItem(fr[actionIndex]);
			break;
		}
}

  /**
   * Image id for each battleBg value.
   */
  public static final short[] imgbattleBgImgs = {
  0,1,2,3, 
  };
 /**
  * Background 0 flying group: xhIndex is its x offset and xhType its formation. The arrays below
  * belong to background 2.
  */
 short xhIndex;
 byte xhType;
 short[][] dripPos;
 short[][] mousePos;
 byte[] mouseStatus;
 byte[] mouseInd;
 byte[] mouseDir;
 short[] spiderMovePos;
 short[] spiderPos;
 private void drawBattleBG()
 {
 engine.drawColorScreenBG(0, 10);
 // Background 3 draws one image at the left edge and again at half width with different flip
 // flags.
 if (engine.map.battleBg == 3)
 {
  Tools.addImage(imgbattleBgImgs[engine.map.battleBg],GameMap.setOffX,GameMap.setOffY,20, (byte) 1, 10);
 	Tools.addImage(imgbattleBgImgs[engine.map.battleBg], GameMap.setOffX + GameMap.screenWidth / 2, GameMap.setOffY, 20, (byte) 0, 10);
	} 
 else 	
 {	
 Tools.addImage(imgbattleBgImgs[engine.map.battleBg],GameMap.setOffX,GameMap.setOffY,20, (byte) 0, 10);
 }
 drawBBG();
 Tools.addImage(19, 
 GameMap.setOffX, GameMap.setOffY + GameMap.screenHeight,
 36, (byte) 0, 620);
 // The bottom panel is always drawn; the auto label, role heads and speed bar are skipped while
 // stopBattle is set. The label blinks 3 of every 6 frames.
 if (stopBattle)
 return;
 if (autoRun && MyGameCanvas.gameTime % 6 < 3)
 {
 Tools.addColorString((byte) 4, "自动",
 GameMap.setOffX + 120, GameMap.setOffY + 50,
 33, 0, 16711680, 9999);
 }
 drawHead(GameMap.setOffX, GameMap.setOffY + GameMap.screenHeight-66);
   drawSpeedBar(GameMap.setOffX, GameMap.setOffY, 620);
 }

 private void drawBBG()
	{
		switch (engine.map.battleBg)
	{
			case 0:
			drawBBG1(GameMap.setOffX, GameMap.setOffY, 10);
				break;
	case 1:
			drawBBG2(GameMap.setOffX, GameMap.setOffY, 10);
				break;
				case 2:
	 drawBBG3(GameMap.setOffX, GameMap.setOffY, 10);
				break;
	}
	}

private void drawBBG1(int x, int y, int dl)
{
	// gameTime % 9 / 3 gives three phases of three frames: nothing in phase 0, source y 0 in phase
	// 1 and 50 in phase 2.
	if (MyGameCanvas.gameTime % 9 / 3 != 0)
	Tools.addImage(12,      x, y + 121,    0,     MyGameCanvas.gameTime % 9 / 3  == 1 ? 0 : 50,  80, 50, 36, (byte) 0, dl);
	drawBBG1_XH();
	// Fog strips scroll 5 and 3 px per frame, each drawn twice 240 px apart so the strip wraps
	// around.
	drawBBG1_Fog(x + (MyGameCanvas.gameTime % 48) * 5,y + 66, 0,0,240,16, dl);
	drawBBG1_Fog(x + (MyGameCanvas.gameTime % 80) * 3,y +80, 0,16,240,9, dl);
	drawBBG1_tree(x + 87 + 20,y + 123 + 7,0, dl);

	drawBBG1_tree(x + 179,y + 138, 1, dl);
	}

private void drawBBG1_XH()
{
	final byte[] motion= {0,0,1,1,2,2,3,3,2,2,1,1};
	byte sx = 0;
	byte sy = 0;
	for (int i = 0; i < 6; i++)
	{
		if (xhType == 1 || xhType == 2)
			{
		   switch (i)
			   {
				   case 0:
				sx = -32;
				sy = 62;
				break;
					case 1:
				sx = -16;
				sy = 68;
				break;
					case 2:
				sx = 0;
				sy = 72;
				break;
					case 3:
				sx = -16;
				sy = 77;
				break;
					case 4:
				sx = -32;
				sy = 82;
				break;
					case 5:
				sx = -48;
				sy = (byte) (xhType == 1 ? 57 : 86);
				break;
			}
		}
		else
		{
			sx = (byte)(i * -18);
			sy = 72;
		}
		int drawX = GameMap.setOffX + (sx -18+2) + xhIndex;
		int drawY = GameMap.setOffY + sy;
		Tools.addImage(13,drawX,drawY,motion[MyGameCanvas.gameTime % 12] * 14,0,14,11, 36, (byte) 0,10);
	}
	// Past 240 plus a margin (108 for the line, 64 otherwise) the group restarts at 0 with a new
	// formation.
	if (++xhIndex >= 240 + (xhType == 0 ? 108 : 64))
	{
		xhIndex = 0;
	 xhType = (byte) engine.nextInt(2);
	}
}

private void drawBBG1_Fog(int x, int y, int cx,int cy,int w,int h, int dl)
{
Tools.addImage(6, x,y, cx,cy,w,h, 36, (byte) 0, dl);
Tools.addImage(6, x - 240,y, cx,cy,w,h, 36, (byte) 0, dl);
}

private void drawBBG1_tree(int x, int y, int type, int dl)
{
 byte[][] motion = {{3, 3, 3, 5, 5, 5, 4, 4, 4, 5, 5, 5},{0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1}};
	// Frames cycle every 12 ticks: type 0 moves among frames 3 to 5 and type 1 among 0 to 2, with
	// frame 3 drawn one px further right.
	byte curIndex = motion[type][MyGameCanvas.gameTime % motion[0].length];
	Tools.drawFrame(10, new byte[][] {
				{ 0, 0, 0,2, 0,6, 14, -23,1, 0,5, 45, -54, 0,0, 7, 0,-2, 27, 0,8,  36, 0,2, 0 }, 
				{ 0, 0, 0,1, 0,6, 13, -23,1, 0,5, 44, -54, 0,0, 8, 37,0, 0,  0,7,  1,-2, 25, 0 }, 
				{ 0, 0, 0,0, 0,6, 13, -23,0, 0,7, 0, -2, 25,0, 8, 36, 0,0,   0,5, 43, -54, 0,0 },
				{ 1, 0, 0, 0, 0, 3, 0, -9,26, 0, 2, 27, -39,16,0, 4, 43,-11, 0, 0 },
				{ 1, 1, 0, 0, 0, 2, 28,-39,16, 0, 4, 44, -11, 0,0,3,  0, -9,27, 0 },
				{ 1, 1, 0, 0, 0, 4, 43,-11, 1, 0, 3,  0, -9, 27,0,2, 27,  -39,17,0 } }, new byte[][] {
				{ 0, 0, 61, 73 },
				{ 61, 0, 70, 55 },
				{ 5, 114, 27, 16 },
				{ 87, 93, 44, 39 },
				{ 62, 97, 27, 33 },
				{ 40, 110, 18, 20 },
				{ 62, 55, 48, 38 },
				{ 0, 73, 36, 39 },
				{ 36, 73, 25, 34 } }, x + (curIndex == 3 ? 1 : 0), y,
curIndex, false, dl);
	}

private void drawBBG2(int x, int y, final int dl)
{
	// Image 11 runs a 20-tick cycle: hidden for 5 ticks, then source rows 0, 36 and 72.
	if (MyGameCanvas.gameTime % 20 / 5 > 0)
			Tools.addImage(11, x + 70,
					  y + 138, 0, 36 * (MyGameCanvas.gameTime % 20 / 5 - 1), 122,
					  36, 36,  (byte) 0, dl);
// On even xhType a sprite shifts 0, 1, 0, -1 px, each step lasting 5 ticks.
if (xhType % 2 == 0)
	{
final byte[] motion= {0,1,0,-1};
		Tools.addImage(4, x+82+motion[MyGameCanvas.gameTime % 20/5],
						  y + 104,20, (byte) 0, dl);
	}
}

private void initBBG3()
 {
	initBBG3_drip();
	initBBG3_Mouse();
	initBBG3_spider();
}

private void initBBG3_drip()
	{
	dripV = new Vector();
	dripPos = getDripPos();
	dripStart();
}

private short[][] getDripPos()
{
	final short[][] drips = new short[engine.nextInt(1, 3)][4];
	final short[][] pos = { { 50, 63, (short) engine.nextInt(176, 220) },
			{ 61, 26, (short) engine.nextInt(169, 199) },
			{ 102, 52, (short) engine.nextInt(173, 187) },
			{ 187, 53, (short) engine.nextInt(170, 228) },
			{ 206, 72, (short) engine.nextInt(204, 225) },
			{ (short) engine.nextInt(22, 219), 0,
					(short) engine.nextInt(177, 216) } };
	// Each drip row: x, y, end y, fall speed 5 to 10.
	for (int i = 0; i < drips.length; i++) {
		final byte rnd = (byte) engine.nextInt(5);
		// A spot already used steps i back one slot before the assignment below.
		for (int j = 0; j < i; j++) {
			if (drips[j][0] == pos[rnd][0])
				i--;
		}
		drips[i][0] = pos[rnd][0];
		drips[i][1] = pos[rnd][1];
		drips[i][2] = pos[rnd][2];
		drips[i][3] = (short) engine.nextInt(5, 10);
	}
	return drips;
}

private void dripStart()
{
	int period = 0,delay=0;
	for (int i = 0; i < dripPos.length; i++)
	{
		// Drip period is 30 - 2 * speed - 2 * source index ticks; speed 7 at source 0 gives 16.
		// Four drips per source start 20 frames apart, shifted by the current phase of that
		// period.
		period = 30 - dripPos[i][3] * 2 - i * 2;
		delay = period - MyGameCanvas.gameTime % (30 - dripPos[i][3] * 2 - i * 2) + 1;
		for (int j = 0; j < 4; j++)
		{
			dripV.addElement(new int[] { dripPos[i][0], dripPos[i][1],20 * (j + 1) - delay, dripPos[i][2], dripPos[i][3] });
		}
	}
}

private void initBBG3_Mouse()
{
	// Two or three mice; each is set up at an edge and then moved to a random x so it already
	// appears on screen.
	final byte mouseNum = (byte) engine.nextInt(2, 3);
	mousePos = new short[mouseNum][2];
	mouseDir = new byte[mouseNum];
	mouseStatus = new byte[mouseNum];
	mouseInd = new byte[mouseNum];
	for (int i = 0; i < mouseNum; i++)
	{
		initOneMouse(i);
		mousePos[i][0] = (short) engine.nextInt(0, 240);
	}
}

private void initOneMouse(int i)
{
	// A mouse enters from either edge on row 146 + 5 * i plus jitter, with a random direction,
	// state and timer.
	mousePos[i][0] = (short) (engine.nextInt(1) == 0 ? -10 : 242);
	mousePos[i][1] = (short) (146 + i * 5 + engine.nextInt(4));
	mouseDir[i] = (byte) engine.nextInt(1);
	mouseStatus[i] = (byte) engine.nextInt(2);
	mouseInd[i] = (byte) engine.nextInt(10);
}

private void initBBG3_spider()
{
	spiderPos = new short[4];
	spiderMovePos = new short[2];
	// The spider hangs on a thread from one of four anchor areas: spiderMovePos holds the top and
	// bottom (105) of its travel, spiderPos the x, current y, direction and step size.
	final short[][] pos = { { (short) engine.nextInt(7, 40), (short) engine.nextInt(0, 20) }, { (short) engine.nextInt(24, 48), (short) engine.nextInt(57, 78) },
			{ (short) engine.nextInt(67, 88), (short) engine.nextInt(25, 35) }, { (short) engine.nextInt(108, 196), -15 } };
	byte rnd = (byte) engine.nextInt(3);
	spiderPos[0] = pos[rnd][0];
	spiderPos[1] = (short) engine.nextInt(pos[rnd][1], 105);
	spiderPos[2] = (short) engine.nextInt(1);
	spiderPos[3] = (short) engine.nextInt(1);
	spiderMovePos[0] = pos[rnd][1];
	spiderMovePos[1] = 105;
}

private void drawBBG3(int x, int y, final int dl)
{
	drawBBG3_Sunlight(x, y, dl);
	runBBG3_Drip();
	drawBBG3_Drip(dl);
	drawBBG3_Mouse(x, y, dl);
	drawBBG3_spider(x, y, dl);
				}
private void drawBBG3_Sunlight(int x, int y, int dl)
{
	final byte[] motion = {0,1,2,1};
	// Two light shafts shift 0, 1, 2, 1 px over a 100-tick cycle.
	Tools.addImage(9,x+motion[(MyGameCanvas.gameTime % 100) / 25]-10,y+13,20, (byte) 0, dl);
	Tools.addImage(9,
					  x + motion[(MyGameCanvas.gameTime % 100) / 25]+105, y,20, (byte) 0, dl);
}

private void runBBG3_Drip()
{
	// Each source adds a fresh drip whenever gameTime is a multiple of its period.
	for (int i = 0; dripPos != null && i < dripPos.length; i++)
	{
		if (MyGameCanvas.gameTime % (30 - dripPos[i][3] * 2 - i * 2) == 0)
			AddDripList(dripPos[i][0], dripPos[i][1], dripPos[i][2],dripPos[i][3]);
	}
}
private Vector dripV = new Vector();
	/**
	 * Speed bar length in pixels; distance is kept in thousandths of a pixel, so a fighter acts
	 * once distance / 1000 exceeds 192.
	 */
	static final short BARLENTH = 192;

// Each drip: x, y, frame, end y, fall speed.
private void drawBBG3_Drip(int dl)
{
	for (int i = 0; dripV != null && i < dripV.size(); i++)
	{
		int[] drip = (int[]) dripV.elementAt(i);
		// The drop frame grows every 20 ticks up to 3, so a drop forms over the 60 ticks before it
		// falls.
		int curIndex = Math.min(drip[2] / 20, 3);
		Tools.addImage(5,drip[0]+GameMap.setOffX,drip[1]+GameMap.setOffY,curIndex,0,1,2, 20,(byte) 0, dl);
		// A drip hangs for 60 frames, then falls drip[4] pixels per frame until it reaches its end
		// y.
		if (++drip[2] >= 60)
			drip[1] += drip[4];
		if (drip[1] >= drip[3])
	{
		// Removal shifts the later drips down, so i steps back to avoid skipping one; a splash
		// effect marks the landing spot.
		dripV.removeElementAt(i);
			i--;
			Effect.AddEffectList(drip[0], drip[1],Effect.EFFECT_RAINFLOWER, 0,dl);
	   }
   }
			}

public void AddDripList(int x, int y, int endy, int speed)
{
	 dripV.addElement(new int[] {x, y, 0, endy, speed });
	}

private void drawBBG3_Mouse(int x, int y, int dl)
{
	for (int i = 0; mouseInd != null && i < mouseInd.length; i++)
	{
		byte[] motion = null;
		// States 0 and 2 stay in place with different frame loops, and state 1 moves 5 px per
		// frame in its direction; each motion frame lasts 4 ticks.
		switch (mouseStatus[i])
		{
			case 0:
				motion = new byte[] { 1, 2, 2, 1, 2, 2 };
			break;
			case 1:
				motion = new byte[] { 0, 1 };
			mousePos[i][0] += (mouseDir[i] == 0 ? -5 : 5);
			break;
			case 2:
				motion = new byte[] { 1, 2, 1, 3, 2, 1, 3 };
				break;
		}
		byte curInd = (byte) ((MyGameCanvas.gameTime % (motion.length * 4)) / 4);
		Tools.addImage(7, x + mousePos[i][0], y + mousePos[i][1],motion[curInd]*12, 0,12,7,  20, mouseDir[i] == 0 ? (byte) 0 : (byte) 1, dl);
		// A mouse more than about 20 px outside either side is respawned at an edge.
		if (mousePos[i][0] > 260 || mousePos[i][0] < -20)
			initOneMouse(i);
	}
	ai_mouse();
	}

private void ai_mouse()
{
	for (int i = 0; mouseInd != null && i < mouseInd.length; i++)
	{
		// A state lasts 30 ticks for state 0 and 10 for states 1 and 2, then a new one is drawn;
		// switching to state 2 turns the mouse around.
		byte len = 0;
		switch (mouseStatus[i])
	{
		case 0:
				len = 30;
				break;
		case 1:
				len = 10;
				break;
		case 2:
				len = 10;
				break;
	}
		if (++mouseInd[i] >= len)
		{
				mouseInd[i] = 0;
				mouseStatus[i] = (byte) engine.nextInt(2);
				if (mouseStatus[i] == 2)
				mouseDir[i] = (byte) (mouseDir[i] == 0 ? 1 : 0);
		}
	}
}

private void drawBBG3_spider(int x, int y, int dl)
{
if (spiderPos == null)
return;
 // The thread is a 1-px-wide rectangle from the top of the travel down to the spider.
 Tools.addRect((byte) 1,x + spiderPos[0],  y + spiderMovePos[0], 1,spiderPos[1] -spiderMovePos[0], true, 20,   8945006, dl);
 Tools.addImage(8,x + spiderPos[0] - 5, y + spiderPos[1],20,(byte) 0, dl);
 // Direction is redrawn every 50 ticks and step size (0 or 1 px) every 20; reaching either end of
 // the travel forces the direction back.
 spiderPos[1] += (spiderPos[2] == 0 ? -1 : 1) * spiderPos[3];
 if (MyGameCanvas.gameTime % 50 == 0)
{
spiderPos[2] = (short) engine.nextInt(1);
		}
		if (MyGameCanvas.gameTime % 20 == 0)
	{
		spiderPos[3] = (short) (Tools.percent(engine.nextInt(90)) ? 1: 0);
		}
		if (spiderPos[1] >= spiderMovePos[1])
		spiderPos[2] = 0;
		if (spiderPos[1] <= spiderMovePos[0])
		spiderPos[2] = 1;
}

private void drawHead(int x, int y)
{
	// During a battle conversation the bottom panel is empty. On a role's menu turn it shows the
	// command menu; otherwise each role's head and bars, 71 px apart.
	if (MyGameCanvas.gameStatus == MyGameCanvas.ST_BATTLETALK) return;
	if (curSt == B_FRACTION)
			{
	 	 drawBattleMenu(fr[actionIndex],GameMap.setOffX,GameMap.setOffY + GameMap.screenHeight - 66);
			}
	else
	{
			int sx = 16;
			int sy = 6;                          
			for (int i = 0; i < fr.length; i++)
		{
				drawRoleHeadBT(x + sx + 71 * i,y + sy,fr[i].type, 620);
				drawRoleBTValueAndNum(x + sx + 71 * i + 1,y + sy + 35,fr[i],620);
		}
	}
}

private void drawRoleHeadBT(int x, int y, int roleType, int dl)
	{
		canvas.drawRoundrect(1, x, y, 66, 32, 0, 0x1f48, dl);
		short img = 0;
		byte[] headPos = null;
		// Each role type crops a 64 by 30 window of its portrait at its own offset; any other type
		// prints a diagnostic and draws only the frame.
		switch (roleType)
	{
		case 0:
				img = 135;
					headPos = new byte[] { 22, 41 };
					break;
			case 1:
				img = 137;
				headPos = new byte[] { 40, 36 };
				break;
			case 2:
				img = 138;
				headPos = new byte[] { 43, 35 };
				break;
				case 3:
					img = 139;
			headPos = new byte[] { 44, 27 };
				      break;
					default:
				System.out.println("出错，drawHeadBoxV（）-------");
			return;
	}
				Tools.addImage(img, x + 1,y + 1,headPos[0], headPos[1], 64, 30,  20, (byte) 0, dl);
	}

private void drawRoleBTValueAndNum(int x, int y, Fighter r, int dl)
{
		// Background strips for the hp, mp and ep bars, 7 px apart, then the bars scaled to 64 px,
		// where a nonzero value always shows at least 1 px.
		Tools.addRect((byte) 1, x + 1, y + 1, 64, 4, true, 20, 0x460000, dl);
	    Tools.addRect((byte) 1, x + 1, y + 1 + 7, 64, 4, true, 20, 0x1348,dl);
	    Tools.addRect((byte) 1, x + 1, y + 1 + 14, 64, 4, true,  20,4658177, dl);
	
	drawRoleHpBar(x, y, r, dl);
	drawLossHp(x, y, r, dl);
	
	Tools.addImage(18, x, y + 7,    0, 4, r.mp == 0 ? 0 : Math.max(1, (r.mp * 64 / r.mp_max)), 4, 20,  (byte) 0, dl);
	Tools.addImage(18, x, y + 14,   0, 8, r.ep == 0 ? 0 : Math.max(1, (r.ep * 64 / r.ep_max)), 4, 20,  (byte) 0, dl);
}

void setLossHpIndex(Fighter r, int hurtValue)
{
	// Adds the lost share of the 64-px hp bar: 30 of 300 hp adds 6 px. Fighters with modleType 1
	// build no trail.
	if (r.modleType == 1)
		return;
	
	r.lossHpIndex += hurtValue * 64 / r.hp_max;
}

private void drawLossHp(int x, int y, Fighter r, int dl)
{
	// The trail starts right after the current hp and shrinks by 1 px every 3 ticks.
	Tools.addRect((byte) 1, x + r.hp * 64 / r.hp_max, y, r.lossHpIndex, 4, true, 20, 16758159,  dl);
	if (MyGameCanvas.gameTime % 3 == 0 && r.lossHpIndex > 0)
		r.lossHpIndex--;
}

	/**
	 * Ticks to cross the bar at each speed step, from 80 at step 0 to 25 at step 10; runSpeedBar
	 * adds 192000 divided by this value per tick.
	 */
	static final byte[] SPEEDSTEP= {80,72,64,57,51,45,40,36,32,28,25};
private void drawSpeedBar(int x, int y, int dl)
{
	// Each living fighter's icon sits at distance / 1000 along the bar, capped at BARLENTH, with a
	// draw level that rises as it travels.
	Tools.addImage(24, x, y, 20, (byte) 0, dl);
	
	for (int i = 0; i < fr.length; i++)
	{
		if (fr[i].hp > 0)
		  Tools.addImage(25, x + 24 - 8 + Math.min(fr[i].distance / 1000, BARLENTH),
						  y + 18,
						  fr[i].type * 16, 0, 16, 18, 36,
						  (byte) 0, dl + fr[i].distance / 2000);
	}
	for (int i = 0; i < fl.length; i++)
	{
		if (fl[i].hp > 0)
		  Tools.addImage(25, x + 24 - 5 + Math.min(fl[i].distance / 1000, BARLENTH),
						  y + 11,
						  64, 0,
						  11, 21,20,
						  (byte) 0, dl + fl[i].distance / 2000);
	}
}
private boolean isBossIcon(byte figterId){
	 return figterId %2==0;
}

/**
 * Queue of pop-up numbers and markers; addHitNum appends, and drawHitNum animates and removes
 * them.
 */
Vector VhitNum = new Vector();
private void addHitNum(int num, int type, int x, int y, int dl)
	{
		// A zero value is dropped, so a 0 heal shows nothing; markers pass 1 so they always
		// appear.
		if (num == 0) return;
	    VhitNum.addElement(new int[] { num, type, x, y, 0, dl });
	}

/**
 * Per-frame offsets for rising numbers, nine frames long: row 0 for x, row 1 for y.
 */
byte[][] adNum = { { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, -12, -18, -26, -30, -32, -35, -35, -35 },
	};
/**
 * Highlighted command in the role menu: 0 attack, 1 skill, 2 item, 3 shop, 4 escape, as ctrlBattle
 * handles them.
 */
public static int frIndex = 0;

// Each entry: value, kind, x, y, frame, draw level.
private void drawHitNum()
{
	for (int i = 0; i < VhitNum.size(); i++)
	{
		int[] hit = (int[]) VhitNum.elementAt(i);
		int clipW = 14;
		int clipH = 19;
		short img = 0;
		byte seat = 0;
		int len = 0;
		int indexMax=0;
		byte type = 0;
		// Kinds 0, 5 and 7 use one digit sheet with tint 0, 1 or 2, capped at 99999 and centred on
		// x. Kind 1 uses a larger wave-animated sheet. Kinds 2, 3 and 6 are labels cut from image
		// 17 at rows 0, 23 and 46.
		switch (hit[1])
		{
			case 0:
			case 5:
			case 7:
				img = 22;
				clipW = 16;
				clipH = 21;
				hit[0] = Math.min(99999, hit[0]);
				seat = (byte) Tools.getSeat(hit[0]);
				// Width of the number: digit width times digit count plus one px between digits.
				len=clipW * seat + (seat - 1);
				indexMax=adNum[0].length;
				type =(byte) (hit[1] == 5 ? 1 :
				hit[1] == 7 ? 2 : 0);
				Tools.drawnum(hit[0],img,type, hit[2]-len/2 + adNum[0][hit[4]],hit[3] + adNum[1][hit[4]],clipW,clipH,1,3, hit[5]+32);
				break;
			case 1:
			img = 23;
			clipW = 24;
			clipH = 32;
			hit[0] = Math.min(99999, hit[0]);
			seat = (byte) Tools.getSeat(hit[0]);
					indexMax=Tools.wave.length+seat+5;
			len=clipW * seat + (seat - 1);
			Tools.drawWaveNum(hit[0], img, 0, hit[2] - len / 2, hit[3] - 30,clipW,clipH,1,2, hit[5]+32);
				break;
			case 2:
			case 3:
			case 6:
				img = 17;
				clipW = 44;
				clipH = 23;
				indexMax=adNum[0].length;
				Tools.addImage(img,hit[2] - clipW / 2,hit[3] + adNum[1][hit[4]], 0,hit[1] == 2 ? 0 :(hit[1] == 3 ? 23 : 46),clipW,clipH, 36,  (byte) 0, hit[5]+32);
				break;
		}
		// An entry is removed after its last frame, and i steps back because removal shifts the
		// rest.
		if (++hit[4] >= indexMax)
		{
			VhitNum.removeElementAt(i);
			Tools.waveIndex=0;
			i--;
		}
	}

}

public void drawBattleInfo(String info)
{
		// Shows a status line such as the skill name; hidden during a battle conversation.
		if (MyGameCanvas.gameStatus == MyGameCanvas.ST_BATTLETALK) return;
		
	Tools.addColorString((byte) 4, info,  GameMap.setOffX+10,GameMap.setOffY +60, 36, 0,5349818, 5000);

	}

	private void drawReady()
	{
	if (stopBattle)
		return;
	}
	
private void drawFrAction()
	{

	// Called from drawing, yet in auto mode it also starts the auto attack, so an auto attack can
	// begin from either drawBattle or runBattle; otherwise it draws the turn arrow over the acting
	// role.
	if (autoRun)
			{
		runAutoAttack();
		}
	else
	{
	drawArrow2(fr[actionIndex].type, fr[actionIndex].x , fr[actionIndex].y);
	}
	}

	/**
	 * Acting fighter: 0 to 9 for fr, slot plus 10 for fl, and -1 after a speed-bar tick with
	 * nobody ready.
	 */
	byte actionIndex=0;
	public void drawArrow2( int type ,int x, int y)
	{
// Three-frame bob, each frame held two ticks; role types 0 and 3 get small position tweaks.
byte[] motion= {0, 0, 1, 1, 2, 2 };
int ix = 0;
int iy = 0;
if (type== 0)
ix = -7;
if (type== 3)
		{
ix = 2;
iy = -3;
}
Tools.addImage(16, x - 24 +ix,

y + 13 + iy,0,motion[MyGameCanvas.gameTime % motion.length] * 26,
48,26,36, (byte) 0, 31);
	}
	
private void drawBattleMenu(Fighter f, int x, int y)
{
	// Five command icons 22 px apart; the escape icon uses column 6 of the sheet when escape is
	// not allowed, and the selection frame follows frIndex.
	for (int i = 0; i < 5; i++)
	{
		Tools.addImage(21, x + 95 + i * 22, y, 22 * (i == 4 && !canEscape? 6 : i), 0, 23, 23, 20,  (byte) 0, 620);
		canvas.drawSkillIconSel(x + 95 + i * 22, y, i == frIndex, 620);
	}
	drawValueNumAndLine(f, x + 127, y + 27, 620);
	if (!autoRun)
	drawHalfHeadImg(f.type, GameMap.setOffX, GameMap.setOffY-3, 620);
	Tools.addImage(20, x, y + 66, 36, (byte) 0, 620);
	Tools.addImage(20, x + GameMap.screenWidth - 33, y + 66, 36, (byte) 1, 620);
}

private void drawValueNumAndLine(Fighter f, int x, int y, int dl)
{
	// Three labelled bars for hp, mp and ep, 12 px apart, each with its current and maximum value
	// beside it.
	for (int i = 0; i < 3; i++)
	{
	   Tools.addImage(18, x, y + 12 * i, 0, i * 10 + 12, 80, 10, 20, (byte) 0, dl);
	   Tools.addImage(267, x + 40 - 3, y - 2 + 12 * i, 60, 0, 6, 7,  20, (byte) 0, dl + 1);
	}
	drawRoleHpBar(x + 8, y + 3, f, dl);
	Tools.addImage(18, x + 8, y + 3 + 12, 0, 4, f.mp == 0 ? 0 : Math.max(1, f.mp * 64 / f.mp_max), 4, 20, (byte) 0, dl);
	Tools.addImage(18, x + 8, y + 3 + 24, 0, 8, f.ep == 0 ? 0 : Math.max(1, (f.ep * 64 / f.ep_max)), 4, 20, (byte) 0, dl);
	Tools.drawnum(f.hp, 267, 0, x + 32, y - 2 + 7, 6, 7, -1,1, dl);
		Tools.drawnum(f.hp_max, 267, 0, x + 42, y - 2 + 7, 6, 7, -1,3, dl);
			Tools.drawnum(f.mp, 267, 0, x + 32, y - 2 + 19, 6, 7, -1,1, dl);
			Tools.drawnum(f.mp_max, 267, 0, x + 42, y - 2 + 19, 6, 7, -1,3, dl);
		Tools.drawnum(f.ep, 267, 0, x + 32, y - 2 + 31, 6, 7, -1,1, dl);
	Tools.drawnum(f.ep_max, 267, 0, x + 42, y - 2 + 31, 6, 7, -1,3, dl);
}

private void drawRoleHpBar(int x, int y, Fighter r, int dl)
{
	// Bar length is hp scaled to 64 px and at least 1 px while alive: 150 of 300 hp gives 32 px.
	int hpLen = r.hp * 64 / r.hp_max;
	  if (r.hp > 0)
		hpLen = Math.max(1, hpLen);
	else
		hpLen = 0;
	// blinks while hp is below half
	if (MyGameCanvas.gameTime % 4 >= 2 && r.hp < r.hp_max / 2)
	{
		Tools.addRect((byte) 1,  x,y,hpLen, 4, true,20, 16758159,  dl);
	}
	else
	{
		Tools.addImage(18, x, y, 0, 0,hpLen, 4, 20,  (byte) 0, dl);
	}
}

private void drawHalfHeadImg(int fType, int x, int y, int dl)
{
	byte headIndent = 0;
	short img = 0;
	
	// Portrait and indent by role type; any type other than 0 to 2 uses type 3's portrait, and
	// only type 3 passes flip flag 0.
	if (fType == 0)
	{
		headIndent = -37;
		img = 135;
	}
	else if (fType == 1)
	{
		headIndent = 0;
		img = 137;
	}
	else if (fType == 2)
	{
		headIndent = -30;
		img = 138;
	}
	else
	{
		headIndent = -40;
		img = 139;
	}
	Tools.addImage(img, x + headIndent, y + GameMap.screenHeight, 36, fType == 3 ? (byte) 0 : (byte) 1, 620);
}

private void drawSelect(int x, int y, int range)
	{
			// Draws the targeting cursor for the current range; index is the cursor from
			// ctrlBattle, a slot for single ranges and a pair code for ranges 2 and 5.
			int sx = 16;
	int sy = GameMap.screenHeight - 66 + 6;
	drawArrow2(fr[actionIndex].type, fr[actionIndex].x , fr[actionIndex].y);
	switch (range)
	{
		case 0:
			drawArrow1(fr[actionIndex].x-30,fr[actionIndex].y-15,true);
			break;
		case 1:
		case 7:
			drawArrow1(fr[index].x-30,fr[index].y-15,true);
			Tools.addRect((byte) 1,
							  x + sx + 71 * index, y + sy,66,32,false, 20, 2490366, 620);
			break;
		case 2:
			// Unless exactly three are alive, every living role is marked; with three, index picks
			// the pair as createAimTeam does.
			if(getTotalLive(actionIndex < 10 ? fr : fl)!=3)
			{
				for(int i=0;i<fr.length;i++)
				{
					if(fr[i].hp>0)
					{
						drawArrow1(fr[i].x+30,fr[i].y-15,false);
						Tools.addRect((byte) 1,
								  x + sx + 71 * i, y + sy,66,32,false, 20, 2490366, 620);
				}
				} 
									     
			 }
			else
			{
				if(index ==0 || index ==1 )
				{
				drawArrow1(fr[index+1].x-30,fr[index+1].y-15,true);
				Tools.addRect((byte) 1,
					  x + sx + 71 * (index+1), y + sy,66,32,false, 20, 2490366, 620);
				drawArrow1(fr[index].x-30,fr[index].y-15,true);
				Tools.addRect((byte) 1,
					  x + sx + 71 * index, y + sy,66,32,false, 20, 2490366, 620);
				}
		          if (index ==2)
		           {
				drawArrow1(fr[0].x-30,fr[0].y-15,true);
				Tools.addRect((byte) 1,
				  x + sx , y + sy,66,32,false, 20, 2490366, 620);
				drawArrow1(fr[2].x-30,fr[2].y-15,true);
				Tools.addRect((byte) 1,
				  x + sx +71*2 , y + sy,66,32,false, 20, 2490366, 620);
			 }
			}
			break;
		case 3:
		    for(int i=0;i<fr.length;i++)
			{
				if(fr[i].hp>0)
				{
				drawArrow1(fr[i].x-30,fr[i].y-15,true);
					Tools.addRect((byte) 1,
					  x + sx + 71 * i, y + sy,
										66,
										32,
										false, 20, 2490366, 620);
			    }
		    }
		    break;
			case 4:
			drawEmyNameHpLevel(fl[index]);
			drawArrow1(fl[index].x+30,fl[index].y-15,false);
			break;
			case 5:
					if(getTotalLive(actionIndex < 10 ? fl : fr)!=3)
					{
						for(int i=0;i<fl.length;i++)
						{
					if(fl[i].hp>0)
					{
				drawEmyNameHpLevel(fl[i]);
				drawArrow1(fl[i].x+30,fl[i].y-15,false);
				}
				} 
				}
				else
				{
					if(index ==0 || index ==1 )
					{
					drawEmyNameHpLevel(fl[1+index]);
					drawEmyNameHpLevel(fl[index]);
					drawArrow1(fl[index+1].x+30,fl[index+1].y-15,false);
					drawArrow1(fl[index].x+30,fl[index].y-15,false);
					}
					if (index ==2)
					{
					drawEmyNameHpLevel(fl[0]);
					drawEmyNameHpLevel(fl[2]);
					drawArrow1(fl[0].x+30,fl[0].y-15,false);
					drawArrow1(fl[2].x+30,fl[2].y-15,false);
					}
				}
				break;
			case 6:
			for(int i=0;i<fl.length;i++)
			{
				if(fl[i].hp>0)
				{
				drawEmyNameHpLevel(fl[i]);
				drawArrow1(fl[i].x+30,fl[i].y-15,false);
				}
			}
			break;
			case 8:
					for(int i=0;i<fl.length;i++)
					{
						if(fl[i].hp>0)
						{
					drawArrow1(fl[i].x+30,fl[i].y-15,false);
					}
				    }
				    for(int i=0;i<fr.length;i++)
					{
						if(fr[i].hp>0)
						{
							drawArrow1(fr[i].x-30,fr[i].y-15,true);
				    }
				    }
				    break;
			}
	}

private void drawEmyNameHpLevel(Fighter f)
	{

	// Name, a 48-px hp bar and the level above the enemy, at a draw level based on its y.
	Tools.addColorString((byte) 4, f.name,f.x,f.y - 50-MyGameCanvas.strHeight/2 - 10, 33, 0,0xffffff, f.y + 32);
	Tools.addRect((byte) 1,  f.x - 23, f.y - 59, 48,4, true, 20, 0x460000,   f.y + 32);
	Tools.addImage(18,f.x - 24,f.y - 60, 0,0,f.hp == 0  ? 0 : Math.max(1, (f.hp * 48 / f.hp_max)),4, 20, (byte) 0,  f.y + 32);
	Tools.addImage(267, f.x - 2, f.y - 48, 66, 0, 14,7, 36,  (byte) 0, f.y + 32);
	Tools.drawnum(f.level, 267, 0, f.x + 12, f.y - 48, 6, 7, 0,3,f.y + 32);
}

public void drawArrow1(int x, int y, boolean isMir)
	{
		// Pointer shifting 0, 1, 2, 1 px; isMir sets the flip flag.
		byte[] motion = {0, 1, 2, 1};
		Tools.addImage(15,
						  x - 12 + motion[MyGameCanvas.gameTime % motion.length], y + 6,
						  36,isMir ? (byte) 1 : (byte) 0,
						  y + 30 + 16);
	}

  private void drawItemBT(Fighter f, int x, int y, int dl)
  {
	   canvas.drawItem(x, y, 1, dl);
  }
				
  public void drawItemNamePriceNum(int x, int y, int w, int space, int dl)
	{
		if(itemDataBTV==null)return ;
		// Shows up to seven rows from the item at the top of the visible window. Each entry is
		// count then item id, and the price shown is price times pricePro percent: 150 in the
		// shop, 100 in the bag.
		int startInd = canvas.itemIndex - canvas.rowIndex;
		int endInd = Math.min(startInd + 7, itemDataBTV.size());
		for (int i = startInd; i < endInd; i++)
		{
		byte[] entry = (byte[])itemDataBTV.elementAt(i);
		  int num=entry[0];
		  Item ite = engine.item[entry[1]];
		  short pri = (short) (ite.price * MyGameCanvas.pricePro / 100);
            canvas.drawOneItemNPN(x, y + (i - startInd) * space, w, ite.name, pri, num, i == canvas.itemIndex, dl);
		}
	}

	public void drawItemDetailsInfo(int x, int y, int dl)
	{
		if(itemDataBTV.isEmpty())return ;
     byte[] entry=(byte[]) itemDataBTV.elementAt(canvas.itemIndex);
		canvas.drawItemInfo(x, y, entry[0], entry[1], entry[2], dl);
	}

private void drawSkill(Fighter f, int x, int y, int drawLevel)
{
	canvas.drawMenuBG();
	canvas.drawMenuPanel(x, y, false, drawLevel);
	canvas.drawTitle(x + 20, y + 7, 3, drawLevel);
	  canvas.drawItemPanel(x + 2, y + 47, drawLevel);
	drawSkillDetails(f, x + 3, y + 47, drawLevel);
	  canvas.drawKeyStr(0,1,false);
}

void drawSkillDetails(Fighter f, int x, int y, int dl)
{
		int w = 240 - 29;
	drawSkillArea(f, x + 7, y + 14, 6, w,dl);
	drawSkillInfo(x + 7, y + 173 + 9, f, dl);
}
void drawSkillArea(Fighter f, int x, int y, int row, int w, int dl)
{
	// Six row boxes are always drawn; the box under canvas.rowIndex is highlighted only when the
	// fighter has skills.
	for(int i=0;i<6;i++)
		{
	   canvas.drawRoundrect(1, x, y + i * 26, w, 23, 0, f.skillData != null && canvas.rowIndex == i ? 78654 : 1135206, dl);
		Tools.addImage(259, x + w - 8, y + 3 + i * 26, f.skillData != null && canvas.rowIndex == i ? 0 : 6, 0, 6,19, 20,(byte) 0, dl);
	}
	drawSkillIconBT(x, y, f, w, dl);
	canvas.drawScroll(x + w + 5, y + 6, canvas.skillIndex, (f.skillData == null ? 0 : f.skillData.length), 6, row * 26 - 14, dl);
}

private void drawSkillIconBT(int x, int y, Fighter r, int w, int dl)
{
	if (r.skillData == null) return;
	// The visible window starts at skillIndex - rowIndex, so the cursor's row stays fixed while
	// the list scrolls; skills the fighter cannot use now are drawn as unusable.
	int startInd = canvas.skillIndex - canvas.rowIndex;
	int endInd = Math.min(startInd + 6, r.skillData.length);
	
	for (int i = startInd; i < endInd; i++)
	{
		byte iconId = engine.sk[r.skillData[i]].skillIcon;
	boolean canUse = engine.canUseSkill(r, engine.sk[r.skillData[i]], true);
		canvas.drawViewIcon(x, y + 26 * (i - startInd), iconId, canUse, dl);                                   
                                   
		canvas.drawSkillName(x + 40, y + (23 - MyGameCanvas.strHeight) / 2 + 26 * (i - startInd),
							 engine.sk[r.skillData[i]].name, canUse, dl);
		drawSkillReduce(x,y+26*(i-startInd), engine.sk[r.skillData[i]], dl,r);
	}
}

private void drawSkillReduce(int x, int y, Skill sk, int dl, Fighter r)
{
	// Shows the MP cost when the skill has one, otherwise the EP cost, after the acting role's
	// reduce percent.
	byte type = (byte) (sk.lossMP > 0 ? 0 : 1);
	short num = sk.lossMP> 0 ? getLossValue(sk.lossMP,fr[actionIndex].reduce) : getLossValue(sk.lossEP,fr[actionIndex].reduce);
	Tools.addImage(252, x + 150, y + 5, type * 13, 0, 13, 13, 20,(byte) 0, dl);
	Tools.drawnum(num, 274, 0, x + 190, y + 16, 8, 7, 0,1, dl);
}

private void drawSkillInfo(int x, int y, Fighter r, int dl)
{
	if (r.skillData == null) return;
	// Description of the highlighted skill, wrapped by changeString at width 11 with 20 px per
	// line.
	byte skillId = r.skillData[canvas.skillIndex];
		String[] info =MyGameCanvas.changeString(engine.getSkillInfo(engine.sk[skillId], r), 11);
	for (int i = 0; i < info.length; i++)
	{
			Tools.addString((byte) 4,
							  info[i],
							  x,y + 10 + MyGameCanvas.strHeight / 2 + i * 20,
							  36, 12976124, dl);
	}
}

private void drawBattleOver()
	{
	// Every buff is cleared on each frame of the end screen.
	for (int i = 0; i < fl.length; i++)
	{
	newBuff(fl[i]);
	}
	for (int i = 0; i < fr.length; i++)
	{
	newBuff(fr[i]);
	}
	// A loss waits 10 frames, then leaves with fujie = 2.
	if (battleFalse())
	{
		if (++index >= 10)
		{
		   index = 0;
		   
		   if(checkBattleFalse())
		   	battleResult = 0;
		   else
		   battleResult = 2;
			battleOverClear();
			
			fujie=2;
			MyGameCanvas.setST(MyGameCanvas.ST_PASS_EFFECT);
			}
		}
	else if (index == 0)
	{
				getExpAndTalentpoint();
			}
		
		else if (index >= 1 && index < 50)
				levelUp();
			
		if (index >= 50)
			{
		wait = 0;
			
		battleResult = 1;

	battleOverClear();
	
	fujie=3;
	MyGameCanvas.setST(MyGameCanvas.ST_PASS_EFFECT);
		}	
	}

  public void battleOverClear()
  {
     // Frees backdrop data and remembered menu state, and resets the engine's weather index.
     clearBBGData();
	 ctrlList = null;
	 GameEngine.me.weatherIndex = 0;
	 }

void newBuff(Fighter f)
{
	       // Ten buff slots of turns and value; a fresh array means no buffs.
	       f.buff = new short[10][2];
}

   boolean checkBattleFalse()
	{

	for(int i=0;i<fr.length;i++)
		{
		if(fr[i].hp>0)
			return false;
		}
			
	return true;
	}
			private void getExpAndTalentpoint()
			{
	// On its first frame, grants experience to living roles below level 70 and builds the result
	// lines; later frames draw them.
	if (wait == 0)
	{
		
		String[] info = { "获得经验" };
		for (int i = 0; i < fr.length; i++)
		{
			if(fr[i].level<70)
			{
			if (fr[i].hp > 0)
			{
				fr[i].exp += getExp(fr[i]);
				info = engine.addString(info, fr[i].name + "+ "+getExp(fr[i]) );
			}
			else
			{
			    info = engine.addString(info, fr[i].name + "+ 0");
					}
			   }
			else
			{
						info = engine.addString(info,fr[i].name + "已经满级了！");
					}
	}
				       
	             // battleOverInfo is a copy sized to the final line count.
	             battleOverInfo = null;
	      	     battleOverInfo = new String[info.length];
			
			for (int i = 0; i < battleOverInfo.length; i++)
				battleOverInfo[i] = info[i];
				}
		
		else
		{
		drawBattleOverInfoBar();
		}
		wait++;
			}
	
	private int getEmyExp()
			{
	// Total experience of all enemies, dead or alive.
	int total = 0;
		for (int i = 0; i < fl.length; i++)
		{
		total += fl[i].exp;
		}
		return total;
	}
   private int getExp(Fighter f)
	{
	// Each living role gets the whole total, raised by its expMorePercent: 200 with 10 gives 220.
	return getEmyExp() * (100+f.expMorePercent)/ 100;
	
	}
	                      private byte getTalentPoint()
		{
	engine.winBattleNum++;
	return (byte) (engine.winBattleNum % 2 == 0 ? 1 : 0);
		
	}
	
	String sp="";
	int point=0;
	String[] battleOverInfo;

private void levelUp()
{
	// Levels up at most one role per step: the first with enough experience and below level 70,
	// keeping the surplus experience.
	if (wait == 0)
	{
	     battleOverInfo=null;
	    for (int i = 0; i < fr.length; i++)
		  {
	          if (fr[i].exp >= fr[i].exp_max)
			{        
	              if(fr[i].level<70)
				   {
					fr[i].exp -= fr[i].exp_max;
					fr[i].setLevel(++fr[i].level);
					point=0;
					// Even levels award one skill point, passed to the engine together with the
					// battle state.
					if (fr[i].level % 2 == 0)
					{
					  point++;
					   }
					sp="";
					if(point>0)
					{
					sp="获得"+point+"技能点";
					}
					battleOverInfo= new String[] { fr[i].name + "升到" + fr[i].level + "级"};
					engine.getTalPoint(point,MyGameCanvas.ST_BATTLE);
			break;
			        }
		       }
		}
	}
	else
	{
				 // With nobody levelled in this step, the end sequence jumps to its final step.
				 if (battleOverInfo == null)
			{
				 index = 50;
				wait = 0;
			return;
		}
		drawBattleOverInfoBar();
	}
	wait++;
		}   
                                              
	

private void drawBattleOverInfoBar()
{
	// A 168-px-wide box, 10 + 20 px per line tall and centred, slides in from the right over the
	// first four wait frames with halving offsets.
	if (battleOverInfo == null) return;
	final int len = battleOverInfo.length;
	int h = 10 + 20 * len;
	final short sx = (short) ((GameMap.screenWidth - 168) / 2);
	final short sy = (short) ((GameMap.screenHeight - h) / 2);
	// the bar slides in from the right over the first frames
	int[] addX = { (GameMap.screenWidth - sx) / 2, (GameMap.screenWidth - sx) / 4, (GameMap.screenWidth - sx) / 8, 0 };
	    canvas.drawBar((short)258,canvas.barData,

		GameMap.setOffX + sx + addX[Math.min(wait, 3)],
		GameMap.setOffY + sy,168, h, 810103, 9998,false);
	int c = 7208956;
	for (int i = 0; i < len; i++)
	{
		Tools.addString((byte) 4,
		battleOverInfo[i],
			GameMap.setOffX+sx + 84 + addX[Math.min(wait, 3)],
			GameMap.setOffY+sy + 12 + i * 20,
			33, c, 9998);
	}
	if (++infoIndex >= addX.length)
infoIndex = addX.length-1;
	}
int infoIndex;

	/**
	 * Outcome for the pass-effect screen: -1 during battle, 1 escape, 2 loss, 3 win.
	 */
	static int fujie=-1;
public boolean checkBattleEvent(int turn, int fInd)
{

	// True when the given fighter (slot plus 10 for enemies) has taken exactly turn turns,
	// counting from 0.
	boolean isOk = false;


	if (fInd >= 10)
		isOk=fl[fInd - 10].turnBT == turn;

	else
		isOk =fr[fInd].turnBT == turn;
	return isOk;
}
byte[][] ctrlList;
	/**
	 * Battle-usable bag entries and, at the same positions, their indices in engine.itemBag.
	 */
	Vector itemDataBTV;
Vector itemIndexBTV;
/**
 * Event and path step stored by sender; finish reports the end back to that event.
 */
Event event;
     short pathIndex;
     boolean isShowEftByEvent;
	static final short ATTACKCOEFFICIENT = 100;
	static final short DEFENDCOEFFICIENT = 50;
    public void drawBattle()
	{	
	// Hit numbers, fighters and effects are drawn every frame before the state screen. B_SELECTAIM
	// draws targets only when it came from the command menu, the item list or the skill list.
	drawHitNum();
		for (int i = 0; i < fl.length; i++)
		{
		fl[i].paint();
		}
			for (int i = 0; i < fr.length; i++)
			{
			fr[i].paint();
			}
		if (stopBattle)
			engine.drawColorScreenBG(0, 1);
		Effect.drawEffect();
	switch (curSt)
			{
		
		case B_READY:
			drawBattleBG();
		drawReady();
			break;
		
		case B_FRACTION:
	  	        drawBattleBG();
					drawFrAction();
			break;
			
		case B_SELECTAIM:
				drawBattleBG();
				switch(lastSt){
					case B_ITEM:
					case B_SKILL:
						case B_FRACTION:
				            drawSelect(GameMap.setOffX, GameMap.setOffY, range);
				                break;
							default:return;
			                    }
		break;
			
			case B_ITEM:
				drawItemBT(fr[actionIndex],GameMap.setOffX, GameMap.setOffY, 800);
         break;
			
		case B_SKILL:
				drawSkill(fr[actionIndex],GameMap.setOffX, GameMap.setOffY, 800);
			break;
				
				case B_OVER:
			       drawBattleBG();
			      drawBattleOver();
			break;
			
			case B_SHOP:
		          canvas.drawShopBuy(GameMap.setOffX, GameMap.setOffY,0, 800);
					break;
					
					case B_BUYSURE:
			        canvas.drawShopBuy(GameMap.setOffX, GameMap.setOffY, 0, 800);
			            canvas.drawMakeSureItemBuy(GameMap.setOffX, GameMap.setOffY, 810);
			break;
			
			default:drawBattleBG();
					break;
	                    }
				}

private int getInitIndex()
{
	// Start cursor for aiming: the actor's own slot for own-side single and group ranges, the
	// first living enemy for 4 and 6, and a pair code from the first two living members for 2 and
	// 5.
	switch (range)
	{
		case 1:
		case 3:
	        case 7:
	        case 8:
            case 0:
            return actionIndex;
            
            case 2:
            return getTwoAimIndex(getLive(false, 0),getLive(false, getLive(false, 0) + 1));
            	
            case 4:
	        case 6:
            return getLive(true, 0);
            
            case 5:
	        return getTwoAimIndex(getLive(true, 0),getLive(true, getLive(true, 0) + 1));
        }
            return 0;
	
}

private byte getLive(boolean leftTeam, int startInd)
	{
		// First living fighter at or after startInd on the chosen side; when the right side has
		// none from there, it falls back to the first living enemy.
		if (leftTeam)
	{
			for (int i = startInd; i < fl.length; i++)
				{
					if (fl[i].hp > 0)
			{
			return (byte) i;
				}
	  }
		}
		else
	{
				for (int i = startInd; i < fr.length; i++)
		     {
		       if (fr[i].hp > 0) 
				return (byte) i;
				   }
				}
		return getLive(true, 0);
			}
	
	private byte getTwoAimIndex(byte first, byte second)
	{
		// Maps the two living slots to createAimTeam's pair code: 0 and 1 give 0, 1 and 2 give 1,
		// 0 and 2 give 2, anything else 3.
		if(first==0 && second==1)    return 0;
		if(first==1 && second==2)    return 1;
		if(first==0 && second==2)    return 2;
		return 3;
	                            }

// Remembers the last menu choice of a role: command, skill cursor and item cursor.
private void newCtrlList(byte ind){
	ctrlList[ind][0] = (byte) frIndex;
	// The skill cursor is kept only if the last command was skill (1), the item cursor only if it
	// was item (2), capped at 127 to fit a byte.
	ctrlList[ind][1] = (byte) (frIndex == 1 ? canvas.skillIndex : 0);
	ctrlList[ind][2] = (byte) (frIndex == 1 ? canvas.rowIndex: 0);
	ctrlList[ind][3] = (byte) (frIndex == 2 ? Math.min(canvas.itemIndex, Byte.MAX_VALUE) : 0);
	ctrlList[ind][4] = (byte) (frIndex == 2 ? canvas.rowIndex : 0);
}

private byte getCtrlList(byte ind, int type)
{
		return ctrlList[ind][type];
	}
	
void createItemDataV()
{
		itemDataBTV = new Vector();
		itemIndexBTV = new Vector();
	if (engine.itemBag.isEmpty())	return;
	
	for (int i = 0; i < engine.itemBag.size(); i++)
	{
		byte[] entry = (byte[]) engine.itemBag.elementAt(i);
		// Only items with use condition 2 or 3 appear in the battle item list.
		if(engine.item[entry[1]].useCondition==2||engine.item[entry[1]].useCondition==3)
		{
		itemDataBTV.addElement(entry);
		itemIndexBTV.addElement(new Integer(i));
		
		}
	}
		}

private boolean canSelect(byte range, int nextIndex)
{
	// Whether the cursor may move to nextIndex: fixed-target ranges never move, 1 and 2 need a
	// living role, 4 and 5 a living enemy, and 7 any role slot.
	switch (range)
	{
		case 0:
		case 3:
		case 6:
		case 8:
		return false;
		case 1:
		case 2:
		if (nextIndex < 0 || nextIndex > fr.length - 1) return false;
		return fr[nextIndex].hp > 0;
		
		case 4:
		case 5:
		if (nextIndex < 0 || nextIndex > fl.length - 1) return false;
		return fl[nextIndex].hp > 0;
		
		case 7:
			if(nextIndex<0 || nextIndex>fr.length-1)return false;
			return true;
	}
	return false;
	
}
private boolean canPress(byte range, int aim)
{
	// Whether the current target can be confirmed: group and pair ranges always, range 1 needs a
	// living role, 4 a living enemy, and 7 a dead role.
	switch (range)
	{
		case 0:
		case 2:
		case 3:
		case 5:
		case 6:
		case 8:
		return true;
		
		case 1:
		if (aim < 0 || aim > fr.length - 1) return false;
		return fr[aim].hp > 0;
		
		case 4:
		if (aim < 0 || aim > fl.length - 1) return false;
		return fl[aim].hp > 0;
		
		case 7:
		if (aim < 0 || aim > fr.length - 1) return false;
			            return fr[aim].hp <= 0;
	}
	return false;
	
}
private boolean needItem(byte range,int aim)
	{
	// For single-role items (range 1) and whole-team items (range 3) the engine decides whether
	// the target or team needs the item; other ranges always pass.
	byte[] entry=(byte[])itemDataBTV.elementAt(canvas.itemIndex);
		Item ite=engine.item[entry[1]];
					if(range==1)
		    {
				if(!engine.checkOneNeedItem((byte) aim,ite))
				
					return false;
			}
			else	if (range==3)
				{
					if (!engine.checkAllNeedItem(ite))
					return false;
					}
		
			return true;
	}
			private void useItemBT()
			{
				byte[] entry = (byte[]) itemDataBTV.elementAt(canvas.itemIndex);
				short itemInd = ((Integer) itemIndexBTV.elementAt(canvas.itemIndex)).shortValue();
				// Takes one from the bag: a stack above 1 is reduced by index, and the last one
				// removes the entry and clears every role's remembered item cursor, since later
				// entries shift.
				if (entry[0] > 1)
				{
					engine.removeItemByIndex(1, (byte) 1, itemInd);
				}
			else
		if (entry[0] == 1)
			{
					engine.removeSelectItem(itemInd, (byte) 1);
					oneItemClearProcessBT();
			}
		}
	private void oneItemClearProcessBT()
		   {
					for (int i = 0; i < ctrlList.length; i++)
				{
			ctrlList[i][3] = 0;
			ctrlList[i][4] = 0;
			}
		}
public void initItem(byte id)
	{
		// As with initSkill, item points at the engine's shared entry and range is taken from it.
		item= null;
		item = new Item(engine);
		item = engine.item[id];
		range= item.range;
	}
	  /**
	   * A reduce of 25 turns a cost of 20 into 15. Any nonzero reduce leaves a nonzero cost at
	   * least 1; a zero cost stays zero.
	   */
	  public static short getLossValue(int base, int reduceVal) {
	  	if(reduceVal==0 || base==0)
	  	return (short) base;
	  	  return (short)Math.max(1,base*(100-reduceVal)/100);
	  	  }
	public void ctrlBattle(int keyCode)
	{
		// Key 0 clears auto mode first; in the command menu the KEY_0 case then toggles it, so
		// pressing 0 there turns auto mode on.
		if(keyCode==MyGameCanvas.KEY_0)autoRun=false;
		switch (curSt)
	{
		case B_FRACTION:
	   switch (keyCode)
	    {
	       case MyGameCanvas.KEY_RS:
		frIndex = 0;
			break;
	      case MyGameCanvas.KEY_LS: case MyGameCanvas.KEY_OK: case MyGameCanvas.KEY_5:
	      switch (frIndex)
		{
		case 0:
						// Attack takes the normal-attack skill, writes effect type 31 into it,
						// then aims; index must be set after setBattleST, which zeroes it.
						initSkill(getRoleNormalAttackIndex(fr[actionIndex]));
							skill.effectType = 31;
			setBattleST(B_SELECTAIM);
							index = getInitIndex();
							frIndex = 0;
			
			break;
		case 1:
			      // Restores the skill cursor this role used last time.
			      canvas.skillIndex = getCtrlList(actionIndex, 1);
						canvas.rowIndex = getCtrlList(actionIndex, 2);
			 canvas.subTitleNum = 0;
			 setBattleST(B_SKILL);
			break;
		case 2:
			{
				createItemDataV();
			canvas.itemMax = (short) itemDataBTV.size();
				canvas.itemIndex = getCtrlList(actionIndex, 3);
						canvas.rowIndex = getCtrlList(actionIndex, 4);
				canvas.subTitleNum = 0;
						MyGameCanvas.pricePro = 100;
			setBattleST(B_ITEM);
				break;
			}
            
							case 3:
		       {
						// The shop offers item ids 0 to 15 at 150 percent of price.
						canvas.initItemBuyData(new byte[]{0, 1,2,3,4,5,6,7,8,9,10,11,12,13,14,15});
								MyGameCanvas.pricePro = 150;
		       setBattleST(B_SHOP);
				                frIndex = 0;
			   break;
			}
	     case 4:
			if (canEscape)
					{
						// Escape runs skill 26 directly as the action, with isEscape cleared
						// before the roll.
						initSkill(26);
				        setBattleST(B_RUNACTION);
						wait=0;
						isEscape=false;
				}
						else
		{
			MyGameCanvas.setInfo(new String[]{"不能逃跑！"});                         
		}
		break;
				}
	       break;
	    case MyGameCanvas.KEY_RIGHT: case MyGameCanvas.KEY_6:
		frIndex = frIndex == 4 ? 4 : frIndex + 1;
				break;
	    case MyGameCanvas.KEY_LEFT: case MyGameCanvas.KEY_4:
	    frIndex = frIndex == 0 ? 0 : frIndex - 1;
				break;
			case MyGameCanvas.KEY_0:
				autoRun=!autoRun;
				break;
		}
			break;
	  case B_SELECTAIM:
		        switch (keyCode)
			{
			case MyGameCanvas.KEY_BACK: case MyGameCanvas.KEY_RS:
			      setBattleST(lastSt);
			            break;
			case MyGameCanvas.KEY_LS: case MyGameCanvas.KEY_OK: case MyGameCanvas.KEY_5:
				switch (lastSt)
				{
					case B_FRACTION:
					case B_SKILL:
						// Confirming a valid target builds aimTeam, rolls hits, starts the action
						// and pays the skill cost through engine.skillReduce.
						if (canPress(range, index))
						{
							aimIndex = (byte) index;
							createAimTeam(range);
							initActionVaule(fr[actionIndex]);
							setBattleST(B_RUNACTION);
							wait=0;
							engine.skillReduce(fr[actionIndex], skill);
						}else
						{
							MyGameCanvas.setInfo(new String[]{"目标不符合"});
						}
						break;
					case B_ITEM:
						// An item that nobody needs is refused without a message.
						if (!needItem(range, index))return;
	                    if (canPress(range, index))
						{
							aimIndex = (byte) index;
							createAimTeam(range);
							wait=0;
							useItemBT();
							setBattleST(B_USEITEM);
						}else
						{
			MyGameCanvas.setInfo(new String[]{"目标不符合"});
						}
						break;
				}
		      break;
			case MyGameCanvas.KEY_DOWN: case MyGameCanvas.KEY_8:
                  // The cursor skips one slot when the neighbour cannot be chosen, for example
                  // from slot 0 to 2 past a dead slot 1.
                  if(canSelect(range, index + 1))
				        index++;
				    else if (canSelect(range, index + 2))
					index += 2;
					break;
			case MyGameCanvas.KEY_UP: case MyGameCanvas.KEY_2:
                         if(canSelect(range, index - 1))
				        index--;
				    else if (canSelect(range, index - 2))
					index -= 2;
				break;
		}
		break;
		case B_SHOP:
		case B_ITEM:
                switch (keyCode)
                 {
	    case MyGameCanvas.KEY_BACK: case MyGameCanvas.KEY_RS:
						if(curSt==B_SHOP)                          
		canvas.itemBuyData=null;
	setBattleST(B_FRACTION);
	                                 break;
	case MyGameCanvas.KEY_LS: case MyGameCanvas.KEY_OK: case MyGameCanvas.KEY_5:
			if(canvas.itemMax==0)return;              
				if (curSt == B_ITEM)
			{
		byte[] entry = (byte[]) itemDataBTV.elementAt(canvas.itemIndex);
	initItem(entry[1]);
				setBattleST(
                B_SELECTAIM);
					}
	    else if (curSt == B_SHOP && canvas.itemBuyData[canvas.itemIndex][0] != 0)
			{
		      canvas.buyNum = 1;   
				setBattleST(B_BUYSURE);
			}
		break;
			case MyGameCanvas.KEY_DOWN: case MyGameCanvas.KEY_8:
				if(canvas.itemMax==0)return;
                   // The item list wraps at both ends; rowIndex is the cursor's row in a seven-row
                   // window, 0 to 6.
                   if(canvas.itemIndex==canvas.itemMax-1){canvas.itemIndex = 0;canvas.rowIndex = 0;break;}
				canvas.itemIndex = (short) Math.min(canvas.itemMax-1, canvas.itemIndex + 1);
				canvas.rowIndex = (byte) Math.min(canvas.rowIndex + 1, Math.min(canvas.itemMax-1, 6));
						break;
		case MyGameCanvas.KEY_UP: case MyGameCanvas.KEY_2:
					if(canvas.itemMax==0)return;
                    if(canvas.itemIndex==0){canvas.itemIndex = (short) (canvas.itemMax-1) ;canvas.rowIndex = (byte) Math.min(canvas.itemMax-1,6);break;}
				canvas.itemIndex = (short) (canvas.itemIndex == 0 ? 0 : canvas.itemIndex - 1);
					canvas.rowIndex = (byte) Math.max(canvas.rowIndex - 1, 0);
				break;
			}
			break;
		case B_SKILL:
                switch (keyCode)
		{
	   case MyGameCanvas.KEY_BACK: case MyGameCanvas.KEY_RS:
		setBattleST(B_FRACTION);
			break;
	    case MyGameCanvas.KEY_LS: case MyGameCanvas.KEY_OK: case MyGameCanvas.KEY_5:
		              if (fr[actionIndex].skillData != null)
			{
			Fighter r=fr[actionIndex];
			canvas.canPress=engine.canUseSkill(r,engine.sk[r.skillData[canvas.skillIndex]],true);

            					if(canvas.canPress)
                 	{
							initSkill(fr[actionIndex].skillData[canvas.skillIndex]);
			setBattleST(B_SELECTAIM);
							index = getInitIndex();
			}else if(fr[actionIndex].ep<getLossValue(engine.sk[r.skillData[canvas.skillIndex]].lossEP,fr[actionIndex].reduce))
			                 {MyGameCanvas.setInfo(new String[]{"气力不够"});
								      }else if(fr[actionIndex].mp<getLossValue(engine.sk[r.skillData[canvas.skillIndex]].lossMP,fr[actionIndex].reduce))
									       {MyGameCanvas.setInfo(new String[]{"内力不够"});}
			}
			break;
		case MyGameCanvas.KEY_DOWN: case MyGameCanvas.KEY_8:
		 			if (fr[actionIndex].skillData != null)
			{
					// The skill list stops at its ends without wrapping; its window has six rows,
					// 0 to 5.
					canvas.skillIndex = (byte) Math.min(fr[actionIndex].skillData.length - 1, canvas.skillIndex+1 );
						canvas.rowIndex = (byte) Math.min(canvas.rowIndex + 1, Math.min(fr[actionIndex].skillData.length - 1, 5));
					}
		break;
		case MyGameCanvas.KEY_UP: case MyGameCanvas.KEY_2:
		      if (fr[actionIndex].skillData != null)
			{
				canvas.skillIndex = (byte) (canvas.skillIndex == 0 ? 0 : canvas.skillIndex - 1);
				canvas.rowIndex = (byte) (canvas.rowIndex == 0 ? 0 : canvas.rowIndex - 1);
			}
			
		break;
		}
		break;
		   case  B_OVER:			
		   // On the end screen any key advances one step once the current step has run at least
		   // three frames.
		   if (wait >= 3)
	{
		index++;
		wait = 0;
		infoIndex = 0;
			}
                       	break;
		case B_BUYSURE:
	              switch (keyCode)
					{
		        case MyGameCanvas.KEY_RS:
		  setBattleST(B_SHOP);
		break;
	           case MyGameCanvas.KEY_LS: case MyGameCanvas.KEY_OK: case MyGameCanvas.KEY_5:
			     canvas.isPress = true;
				break;
				// Purchase count stays within 1 to 99; up and down change it by 10.
				case MyGameCanvas.KEY_RIGHT: case MyGameCanvas.KEY_6: canvas.buyNum = (byte) Math.min(99, canvas.buyNum + 1); break;
				case MyGameCanvas.KEY_LEFT: case MyGameCanvas.KEY_4: canvas.buyNum = (byte) Math.max(1, canvas.buyNum - 1); break;
				case MyGameCanvas.KEY_DOWN: case MyGameCanvas.KEY_8: canvas.buyNum = (byte) Math.max(1, canvas.buyNum - 10); break;
				case MyGameCanvas.KEY_UP: case MyGameCanvas.KEY_2: canvas.buyNum = (byte) Math.min(99, canvas.buyNum + 10);break;
		}
	         break;
			}
			}


public void sender(Event event, short pathIndex)
	{
				// Stores the event and path step to notify when an event-driven action ends.
				this.event = event;
		this.pathIndex = pathIndex;
		}


public void finish()
		{
		// Reports the stored path step as done and drops the event.
		event.setEnd(pathIndex);
		event = null;
		}
public void runEventAttack(byte actionInd, byte aimInd, byte skillId)
		{
	actionIndex = actionInd;
initSkill(skillId);
	// Target indices use slot plus 10 for enemies, so a role attacker subtracts 10 to get the
	// enemy slot.
	aimIndex = (byte) (actionInd < 10 ? aimInd - 10 : aimInd);
	createAimTeam(range);
	initActionVaule(actionInd < 10 ? fr[actionIndex] : fl[actionIndex - 10]);
	
	setBattleST(B_RUNACTION);
	wait = 0;
						}

public static  int addHpFormula(int persent,int max,int base,int up) {
	        // Each division truncates: 33 percent of 100 with base 0 and up 0 gives 33.
	        return ((persent*max/100)+base)*(100+up)/100;
	  	}
	  	
private int cureFormula(Fighter target,Skill sk){
	   // Heals perHurt percent of the target's own hp_max plus numHurt, and 0 for a target not
	   // marked as hit.
	   if (!target.isHited)
			return 0;
	     return target.hp_max*sk.perHurt/100+sk.numHurt;
	  	}
	
private  int commonFormula(Fighter attacker,Fighter target,Skill sk,boolean isPhurt){
	  	// Damage is (attack - defence) * perHurt percent + numHurt, scaled by the
	  	// bonus-versus-immunity percent and by 1.8 on a critical, then raised to at least
	  	// getMinDamage. Example: attack 100, defence 40, perHurt 150, numHurt 10, dap 10 and imm 0
	  	// give 100, then 110.
	  	if (!target.isHited)
			return 0;
	  	  	int attack = isPhurt?getAss(attacker):getMagic(attacker);
	  	    int defend = isPhurt?getDefend(target):getResist(target);
	  	 	    int dap = getDap(attacker);
	 	    int immPer = isPhurt?getPimm(target) : getMimm(target);
	        int perHurt =sk.perHurt;
	        int numHurt =sk.numHurt;
int hurtHp=((attack-defend)*perHurt/100+numHurt)
	                *getAttackPersent(dap,immPer)/100*
	      (attacker.isFlash?180:100)/100;
	return
	       Math.max(hurtHp, getMinDamage(attacker,target));
         }

private short getMinDamage(Fighter attacker,Fighter target){
	    // Fighters with modleType 0 have a floor of 1. Others get half their level, or level / (3
	    // + gap / 5) when the target is more than 3 levels higher: level 20 against 30 gives 20 /
	    // 5 = 4.
	    if(attacker.modleType==0)return 1;
	
	   int damage = 1;
	if(attacker.level<target.level&&
	                 Math.abs(attacker.level-target.level)>3){
	                 int  difference =target.level-attacker.level;
	  	  damage = attacker.level/(3+(difference/5));
	       }else {
           damage = attacker.level/2;
            }
       return (short)Math.max(damage, 1);
	  	  	}

private short getAttackPersent(int dap,int imm){

	      // 100 plus the difference between damage bonus and immunity, in either direction: dap 10
	      // and imm 25 give 85.
	      if(dap>imm){
	    return (short)(100+(dap-imm));
	  	}else if(dap<imm){
	           return (short)(100-(imm-dap));
	  	 }
	    return 100;
		  	   }
    private short getAss(Fighter f){
        return (short)(f.ass*100/100);
            }

      private short getMagic(Fighter f){
   return (short)(f.mag*100/100);
              }
      private short getDefend(Fighter f){
    // Physical defence is 80 percent def plus 20 percent mag, halved: def 100 and mag 50 give (80
    // + 10) * 50 / 100 = 45. getResist swaps the weights.
    return (short)((f.def*80/100+f.mag*20/100)*50/100);
               }

      private short getResist(Fighter f){
    return (short)((f.mag*80/100+f.def*20/100)*50/100);
       }

private short getDap(Fighter f){
    // Damage bonus from buff slot 5 plus the fighter's own dap.
    return (short)(f.buff[5][1] + f.dap);
}

private short getPimm(Fighter f){
    // Physical and magic immunity both add buff slot 6.
    return (short)(f.pimm + f.buff[6][1]);
}

private short getMimm(Fighter f){
    return (short)(f.mimm + f.buff[6][1]);
}

    private short getCritical(Fighter f){
                    // modleType 1 uses its stored critical directly. Others add (luck - expected
                    // luck) * 10 / level, where expected luck is 4 per level above 1 plus 24, and
                    // keep at least 1. Level 5 with luck 50 adds (50 - 40) * 10 / 5 = 20.
                    if(f.modleType==1){
                  return f.critical;
                         }
            int critical = ((f.luck-((f.level-1)*4+24))*10/f.level);
     return (short)Math.max(f.critical+critical, 1);
                  }
    private short getMiss(Fighter f){
            // Base miss is 5 percent, shifted by half the same luck term: the level 5, luck 50
            // example gives 5 + 10 = 15.
            if(f.modleType==1){
                return 5;
                }
       int miss = ((f.luck-((f.level-1)*4+24))*5/f.level);
         return (short)Math.max(5+miss, 1);
                 }
         
	private int getSpeed(Fighter f)
	{
		return f.speed - 24;
	}
         }
