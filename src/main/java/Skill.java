/**
 * Holds one skill's data, such as its cost fields, damage values and a buff array indexed by the
 * B_ constants (0 to 3). It also groups byte code constants by prefix for range, attack type,
 * skill type and use condition. Talent edits these fields directly.
 */
public class Skill {
	GameEngine engine;

	byte id;
	String name;
	byte formula;
	byte useCondition;
	byte range;
	byte fashion;
	byte effectType;
	short[] buff;
	byte[] hitIndex;
	short perHurt;
	int numHurt;
	byte removeBuff;
	short lossMP;
	short lossEP;
	byte skillIcon;
	
	public final static byte
	R_施法者 = 0,
	R_己方单体 = 1,
	R_己方两目标 = 2,
	R_己方群体 = 3,
	R_敌方单体 = 4,
	R_敌方两目标 = 5,
	R_敌方群体 = 6,
	R_己方死亡体 = 7,
	R_敌我双方全体 = 8;
//	AT: Attack(攻击、攻击力)
	public final static byte
	AT_普通攻击 = 0,
	AT_技能攻击1 = 1,
	AT_技能攻击2 = 2,
	AT_技能攻击3 = 3,
	AT_辅助技能 = 4,
	AT_定点施法 = 5,
	AT_全屏施法 = 6,
	AT_逃跑 = 7;
//	ST: Skill Type (技能种类)
	public final static byte
	ST_比例数值伤害 = 0,
	ST_普砍伤害 = 1,
	ST_物理伤害 = 2,
	ST_魔法伤害 = 3,
	ST_辅助 = 4;
//	UC: Use Condition	使用条件  绝对状态
	public final static byte
	UC_不可 = 0,
	UC_非战斗 = 1,
	UC_战斗中 = 2,
	UC_不限 = 3;
//	Buff专属常量
	public final static byte
	B_类型 = 0,
	B_命中 = 1,
	B_数值 = 2,
	B_回合 = 3;


	public Skill(GameEngine ge){
		engine = ge;
	}
}
