import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

public final class GameEngine {
    MyGameCanvas canvas;
    static Battle battle;

    public static Equipment[] equip;
    public static Item[] item;

    static GameSprite[] sprite;
    public static byte spriteIndex;



    public static boolean gameFinish = false;




    public static int money;



    public static Vector itemBag = new Vector();;
    public static Vector equBag = new Vector();
    public static Vector fishBag = new Vector();
    public static Vector taskItemBag = new Vector();

    public static Fighter[] role;

    public static byte[] roleTeam = {0, 1};


    byte count;
    int s;
    boolean onfocus;
    short[][] drugPos;
    boolean isAuto_mg, isTimeOut;
    byte showNum_mg;
    byte[] memoryNum;
    byte numInd;

    byte mgIndex;

    String str_mg;
    public static boolean isSuccess;
    byte showTime_mg;
    short totalTime;

    public void initMemoryGame(int gameLevel) {
        // showNum_mg must be assigned first, because getMemoryNum reads it.
        showNum_mg = getShowNum(gameLevel);
        memoryNum = getMemoryNum(gameLevel);

        numInd = 0;
        mgIndex = 0;
        onfocus = false;

        initCanLevelUpData_mg(gameLevel);
        isAuto_mg = true;
        str_mg = "";
        isTimeOut = false;
        isSuccess = false;
    }

    byte getShowNum(int gL) {
        switch (gL) {
            case 1:
                return 4;
            case 2:
                return 6;
            default:
                return 8;
        }
    }

    byte[] getMemoryNum(int gL) {
        // Sequence length grows with level: 3 for L1, 5 for L2, 8 for L3. drugPos is sized to
        // match so drawDrug can index it by numInd.
        int len = gL * 2 + (gL <= 2 ? 1 : 2);
        byte[] tmp = new byte[len];
        drugPos = new short[len][2];
        for (int i = 0; i < len; i++) {
            // Picks only from 0 to showNum_mg - 2, assuming nextInt(n) excludes n. The last shown
            // slot is therefore never a target, and showNum_mg must be set before this call.
            tmp[i] = (byte) nextInt(showNum_mg - 1);
            drugPos[i][0] = (short) (110 + nextInt(15));
            drugPos[i][1] = (short) (150 + nextInt(i % 3 == 2 ? 5 : 15));
        }
        return tmp;
    }

    public void initCanLevelUpData_mg(int gL) {
        if (gL == 1) {
            showTime_mg = 50;
        } else if (gL == 5) {
            showTime_mg = 30;
        } else {
            showTime_mg = 40;
        }
        if (gL < 2) {
            totalTime = 450;
        } else {
            // Level 1 gets 450 ticks, and each further level adds 100. Level 3 gets 650.
            totalTime = (short) ((gL - 1) * 100 + 450);
        }
    }

    public void drawMemeryGame(int x, int y, int dl) {
        drawMemoryGamePanel(x, y, dl);
        if (isAuto_mg) {
            canvas.canPress = false;
            onfocus = true;
            // During the demo phase the highlighted slot follows the sequence. Input stays blocked
            // until the demo ends.
            mgIndex = memoryNum[numInd];
        }

        if (!isTimeOut) {
            if (!canvas.canPress) {
                count++;
                // The highlight shows for the first half of showTime_mg ticks. The cue then blanks
                // until the full period ends.
                if (count >= showTime_mg / 2) {
                    onfocus = false;
                }
                if (count == showTime_mg) {
                    count = 0;
                    canvas.canPress = true;
                    numInd++;

                    // After the last shown item the player phase begins. numInd resets so it
                    // indexes the answer the player must pick next.
                    if (isAuto_mg && numInd > memoryNum.length - 1) {
                        isAuto_mg = false;

                        numInd = 0;
                        mgIndex = 0;
                    }
                }
            }

            // The time limit runs only in the player phase. It shares MyGameCanvas.index as its
            // counter, so drawExpLine shows totalTime minus that value.
            if (!isAuto_mg && (++MyGameCanvas.index) >= totalTime) {
                memoryTimeout("时间耗尽");
                isSuccess = false;
            }
        } else {
            // Once timed out, the game switches to state 56 one time only and then stays there.
            if (MyGameCanvas.gameStatus != 56) {
                MyGameCanvas.setST((byte) 56);
            }
        }

    }

    void drawMemoryGamePanel(int x, int y, int dl) {
        drawColorScreenBG(0, dl);

        Tools.addImage(270, x, y, 20, (byte) 0, dl);
        Tools.addImage(270, x + 120, y, 20, (byte) 1, dl);

        for (int i = 0; i < showNum_mg; i++) {
            Tools.addImage(193, x + 14 + i % 4 * 54, y + (15 + (i < 4 ? 0 : 55)), (onfocus && mgIndex == i) ? 0 : 50, 0, 50, 50, 20, (byte) 0, dl);
            Tools.addImage(196, x + 19 + i % 4 * 54, y + 20 + (i < 4 ? 0 : 55), 0, i * 16, 40, 16, 20, (byte) 0, dl);
            if (!isAuto_mg && i == mgIndex) {
                Tools.addImage(195, x + 12 + i % 4 * 54, y + (13 + (i < 4 ? 0 : 55)), 20, (byte) 0, dl);
            }
        }
        Tools.addImage(194, x + 65, y + 207, 36, (byte) 0, dl);

        drawDrug(x, y, dl);
        int expValue = isTimeOut ? 0 : totalTime - MyGameCanvas.index;
        canvas.drawExpLine(x + 43, y + 213, expValue, totalTime, dl);

        canvas.drawBar((short) 257, canvas.barData, x + 2, y + 227, 236, 66, 0x426b74, dl, false);

        drawMemoryInfo(x + 10, y + 230, dl);
    }


    void drawDrug(int x, int y, int dl) {
        if (isAuto_mg) {
            return;
        }
        byte[][] drugClip = {{30, 15, 12, 11}, {26, 00, 16, 14}, {0, 00, 26, 26}};
        // Draws one herb per correct answer already given. Entry 0 is the largest clip and is
        // shifted up-left by 8 pixels.
        for (int i = 0; i < numInd; i++) {
            Tools.addImage(133, x + drugPos[i][0] + (i % 3 == 0 ? -8 : 0), y + drugPos[i][1] + (i % 3 == 0 ? -8 : 0), drugClip[i % 3], 20, (byte) 0, dl);
        }
    }

    void drawMemoryInfo(int x, int y, int dl) {
        String[] info_mg = {"桃仁", "甘草", "大黄", "广白", "山香", "川柏", "山姜", "人参"};
        String[] info = null;
        if (!isTimeOut) {
            // The text index comes from memoryNum or mgIndex, both of which stay below 8, so
            // info_mg is never overrun.
            info = MyGameCanvas.changeString(info_mg[isAuto_mg ? memoryNum[numInd] : mgIndex], 11);
        } else {
            info = MyGameCanvas.changeString(str_mg == null ? "" : str_mg, 11);
        }

        for (int i = 0; info != null && i < info.length; i++) {
            Tools.addString((byte) 4, info[i], x, y + 10 + MyGameCanvas.strHeight / 2 + i * 20, 36, 0xc5fffc, dl);
        }
    }


    void memoryTimeout(String str) {
        canvas.canPress = false;
        str_mg = str;
        isTimeOut = true;
    }

    public void mgCtrl(int keyCode) {
        if (isAuto_mg) {
            return;
        }
        if (isTimeOut) {
            return;
        }
        switch (keyCode) {
            case -5:
            case 53:
                if (canvas.canPress) {
                    onfocus = true;
                    // A wrong pick ends the game immediately. The last correct pick ends it with
                    // success, and the index advance happens later in drawMemeryGame.
                    if (memoryNum[numInd] != mgIndex) {
                        memoryTimeout("拿错药材了！");
                        isSuccess = false;
                        return;
                    }
                    if (numInd == memoryNum.length - 1) {
                        memoryTimeout("全部正确！");
                        isSuccess = true;
                        return;
                    }
                    // Blocks input and restarts the shown-time timer. Its completion in
                    // drawMemeryGame advances numInd.
                    canvas.canPress = false;
                }

                break;
            case -4:
            case 54:   mgIndex = (byte) (mgIndex == showNum_mg - 1 ? showNum_mg - 1 : mgIndex + 1);
                 break;
            case -3:
            case 52:
                mgIndex = (byte) (mgIndex == 0 ? 0 : --mgIndex);
                break;
            case -2:
            case 56:
                // The grid is two rows of four. Moving down or up only shifts by 4 when the target
                // slot exists.
                mgIndex = (byte) (mgIndex + 4 <= showNum_mg - 1 ? mgIndex + 4 : mgIndex);
                break;
            case -1:
            case 50:
                mgIndex = (byte) (mgIndex <= 3 ? mgIndex : mgIndex - 4);
                break;
        }
    }

    void clearMemoryGame() {
        memoryNum = null;
        mgIndex = 0;
        numInd = 0;
        count = 0;
        onfocus = false;
        canvas.canPress = false;
        drugPos = null;
        str_mg = null;
    }

    void drawNum_mixg(int x, int y, int num1, int num2, int dl) {
        Tools.addImage(197, x - 5, y, 100, 0, 10, 10, 36, (byte) 0, dl);
        Tools.drawnum(num1, 197, 0, x - 15, y, 10, 10, 0, 1, dl);
        Tools.drawnum(num2, 197, 0, x + 5, y, 10, 10, 0, 3, dl);
    }



    public void drawMixGameOver(int x, int y, int dl) {
        drawResultImg(x + 240 / 2, y + (320 - 36) / 2, isSuccess ? 0 : 1, dl);
        MyGameCanvas.index++;
    }

    public static void stopCurSprite() {
        // Stops a sprite only while it is in state -2, and resets its frame index.
        if (sprite[spriteIndex].curStates == -2) {
            sprite[spriteIndex].setStates(-1);
            sprite[spriteIndex].index = 0;
        }
    }

    public static void setGameFinish() {
        Battle.fujie = 6;
        MyGameCanvas.setST((byte) 14);
        gameFinish = true;
    }

    public static void getMoney(int num) {
        money += num;
        // Money never goes negative. The message still reports the full requested change.
        money = Math.max(0, money);
        MyGameCanvas.ToAside(new String[] {(num >= 0 ? "得到" : "失去") + "#B" + Math.abs(num) + "#A钱"});
    }



    public static void getFish_jb(int id, int num) {
        addItem(num, (byte) id, (byte) 2);
        MyGameCanvas.ToAside(new String[] {"得到#B" + GameData.rawName[id] + "#AX" + num});
    }

    public static void delFish_jb(int id, int num) {
        removeItem(num, (byte) id, (byte) 2);
        MyGameCanvas.ToAside(new String[] {"失去#B" + GameData.rawName[id] + "#AX" + num});
    }
    public static boolean checkRaw_jb(int id, int num) {
        int count = 0;
        for (int i = 0; i < fishBag.size(); i++) {
            byte[] tmp = (byte[]) fishBag.elementAt(i);
            // Each bag entry is {count, id}. Stacks with the same id are summed.
            if (tmp[1] == id) {
                count += tmp[0];
            }
        }
        return count >= num;
    }





    public static void getEqu_jb(int id, int num) {
        for (int i = 0; i < num; i++) {
             addItem(-1, (byte) id, (byte) 0);
        }
        // The message names the equipment without a quantity, whatever num is.
        MyGameCanvas.ToAside(new String[] {"得到#B" + equip[id].name});
    }

    public static void delEqu_jb(int id, int num) {
        for (int i = 0; i < num; i++) {
            removeItem(-1, (byte) id, (byte) 0);
        }
        MyGameCanvas.ToAside(new String[] {"失去#B" + equip[id].name});
    }

    public static boolean checkEqu_jb(int id, int num) {
        int count = 0;
        for (int i = 0; i < equBag.size(); i++) {
            byte[] tmp = (byte[]) equBag.elementAt(i);
            // Equipment entries are counted one per element rather than by tmp[0], since addItem
            // is called with -1 for each piece.
            if (tmp[1] == id) {
                count++;
            }
        }
        return count >= num;
    }

    public static void getItem_jb(int id, int num) {
        addItem(num, (byte) id, (byte) 1);
        MyGameCanvas.ToAside(new String[] {"得到#B" + item[id].name + "#AX" + num});
    }

    public static void delItem_jb(int id, int num) {
        removeItem(num, (byte) id, (byte) 1);
        MyGameCanvas.ToAside(new String[] {"失去#B" + item[id].name + "#AX" + num});
    }
    public static boolean checkItem_jb(int id, int num) {
        int count = 0;
        for (int i = 0; i < itemBag.size(); i++) {
            byte[] tmp = (byte[]) itemBag.elementAt(i);
            if (tmp[1] == id) {
                count += tmp[0];
            }
        }
        return count >= num;
    }




    public static void getTaskItem_jb(int id, int num) {
        addItem(num, (byte) id, (byte) 3);
        MyGameCanvas.ToAside(new String[] {"得到#C" + MyGameCanvas.taskItem[id]});
    }
    public static void delTaskItem_jb(int id, int num) {
        removeItem(num, (byte) id, (byte) 3);
        MyGameCanvas.ToAside(new String[] {"失去#C" + MyGameCanvas.taskItem[id]});
    }
    public static boolean checkTaskItem_jb(int id, int num) {
        int count = 0;
        for (int i = 0; i < taskItemBag.size(); i++) {
            byte[] tmp = (byte[]) taskItemBag.elementAt(i);
            if (tmp[1] == id) {
                count += tmp[0];
            }
        }
        return count >= num;
    }


    public static boolean checkMoney_jb(int num) {
        return money >= num;
    }

    public static void addFoodBook(int id) {
        foodBookBag.addElement(new Integer(id));
        MyGameCanvas.ToAside(new String[] {"学会食谱:#B" + item[id].name + ""});
    }
    public static Vector foodBookBag = new Vector();
    public static void addItemBook(int id) {
        itemBookBag.addElement(new Integer(id));
        MyGameCanvas.ToAside(new String[] {"学会配方:#B" + item[id].name + ""});
    }
    public static Vector itemBookBag = new Vector();

    public static short talentPoint = 9999;

    public static void getTalPoint(int num, byte st) {
        talentPoint += num;
        if (num > 0) {
            MyGameCanvas.strTP = "获得技能点" + num;
            MyGameCanvas.stateTP = st;
            MyGameCanvas.showTP = true;
        }
    }

    public static Vector subTaskBag = new Vector();
    public static void addSubTask(int id) {
        subTaskBag.addElement(new Integer(id));
    }

    public static void removeSubTask(int id) {
        for (int i = 0; i < subTaskBag.size(); i++) {
            // The id is compared as a byte, so ids above 127 wrap around. The completed-count
            // rises even when no task matched.
            byte stid = ((Integer) subTaskBag.elementAt(i)).byteValue();
            if (stid == id) {
                subTaskBag.removeElementAt(i);
                break;
            }
        }
        subTaskOverNum();
    }

    public static void subTaskOverNum() {
        MyGameCanvas.subTaskOverNum++;
    }

    public static boolean checkTeam(int id) {
        for (int i = 0; i < roleTeam.length; i++) {
            if (roleTeam[i] == id) {
                return true;
            }
        }
        return false;
    }

    static void setMaxMotives(byte[] team) {
        for (int i = 0; i < team.length; i++) {
            role[team[i]].maxMotives();
        }
    }

    /**
     * Returns a new array one longer than str. A null str yields a one-element array.
     */
    public static String[] addString(String[] str, String newStr) {
        String[] temp = str;
        if (temp == null) {
            temp = new String[1];
            temp[0] = newStr;
        } else {
            temp = new String[str.length + 1];
            for (int i = 0; i < temp.length; i++) {
                if (i < str.length) {
                    temp[i] = str[i];
                } else {
                    temp[i] = newStr;
                }
            }
        }
        return temp;
    }

    static int getNormalEnemyHP(int lv) {
        // Each row: first level, last level, base HP, HP step per level
        short[][] normalEnemyHP = {
            {1, 7, 100, 40}, {8, 17, 390, 50}, {18, 27, 895, 55},
            {28, 37, 1470, 70}, {38, 47, 2190, 90}, {48, 57, 3125, 125}, {58, 77, 4450, 200},};
        int index = 0;
        for (int i = 0; i < normalEnemyHP.length; i++) {
            if (lv >= normalEnemyHP[i][0] && lv <= normalEnemyHP[i][1]) {
                index = i;
                break;
            }
        }
        // Falls back to row 0 when no row contains lv, for example above 77 or below 1. The HP is
        // then computed from row 0's base with an offset of lv - 1.
        return Fighter.getVaule(normalEnemyHP[index][2], normalEnemyHP[index][3], lv - normalEnemyHP[index][0]);
    }

    static short getNormalEnemyAttack(int lv) {
        int attack = Fighter.getVaule(23, 4, lv - 1);
        int upRadio = 0, baseUpLevel = 12, maxUpRadio = 30;
        byte baseAttackPer = 10, attackPer = 10;
        if (lv >= baseUpLevel) {
            upRadio = Math.min(maxUpRadio, lv - baseUpLevel);
        }
        // Attack gains 1% per level from level 12, capped at +30%. Level 20: 23 + 4 * 19 = 99,
        // then 99 * 108 / 100 = 106.
        attack = attack * (100 + upRadio) / 100;
        if (lv >= 45) {
            attackPer = 8;
        } else if (lv >= 41) {
            attackPer = 9;
        } else if (lv >= 31) {
            attackPer = 8;
        } else if (lv >= 13) {
            attackPer = 10;
        } else if (lv >= 7) {
            attackPer = 12;
        } else {
            attackPer = 15;
        }
        // Divides by attackPer out of 10, so a smaller attackPer raises attack. Half the average
        // defence for the level is then added on top.
        attack = attack * baseAttackPer / attackPer + getAverageDefend(lv) / 2;
        return (short) attack;
    }
    private static short getAverageDefend(int lv) {
        return (short) Fighter.getVaule(24, 8, lv - 1);
    }

    private static final byte[][] battleTimes = {
        {1, 30}, {11, 35}, {22, 40}, {40, 45}, {60, 50}
    };
    private static final byte baseBattleTime = 100;
    private static final byte EXPSTEP = 11;

    private static byte getId(int lv) {
        // Scans from the highest band down and stops above index 0, so any level below 11,
        // including 0 or negative, maps to band 0.
        for (int i = battleTimes.length - 1; i > 0; i--) {
            if (lv >= battleTimes[i][0]) {
                return (byte) i;
            }
        }
        return 0;
    }

    public static int getBattleTimes(int lv) {
        byte id = getId(lv);
        int total = 0;
        for (int i = 1; i < id + 1; i++) {
            total += (battleTimes[i][0] - battleTimes[i - 1][0]) * battleTimes[i - 1][1];
        }
        // Sums every full band's levels times that band's fights-per-level, then adds the partial
        // current band plus a base of 100. Level 15: (11 - 1) * 30 + (15 - 11) * 35 + 100 = 540.
        // Level 0 gives 100 - 30 = 70.
        total += (lv - battleTimes[id][0]) * (battleTimes[id][1]) + baseBattleTime;
        return total;
    }

    public static int getKillEnemyNum(int lv) {
        int average = lv <= 5 ? 3 : 5;
        return getBattleTimes(lv) * average / 2;
    }

    public static int getExpmax(int level) {
        // Curve before rounding: (3(L+1) + (L-1)L) * (11L + 10) / 40. For level 1: (6 + 0) * 21 /
        // 40 = 3. It is then snapped to a multiple of 2, 5, 10 or 50, chosen by its magnitude, so
        // 3 becomes 4.
        int baseExp = (3 * (level + 1) + (level - 1) * level) * (EXPSTEP * level + 10) / 40;
        int fac = 0;
        if (baseExp / 10000 > 0) {
            fac = 50;
        } else if (baseExp / 1000 > 0) {
            fac = 10;
        } else if (baseExp / 100 > 0) {
            fac = 5;
        } else {
            fac = 2;
        }
        return fac(baseExp, fac);
    }

    public static int getNormalEnemyExp(int lv) {
        int exp = getExpmax(lv);
        // perExp is the per-kill share scaled by 100, and it is rounded at that scale. Level 1:
        // getExpmax is 4 and kills are (100 * 3 / 2) = 150, so 400 / 150 = 2, which rounds to 2.
        int perExp = exp * 100 / getKillEnemyNum(lv);
        int fac = 0;
        if (perExp / 1000 > 0) {
            fac = 10;
        } else if (perExp / 100 > 0) {
            fac = 5;
        } else {
            fac = 2;
        }
        exp = fac(perExp, fac);
        return exp;
    }

    public static int getPerExp(int lv) {
        int base = 10, step = 10;
        for (int i = 1; i < lv; i++) {
            base = base * (100 + step) / 100;
        }
        return base;
    }

    // Rounds num to the nearest multiple of baseNum
    private static int fac(int num, int baseNum) {
        int beishu = num / baseNum;
        int moshu = num % baseNum;
        // Halves round up: fac(3, 2) is 4, and fac(7, 5) is 10. With baseNum 2 a remainder of 1
        // always rounds up.
        return (beishu + (moshu >= baseNum / 2 ? 1 : 0)) * baseNum;
    }

    public static void fuhuo() {
        int point = 0;
        String s = "";
        for (int i = 0; i < battle.fr.length; i++) {
            battle.fr[i].setStatus((byte) 0);
            // Level 70 is the cap. Each member that levels up to an even level adds one talent
            // point.
            if (battle.fr[i].level < 70) {
                // Clears all buffs for members who are leveled up.
                battle.fr[i].buff = new short[10][2];
                battle.fr[i].setLevel(++battle.fr[i].level);
                if (battle.fr[i].level % 2 == 0) {
                    talentPoint++;
                    point++;
                }
            }
        }
        setMaxMotives(roleTeam);
        for (int i = 0; i < battle.fl.length; i++) {
            // Surviving enemies are set to 1 HP, and their speedStep is reset.
            if (battle.fl[i].hp > 0) {
                battle.fl[i].hp = battle.fl[i].hp = 1;
                battle.fl[i].speedStep = 0;
            }
        }
        if (point > 0) {
            s = "获得#A" + point + "#B技能点";
            getTalPoint(point, (byte) 19);
        }
        MyGameCanvas.setInfo(new String[]{"全体复活了", "全队提升一级"});
    }

    public short[][] readItemData2(String name) {
        byte[] buff = Tools.getMapDataEX(name);
        if (buff == null) {
            return null;
        }
        DataInputStream is = new DataInputStream(new ByteArrayInputStream(buff));
        short[][] dat = null;
        try {
            // Format: a short row count, then for each row a byte length followed by that many
            // shorts. On a read error the rows filled so far stay and the rest remain null.
            int len = is.readShort();
            dat = new short[len][];
            for (int i = 0; i < len; i++) {
                int gLen = is.readByte();
                dat[i] = new short[gLen];
                for (int j = 0; j < gLen; j++) {
                    dat[i][j] = is.readShort();
                }
            }
            is.close();
        } catch (Exception e) {e.printStackTrace();
        }
        return dat;
    }

    public boolean levMax() {
        for (int i = 0; i < roleTeam.length; i++) {
            // Returns true while any team member is below the level-70 cap.
            if (role[roleTeam[i]].level < 70) {
                return true;
            }
        }
        return false;
    }

}
