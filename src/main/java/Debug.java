/*
 * Implements an in-game debug overlay made of screens chosen by debugST. Each frame paint runs the
 * draw method of the current screen, ctrl handles one key press for that screen, and ctrlReleased
 * stops the held-key auto-repeat that the cursor screens run inside their draw methods. setDebugST
 * switches screens and resets the shared cursor index, whose meaning differs on each screen; px
 * and py hold a pixel cursor used by the two map screens. Those map screens draw tiles through
 * mapBuff, a wrapping off-screen buffer that drawMap repaints only where the view has moved, so
 * initMap must run before drawMap. screenPrint draws the optional overlays chosen on the tools
 * screen, and setGameSleepTime applies the selected speed entry.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Debug {

  GameEngine engine;
  /**
   * Read once in the constructor, so a later reassignment of engine.map is not seen here; the
   * methods use map and engine.map interchangeably.
   */
  GameMap map;
  public Debug(GameEngine en) {
    engine = en;
    map = engine.map;
  }
  /**
   * Frame counter advanced in paint and screenPrint; the draw methods take it modulo 2, 3, 4 or 10
   * to make markers blink.
   */
  private int dTime;

  /**
   * Screen identifiers held in debugST; paint, ctrl and ctrlReleased switch on them, and
   * setDebugST is the only place this class assigns debugST.
   */
  private static final byte D_MENU       = 0;
  private static final byte D_SCRIPT     = 1;
  private static final byte D_MAP        = 2;
  private static final byte D_SPRTIE     = 3;
  private static final byte D_MORE       = 4;
  private static final byte D_SPRTIEPROPERTY= 5;
  private static final byte D_SYSTEMINFO= 6;
  private static final byte D_RANK      = 7;
  private static final byte D_MAPINFO   = 8;
  private static final byte D_SETSPRTIE = 9;
  private static final byte D_BATTLESCRIPT=10;


  /**
   * Read once when the object is built; the menu uses it for row spacing and underline width, and
   * the sprite list uses it to place its footer.
   */
  private int strHeight = MyGameCanvas.FONT_SMALL.getHeight();

  private static final String version = "[#] 1.0";

  /**
   * Shared cursor whose meaning depends on the screen: menu row, script variable, sprite row, rank
   * digit or tools row. setDebugST resets it to 0, so no screen inherits a position left over from
   * another.
   */
  private int index;
  private int debugST;
  /**
   * Static, so it can be read without an instance; setDebugST sets it, while leaving from the main
   * menu or jumping to a level clears it.
   */
  public static boolean isDebug;
  //------------------------------------------------------------------------------------------
  //debug menu
  private String[] debugMenu = { //菜单
                               "脚本事件", "设置关卡", "地图属性", "精灵属性", "系统信息", "常用功能",
                               "增加金钱", "增加经验", "战斗事件", "更改移速",};

  /**
   * Rows follow debugMenu order, which must stay aligned with the info help lines here and with
   * cases 0 to 9 of the menu branch in ctrl.
   */
  private void drawDebugMenu(int x, int y, int drawLevel) {
    drawColorScreenBG(0x0, drawLevel);
    String[] info = { //说明
                    "查看、设置、脚本事件", "设置开始游戏的关卡，跳关", "查看地图属性，装饰，切片属性等",
                    "查看、设置精灵属性", "查看常见的系统变量值", "常用功能合集", "每次点击增加一万金钱",
                    "每次点击增加一万经验", "查看、设置、战斗事件", "每次点击更改当前控制精灵nextSpeed",};
    int dis = strHeight + 2;
    for (int i = 0; i < debugMenu.length; i++) {
      // Row 3 is greyed while engine.sprite is null, because ctrl refuses to open that screen
      // then; otherwise the selected row is yellow and the rest white.
      int color = i == 3 && !spriteIsInit() ? 0x999999 : i == index ? 0xffff33 : 0xffffff;
      Tools.addString(4, debugMenu[i], x + 20, y + 30 + i * dis, 0x24, color, drawLevel);
    }
    Tools.addString(4, info[index], x + 20, y + 320 - 80, 0x24, 0xfff8a9, drawLevel);
    // The underline gets one strHeight of width per character, e.g. a 4-character label with a
    // 12-pixel font gives 48 pixels.
    Tools.addRect(1, x + 18, y + 32 + index * dis, strHeight * debugMenu[index].length(), 1, true, 0x24, 0xffffff, drawLevel);
    drawYesNo("确定", "退出", drawLevel);
  }

  /**
   * True once the engine holds a sprite array; gates the sprite list in both the menu colouring
   * and ctrl.
   */
  private boolean spriteIsInit() {
    return engine.sprite != null;
  }

  //------------------------------------------------------------------------------------------
  //设置关卡
  private int[] rank = {
                       0, 0, 0};
  /**
   * Shows the three digits of rank with star markers above and below the digit at index; the stars
   * shift by one pixel on alternate frames.
   */
  private void drawSetGameRank(int x, int y, int drawLevel) {
    drawColorScreenBG(0x0, drawLevel);
    String[] setGameRank = {
                           "请选择初始化关卡"};
    for (int i = 0; i < setGameRank.length; i++) {
      Tools.addString(4, setGameRank[i], x + 120, y + 30 + i * 15, 0x21, 0xfff8a9, drawLevel);
    }
    for (int i = 0; i < rank.length; i++) {
      Tools.addString(4, rank[i] + "", x + 90 + i * 20, y + 100, 0x24, 0xffffff, drawLevel);
    }
    Tools.addString(4, "*", x + 90 + index * 20, y + 80 + (dTime % 2 == 0 ? -1 : 0), 0x24, 0xffffff, drawLevel);
    Tools.addString(4, "*", x + 90 + index * 20, y + 105 + (dTime % 2 == 0 ? 1 : 0), 0x14, 0xffffff, drawLevel);
    // The left label appears only when gameStatus is positive; the right soft key stores the value
    // as the starting level instead of jumping.
    drawYesNo(MyGameCanvas.gameStatus > 0 ? "跳至此关" : "", "更改", drawLevel);
  }
  /**
   * Reads the digits most significant first as a decimal number: {1, 2, 3} gives 1*100 + 2*10 + 3
   * = 123; an empty array gives 0.
   */
  private int getRank(int[] dat) {
    int rank = 0;
    for (int i = 0; i < dat.length; i++) {
      rank += dat[i] * power(10, dat.length - 1 - i);
    }
    return rank;
  }
  /**
   * Integer power by repeated multiplication; an exponent of 0 or less returns 1, and large
   * results overflow int without any check.
   */
  static int power(int base, int exponent) {
    int result = 1;
    for (int i = 0; i < exponent; i++) {
      result *= base;
    }
    return result;
  }
  //------------------------------------------------------------------------------------------
  //地图属性
  private void drawMapProperty(int x, int y, int drawLevel) {
    // One text line per map property; the file name is shown with a suffix appended, or the
    // literal null when it is unset.
    String[] mapProperty = {
                           "地图序号 ： " + map.mapID,
                           "地图名称 ： " + map.mapName,
                           "地图文件 ： " + (engine.map.fileName == null ? "null" : map.fileName + "a.dat"),
                           "背景音乐 ： " + engine.curMusic,
                           "战斗背景 ： " + map.battleBg,
                           "敌人等级 ： " + map.enemyLevel,
    };
    drawColorScreenBG(0x0, drawLevel);
    for (int i = 0; i < mapProperty.length; i++) {
      Tools.addString(4, mapProperty[i], x + 20, y + 30 + i * 15, 0x24, 0xffffff, drawLevel);
    }
    // The left label shows only when layer 0 exists, matching ctrl, which opens the tile view only
    // under that condition.
    drawYesNo(map.mapData[0] == null ? "" : "全局地图", "返回", drawLevel);
  }

  /**
   * Joins the bytes with a comma after each one, so {1, 2} gives "1,2,"; a null array returns null
   * rather than an empty string.
   */
  private String toString(byte[] dat) {
    String str = null;
    if (dat != null) {
      str = "";
      for (int i = 0; i < dat.length; i++) {
        str = str + dat[i] + ",";
      }
    }
    return str;
  }

  int lastX,lastY;
  /**
   * Prepares the tile view: builds a fresh buffer, remembers the current map offset so leaving can
   * restore it with setOff, and puts the cursor at the map origin.
   */
  private void initMap() {
    initMapBuff();
    lastX = map.setOffX;
    lastY = map.setOffY;
    px = 0;
    py = 0;
  }
  /**
   * Toggles for the tile view, flipped by the #, 0 and * keys in ctrl.
   */
  boolean showDecorations = true;
  boolean showBlocked = true;
  boolean showGrid = true;
  /**
   * Cursor in map pixels, kept to multiples of the tile size and clamped to the map by ctrl and
   * the draw loops.
   */
  int px, py;
  //绘制信息提示UI
  private void drawMapInfoUI(int drawLevel) {
    // Both readouts sit at the view's top corners; the tile position is the pixel cursor divided
    // by the tile size, e.g. px 48 with 16-pixel tiles is column 3.
    Tools.addColorString(4, "坐标 (" + px + "," + py + ")", map.setOffX + 2, map.setOffY + 2, 0x14, 0x000000, 0xe5d56f, drawLevel);
    Tools.addColorString(4, "格子 (" + (px / map.tileWidth) + "," + (py / map.tileHight) + ")", map.setOffX + map.screenWidth - 2, map.setOffY + 2, 0x18, 0x000000, 0xe5d56f, drawLevel);

    String[] str = {"[#] 装饰", "[0] 阻挡", "[*] 网格"};
    for (int i = 0; i < str.length; i++) {
      // Legend lines stack upward from the bottom edge, 15 pixels apart.
      Tools.addColorString(4, str[i], map.setOffX + 2, map.setOffY + map.screenHeight - 2 - 15 * i, 0x24, 0x000000, 0xe5d56f, drawLevel);
    }
  }
  //绘制不能通行的格子
  private void drawCanNotMove(int drawLevel) {
    // Tiles are numbered column by column, index = column * mapSize[1] + row, so mapSize[1] is the
    // row count. Example: 16-pixel tiles, offset (32, 48) and 20 rows give n = 2 * 20 + 3 = 43,
    // the top-left visible tile.
    int n = map.setOffX / map.tileWidth * map.mapSize[1] + map.setOffY / map.tileHight;
    // Visible columns and rows plus two, so tiles only partly on screen at either edge are
    // covered.
    int nw = map.screenWidth / map.tileWidth + 2;
    int nh = map.screenHeight / map.tileHight + 2;
    for (int j = 0; j < nw; j++) {
      int s = n + j * map.mapSize[1];
      for (int i = s; i < s + nh; i++) {
        // Indices before the first tile or past the last are skipped rather than read.
        if (i >= map.mapSize[0] * map.mapSize[1] || i < 0) {
          continue;
        }
        // The division gives the column, which is scaled by tileWidth, and the remainder the row,
        // scaled by tileHight.
        int x = i / map.mapSize[1] * map.tileWidth;
        int y = i % map.mapSize[1] * map.tileHight;
        // Passability is tested at the tile's centre; blocked tiles get an outline that alternates
        // between two colours every five frames.
        if (!map.canRun(x + map.tileWidth / 2, y + map.tileHight / 2)) {
          Tools.addRect(1, x, y, map.tileWidth, map.tileHight, false, 0x14, dTime % 10 < 5 ? 0xff0000 : 0xffff99, drawLevel);
        }
      }
    }

  }

  private void drawDecorations() {
  }
  /**
   * 与地图相关的设置
   */
  private void drawMapInfo(Graphics g) {
    // drawMap needs the buffer from initMapBuff, so this view is entered only after initMap.
    drawMap(g, map.setOffX, map.setOffY);
    drawMapInfoUI(9999);
    if (showGrid) {
      drawGrid(30);
    }
    if (showBlocked) {
      drawCanNotMove(30);
    }
    if (showDecorations) {
      drawDecorations();
    }
    drawCursor(9999);
    // Called with the cursor position before this frame's held-key moves, so those moves reach the
    // map on the next frame.
    map.AdjustSrceen(px, py);

    if (pressedUp) {
      if (--delay <= 0) {
        py -= map.tileHight;
      }
      // Clamping runs on every held frame, keeping py between 0 and (mapSize[1] - 1) * tileHight.
      py = Math.max(0, py);
    }
    if (pressedDown) {
      if (--delay <= 0) {
        py += map.tileHight;
      }
      py = Math.min(py, (map.mapSize[1] - 1) * map.tileHight);
    }
    if (pressedLeft) {
      if (--delay <= 0) {
        px -= map.tileWidth;
      }
      px = Math.max(0, px);
    }
    if (pressedRight) {
      if (--delay <= 0) {
        px += map.tileWidth;
      }
      px = Math.min(px, (map.mapSize[0] - 1) * map.tileWidth);
    }
    drawYesNo("", "返回", 9999);
  }
  /**
   * A filled circle 8 pixels across, inset 4 pixels into the cursor tile, blinking every two
   * frames.
   */
  private void drawCursor(int drawLevel) {
    Tools.addARC(2, px + 4, py + 4, 8, 8, 0, 360, true, 0x14, dTime % 4 < 2 ? 0xff0000 : 0xffff99, drawLevel);
  }

  //------------------------------------------------------------------------------------------
  //与脚本相关的设置
  private int rowNumber = 15;
  /**
   * Lists the page holding index: the page starts at index / rowNumber * rowNumber, so index 37
   * shows variables 30 to 44, each at row i % rowNumber.
   */
  private void drawScript(int x, int y, int drawLevel) {
    drawColorScreenBG(0x0, drawLevel);
    String[] title = {
                     "事件ID", "事件值",};
    int dis = 15;
    for (int i = 0; i < title.length; i++) {
      Tools.addString(4, title[i], x + 60 + i * 240 / 2, y + 30, 0x21, 0xe5d56f, drawLevel);
    }
    for (int i = index / rowNumber * rowNumber; i < Math.min(index / rowNumber * rowNumber + rowNumber, Script.scriptVar.length); i++) {
      Tools.addString(4, "event[" + i + "] : ", x + 60, y + 50 + i % rowNumber * dis, 0x21, 0xffffff, drawLevel);
      // Non-zero values are drawn green so set flags stand out.
      Tools.addString(4, Script.scriptVar[i] + "", x + 180, y + 50 + i % rowNumber * dis, 0x21, Script.scriptVar[i] == 0 ? 0xffffff : 0x33ff33, drawLevel);
    }
    Tools.addRect(1, x + 10, y + 58 + index % rowNumber * dis, 200, 1, true, 0x24, 0xffffff, drawLevel);
    // The footer shows the selected position against the total count; the << arrow appears once
    // index reaches the second page.
    Tools.addString(4, index + " / " + Script.scriptVar.length, x + 120, y + 320 - 10, 0x21, 0xffffff, drawLevel);
    if (index >= rowNumber) {
      Tools.addString(4, "<<", x + 60, y + 320 - 10, 0x21, dTime % 3 == 0 ? 0xffffff : 0xff0000, drawLevel);
    }
    if (index <= (Script.scriptVar.length / rowNumber) * rowNumber) {
      Tools.addString(4, ">>", x + 180, y + 320 - 10, 0x21, dTime % 3 == 0 ? 0xffffff : 0xff0000, drawLevel);
    }

    // Same held-key repeat as the tile view, clamped to the valid variable indices.
    if (pressedUp) {
      if (--delay <= 0) {
        index--;
      }
      index = Math.max(0, index);
    }
    if (pressedDown) {
      if (--delay <= 0) {
        index++;
      }
      index = Math.min(index, Script.scriptVar.length - 1);
    }
    drawYesNo("修改", "返回", drawLevel);
  }

  /**
   * Lists every sprite in one 15-pixel row each, with no paging; returns without drawing when no
   * sprite array exists.
   */
  private void drawSprite(int x, int y, int drawLevel) {
    if (engine.sprite == null) {
      return;
    }
    drawColorScreenBG(0x0, drawLevel);
    int dis = 15;
    String[] title = {
                     "精灵ID", "名称", "可见", "整格"
    };
    for (int i = 0; i < title.length; i++) {
      Tools.addString(4, title[i], x + 50 + i * 50, y + 30, 0x21, 0xe5d56f, drawLevel);
    }
    for (int i = 0; i < engine.sprite.length; i++) {
      Tools.addString(4, i + "", x + 50, y + 50 + i * dis, 0x21, 0xffffff, drawLevel);
      Tools.addString(4, engine.sprite[i].name, x + 100, y + 50 + i * dis, 0x21, 0xffffff, drawLevel);
      Tools.addString(4, engine.sprite[i].visible + "", x + 150, y + 50 + i * dis, 0x21, 0xffffff, drawLevel);
      // The last column turns red for sprites that sit off the tile grid.
      Tools.addString(4, isFullTile(engine.sprite[i]) + "", x + 200, y + 50 + i * dis, 0x21, isFullTile(engine.sprite[i]) ? 0xffffff : 0xff0000, drawLevel);
    }
    Tools.addString(4, "[0]设置当前控制精灵", x + 120, y + 320 - strHeight / 2 - 2, 0x21, 0xffffff, drawLevel);
    // The star marks the sprite the engine currently controls, while the underline marks index,
    // the row the keys move.
    Tools.addString(4, "*", x + 30, y + 50 + engine.spriteIndex * dis, 0x21, dTime % 2 == 0 ? 0xffffff : 0xff0000, drawLevel);
    Tools.addRect(1, x + 10, y + 58 + index * dis, 220, 1, true, 0x24, 0xffffff, drawLevel);
    drawYesNo("查看", "返回", drawLevel);
  }
  /**
   * True when both coordinates are exact multiples of the tile size, e.g. (32, 48) with 16-pixel
   * tiles.
   */
  boolean isFullTile(GameSprite s) {
    return (s.x % map.tileWidth == 0 && s.y % map.tileHight == 0);
  }
  //------------------------------------------------------------------------------------------
  //精灵属性
  private void drawSpriteProperty(GameSprite s, int x, int y, int drawLevel) {
    // DIR is indexed by s.dir, so the direction must be 0 to 3 or the lookup throws.
    String[] DIR = {
                   "上", "右", "下", "左"};
    // One text line per property; the step size is flagged when it reaches a whole tile width or
    // more, and the image line is built from s.modle.
    String[] spriteProperty = {
                              "序号 ： " + s.ID,
                              "坐标 ： (" + s.x + " , " + s.y + ")" + "(" + s.x / map.tileWidth + " , " + s.y / map.tileHight + ")",
                              "面向 ： " + DIR[s.dir],
                              "状态 ： " + s.curStates,
                              "步长 ： " + s.STEP + " 像素" + (s.STEP >= map.tileWidth ? "（值过大）" : ""),
                              "行动 ： " + s.isMotion,
                              "图片 ： s" + s.modle + ".png",
                              "索引 ： " + s.index,
    };
    drawColorScreenBG(0x0, drawLevel);
    for (int i = 0; i < spriteProperty.length; i++) {
      Tools.addString(4, spriteProperty[i], x + 20, y + 30 + i * 15, 0x24, 0xffffff, drawLevel);
    }
    drawYesNo("设置", "返回", drawLevel);
  }

  /**
   * Placement view for the sprite chosen in the sprite list: the same map and held-key cursor as
   * the tile view, but grid and blocked tiles are always drawn and the bottom label shows the
   * sprite's visibility, which the 0 key flips.
   */
  private void drawSetSprite(Graphics g) {

    drawMap(g, map.setOffX, map.setOffY);

    Tools.addColorString(4, "坐标 (" + px + "," + py + ")", map.setOffX + 2, map.setOffY + 2, 0x14, 0x000000, 0xe5d56f, 9999);
    Tools.addColorString(4, "格子 (" + (px / map.tileWidth) + "," + (py / map.tileHight) + ")", map.setOffX + map.screenWidth - 2, map.setOffY + 2, 0x18, 0x000000, 0xe5d56f, 9999);

    Tools.addColorString(4, "[0] " + (engine.sprite[spriteIndex].visible ? "可见" : "隐藏"), map.setOffX + map.screenWidth / 2, map.setOffY + map.screenHeight - strHeight / 2 - 2, 0x21, 0x000000, 0xe5d56f, 9999);

    drawGrid(30);
    drawCanNotMove(30);
    drawDecorations();
    drawCursor(9999);
    map.AdjustSrceen(px, py);

    if (pressedUp) {
      if (--delay <= 0) {
        py -= map.tileHight;
      }
      py = Math.max(0, py);
    }
    if (pressedDown) {
      if (--delay <= 0) {
        py += map.tileHight;
      }
      py = Math.min(py, (map.mapSize[1] - 1) * map.tileHight);
    }
    if (pressedLeft) {
      if (--delay <= 0) {
        px -= map.tileWidth;
      }
      px = Math.max(0, px);
    }
    if (pressedRight) {
      if (--delay <= 0) {
        px += map.tileWidth;
      }
      px = Math.min(px, (map.mapSize[0] - 1) * map.tileWidth);
    }
    drawYesNo("确定放置", "返回", 9999);
  }

  //------------------------------------------------------------------------------------------
  //查看系统信息
  private void drawSystemInfo(int x, int y, int drawLevel) {
    drawColorScreenBG(0x0, drawLevel);
    // Rebuilt on every frame, so each value is read fresh from the engine and script state.
    String[] systemInfo = {
                          "系统暂停时间: " + MyGameCanvas.stopTime,
                          "玩家控制权: " + Script.isUserCtrl,
                          "提示信息中: " + MyGameCanvas.isInfo,
                          "当前运行的事件: " + Script.curEvent,
                          "temp : " + Script.temp,
                          "焦点精灵ID: " + engine.spriteIndex,
                          "其他1: " 
    };
    for (int i = 0; i < systemInfo.length; i++) {
      Tools.addString(4, systemInfo[i], x + 20, y + 30 + i * 15, 0x24, 0xffffff, drawLevel);
    }
    drawYesNo("", "返回", drawLevel);
  }
  //------------------------------------------------------------------------------------------
  //更多常用功能
  String[] moreMenu = {"内存监视", "精灵标记", "游戏速度", "地图网格", "触雷开关"};
  /**
   * moreMenu, moreInfo and more are parallel by index; screenPrint and setGameSleepTime read fixed
   * positions in more, so reordering the labels changes which feature each flag drives.
   */
  String[] moreInfo = {
                      "打印内存使用情况和绘图次数",
                      "在每个精灵身上标记出精灵的ID",
                      "可以按1，3键改变游戏速度",
                      "显示地图网格",
                      "关闭/开启地图上的明雷"
  };
  /**
   * One on/off flag per tools entry, all off at start.
   */
  boolean[] more = new boolean[moreMenu.length];
  /**
   * Shows each tool with its state, underlines the row at index and prints that row's help line.
   */
  private void drawMore(int x, int y, int drawLevel) {
    drawColorScreenBG(0x0, drawLevel);
    int dis = 15;
    for (int i = 0; i < moreMenu.length; i++) {
      Tools.addString(4, moreMenu[i], x + 80, y + 50 + i * dis, 0x21, 0xffffff, drawLevel);
      Tools.addString(4, more[i] ? "开启" : "关闭", x + 160, y + 50 + i * dis, 0x21, 0xffffff, drawLevel);
    }
    Tools.addRect(1, x + 10, y + 58 + index * dis, 220, 1, true, 0x24, 0xffffff, drawLevel);
    Tools.addString(4, moreInfo[index], x + 20, y + 240, 0x24, 0xfff8a9, drawLevel);
    drawYesNo("确定", "返回", drawLevel);
  }
  /**
   * Draws the overlays switched on in more, independent of which debug screen is open: memory
   * figures and draw count, sprite numbers and the map grid during play.
   */
  public void screenPrint(int x, int y, int drawLevel) {
    dTime++;
    if (MyGameCanvas.gameTime % 100 >= 90 && MyGameCanvas.gameTime % 100 <= 100) {
    }
    if (more[0]) {
      Tools.addString(4, "总内存: " + Runtime.getRuntime().totalMemory(), x + 5, y + 10, 0x14, 0xff0000, drawLevel);
      Tools.addString(4, "剩余内存: " + Runtime.getRuntime().freeMemory(), x + 5, y + 30, 0x14, 0xff0000, drawLevel);
      Tools.addString(4, "绘图次数: " + MyGameCanvas.drawMax, x + 5, y + 50, 0x14, 0xff0000, drawLevel);
    }
    if (more[1]) {
      if (engine.sprite != null && MyGameCanvas.gameStatus == MyGameCanvas.ST_PLAY) {
        for (int i = 0; i < engine.sprite.length; i++) {
          // Labels go at each sprite's map coordinates, 4 pixels to the right.
          Tools.addColorString(4, i + "", engine.sprite[i].x + 4, engine.sprite[i].y, 0x24, 0x0, dTime % 4 < 2 ? 0xff0000 : 0xffff99, drawLevel);
        }
      }
    }
    if (more[2]) {

    }
    if (more[3] && MyGameCanvas.gameStatus == MyGameCanvas.ST_PLAY) {
      drawGrid(30);
    }
    // Written on every call, so switching the flag off restores stopBomb to false on the next
    // call.
    if (more[4]) {
      GameEngine.stopBomb = true;
    } else {
      GameEngine.stopBomb = false;
    }
  }
  /**
   * 地图网格
   */
  private void drawGrid(int drawLevel) {
    // Outlines every second column over the whole map height and every second row over its width;
    // the outlines share edges, so lines appear at each tile boundary across the whole map, not
    // just the view.
    for (int i = 0; i < map.mapSize[0]; i += 2) {
      Tools.addRect(1, i * map.tileWidth, 0, map.tileWidth, map.mapSize[1] * map.tileHight, false, 0x14, 0x0000ff, drawLevel);
    }
    for (int i = 0; i < map.mapSize[1]; i += 2) {
      Tools.addRect(1, 0, i * map.tileHight, map.mapSize[0] * map.tileWidth, map.tileHight, false, 0x14, 0x0000ff, drawLevel);
    }
  }

  /**
   * Values selectable on the tools screen; sleepIndex 1 selects the default entry of 45.
   */
  private short[] sleepTime = {
                              30, 45, 60, 90, 120, 300, 500, 1000};
  private byte sleepIndex = 1;
  /**
   * Keys 1 and 3 step through sleepTime, stopping at either end, only while the speed tool is on;
   * the current entry is written to GameMIDlet.sleepTime on every call regardless.
   */
  public void setGameSleepTime(int keyCode) {
    if (more[2]) {
      if (keyCode == MyGameCanvas.KEY_1) {
        sleepIndex = (byte) (sleepIndex == 0 ? 0 : sleepIndex - 1);
      } else if (keyCode == MyGameCanvas.KEY_3) {
        sleepIndex = (byte) (sleepIndex == sleepTime.length - 1 ? sleepTime.length - 1 : sleepIndex + 1);
      }
    }
    GameMIDlet.sleepTime = sleepTime[sleepIndex];
  }
  //------------------------------------------------------------------------------------------
  //debug paint

  public void paint(Graphics g, int x, int y, int drawLevel) {
    // Only the two map screens use g directly; the others queue their drawing through Tools with
    // drawLevel.
    dTime++;
    switch (debugST) {
      case D_MENU:
        drawDebugMenu(x, y, drawLevel);
        break;
      case D_SCRIPT:
        drawScript(x, y, drawLevel);
        break;
      case D_MAP:
        drawMapProperty(x, y, drawLevel);
        break;
      case D_SPRTIE:
        drawSprite(x, y, drawLevel);
        break;
      case D_MORE:
        drawMore(x, y, drawLevel);
        break;
      case D_SPRTIEPROPERTY:
        // spriteIndex was set from the sprite list before this screen opened.
        drawSpriteProperty(engine.sprite[spriteIndex], x, y, drawLevel);
        break;
      case D_SYSTEMINFO:
        drawSystemInfo(x, y, drawLevel);
        break;
      case D_RANK:
        drawSetGameRank(x, y, drawLevel);
        break;
      case D_MAPINFO:
        drawMapInfo(g);
        break;
      case D_SETSPRTIE:
        drawSetSprite(g);
        break;
      case D_BATTLESCRIPT:
        drawBattleScript(x, y, drawLevel);
        break;
    }
  }
  /**
   * Key release ends auto-repeat only on the screens that scroll with held keys; resetting delay
   * to 8 makes the next hold wait eight frames before it repeats.
   */
  public void ctrlReleased(int keyCode) {
    switch (debugST) {
      case D_MENU:
        break;
      case D_SCRIPT:
      case D_BATTLESCRIPT:
        switch (keyCode) {
          case MyGameCanvas.KEY_UP:
          case MyGameCanvas.KEY_2:
            pressedUp = false;
            delay = 8;
            break;
          case MyGameCanvas.KEY_DOWN:
          case MyGameCanvas.KEY_8:
            pressedDown = false;
            delay = 8;
            break;
        }
        break;
      case D_MAP:
        break;
      case D_MAPINFO:
      case D_SETSPRTIE:
        switch (keyCode) {
          case MyGameCanvas.KEY_UP:
          case MyGameCanvas.KEY_2:
            pressedUp = false;
            delay = 8;
            break;
          case MyGameCanvas.KEY_DOWN:
          case MyGameCanvas.KEY_8:
            pressedDown = false;
            delay = 8;
            break;
          case MyGameCanvas.KEY_LEFT:
          case MyGameCanvas.KEY_4:
            pressedLeft = false;
            delay = 8;
            break;
          case MyGameCanvas.KEY_RIGHT:
          case MyGameCanvas.KEY_6:
            pressedRight = false;
            delay = 8;
            break;
        }
        break;
      case D_SPRTIE:
        break;
      case D_MORE:
        break;
      case D_SPRTIEPROPERTY:
        break;
      case D_SYSTEMINFO:
        break;
      case D_RANK:
        break;
    }
  }
  private boolean pressedUp;
  private boolean pressedDown;
  private boolean pressedLeft;
  private boolean pressedRight;
  /**
   * Frames to wait before a held key repeats; shared by every direction.
   */
  int delay = 8;
  /**
   * Off-screen ring buffer of tiles for the map screens, created in initMapBuff.
   */
  Image mapBuff;
  int buffWidth, buffHeight;
  /**
   * When true, the next drawMap repaints the whole buffer.
   */
  boolean isBuffNull;
  /**
   * Sprite picked in the sprite list; used by the property and placement screens.
   */
  byte spriteIndex;
  /**
   * Handles one key press for the current screen; screen changes go through setDebugST, which also
   * resets index.
   */
  public void ctrl(int keyCode) {
    switch (debugST) {
      case D_MENU:
        switch (keyCode) {
          case MyGameCanvas.KEY_RS:
            // The right soft key leaves debug mode from the main menu.
            isDebug = false;
            break;
          case MyGameCanvas.KEY_2:
          case MyGameCanvas.KEY_UP:
            // Up and down wrap around the menu in both directions.
            index = index == 0 ? debugMenu.length - 1 : index - 1;
            break;
          case MyGameCanvas.KEY_8:
          case MyGameCanvas.KEY_DOWN:
            index = index == debugMenu.length - 1 ? 0 : index + 1;
            break;
          case MyGameCanvas.KEY_OK:
          case MyGameCanvas.KEY_LS:
          case MyGameCanvas.KEY_5:
            switch (index) {
              case 0:
                setDebugST(D_SCRIPT);
                break;
              case 1:
                setDebugST(D_RANK);
                break;
              case 2:
                setDebugST(D_MAP);
                break;
              case 3:
                if (spriteIsInit()) {
                  setDebugST(D_SPRTIE);
                }
                break;
              case 4:
                setDebugST(D_SYSTEMINFO);
                break;
              case 5:
                setDebugST(D_MORE);
                break;
              case 6:
                // A white full-screen fill at a high draw level flashes to acknowledge the cheat.
                drawColorScreenBG(0xFFFFFF, 10000);
                engine.money += 10000;
                break;
              case 7:
                if (engine.role != null) {
                  drawColorScreenBG(0xFFFFFF, 10000);
                  // Each team slot indexes into role, and that member gains 10000 experience.
                  for (int i = 0; i < engine.roleTeam.length; i++) {
                    engine.role[engine.roleTeam[i]].exp += 10000;
                  }
                }
                break;
              case 8:
                setDebugST(D_BATTLESCRIPT);
                break;
              case 9:
                setSpriteNextSpeed();
                break;
            }
            break;
        }
        break;
      case D_SCRIPT:
        switch (keyCode) {
          case MyGameCanvas.KEY_RS:
            setDebugST(D_MENU);
            break;
          case MyGameCanvas.KEY_2:
          case MyGameCanvas.KEY_UP:
            pressedUp = true;
            // The first step happens on press; further steps come from the repeat in drawScript.
            if (delay != 0) {
              index = index == 0 ? 0 : index - 1;
            }
            break;
          case MyGameCanvas.KEY_DOWN:
          case MyGameCanvas.KEY_8:
            pressedDown = true;
            if (delay != 0) {
              index = index == Script.scriptVar.length - 1 ? Script.scriptVar.length - 1 : index + 1;
            }
            break;
          case MyGameCanvas.KEY_LEFT:
          case MyGameCanvas.KEY_4:
            index -= rowNumber;
            index = Math.max(0, index);
            break;
          case MyGameCanvas.KEY_RIGHT:
          case MyGameCanvas.KEY_6:
            index += rowNumber;
            index = Math.min(Script.scriptVar.length - 1, index);
            break;
          //修改
          case MyGameCanvas.KEY_OK:
          case MyGameCanvas.KEY_5:
            // Toggles the variable between 0 and 1; any non-zero value becomes 0.
            Script.scriptVar[index] = (byte) (Script.scriptVar[index] == 0 ? 1 : 0);
            break;
        }
        break;
      case D_MAP:
        switch (keyCode) {
          case MyGameCanvas.KEY_5:
          case MyGameCanvas.KEY_OK:
          case MyGameCanvas.KEY_LS:
            // The tile view needs layer 0, so the key does nothing without it.
            if( map.mapData[0] != null){
              initMap();
              setDebugST(D_MAPINFO);
            }
            break;
          case MyGameCanvas.KEY_RS:
            setDebugST(D_MENU);
            break;
        }
        break;
      case D_SPRTIE:
        switch (keyCode) {
          //查看精灵
          case MyGameCanvas.KEY_5:
          case MyGameCanvas.KEY_OK:
          case MyGameCanvas.KEY_LS:
            // Saves the highlighted row as the sprite whose properties are shown next.
            spriteIndex = (byte) index;
            setDebugST(D_SPRTIEPROPERTY);
            break;
          case MyGameCanvas.KEY_RS:
            setDebugST(D_MENU);
            break;
          case MyGameCanvas.KEY_UP:
          case MyGameCanvas.KEY_2:
            index = (index == 0 ? engine.sprite.length - 1 : index - 1);
            break;
          case MyGameCanvas.KEY_DOWN:
          case MyGameCanvas.KEY_8:
            index = (index == engine.sprite.length - 1 ? 0 : index + 1);
            break;
          // The character '0' makes the highlighted sprite the one the engine controls.
          case '0':
            engine.spriteIndex = (byte) index;
            break;
        }
        break;
      case D_MORE:
        switch (keyCode) {
          case MyGameCanvas.KEY_RS:
            setDebugST(D_MENU);
            break;
          case MyGameCanvas.KEY_2:
          case MyGameCanvas.KEY_UP:
            index = index == 0 ? moreMenu.length - 1 : index - 1;
            break;
          case MyGameCanvas.KEY_8:
          case MyGameCanvas.KEY_DOWN:
            index = index == moreMenu.length - 1 ? 0 : index + 1;
            break;
          case MyGameCanvas.KEY_5:
          case MyGameCanvas.KEY_OK:
          case MyGameCanvas.KEY_LS:
            // Flips the flag that screenPrint or setGameSleepTime reads.
            more[index] = !more[index];
            break;
        }
        break;
      case D_SPRTIEPROPERTY:
        switch (keyCode) {
          case MyGameCanvas.KEY_RS:
            setDebugST(D_SPRTIE);
            break;
          case MyGameCanvas.KEY_OK:
          case MyGameCanvas.KEY_LS:
          case MyGameCanvas.KEY_5:
            initMap();
            // The cursor starts on the tile holding the sprite, snapped to the grid and one tile
            // above it; placement adds the tile back, so the sprite lands one row below the
            // cursor.
            px = engine.sprite[spriteIndex].x / map.tileWidth * map.tileWidth;
            py = engine.sprite[spriteIndex].y / map.tileHight * map.tileHight - map.tileHight;
            setDebugST(D_SETSPRTIE);
            break;
        }
        break;
      case D_SYSTEMINFO:
        switch (keyCode) {
          case MyGameCanvas.KEY_RS:
            setDebugST(D_MENU);
            break;
        }
        break;
      case D_RANK:
        switch (keyCode) {
          case MyGameCanvas.KEY_RS:
            // Stores the chosen number as the starting level; the byte cast wraps values above
            // 127, so 200 becomes -56.
            engine.initRank = (byte) getRank(rank);
            setDebugST(D_MENU);
            break;
          case MyGameCanvas.KEY_OK:
          case MyGameCanvas.KEY_LS:
          case MyGameCanvas.KEY_5:
            // Clears the play position and direction to -1 before asking the engine to end at the
            // chosen level, then leaves debug mode.
            engine.playX = -1;
            engine.playY = -1;
            engine.playDir = -1;
            engine.setRankEnd(getRank(rank));
            isDebug = false;
            break;
          case MyGameCanvas.KEY_UP:
          case MyGameCanvas.KEY_2:
            rank[index] = rank[index] == 9 ? 0 : rank[index] + 1;
            break;
          case MyGameCanvas.KEY_DOWN:
          case MyGameCanvas.KEY_8:
            rank[index] = rank[index] == 0 ? 9 : rank[index] - 1;
            break;
          case MyGameCanvas.KEY_LEFT:
          case MyGameCanvas.KEY_4:
            index = index == 0 ? rank.length - 1 : index - 1;
            break;
          case MyGameCanvas.KEY_RIGHT:
          case MyGameCanvas.KEY_6:
            index = index == rank.length - 1 ? 0 : index + 1;
            break;
        }
        break;
      case D_MAPINFO:
        switch (keyCode) {
          case MyGameCanvas.KEY_RS:
            setDebugST(D_MAP);
            // Restores the map offset saved by initMap, undoing the scrolling done while browsing.
            map.setOff(lastX, lastY);
            break;
          case MyGameCanvas.KEY_UP:
          case MyGameCanvas.KEY_2:
            pressedUp = true;
            if (delay != 0) {
              // Steps one tile up, stopping at 0.
              py = py == 0 ? 0 : py - map.tileHight;
            }
            break;
          case MyGameCanvas.KEY_DOWN:
          case MyGameCanvas.KEY_8:
            pressedDown = true;
            if (delay != 0) {
              py = py == (map.mapSize[1] - 1) * map.tileHight ? (map.mapSize[1] - 1) * map.tileHight : py + map.tileHight;
            }
            break;
          case MyGameCanvas.KEY_LEFT:
          case MyGameCanvas.KEY_4:
            pressedLeft = true;
            if (delay != 0) {
              px = px == 0 ? 0 : px - map.tileWidth;
            }
            break;
          case MyGameCanvas.KEY_RIGHT:
          case MyGameCanvas.KEY_6:
            pressedRight = true;
            if (delay != 0) {
              px = px == (map.mapSize[0] - 1) * map.tileWidth ? (map.mapSize[0] - 1) * map.tileWidth : px + map.tileWidth;
            }
            break;
          case '*':
            showGrid = !showGrid;
            break;
          case '0':
            showBlocked = !showBlocked;
            break;
          case '#':
            showDecorations = !showDecorations;
            break;
        }
        break;
      case D_SETSPRTIE:
        switch (keyCode) {
          case MyGameCanvas.KEY_RS:
            setDebugST(D_SPRTIE);
            map.setOff(lastX, lastY);
            break;
          case MyGameCanvas.KEY_OK:
          case MyGameCanvas.KEY_LS:
          case MyGameCanvas.KEY_5:
            // Stores the sprite one tile below the cursor, matching the offset applied on entry,
            // calls setAXY once both coordinates are set, and recentres the map offset on the new
            // spot.
            engine.sprite[spriteIndex].x = px;
            engine.sprite[spriteIndex].y = py + map.tileHight;
            engine.sprite[spriteIndex].setAXY();
            setDebugST(D_SPRTIE);
            map.setOff(engine.map.getSetOffX(px), engine.map.getSetOffY(py + map.tileHight));
            break;
          case MyGameCanvas.KEY_UP:
          case MyGameCanvas.KEY_2:
            pressedUp = true;
            if (delay != 0) {
              py = py == 0 ? 0 : py - map.tileHight;
            }
            break;
          case MyGameCanvas.KEY_DOWN:
          case MyGameCanvas.KEY_8:
            pressedDown = true;
            if (delay != 0) {
              py = py == (map.mapSize[1] - 1) * map.tileHight ? (map.mapSize[1] - 1) * map.tileHight : py + map.tileHight;
            }
            break;
          case MyGameCanvas.KEY_LEFT:
          case MyGameCanvas.KEY_4:
            pressedLeft = true;
            if (delay != 0) {
              px = px == 0 ? 0 : px - map.tileWidth;
            }
            break;
          case MyGameCanvas.KEY_RIGHT:
          case MyGameCanvas.KEY_6:
            pressedRight = true;
            if (delay != 0) {
              px = px == (map.mapSize[0] - 1) * map.tileWidth ? (map.mapSize[0] - 1) * map.tileWidth : px + map.tileWidth;
            }
            break;
          case '0':
            // Flips the sprite's visibility without leaving the screen.
            engine.sprite[spriteIndex].visible = !engine.sprite[spriteIndex].visible;
            break;
        }
        break;
      case D_BATTLESCRIPT:
        switch (keyCode) {
          // Uses the same held-key flags and page jumps as the script view.
          case MyGameCanvas.KEY_RS:
            setDebugST(D_MENU);
            break;
          case MyGameCanvas.KEY_2:
          case MyGameCanvas.KEY_UP:
            pressedUp = true;
            if (delay != 0) {
              index = index == 0 ? 0 : index - 1;
            }
            break;
          case MyGameCanvas.KEY_DOWN:
          case MyGameCanvas.KEY_8:
            pressedDown = true;
            if (delay != 0) {
            }
            break;
          case MyGameCanvas.KEY_LEFT:
          case MyGameCanvas.KEY_4:
            index -= rowNumber;
            index = Math.max(0, index);
            break;
          case MyGameCanvas.KEY_RIGHT:
          case MyGameCanvas.KEY_6:
            index += rowNumber;
            break;
        }
        break;
    }
  }
  /**
   * Inclusive tile range currently held in mapBuff, compared by drawMap to find which columns or
   * rows need repainting.
   */
  int lastStartX;
  int lastStartY;
  int lastEndX;
  int lastEndY;

  /**
   * Enters debug mode and switches screen; index is reset so every screen opens at its first row.
   */
  public void setDebugST(byte st) {
    isDebug = true;
    debugST = st;
    index = 0;
  }
  /**
   * Fills the view plus 20 pixels above and below, positioned from the map offset; the menu cheats
   * also call it with white as a flash.
   */
  private void drawColorScreenBG(int color, int drawLevel) {
    Tools.addRect(1, map.setOffX, map.setOffY - 20, map.screenWidth, map.screenHeight + 40, true, 0x14, color, drawLevel);
  }

  /**
   * A null label is skipped; labels sit at the bottom corners of a 240 by 320 layout measured from
   * the map offset.
   */
  private void drawYesNo(String leftLabel, String rightLabel, int drawLevel) {
    if (leftLabel != null) {
      Tools.addString(4, leftLabel, map.setOffX + 2, map.setOffY + 320 - 2, 0x24, 0xfff8a9, drawLevel);
    }
    if (rightLabel != null) {
      Tools.addString(4, rightLabel, map.setOffX + 240 - 2, map.setOffY + 320 - 2, 0x28, 0xfff8a9, drawLevel);
    }
  }

  /**
   * Sizes the buffer to the screen rounded down to whole tiles plus two tiles: 240 pixels with
   * 16-pixel tiles gives 272, and 250 pixels also gives 272. Setting isBuffNull forces a full
   * repaint on the next drawMap.
   */
  void initMapBuff() {
    mapBuff = null;
    isBuffNull = true;
    buffWidth = map.screenWidth - map.screenWidth % map.tileWidth + map.tileWidth * 2;
    buffHeight = map.screenHeight - map.screenHeight % map.tileHight + map.tileHight * 2;
    mapBuff = Image.createImage(buffWidth, buffHeight);
  }

  /**
   * Copies the buffer region starting at (clipX, clipY) to screen position (x, y) by clipping to
   * the target rectangle and shifting the image, then restores a full-screen clip.
   */
  void drawBuff(Graphics g, int clipX, int clipY, int clipW, int clipH, int x, int y) {
    g.setClip(x, y, clipW, clipH);
    g.drawImage(mapBuff, x - clipX, y - clipY, 0x14);
    g.setClip(0, 0, map.screenWidth, map.screenHeight);
  }

  void drawMap(Graphics g, int setOffX, int setOffY) {
    Graphics g1 = mapBuff.getGraphics();
    // Visible tile range, inclusive, with one extra column and row for the partly shown tile.
    int startX = setOffX / map.tileWidth;
    int endX = startX + map.screenWidth / map.tileWidth + 1;
    int startY = setOffY / map.tileHight;
    int endY = startY + map.screenHeight / map.tileHight + 1;

    if (isBuffNull) {
      isBuffNull = false;
      updateBuff(g1, startX, startY, endX, endY);
      lastStartX = startX;
      lastStartY = startY;
      lastEndX = endX;
      lastEndY = endY;
    }
    int from;
    int to;
    // When the view has moved by columns, only the newly exposed columns are repainted: moving
    // right from start 2, end 17 to start 3, end 18 repaints column 18 only; moving left repaints
    // from the new start up to the old start minus one.
    if (lastStartX != startX) {
      if (lastStartX < startX) {
        from = lastEndX + 1;
        to = endX;
      } else {
        from = startX;
        to = lastStartX - 1;
      }
      updateBuff(g1, from, startY, to, endY);
      lastStartX = startX;
      lastEndX = endX;
    }
    // Rows are handled the same way, over the column range already brought up to date above.
    if (lastStartY != startY) {
      if (lastStartY < startY) {
        from = lastEndY + 1;
        to = endY;
      } else {
        from = startY;
        to = lastStartY - 1;
      }
      updateBuff(g1, startX, from, endX, to);
      lastStartY = startY;
      lastEndY = endY;
    }
    // Tiles are stored at their map position modulo the buffer size, so the view's start and end
    // inside the buffer wrap the same way.
    int viewX = setOffX % buffWidth;
    int viewY = setOffY % buffHeight;
    int viewEndX = (setOffX + map.screenWidth) % buffWidth;
    int viewEndY = (setOffY + map.screenHeight) % buffHeight;

    // viewEndX > viewX means the window does not cross the buffer's right edge, so one horizontal
    // piece covers the width. Example: buffWidth 272, setOffX 100, screenWidth 240 gives viewX 100,
    // viewEndX 68, so the view splits into a 172-wide piece then a 68-wide piece from the buffer's
    // left.
    if (viewEndX > viewX) {
      if (viewEndY > viewY) {
        drawBuff(g, viewX, viewY, map.screenWidth, map.screenHeight, 0, 0);
      } else {
        drawBuff(g, viewX, viewY, map.screenWidth, map.screenHeight - viewEndY, 0, 0);
        drawBuff(g, viewX, 0, map.screenWidth, viewEndY, 0, map.screenHeight - viewEndY);
      }
    } else {
      if (viewEndY > viewY) {
        drawBuff(g, viewX, viewY, map.screenWidth - viewEndX, map.screenHeight, 0, 0);
        drawBuff(g, 0, viewY, viewEndX, map.screenHeight, map.screenWidth - viewEndX, 0);
      } else {
        // Crossing both edges splits the view into four pieces, one for each corner of the wrap.
        drawBuff(g, viewX, viewY, map.screenWidth - viewEndX, map.screenHeight - viewEndY, 0, 0);
        drawBuff(g, viewX, 0, map.screenWidth - viewEndX, viewEndY, 0, map.screenHeight - viewEndY);
        drawBuff(g, 0, viewY, viewEndX, map.screenHeight - viewEndY, map.screenWidth - viewEndX, 0);
        drawBuff(g, 0, 0, viewEndX, viewEndY, map.screenWidth - viewEndX, map.screenHeight - viewEndY);
      }
    }
  }

  /**
   * Paints columns startX to endX and rows startY to endY inclusive into the buffer, each tile at
   * its map position modulo the buffer size; layer 1 is drawn first and layer 0 on top of it.
   */
  void updateBuff(Graphics g, int startX, int startY, int endX, int endY) {
    int y = startY * map.tileHight % buffHeight;
    for (int i = startY; i <= endY; i++) {
      int x = startX * map.tileWidth % buffWidth;
      for (int j = startX; j <= endX; j++) {
        if (map.mapData[1] != null) {
          int cell = map.inMapData(j * map.tileWidth, i * map.tileHight, 1);
          int tile = map.getIndex(cell);
          int trans = map.getTrans(cell);
          // Only the low byte of the cell is compared, so any value whose low byte is 0xFF counts
          // as no tile; in layer 1 such cells are filled black, in layer 0 they are left showing
          // layer 1.
          if ((byte) cell != -1) {
            g.setClip(x, y, map.tileWidth, map.tileHight);
            // Layer 1 tiles use image id 2000 plus the tile index; the clip is narrowed to one
            // tile for the draw and reset afterwards.
            Tools.drawClipImage(g, 2000 + tile, x, y, 0,0,map.tileWidth,map.tileHight, 0x14, trans);
            g.setClip(map.setOffX, map.setOffY, 240, 350);
          }else{
            g.setClip(x, y, map.tileWidth, map.tileHight);
            g.setColor(0x000000);
            g.fillRect(x, y, map.tileWidth, map.tileHight);
            g.setClip(map.setOffX, map.setOffY, 240, 350);
          }
        }

        if (map.mapData[0] != null) {
          int cell = map.inMapData(j * map.tileWidth, i * map.tileHight, 0);
          int tile = map.getIndex(cell);
          int trans = map.getTrans(cell);
          if ((byte) cell != -1) {
            g.setClip(x, y, map.tileWidth, map.tileHight);
            Tools.drawClipImage(g, 1000 + tile, x, y,0,0,map.tileWidth,map.tileHight, 0x14, trans);
            g.setClip(map.setOffX, map.setOffY, 240, 350);
          }
        }

        x += map.tileWidth;
        // One subtraction is enough because x is below buffWidth before each step and a tile is
        // narrower than the buffer.
        if (x >= buffWidth) {
          x -= buffWidth;
        }
      }
      y += map.tileHight;
      if (y >= buffHeight) {
        y -= buffHeight;
      }
    }
  }

  private void drawBattleScript(int x, int y, int drawLevel) {
  }

  /**
   * Flips the controlled sprite's nextSpeed between 4 and 2; any other value becomes 4. Does
   * nothing, not even the flash, when no sprite array exists.
   */
  private void setSpriteNextSpeed() {
    if (engine.sprite == null) {
      return ;
    }
    drawColorScreenBG(0xFFFFFF, 10000);
    if (engine.sprite[engine.spriteIndex].nextSpeed == 4) {
      engine.sprite[engine.spriteIndex].nextSpeed = 2;
    } else {
      engine.sprite[engine.spriteIndex].nextSpeed = 4;
    }
  }
}
