/**
 * Holds one item's data: name, type, use range and condition, two property values, a buff-removal
 * flag, price and a raw byte group. The IT_ constants list item kinds and the APT_ constants list
 * permanent stat increases; the constructor only stores the engine.
 */
public final class Item {
    GameEngine engine;
    String name;
    byte type;
    byte range;        //使用范围
    byte useCondition;
    
    short property1;
    short property2;
    
    byte  removeBuff;       //是否去除某种效果
    short price;           //物品价格
    byte[][] rawGroup;
    public static final byte IT_补红 = 0;
    public static final byte IT_补蓝 = 1;
    public static final byte IT_补红蓝 = 2;
    public static final byte IT_解状态 = 3;
    public static final byte IT_复活 = 4;
    public static final byte IT_加属性 = 5;
    public static final byte IT_武器油 = 6;
    public static final byte IT_团队BUFF = 7;
    public static final byte IT_避怪 = 8;
	
	public static final byte APT_永久增血 = 0;
	public static final byte APT_永久增蓝 = 1;
	public static final byte APT_永久增武 = 2;
	public static final byte APT_永久增灵 = 3;
    
    public Item(GameEngine en)
    {
        engine = en;
    }
       
}
