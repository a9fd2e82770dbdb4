/*
 * Runs the game's menu logic on a canvas. It draws scrolling hint text and reads count, id and
 * type from the engine's bag vectors, whose entries are byte arrays of [count, id, type]. It
 * builds filtered lists of swappable equipment or oil, each with a matching list of bag positions.
 * It keeps a 24-slot talent grid with pending points until they are written back to a Fighter,
 * checks crafting ingredient totals, and stores notebook data in record 3 of a shared record
 * store. Each filtered list and talent array must be built by its create or init method before use
 * and is dropped by the matching clear method.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The index fields subTitleIndex, roleEquIndex, equReplaceIndex and rowIndex are the selection
 * state that key handling sets and the helper methods below read to choose a bag, an equipment
 * slot or a list row.
 */
public final class MyGameCanvas extends Canvas {
	/**
	 * Computed once when the class loads; it is used to centre text vertically inside 20-pixel
	 * rows.
	 */
	public static int strHeight = MyGameCanvas.FONT_SMALL.getHeight();
	GameEngine engine;
	String[] allInfo;
	/**
	 * Number of visible hint rows: 3 gives a 60-pixel clip starting at y 229, any other value
	 * gives a 40-pixel clip starting at y 249.
	 */
	byte infoRow;
	boolean isOil;
	static short curTask;
	byte subTitleIndex;
	byte roleEquIndex;
	byte equReplaceIndex; // 替换的装备index 0：脱
	byte rowIndex;
	/**
	 * Pixel offset subtracted from every hint row's y position.
	 */
	short allInfoInd; // 滚动偏移
	/**
	 * Frames left to wait before scrolling starts.
	 */
	byte allInfoCount = 20;
	/**
	 * Holds Integer bag positions in step with equipDataV or oilDataV, so element k of the
	 * filtered list came from bag index dataIndexV[k].
	 */
	Vector dataIndexV;
	Vector equipDataV;
	Vector oilDataV;
	byte[][] talentIndexArray; // 每个门派的天赋Id 为-1的表示没有天赋
	// 每个天赋的等级 0：当前等级 1：最大等级，-1为没有
	byte[][] talentPointGroup;
	// 准备练级天赋时待定的天赋点
	byte tmpPoint;
	/**
	 * Shared static handle; every access method opens it and closes it again rather than keeping
	 * it open.
	 */
	static RecordStore db;
	
	// 提示信息滚动
	private void drawAllInfo(Graphics g) {
      if (allInfo == null)
          return;
      // Any key press restarts the scroll from the top with the full 20-frame delay.
      if (keyPressed) {
          allInfoInd = 0;
          allInfoCount = 20;
      }
      int x = 10;
      int y = infoRow == 3 ? 229 : 249;
      g.setClip(x, y, 220, infoRow == 3 ? 60 : 40);
      g.setColor(0xc9ffff);
      if (allInfoCount > 0)
          allInfoCount--;
      // Scrolling only happens when there are more lines than visible rows. After the delay runs
      // out, the offset grows one pixel per call. Once it reaches length*20 it wraps to
      // -infoRow*20 so the text comes back in from below. For example, with 5 lines and 3 rows it
      // wraps at 100 to -60.
      if (allInfo.length > infoRow) {
          if (allInfoCount == 0) {
              if (++allInfoInd == allInfo.length * 20)
                  allInfoInd = (short) (infoRow * -20);
          }
      }

      for (int i = 0; i < allInfo.length; i++) {
          // 油类提示的最后一行，为ffff90
          if (i == (allInfo.length - 1) && isOil) {
              g.setColor(0xffff90);
              isOil = false;
          }
          // Row i is drawn at y + 10 - strHeight/2 + i*20 - offset, which centres the text in its
          // 20-pixel row.
          g.drawString(allInfo[i], x, y + 10 - strHeight / 2 + i
                  * 20 - allInfoInd, Graphics.TOP | Graphics.LEFT);
      }
      // The text is cleared after every draw, so it only shows on frames where it was set again
      // before drawing.
      allInfo = null;
  }
	
	// 获得任务数量
  private byte getTaskMaxNum(int ind) {
      byte tmp = 0;
      if (ind == 0) {
          tmp = (byte) (curTask + 1);
      } else if (ind == 1) {
          tmp=(byte) engine.subTaskBag.size();
      }
      return tmp;
  }
  
  /**
   * Maps bag tabs 0 to 3 onto the size of the matching engine bag; an unknown tab gives 0.
   */
  private short getNowItemMaxnum(int ind) {
      short maxNum = 0;
      if (ind == 0) {
          maxNum = (short) engine.itemBag.size();
      } else if (ind == 1) {
          maxNum = (short) engine.equBag.size();
      } else if (ind == 2) {
          maxNum = (short) engine.fishBag.size();
      } else if (ind == 3) {
          maxNum = (short) engine.taskItemBag.size();
      }
      maxNum = (short) Math.max(maxNum, 0);
      return maxNum;
  }

  /**
   * The bag is chosen by subTitleIndex, not by ind; ind is the entry position. Equipment entries
   * always report a count of 1.
   */
  private byte getItemNum(int ind) {
      byte tmp = 0; // 物品数量
      if (subTitleIndex == 0) {
          tmp = ((byte[]) engine.itemBag.elementAt(ind))[0];
      } else if (subTitleIndex == 1) {
          tmp = 1;
      } else if (subTitleIndex == 2) {
          tmp = ((byte[]) engine.fishBag.elementAt(ind))[0];
      } else if (subTitleIndex == 3) {
          tmp = ((byte[]) engine.taskItemBag.elementAt(ind))[0];
      }
      return tmp;
  }

  private byte getItemId(int ind) {
      byte tmp = 0;
      if (subTitleIndex == 0) {
          tmp = ((byte[]) engine.itemBag.elementAt(ind))[1];
      } else if (subTitleIndex == 1) {
          tmp = ((byte[]) engine.equBag.elementAt(ind))[1];
      } else if (subTitleIndex == 2) {
          tmp = ((byte[]) engine.fishBag.elementAt(ind))[1];
      } else if (subTitleIndex == 3) {
          tmp = ((byte[]) engine.taskItemBag.elementAt(ind))[1];
      }
      return tmp;
  }

  /**
   * Task items always report type 3 without reading the bag.
   */
  private byte getItemType(int ind) {
      byte tmp = 0; // 物品类型
      if (subTitleIndex == 0) {
          tmp = ((byte[]) engine.itemBag.elementAt(ind))[2];
      } else if (subTitleIndex == 1) {
          tmp = ((byte[]) engine.equBag.elementAt(ind))[2];
      } else if (subTitleIndex == 2) {
          tmp = ((byte[]) engine.fishBag.elementAt(ind))[2];
      } else if (subTitleIndex == 3) {
          return 3;
      }
      return tmp;
  }

  /**
   * Returns the highest option index, which is the option count minus one. Task items and empty
   * stacks give 0. For example, a type 1 item with useCondition 1 gets 3 options from
   * getSelection, so this returns 2.
   */
  private byte getIsmIndexMax(int ind) { // 获得可操作项
      if (subTitleIndex == 3)
          return 0;
      byte num = getItemNum(ind);
      byte id = getItemId(ind);
      byte type = getItemType(ind); // 物品类型

      if (num == 0)
          return 0;
      int selection = getSelection(type, id);
      return (byte) (selection - 1);
  }

	/**
	 * Types 0 and 2 return 2 without touching engine.item. Other types look up the item: type 6
	 * items get 2 options, items with useCondition 1 or 3 get 3, and all others get 2.
	 */
	int getSelection(byte type, byte id) {
      if (type == 0 || type == 2) {
          return 2;
      } else if (engine.item[id].type == 6) {
          return 2;
      } else if (engine.item[id].useCondition == 1
              || engine.item[id].useCondition == 3) {
          return 3;
      }
      return 2;
  }

	// 获得装备可操作项数量
  private byte getEquOptionMax(byte roleInd, byte roleEquInd) {
      Fighter r = engine.role[engine.roleTeam[roleInd]];
      byte id = r.itemData[roleEquInd][0];
      byte optionNum = (byte) (id != -1 && roleEquInd != 3 ? 2 : 1);
      return optionNum;
  }
  
  /**
   * equReplaceIndex 0 means take off the equipped item. Any other value is a 1-based row of
   * equipDataV and dataIndexV.
   */
  private void equipmentReplaceV(Fighter r) {
      if (equReplaceIndex == 0) {
          if (r.itemData[roleEquIndex][0] == -1)
              return;
          // The equipped item goes back into the bag before its slot is cleared, and then the list
          // is rebuilt because the bag has changed.
          engine.addItem(r.itemData[roleEquIndex][1],
                  r.itemData[roleEquIndex][0], (byte) 0);
          engine.cleanData(roleEquIndex, r.itemData);
          createEuqipmentDataV(getReplaceEquTypeV());
      } else {
          // equBagInd is read from dataIndexV before any bag change, and it is the position passed
          // to removeSelectItem below.
          byte[] tmp = ((byte[]) equipDataV.elementAt(equReplaceIndex - 1));
          int equBagInd = ((Integer) dataIndexV.elementAt(equReplaceIndex - 1))
                  .intValue();
          int equLevel = engine.equip[tmp[1]].level;
          if (equLevel <= r.level) {
              if (r.itemData[roleEquIndex][0] == -1) {
                  engine.removeSelectItem(equBagInd, (byte) 0);
                  dataIndexV.removeElementAt(equReplaceIndex - 1);
                  // The slot takes the bag entry's id into [0] and the entry's first byte into
                  // [1].
                  r.itemData[roleEquIndex][0] = tmp[1];
                  r.itemData[roleEquIndex][1] = tmp[0];
              } else {
                  // For an occupied slot, the old item is added back to the bag first, then the
                  // slot is overwritten and the chosen entry is removed.
                  engine.addItem(r.itemData[roleEquIndex][1],
                          r.itemData[roleEquIndex][0], (byte) 0);
                  r.itemData[roleEquIndex][0] = tmp[1];
                  r.itemData[roleEquIndex][1] = tmp[0];
                  engine.removeSelectItem(equBagInd, (byte) 0);
                  dataIndexV.removeElementAt(equReplaceIndex - 1);
              }
              createEuqipmentDataV(getReplaceEquTypeV());
          } else {
              // When the equipment level is above the fighter's level, nothing changes except this
              // message.
              setInfo(new String[] { "等级不够" });
          }
      }
      // Stats are recalculated in every branch, including the level failure.
      r.updateRoleProperty();
  }

	/**
	 * Keeps the selection and visible row inside the list after it shrinks. A selection past the
	 * last entry steps back one; for example, size 4 with selection 5 becomes 4, and with fewer
	 * than 3 entries the row also moves up. Otherwise rowIndex moves down by one, capped at 3,
	 * when the stated condition holds.
	 */
	private void oneEquClearProcess() {
      if (equReplaceIndex > equipDataV.size()) {
          equReplaceIndex--;
          if (equipDataV.size() < 3) {
              rowIndex--;
          }
      } else if (equReplaceIndex <= equipDataV.size()
              && equReplaceIndex > rowIndex
              && (equReplaceIndex - rowIndex + 3) > equipDataV.size()) {

          rowIndex = (byte) Math.min(rowIndex + 1, 3);
      }
  }

  // 获得可替换的装备type
  private byte[] getReplaceEquTypeV() {
      // The role type picks a row of GameData.roleEquipType and the slot picks the list of
      // equipment types that the slot accepts.
      byte type = engine.role[engine.roleTeam[engine.roleIndex]].type; // 角色类型
      
      return GameData.roleEquipType[type][roleEquIndex];
  }
  
  // 生产装备更换的背包数据
  private void createEuqipmentDataV(byte[] type) {
      equipDataV = new Vector();
      dataIndexV = new Vector();
      for (int i = 0; i < engine.equBag.size(); i++) {
          byte[] tmp = ((byte[]) engine.equBag.elementAt(i));
          // 可更换的装备
          if (checkEquTypeV(type, engine.equip[tmp[1]].type)) {
              equipDataV.addElement(tmp);
              dataIndexV.addElement(new Integer(i));
          }
      }
  }

  // 判断装备是否可换,还需要判断等级
  private boolean checkEquTypeV(byte[] equType, byte type) {
      for (int i = 0; i < equType.length; i++) {
          if (type == equType[i])
              return true;
      }
      return false;
  }

  void replaceEquDataClear() {
      equipDataV = null;
      dataIndexV = null;
  }
  
  // 油表处理
  private void createOilDataV() {
      oilDataV = new Vector();
      dataIndexV = new Vector();
      for (int i = 0; i < engine.itemBag.size(); i++) {
          byte[] tmp = ((byte[]) engine.itemBag.elementAt(i));
          // 油类物品
          if (engine.item[tmp[1]].type == 6) {
              oilDataV.addElement(tmp);
              dataIndexV.addElement(new Integer(i));
          }
      }
  }

  void oilDataClear() {
      oilDataV = null;
      dataIndexV = null;
  }
  
  /**
   * equReplaceInd is a 0-based position in oilDataV. The oil id goes into the slot's [1]. Then one
   * unit is used: a stack larger than 1 loses one through removeItemByIndex, and a stack of 1 is
   * removed whole.
   */
  private void useOil(Fighter f, byte equReplaceInd) {
      byte[] tmp = ((byte[]) oilDataV.elementAt(equReplaceInd));
      if (engine.item[tmp[1]].type != 6)
          return;
      short itemInd = ((Integer) dataIndexV.elementAt(equReplaceInd))
              .shortValue();
      byte OilId = tmp[1];
      f.itemData[roleEquIndex][1] = OilId;
      if (tmp[0] > 1) {
      	engine.removeItemByIndex(1, (byte) 1, itemInd);
      } else if (tmp[0] == 1) {
          engine.removeSelectItem(itemInd, (byte) 1);
      }
      f.updateRoleProperty();
  }
  
  /**
   * Moves a cursor over the 24-slot grid while skipping -1 slots. Codes -1/KEY_NUM2 and
   * -2/KEY_NUM8 step by 1, and -3/KEY_NUM4 and -4/KEY_NUM6 step by 4. If no filled slot lies in
   * that direction, the old index is kept. For example, with roleType 0 at slot 2, stepping by -1
   * skips empty slot 1 and lands on 0.
   */
  byte setSkillIndex(int keyCode, byte roleType, byte skillInd) {
	  byte sInd = skillInd;
      switch (keyCode) {
          case -1:
          case Canvas.KEY_NUM2:
              do {
                  sInd--;
              } while (sInd >= 0 && talentIndexArray[roleType][sInd] == -1);
              if (sInd == -1) // 更新到数上
                  sInd = skillInd;
              break;
          case -2:
          case Canvas.KEY_NUM8:
              do {
                  sInd++;

              } while (sInd < 24 && talentIndexArray[roleType][sInd] == -1);

              if (sInd == 24) // 更新到数上
                  sInd = skillInd;
              break;
          case -3:
          case Canvas.KEY_NUM4:
              do {
                  sInd -= 4;

              } while (sInd >= 0 && talentIndexArray[roleType][sInd] == -1);
              if (sInd < 0)
                  sInd = skillInd;
              break;
          case -4:
          case Canvas.KEY_NUM6:
              do {

                  sInd +=  4;

              } while (sInd < 24 && talentIndexArray[roleType][sInd] == -1);
              if (sInd >= 24) {
                  sInd = skillInd;
              }
              
              break;
      }
      
      return sInd;
	    
  }

  // 初始化天赋
  void initTalentData() {
      initTalentIndexArray();
      initTalentPointGroup(engine.role[engine.roleTeam[engine.roleIndex]]);
  }

  // 初始化天赋对应的天赋数值
  void initTalentIndexArray() {
      // One row per Fighter.type (0 to 3), with 24 talent ids per row and -1 marking an empty
      // slot; the last 8 ids are the same in every row.
      talentIndexArray = new byte[][] {
              { 0, -1, 3, 5, 1, 2, 4, -1, 7, 9, 11, 13, 8, 10, 12, 6, 52, 54,
                      56, 58, 53, 55, 57, 59 },
              { 14, 16, 18, 19, 15, 17, -1, -1, 20, 22, 24, -1, 21, 23, 25, -1,
                      52, 54, 56, 58, 53, 55, 57, 59 },
              { 26, -1, 29, 31, 27, 28, 30, -1, 32, 34, 36, 38, 33, 35, 37, -1,
                      52, 54, 56, 58, 53, 55, 57, 59 },
              { 40, -1, 43, 45, 41, 42, 39, -1, 46, 48, 50, 44, 47, 49, 51, -1,
                      52, 54, 56, 58, 53, 55, 57, 59 },

      };
  }

  void talentIndexArrayClear() {
      talentIndexArray = null;
  }

  // 根据当前天赋初始化天赋点
  // 天赋点 0级天赋，1级最大天赋
  void initTalentPointGroup(Fighter r) {
      // For each slot, [0] is the fighter's current level and [1] is the max level from
      // engine.tal; both are -1 for empty slots.
      talentPointGroup = new byte[24][2];
      for (int i = 0; i < 24; i++) {
          byte talId = talentIndexArray[r.type][i];
          talentPointGroup[i][0] = (talId == -1 ? -1 : getCurLevelByTalId(r,
                  talId));
          talentPointGroup[i][1] = (talId == -1 ? -1 : engine.tal[talId].maxLevel);
      }
      // The pending point count starts at 0 whenever the grid is rebuilt.
      tmpPoint = 0;
  }

  // 根据天赋Id获得天赋等级
  byte getCurLevelByTalId(Fighter r, int talId) {
      byte curLevel = 0;
      for (int i = 0; r.talentData != null && i < r.talentData.length; i++) {
          if (r.talentData[i][0] == talId) {
              curLevel = r.talentData[i][1];
          }
      }
      return curLevel;
  }

  void talentPointGroupClear() {
      talentPointGroup = null;
  }
  
  /**
   * 增加天赋点
   */
  void setTalentPoint(byte ind) {
      // The level stops at maxLevel, but both point counters move by one on every call.
      byte curLevel = talentPointGroup[ind][0];
      byte maxLevel = talentPointGroup[ind][1];
      talentPointGroup[ind][0] = (byte) Math.min(curLevel + 1, maxLevel);
      tmpPoint++;
      engine.talentPoint--;
      
  }

  void talentReset() {
      // Refunds the pending points and rebuilds the grid from the fighter's saved talentData,
      // which discards the pending levels.
      engine.talentPoint += tmpPoint;
      initTalentPointGroup(engine.role[engine.roleTeam[engine.roleIndex]]);
  }

  // 天赋升级
  void talentLevelUp(byte roleInd) {
      if (tmpPoint == 0)
          return;
      Fighter r = engine.role[engine.roleTeam[roleInd]];
      int newTalLen = getNewTalDataLen_ZDJN(r) - getOldTalDataLen_ZDJN(r);
      if (newTalLen != 0) {
          String[] info = new String[newTalLen];
          byte num = 0;
          byte[][] talData = getTalData(r); // 当前武将天赋数据
          for (int i = 0; i < talData.length; i++) {
              if (engine.tal[talData[i][0]].type == 0
                      && isNewTal(r, talData[i][0])) {
                  info[num] = "学会#B" + engine.tal[talData[i][0]].name;
                  engine.getSkill(r, getSkillByTalentId(talData[i][0]));
                  num++;
              }
          }
          setInfo(info);
      }
      // talentData is replaced only after the isNewTal checks, because those checks must compare
      // against the old data. Rebuilding the grid afterwards sets tmpPoint back to 0, so the
      // points stay spent.
      r.talentData = getTalData(r);
      r.updateRoleProperty();
      r.updataRoleSkillByTalent();
      initTalentData();
  }

  // 获得当前武将天赋数据
  byte[][] getTalData(Fighter r) {
      byte[][] tmp = null;
      byte count = 0;
      for (int i = 0; i < talentPointGroup.length; i++) {
          if (talentPointGroup[i][0] > 0) {
              count++;
          }
      }
      tmp = new byte[count][2];
      byte num = 0;
      for (int i = 0; i < talentPointGroup.length; i++) {
          if (talentPointGroup[i][0] > 0) {
              tmp[num][0] = talentIndexArray[r.type][i];
              tmp[num][1] = talentPointGroup[i][0];
              num++;
          }
      }
      return tmp;
  }

  // 获得新的主动技能天赋数量
  byte getNewTalDataLen_ZDJN(Fighter r) {
      byte[][] talD = getTalData(r);
      byte num = 0;
      for (int i = 0; i < talD.length; i++) {
          if (engine.tal[talD[i][0]].type == 0)
              num++;
      }
      return num;
  }
  
  // 获得原来的主动技能天赋长度
  byte getOldTalDataLen_ZDJN(Fighter r) {
      byte num = 0;
      for (int i = 0; r.talentData != null && i < r.talentData.length; i++) {
          if (engine.tal[r.talentData[i][0]].type == 0)
              num++;
      }
      return num;
  }

  // 是否为新的天赋
  boolean isNewTal(Fighter r, byte newTalId) {
      for (int i = 0; r.talentData != null && i < r.talentData.length; i++) {
          if (r.talentData[i][0] == newTalId) {
              return false;
          }
      }
      return true;
  }

  // 获得天赋对应的技能Id
  byte getSkillByTalentId(byte talId) {
      // The talent's property string is comma-separated, and its first field is parsed as the
      // skill id.
      String[] params = Event.getParams(engine.tal[talId].property, ",");
      return (byte) Event.sToi(params[0]);
  }
  
	// 获得配方数量
  private byte getBookNum(int ind) {
      byte tmp = 0;
      if (ind == 0) {
          tmp = (byte) engine.foodBookBag.size();
      } else if (ind == 1) {
          tmp = (byte) engine.itemBookBag.size();
      }
      return tmp;
  }
  
  // 合成检测
  public boolean canMix(byte subInd, byte ind, int num) {
      byte itemId = 0;
      if (subInd == 0)
          itemId = ((Integer) engine.foodBookBag.elementAt(ind)).byteValue();
      if (subInd == 1)
          itemId = ((Integer) engine.itemBookBag.elementAt(ind)).byteValue();
      return checkCanMixItem(itemId, num);
  }

  public boolean nobook(byte subInd, byte ind) {
      if (subInd == 0 && engine.foodBookBag.isEmpty())
          return true;
      if (subInd == 1 && engine.itemBookBag.isEmpty())
          return true;
      return false;
  }

  /**
   * Each rawGroup row is [ingredient id, amount per unit]. For example, 2 per unit with mixNum 3
   * needs at least 6 across all stacks.
   */
  private boolean checkCanMixItem(byte itemId, int mixNum) {
      byte[][] tmp = engine.item[itemId].rawGroup;
      for (int i = 0; i < tmp.length; i++) {
          byte fishId = tmp[i][0];
          byte oneFishNum = tmp[i][1];
          if (oneFishNum * mixNum > getAllNumbyFishId(fishId))
              return false;
      }
      return true;
  }

  // 根据鱼种类获得所有鱼种类数量
  short getAllNumbyFishId(byte fishId) {
      short num = 0;
      for (int i = 0; i < engine.fishBag.size(); i++) {
          byte[] fbag = ((byte[]) engine.fishBag.elementAt(i));
          if (fbag[1] == fishId) {
              num += fbag[0];
          }
      }
      return num;
  }

  // 检查单个原料数量是否足够
  boolean checkOneRawEnough(byte fishId, int needNum) {
      if (needNum > getAllNumbyFishId(fishId))
          return false;
      return true;
  }

  // 合成额外增加的数量
  int getMixExtra(int num) {
      byte base = 1;
      switch (engine.mixLevel) {
          default:
              return 0;
          case 2:
              base = 5;
              break;
          case 3:
              base = 4;
              break;
          case 4:
              base = 3;
              break;
          case 5:
              base = 2;
              break;
      }
      return (num / base);
  }
  
  /**
   * Deletes the whole store, including the two first records and the notebook record.
   */
  public void delDB() {
      try {
          RecordStore.deleteRecordStore("sg_thcs");
      } catch (Exception e) {
    	e.printStackTrace();
      }
  }
  
  private static void openDB() {
      try {
            db = RecordStore.openRecordStore("sg_thcs", true);
      } catch (Exception e) {
    	  e.printStackTrace();
      }
  }
  
  private static void closeDB() {
      try {
          db.closeRecordStore();
      } catch (Exception e) {
    	  e.printStackTrace();
      }
  }

  /**
   * When the store is empty, it adds two 4-byte zero records (ids 1 and 2) and then the notebook
   * data as record 3. If records already exist, it returns early and the close call is not
   * reached.
   */
  public void initDB() {
      openDB();
      try {

          if (db.getNumRecords() >= 1) {
              return;
          }
          
          byte[] data = { 0, 0, 0, 0 };
          db.addRecord(data, 0, data.length);
          db.addRecord(data, 0, data.length);
          // 第3条记录：记事本数据
         db.addRecord(MyMessage.PPData, 0, MyMessage.PPData.length);
          db.closeRecordStore();
      } catch (Exception e) {
      }
  }
  
  // 读记事本相关数据
  public void readSmsDB() {
      openDB();
      try {
          ByteArrayInputStream byteInput = new ByteArrayInputStream(db
                  .getRecord(3));
          DataInputStream dataInput = new DataInputStream(byteInput);
          dataInput.read(MyMessage.PPData);
          dataInput.close();
      } catch (InvalidRecordIDException e) {
          try {
              db.addRecord(MyMessage.PPData, 0, MyMessage.PPData.length);
          } catch (RecordStoreException e1) {
               System.out.println("readSmsDB addRecord error!");
          }
      } catch (Exception e) {
      } finally {
          closeDB();
      }

  }

  // 写记事本相关数据
  public static void writeSmsDB() {
      openDB();
       ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      try {
          dos.write(MyMessage.PPData);
          byte[] data = baos.toByteArray();
          db.setRecord(3, data, 0, data.length);
          baos.close();
          dos.close();
      } catch (InvalidRecordIDException e) {
          try {
              db.addRecord(MyMessage.PPData, 0, MyMessage.PPData.length);
          } catch (RecordStoreException e1) {
               System.out.println("writeSmsDB addRecord error!");
          }
      } catch (Exception e) {
      } finally {
          closeDB();
      }
  }
  // 存档管理
  static byte RECORDMAX = 2;
  /**
   * Each slot has 4 bytes; the team and level rows are left null here.
   */
  static byte[][] save = new byte[RECORDMAX][4]; // 存档信息
  static byte[][] saveTeam = new byte[RECORDMAX][]; // 存档队伍人员信息
  static byte[][] saveLevel = new byte[RECORDMAX][]; // 存档角色等级信息
  
  Calendar cal;

  byte writeIndex;
  byte[][] writeVec;

  // 按键是否被按下
  static boolean keyPressed;

}
