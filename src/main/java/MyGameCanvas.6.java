/*
 * Draws the game's menu screens on an LCDUI canvas and applies what the player confirms in them:
 * talent detail pages, the crafting list with its quantity picker and progress bar, saving and
 * loading, the item-use target picker, selling, and the shop lists. Each draw method runs once per
 * frame, reads shared state in GameEngine, and acts only when the isPress flag is set, clearing it
 * afterwards so each action runs once. Screens switch through setST, and lastStatus records where
 * to return after a timed overlay. The static index drives both progress bars and the highlight in
 * the middle menu. itemIndex, rowIndex and itemMax together describe a scrolling list cursor.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MyGameCanvas extends Canvas {
    /**
     * Height of one line of text, used to centre text vertically inside the rows of the material
     * list.
     */
    public static int strHeight = FONT_SMALL.getHeight();
    /**
     * Status that the progress overlays and the sale screen go back to when they finish.
     */
    static byte lastStatus = -5;
    GameEngine engine;

    int pages;

    /**
     * Seven 16x16 source rectangles {x, y, w, h} laid side by side; every drawBar call takes them
     * to build its framed box.
     */
    byte[][] barData = {{0, 0, 16, 16}, {16, 0, 16, 16}, {32, 0, 16, 16}, {48, 0, 16, 16}, {64, 0, 16, 16},
            {80, 0, 16, 16}, {96, 0, 16, 16}};
    /**
     * Set to 3 once the crafting details have been drawn.
     */
    byte infoRow;
    /**
     * Static, so the talent page survives between screens; drawTalentDetail wraps it into the
     * range 0..pages-1.
     */
    static byte pageIndex;
    /**
     * Absolute position of the cursor in the current list; rowIndex is its row within the visible
     * window, so the window starts at itemIndex - rowIndex.
     */
    short itemIndex;
    short itemMax;
    byte subTitleIndex;
    byte subTitleNum;
    byte rowIndex;
    byte skillIndex;
    boolean isSave;
    byte selectRoleIndex;

    static String strTP = "";
    static byte stateTP = 0;
    static boolean showTP = false;
    byte[][] talentIndexArray;
    byte writeIndex;

    /**
     * Draws one talent's card: name, required level, optional prerequisite talent, then the
     * description for the level shown by pageIndex. The page count is the talent's maxLevel, so
     * each page is one level.
     */
    void drawTalentDetail(int x, int y, Fighter r, int dl) {
        drawMenuBG();
        pages = GameEngine.tal[talentIndexArray[r.type][skillIndex]].maxLevel;
        // Paging past either end wraps around. With pages = 3, pageIndex -1 gives (-1+3)%3 = 2 and
        // pageIndex 3 gives 6%3 = 0.
        if (pageIndex >= pages || pageIndex < 0) {
            pageIndex = (byte) ((pageIndex + pages) % pages);
        }
        String[] str = MyGameCanvas.changeString(GameEngine.getTalentInfo(GameEngine.tal[talentIndexArray[r.type][skillIndex]], pageIndex), 9);
        // Centres the box on a 320-pixel screen. With 2 description lines the box is (4+2)*20+10 =
        // 130 high, so sy = (320-130)/2 = 95.
        int sx = 20;
        int sy = (320 - (4 + str.length) * 20 - 10) / 2;

        drawBar((short) 257, barData, x, y + sy, 240, (4 + str.length) * 20 + 10, 0x426b74, 1, false);
        sy += 5;
        Tools.addString((byte) 4, GameEngine.tal[talentIndexArray[r.type][skillIndex]].name, x + sx, y + sy, 20, 0xffffff, 1);
        Tools.addString((byte) 4, "需等级 " + GameEngine.tal[talentIndexArray[r.type][skillIndex]].needLevel, x + sx, y + sy + 20, 20, 0xffffff, 1);
        // 100 marks a talent with no prerequisite, so the prerequisite line is skipped.
        if (GameEngine.tal[talentIndexArray[r.type][skillIndex]].needTal != 100) {
            Tools.addString((byte) 4, "需天赋:" + GameEngine.tal[GameEngine.tal[talentIndexArray[r.type][skillIndex]].needTal].name, x + sx, y + sy + 40, 20, 0xffffff, 1);
        }
        Tools.addString((byte) 4, (pageIndex + 1) + "级 ", x + sx, y + sy + 60, 20, 0xffffff, 1);
        // The description lines start on the level row and are indented 40 pixels so they sit
        // beside the level label.
        for (int j = 0; j < str.length; j++) {
            Tools.addString((byte) 4, str[j], x + sx + 40, y + sy + 60 + j * 20, 20, 0xffffff, 1);
        }
        drawTDPageInfo(x, y + sy + 60 + str.length * 20, pageIndex + 1, pages, 1);
        drawKeyStr(-1, 1, false);
    }

    /**
     * Draws "cur / total" centred 120 pixels right of x. The left arrow is hidden on the first
     * page and the right arrow on the last, and neither is drawn when there is only one page.
     */
    void drawTDPageInfo(int x, int y, int curPage, int pages, int dl) {
        Tools.addString((byte) 4, curPage + " / " + pages, x + 120, y + 10, 33, 0xc9ffff, dl);
        if (pages > 1) {
            if (curPage != 1) {
                drawMenuArrow(x + 120 - 40, y + 2, 3, 1);
            }
            if (curPage != pages) {
                drawMenuArrow(x + 120 + 21, y + 2, 1, dl);
            }
        }
    }

    /**
     * The crafting screen: frame, title, panel, then the list and details drawn on top of the
     * panel.
     */
    void drawMix(int x, int y, int dl) {
        drawMenuBG();
        drawMenuPanel(x, y, false, 1);
        drawTitle(x + 20, y + 7, 4, 1);
        drawMixPanel(x + 2, y + 47, 1);

        drawMixDetails(x + 3, y + 47, 1);

        drawKeyStr(0, 1, false);
    }

    /**
     * A horizontal divider 74 pixels above the bottom separates the item info area; a 181-pixel
     * vertical divider at x+90 splits the recipe list from the materials column.
     */
    void drawMixPanel(int x, int y, int dl) {
        drawBar((short) 257, barData, x, y, 236, 246, 0x426b74, 1, false);
        drawBarLine(x, y + 246 - 74, 236, false, 1);
        drawBarLine(x + 90, y, 181, true, 1);
        drawSubTitle(x + 240 - 3, y - 23, 23, 0, subTitleNum, 1);
    }

    void drawMixDetails(int x, int y, int dl) {
        drawItemArea(x + 6, y + 7, 8, 76, 10, dl);
        drawMixDetailsInfo(x, y + 7, dl);
    }

    /**
     * Draws up to 8 recipe names from the bag picked by subTitleIndex (0 food, 1 items). For
     * example, itemIndex 10 with rowIndex 3 draws entries 7 to 14, cut short at the end of the
     * bag.
     */
    void drawMixBookName(int x, int y, int space, int dl) {
        int startInd = itemIndex - rowIndex;
        int endInd = 0;
        if (subTitleIndex == 0 && !GameEngine.foodBookBag.isEmpty()) {
            endInd = Math.min(startInd + 8, GameEngine.foodBookBag.size());
            byte itemId;
            for (int i = startInd; i < endInd; i++) {
                itemId = ((Integer) GameEngine.foodBookBag.elementAt(i)).byteValue();
                drawOneBookName(x, y + (i - startInd) * space, itemId, i == itemIndex, dl);
            }
        }
        if (subTitleIndex == 1 && !GameEngine.itemBookBag.isEmpty()) {
            endInd = Math.min(startInd + 8, GameEngine.itemBookBag.size());
            byte itemId;
            for (int i = startInd; i < endInd; i++) {
                itemId = ((Integer) GameEngine.itemBookBag.elementAt(i)).byteValue();
                drawOneBookName(x, y + (i - startInd) * space, itemId, i == itemIndex, dl);
            }
        }
    }

    /**
     * A recipe that cannot be crafted even once is red whatever the focus; otherwise the focused
     * row is brighter.
     */
    void drawOneBookName(int x, int y, byte id, boolean isFocus, int dl) {
        int color = 0;
        if (!checkCanMixItem(id, 1)) {
            color = 0xff0000;
        } else {
            color = (isFocus) ? 0xc7fffe : 0x68aba2;
        }
        Tools.addString((byte) 4, GameEngine.item[id].name, x, y, 33, color, dl);
    }

    /**
     * Returns early on an empty bag so that elementAt is never called with no entries.
     */
    void drawMixDetailsInfo(int x, int y, int dl) {
        if (subTitleIndex == 0 && GameEngine.foodBookBag.isEmpty()) {
            return;
        }
        if (subTitleIndex == 1 && GameEngine.itemBookBag.isEmpty()) {
            return;
        }
        byte itemId = 0;
        if (subTitleIndex == 0) {
            itemId = ((Integer) GameEngine.foodBookBag.elementAt(itemIndex)).byteValue();
        } else if (subTitleIndex == 1) {
            itemId = ((Integer) GameEngine.itemBookBag.elementAt(itemIndex)).byteValue();
        }
        drawRawGroup(x + 90 + 15, y, itemId, 21, dl);
        drawItemInfo(x + 7, y + 175, (byte) 1, itemId, (byte) 1, dl);
        infoRow = 3;
    }

    /**
     * Each rawGroup row is {raw material id, count per item}. A line turns red when stock cannot
     * cover buyNum copies; with buyNum 3 and a count of 2, 6 are needed.
     */
    void drawRawGroup(int x, int y, byte id, int space, int dl) {
        Tools.addString((byte) 4, "所需材料", x, y + 10 + strHeight / 2, 36, 0xc9ffff, dl);
        for (int i = 0; i < GameEngine.item[id].rawGroup.length; i++) {
            byte fishId = GameEngine.item[id].rawGroup[i][0];
            String name = GameData.rawName[fishId];
            byte oneNum = GameEngine.item[id].rawGroup[i][1];
            Tools.addString((byte) 4, name + "X" + oneNum, x, y + 10 + strHeight / 2 + (i + 1) * space, 36, (checkOneRawEnough(fishId, buyNum * oneNum)) ? 0xc9ffff : 0xff0000, dl);
        }
    }

    /**
     * Quantity picker for crafting. After the loading bar sets isPress, it takes buyNum times each
     * material and adds buyNum plus getMixExtra(buyNum) of the product.
     */
    void drawMixsure(int x, int y, int dl) {
        int sx = 70;
        int sy = 140;
        drawBar((short) 257, barData, x + sx, y + sy, 100, 40, 0x426b74, 1, false);
        Tools.addImage(275, x + 120 - 3, y + sy + 5, 20, (byte) 0, 1);
        Tools.addImage(275, x + 120 - 3, y + sy + 28, 20, (byte) 2, 1);
        drawMenuArrow(x + sx + 11, y + sy + 11, 3, 1);
        drawMenuArrow(x + sx + 100 - 30, y + sy + 11, 1, 1);
        drawRoundrect(1, x + sx + 11 + 25, y + sy + 5 + 6, 27, 16, 0, 0x01333e, 1);
        Tools.addString((byte) 4, buyNum + "", x + 120, y + sy + 19, 33, 0xffffff, 1);
        if (isPress) {
            byte itemId = 0;
            if (subTitleIndex == 0) {
                itemId = ((Integer) GameEngine.foodBookBag.elementAt(itemIndex)).byteValue();
            }
            if (subTitleIndex == 1) {
                itemId = ((Integer) GameEngine.itemBookBag.elementAt(itemIndex)).byteValue();
            }
            for (int i = 0; i < GameEngine.item[itemId].rawGroup.length; i++) {
                byte fishId = GameEngine.item[itemId].rawGroup[i][0];
                byte oneNum = GameEngine.item[itemId].rawGroup[i][1];
                GameEngine.removeItem(oneNum * buyNum, fishId, (byte) 2);
            }
            GameEngine.addItem(buyNum + getMixExtra(buyNum), itemId, (byte) 1);
            String extraText = "";
            // Only mixLevel 2 to 5 can carry a bonus. The main message always states buyNum; any
            // bonus amount goes to the separate tip (strTP, stateTP 43, showTP).
            if (GameEngine.mixLevel > 1 && GameEngine.mixLevel <= 5) {
                String str[];
                if (getMixExtra(buyNum) > 0) {
                    str = new String[]{GameEngine.item[itemId].name + "X" + buyNum + "炼制成功"};
                    extraText = "额外奖励" + GameEngine.item[itemId].name + "X" + getMixExtra(buyNum);
                } else {
                    str = new String[]{GameEngine.item[itemId].name + "X" + buyNum + "炼制成功"};
                }
                setInfo(str);
            } else {
                setInfo(new String[]{GameEngine.item[itemId].name + "X" + buyNum + "炼制成功"});
            }
            setST((byte) 43);
            if (extraText != "") {
                strTP = extraText;
                stateTP = 43;
                showTP = true;
                buyNum = 1;
            }
            isPress = false;
        }
    }

    /**
     * Confirmation flag: set elsewhere or by the loading bar, consumed by whichever draw method
     * acts on it, then cleared.
     */
    boolean isPress;

    /**
     * Fills a 30-step bar one step per frame. Once index passes 30, it restores lastStatus and
     * raises isPress, so the screen it returns to carries out the confirmed craft on its next
     * frame.
     */
    void drawMixLoading(int x, int y, int dl) {
        engine.canvas.drawExpLine(x + 43, y + 160, index, 30, dl);
        if (++index > 30) {
            setST(lastStatus);
            isPress = true;
        }
    }

    /**
     * Shared frame counter for both progress bars, and the highlighted row in drawMidMenu.
     */
    static int index = 0;

    /**
     * Frames 1 to 30 show the saving bar. From frame 31 to 60 it tries writeDB(0) each frame, and
     * on success shows the message and jumps index to 60, so the next frame passes 60 and restores
     * lastStatus.
     */
    public void drawSave(int x, int y, int dl) {
        if (isSave) {
            index++;
            if (index <= 30) {
                drawBar((short) 257, barData, x + 120 - 85, y + 160 + 20 - 50, 170, 50, 0x426b74, 1, false);
                Tools.addString((byte) 4, "保存中", x + 120, y + 160 + 20 - 50 + 15, 33, 0xc9ffff, 1);
                drawExpLine(x + 43, y + 160, index, 30, 1);
            } else if (index <= 60) {
                if (isSave && writeDB(0)) {
                    writeIndex = 0;
                    setInfo(new String[]{"保存成功"});
                    index = 60;
                }
            } else {
                setST(lastStatus);
                isSave = false;
            }
        }
    }

    /**
     * On a successful load, raises isChangMap and moves to status 1; otherwise only a message is
     * shown.
     */
    public void doReadDB() {
        if (readDB(0, true)) {
            GameEngine.isChangMap = true;
            setST((byte) 1);
        } else {
            setInfo(new String[]{"没有记录"});
        }
    }

    /**
     * Six buttons spaced 32 pixels apart. Each background is drawn as two 60-pixel halves, the
     * second with transform 1. motion maps a row to its 16-pixel label strip, and the highlighted
     * label is taken from x = 91.
     */
    private void drawMidMenu(Graphics g, int x, int y) {
        drawMenuBG();
        drawMenuPanel(x, y, false, 1);
        drawTitle(x + 20, y + 7, 6, 1);

        final byte motion[] = {1, 0, 2, 3, 4, 5};
        for (int i = 0; i < motion.length; i++) {
            Tools.addImage(272, x + 60, y + 63 + 32 * i, 0, (i == index) ? 0 : 30, 60, 30, 20, (byte) 0, 1);
            Tools.addImage(272, x + 60 + 60, y + 63 + 32 * i, 0, (i == index) ? 0 : 30, 60, 30, 20, (byte) 1, 1);
            Tools.addImage(271, x + 60 + 13, y + 63 + 6 + 32 * i, (i == index) ? 91 : 0, motion[i] * 16, 91, 16, 20, (byte) 0, 1);
        }
        drawKeyStr(0, 1, false);
    }

    /**
     * Item types 0, 1, 2, 5, 6, 7 and 8 open the target picker (status 34) with the first team
     * member selected; any other type leaves the screen unchanged.
     */
    private void setUseItem() {
        byte[] tmp = (byte[]) GameEngine.itemBag.elementAt(itemIndex);
        switch (GameEngine.item[tmp[1]].type) {
            case 0:
            case 1:
            case 2:
            case 5:
            case 6:
            case 7:
            case 8:
                setST((byte) 34);
                selectRoleIndex = 0;
                isPress = false;
                break;
        }
    }
    
    /**
     * Set to 2000 by a type 8 item.
     */
    public static short noBattleTime = 0;
    /**
     * Type 0 restores HP and type 1 restores MP, scaled through Battle.addHpFormula; type 2
     * restores both, one from each property. Type 5 raises a stored stat, then recomputes the
     * fighter. HP, MP and EP are always capped at their maximums afterwards.
     */
    public void useItem(Fighter f, Item item) {
        switch (item.type) {
            case 0:
                f.hp += Battle.addHpFormula(item.property1, f.hp_max, item.property2, f.pesticide);
                break;
            case 1:
                f.mp += Battle.addHpFormula(item.property1, f.mp_max, item.property2, f.pesticide);
                break;
            case 2:
                f.hp += Battle.addHpFormula(0, f.hp_max, item.property1, f.pesticide);
                f.mp += Battle.addHpFormula(0, f.mp_max, item.property2, f.pesticide);
                break;
            case 5:
                useItemAddProperty(f, item.property1, item.property2);
                f.updateRoleProperty();
                break;
            case 8:
                noBattleTime = 2000;
                break;
        }
        f.hp = Math.min(f.hp, f.hp_max);
        f.mp = (short) Math.min(f.mp, f.mp_max);
        f.ep = (short) Math.min(f.ep, f.ep_max);
        isPress = false;
    }

    /**
     * Adds num to the fighter's entry in roleVauleData. Types 0 to 2 map to the same column, type
     * 3 maps to column 4, and other types change nothing.
     */
    public void useItemAddProperty(Fighter f, short type, short num) {
        switch (type) {
            case 0:
                GameData.roleVauleData[f.type][0] += num;
                break;
            case 1:
                GameData.roleVauleData[f.type][1] += num;
                break;
            case 2:
                GameData.roleVauleData[f.type][2] += num;
                break;
            case 3:
                GameData.roleVauleData[f.type][4] += num;
                break;
            default:
                break;
        }
    }

    /**
     * range 1 points an arrow at one chosen member, ranges 3 and 0 mark every member. On confirm,
     * the item applies to the chosen member, the whole team, or member 0, provided the engine's
     * need check passes.
     */
    private void drawItemUse(int x, int y, int dl) {
        drawMenuBG();
        drawMenuPanel(x, y, false, dl);
        for (int i = 0; i < GameEngine.roleTeam.length; i++) {
            drawMainRoleValue(x + 78, y + 11 + i * 92, GameEngine.role[GameEngine.roleTeam[i]], dl);
        }
        drawKeyStr(0, 1, false);
        byte[] tmp = (byte[]) GameEngine.itemBag.elementAt(itemIndex);
        byte useObj = GameEngine.item[tmp[1]].range;
        if (useObj == 1) {
            drawMenuArrow(x + 48, y + 39 + selectRoleIndex * 93, 1, dl);
        } else if (useObj == 3 || useObj == 0) {
            for (int i = 0; i < GameEngine.roleTeam.length; i++) {
                drawMenuArrow(x + 48, y + 39 + i * 92, 1, dl);
            }
        }
        if (isPress) {
            if (useObj == 1) {
                if (!engine.checkOneNeedItem(selectRoleIndex, GameEngine.item[tmp[1]])) {
                    isPress = false;
                    return;
                }
                useItem(GameEngine.role[GameEngine.roleTeam[selectRoleIndex]], GameEngine.item[tmp[1]]);
            } else if (useObj == 3) {
                if (!engine.checkAllNeedItem(GameEngine.item[tmp[1]])) {
                    isPress = false;
                    return;
                }
                for (int i = 0; i < GameEngine.roleTeam.length; i++) {
                    useItem(GameEngine.role[GameEngine.roleTeam[i]], GameEngine.item[tmp[1]]);
                }
            } else if (useObj == 0) {
                useItem(GameEngine.role[GameEngine.roleTeam[0]], GameEngine.item[tmp[1]]);
                setInfo(new String[]{"使用了驱魔香"});
            }
            // Each itemBag entry is {count, id}. A stack above 1 loses one; the last one removes
            // the slot, goes back to the bag (status 32) and repairs the cursor.
            byte num = tmp[0];
            if (num > 1) {
                engine.removeItemByIndex(1, (byte) 1, itemIndex);
            } else {
                engine.removeSelectItem(itemIndex, (byte) 1);
                setST((byte) 32);
                oneItemClearProcess();
            }
        }
    }
    /**
     * Price percentage, raised to 100 again when a sale frame finishes.
     */
    static int pricePro = 100;
    byte buyNum;
    byte itemBuyData[][];
    byte equipMentBuyData[][];
    byte rawBuyData[][];

    /**
     * Sells at half price: an item priced 120 pays 60 per unit. Equipment is always sold one at a
     * time, type 3 cannot be sold, and each sale pays at least 1.
     */
    private void drawSale(int x, int y, int dl) {
        pricePro = 50;
        byte num = getItemNum(itemIndex);
        byte id = getItemId(itemIndex);
        byte type = getItemType(itemIndex);
        if (num == 0) {
            return;
        }
        short price = 0;
        if (type == 0) {
            price = (short) (GameEngine.equip[id].price * pricePro / 100);
            num = 1;
        } else if (type == 1) {
            price = (short) (GameEngine.item[id].price * pricePro / 100);
        } else if (type == 2) {
            price = (short) (GameData.rawPrice[id] * pricePro / 100);
        } else if (type == 3) {
            setST(lastStatus);
            return;
        }
        final int sx = 70;
        int sy = 160;
        drawSalePanel(x, y, sx, sy, price, true, dl);

        if (isPress) {
            GameEngine.money += Math.max(1, price * buyNum);
            // Selling the whole stack removes the slot and repairs the cursor; selling fewer only
            // lowers the count.
            if (buyNum == num) {
                engine.removeSelectItem(itemIndex, type);
                oneItemClearProcess();
            } else if (buyNum < num) {
                engine.removeItemByIndex(buyNum, type, itemIndex);
            }
            setST((byte) 32);
            isPress = false;
        }
        pricePro = 100;
    }

    /**
     * The sell variant adds a 20-pixel title row and pushes the picker down. The total shown is
     * price times buyNum.
     */
    public void drawSalePanel(int x, int y, int sx, int sy, int price, boolean isSell, int dl) {
        drawBar((short) 257, barData, x + sx, y + sy, 100, 60 + ((isSell) ? 20 : 0), 0x426b74, dl, false);
        if (isSell) {
            Tools.addString((byte) 4, "半价出售", x + 120, y + sy + 13, 33, 0xffffff, dl);
            sy += 20;
        }
        Tools.addImage(275, x + 120 - 3, y + sy + 5, 20, (byte) 0, dl);
        Tools.addImage(275, x + 120 - 3, y + sy + 28, 20, (byte) 2, dl);
        drawMenuArrow(x + sx + 11, y + sy + 11, 3, dl);
        drawMenuArrow(x + sx + 100 - 30, y + sy + 11, 1, dl);
        drawRoundrect(1, x + sx + 11 + 25, y + sy + 5 + 6, 27, 16, 0, 0x01333e, dl);
        Tools.addString((byte) 4, buyNum + "", x + 120, y + sy + 19, 33, 0xffffff, dl);
        drawRoundrect(1, x + 120 - 40, y + sy + 34, 81, 16, 0, 0x01333e, dl);
        Tools.addImage(198, x + 120 - 38, y + sy + 36, 20, (byte) 0, dl);
        Tools.drawnum(price * buyNum, 274, 0, x + 120 - 11, y + sy + 46, 8, 7, 0, 3, dl);
    }

    /**
     * Repairs the cursor after a list shrank by one. With itemMax now 5 and itemIndex 5, the
     * cursor moves to 4 and, since 4 < 6, rowIndex also moves up. With itemMax 10, itemIndex 6 and
     * rowIndex 2, the window would end past the list (6-2+6 = 10 > 9), so rowIndex becomes 3.
     */
    private void oneItemClearProcess() {
        itemMax = getNowItemMaxnum(subTitleIndex);
        if (itemIndex > itemMax - 1) {
            itemIndex--;
            if (itemMax - 1 < 6) {
                rowIndex--;
            }
        } else if (itemIndex <= itemMax - 1 && itemIndex > rowIndex) {
            if (itemIndex - rowIndex + 6 > itemMax - 1) {
                rowIndex = (byte) Math.min(rowIndex + 1, 6);
            }
        }
    }

    /**
     * Shop rows are {count, id, type} with the type codes drawSale uses: items are type 1 with
     * count 1, equipment type 0 with count -1, raw materials type 2 with count 1. Each init also
     * puts the cursor back at the top.
     */
    public void initItemBuyData(byte[] data) {
        itemBuyData = new byte[data.length][3];
        for (int i = 0; i < data.length; i++) {
            itemBuyData[i][0] = 1;
            itemBuyData[i][1] = data[i];
            itemBuyData[i][2] = 1;
        }
        itemIndex = 0;
        rowIndex = 0;
        itemMax = (short) data.length;
    }

    public void initEquipMentBuyData(byte[] data) {
        equipMentBuyData = new byte[data.length][3];
        for (int i = 0; i < data.length; i++) {
            equipMentBuyData[i][0] = -1;
            equipMentBuyData[i][1] = data[i];
            equipMentBuyData[i][2] = 0;
        }
        itemIndex = 0;
        rowIndex = 0;
        itemMax = (short) data.length;
    }

    public void initRawBuyData(byte[] data) {
        rawBuyData = new byte[data.length][3];
        for (int i = 0; i < data.length; i++) {
            rawBuyData[i][0] = 1;
            rawBuyData[i][1] = data[i];
            rawBuyData[i][2] = 2;
        }
        itemIndex = 0;
        rowIndex = 0;
        itemMax = (short) data.length;
    }

    /**
     * Shop screen: frame and title, the list panel, details for buyType, then the player's money
     * near the bottom edge.
     */
    public void drawShopBuy(int x, int y, int buyType, int drawLevel) {
        drawMenuBG();
        drawMenuPanel(x, y, false, drawLevel);
        drawTitle(x + 20, y + 7, 8, drawLevel);
        drawShopPanel(x + 2, y + 47, drawLevel);

        drawShopDetails(x + 3, y + 47, buyType, drawLevel);
        drawMoney(x + 120 - 44, y + 320 - 25, drawLevel);
        drawKeyStr(0, 1, false);
    }

    void drawShopPanel(int x, int y, int dl) {
        drawBar((short) 257, barData, x, y, 236, 246, 0x426b74, dl, false);
        drawBarLine(x, y + 246 - 74, 236, false, dl);
    }

    /**
     * A 211-pixel-wide column: a header, a 7-row list 21 pixels below it, and the selected entry's
     * info under the divider.
     */
    void drawShopDetails(int x, int y, int bt, int dl) {
        final int w = 211;
        drawShopTitle(x + 7, y + 7, w, dl);
        drawShopArea(x + 7, y + 7 + 21, 7, w, bt, dl);
        drawShopDetailsInfo(x + 7, y + 182, bt, dl);
    }

}
