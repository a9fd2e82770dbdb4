/*
 * Runs one scripted game event. init turns a table of encoded instruction rows into a tree of
 * Vector blocks, endInit reads the trigger, and run is then called each tick to test the trigger
 * and move the tree forward. Slots 0 to 2 of each block Vector hold its type, state and current
 * line as strings, followed by instruction arrays and nested blocks. Each row's '|'-separated path
 * is registered in the shared static path table, so setEnd can find the row later, mark it
 * finished and let its block advance. Parameters are 16-bit words decoded through the static exp,
 * bInt and array tables, which every Event shares and free empties. A small expression language
 * (conditionIsTrue, arithValue, getIntValue) reads and writes script variables such as Script.temp
 * and Script.scriptVar.
 */
import java.util.Vector;

public class Event{

    /**
     * Facing values 0 to 3 in clockwise order; getMirrorDir swaps opposite pairs by XOR with 2,
     * and checkEventCondition uses them to pick where the probe point goes.
     */
    static final byte up=0;
    static final byte right=1;
    static final byte down=2;
    static final byte left=3;
    static final byte add=9;

    /**
     * Block-marker command codes, compared with the whole first short of a raw row because
     * getOrder returns it unchanged. parseOrderGroup pairs S_IF/S_ENDIF, S_LOOP/S_ENDLOOP,
     * S_LEFT/S_RIGHT and S_SYNC/S_ENDSYNC into nested blocks, while S_ELSE stays a plain row
     * inside an if block.
     */
    static final short S_IF=0x00ff;
    static final short S_ENDIF=0x00fe;
    static final short S_LOOP=0x00fd;
    static final short S_ENDLOOP=0x00fc;
    static final short S_LEFT=0x00fb;
    static final short S_RIGHT=0x00fa;
    static final short S_SYNC=0x00ef;
    static final short S_ENDSYNC=0x00ee;
    static final short S_ELSE=0x00ed;

    /**
     * Parameter type tags held in bits 13 to 15 of a parameter word, with the value or table index
     * in the low 13 bits; for example 0xC00A has tag 6 (T_INT_M) and value 10, which getInt turns
     * into -10.
     */
    static final short T_IEXP=0x0000;//整数表达式
    static final short T_BEXP=0x0001;//布尔表达式
    static final short T_STR=0x0002;//字符串
    static final short T_ARRAY=0x0003;//数组
    static final short T_INT_B=0x0004;//大范围数字
    static final short T_INT=0x0005;//整数
    static final short T_INT_M=0x0006;//负数
    static final short T_BOOL=0x0007;//布尔值


    /**
     * 脚本的字符串影射表
     */
    static String[] exp;

    /**
     * Values for T_INT_B parameters, whose low 13 bits are an index into this table rather than
     * the number itself.
     */
    static int[] bInt;//大范围数字

    /**
     * Rows read by getArray for array parameters; getArray hands out the stored row itself, not a
     * copy.
     */
    static short[][] array; //数组(short)

    /**
     * Instruction states kept in order[0]; a block keeps its state as the matching digit string in
     * slot 1, so sToi of "2" equals ORDER_END.
     */
    static final byte ORDER_READY=0;
    static final byte ORDER_GO=1;
    static final byte ORDER_END=2;


    //命令和参数提取
    int getOrder(short order){
        // Sign-extended to int but otherwise unchanged, so marker codes must match the full short
        // value.
        return order;
    }

    int getOrderLen(short order){
        // Keeps the low byte only, giving 0 to 255.
        return order & 0x00ff;
    }

    //短整型转为原始数字
    static int getInt(final short param){
        // Decodes by tag: T_IEXP looks up exp[value] through getIntValue (a literal or a named
        // variable, not arithmetic), T_INT_B reads bInt, T_INT gives 0 to 8191 directly and
        // T_INT_M gives its negation. Any other tag yields Integer.MAX_VALUE, the same value
        // getIntValue returns for unknown names.
        final int type=getParamType(param);
        final int value=getParamValue(param);
        int result=0;
        switch(type){
        case T_IEXP: result=getIntValue(exp[value]);break;
        case T_INT_B: result=bInt[value];break;
        case T_INT: result=value;break;
        case T_INT_M: result=-value;break;
        default: result=Integer.MAX_VALUE;
        }
        return result;
    }

    //短整型转为原始布尔
    static boolean getBool(final short param){
        // T_BEXP evaluates the condition text exp[value] as stored; unlike the if/loop path in
        // runOrder, spaces are not stripped here. For T_BOOL a value of 0 means true and anything
        // else means false; other tags give false.
        final int type=getParamType(param);
        final int value=getParamValue(param);
        boolean result=false;
        switch(type){
        case T_BEXP: result=conditionIsTrue(exp[value]);break;
        case T_BOOL: result=(value==0)?true:false;break;
        default: result=false;
        }
        return result;
    }

    //短整型转为原始字符串
    static String getString(final short param){
        final int index=getParamValue(param);
        // The all-ones index 0x1fff yields the text "null", which o_setBattle checks for.
        if(index==0x1fff){
            return "null";
        }
        // Other indices have their <int_name> placeholders filled in by parseStr.
        return parseStr(exp[index]);
    }

    //短整型转为原始数组
    static short[] getArray(final short param){
        final int index=getParamValue(param);
        if(index==0x1fff){
            return null;
        }
        return array[index];
    }

    //短整型转变量类型
    static int getParamType(final short param){
        // The arithmetic shift keeps the sign of the short, and & 7 then keeps only the top three
        // bits, so negative words still give tags 4 to 7.
        return (param>>13)&0x0007;
    }

    //短整型转变量值（低13位）
    static int getParamValue(final short param){
        return param&0x1fff;
    }

    //指令路径表
    static Vector path=new Vector();
    /**
     * Block type codes kept as strings in slot 0 of a block Vector: a sync block offers all its
     * body entries every tick, a step block runs one entry at a time.
     */
    static final int BLOCK_SYNC=0;
    static final int BLOCK_STEP=1;

    /**
     * 删除上一个脚本的数据
     */
    static void free(){
        // After this, the order[1] positions held by trees that are already built no longer
        // resolve in path, so setEnd on those trees fails until init builds new ones.
        path.removeAllElements();
        exp=null;
        bInt=null;
        array=null;
    }
    ///////////////////////////////////////////////////////////////////////////

    //根结点
    private Vector vRoot=new Vector();
    //类型名称
    public String typeName;

    /**
     * Index into Script.scriptVar, read from prop[1]. With a negative id, run never skips the
     * event and o_complete stores nothing.
     */
    public int id;

    /**
     * Set by o_wait and shared by all events; this class only stores it.
     */
    static int waitTime=0;

    /**
     * Encoded header words read by endInit and dropped afterwards.
     */
    short[] prop;

    public void init(short[][] contents){
        // Parses every row as one step block with no opener row, so the first instruction sits at
        // slot 3 with path "|3".
        vRoot=parseOrderGroup(contents, 0, contents.length, "", BLOCK_STEP);
    }

    /**
     * Reads the header words once: prop[1] gives the id, prop[2] the trigger string and prop[3]
     * the key flag. isKeyAlive is assigned after setCondition, so the prop[3] flag replaces the
     * false that a sprite trigger sets. prop is set to null at the end, so a second call would
     * fail on prop.length.
     */
    public void endInit(){
        for(int i=0;i<prop.length;i++){
            getParamType(prop[i]);
            getParamValue(prop[i]);
        }
        id=getInt(prop[1]);
        setCondition(getString(prop[2]));
        isKeyAlive=getBool(prop[3]);
        prop=null;
    }

    boolean isReturn = false;

    public void run(){
        // A nonzero completion variable, written by o_complete or o_return, keeps the event from
        // running at all.
        if(id>=0)
            if(Script.scriptVar[id]!=0)return;
        // The trigger is tested only while the event is idle; once the event is alive, the tree
        // moves forward one step per call without testing the trigger again.
        if(!eventIsAlive){
            checkEventCondition();
        }
        if(eventIsAlive){
            runOrder(vRoot);
            //脚本执行结束
            if(sToi((String)vRoot.elementAt(1))==ORDER_END){
                // Puts the NPC that was spoken to back into its saved animation before the tree is
                // reset.
                setLastSpriteState();

                eventIsAlive=false;
                // The tree is reset to READY only while the completion variable is still 0; a
                // nonzero value leaves the tree finished, and the early return above then keeps
                // the event idle.
                if(id>=0){
                    if(Script.scriptVar[id]==0){
                        initVector(vRoot);
                        Script.isUserCtrl=true;
                    }
                }else{
                    initVector(vRoot);
                    Script.isUserCtrl=true;
                }
            }
        }
        // isReturn is set by o_return. Here the tree is reset in the same way, and control is
        // handed back and the NPC restored, even though the root never reached its end, because
        // the remaining rows are abandoned.
        if(isReturn){
            if(id>=0){
                if(Script.scriptVar[id]==0){
                    initVector(vRoot);
                }
            }else{
                initVector(vRoot);
            }
            Script.isUserCtrl=true;
            isReturn = false;
            setLastSpriteState();
        }
    }

    /**
     * Index of the NPC whose state saveState copied into the statics below, or -1 when there is
     * none. These fields are static, so all events share one NPC snapshot.
     */
    static byte curSprite=-1;
    static byte isMotion=0;
    static int index=0;
    static byte frameTimes=0;
    static byte curStates,nextStates;
    static int sDir,nextDir;
    static int faceDir,nextFaceDir;
    /**
     * Copies the NPC's animation and facing fields into the statics, then turns it toward the
     * player with setSpriteDir; setLastSpriteState copies the fields back when the script ends.
     */
    public static void saveState(final GameSprite s){
        isMotion=s.isMotion;
        index=s.index;
        frameTimes=s.frameTimes;
        curStates=s.curStates;
        nextStates=s.nextStates;
        sDir = s.dir;
        nextDir = s.nextDir;
        faceDir = s.faceDir;
        nextFaceDir = s.nextFaceDir;
        setSpriteDir(s);
    }

    /**
     * Always clears isMotion. Only a standing or walking NPC is stopped, reset to frame 0 and
     * turned to the reverse of the player's direction, so that it faces the player; NPCs in any
     * other state keep their facing.
     */
    public static void setSpriteDir(final GameSprite s){
        s.isMotion=0;
        final int mirrorDir=getMirrorDir(GameEngine.sprite[GameEngine.spriteIndex].dir);
        if(s.curStates==GameSprite.ST_STOP || s.curStates==GameSprite.ST_MOVE){
            s.curStates=GameSprite.ST_STOP;
            s.nextStates=GameSprite.ST_STOP;
            s.frameTimes=0;
            s.index=0;
            s.faceDir=mirrorDir;
            s.nextFaceDir=mirrorDir;
            s.nextDir=mirrorDir;
            s.dir=mirrorDir;
        }
    }

    /**
     * XOR with 2 swaps up (0) with down (2) and right (1) with left (3); for example, a player
     * facing right (1) gives 3, which is left.
     */
    static int getMirrorDir(final int dir){
        return dir^2;
    }

    /**
     * isMotion is always restored, but the other fields only if the NPC is still stopped, so a
     * walking or acting state set by the script is not overwritten. curSprite is then cleared.
     */
    private void setLastSpriteState(){
        if(curSprite!=-1){
            final GameSprite s=GameEngine.sprite[curSprite];
            s.isMotion=isMotion;
            if(s.curStates==GameSprite.ST_STOP){
                s.curStates=curStates;
                s.nextStates=nextStates;
                s.index=index;
                s.frameTimes=frameTimes;
                s.dir=sDir;
                s.nextDir=nextDir;
                s.faceDir=faceDir;
                s.nextFaceDir=nextFaceDir;
            }
            curSprite=-1;
        }
    }

    //////////////////////////////////////////////////////////
    ///////////////         条件          //////////////////////
    //////////////////////////////////////////////////////////
    public static final int OCCUR_ERROR=-1;
    public static final int OCCUR_AREA=0;
    public static final int OCCUR_SPRITE=1;
    public static final int OCCUR_NULL=2;
    public static final int OCCUR_NEXT_AREA=3;
    public static final int OCCUR_EXPRESSION=4;


    private int occurType;
    /**
     * Sprite indices for OCCUR_SPRITE, tried in order.
     */
    private int[] occurNpcs;
    /**
     * Rectangle passed to Tools.hit as x, y, width, height; x is stored as one less than the value
     * written in the trigger string.
     */
    private int[] area;
    /**
     * Condition text for OCCUR_EXPRESSION, tested on each idle tick.
     */
    private String expression;

    /* 脚本运行状态 */
    boolean eventIsAlive;

    /**
     * Battle-time form of run. It does no trigger test, no NPC restore and no hand-back of user
     * control; it only advances the tree and resets it when finished, under the same
     * completion-variable rule.
     */
    public void runBattle(){
        if(id>=0)
            if(Script.scriptVar[id]!=0)return;
        runOrder(vRoot);
        //脚本执行结束
        if(sToi((String)vRoot.elementAt(1))==ORDER_END){
            eventIsAlive=false;
            if(id>=0){
                if(Script.scriptVar[id]==0)initVector(vRoot);
            }else{
                initVector(vRoot);
            }
        }
    }

    private void setCondition(final String str){
        // Drops everything up to the first space (or keeps the whole text if there is no space),
        // then splits the rest on commas. For example, "on area,33,40,16,16" gives area
        // {32,40,16,16}. Blank fields are removed by splitString, so later values would shift
        // left.
        final String condition=str.substring(str.indexOf(' ')+1,str.length());
        final String[] param=getParams(condition, ",");
        final String type=param[0];
        if(type.equals("area")){
            occurType=OCCUR_AREA;
            area=new int[]{
                sToi(param[1])-1,
                sToi(param[2]),
                sToi(param[3]),
                sToi(param[4])};
        }else if(type.equals("nextArea")){
            occurType=OCCUR_NEXT_AREA;
            area=new int[]{
                sToi(param[1])-1,
                sToi(param[2]),
                sToi(param[3]),
                sToi(param[4])};
        }else if(type.equals("sprite")){
            // Every piece after the kind word is taken as a sprite index.
            occurNpcs=new int[param.length-1];
            for(int i=0;i<occurNpcs.length;i++){
                occurNpcs[i]=sToi(param[i+1]);
            }
            occurType=OCCUR_SPRITE;
            isKeyAlive=false;
        }else if(type.equals("null")){
            occurType=OCCUR_NULL;
        }else if(type.equals("expression")){
            occurType=OCCUR_EXPRESSION;
            expression=param[1];
        }else{
            occurType=OCCUR_ERROR;
        }
    }

    /**
     * Starts true, so an area trigger must first see the player outside the area and then inside
     * it. A trigger that fires without the key sets this back to true, so the player must leave
     * again before it fires again.
     */
    boolean inEventArea=true;
    /**
     * When true, area triggers also need the confirm key; the value comes from prop[3] in endInit.
     */
    public boolean isKeyAlive;

    /**
     * 事件指令
     */
    static final short o_complete=1;//完成所有事件
    /**
     * Command numbers matched against order[2] in parseOrder. A code with no case there, such as
     * o_break or o_delLog, falls through to setEnd and finishes at once.
     */
    static final short o_setScene=2;//切换场景
    static final short o_changeItem=3;//道具变化
    static final short o_showText=4;//对话
    static final short o_ctrl=5;//控制玩家行动，false：禁止，true：取消禁止
    static final short o_set=6;//条件变量变化
    static final short o_break=7;
    static final short o_move=8;
    static final short o_wait=9;//延迟
    static final short o_npcAppear=10;//显示NPC
    static final short o_npcDisappear=11;//隐藏NPC
    static final short o_setDir=12;//设置NPC的朝向
    static final short o_setFace=13;//设置NPC的表情
    static final short o_step=14;//向某个方向移动
    static final short o_showAction=15;//显示动作
    static final short o_showChoice=16;//显示选择
    static final short o_setCamera=17;
    static final short o_gameOver=18;//游戏结束
    static final short o_setTeam=19;//设置队伍
    static final short o_initEmy=20;//添加一个敌人
    static final short o_setBattle=21;//开始战斗
    static final short o_breakBattle=22;
    static final short o_addLog=23;
    static final short o_delLog=24;
    static final short o_changeSkill=25;
    static final short o_changeEquip=26;
    static final short o_changeTaskItem=27;
    static final short o_changeGod=28;
    static final short o_getSoul=29;
    static final short o_changeExp=30;
    static final short o_changeMoney=31;
    static final short o_showEffect=32;
    static final short o_showEffectEx=33;
    static final short o_removeEffectEx=34;
    static final short o_random=35;
    static final short o_showCG=36;
    static final short o_aside=37;//旁白
    static final short o_changeSpeed=38;
    static final short o_changeFrequency=39;
    static final short o_buyEquip=40;
    static final short o_buyItem=41;
    static final short o_sellItem=42;
    static final short o_sellEquip=43;
    static final short o_rest=44;
    static final short o_save=45;
    static final short o_changeLevel=46;
    static final short o_changeBGM=47;
    static final short o_chargePoint=48;
    static final short o_showGame=49;
    static final short o_washing=50;
    static final short o_setStatus=51;
    static final short o_changeBomb=52;
    static final short o_splash=53;
    static final short o_shake=54;
    static final short o_stopBattle=55;
    static final short o_fullHp=56;
    static final short o_setRunXY=57;
    static final short o_changeModle=58;
    static final short o_filmStart=59;
    static final short o_filmEnd=60;
    static final short o_setNpcStatus=61;
    static final short o_setInfo=62;
    static final short o_refresh=63;
    static final short o_stop=64;
    static final short o_flash=65;
    static final short o_refine=66;
    static final short o_blackBG=67;
    static final short o_lookMode=68;
    static final short o_showHead=69;
    static final short o_setWeather=70;
    static final short o_showLight=71;
    static final short o_closeLight=72;
    static final short o_showHole=73;
    static final short o_setIsMotion=74;
    static final short o_savePos=75;
    static final short o_loadPos=76;
    static final short o_setEquips=77;
    static final short o_soulRefine=78;
    static final short o_teach=79;
    static final short o_showBlackText=80;
    static final short o_return=81;
    static final short o_FZ1Start=82;
    static final short o_FZ1End=83;
    static final short o_FZ2Start=84;
    static final short o_FZ2End=85;
    static final short o_jump=86;
    static final short o_changeSkBook=87;
    static final short o_changeEgg=88;
    static final short o_setCurMusic=89;
    static final short o_setPayPoint=90;
    static final short o_roleIsMagicOff=91;
    static final short o_roleIsMagicOn=92;
    static final short o_CGEnd=93;
    static final short o_blackBGStart=94;
    static final short o_blackBGEnd=95;
    static final short o_getTalPoint=96;
    static final short o_showBattleText=97;
    static final short o_showSkillEft=98;
    static final short o_addSubTask=99;
    static final short o_removeSubTask=100;
    static final short o_setPricePro=101;
    static final short o_changeShakeWave=102;
    static final short o_setSpriteIndex=103;
    static final short o_setSpriteTaskType=104;
    static final short o_setSpriteMotion=105;
    static final short o_toWorldMap=106;
    static final short o_setWorldMapTileMax=107;
    static final short o_buyRaw=108;
    static final short o_addItemBook=109;
    static final short o_addFoodBook=110;
    static final short o_checkTaskItem=111;
    static final short o_changeRaw=112;
    static final short o_checkRaw=113;
    static final short o_checkEquip=114;
    static final short o_checkItem=115;
    static final short o_setBBG=116;
    static final short o_setMapName=117;
    static final short o_setSleepTime=118;
    static final short o_resetSleepTime=119;
    static final short o_checkBattleTurn=120;
    static final short o_setMapEnemys=121;
    static final short o_checkTeam=122;
    static final short o_fishGameStart=123;
    static final short o_memoryGameStart=124;
    static final short o_getFishPrice=125;
    static final short o_showInfo=126;
    static final short o_gogogo=127;
    static final short o_reFreshNow=128;

    /**
     * Index of the k-th parameter in a stored order array, where slots 0 to 2 hold state, path
     * position and command; parseOrder uses the literal indices 3 to 7 for the same slots.
     */
    static final short p_0=3;
    static final short p_1=4;
    static final short p_2=5;
    static final short p_3=6;
    static final short p_4=7;
    static final short p_5=8;

    /**
     * Requested by o_save and carried out at the next o_complete or o_return, which switch the
     * canvas to its save state.
     */
    static boolean isSave;
    /**
     * The GameMIDlet.sleepTime value saved by o_setSleepTime for o_resetSleepTime; a second set
     * before a reset overwrites the saved value.
     */
    short tempSleepTime;

    private void checkEventCondition(){
        // Nothing triggers while a script holds user control off.
        if(!Script.isUserCtrl){
            return;
        }
        int posX=GameEngine.sprite[GameEngine.spriteIndex].ax;
        int posY=GameEngine.sprite[GameEngine.spriteIndex].ay;
        // The tests run only when the player's x equals ax and y equals ay + 1; the probe point
        // starts at ax, ay.
        if(GameEngine.sprite[GameEngine.spriteIndex].x==posX && GameEngine.sprite[GameEngine.spriteIndex].y==posY + 1){
            // Sprite and next-area triggers move the probe toward the facing direction; for
            // example, facing up (0) gives ax+8, ay-24, and facing left (3) gives ax-8, ay-8.
            if(occurType == OCCUR_SPRITE || occurType == OCCUR_NEXT_AREA){
                switch(GameEngine.sprite[GameEngine.spriteIndex].dir){
                case up:posX=posX+8;posY=posY-24;break;
                case right:posX=posX+24;posY=posY-8;break;
                case down:posX=posX+8;posY=posY+8;break;
                case left:posX=posX-8;posY=posY-8;break;
                }
            }
            switch(occurType){
            case OCCUR_AREA:
            case OCCUR_NEXT_AREA:
                // The player leaving the area only arms the trigger; it fires on a later call that
                // finds the probe inside.
                if(inEventArea){
                    if(!Tools.hit(posX,posY,0,0,area[0],area[1],area[2],area[3])){
                        inEventArea=false;
                    }
                }else{
                    if(Tools.hit(posX,posY,0,0,area[0],area[1],area[2],area[3])){
                        // Without the key, the event fires on entry and the flag is set again, so
                        // the player must leave first. With the key, the event fires on each
                        // confirm press inside the area, and inEventArea stays false.
                        if(!isKeyAlive){
                            inEventArea=true;
                            eventIsAlive=true;
                        }else if(MyGameCanvas.confirmKey){
                            eventIsAlive=true;
                        }
                    }
                }break;
            case OCCUR_SPRITE:
                // Needs the confirm key. The first visible listed sprite whose 16 by 16 box at its
                // x, y contains the probe point wins.
                if(occurNpcs == null)return;
                if(!MyGameCanvas.confirmKey)return;
                for(int i=0;i<occurNpcs.length;i++){
                    if(GameEngine.sprite[occurNpcs[i]].visible &&
                            Tools.hit(posX,posY,0,0,
                            GameEngine.sprite[occurNpcs[i]].x,
                            GameEngine.sprite[occurNpcs[i]].y,
                            16,16)){
                        eventIsAlive=true;
                        // Remembers the sprite and saves a snapshot of its state so run can
                        // restore it at the end; sprites with model 36 or 37 are also put into
                        // ST_INCURE.
                        curSprite=(byte)occurNpcs[i];
                        saveState(GameEngine.sprite[occurNpcs[i]]);
                        if(GameEngine.sprite[occurNpcs[i]].modle==36
                                 ||GameEngine.sprite[occurNpcs[i]].modle==37){
                            GameEngine.sprite[occurNpcs[i]].setStates(GameSprite.ST_INCURE);
                        }
                        return;
                    }
                }break;
            case OCCUR_NULL:
                // Fires on the first idle tick with the player in position.
                eventIsAlive=true;
                break;
            case OCCUR_EXPRESSION:
                // Tested again on each idle tick; spaces in the text are not stripped on this
                // path.
                if(conditionIsTrue(expression)){
                    eventIsAlive=true;
                }
                break;
            }
        }
    }

    //////////////////////////////////////////////////////////
    ///////////////         解析          //////////////////////
    //////////////////////////////////////////////////////////
    //删除空格
    private static String trim(String str){
        // Removes every space character anywhere in the text, not only at the ends; other
        // whitespace, such as tabs, is kept.
        StringBuffer sb=new StringBuffer();
        for(int i=0;i<str.length();i++){
            char c=str.charAt(i);
            if(c!=' '){
                sb.append(c);
            }
        }
        return new String(sb);
    }

    //设置指令位置
    short setPath(final String orderPath){
        // Appends without checking for duplicates, so each call adds a new entry; the returned
        // position is stored in a short.
        path.addElement(orderPath);
        return (short)(path.size()-1);
    }

    //添加一个指令
    void addElement(final Vector v,final short state,final String path,final short[] s){
        // Builds the runtime row [state, path position, raw row...], so a raw row's command moves
        // to order[2] and its first parameter to order[3].
        short[] order=new short[s.length+2];
        order[0]=state;
        order[1]=setPath(path);
        System.arraycopy(s, 0, order, 2, s.length);
        v.addElement(order);
    }

    //分组解析指令
    private Vector parseOrderGroup(short[][] s,int start,int end,String parentName,int type){
        // Slot names count from 3 because slots 0 to 2 are the header strings, so the number after
        // each '|' equals the entry's index in its Vector, and getOrderEnd uses it directly.
        int count=3;
        Vector v=new Vector();
        v.addElement(""+type);     //类型（block或step）
        v.addElement("0");  //根指令状态（ready,go or end）
        v.addElement("3");//当前执行到的行
        // In a nested block, the opener row itself (if, loop, left or sync) is stored at slot 3,
        // and the range passed in runs through the matching closer, so the block ends with its
        // closer row.
        if(start>0){
            addElement(v, ORDER_READY, parentName + "|" + (count++), s[start-1]);
        }

        for(int i=start;i<end;i++){
            final String name=parentName + "|" + (count++);
            // Each nested marker pair becomes one sub-block that takes a single slot here, and i
            // jumps to the closer so the body rows are not added twice. For example, root rows
            // [IF, a, ENDIF] become the sub-block ["1","0","3", IF, a, ENDIF] at slot 3, with
            // paths |3|3, |3|4 and |3|5.
            final int command=getOrder(s[i][0]);
            int endIndex;
            switch(command){
            // Sync blocks are the only ones built as BLOCK_SYNC; left, loop and if bodies run one
            // row at a time.
            case S_SYNC:
                endIndex=getEndIndex(s,i,S_SYNC,S_ENDSYNC);
                v.addElement(parseOrderGroup(s,i+1, endIndex+1, name, BLOCK_SYNC));
                i=endIndex;
                break;
            case S_LEFT:
                endIndex=getEndIndex(s,i,S_LEFT,S_RIGHT);
                v.addElement(parseOrderGroup(s,i+1, endIndex+1, name, BLOCK_STEP));
                i=endIndex;
                break;
            case S_LOOP:
                endIndex=getEndIndex(s,i,S_LOOP,S_ENDLOOP);
                v.addElement(parseOrderGroup(s,i+1, endIndex+1, name, BLOCK_STEP));
                i=endIndex;
                break;
            case S_IF:
                endIndex=getEndIndex(s,i,S_IF,S_ENDIF);
                v.addElement(parseOrderGroup(s,i+1, endIndex+1, name, BLOCK_STEP));
                i=endIndex;
                break;
            default:
                addElement(v, ORDER_READY, name, s[i]);
                break;
            }
        }
        return v;
    }

    /**
     * Looks only at rows directly in this block and skips nested sub-blocks, so an else inside an
     * inner if is never taken as this block's else; returns -1 when there is none.
     */
    private int getElseIndex(Vector v){
        for(int i=3;i<v.size();i++){
            final Object obj=v.elementAt(i);
            if(!(obj instanceof Vector)){
                int command=getCommand((short[])obj);
                if(command==S_ELSE)return i;
            }
        }
        return -1;
    }

    /**
     * Counts depth from the opener at cLine: each begin adds one and each end subtracts one, and
     * the end that brings the count back to 0 is the match, so inner pairs of the same kind are
     * skipped. Returns -1 if nothing closes the opener.
     */
    private int getEndIndex(final short[][] str,final int cLine,final short begin,final short end){
        int level=0;
        for(int i=cLine;i<str.length;i++){
            final int command=getOrder(str[i][0]);
            if(command==begin){
                level++;
            }else if(command==end){
                level--;
                if(level==0){
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Marks the row at this registered path finished and lets each enclosing block advance;
     * parseOrder calls it after commands that finish at once, and runOrder calls it for closers
     * and skipped branches.
     */
    public void setEnd(final int pathIndex){
        final String orderPath=(String)path.elementAt(pathIndex);
        getOrderEnd(vRoot,orderPath);
    }

    /**
     * Uses up one path segment per level: for "|4|6" it takes curLine 4 here and passes "|6" to
     * the sub-block at slot 4. It returns ORDER_END once the entry at this level, and everything
     * below it, is done; this is how completion climbs back up to vRoot.
     */
    private short getOrderEnd(final Vector vector,final String orderPath){
        final int len=vector.size();
        // An empty Vector counts as finished.
        if(len<=0)return ORDER_END;
        int end=orderPath.indexOf('|',1);
        if(end==-1){
            end=orderPath.length();
        }
        final int type=sToi((String)vector.elementAt(0));
        final int curLine=sToi(orderPath.substring(1,end));
        Object obj;
        switch(type){
        // A sync block is finished only when every body entry is finished. The body is slots 4 to
        // size-2, so the opener and closer are left out, and the state string in slot 1 is
        // rewritten on every call.
        case BLOCK_SYNC:
            short result=ORDER_END;
            for(int i=4;i<vector.size()-1;i++){
                obj=vector.elementAt(i);
                if(obj instanceof Vector){
                    final Vector subBlock=(Vector)obj;
                    if(i==curLine){
                        final String subName=orderPath.substring(end,orderPath.length());
                        final int state=getOrderEnd(subBlock,subName);
                        if(state!=ORDER_END){
                            result=ORDER_READY;
                        }
                    }else{
                        final int state=sToi((String)subBlock.elementAt(1));
                        if(state!=ORDER_END){
                            result=ORDER_READY;
                        }
                    }
                }else{
                    final short[] order=(short[])obj;
                    if(i==curLine){
                        order[0]=ORDER_END;
                    }
                    if(order[0]!=ORDER_END){
                        result=ORDER_READY;
                    }
                }
            }
            vector.setElementAt(""+result,1);
            return result;

        // A step block takes the finished entry to be its current line. It advances the line
        // counter by one and reports ORDER_END only when that entry is the closing slot, size-1.
        case BLOCK_STEP:
            obj=vector.elementAt(curLine);
            if(obj instanceof Vector){
                final Vector subBlock=(Vector)obj;
                final String subName=orderPath.substring(end,orderPath.length());
                final short state=getOrderEnd(subBlock,subName);
                if(state==ORDER_END){
                    String sCurLine=""+(sToi((String)vector.elementAt(2))+1);
                    vector.setElementAt(sCurLine,2);
                    if(curLine==vector.size()-1){
                        vector.setElementAt("2",1);
                        return ORDER_END;
                    }else{
                        return ORDER_READY;
                    }
                }else{
                    return ORDER_READY;
                }
            }else{
                // For example, in ["1","0","4", IF, a, ENDIF], finishing slot 4 moves the line to
                // 5 and returns READY; finishing slot 5 then sets the state to "2" and returns
                // END.
                String sCurLine=""+(sToi((String)vector.elementAt(2))+1);
                vector.setElementAt(sCurLine,2);
                final short[] order=(short[])vector.elementAt(curLine);
                order[0]=ORDER_END;
                if(curLine==vector.size()-1){
                    vector.setElementAt("2",1);
                    return ORDER_END;
                }else{
                    return ORDER_READY;
                }
            }
        }
        return ORDER_END;
    }

    //逐步执行指令
    private void runOrder(final Vector vector){
        // Called once per tick; blocks that have finished (state "2") are skipped.
        if(vector.size()<=0)return;
        if(sToi((String)vector.elementAt(1))==ORDER_END)return;

        int curLine;
        final int type=sToi((String)vector.elementAt(0));  //类型
        Object obj;
        switch(type){
        case BLOCK_SYNC:
            // Every body entry is offered on each tick. parseOrder ignores rows that are already
            // running or finished, so a waiting command is not started twice while the others in
            // the block go on.
            for(int i=4;i<vector.size()-1;i++){
                obj=vector.elementAt(i);
                if(obj instanceof Vector){
                    final Vector subBlock=(Vector)obj;
                    runOrder(subBlock);
                }else{
                    parseOrder((short[])obj);
                }
            }break;

        case BLOCK_STEP:
            // Only the entry at the current line runs. Marker rows are handled here, and the block
            // is often entered again straight away so the next real instruction starts in the same
            // tick.
            curLine=sToi((String)vector.elementAt(2));
            obj=vector.elementAt(curLine);
            if(obj instanceof Vector){
                final Vector subBlock=(Vector)obj;
                runOrder(subBlock);
            }else{
                final short[] order=(short[])obj;
                String sCurLine;
                String condition;
                switch(getCommand(order)){
                case S_SYNC:
                    // Opener rows take no time: the line moves past them and the block runs again
                    // at once.
                    sCurLine=""+(sToi((String)vector.elementAt(2))+1);
                    vector.setElementAt(sCurLine,2);
                    runOrder(vector);
                    break;

                case S_ENDSYNC:
                    sCurLine=""+(sToi((String)vector.elementAt(2))+1);
                    vector.setElementAt(sCurLine,2);
                    // A closer finishes its block through setEnd on its own path. Once the closer
                    // at slot size-1 ends, getOrderEnd marks the block ended and the parent moves
                    // on.
                    setEnd(((short[])obj)[1]);
                    break;

                case S_LEFT:
                    sCurLine=""+(sToi((String)vector.elementAt(2))+1);
                    vector.setElementAt(sCurLine,2);
                    runOrder(vector);
                    break;

                case S_RIGHT:
                    sCurLine=""+(sToi((String)vector.elementAt(2))+1);
                    vector.setElementAt(sCurLine,2);
                    setEnd(((short[])obj)[1]);
                    break;

                case S_IF:
                    // The if text is taken from exp using the low 13 bits of the first parameter,
                    // and all spaces are removed before it is evaluated.
                    condition=getCondition(exp[getParamValue(order[3])]);
                    sCurLine="";
                    // True runs the next row. False jumps past the first else at this level, or,
                    // when there is no else, jumps to the closer and ends the block at once. For
                    // example, in ["1","0","3", IF, a, ELSE, b, ENDIF], false moves the line to 6,
                    // which is b.
                    if(conditionIsTrue(trim(condition))){
                        curLine=curLine+1;
                    }else{
                        int elseIndex=getElseIndex(vector);
                        if(elseIndex==-1){
                            curLine=vector.size()-1;
                            sCurLine=""+curLine;
                            vector.setElementAt(sCurLine,2);
                            obj=vector.elementAt(curLine);
                            setEnd(((short[])obj)[1]);
                            return;
                        }else{
                            curLine=elseIndex+1;
                        }
                    }
                    vector.setElementAt(""+curLine,2);
                    runOrder(vector);
                    break;

                case S_ELSE:
                    // Reaching the else means the true branch has run to its end, so the rest of
                    // the block is skipped by finishing the closer.
                    curLine=vector.size()-1;
                    vector.setElementAt(""+curLine,2);
                    obj=vector.elementAt(curLine);
                    setEnd(((short[])obj)[1]);
                    break;

                case S_ENDIF:
                    sCurLine=""+(sToi((String)vector.elementAt(2))+1);
                    vector.setElementAt(sCurLine,2);
                    setEnd(((short[])obj)[1]);
                    break;

                case S_LOOP:
                    // On each pass, a true condition resets the whole block, nested blocks
                    // included, to READY before the first body row runs, so rows finished in the
                    // last pass run again. False finishes the block through its closer.
                    condition=getCondition(exp[getParamValue(order[3])]);
                    if(conditionIsTrue(trim(condition))){
                        initVector(vector);
                        curLine=curLine+1;
                        vector.setElementAt(""+curLine,2);
                        runOrder(vector);
                    }else{
                        curLine=vector.size()-1;
                        vector.setElementAt(""+curLine,2);
                        obj=vector.elementAt(curLine);
                        setEnd(((short[])obj)[1]);
                    }break;

                case S_ENDLOOP:
                    // The end-of-loop row is never marked finished; it sends the line back to the
                    // opener at slot 3, so the condition is tested again in the same tick.
                    curLine=3;
                    vector.setElementAt(""+curLine,2);
                    runOrder(vector);
                    break;

                default:
                    parseOrder((short[])obj);
                    break;
                }
            }break;
        }
    }

    /**
     * Resets a block tree for another run: slot 1 goes back to "0", slot 2 to "3" and every row's
     * state to READY, recursing into sub-blocks. Slot 0, the type, is left as it is.
     */
    private void initVector(Vector v){
        for(int i=0;i<v.size();i++){
            final Object obj=v.elementAt(i);
            switch(i){
            case 0 :break;
            case 1 :v.setElementAt("0",1);break;
            case 2 :v.setElementAt("3",2);break;
            default:
                if(obj instanceof Vector){
                    initVector((Vector)obj);
                }else{
                    final short[] order=(short[])obj;
                    order[0]=ORDER_READY;
                }break;
            }
        }
    }

    /**
     * Position in MyGameCanvas.helpInfo that o_showInfo shows next; it wraps to 0 after the last
     * entry.
     */
    byte infoIndex=0;

    //执行每一条指令
    private void parseOrder(final short[] order){
        // Only READY rows start, and each is set to GO so later ticks skip it. Commands that
        // finish at once break out to the setEnd at the bottom; those that return early stay GO.
        if(order[0]!=ORDER_READY)return;
        order[0]=ORDER_GO;
        final int command=getCommand(order);
        int result;
        int mapID;
        int x;
        int y;
        int dir;
        boolean visible;
        boolean isAdd;
        boolean isLost;
        int id;
        int val;
        int num;
        int iconID;
        int derection;
        String title;
        String text;
        int type;
        int npcId;
        boolean isBack;
        int time;
        String[] params;
        String name;
        int i;
        int pec;
        byte[] gods;
        short[] items;

        switch(command){
        case o_complete:
            // Stores the result as a byte in this event's completion variable. A positive value
            // also stops the event, and any nonzero value makes run skip the event from then on.
            // Pending map-change, save and break-battle requests are applied here.
            result=getInt(order[3]);
            if(this.id>=0){
                Script.scriptVar[this.id]=(byte)result;
                if(result>0){
                    eventIsAlive=false;
                }
            }
            if(isChangeMap){
                changeMap();
            }
            if(isSave){
                MyGameCanvas.setST(MyGameCanvas.ST_SAVE);
                MyGameCanvas.me.isSave = true;
                isSave = false;
            }
            if(isBreakBattle){
                isBreakBattle = false;
            }
            break;

        case o_setScene:
            mapID=getInt(order[3]);
            x=getInt(order[4]);
            y=getInt(order[5]);
            dir=getInt(order[6]);
            visible=getBool(order[7]);
            // toMap only records the destination; the move happens when o_complete or o_return
            // calls changeMap.
            toMap(mapID,x,y,dir,visible);
            GameEngine.stopCurSprite();
            break;

        case o_changeItem:
            // Only the exact text "add" adds items; any other text removes them.
            isAdd=getString(order[3]).equals("add");
            id=getInt(order[4]);
            val=getInt(order[5]);
            if(isAdd){
                GameEngine.getItem_jb(id, val);
            }else{
                GameEngine.delItem_jb(id, val);
            }break;

        case o_showText:
            iconID=getInt(order[3]);
            derection=getInt(order[4]);
            title=getString(order[5]);
            text=getString(order[6]);
            MyGameCanvas.initTalk((byte)iconID, (byte)derection, title, text,false,false);
            GameEngine.stopCurSprite();
            break;

        case o_ctrl:
            Script.isUserCtrl=getBool(order[3]);
            GameEngine.stopCurSprite();
            break;

        case o_set:
        {
            // Assigns the arithmetic result of the expression text to a script variable; set lists
            // the names it accepts.
            final String varName=getString(order[3]);
            final String expression=getString(order[4]);
            set(varName, expression);
        }break;

        case o_move:
            id=getInt(order[3]);
            x=getInt(order[4]);
            y=getInt(order[5]);
            GameEngine.sprite[id].sender(this,order[1]);
            GameEngine.sprite[id].setNextPoint(x,y);
            // Orders that return early here (move, setFace, step, setCamera, refresh, stop,
            // showAction, showSkillEft) keep their step block waiting. Only a later setEnd on the same path lets
            // it move on.
            return;

        case o_wait:
            waitTime=getInt(order[3]);
            break;

        case o_npcAppear:
            npcId=getInt(order[3]);
            // Position and facing come from order[5] to order[7]; order[4] is not read.
            x=getInt(order[5]);
            y=getInt(order[6]);
            dir=getInt(order[7]);
            GameEngine.sprite[npcId].setStates(GameSprite.ST_STOP);
            GameEngine.sprite[npcId].setVisible(x,y,dir);
            break;

        case o_npcDisappear:
            npcId=getInt(order[3]);
            GameEngine.sprite[npcId].setUnVisible();
            break;

        case o_setDir:
            npcId=getInt(order[3]);
            dir=getInt(order[4]);
            GameEngine.sprite[npcId].setDir(dir);
            break;

        case o_setFace:
            int face=getInt(order[4]);
            // Faces 0 to 8 are shown and the row waits on the sprite; any other value finishes at
            // once.
            if(face>=0 && face<=8){
                GameEngine.sprite[getInt(order[3])].showFace(face);
                GameEngine.sprite[getInt(order[3])].sender(this,order[1]);
                return;
            }
            break;

        case o_step:
            npcId=getInt(order[3]);
            isBack=getBool(order[4]);
            int steps=getInt(order[5]);
            boolean isCurSprite=getBool(order[6]);
            // When order[6] is true, the player's sprite moves instead of the given NPC.
            npcId=(isCurSprite?GameEngine.spriteIndex:npcId);
            GameEngine.sprite[npcId].step(isBack,steps);
            GameEngine.sprite[npcId].sender(this,order[1]);
            return;

        case o_showAction:
            return;

        case o_showChoice:
            isBack=getBool(order[3]);
            title=getString(order[4]);
            String[] options=getParams(getString(order[5]),",");
            GameEngine.toChooseStatus(title, options, isBack);
            GameEngine.stopCurSprite();
            break;

        case o_setCamera:
            GameEngine.isToPoint=false;
            // One number chooses the sprite the camera follows; two numbers x,y send the camera to
            // a fixed point. The map is handed this event and the row's path position, and the row
            // stays running.
            params=getParams(getString(order[3]), ",");
            if(params.length==1){
                GameEngine.spriteIndex=(byte)sToi(params[0]);
            }else{
                x=sToi(params[0]);
                y=sToi(params[1]);
                GameEngine.posX=x;
                GameEngine.posY=y;
                GameEngine.isToPoint=true;
            }
            GameEngine.map.sender(this,order[1]);
            GameMap.isMoveScreen=true;

            GameEngine.stopCurSprite();
            return;

        case o_gameOver:
            GameEngine.setGameFinish();
            break;

        case o_setTeam:
            // Copies the array parameter into the team list, narrowing each entry to a byte.
            final short[] team=getArray(order[3]);
            GameEngine.roleTeam=new byte[team.length];
            for(i=0;i<team.length;i++){
                GameEngine.roleTeam[i]=(byte)team[i];
            }break;

        case o_initEmy:
            type=getInt(order[3]);
            pec=getInt(order[4]);
            int lv=getInt(order[5]);
            name=getString(order[6]);
            GameEngine.addEnemy(type,pec,lv,name);
            break;

        case o_setBattle:
            boolean isBoss=getBool(order[3]);
            isLost=getBool(order[4]);
            // The text "null", which getString returns for the absent index, clears the battle
            // event list; any other text is read as a comma list of ints.
            String str=getString(order[5]);
            if(str.equals("null")){
                Script.curBattleEvent=null;
            }else{
                params=getParams(str, ",");
                Script.curBattleEvent=new int[params.length];
                for(i=0;i<Script.curBattleEvent.length;i++){
                    Script.curBattleEvent[i]=sToi(params[i]);
                }
            }
            GameEngine.toBattle(isBoss,isLost);
            GameEngine.stopCurSprite();
            break;

        case o_breakBattle:
            breakBattle();
            break;

        case o_addLog:
            MyGameCanvas.curTask=(short)getInt(order[3]);
            break;

        case o_changeSkill:
            // Only the text "true" adds a skill; other values do nothing.
            isAdd=getString(order[3]).equals("true");
            id=getInt(order[4]);
            int skillId=getInt(order[5]);
            if(isAdd){
                GameEngine.getSkill(GameEngine.role[id], skillId);
            }break;

        case o_changeEquip:
            // Adds or removes exactly one piece of equipment.
            isAdd=getString(order[3]).equals("add");
            id=getInt(order[4]);
            if(isAdd){
                GameEngine.getEqu_jb(id,1);
            }else{
                GameEngine.delEqu_jb(id,1);
            }break;

        case o_changeTaskItem:
            isAdd=getString(order[3]).equals("add");
            id=getInt(order[4]);
            val=getInt(order[5]);
            if(isAdd){
                GameEngine.getTaskItem_jb(id,val);
            }else{
                GameEngine.delTaskItem_jb(id,val);
            }break;

        case o_changeExp:
            isAdd=getString(order[3]).equals("add");
            id=getInt(order[4]);
            int exp=getInt(order[5]);
            if(isAdd){
                GameEngine.role[id].exp+=exp;
            }break;

        case o_changeMoney:
            isAdd=getString(order[3]).equals("add");
            num=getInt(order[4]);
            GameEngine.getMoney(isAdd?num:-num);
            break;

        case o_showEffect:
            type=getInt(order[3]);
            // Shifts the effect by half a tile width: plus in x, minus in y. Any nonzero mirror
            // value becomes 1.
            x=getInt(order[4])+GameMap.tileWidth/2;
            y=getInt(order[5])-GameMap.tileWidth/2;
            int isMirror=getInt(order[6])==0?0:1;
            Effect.AddEffectList(x,y,type,isMirror,y+40);
            break;

        case o_random:
            // The random result is turned into decimal text and passed through set, so it lands in
            // the named variable.
            int bottom=getInt(order[4]);
            int range=getInt(order[5]);
            int value=GameEngine.nextInt(bottom,range);
            set(getString(order[3]),value+"");
            break;

        case o_showCG:
            Tools.removeAllSinleImage(new int[]{});
            GameMap.CGId=(byte)getInt(order[3]);
            GameMap.isShowCG=true;
            GameEngine.me.weatherIndex=0;break;

        case o_aside:
            text=getString(order[3]);
            System.out.println("text====="+text);
            // One exact aside text is dropped without being shown; all others are wrapped by
            // changeString with 10 before display.
            if(text.equals("【商城】功能已开启")){
                break;
            }
            MyGameCanvas.ToAside(MyGameCanvas.changeString(text,10));
            break;

        case o_changeSpeed:
            npcId=getInt(order[3]);
            int speedLev=getInt(order[4]);
            GameEngine.sprite[npcId].changeSpeed(speedLev);
            break;

        case o_changeFrequency:
            npcId=getInt(order[3]);
            int freqLev=getInt(order[4]);
            GameEngine.sprite[npcId].changeFreq(freqLev);
            break;

        case o_buyEquip:
            final short[] equips=getArray(order[3]);
            gods=new byte[equips.length];
            for(i=0;i<equips.length;i++){
                gods[i]=(byte)equips[i];
            }
            MyGameCanvas.me.initEquipMentBuyData(gods);
            MyGameCanvas.setST(MyGameCanvas.ST_EQUBUY);
            GameEngine.stopCurSprite();
            break;

        case o_buyItem:
            items=getArray(order[3]);
            gods=new byte[items.length];
            for(i=0;i<items.length;i++){
                gods[i]=(byte)items[i];
            }
            MyGameCanvas.me.initItemBuyData(gods);
            MyGameCanvas.setST(MyGameCanvas.ST_ITEMBUY);
            GameEngine.stopCurSprite();
            break;

        case o_rest:
            GameEngine.setMaxMotives(GameEngine.roleTeam);
            break;

        case o_save:
            isSave=true;
            break;

        case o_changeLevel:
            int roleId=getInt(order[3]);
            int lev=getInt(order[4]);
            GameEngine.role[roleId].setLevel(lev);
            break;

        case o_changeBGM:
            final int music=getInt(order[3]);
            // A loop count of 0 stops the current music; any other value plays the chosen track
            // with that loop count.
            int loop=getInt(order[4]);
            GameEngine.curMusic=(byte)music;
            if(loop==0){
                SoundPlayerUtil.stopCurMusic();
            }else{
                SoundPlayerUtil.playmusic(GameEngine.curMusic, loop);
            }break;

        case o_showGame:
            GameEngine.isShowGame=getBool(order[3]);
            break;

        case o_washing:
            GameEngine.isScreenFlash=getBool(order[3]);
            break;

        case o_setStatus:
            npcId=getInt(order[3]);
            final int statusID=(byte)getInt(order[4]);
            GameEngine.sprite[npcId].setStates(statusID);
            break;

        case o_changeBomb:
            // The flag is inverted: true clears stopBomb.
            GameEngine.stopBomb=!getBool(order[3]);
            break;

        case o_splash:
            time=getInt(order[3]);
            int colorIndex=getInt(order[4]);
            // The colour index must be 0 to 5; it picks an RGB value from this table.
            final int[] colorType={0xffffff,0xff0000,0x0000ff,0xffff00,0x00ff00,0x000000};
            GameEngine.setScreenFlash(time,colorType[colorIndex]);
            break;

        case o_shake:
            time=getInt(order[3]);
            // -1 is turned into 999999.
            if(time==-1){
                time=999999;
            }
            GameEngine.shakeTime=time;
            break;

        case o_stopBattle:
            Battle.stopBattle=getBool(order[3]);
            break;

        case o_fullHp:
            GameEngine.setMaxMotives(GameEngine.roleTeam);
            break;

        case o_setRunXY:
            npcId=getInt(order[3]);
            GameEngine.sprite[npcId].setRunXY(getArray(order[4]));
            break;

        case o_changeModle:
            id=getInt(order[3]);
            int modle=getInt(order[4]);
            GameEngine.sprite[id].changeModle(modle);
            break;

        case o_setInfo:
            GameMap.infoMapId=getInt(order[3]);
            GameMap.infoX=getInt(order[4]);
            GameMap.infoY=getInt(order[5]);
            break;

        case o_refresh:
        case o_stop:
            return;

        case o_setWeather:
            id=getInt(order[3]);
            GameEngine.map.weatherId=(byte)id;
            GameEngine.map.initWeather();
            break;

        case o_savePos:
            // Remembers the current map and the player's position and direction for o_loadPos and
            // o_gogogo.
            lastMap=GameEngine.gameRank;
            lastX=GameEngine.sprite[GameEngine.spriteIndex].x;
            lastY=GameEngine.sprite[GameEngine.spriteIndex].y;
            lastDir=GameEngine.sprite[GameEngine.spriteIndex].dir;
            break;

        case o_loadPos:
            // Returns to the saved spot with the player visible.
            mapID=lastMap;
            x=lastX;
            y=lastY;
            dir=lastDir;
            visible=true;
            toMap(mapID,x,y,dir,visible);
            GameEngine.stopCurSprite();
            break;

        case o_showBlackText:
            title=getString(order[3]);
            text=getString(order[4]);
            MyGameCanvas.initTalk(0, 0, title, text,false,true);
            GameEngine.stopCurSprite();
            break;

        case o_return:
            result=getInt(order[3]);
            // The completion variable is written only outside battle. The event is stopped either
            // way, and isReturn makes run reset the tree on its next call.
            if(this.id>=0 && !GameEngine.isBattle){
                Script.scriptVar[this.id]=(byte)result;
            }
            eventIsAlive=false;
            isReturn=true;
            if(isChangeMap){
                changeMap();
            }
            if(isSave){
                MyGameCanvas.setST(MyGameCanvas.ST_SAVE);
                MyGameCanvas.me.isSave = true;
                isSave = false;
            }
            // A pending break-battle request here also clears the battle and switches the canvas
            // state.
            if(isBreakBattle){
                isBreakBattle = false;
                GameEngine.battle.battleOverClear();
                Battle.fujie=4;
                MyGameCanvas.setST(MyGameCanvas.ST_PASS_EFFECT);
            }
            break;

        case o_setCurMusic:
            GameEngine.curMusic=(byte)getInt(order[3]);
            break;

        case o_setPayPoint:
            MyMessage.PPData[MyMessage.getPPIndex(getInt(order[3]))]=0;
            break;

        case o_CGEnd:
            GameMap.isShowCG=false;
            GameEngine.me.weatherIndex=0;
            break;

        case o_getTalPoint:
            GameEngine.getTalPoint(getInt(order[3]), MyGameCanvas.ST_PLAY);
            break;

        case o_showBattleText:
            iconID=getInt(order[3]);
            derection=getInt(order[4]);
            title=getString(order[5]);
            text=getString(order[6]);
            MyGameCanvas.initTalk(iconID, (byte)derection, title, text,true,false);
            break;

        case o_showSkillEft:
            GameEngine.battle.isShowEftByEvent=true;
            GameEngine.battle.runEventAttack((byte)getInt(order[3]), (byte)getInt(order[4]), (byte)getInt(order[5]));
            GameEngine.battle.sender(this,order[1]);
            return;

        case o_addSubTask:
            GameEngine.addSubTask(getInt(order[3]));
            break;

        case o_removeSubTask:
            GameEngine.removeSubTask(getInt(order[3]));
            break;

        case o_setPricePro:
            MyGameCanvas.pricePro=getInt(order[3]);
            break;

        case o_changeShakeWave:
            GameEngine.shakeWave=getInt(order[3]);
            break;

        case o_setSpriteIndex:
            GameEngine.spriteIndex=(byte)getInt(order[3]);
            break;

        case o_setSpriteTaskType:
            id=getInt(order[3]);
            type=getInt(order[4]);
            GameEngine.sprite[id].taskType=(byte)type;
            break;

        case o_setSpriteMotion:
            id=getInt(order[3]);
            int motion=getInt(order[4]);
            GameEngine.sprite[id].isMotion=(byte)motion;
            GameEngine.sprite[id].index=0;
            break;

        case o_toWorldMap:
            GameMap.worldMapIndex=(byte)getInt(order[3]);
            toMap(80,0,0,0,false);
            GameEngine.stopCurSprite();
            break;

        case o_setWorldMapTileMax:
            // Keeps the larger of the new and current values, so this limit only grows.
            GameMap.worldMapTileMax=(byte)Math.max(getInt(order[3]), GameMap.worldMapTileMax);
            break;

        case o_buyRaw:
            items=getArray(order[3]);
            gods=new byte[items.length];
            for(i=0;i<items.length;i++){
                gods[i]=(byte)items[i];
            }
            MyGameCanvas.me.initRawBuyData(gods);
            MyGameCanvas.setST(MyGameCanvas.ST_RAWBUY);
            GameEngine.stopCurSprite();
            break;

        case o_addItemBook:
            GameEngine.addItemBook(getInt(order[3]));
            break;

        case o_addFoodBook:
            GameEngine.addFoodBook(getInt(order[3]));
            break;

        case o_checkTaskItem:
            id=getInt(order[3]);
            num=getInt(order[4]);
            // The check commands leave 1 or 0 in Script.temp for a following if to test, for
            // example with "temp=1".
            Script.temp=GameEngine.checkTaskItem_jb(id,num)?1:0;
            break;

        case o_changeRaw:
            isAdd=getString(order[3]).equals("add");
            id=getInt(order[4]);
            val=getInt(order[5]);
            if(isAdd){
                GameEngine.getFish_jb(id,val);
            }else{
                GameEngine.delFish_jb(id,val);
            }break;

        case o_checkRaw:
            id=getInt(order[3]);
            num=getInt(order[4]);
            Script.temp=GameEngine.checkRaw_jb(id,num)?1:0;
            break;

        case o_checkEquip:
            id=getInt(order[3]);
            num=getInt(order[4]);
            Script.temp=GameEngine.checkEqu_jb(id,num)?1:0;
            break;

        case o_checkItem:
            id=getInt(order[3]);
            num=getInt(order[4]);
            Script.temp=GameEngine.checkItem_jb(id,num)?1:0;
            break;

        case o_setBBG:
            // The byte cast turns values above 127 into negative numbers before the value is
            // widened again.
            GameEngine.map.battleBg=(short)(byte)getInt(order[3]);
            break;

        case o_setMapName:
            name=getString(order[3]);
            GameEngine.map.mapName=name;
            break;

        case o_setSleepTime:
            tempSleepTime=GameMIDlet.sleepTime;
            GameMIDlet.sleepTime=(short)getInt(order[3]);
            break;

        case o_resetSleepTime:
            GameMIDlet.sleepTime=tempSleepTime;
            break;

        case o_checkBattleTurn:
            int turn=getInt(order[3]);
            int fighterIndex=getInt(order[4]);
            Script.temp=GameEngine.battle.checkBattleEvent(turn,fighterIndex)?1:0;
            break;

        case o_setMapEnemys:
            short[] enemys=getArray(order[3]);
            for(i=0;i<enemys.length;i++){
                // Narrows each entry to the byte range in place. getArray returns the shared table
                // row itself, so the change stays in array for later reads; for example, 200
                // becomes -56.
                enemys[i]=(short)(byte)enemys[i];
            }
            GameEngine.map.enemys=enemys;
            break;

        case o_checkTeam:
            id=getInt(order[3]);
            Script.temp=GameEngine.checkTeam(id)?1:0;
            break;

        case o_fishGameStart:
            GameEngine.me.initFishGame(getBool(order[3]));
            MyGameCanvas.setST(MyGameCanvas.ST_FISHGAME);
            break;

        case o_memoryGameStart:
            int gameLevel=getInt(order[3]);
            GameEngine.me.initMemoryGame(gameLevel);
            MyGameCanvas.setST(MyGameCanvas.ST_MEMORYGAMEREADY);
            break;

        case o_getFishPrice:
            Script.temp=GameEngine.fishTotalPrice;
            break;

        case o_showInfo:
            iconID=getInt(order[3]);
            derection=getInt(order[4]);
            title=getString(order[5]);
            text=MyGameCanvas.helpInfo[infoIndex];
            //循环显示帮助信息
            if(++infoIndex>MyGameCanvas.helpInfo.length-1){
                infoIndex=0;
            }
            text="#C"+text+"#A";
            MyGameCanvas.initTalk((byte)iconID, (byte)derection, title, text,false,false);
            GameEngine.stopCurSprite();
            break;

        case o_gogogo:
            // Goes to the spot stored by o_savePos or by toMap's branch for map 83.
            toMap(lastMap,lastX,lastY,lastDir,true);
            GameEngine.stopCurSprite();
            break;

        case o_reFreshNow:
            GameEngine.map.reFreshNow();
            break;
        }
        // Reached by every command that did not return early, including codes with no case, so the
        // row is marked finished and its block may advance.
        setEnd(order[1]);
    }

    public static void stopCurSprite(){
        // Stops the player's sprite only if it is walking, and resets its frame to 0.
        if(GameEngine.sprite[GameEngine.spriteIndex].curStates==GameSprite.ST_MOVE){
            GameEngine.sprite[GameEngine.spriteIndex].setStates(GameSprite.ST_STOP);
            GameEngine.sprite[GameEngine.spriteIndex].index=0;
        }
    }


    /**
     * Saved return spot used by o_loadPos and o_gogogo, with starting values for when nothing has
     * been saved yet.
     */
    static int lastMap=83;
    static int lastX=160;
    static int lastY=288;
    static int lastDir=0;
    /**
     * Pending destination recorded by toMap and applied by changeMap.
     */
    static int mapID;
    static int posX;
    static int posY;
    static int dir;

    /**
     * Request flags set by toMap and breakBattle and read at o_complete and o_return.
     */
    static boolean isChangeMap;
    static boolean isVisible;
    static boolean isBreakBattle;

    public static void toMap(int id,int x,int y,int direct,boolean visible){
        // Going to map 83 first stores the current map and the player's position, facing down, as
        // the return spot.
        if(id==83){
            lastMap=GameEngine.gameRank;
            lastX=GameEngine.sprite[GameEngine.spriteIndex].x;
            lastY=GameEngine.sprite[GameEngine.spriteIndex].y;
            lastDir=down;
        }
        mapID=id;
        posX=x;
        posY=y;
        dir=direct;
        isChangeMap=true;
        isVisible=visible;
    }

    public static void changeMap(){
        GameEngine.setPlayXY(posX,posY,dir,isVisible);
        GameEngine.setRankEnd(mapID);
    }

    public static void breakBattle(){
        // A battleResult of 1 is what the isWin condition name tests for; isBreakBattle is acted
        // on at o_complete or o_return.
        isBreakBattle=true;
        Battle.battleResult=1;
    }

    /***********************************************************************
    name: splitString()
    function: string split ,return string array;
    param src : from string
          key: split symbol
    *************************************************************************/
    public static String[] splitString(final String src, final String key){

        // Splits on every occurrence of key, drops a carriage return just before a separator or
        // the end, trims each piece and leaves out empty pieces. For example, "a, ,b" with ","
        // gives {"a","b"}, so later positions shift left.
        Vector vt=new Vector();
        int pos=0;
        int start=0;
        int endIndex;
        String s;
        boolean end = false;
        while (!end){
            pos=src.indexOf(key,start);
            if(pos == -1) {
                pos = src.length();
                end = true;
            }
            endIndex = pos;
            if(pos > 0 && src.charAt(pos-1)=='\r'){
                endIndex = pos-1;
            }
            s=src.substring(start, endIndex).trim();
            if(!s.equals("")){
                vt.addElement(s);
            }
            start = (pos + 1);
        }
        final String[] pieces=new String[vt.size()];
        vt.copyInto(pieces);
        vt = null;

        return pieces;
    }

    /**
     * Text up to the first space, or the whole text when there is no space.
     */
    private String getCommand(final String script){
        String s;
        if(script.indexOf(' ')!=-1){
            s=script.substring(0,script.indexOf(' '));
        }else{
            s=script.substring(0,script.length());
        }
        return s;
    }

    /**
     * The command word of a stored row, which sits after the state and path slots.
     */
    private int getCommand(final short[] script){
        return getOrder(script[2]);
    }

    public static String[] getParams(final String order, final String key){
        return splitString(order, key);
    }

    /**
     * Advances the tree one tick with no trigger or completion-variable check, and reports whether
     * the root has finished; the tree is not reset afterwards.
     */
    public boolean runInitEvent(){
        runOrder(vRoot);
        if(sToi((String)vRoot.elementAt(1))==ORDER_END){
            return true;
        }
        return false;
    }

    /**
     * Goes through getIntValue, so besides digits it accepts variable names, and it returns
     * Integer.MAX_VALUE for unknown text.
     */
    public static int sToi(final String s){
        return getIntValue(s);
    }

    public static short sTos(final String s){
        // Plain parse; text that is not a number throws NumberFormatException.
        return Short.parseShort(s);
    }

    private String getCondition(final String script){
        return script;
    }

    /**
     * Finds the first '&' (and) or '@' (or) outside parentheses, ignoring position 0; returns -1
     * when there is none.
     */
    private static int getFlagIndex(final String string)
    {
        int level=0;  // get the level of the bracket
        for(int i=0;i<string.length();i++){
            final int tempChar=string.charAt(i);
            if(tempChar=='('){
                level++;
            }else if(tempChar==')'){
                level--;
            }

            if(i>0 && level==0 && (tempChar=='&' || tempChar=='@')) {
                return i;
            }
        }
        return -1;// get the operand
    }

    // comparison method , it is called by conditionIsTrue method
    private static boolean getCompValue(final String string){
        // Uses the last of '>', '<', '=' or '~' in the text, so only one-character operators work,
        // and both operands go through getIntValue. For example, "event[5]~0" is true when script
        // variable 5 is nonzero. Text with no operator is a boolean name; a '!' anywhere in it
        // drops the first character and negates the result.
        int flagIndex=-1;
        for(int i=0;i<string.length();i++){
            final int tempChar=string.charAt(i);
            if(tempChar=='>' || tempChar=='<' || tempChar=='=' || tempChar=='~'){
                flagIndex=i;
            }
        }

        if(flagIndex==-1){
           final boolean notIsExist=(string.indexOf('!')!=-1)?true:false;
           return (notIsExist ? !getBoolValue(string.substring(1,string.length())) : getBoolValue(string));
        }
        final String first=string.substring(0,flagIndex);
        final String second=string.substring(flagIndex+1,string.length());
        boolean result = false;
        switch(string.charAt(flagIndex)){

            // 比较值是否相等
           case'=':
               result=getIntValue(first) == getIntValue(second);
               break;

             // 比较值是否不相等
           case '~':
               result=getIntValue(first) != getIntValue(second);
               break;

             // 比较第一个值是否大于第二个值
           case '>':
               result=getIntValue(first) > getIntValue(second);
               break;

             // 比较第一个值是否小于于第二个值
           case '<':
               result=getIntValue(first) < getIntValue(second);
               break;
           default:
        }
        return result;
    }

    private static boolean isNot=false;
    /**
     * Counts the leading '!' characters. If a parenthesis group right after them runs to the end,
     * one layer is stripped: an even count returns the inside, and an odd count sets isNot and
     * returns the group with its parentheses, so the caller can negate it. Text whose first group
     * closes early, such as "(a)&(b)", comes back unchanged.
     */
    private static String getSubString(String string,int start,int end)
    {
        String tempString=string.substring(start,end);
        int level=0;
        isNot=false;
        int flagStart=0;
        int i=0;
        while(i<tempString.length() && tempString.charAt(i)=='!' && i==flagStart){
            flagStart++;
            i++;
        }
        if(tempString.charAt(flagStart)=='('){
            level++;
            for(i=flagStart+1;i<tempString.length();i++){
                final int tempChar=tempString.charAt(i);
                if(tempChar=='('){
                    level++;
                }else if(tempChar==')'){
                    level--;
                }
                if(level==0 && i<tempString.length()-1){
                    return tempString;
                }
            }
            isNot=(flagStart%2 != 0);
            if(isNot)return tempString.substring(flagStart,tempString.length());
            return tempString.substring(flagStart+1,tempString.length()-1);
        }else{
            return tempString;
        }
    }

    // condition expression returns true or false, It also is used in "if" or"while" opration
    public synchronized static boolean conditionIsTrue(String condition){
        int operator=0;           // &,@
        String first;             // store the first result
        String second;            // store the second result
        boolean result=false;     // condition result
        int flag='x';    // &,@
        boolean isTmpNot=false;

        String allSub=condition;
        allSub=getSubString(allSub,0,allSub.length());
        // Copied at once because the recursive calls below overwrite the shared isNot.
        isTmpNot=isNot;

        operator=getFlagIndex(allSub);
        if(operator==-1){
            boolean isExpression=false;
            for(int i=0;i<allSub.length();i++){
                final int tempChar=allSub.charAt(i);
                if(tempChar=='&' || tempChar=='@' || tempChar=='('){
                    isExpression=true;
                    break;
                }
            }
            // Text that still holds brackets or operators, such as a group kept for negation, is
            // evaluated again.
            if(isExpression){
                if(isTmpNot)return !conditionIsTrue(allSub);
                else return conditionIsTrue(allSub);
            }else{
                if(isTmpNot)return !getCompValue(allSub);
                else return getCompValue(allSub);
            }
        }
        first=allSub.substring(0,operator);
        flag=allSub.charAt(operator);
        second=allSub.substring(operator+1,allSub.length());

        final boolean firstIsTrue=conditionIsTrue(first);
        final boolean secondIsTrue=conditionIsTrue(second);
        switch (flag){
            case'&':
                result=(firstIsTrue && secondIsTrue);
                break;
            case'@':
                result=(firstIsTrue || secondIsTrue);
                break;
        }
        return result;
    }

    private static boolean minus=false;
    /**
     * The arithmetic form of getSubString. Leading '^' marks unary minus, and any number of them
     * sets it, with no even/odd check; a bracket group over the whole text is stripped unless it
     * is negated. With minus set and no top-level operator, "^5" comes back as "5"; "^5+1" comes
     * back unchanged, so the '+' split sees "^5".
     */
    private static String getSubString_Var(String string,int start,int end)
    {
        String tempString=string.substring(start,end);
        int level=0;
        minus=false;
        int flagStart=0;
        int i=0;
        while(i<tempString.length() && tempString.charAt(i)=='^' && i==flagStart){
            flagStart++;
            i++;
            minus=true;
        }
        if(tempString.charAt(flagStart)=='('){
            level++;
            for(i=flagStart+1;i<tempString.length();i++){
                final int tempChar=tempString.charAt(i);
                if(tempChar=='('){
                    level++;
                }else if(tempChar==')'){
                    level--;
                }
                if(level==0 && i<tempString.length()-1){
                    return tempString;
                }
            }
            if(minus)return tempString.substring(flagStart,tempString.length());
            return tempString.substring(flagStart+1,tempString.length()-1);
        }else{
            if(minus && getFlag4Index(tempString)==-1)return tempString.substring(flagStart,tempString.length());
            return tempString;
        }
    }

    /**
     * Finds the first '+', '-', '*', '/' or '%' outside parentheses, including at position 0;
     * returns -1 if there is none.
     */
    private static int getFlag4Index(String string)
    {
        int level=0;  // get the level of the bracket
        for(int i=0;i<string.length();i++){
            final int tempChar=string.charAt(i);
            if(tempChar=='('){
                level++;
            }else if(tempChar==')'){
                level--;
            }

            if(level==0 && (
               tempChar=='+'||
               tempChar=='-'||
               tempChar=='*'||
               tempChar=='/'||
               tempChar=='%')
              )
            {
                return i;
            }
        }
        return -1;// get the operand
    }

    /**
     * Splits at the first top-level operator and evaluates each side recursively, so there is no
     * precedence and chains group to the right. For example, "10-3-2" gives 10-(3-2)=9, "2*3+4"
     * gives 2*(3+4)=14 and "^5+1" gives -5+1=-4. Division and remainder are Java int operations.
     */
    private synchronized static int arithValue(String expression){
        int operator=0;           // +,-,*,/,%
        int first=0;             // store the first result
        int second=0;            // store the second result
        int result=0;     // expression result
        int flag='x';    // +,-,*,/,%
        boolean isTmpminus=false;

        String allSub=expression;
        allSub=getSubString_Var(allSub,0,allSub.length());
        // Copied before recursion overwrites the shared minus flag.
        isTmpminus=minus;

        operator=getFlag4Index(allSub);
        if(operator==-1){
            boolean isExpression=false;
            for(int i=0;i<allSub.length();i++){
                final int tempChar=allSub.charAt(i);
                if(tempChar=='+' || tempChar=='-' || tempChar=='*' || tempChar=='/' || tempChar=='%' || tempChar=='^' || tempChar=='('){
                    isExpression=true;
                    break;
                }
            }
            if(isExpression){
                if(isTmpminus)return -arithValue(allSub);
                else return arithValue(allSub);
            }else{
                // A bare operand is a number or a variable name, handled by getIntValue.
                if(isTmpminus)return -getIntValue(allSub);
                else return getIntValue(allSub);
            }
        }

        first=arithValue(allSub.substring(0,operator));
        flag=allSub.charAt(operator);
        second=arithValue(allSub.substring(operator+1,allSub.length()));


        switch (flag){
            case'+':
                result=(first + second);
                break;
            case'-':
                result=(first - second);
                break;
            case'*':
                result=(first * second);
                break;
            case'/':
                result=(first / second);
                break;
            case'%':
                result=(first % second);
                break;
        }
        return result;
    }

    //returns boolean type value by parsed the paramName,paramName can be value or constant
    static boolean getBoolValue( String paramName)
    {
        // Recognises a few fixed names read from game state; any other text, including a number,
        // gives false.
        final String param = paramName.trim();
        if(param.equals("true"))return true;
        else if(param.equals("false"))return false;
        else if(param.equals("KEY_OK"))return MyGameCanvas.confirmKey;
        else if (param.equals("isWin")) return Battle.battleResult == 1;
        else if (param.equals("canJump")) {
            if(MyMessage.PPData[4]==0)return true;
            return false;
        }
        else if (param.equals("isSuccess")) return GameEngine.isSuccess;
        return false;
    }

    public static String getStrValue(String paramName)
    {
        paramName.trim();
        return "!!!error string!!!";
    }

    public static String[] parseArray(String paramName){
        // Splits "name[index]" into {name, index}; text without '[' returns null.
        final int index=paramName.indexOf("[");
        if(index==-1) return null;
        final String[] buff=new String[2];
        buff[0]=paramName.substring(0,index);
        buff[1]=paramName.substring(index+1,paramName.indexOf("]"));
        return buff;
    }

    private static int getArrayValue(final String[] param){
        final String name=param[0];
        // The index goes through sToi, so it may itself be a variable, as in "event[temp]".
        // Unknown array names print a message and give Integer.MAX_VALUE.
        final int id=sToi(param[1]);
        if(name.equals("event"))return Script.scriptVar[id];
        if(name.equals("level"))return GameEngine.role[id].level;
        if(name.equals("point"))return MyMessage.PPData[id];
        System.out.println("get array value error !!!   "+name);
        return Integer.MAX_VALUE;
    }

    /***
     * 快速找到需要获取的值
     * @param v
     * @param id
     * @return
     */
    public static int getNum(final Vector v,final int id) {
        // Scans pairs stored as short arrays {key, value} and returns the value of the first key
        // equal to id; a null list or no match gives 0.
        if (v == null)
            return 0;
        int count = 0;
        for (int i = 0; i < v.size(); i++) {
            final short[] entry = (short[]) v.elementAt(i);
            if (entry[0] == id) {
                count = entry[1];
                break;
            }
        }
        return count;
    }

    private void setArrayValue(final String[] param,final int val){
        final String name=param[0];
        // Only "event" entries can be written, and the value is narrowed to a byte, so 300 is
        // stored as 44.
        final int id=sToi(param[1]);
        if(name.equals("event"))Script.scriptVar[id]=(byte)val;
        else System.out.println("set array value error !!!    "+name);
    }

    // Integer type value by parsed by Integer.parseInt , paramName can be value or constant (a number)
    // paramName such as "1000" or "temp"
    private static int getIntValue(final String paramName)
    {
        // Tries a decimal literal first, then an array reference, then a fixed set of names, with
        // "choice" matched in any case. Unknown names print a message and give Integer.MAX_VALUE.
        // Only the ends of the text are trimmed.
        final String param = paramName.trim();
        try{
            //checks paramName is a number or not
            return Integer.parseInt(param);
        }catch(NumberFormatException e){
            final String[] array=parseArray(param);
            if(array!=null){
                return getArrayValue(array);
            }
            if (param.equals("temp"))return Script.temp;
            if (param.toLowerCase().equals("choice"))return MyGameCanvas.choice;
            if (param.equals("battleResult"))return Battle.battleResult;
            if (param.equals("money"))return GameEngine.money;
            if (param.equals("fishLevel")) return GameEngine.fishLevel;
            if (param.equals("hookMaxNum")) return GameEngine.hookMaxNum;
            if (param.equals("hookMaxWeight")) return GameEngine.hookMaxWeight;
            if (param.equals("speed_lr")) return GameEngine.speed_lr;
            if (param.equals("speed_ud")) return GameEngine.speed_ud;
            if (param.equals("fishTime")) return GameEngine.fishTime;
            if (param.equals("timeReduce")) return GameEngine.timeReduce;
            if (param.equals("mixLevel")) return GameEngine.mixLevel;
            
            if (param.equals("level"))return GameEngine.role[0].level;
            System.out.println("get int value error !!!     "+paramName);
        }
        return Integer.MAX_VALUE;
    }

    //var=expre
    private void set(final String varName,final String expression){
        // The expression is always evaluated first, then written either to an array slot or to one
        // of the named fields with a narrowing cast; unknown names are ignored without any
        // message.
        final String[] array=parseArray(varName);
        final int val = arithValue(expression);
        if(array!=null){
            setArrayValue(array,val);
            return;
        }
        if(varName.equals("temp")) {
            Script.temp = arithValue(expression);
        }else if(varName.equals("fishLevel")){
            GameEngine.fishLevel = (byte)arithValue(expression);
        }
        else if(varName.equals("hookMaxNum")){
            GameEngine.hookMaxNum = (byte)arithValue(expression);
        }
        else if(varName.equals("hookMaxWeight")){
            GameEngine.hookMaxWeight = (short)arithValue(expression);
        }
        else if(varName.equals("speed_lr")){
            GameEngine.speed_lr = (byte)arithValue(expression);
        }
        else if(varName.equals("speed_ud")){
            GameEngine.speed_ud = (byte)arithValue(expression);
        }
        else if(varName.equals("fishTime")){
            GameEngine.fishTime = (short)arithValue(expression);
        }
        else if(varName.equals("timeReduce")){
            GameEngine.timeReduce = (byte)arithValue(expression);
        }
        else if(varName.equals("mixLevel")){
            GameEngine.mixLevel = (byte)arithValue(expression);
        }
    }

   public static String parseStr(final String str)
    {
        // Copies the text outside angle brackets and replaces each <type_name> span: "int" inserts
        // getIntValue of the name, "str" goes through getStrValue, and other types insert nothing.
        // For example, "Gold <int_money>" with money 120 gives "Gold 120". Names containing '_',
        // such as speed_lr, are cut at the underscore, and text after an unclosed '<' is dropped.
        final StringBuffer buff = new StringBuffer();
        boolean isTxt=true;
        StringBuffer varName=new StringBuffer();
        for(int i=0;i<str.length();i++){
            final char c=str.charAt(i);
            if(c=='<'){
                isTxt=false;
            }else if(c=='>'){
                isTxt=true;
                final String[] s=getParams(varName.toString(), "_");
                if(s[0].equals("int")){
                    buff.append(getIntValue(s[1]));
                }else if(s[0].equals("str")){
                    buff.append(getStrValue(s[1]));
                }
                varName=new StringBuffer();
            }else if(isTxt){
                buff.append(c);
            }else{
                varName.append(c);
            }
        }
        return buff.toString();
    }
}
