import java.util.Vector;

/*
 * 游戏引擎类
 */
public final class GameEngine {
	MyGameCanvas canvas;
	public static Equipment[] equip;
	static Skill[] sk;
	static Talent[] tal;

	public static Vector itemBag = new Vector();/*道具包裹*/
	public static Vector equBag = new Vector();/*装备包裹*/
	public static Vector fishBag = new Vector();/*钓鱼包裹*/
	public static Vector taskItemBag = new Vector();/*剧情道具包裹*/
	
	public boolean canUseSkill(Fighter fighter,Skill sk,boolean isFight){
		// useCondition 0 never allows use; 3 allows use anywhere, 2 only in fights, 1 only outside
		// them. MP and EP must both cover the reduced cost.
		if(sk.useCondition!=0
				&&(fighter.mp>=getLossValue(sk.lossMP, fighter.reduce)
				&&fighter.ep>=getLossValue(sk.lossEP, fighter.reduce))){			
			if(sk.useCondition==3){
				return true;
			}else{
				return isFight?sk.useCondition==2:sk.useCondition==1;
			}
		}else{
			return false;
		}
	}
	/*获得减耗后的损失值*/
	private short getLossValue(int lossNum,int reduce){
		if(reduce==0){
			return (short) lossNum;
		}else{
			// A reduction never lowers a nonzero cost below 1: cost 10 with reduce 95 gives
			// 10*5/100 = 0, raised to 1. A zero cost with a nonzero reduce also becomes 1.
			return (short) Math.max(1, lossNum*(100-reduce)/100);
		}
	}
	/**
	 * Uses the same reduced cost as canUseSkill, so a check then a deduction take the same amount.
	 * MP and EP are floored at 0 and HP at 1.
	 */
	void skillReduce(Fighter fighter,Skill s){	
			fighter.mp -= getLossValue(s.lossMP, fighter.reduce);
			fighter.ep -= getLossValue(s.lossEP, fighter.reduce);
			fighter.hp = Math.max(1, fighter.hp);			
			fighter.mp = (short)Math.max(0, fighter.mp);
			fighter.ep = (short)Math.max(0, fighter.ep);
	}	

	void removeBuff(byte type, Fighter fighter) {
		if(fighter==null)return;
		switch (type) {
		case 1:
			fighter.setStatus((byte)0);
			break;
		case 9:
			// Status type 9 clears entries 4 and 2 outright but clears 5, 6 and 8 only when their
			// second value is negative, so positive effects in those entries stay.
			fighter.buff[4] = new short[2];
			fighter.buff[2] = new short[2];			
			if(fighter.buff[5][1]<0){
				fighter.buff[5] = new short[2];
			}
			if(fighter.buff[6][1]<0){
				fighter.buff[6] = new short[2];
			}
			if(fighter.buff[8][1]<0){
				fighter.buff[8] = new short[2];
			}
			break;
		}
	}
	
	
	/**
	 * Adds the id only if the fighter lacks it, so skillData holds no duplicates; the new id goes
	 * last.
	 */
	public static void getSkill(Fighter fighter,int id){
		if(checkSkill(fighter,id)){
			byte[] temp = fighter.skillData;
			if(temp==null){
				temp = new byte[1];
				temp[0] = (byte) id;
			}else{
				temp = new byte[fighter.skillData.length + 1];				
				for(int i=0;i<temp.length;i++){					
					if(i<fighter.skillData.length){
						temp[i] = fighter.skillData[i];
					} else {
						temp[i] = (byte) id;
					}					
				}				
			}
			fighter.skillData = new byte[temp.length];
			for(int i=0;i<temp.length;i++){
				fighter.skillData[i] = temp[i];
			}
			MyGameCanvas.setInfo(new String[]{fighter.name+" 学会了#B"+GameEngine.sk[id].name+"#A"});
		}
	}
	
	public static boolean checkSkill(Fighter fighter,int id){		
		if(fighter.skillData==null){
			return true;
		}
		for(int i=0;i<fighter.skillData.length;i++){
			if(fighter.skillData[i]==id){
				return false;
			}
		}
		return true;
	}
	/*判断是否为新类型道具*/
	public static boolean isNew(byte bagType, byte id) {
		if (bagType == 1) {
			for (int i = 0; i < itemBag.size(); i++) {
				byte[] tmp = (byte[]) itemBag.elementAt(i);
				if (tmp[1] == id) {
					// A bag counts as holding this id only if some stack of it still has room; if
					// every stack is at 99, a new stack is opened. Equipment (type 0) always
					// counts as new.
					if (tmp[0] < 99) {
						return false;
					}
				}
			}
		} else if (bagType == 0) {
			return true;
		} else if(bagType==2) {
			for (int i = 0; i < fishBag.size(); i++) {
				byte[] tmp = (byte[]) fishBag.elementAt(i);
				if (tmp[1] == id) {
					if (tmp[0] < 99) {
						return false;
					}
				}
			}
		}else if(bagType==3){
			for (int i = 0; i < taskItemBag.size(); i++) {
				byte[] tmp = (byte[]) taskItemBag.elementAt(i);
				if (tmp[1] == id) {
					if (tmp[0] < 99) {
						return false;
					}
				}
			}
		}else{
			System.out.println("GameEngine.isNew()  bagType  error!!");
		}
		return true;
	}

	/*增加道具,每格最多99个 */
	public static void addItem(int num, byte id, byte bagType) {
		// Equipment is let through with any count, since each piece is its own entry; other bags
		// ignore zero or negative counts.
		if (bagType != 0 && num <= 0) {
			return;
		}
		/* 是否新类 */
		if (isNew(bagType, id)) {
			addNewItem(num, id, bagType);
		} else {
			addSameItem(num, id, bagType);
		}
	}

	public static void addSameItem(int num, byte id, byte bagType) {
		if (bagType == 1) {
			for (int i = 0; i < itemBag.size(); i++) {
				byte[] temp = (byte[]) itemBag.elementAt(i);
				// Only a stack below 99 is topped up; full stacks are skipped so the overflow goes
				// to another stack or a new one.
				if (id == temp[1]&&temp[0]!=99) {
					int numTmp = num+(int)temp[0];
					itemBag.setElementAt(new byte[]{
							(byte)(numTmp>99?99:numTmp),id,bagType}, i);
					// Recursion carries the overflow to further stacks: e.g. 60 added to a stack
					// of 50 leaves it at 99 and re-adds 11; a non-positive remainder stops at
					// addItem's num <= 0 check.
					addItem(numTmp - 99, id, bagType);
					return;
				}
			}
		} else if (bagType == 0) {
			return;
		} else if(bagType == 2){
			for (int i = 0; i < fishBag.size(); i++) {
				byte[] temp = (byte[]) fishBag.elementAt(i);
				if (id == temp[1]&&temp[0]!=99) {
					int numTmp = num+(int)temp[0];
					fishBag.setElementAt(new byte[]{
						(byte)(numTmp>99?99:numTmp),id,bagType}, i);
					addItem(numTmp - 99, id, bagType);
					return;
				}
			}
		}else if(bagType == 3){
			for (int i = 0; i < taskItemBag.size(); i++) {
				byte[] temp = (byte[]) taskItemBag.elementAt(i);
				if (id == temp[1]&&temp[0]!=99) {
					int numTmp = num+(int)temp[0];					
					taskItemBag.setElementAt(new byte[]{
						(byte)(numTmp>99?99:numTmp),id,bagType}, i);
					addItem(numTmp - 99, id, bagType);
					return;
				}
			}
		}else{
			System.out.println("GameEngine.addSameItem()  bagType  error!!");
		}
	}

	public static void addNewItem(int num, byte id, byte bagType) {
		// Splits large counts into full stacks of 99 and then one remainder, e.g. 250 becomes 99,
		// 99, 52.
		if (num > 99) {
			add99Item(id, bagType);
			addNewItem(num - 99, id, bagType);
		} else {
			addNewItem(new byte[] { (byte)num, id, bagType },bagType);
		}
	}

	public static void add99Item(byte id, byte bagType) {
		addNewItem(new byte[]{99,id,bagType},bagType);
	}

	/*处理数据 */
	public static void addNewItem(byte[] addData, byte bagType) {
		switch (bagType) {
		case 1:			
			itemBag.addElement(addData);
			break;
		case 0:
			equBag.addElement(addData);
			break;
		case 2:
			fishBag.addElement(addData);
			break;
		case 3:
			taskItemBag.addElement(addData);
			break;
		}
	}
	/*删除道具  */
	public static void removeItem(int num, byte id, byte bagType) {
		if (bagType == 1) {
			for (int i = 0; i < itemBag.size(); i++) {
				byte[] temp = (byte[]) itemBag.elementAt(i);
				if (id == temp[1]) {
					// Removal takes from the first matching stacks in bag order; a stack that is
					// used up is removed and i is stepped back so the next entry is not skipped.
					// If the bag holds fewer than num, all matching stacks go and nothing more
					// happens.
					if (temp[0] > num) {
						byte numTmp = (byte) (temp[0] - num);
						itemBag.setElementAt(new byte[] { numTmp, id, bagType},i);
						return;
					} else {						
						num = num - temp[0];						
						itemBag.removeElementAt(i);
						i--;
						if(num==0){
							return;
						}
					}
				}
			}
		} else if (bagType == 0) {
			for (int i = 0; i < equBag.size(); i++) {
				byte[] temp = (byte[]) equBag.elementAt(i);
				// Equipment entries are removed one at a time whatever num is.
				if (id == temp[1]) {					
					equBag.removeElementAt(i);
					return;
				}
			}

		} else if(bagType == 2){
			for (int i = 0; i < fishBag.size(); i++) {
				byte[] temp = (byte[]) fishBag.elementAt(i);
				if (id == temp[1]) {					
					if (temp[0] > num) {
						byte numTmp = (byte) (temp[0] - num);
						fishBag.setElementAt(new byte[] { numTmp, id, bagType},i);
						return;
					} else {						
						num = num - temp[0];						
						fishBag.removeElementAt(i);
						i--;
						if(num==0){
							return;
						}
					}
				}
			}
		} else if(bagType == 3){
			for (int i = 0; i < taskItemBag.size(); i++) {
				byte[] temp = (byte[]) taskItemBag.elementAt(i);
				if (id == temp[1]) {					
					if (temp[0] > num) {
						byte numTmp = (byte) (temp[0] - num);
						taskItemBag.setElementAt(new byte[] { numTmp, id, bagType},i);
						return;
					} else {						
						num = num - temp[0];						
						taskItemBag.removeElementAt(i);
						i--;
						if(num==0){
							return;
						}
					}
				}
			}
		}
	}
	/*删除一个道具*/
	public void removeItemByIndex(int num, byte vaule,short index) {
		if (vaule == 1) {
			byte[] temp = (byte[]) itemBag.elementAt(index);
			byte numTmp = (byte) (temp[0] - num);
			itemBag.setElementAt(new byte[] { numTmp, temp[1],vaule}, index);
		} else if(vaule == 2){
			byte[] temp = (byte[]) fishBag.elementAt(index);
			byte numTmp = (byte) (temp[0] - num);
			fishBag.setElementAt(new byte[] { numTmp, temp[1],vaule}, index);
		}
	}
	/*移除道具*/
	public void removeSelectItem(int select, byte vaule) {
		if (vaule == 1) {
			itemBag.removeElementAt(select);
		} else if (vaule == 0) {
			equBag.removeElementAt(select);
		} else if(vaule == 2){
			fishBag.removeElementAt(select);
		}
	}
	public static void cleanData(int select, byte[][] data) {
		for (int i = 0; i < data[select].length; i++) {
			data[select][i] = -1;
		}
	}	
	public boolean canLevelUp_talent(Fighter fighter, byte id) {		
		// needTal 100 marks a talent with no prerequisite.
		if (tal[id].needTal != 100) {// 前置技能
			if (!checkNeedLevel(fighter,tal[id].needTal)) {
				MyGameCanvas.setInfo(new String[] {"前置技能未激活!" });
				return false;
			} else {
				return checkLevel_talent(fighter,id);
			}
		} else {// 基础技能
			return checkLevel_talent(fighter,id);
		}
	}

	boolean checkLevel_talent(Fighter fighter, byte id) {
		if (!checkRoleLevel(fighter,tal[id].needLevel)) {
			MyGameCanvas.setInfo(new String[] { "需要等级" + tal[id].needLevel + "级!" });
			return false;
		} else {
			if (checkTalentCurLevelMax(fighter, id)) {
				MyGameCanvas.setInfo(new String[] { "已达最高级别!" });
				return false;
			} else {
				return true;
			}
		}
	}

	boolean checkNeedLevel(Fighter fighter, byte id) {
		// The talent's position in this fighter type's index list is also its row in
		// talentPointGroup, where [0] is the current level and [1] the maximum.
		for (int i = 0; i < canvas.talentIndexArray[fighter.type].length; i++) {
			if (canvas.talentIndexArray[fighter.type][i] == id) {
				if (canvas.talentPointGroup[i][0] > 0) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	boolean checkRoleLevel(Fighter fighter, byte needLv) {
		if (fighter.level >= needLv) {
			return true;
		} else {
			return false;
		}
	}

	boolean checkTalentCurLevelMax(Fighter fighter, byte id) {
		for (int i = 0; i < canvas.talentIndexArray[fighter.type].length; i++) {
			if (canvas.talentIndexArray[fighter.type][i] == id) {
				if (canvas.talentPointGroup[i][0] == canvas.talentPointGroup[i][1]) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}
	/*装备解析字符串  */
	public static String getBasicInfo(int index) {
		String tmp = equip[index].level + "级使用,";
		if (equip[index].ass != 0) {
			tmp += (equip[index].ass > 0 ? "武+" : "武") + equip[index].ass + ",";
		}
		if (equip[index].def != 0) {
			tmp += (equip[index].def > 0 ? "防+" : "防") + equip[index].def + ",";
		}
		if (equip[index].mag != 0) {
			tmp += (equip[index].mag > 0 ? "灵+" : "灵") + equip[index].mag + ",";
		}
		if (equip[index].speed != 0) {
			tmp += (equip[index].speed > 0 ? "速+" : "速") + equip[index].speed + ",";
		}
		if (equip[index].luck != 0) {
			tmp += (equip[index].luck > 0 ? "运+" : "运") + equip[index].luck + ",";
		}
		// Drops the trailing comma; if no stat is nonzero this removes the comma after the level
		// text.
		tmp = tmp.substring(0, tmp.length() - 1);
		return tmp;
	}
	
	/**
	 * A value of 0 gives null, which string concatenation shows as "null".
	 */
	public static String getSpecialInfo(int type,int vaule){		
		if(vaule==0){
			return null;
		}
		switch(type){
		case 0:
			return "生命上限提高"+vaule+"%";
		case 1:
			return "内力上限提高"+vaule+"%";
		case 2:
			return "气力上限提高"+vaule+"点";
		case 3:
			return "连击率提高"+vaule+"%";
		case 4:
			return "反击率提高"+vaule+"%";
		case 5:
			return "吸血率提高"+vaule+"%";
		case 6:
			return "外功伤害减免"+vaule+"%";
		case 7:
			return "内力伤害减免"+vaule+"%";
		case 8:
			return "所有攻击提高"+vaule+"%";
		case 9:
			return "逃跑成功率提高"+vaule+"%";
		case 10:
			return "恢复药品效果提高"+vaule+"%";
		case 11:
			return "每回合恢复"+vaule+"%生命";
		case 12:
			return "每回合恢复"+vaule+"%内力";
		case 13:
			return "抵抗中毒几率提高"+vaule+"%";
		case 14:
			return "抵抗昏迷几率提高"+vaule+"%";
		case 15:
			return "施放技能时消耗降低"+vaule+"%";
			
		case 16:
			return "获取经验提高"+vaule+"%";
			
		case 17:
			return "产生气力时多获得"+vaule+"点";
			
		case 18:
			return "暴击几率提高"+vaule+"%";
			
		case 19:
			return "战斗中行动速度提高"+vaule+"%";
		}
		return null;
	}
	
	
	public static String getItemInfo(Item ite){
		String dec = "";
		dec  = getItemRange(ite)
				+getItemType(ite)
				+getItemVaule(ite);
		
		return dec;
	}
	
	static String getItemRange(Item ite){
		if(ite.type==5||ite.type==6){
			return "";
		}
		switch(ite.range){
		case 1:
			return "单体";
		case 3:
			return "群体";
		case 0:
			if(ite.type==8){
				return "一定时间内不会遇到敌人";
			}else{
				return "用于钓鱼";
			}			
		}
		return "";
	}
	
	static String getItemType(Item ite){
		switch(ite.type){
		case 0:
			return "恢复";
		case 1:
			return "恢复";
		case 2:
			return "恢复";
		case 3:
			return "解除中毒，昏迷状态";
		case 4:
			return "复活";
		case 5:
			return "";
		case 7:
			return "";
		case 6:
			return getSpecialInfo(ite.property1, ite.property2);
		}
		return "";
	}

	
	static String getItemVaule(Item ite){
		switch(ite.type){
		// With range 1 or 3 these cases return; any other range falls through to the next case.
		case 0:
			if(ite.range==1){
				return ite.property1+"%生命"
					+(ite.property2==0?"":"+"+ite.property2+"点生命");
			}else if(ite.range==3){
				return ite.property1+"%生命";
			}
		case 1:
			if(ite.range==1){
				return ite.property1+"%内力"
					+(ite.property2==0?"":"+"+ite.property2+"点内力");
			}else if(ite.range==3){
				return ite.property1+"%内力";
			}
		case 2:
			return ite.property1+"%生命和"+ite.property2+"%内力";
		case 3:
			return "";
		case 4:
			return ",并恢复"+ite.property1+"%生命";
		case 6:
			return "，用于装备附魔";
		case 5:
			return "永久增加"+getItemBasicPropertyInfo(ite.property1)+ite.property2+"点";
		}
		return "";
	}
	
	static String getItemBasicPropertyInfo(short pro){
		switch(pro){
		case 0:
			return "生命上限";
		case 1:
			return "内力上限";
		case 2:
			return "【武】";
		case 3:
			return "【灵】";
		}
		return "";
	}
	
	
	/*人物技能部分*/	
	public static String getTalentInfo(Talent talent,int level){
		
		int skillIndex = 0;
		String[] talproTmp = null;
		// The property list holds maxLevel equal groups of num values, and a level selects one
		// group, e.g. 12 values with maxLevel 3 give groups of 4, and level 1 starts at index 4.
		String[] tmp = Event.splitString(talent.property, ",");
		int num = tmp.length/talent.maxLevel;
		int index = num * level;
		String dec = "";
		//主动技能
		if(talent.type==0){
			String[] talpro = Event.splitString(talent.property, ",");	
			skillIndex = Event.sToi(talpro[0]);
			
			if(talpro.length>1){
					// For active talents the values are read from index+1 in pairs, leaving the
					// first value of each group unused here.
					for(int j=index+1;j<index+num;j+=2){
						dec += getTalInfo_zdjn(skillIndex, (byte)Event.sToi(tmp[j]), (short)Event.sToi(tmp[j+1]))+",";
					}
				return dec.substring(0, dec.length()-1);
			}else{
				return getSpeInfo_zdjn(sk[skillIndex]);				
			}					
			//特殊技能
		}else if(talent.type==1){
			Talent ta = tal[talent.needTal];
			talproTmp = Event.splitString(ta.property, ",");
			skillIndex = Event.sToi(talproTmp[0]);
						
					for(int j=index;j<index+num;j+=2){
							dec += getTalInfo_tsjn(skillIndex, (byte)Event.sToi(tmp[j]), (byte)Event.sToi(tmp[j+1]))+",";					
					}
				return dec.substring(0,dec.length()-1);
			}else{//被动技能
				// Passive talents read each group as (type, value) pairs for getSpecialInfo,
				// joined without separators.
				for(int j=index;j<index+num;j+=2){
					dec += getSpecialInfo(Event.sToi(tmp[j]), Event.sToi(tmp[j+1]));
				}				
				return dec;
			}		
	}
}
