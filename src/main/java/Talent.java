/**
 * Holds a talent's data and converts talent property codes into edits of a Skill.
 * insertSkillProperty overwrites one field chosen by a ZD_ code. updateSkillProperty replaces a
 * buff slot or the range, or scales damage or mana cost by a percentage, for a JN_ code. Codes
 * with no case, including index 0 in both groups, change nothing.
 */
public final class Talent{
	GameEngine engine;
	String name;//名称
	byte needLevel;//需求多少级可用
	byte needTal;//需求多少积分
	byte maxLevel;
	byte type;  //		0: 主动技能	1:被动提升技能	2:永久提升属性
	String property;
	String introduction;
	byte iconIndex;
// 	属性可用数据定义 
	public final static byte
	ZD_技能序号 = 0,		//当所转化技能
	ZD_百分比伤害 = 1,
	ZD_数值伤害 = 2,
	ZD_消耗气 = 3,
	ZD_消耗蓝 = 4,
	ZD_BUFF值 = 5;

	public final static byte
	TT_主动技能 = 0,
	TT_提升技能 = 1,
	TT_提升属性 = 2;

	public final static byte 
	JN_技能序号 = 0,
	JN_百分比伤害 = 1,
	JN_BUFF几率 = 2,
	JN_BUFF值 = 3,
	JN_BUFF回合 = 4,
	JN_减少消蓝比例 = 5,
	JN_技能使用范围 = 6,
	JN_BUFF类型 = 7;

	public Talent(GameEngine en){
		engine = en;
	}

	/**
	 * ZD_BUFF值 writes sk.buff[2], so buff must be non-null with at least three slots.
	 */
	public static void insertSkillProperty(Skill sk,byte type, short value){
		switch(type){
		case ZD_百分比伤害:
			sk.perHurt = value;
			break;
		case ZD_数值伤害:
			sk.numHurt = value;
			break;
		case ZD_消耗气:
			sk.lossEP = value;
			break;
		case ZD_消耗蓝:
			sk.lossMP = value;
			break;
		case ZD_BUFF值:
			sk.buff[2] = value;
			break;
		}
	}

	public static void updateSkillProperty(Skill sk,byte type, short value){
		switch(type){
		case JN_百分比伤害:
			// Raises the value by value percent using integer math; for example, perHurt 150 with
			// value 20 becomes 150*120/100 = 180.
			sk.perHurt = (short) (sk.perHurt * (100+value)/100);
			break;
		case JN_BUFF几率:
			sk.buff[1] = value;
			break;
		case JN_BUFF值:
			sk.buff[2] = value;
			break;
		case JN_BUFF回合:
			sk.buff[3] = value;
			break;
		case JN_减少消蓝比例:
			// Cuts the cost by value percent with truncation; for example, lossMP 45 with value 25
			// becomes 45*75/100 = 33.
			sk.lossMP = (short) (sk.lossMP * (100 - value)/100);
			break;
		case JN_技能使用范围:
			sk.range = (byte) value;
			break;
		case JN_BUFF类型:
			sk.buff[0] = value;
			break;
		}
	}
}
