/**
 * One unit in battle: one of the four roles (modleType 0) or an enemy (modleType 1).
 * Roles keep their level, equipment and talents between battles; the battle fields are reset by
 * Battle at every battle start.
 */
public class Fighter {
	GameEngine engine;

	String name;
	byte type;          // role 0..3, enemies -1
	byte modle;         // graphics: role type, or enemy model 0..25
	byte modleType;     // 0 role, 1 enemy
	boolean isEnemy;
	byte growFormula;   // enemies: 0 level formulas, k>0 row k of GameData.enemyVaule
	byte AItype;

	byte level;
	int exp;
	int exp_max;
	int hp;
	int hp_max;
	short mp;
	short mp_max;
	short ep;
	short ep_max;

	short ass;
	short def;
	short mag;
	short speed;
	short luck;
	// special values, in the order of the Equipment.TE_ codes
	short critical;
	short combo;
	short counterstrike;
	short absorb;
	short pimm;
	short mimm;
	short dap;
	short escapePercent;
	short pesticide;
	short hpRecover;
	short mpRecover;
	short dotImm;
	short stunImm;
	short reduce;
	short expMorePercent;
	short getMoreEp;
	short speedUp;

	byte[] skillData;
	byte[][] talentData;    // {talentId, level}
	byte[][] itemData;      // per slot {equipId, oilId}, -1 = none
	short[][] buff;         // [10] {rounds, value}

	int x;
	int y;
	int bx;
	int by;
	int distance;
	byte speedStep;
	short turnBT;
	int lossHpIndex;
	int[] hitNum;
	boolean isHited;
	boolean isFlash;
	byte curStatus;
	int index;
	byte[] motion;

	private int sx, sy;     // position when the status was set
	private int tx, ty;     // spurt point
	private boolean isOver; // actionOver already sent for this status
	private short img = -1;

	static final short EP_BASE = 100;
	static final short ESCAPE_BASE = 50;
	static final byte DASH = 6;
	// status 7: distance from home, away from the other side
	static final byte[] AWAY = {0, 4, 8, 12, 16, 20, 20, 20, 20, 20, 16, 12, 8, 4, 2, 0};

	// frames per status 0..12; roles use frames 0..12 of r<type>
	static final byte[][] ROLE_MOTION = {
		{0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1},                   // 0 stand
		{12},                                                   // 1 cast
		{10, 10, 10, 10, 10, 10},                               // 2 hurt
		{0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1},                   // 3
		{10, 10, 10, 11},                                       // 4 dead
		{3, 3, 3, 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6, 6},       // 5 attack
		{3, 3, 3, 3, 3, 3},                                     // 6 back home
		{3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3},       // 7 dodge / run
		{3, 3, 3, 3, 3, 3, 7, 7, 7, 8, 8, 8, 9, 9, 9, 9},       // 8 skill 1
		{3, 3, 3, 3, 3, 3, 4, 5, 6, 7, 8, 9, 7, 8, 9, 9},       // 9 skill 2
		{12, 12, 12, 12},                                       // 10
		{12},                                                   // 11
		{12, 12, 12, 12, 12, 12, 12, 12}                        // 12 charge
	};
	// enemies use frames 0..3 of f<modle>, fewer where emyShandowSize lists fewer
	static final byte[][] EMY_MOTION = {
		{0, 0, 0, 0, 1, 1, 1, 1},
		{2},
		{3, 3, 3, 3, 3, 3},
		{0, 0, 0, 0, 1, 1, 1, 1},
		{3, 3, 3, 3, 3, 3, 3, 3},
		{0, 0, 1, 1, 0, 0, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2},
		{1, 1, 0, 0, 1, 1},
		{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
		{0, 0, 1, 1, 0, 0, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2},
		{0, 0, 1, 1, 0, 0, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2},
		{2, 2, 2, 2},
		{2},
		{2, 2, 2, 2, 2, 2, 2, 2}
	};

	public Fighter(GameEngine e) {
		engine = e;
	}

	static int getVaule(int base, int step, int times) {
		return base + step * times;
	}

	/** Role roleType with its start level, no equipment, skills or talents, full HP and MP. */
	void initRole(byte roleType) {
		type = roleType;
		modle = roleType;
		modleType = 0;
		isEnemy = false;
		name = GameData.roleName[roleType];
		level = (byte) GameData.roleVauleData[roleType][7];
		exp = 0;
		skillData = null;
		talentData = null;
		itemData = new byte[4][2];
		for (int k = 0; k < 4; k++) {
			itemData[k][0] = itemData[k][1] = -1;
		}
		buff = new short[10][2];
		img = GameEngine.getImageIndex("r" + roleType);
		updateRoleProperty();
		hp = hp_max;
		mp = mp_max;
		ep = 0;
		setStatus((byte) 0);
	}

	/**
	 * Stats from level growth, equipment, weapon oil and passive talents. HP, MP and EP are only
	 * cut down to the new maxima.
	 */
	void updateRoleProperty() {
		int[] v = new int[7];
		for (int k = 0; k < 7; k++) {
			v[k] = getVaule(GameData.roleVauleData[type][k], GameData.roleUpVauleData[type][k], level - 1);
		}
		int[] te = new int[20];
		for (int s = 0; s < itemData.length; s++) {
			if (itemData[s][0] == -1)
				continue;
			Equipment e = GameEngine.equip[itemData[s][0]];
			v[2] += e.ass;
			v[3] += e.def;
			v[4] += e.mag;
			v[5] += e.speed;
			v[6] += e.luck;
			te[e.specialType] += e.specialVaule;
			if (itemData[s][1] != -1) {
				Item oil = GameEngine.item[itemData[s][1]];
				te[oil.property1] += oil.property2;
			}
		}
		for (int i = 0; talentData != null && i < talentData.length; i++) {
			Talent t = GameEngine.tal[talentData[i][0]];
			if (t.type != Talent.TT_提升属性)
				continue;
			String[] p = Event.splitString(t.property, ",");
			int num = p.length / t.maxLevel;
			int start = num * (talentData[i][1] - 1);
			for (int j = start; j < start + num; j += 2) {
				te[Event.sToi(p[j])] += Event.sToi(p[j + 1]);
			}
		}
		hp_max = v[0] * (100 + te[Equipment.TE_血上限]) / 100;
		mp_max = (short) (v[1] * (100 + te[Equipment.TE_蓝上限]) / 100);
		ep_max = (short) (EP_BASE + te[Equipment.TE_气上限]);
		ass = (short) v[2];
		def = (short) v[3];
		mag = (short) v[4];
		speed = (short) v[5];
		luck = (short) v[6];
		combo = (short) te[Equipment.TE_连击率];
		counterstrike = (short) te[Equipment.TE_反击率];
		absorb = (short) te[Equipment.TE_吸血率];
		pimm = (short) te[Equipment.TE_物伤减免];
		mimm = (short) te[Equipment.TE_魔伤减免];
		dap = (short) te[Equipment.TE_伤害增加率];
		escapePercent = (short) (ESCAPE_BASE + te[Equipment.TE_逃跑成功率]);
		pesticide = (short) te[Equipment.TE_药品回复率];
		hpRecover = (short) te[Equipment.TE_生命恢复率];
		mpRecover = (short) te[Equipment.TE_魔法恢复率];
		dotImm = (short) te[Equipment.TE_持续伤害免];
		stunImm = (short) te[Equipment.TE_晕免];
		reduce = (short) te[Equipment.TE_减少消耗率];
		expMorePercent = (short) te[Equipment.TE_经验获取率];
		getMoreEp = (short) te[Equipment.TE_怒气增加值];
		critical = (short) te[Equipment.TE_爆击率];
		speedUp = (short) te[Equipment.TE_速度档];
		exp_max = GameEngine.getExpmax(level);
		hp = Math.min(hp, hp_max);
		mp = (short) Math.min(mp, mp_max);
		ep = (short) Math.min(ep, ep_max);
	}

	void setLevel(int lv) {
		level = (byte) lv;
		updateRoleProperty();
	}

	void maxMotives() {
		hp = hp_max;
		mp = mp_max;
	}

	/**
	 * Writes the learned talents into the shared skills: first the values of the active talents
	 * (type 0), then the changes of the upgrade talents (type 1), each with the group of its level.
	 */
	void updataRoleSkillByTalent() {
		for (int pass = 0; pass < 2; pass++) {
			for (int i = 0; talentData != null && i < talentData.length; i++) {
				Talent t = GameEngine.tal[talentData[i][0]];
				if (t.type != pass)
					continue;
				String[] p = Event.splitString(t.property, ",");
				int num = p.length / t.maxLevel;
				int start = num * (talentData[i][1] - 1);
				if (pass == Talent.TT_主动技能) {
					Skill s = GameEngine.sk[Event.sToi(p[0])];
					for (int j = start + 1; j < start + num; j += 2) {
						Talent.insertSkillProperty(s, (byte) Event.sToi(p[j]), (short) Event.sToi(p[j + 1]));
					}
				} else {
					Skill s = GameEngine.sk[Event.sToi(Event.splitString(GameEngine.tal[t.needTal].property, ",")[0])];
					for (int j = start; j < start + num; j += 2) {
						Talent.updateSkillProperty(s, (byte) Event.sToi(p[j]), (short) Event.sToi(p[j + 1]));
					}
				}
			}
		}
	}

	/**
	 * Enemy row id of fighter.dat. Columns: 0 growFormula, 1 AItype, 2 magic in % more than the
	 * attack, 3 speed points, 4 critical, 5 combo, 6 counterstrike, 7 absorb, 8 pimm, 9 mimm,
	 * 10 defence in % more, 11 dotImm. pec is the HP in percent.
	 */
	void initFighter(short id, short pec, String n, byte lv) {
		short[] d = GameData.fighterVauleData[id];
		name = n;
		level = lv;
		type = -1;
		modle = (byte) id;
		modleType = 1;
		isEnemy = true;
		growFormula = (byte) d[0];
		skillData = GameData.fighterSkillData[id];
		if (growFormula == 0) {
			hp_max = GameEngine.getNormalEnemyHP(lv);
			ass = GameEngine.getNormalEnemyAttack(lv);
			exp = GameEngine.getNormalEnemyExp(lv);
		} else {
			hp_max = GameData.enemyVaule[growFormula][0];
			ass = (short) GameData.enemyVaule[growFormula][1];
			exp = GameData.enemyVaule[growFormula][2];
		}
		hp_max = Math.max(1, hp_max * pec / 100);
		hp = hp_max;
		AItype = (byte) d[1];
		mag = (short) (ass * (100 + d[2]) / 100);
		speed = (short) (getVaule(24, 6, lv - 1) + d[3]);
		critical = d[4];
		combo = d[5];
		counterstrike = d[6];
		absorb = d[7];
		pimm = d[8];
		mimm = d[9];
		def = (short) (getVaule(24, 8, lv - 1) * (100 + d[10]) / 100);
		dotImm = d[11];
		buff = new short[10][2];
		img = GameEngine.getImageIndex("f" + modle);
		setStatus((byte) 0);
	}

	/** Starts status st at its first frame; status 0 stands at home. */
	void setStatus(byte st) {
		curStatus = st;
		index = 0;
		isOver = false;
		motion = modleType == 1 ? EMY_MOTION[st] : ROLE_MOTION[st];
		if (st == 0) {
			x = bx;
			y = by;
		}
		sx = x;
		sy = y;
	}

	/** Target of the dash (5, 8, 9) or of an enemy's fall (4). */
	void setSpurtXY(int x, int y) {
		tx = x;
		ty = y;
	}

	private void moveTo(int ex, int ey, int i, int n) {
		x = sx + (ex - sx) * i / n;
		y = sy + (ey - sy) * i / n;
	}

	/** One tick: next frame and position; at the end of the motion tells Battle where it needs it. */
	void move() {
		if (index < motion.length - 1) {
			index++;
			switch (curStatus) {
				case 4:
					if (modleType == 1)
						moveTo(tx, ty, index, motion.length - 1);
					break;
				case 5:
				case 8:
				case 9:
					moveTo(tx, ty, Math.min(index, DASH), DASH);
					break;
				case 6:
					moveTo(bx, by, index, motion.length - 1);
					break;
				case 7:
					x = bx + (isEnemy ? -AWAY[index] : AWAY[index]);
					y = by;
					break;
			}
			return;
		}
		switch (curStatus) {
			case 0:
			case 1:
			case 3:
			case 11:
				index = 0;
				break;
			case 5:
			case 8:
			case 9:
			case 12:
				if (!isOver) {
					isOver = true;
					engine.actionOver();
				}
				break;
			case 6:
				// in fashion 3 Battle counts on by itself from 2
				if (Battle.wait < 2)
					engine.actionOver();
				setStatus((byte) 0);
				break;
			case 2:
			case 7:
			case 10:
				setStatus((byte) 0);
				break;
		}
	}

	void paint() {
		boolean emy = modleType == 1;
		if (emy && curStatus == 4 && index == motion.length - 1)
			return;
		byte[][] frames, clips, adjust, shadow;
		if (emy) {
			frames = GameData.enemyFrameData[modle];
			clips = GameData.enemyClipData[modle];
			adjust = GameData.enemyAdjustData[modle];
			shadow = GameData.emyShandowSize[modle];
		} else {
			frames = GameData.fighterFrameData[type];
			clips = GameData.fighterClipData[type];
			adjust = GameData.fighterAdjustData[type];
			shadow = GameData.roleShandowSize[type];
		}
		int f = Math.min(motion[index], shadow.length - 1);
		if (!(emy && curStatus == 4))
			engine.drawShandow(x, y, shadow[f][0], shadow[f][1], 0, y + 29);
		if (img == -1)
			return;
		if (frames == null || clips == null) {
			Tools.addImage(img, x, y, 33, emy ? 1 : 0, y + 30);
			return;
		}
		int ax = 0, ay = 0;
		if (adjust != null && f < adjust.length) {
			ax = adjust[f][1];
			ay = adjust[f][3];
		}
		Tools.drawFrame(img, frames, clips, x - ax, y + ay, f, emy, y + 30);
	}
}
