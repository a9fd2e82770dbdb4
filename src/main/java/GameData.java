/**
 * Holds the game's fixed lookup tables as static fields of a final class. Enemy stats, the four
 * playable roles' stat rows, names, equipment slots and two-byte size pairs are filled in here.
 * Sprite, fighter, enemy, effect, item, task and scenery data are declared without initializers,
 * so they stay null until assigned and must be set before anything reads them. Every table is
 * indexed by plain row position, and inner rows differ in length from table to table, so each
 * index must be checked against its own row. Most references are final, but the array contents can
 * still be changed, and enemyVaule and roleVauleData can also be reassigned.
 */
public final class GameData {
    //遭遇敌人表
    static int[][] enemyVaule =new int[][]{
        {0,0,0},
        //敌人种子数据 szExp,szVauleData,szEquipType,szDeadItem[],
        {300,22,4},             //天賦幼鳥
        {400,66,36},            //果冻怪
        {1600,125,100},         //蓝粘独眼兽眼
        {22000,230,1200},   //主角幻象
        {3000,210,300},     //八卦傀儡
        {3350,235,350},     //极武王
        {120000,755,3000},  //僵尸一号（伪）
        {3350,235,400},     //龙尸将
        {120000,625,5000},
        {36000,500,4000},   //金铠铁牙兽
        {5100,420,600},     //帝都禁卫
        {5100,420,600},     //帝都典司
        {65000,680,7000},   //虬
        {80000,730,9000},   //破妄魔（1）
        {60000,700,12000},  //破妄魔-真声
        {200000,1500,30000},//七枷魔妖
        {140000,1000,18000},    //魔化主角
        {130000,950,18000},     //巨蝶
        {45000,800,18000},      //和光童子
        {180000,1700,23000},    //亡灵战士
        {200000,1800,25000},    //西陵神鸟
        {7500,700,1000}         //虹妖 //属性要注意“圣树虹的雨”的设置
    };
    
    /**
     * Four growth rows of seven bytes each, one per growth type. Stored as byte, so each value
     * must stay within -128..127, and changing a value changes every role that uses that growth
     * type.
     */
    static final byte[][] roleUpVauleData = new byte[][]{
        {42,14,10,8,7,7,4},     //成长类型1
        {38,16,8,9,8,6,4},      //成长类型2
        {36,18,9,8,10,5,4},             //成长类型3
        {40,15,8,7,9,8,4}   //成长类型4
    };
    
    //hp,mp,att,def,mobility,resedef,skill,爆物品率,{成长类型,经验值even N*N*N,技能等级（0表示不能用此技能，但附魔后的该类技能等级在80~90之间）,魔法最大等级,魔法消耗}
    static short[][] roleVauleData = new short[][]{
        {160,40,28,24,20,24,26,7}, 
        {140,48,24,26,24,24,24,7},      
        {130,58,26,24,28,24,20,12},
        {150,52,22,22,26,24,28,22}
    };
    
    /**
     * Four names, one per role row in roleVauleData and roleEquipType, so a role index of 0..3
     * reads the same role in all three tables.
     */
    static final String roleName[] = {"\u9a86\u4e91\u5929","\u6bb5  \u82b8","\u91c7  \u513f","\u7f8e  \u5609"};
    
    //装备位置，装备类魔法类型（0自加，1敌加，2二种可选，3附魔后可选），模拟类型（0正常模拟，1风，2电，3气）
    static final byte roleEquipType[][][] =new byte[][][]{
                                            {{0},{4},{5},{6}},{{1},{4},{5},{6}},{{2},{4},{5},{6}},{{3},{4},{5},{6}}
                                        };
    
    /**
     * One group per role. Each group holds a different number of two-byte pairs, so an item index
     * that is valid for one role can run past the end of another role's group. Like the other byte
     * tables, every value has to fit in 127.
     */
    static final byte roleShandowSize[][][] =new byte[][][]{
        {   
            {52,32},    //主城1
            {52,32},    //主城2
            {52,32},    //主城3
            {62,26},    //拳
            {52,36},    //刀1
            {52,36},    //刀2
            {52,36},    //刀3
            {52,36},    //刀4
            {52,36},    //刀5
            {52,36},    //刀6
            {48,16},    //鞋
            {60,28},{60,28},{60,28},{60,28},{60,28},{60,28},{60,28},{60,28},{60,28},  //衣服
            {50,34},{50,34},{50,34},        //项链
            {52,32},        //戒指
            {42,16},        //腰带
        },
        {
            {34,19},{34,19},{34,19},    //枪
            {40,18},{40,18},{52,32},{52,32},{52,32},{58,36},{58,36},{58,36},{48,26},{48,26},{48,26},    //刀
            {48,28},      //鞋
            {34,18},{34,18},{34,18},{40,18},{40,18},{40,18},{34,18},{34,16}  //盾牌
        },
        {
            {46,26},{46,26},{46,26},    //手里剑
            {38,19},{38,19},{38,19},{50,35},{50,35},{50,35},{40,24},{44,25},{44,25},{44,25},{38,23},{38,23},{38,23},{38,23},    //武器305
            {56,25},    //鞋311
            {52,24},{52,24},{52,24},    //服装314
            {50,35},{46,31},{46,31},{46,31},{46,31},{50,35},{50,35},{50,35},{50,35},{50,35},{50,35},{50,35},{36,19},{28,12},    //其它
        },
        {
            {29,12},{29,12},{29,12},{29,12},{29,12},{29,12},   //音符
            {43,26},{43,26},{43,26},{49,32},{49,32},{49,32},{49,32},{49,32},{49,32},{47,15},{47,15},{47,15},{47,15},{47,15}, //乐器355
            {35,12},    //鞋
            {35,12},{54,27},    //服
        },
    };
    //敌人影子
    static final byte emyShandowSize[][][] =new byte[][][]{
        {{36,20},{36,20},{36,20},{36,20}},             //天賦幼鳥0
        {{32,18},{32,18},{32,19},{32,18}},      //果冻怪
        {{20,10},{20,10},{20,10},{20,10}},     //蓝粘独眼兽眼4
        {{30,20},{30,20},{30,20},{30,20}},     //主角幻象
        {{42,25},{42,25},{42,20},{42,20}},      //八卦傀儡
        {{52,32},{52,32},{38,18},{48,32}},     //极武王
        {{28,14},{28,14},{28,14},{28,14}},     //僵尸一号（伪）
        {{10,6},{14,8},{10,6},{16,9}},  //龙尸将
        {{10,5},{10,5}},
        {{42,27},{42,27},{44,19},{44,19},{44,19}},      //金铠铁牙兽  10
        {{26,13},{26,13},{26,7},{26,7},{26,7}},    //帝都禁卫
        {{22,13},{22,13},{25,13},{25,13},{25,13}},    //帝都典司
        {{28,15},{28,15},{43,15},{43,15},{43,15}},    //虬（禁卫加强）
        {{38,16},{38,16},{26,8},{40,8},{40,8}},   //破妄魔（1）
        {{34,17},{34,17},{42,19},{42,19},{42,19}},   //破妄魔-真声，你也可以叫鬼剑士
        {{38,26},{38,26},{40,21},{40,21},{40,21}}, //七枷魔妖 15
        {{39,26},{39,26},{39,23},{38,23},{38,23}},     //魔化主角
        {{39,25},{39,25},{34,14},{34,14},{34,14}},    //巨蝶1
        {{52,31},{52,31},{46,19},{46,19},{46,19}},
        {{36,18},{36,18},{44,9},{44,9},{44,9}},         //和光童子
        {{36,17},{36,17},{46,18},{46,18},{46,18}},   //亡灵战士
        {{42,24},{42,24},{42,24},{42,24},{42,24}},     //西陵神鸟20
        {{38,16},{38,16},{42,10},{42,10},{42,10}},  //虹妖和第二形态
        {{54,37},{54,37},{54,27},{54,27},{54,27}},      //无极冥王/圣树虹
        {{44,24},{44,24},{33,14},{40,14},{40,14}},         //赤焰泯魔法童
        {{70,42},{70,42},{70,42},{70,42},{70,42}},      //禁法虎 25
    };
    
    /**
     * A byte constant, so raising it past 127 would need a cast or a wider type.
     */
    static final byte SPRITEMAX = 50;    //SPRITEFRAME[]
    /**
     * This field and the sprite tables below it start null and have no fixed sizes.
     */
    static byte[][][] spriteClipData;   //{{sx,sy,w,h,ax,ay},...,{}}
    static byte[][][] spriteFrameData;
    static byte[][][][] spriteMotionData;
    /**
     * Fighter tables use the same clip, frame and motion layout as the sprite tables, plus a
     * separate adjust table.
     */
    static byte[][][] fighterClipData;
    static byte[][][] fighterFrameData;
    static byte[][][][] fighterMotionData;
    static byte[][][] fighterAdjustData;
    /**
     * Enemy tables have clip, frame and adjust data but no motion table, unlike the sprite and
     * fighter groups.
     */
    static byte[][][] enemyClipData;
    static byte[][][] enemyFrameData;
    static byte[][][] enemyAdjustData;
    
    static String[] fighterName;
    
    //growType
    static byte[][] fighterSkillData;
    //growType,模拟攻击,模拟类型(0风1电2气)，模拟终结技，普通初始技，普技2，普技3，爆物品率,商品率<<<
    static short[][] fighterVauleData;
    
    static String[] rawName;    //NUMBERMAX
    /**
     * Prices are stored as byte, so any price above 127 would wrap to a negative value.
     */
    static byte[] rawPrice;
     
    /**
     * Byte constant with the same 50 as SPRITEMAX.
     */
    static final byte EFFECTMAX = 50;
    static byte[][][] effectClipData;
    static byte[][][] effectFrameData;
    static byte[][][][] effectMotionData;
    
    /**
     * Two-level string table, kept separate from subTaskInfo. Both start null.
     */
    static String[][] taskInfo; //TASKMAX
    static String[][] subTaskInfo;  //TASKMAX
    
    /**
     * Bed and waterfall data each pair a frame table with a clip table, both null until set.
     */
    static byte bedFrameData[][];
    static byte bedCilpData[][];
    
    static byte waterFallFrameData[][];
    static byte waterFallCilpData[][];
    
    /**
     * The fish point data has a motion level above its clip table.
     */
    static byte[][][] fishPointMotionData;
    static byte[][] fishPointCilpData;
}
