/**
 * Holds one item's data as package fields: a name, a type byte, a level, five short stats (ass,
 * def, mag, speed, luck), a special kind and its specialVaule, and a price, plus the engine
 * reference the constructor stores. The other fields keep Java defaults until set elsewhere. The
 * ET_ constants give codes 0–6 and the TE_ constants codes 0–19. No code here ties them to type or
 * specialType or checks any range.
 */
public final class Equipment
{

    GameEngine engine;
    String name;
    byte type;
    byte level;
    short ass;
    short def;
    short mag;
    short speed;
    short luck;
    byte specialType;
    byte specialVaule;
    short price;
    public static final byte ET_枪 = 0;
    public static final byte ET_苗刀 = 1;
    public static final byte ET_手套 = 2;
    public static final byte ET_日本刀 = 3;
    public static final byte ET_衣服 = 4;
    public static final byte ET_鞋子 = 5;
    public static final byte ET_指环 = 6;
    public static final byte TE_血上限 = 0;
    public static final byte TE_蓝上限 = 1;
    public static final byte TE_气上限 = 2;
    public static final byte TE_连击率 = 3;
    public static final byte TE_反击率 = 4;
    public static final byte TE_吸血率 = 5;
    public static final byte TE_物伤减免 = 6;
    public static final byte TE_魔伤减免 = 7;
    public static final byte TE_伤害增加率 = 8;
    public static final byte TE_逃跑成功率 = 9;
    public static final byte TE_药品回复率 = 10;
    public static final byte TE_生命恢复率 = 11;
    public static final byte TE_魔法恢复率 = 12;
    public static final byte TE_持续伤害免 = 13;
    public static final byte TE_晕免 = 14;
    public static final byte TE_减少消耗率 = 15;
    public static final byte TE_经验获取率 = 16;
    public static final byte TE_怒气增加值 = 17;
    public static final byte TE_爆击率 = 18;
    public static final byte TE_速度档 = 19;

    public Equipment(GameEngine gameengine)
    {
        engine = gameengine;
    }
}
