/*
 * Runs the game's full-screen MIDP canvas as a state machine: gameStatus holds the current ST_
 * code, and setST is the only shown code that changes it. Each draw method shown here reads and
 * advances the shared static counter index once per call, so fades, loading steps and paging all
 * depend on setST having reset it to zero. Dialogue starts in initTalk, which splits the text into
 * one-character cells with a colour letter each. drawTalk then reveals those cells one per frame,
 * pages through them on key presses, and calls endTalk to return to play or battle. Most drawing
 * goes through Tools add calls that take a layer argument, while the logo screens draw straight
 * onto the Graphics they are given.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class MyGameCanvas extends Canvas {
    /**
     * Page count worked out by drawAbout from strAbout.length and rowNumber.
     */
    int pages;
    /**
     * Starts at 9, but drawAbout sets it to 11 every time it runs.
     */
    int rowNumber = 9;

    /**
     * Rows of four values that drawShowChoose passes unchanged to drawBar when it draws the option
     * frame.
     */
    byte[][] barData = {
        {0, 0, 16, 16},
        {16,
         0, 16,
         16},
        {32,
         0, 16,
         16},
        {48,
         0, 16,
         16},
        {64,
         0, 16,
         16},
        {80,
         0, 16,
         16},
        {96,
         0, 16,
         16}};

    /**
     * Reset to 0 by every setST call.
     */
    static byte pageIndex; // 当前页数,页首
    static boolean keyPressed;
    /**
     * setST clears this, so a confirm press does not carry over into the next state.
     */
    public static boolean confirmKey = false;
    public static byte startRank = 0;
    //////////////////////////////////////////////////////////////////////////////////模式分割线
    public static final int SCREEN_WIDTH = 240;
    /**
     * Several draw calls use the literals 120, 160, 240 and 320 instead of these constants, so
     * changing the screen size here does not move them.
     */
    public static final int SCREEN_HEIGHT = 320;

    //////////////////////////////////////////////////////////////////////////////////模式分割线

    protected static final Font FONT_SMALL = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_PLAIN, Font.SIZE_SMALL);

    protected static final Font FONT_MEDIUM = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    protected static final Font FONT_LARGE = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_PLAIN, Font.SIZE_LARGE);

    /**
     * Used as the line height, and also as the horizontal step per character in drawTalk and the
     * width unit in drawShowChoose.
     */
    public static int strHeight = FONT_SMALL.getHeight(); // 高度

    //////////////////////////////////////////////////////////////////////////////////模式分割线
    public static final int KEY_UP = -1;
    /**
     * Negative codes for the direction, soft and OK keys, compared against the key codes the
     * Canvas receives.
     */
    public static final int KEY_DOWN = -2;
    public static final int KEY_LEFT = -3;
    public static final int KEY_RIGHT = -4;
    public static final int KEY_LS = -6;
    public static final int KEY_RS = -7;
    public static final int KEY_OK = -5;
    public static final int KEY_BACK = -11;
    //////////////////////////////////////////////////////////////////////////////////模式分割线
    public static final byte KEY_0 = 48;
    /**
     * These values equal the character codes of '0' to '9', '*' and '#', the same values as MIDP's
     * Canvas.KEY_NUM0 through KEY_POUND.
     */
    public static final byte KEY_1 = 49;
    public static final byte KEY_2 = 50;
    public static final byte KEY_3 = 51;
    public static final byte KEY_4 = 52;
    public static final byte KEY_5 = 53;
    public static final byte KEY_6 = 54;
    public static final byte KEY_7 = 55;
    public static final byte KEY_8 = 56;
    public static final byte KEY_9 = 57;
    public static final byte KEY_STAR = 42;
    public static final byte KEY_POUND = 35;
    //////////////////////////////////////////////////////////////////////////////////模式分割线

    protected static final byte ST_M = -5;
    /**
     * Negative states come before ST_OPEN; drawLogo handles ST_CP, ST_SP and ST_LOADOPEN (its case
     * -1).
     */
    protected static final byte ST_SP = -4;
    protected static final byte ST_CP = -3;
    protected static final byte ST_ISSOUND = -2;
    protected static final byte ST_LOADOPEN = -1;

    protected static final byte ST_OPEN = 0;
    protected static final byte ST_LOAD = 1;
    protected static final byte ST_MENU = 2;
    protected static final byte ST_MIDMENU = 3;
    protected static final byte ST_SETUP = 4;
    protected static final byte ST_HELP = 5;
    protected static final byte ST_ABOUT = 6;
    protected static final byte ST_PLAY = 7;
    protected static final byte ST_OVER = 8;
    protected static final byte ST_PAUSE = 9;
    protected static final byte ST_TALK = 10;
    protected static final byte ST_CHOOSE = 11;
    protected static final byte ST_SAVE = 12;
    protected static final byte ST_START_EFFECT = 13; // 开始效果
    protected static final byte ST_PASS_EFFECT = 14; // 过关效果
    protected static final byte ST_READY = 15;
    protected static final byte ST_PASS_GAME = 16; // 游戏通过
    protected static final byte ST_QUIT = 17;
    protected static final byte ST_BACK = 18;
    protected static final byte ST_BATTLE = 19;
    protected static final byte ST_INITBATTLE = 20;
    protected static final byte ST_BATTLETALK = 21;
    protected static final byte ST_BATTLESTART = 22;
    protected static final byte ST_BATTLEOVER = 23;
    protected static final byte ST_REBORN = 24;
    protected static final byte ST_BLACKWORD = 25;
    protected static final byte ST_ASIDE = 26;
    protected static final byte ST_READ = 27;
    protected static final byte ST_FREE = 28;
    protected static final byte ST_MAINMENU = 29;
    protected static final byte ST_TASK = 30;
    protected static final byte ST_QUALITY = 31;
    protected static final byte ST_ITEM = 32;
    protected static final byte ST_ITEMMENU = 33;
    protected static final byte ST_ITEMUSE = 34;
 
    protected static final byte ST_SAIL = 35;

    protected static final byte ST_EQUIPMENT = 36;
    protected static final byte ST_EQUOPTION = 37;
    protected static final byte ST_EQUREPLACE = 38;
    protected static final byte ST_EQUUPDATE = 39;    
   
    protected static final byte ST_TALENT = 40;
    protected static final byte ST_TALENT_INFO = 41;
    protected static final byte ST_TALENT_DETAIL = 42;
    protected static final byte ST_MIX = 43;
    protected static final byte ST_MIXSURE = 44;
    protected static final byte ST_MIXLOADING = 45;
    protected static final byte ST_ITEMBUY = 46;
    protected static final byte ST_ITEMBUYSURE = 47;
    protected static final byte ST_EQUBUY = 48;
    protected static final byte ST_EQUBUYSURE = 49;
    protected static final byte ST_RAWBUY = 50;
    protected static final byte ST_RAWBUYSURE = 51;
    protected static final byte ST_FISHGAME = 52;
    protected static final byte ST_FISHGAMEOVER = 53;
    protected static final byte ST_MEMORYGAMEREADY = 54;
    protected static final byte ST_MEMORYGAME = 55;
    protected static final byte ST_MEMORYGAMEOVER = 56;
    protected static final byte ST_EQUUPDATESURE = 57;
    protected static final byte ST_EQUUPDATEING = 58;
    
    protected static final byte ST_PP = 59;
    protected static final byte ST_GETTP = 60;
 
    /**
     * Sits outside the sequential numbering, so code that indexes by state must not assume the
     * values are contiguous.
     */
    protected static final byte ST_CHARGE = 99;

    /**
     * Negative special states, kept apart from the ordinary screens.
     */
    protected static final byte ST_CLOSE_0 = -50; //特殊状态
    protected static final byte ST_CLOSE_1 = -51;
    protected static final byte ST_CLOSE_2 = -52;
    //////////////////////////////////////////////////////////////////////////////////模式分割线
    static byte gameStatus = ST_M;
    /**
     * setST updates this unless the state being left is ST_FREE, so after a wait screen it still
     * names the state from before the wait.
     */
    static byte lastStatus = ST_M;
    static byte myStatus = ST_M;
    /**
     * Per-state frame counter shared by all draw methods; setST resets it, and each screen gives
     * it its own meaning (frame number, loading step, page or menu slot).
     */
    static int index = 0;
    static int m_index = 0;
    /**
     * Read modulo small numbers to make text blink (drawAbout, drawContinue).
     */
    static public int gameTime = 0;
    /**
     * drawMenu sets this back to 0 each time the main menu is drawn.
     */
    public static short noBattleTime = 0;
    /**
     * While above zero, keyPressed drops every key before any flag is set.
     */
    static byte chargeDelay = 0;
    
    GameEngine engine;

    // MyGameCanvas instance
    static MyGameCanvas me;

    // SoundPlayerUtil
    static SoundPlayerUtil soundPlayer = new SoundPlayerUtil();

    //有关get消息的类
    static MyMessage msg;

    public static String blackWord;
    static String[] talk;
    static char[] colDat;
    static byte curRow;
    static String speaker;

    //////////////////////////////////////////////////////////////////////////////////模式分割线

    public MyGameCanvas() {
        // Extra.init runs before anything else in the constructor; me is assigned before
        // GameEngine is built, so code reached from the GameEngine constructor already sees this
        // canvas through me.
        Extra.init();
        setFullScreenMode(true);
        me = this;
        engine = new GameEngine();
        try {
            // A failure in jbInit is only printed, and construction still finishes.
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The state drawFree switches to once its wait screen is done.
     */
    byte toStates;

    /**
     * On frame 0 this only draws the wait text, on frame 1 it also calls removeAllSinleImage with
     * an empty array, and on frame 2 it moves to toStates. Because setST does not record ST_FREE
     * in lastStatus, lastStatus still points to the state before the wait.
     */
    void drawFree() {
        engine.drawColorScreenBG(0, 10);
        Tools.addString((byte) 4, "请稍候",
                            GameMap.setOffX + 120, GameMap.setOffY + 160,
                            Graphics.HCENTER | Graphics.BOTTOM, 0xffffff, 10);
        if (index == 1) {
            Tools.removeAllSinleImage(new int[]{});
        }
        index++;
        if (index >= 2) {
            setST(toStates);
        }
    }


    public static void setST(byte st) {
        index = 0;
        // Skipping ST_FREE here keeps the wait screen out of the lastStatus history.
        if (gameStatus != ST_FREE) {
            lastStatus = gameStatus;
        }
        gameStatus = st;
        confirmKey = false;
        pageIndex = 0;
    }

    /**
     * Scrolls blackWord up from below the screen by 2 pixels per frame, over a black screen with
     * bars at the top and bottom, then switches to ST_PLAY.
     */
    private void drawBlack(int x, int y) {
        Tools.addRect((byte) 1, x, y, SCREEN_WIDTH, SCREEN_HEIGHT,
                          true, 20, 0x000000, 0);
        Tools.addRect((byte) 1, x, y, SCREEN_WIDTH, 30, true, 20,
                          0x000000, 10);
        Tools.addRect((byte) 1, x, y + SCREEN_HEIGHT - 30, SCREEN_WIDTH,
                          30, true, 20, 0x000000, 10);
        // The frame count covers the full scroll. For example, with 3 lines fin = (57 + 340) / 2 =
        // 198, and at index 198 the last line sits at 340 + 38 − 396 = −18, which is off the top
        // of the screen.
        int fin = (changeString(blackWord, 11).length * 19 + SCREEN_HEIGHT + 20) /
                  2;
        for (int i = 0; i < changeString(blackWord, 11).length; i++) {
            Tools.addString((byte) 4,
                                changeString(blackWord, 11)[i],
                                GameMap.setOffX + 120,
                                GameMap.setOffY + SCREEN_HEIGHT + 20 + i * 19 -
                                index * 2,
                                Graphics.HCENTER | Graphics.BOTTOM, 0xfff8a9, 2);
        }
        // index is incremented after drawing, so the frame that reaches fin still shows the text
        // one last time before the state changes.
        if (++index >= fin) {
            setST(ST_PLAY);
        }
        Tools.addString((byte) 4, "跳过",
                            x + 12, y + SCREEN_HEIGHT - 10 + strHeight / 2,
                            Graphics.LEFT | Graphics.BOTTOM, 0xffffff, 20);
    }

    /**
     * Callers pass y + 320, so the box image is placed 66 pixels above the bottom edge. In
     * black-info mode, a full black rectangle is drawn instead.
     */
    static void drawTalkBox(int x, int y, int lev) {
        if (isBlackInfo) {
            Tools.addRect((byte) 1, x, y, SCREEN_WIDTH, SCREEN_HEIGHT,
                          true, Graphics.LEFT | Graphics.BOTTOM, 0x000000,
                          lev);
        } else {
            Tools.addImage(19, x, y - 66, 20, (byte) 0, lev);
        }
    }

    /**
     * Any letter other than B or C, including A, gets the A colour.
     */
    public static int getColor(char c) {
        switch (c) {
        case 'A':
            return 0x27FFFF;
        case 'B':
            return 0xFFFF00;
        case 'C':
            return 0xFFB6FF;
        }
        return 0x27FFFF;
    }

    /**
     * Splits str into one-character cells, each paired with the current colour letter. A '#' takes
     * the next character as the new colour, and that colour lasts until the next '#'. For example,
     * "ab#Bcd" has length 6 and one '#', so tempLen is 4: a and b are coloured A, c and d are
     * coloured B. A '#' at the very end makes charAt(++i) throw.
     */
    public static void getChangeString(String str) {
        int strLen = str.length();
        int tempLen = strLen;
        for (int i = 0; i < strLen; i++) {
            if (str.charAt(i) == '#') {
                // Each '#' together with its colour letter takes no cell, so two are subtracted
                // for every '#'.
                tempLen -= 2;
            }
        }

        talk = new String[tempLen]; //talk用作保存所有的文字		
        colDat = new char[tempLen]; // A ：主题部分，B ：黄色, C: 粉红
        tempLen = 0;

        char c;
        // Text before the first '#' uses colour A.
        char col = 'A';
        for (int i = 0; i < strLen; i++) {
            c = str.charAt(i);
            if (c == '#') {
                col = str.charAt(++i);
            } else {
                talk[tempLen] = c + "";
                colDat[tempLen++] = col;
            }
        }
    }

    static boolean talkIsOver = false;
    /**
     * Page capacity of the dialogue is COL_MAX characters per row times ROW_MAX rows; initTalk
     * sets both each time.
     */
    static byte COL_MAX = 10;
    static byte ROW_MAX = 2;
    /**
     * startIndex is the first cell on the current page, and endIndex is one past the last cell
     * revealed so far.
     */
    static int startIndex;
    static int endIndex;
    static int iconID;
    static int iconPos;
    /**
     * drawTalk reads this flag and clears it at the start of each call.
     */
    static boolean talkkeyPressed;
    /**
     * Index of the highlighted option in drawShowChoose.
     */
    static int choice; //选择
    static String title; //存放命令选择框标题
    static String[] option; //存放选择框中的选项
    static boolean canUseRS;

    public static void initTalk(int icon, int pos, String title, String text,
                                boolean isBattle, boolean isBI) {
        iconID = icon;
        iconPos = pos;
        startIndex = 0;
        endIndex = 0;
        speaker = title;
        // The literal text "null", not a null reference, means the dialogue has no speaker; any
        // other name gets the full-width colon appended.
        if (!speaker.equals("null")) {
            speaker += "：";
        }
        getChangeString(text);
        // setST runs before the isBlackInfo fields are assigned; it does not read them.
        setST(isBattle ? ST_BATTLETALK : ST_TALK);
        isBlackInfo = isBI;
        isBlackInfoOver = false;
        // Black-info mode shows a 10 by 10 page (100 characters), while the normal box shows 10 by
        // 2 (20 characters).
        if (isBlackInfo) {
            COL_MAX = 10;
            ROW_MAX = 10;
        } else {
            COL_MAX = 10;
            ROW_MAX = 2;
        }
    }

    /**
     * Draws the speaker name 20 pixels above the first text row. In the else branch isBlackInfo is
     * false, so the inner choice always picks 0xffffff.
     */
    static void drawSpeaker(int x, int y, int lev) {
        if (!speaker.equals("null")) {
            if (isBlackInfo) {
                Tools.addString((byte) 4,
                                    speaker,
                                    x,
                                    y - 20,
                                    Graphics.LEFT | Graphics.BOTTOM,
                                    0xffffff, lev + 1);
            } else {
                Tools.addColorString((byte) 4,
                                         speaker,
                                         x,
                                         y - 20,
                                         Graphics.LEFT | Graphics.BOTTOM,
                                         0x2F2B00,
                                         isBlackInfo ? 0xffff90 : 0xffffff,
                                         lev + 1);
            }
        }
    }

    static void drawHeadIcon(int x, int y, int lev) {
        // In black-info mode the lookup runs even when iconID is -1, and it then looks up
        // "head-1".
        if (iconID != -1 || isBlackInfo) {
            short imgHead = GameEngine.getImageIndex("head" + iconID);
            // Drawn only when the image exists and iconID is below 10. Position 0 puts it at the
            // left edge; any other position aligns its right side with x + 240.
            if (imgHead != -1 && iconID < 10) {
                Tools.addImage(imgHead,
                                   x +
                                   (iconPos == 0 ? 0 : 240 -
                                    Tools.getImage(
                                            imgHead).getWidth()),
                                   y + 320 - 66, Graphics.LEFT | Graphics.BOTTOM,
                                   iconPos == 1 ? (byte) 0 :
                                   (byte) 1, lev);
            }
        }

    }

    /**
     * Set true once the current page is fully revealed; drawTalk clears it at the start of every
     * frame.
     */
    static boolean isBlackInfoOver;

    public static void drawTalk(int x, int y, int lev) {
        int max = talk.length;
        isBlackInfoOver = false;
        // A key press does one of three things. If every cell is shown, the talk ends. If the page
        // is still revealing, the whole page appears at once. If the page is already full, the
        // next page starts at endIndex. Example with 45 cells in normal mode: cells 0–19 reveal, a
        // press moves startIndex to 20, then 40, and a press when endIndex is 45 calls endTalk.
        if (talkkeyPressed) {
            talkkeyPressed = false;
            if (endIndex >= max) {
                endTalk();
                return;
            }
            if (endIndex < startIndex + COL_MAX * ROW_MAX) {
                endIndex = Math.min(startIndex + COL_MAX * ROW_MAX, max);
            } else {
                startIndex = endIndex;
            }
        }
        // The box always uses layer 5000, whatever lev is passed in.
        drawTalkBox(x, y + 320, 5000);
        drawHeadIcon(x, y, lev);
        int tx = x + (isBlackInfo ? 10 : 6);
        int ty = y + (isBlackInfo ? 70 : 320 - 34 + strHeight / 2);
        drawSpeaker(tx, ty, lev);
        int start = startIndex;
        int count = 0;
        int end;
        // Draws the revealed cells in rows of COL_MAX; each cell moves strHeight to the right and
        // each row moves 20 pixels down.
        do {
            end = Math.min(start + COL_MAX, endIndex);
            for (int i = start; i < end; i++) {
                // Cells not coloured A go through addColorString with 0 as the second colour.
                // Cells coloured A are plain white in black-info mode.
                if (colDat[i] != 'A') {
                    Tools.addColorString((byte) 4,
                                             talk[i],
                                             tx + (i - start) * strHeight,
                                             ty + 20 * count,
                                             Graphics.LEFT | Graphics.BOTTOM,
                                             0,
                                             getColor(colDat[i]),
                                             lev);
                } else {
                    Tools.addString((byte) 4,
                                        talk[i], tx + (i - start) * strHeight,
                                        ty + 20 * count,
                                        Graphics.LEFT | Graphics.BOTTOM,
                                        isBlackInfo ? 0xffffff : getColor(
                                'A'), lev);
                }
            }
            start = end;
            count++;
        } while (end < endIndex);

        // Reveals one more cell per frame until the page or the text ends. Only then does the
        // black-info mode show the continue prompt.
        if (endIndex < Math.min(startIndex + COL_MAX * ROW_MAX, max)) {
            endIndex++;
        } else {
            isBlackInfoOver = true;
            if (isBlackInfo) {
                drawContinue(x + 120, y + 320 - 20, lev);
            }
        }
    }

    static void drawContinue(int x, int y, int lev) {
        // Eight-step brightness cycle picked by gameTime modulo 8, which makes the prompt pulse.
        int[] col = new int[] {
                         0xBBBBBB, 0xDDDDDD, 0xffffff,
                         0xDDDDDD, 0xBBBBBB, 0x999999, 0x777777, 0x999999};
        Tools.addString((byte) 4, "确认键继续",
                            x, y, Graphics.HCENTER | Graphics.BOTTOM,
                            col[gameTime % col.length], lev);
    }

    public static void endTalk() {
        // Returns to ST_BATTLE or ST_PLAY depending on GameEngine.isBattle, not on the isBattle
        // argument given to initTalk.
        setST(GameEngine.isBattle ? ST_BATTLE : ST_PLAY);
    }

    static boolean isBlackInfo;

    /**
     * Wraps str every maxNum characters, with 22 pixels between lines. An empty string still makes
     * one call with empty text.
     */
    public static void drawString(String str, int x, int y, int col, int lev,
                                   int maxNum, int anchor) {
        int start = 0;
        int count = 0;
        int len = str.length();
        int end;
        do {
            end = Math.min(start + maxNum, len);
            Tools.addString((byte) 4, str.substring(start, end), x,
                                y + count * 22, anchor, col, lev);
            start = end;
            count++;
        } while (end < len);

    }

    /**
     * Sets the frame width (chooseMax × strHeight + 4); nothing here limits option.length to this
     * value.
     */
    public final static int chooseMax = 7; //选项框中最多允许的选项个数
    int openCGIndex;

    /**
     * Centres the frame on screen. For example, with strHeight 15 and 3 options, w = 109 and h =
     * 49, so sx = x + 65 and sy = y + 135. The highlight rectangle moves down by strHeight for
     * each step of choice.
     */
    public void drawShowChoose(int x, int y, int lev) {
        /*
         画边框绘选项标题
         */
        int w = chooseMax * strHeight + 4; //边框的宽度
        int h = option.length * strHeight + 4; //边框的长度
        int sx = x + (SCREEN_WIDTH - w) / 2; //绘边框的起始坐标
        int sy = y + (SCREEN_HEIGHT - h) / 2;
        drawBar((short) 258, barData, sx, sy, w, h, 0x0C5C77, lev, false);
        /*
         画选项边框中的选项
         */
        Tools.addRect((byte) 1, sx + 2, sy + 2 + choice * strHeight,
                          w - 4, strHeight, true, 20, 0x024A4F, lev);
        for (int i = 0; i < option.length; i++)
            //画选项内容
            Tools.addString((byte) 4, option[i],
                                sx + w / 2, sy + 2 + strHeight / 2 +
                                i * strHeight,
                                Graphics.HCENTER | Graphics.BOTTOM,
                                i == choice ? 0xFFC000 : 0x6DFFFC, lev);
        /*
         画选项框标题
         */
        if (!title.equals("null")) {
            drawTalkBox(x, y + 320, lev);
            drawString(title, x + 10, y + 320 - 54 + strHeight / 2, 0xffff90,
                           lev,
                           COL_MAX, Graphics.LEFT | Graphics.BOTTOM);
        }
    }

    private void drawLogo(Graphics g, int type) {
        switch (type) {
        // Shows image 39 for 29 frames, then calls this canvas's keyPressed with KEY_0 to move on.
        case ST_CP:
            if (++index < 30) {
                drawCleanScreen(g, 0x000000);
                g.drawImage(Tools.getImage(39), SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                keyPressed(KEY_0);
            }
            return;
        case ST_SP:
            // The screen is cleared on every frame, including the frame that fires KEY_0.
            drawCleanScreen(g, 0x000000);
            if (++index < 20) {
                g.drawImage(Tools.getImage(253), SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                keyPressed(KEY_0);
            }
            return;
        // This is ST_LOADOPEN. It runs one loading step per frame for index 1 to 10, so the
        // progress screen is redrawn between steps. Frame 0 does no step, and the initRole step
        // must run before upDataRoleProperty.
        case ST_LOADOPEN:
            switch (index) {
            case 1:
                engine.initImageData();
                break;
            case 2:
                engine.initFighterData();
                break;
            case 3:
                engine.initEquipment(); //装备
                break;
            case 4:
                engine.initItem();
                break;
            case 5:
                engine.initSkill();
                break;
            case 6:
                engine.initTalent();
                break;
            case 7:
                engine.initRaw();
                break;
            case 8:
                engine.initRole();
                engine.upDataRoleProperty();
                break;
            case 9:
                engine.initTask();
                msg = new MyMessage();
                break;
            case 10:
            	initDB();
            	readDB(0,false);
            	readSmsDB();
            	break;
           
            }
            // The percentage uses index after the increment: the first frame shows 5%, index 20
            // shows 100%, and the next frame reaches 21 and switches to ST_MENU.
            if (++index <= 20) {
                drawCleanScreen(g, 0x000000);
                Tools.addString((byte) 4,
                                    "加载中", 120, 160,
                                    Graphics.HCENTER | Graphics.BOTTOM,
                                    0xffffff, 10);
                Tools.addString((byte) 4,
                                    "" + (index * 100 / 20) +
                                    "%", 120, 210, Graphics.HCENTER | Graphics.BOTTOM, 0xffffff,
                                    10);
                break;
            }
            setST(ST_MENU);
            break;
        }
    }

    private void drawIsSound(Graphics g) {
        drawCleanScreen(g, 0x000000);
        String[] str = {"要打开声音吗？"};
        Tools.addString((byte) 4, str[0],
                            GameMap.setOffX + 120, GameMap.setOffY + 160,
                            Graphics.BOTTOM |
                            Graphics.HCENTER, 0xffffff, 50);
        // Shows the sound prompt and passes the two button labels to drawYesNo.
        drawYesNo("确定", "取消");
    }

    private void drawOpen(Graphics g) {
        drawCleanScreen(g, 0x000000);
    }

    private void drawMenu(Graphics g) {
        // Resets the map offset so that draws based on GameMap.setOffX and setOffY line up with
        // the screen.
        GameMap.setOff(0, 0);
        drawMenuBG();
        Tools.addImage(203, GameMap.setOffX, GameMap.setOffY, 20,
                           (byte) 0, 0);

        // index selects a slot from 0 to 7, and motion turns it into a row of image 192. For
        // example, index 5 gives row 7, a 93 by 19 clip starting at source y 133.
        byte[] motion = {0, 1, 2, 3, 4, 7, 5, 8};
        Tools.addImage(276, 70, 305, Graphics.LEFT | Graphics.BOTTOM,
                           (byte) 0, 1);
        Tools.addImage(276, 70 + 32, 305,
                           Graphics.LEFT | Graphics.BOTTOM,
                           (byte) 1, 1);
        Tools.addImage(192, 75, 305 - 4, 0, motion[index] * 19, 93, 19,
                           Graphics.LEFT | Graphics.BOTTOM, (byte) 0,
                           10);
        drawMenuArrow(48, 284, 3, 1);
        drawMenuArrow(173, 284, 1, 1);
        noBattleTime = 0;
    }
    /**
     * Lines shown by drawAbout, rowNumber of them per page.
     */
    private static final String[] strAbout = {
        "游戏名称：",
        "(新)神剑仙缘-苍穹道",
        "示例工作室版权所有",
        "客服电话:",
        "000-00000000",
        "客服邮箱:",
        "service@mail.example",
        "版本号：V1.0.0"
    };
    private void drawAbout(int x, int y){
        drawMenuBG();
        drawMenuPanel(x, y, false, 1);
        Tools.addString(
                (byte) 4, "关于", x + 120, y + 10 +
                16, Graphics.HCENTER | Graphics.BOTTOM, 0xC8FFFF,
                1);
        rowNumber=11;
        // With 8 lines and 11 rows per page, pages = (8 − 1) / 11 + 1 = 1.
        pages = (strAbout.length - 1) / rowNumber + 1;
        // Wraps index so paging past either end loops around. For example, with 3 pages, -1
        // becomes 2 and 3 becomes 0. Values below -pages stay negative.
        if (index >= pages || index < 0) {
           index = (index + pages) % pages;
        }
        int start = index * rowNumber;
        for (int i = 0; i < rowNumber && start + i < strAbout.length; i++) {
            Tools.addString((byte) 4,
                strAbout[start + i], x + 18, GameMap.setOffY + 75 + i * 19,
                Graphics.LEFT | Graphics.BOTTOM, 0xC8FFFF, 9000);
        }
         //页首和页尾分别不可向前,向后翻阅
          if (index != 0) {
              Tools.addString((byte) 4,
                 "<<", GameMap.setOffX + 120-4, GameMap.setOffY + 320-4, Graphics.BOTTOM | Graphics.RIGHT,
                 gameTime % 3 == 0 ? 0xffffff : 0xff0000, 9000);
          }
           if (index != pages - 1) {
               Tools.addString((byte) 4,
                 ">>", GameMap.setOffX + 120+4, GameMap.setOffY + 320-4, Graphics.BOTTOM | Graphics.LEFT,
                 gameTime % 3 == 0 ? 0xffffff : 0xff0000, 9000);
          }
        drawKeyStr(-1, 1, false);
    }


	/*
	 * Each private routine renders one screen of the game through Tools, which queues strings,
	 * rectangles and images with a trailing layer value, and lays the screen out on a fixed 240 by 320
	 * area. One static index field is shared by every screen: it serves as the page number in help,
	 * the selected entry in the game list, and a per-frame counter in the quit, exit, pass and
	 * battle-start screens. Timed screens count frames in index and move on by calling setST with a
	 * state number. The column-reveal effect is static and is reused by both the start screen and the
	 * battle start.
	 */
	byte drawOverIndex = 0;
	private static final String[] strHelp = new String[] { "[\u6545\u4e8b\u80cc\u666f]", "   \u5929\u5b9d\u5e74\u95f4\uff0c\u5b89\u53f2\u4e4b", "\u4e71\u7206\u53d1\uff0c\u5927\u5510\u9677\u5165\u5408\u4e45", "\u5fc5\u5206\u7684\u6df7\u4e71\u5c40\u9762\u2026\u4e71\u4e16", "\u4e4b\u4e2d\u51fa\u82f1\u96c4\uff0c\u5584\u826f\u7684\u6c34", "\u4e61\u5c11\u5e74\u9a86\u4e91\u5929\uff0c\u673a\u7f18\u5de7", "\u5408\u4e0b\uff0c\u6551\u4e0b\u4e86\u66ae\u6625\u5802\u5973", "\u5f1f\u5b50\u6bb5\u82b8\uff0c\u4ece\u6b64\u5e73\u6de1\u7684", "\u4eba\u751f\u5f00\u59cb\u5f97\u5230\u8f6c\u53d8\u2026\u9677", "\u9631\uff1f\u80cc\u53db\uff1f\u5386\u7ecf\u9669\u963b\u624d", "\u53d1\u73b0\u4e00\u5207\u7684\u5bc6\u8c0b\u90fd\u53ea\u4e3a", "\u4e86\u4e00\u4e2a\u865a\u65e0\u7f25\u7f08\u7684\u6708\u5883", "\u4f20\u8bf4\u3002\u6708\u5883\uff0c\u96be\u9053\u8fbe\u5230", "\u6708\u5883\uff0c\u5c31\u771f\u80fd\u5b9e\u73b0\u68a6\u60f3", "\u5417\uff1f\u8fd8\u662f\u90a3\u53ea\u662f\u6708\u5883\u4e4b", "\u795e\u5e26\u9886\u4eba\u4eec\u5171\u540c\u6bc1\u706d\u7684", "\u796d\u573a\uff1f", "", "[\u64cd\u4f5c\u4ecb\u7ecd]", "\u65b9\u5411\u4e0a\u952e\uff08\u6570\u5b572\u952e\uff09\uff1a", "-\u63a7\u5236\u89d2\u8272\u6216\u5149\u6807\u4e0a\u79fb", "\u65b9\u5411\u4e0b\u952e\uff08\u6570\u5b578\u952e\uff09\uff1a", "-\u63a7\u5236\u89d2\u8272\u6216\u5149\u6807\u4e0b\u79fb", "\u65b9\u5411\u5de6\u952e\uff08\u6570\u5b574\u952e\uff09\uff1a", "-\u63a7\u5236\u89d2\u8272\u6216\u5149\u6807\u5de6\u79fb", "\u65b9\u5411\u53f3\u952e\uff08\u6570\u5b576\u952e\uff09\uff1a", "-\u63a7\u5236\u89d2\u8272\u6216\u5149\u6807\u53f3\u79fb", "\u786e\u5b9a\u952e\uff08\u6570\u5b575\u952e\uff09\uff1a", "-\u89d2\u8272\u5bf9\u8bdd\u6216\u786e\u5b9a\u9009\u62e9", "\u5de6\u8f6f\u952e\uff1a", "-\u89d2\u8272\u5c5e\u6027\u83dc\u5355", "\u53f3\u8f6f\u952e\uff1a", "-\u8fd4\u56de\u6216\u53d6\u6d88\u9009\u62e9", "*\u952e\uff1a", "-\u4efb\u52a1\u5feb\u6377\u952e", "\u6218\u6597\u4e2d0\u53f7\u952e\uff1a",
			"-\u81ea\u52a8\u6218\u6597\u5feb\u6377\u952e" };
	// color index per help line: 0 text, 1 section title, 2 key name
	int[] helpColor = new int[] { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 0, 2, 0, 2, 0, 2, 0, 2, 0, 2, 0, 2, 0, 2, 0, 2, 0, 2, 0 };
	protected static final byte ST_MOREGAME = 115;

	private void drawHelp(int x, int y) {
		drawMenuBG();
		drawMenuPanel(x, y, false, 1);

		// This replaces the field's initial 9, so every help page holds 11 lines.
		rowNumber = 11;
		pages = (strHelp.length - 1) / rowNumber + 1;
		// wrap the page index around
		if (index >= pages || index < 0) {
			// Adding pages before the modulo keeps the result non-negative. For example -1 becomes
			// (-1 + 4) % 4 = 3, and 4 becomes 0.
			index = (index + pages) % pages;
		}

		int start = index * rowNumber;
		Tools.addString((byte) 4, "帮助", x + 240 / 2, y + 10 + 16, 33, 13172735, 1);
		// The second bound stops the last page, which is shorter than the others, from reading
		// past the end of the array.
		for (int i = 0; i < rowNumber && start + i < strHelp.length; i++) {
			int[] c = { 13172735, 7679249, 7208956 };
			// The help line's type in helpColor picks one of the three colors in c. The same
			// absolute line number is used for both arrays, so they stay aligned.
			Tools.addString((byte) 4, strHelp[start + i], x + 18, GameMap.setOffY + 50 + 22 + i * 19, 36, c[helpColor[i + index * rowNumber]], 1);
		}

		// The arrows point back and forward and are hidden on the first and last pages.
		if (index != 0) {
			Tools.addString((byte) 4, "<<", GameMap.setOffX + 240 / 2 - 4, GameMap.setOffY + 320 - 2, 40, gameTime % 3 == 0 ? 16777215 : 16711680, 9100);
		}

		if (index != pages - 1) {
			Tools.addString((byte) 4, ">>", GameMap.setOffX + 240 / 2 + 4, GameMap.setOffY + 320 - 2, 36, gameTime % 3 == 0 ? 16777215 : 16711680, 9100);
		}
		drawKeyStr(-1, 1, false);
	}

	private void drawOption(int x, int y) {
		drawMenuBG();
		drawMenuPanel(x, y, false, 1);

		Tools.addString((byte) 4, "\u58f0\u97f3\u8bbe\u7f6e", x + 240 / 2, y + 10 + 16, 33, 13172735, 1);
		Tools.addString((byte) 4, "\u97f3\u91cf", x + 240 / 2 - 50, y + 4 + 120, 33, 13172735, 1);
		Tools.addString((byte) 4, SoundPlayerUtil.volume + "%", x + 240 / 2 + 40, y + 4 + 120, 33, 13172735, 1);
		drawMenuArrow(x + 240 / 2 + 30 - 35, y + 4 + 112, 3, 1);
		drawMenuArrow(x + 240 / 2 + 30 + 35, y + 4 + 112, 1, 1);
		drawKeyStr(-1, 1, false);
	}

	private void drawQuit(int x, int y) {
		drawMenuBG();

		short w = 140;
		short sx = (short) (120 - w / 2);
		short sy = 148;

		Tools.addString((byte) 4, "\u6b63\u5728\u9000\u51fa\u6e38\u620f", x + sx + w / 2, y + sy + 12, 33, 13172735, 1);

		// Counts frames shown. The quit call fires on the frame where index first passes 10.
		index++;
		if (index > 10) {
			GameMIDlet.quitApp();
		}
	}

	private void removeMoreImage() {
		for (int i = 0; i < gamename.length; i++) {
			Tools.removeImage(gameImageIndex[i]);
		}

		Tools.removeImage(202);
	}

	String[] gamename = { "\u7bee\u7403\u9ad8\u624b-\u5927\u704c\u7bee", "\u6b66\u72b6\u5143\u82cf\u4e5e\u513f", "\u62f3\u738b2009-\u5357\u62f3\u5317\u817f" };

	String[] gameInfo = { "\u5927\u704c\u7bee\uff0c\u7ed9\u60a8\u7403\u573a\u4e0a\u4ece\u672a\u6709\u8fc7\u7684\u4f53\u9a8c\uff01", "\u7206\u7b11\u559c\u5267\uff0c\u68a6\u5e7b\u4eba\u751f\u5c3d\u5728\u98ce\u6d41\u82cf\u4e5e\u513f", "\u8c6a\u60c5\u4e07\u4e08\uff0c\u5357\u5317\u529f\u592b\u5c3d\u5728\u96f7\u9706\u4e4b\u95f4" };

	byte moreTimeIndex;

	short[] gameImageIndex = { 199, 200, 201 };

	public void drawMoreGame(Graphics g, int x, int y) {
		drawCleanScreen(g, 0);

		// The current index picks the image, the name and the description of one entry in the
		// three parallel arrays.
		Tools.addImage(gameImageIndex[index], x + 240 / 2 - 88, y + 30, 20, (byte) 0, 1);

		Tools.addString((byte) 4, gamename[index], x + 240 / 2, y + 90, 0x10 | 1, 16777215, 1);
		String[] info = changeString(gameInfo[index], 10);
		for (int i = 0; i < info.length; i++)
			Tools.addString((byte) 4, info[i], x + 240 / 2, y + 110 + i * 20, 0x10 | 1, 16777215, 1);

		Tools.addString((byte) 4, "免费下载(不含通信费)", x + 240 / 2, y + 150, 0x10 | 1, 16777215, 1);

		byte dis = 10;
		int sx = (240 - (29 * gamename.length + dis * gamename.length - 1)) / 2;

		// A bar that grows 2 pixels per frame, reaching about 100 pixels just before the entry
		// changes.
		Tools.addRect((byte) 1, x + 70, y + 258, moreTimeIndex * 2, 3, true, 20, 16711680, 1);

		if (index != gamename.length - 1) {
			Tools.addString((byte) 4, ">>", x + 240 - 20, y + 160 - 10, 17, 16777215, 1);
		}

		if (index != 0) {
			Tools.addString((byte) 4, "<<", x + 20, y + 160 - 10, 17, 16777215, 1);
		}

		moreTimeIndex++;

		// switch to the next game after a while
		if (moreTimeIndex > 50) {
			moreTimeIndex = 0;

			index = (index == gamename.length - 1 ? 0 : index + 1);
		}

		drawYesNo("免费下载", "返回菜单");
	}

	private void drawExit(int x, int y) {
		drawMenuBG();

		short w = 140;
		short h = 30;
		short sx = (short) (240 / 2 - w / 2);
		short sy = 148;

		drawBar((short) 258, barData, x + sx, y + sy, w, h, 810103, 1, false);

		Tools.addString((byte) 4, "正在返回主界面", x + sx + w / 2, y + sy + 12, 33, 7208956, 2);

		// Happens on a single frame, so all group images are released once while the bar is on
		// screen.
		if (index == 1) {
			Tools.removeAllGroupImage(new int[0]);
		}

		index++;
		if (index > 10) {
			setST(ST_MENU);
		}
	}

	static String[] helpInfo = { "外功消耗【气力】，内功消耗【内力】，合理运用各项技能能帮助您更好的消灭敌人。",
			"尽量去完成每个分支任务，越难完成的分支任务给的奖励越丰厚。另外每个分支任务都会得到技能点的奖励哦。", "钓鱼时在一个地方停留过长的时间是会被雷劈的哦，被雷劈会损失大量时间。", "【速】属性会影响到战斗中行动速度，连续行动三次而敌人一次还没动是件很爽快的事。",
			"除了首饰外，所有的装备都能附魔，附魔后能提供强大的属性。给所有装备都附上加经验后，您会发现原来练级也这么轻松愉快。",
			"一代大侠都是内外双修，要把技能点合理的分配在外功和内功上。技能点可以通过杀怪，做分支任务。", "当医术等级高的时候，炼制道具会有额外奖励哦。",
			"在游戏过程中别放过任何一个宝箱，尤其是贵重的宝箱。", "技能等级提高时，伤害会大幅度增加，但是消耗也会变多，这时候节省消耗的附魔或者是装备是很实用的哦。" };

	String help;

	private void drawLoad(Graphics g) {
		// initGame is polled once per frame. It returns true when loading has finished, and the
		// camera is then placed before the new state is drawn.
		if (engine.initGame()) {
			setST(ST_START_EFFECT);
			// Map 80 centers the view on the stored world-map position. Other maps center on the
			// player's sprite, offset by 8 pixels.
			if (GameEngine.map.mapID == 80) {
				GameMap.setOffX = GameEngine.map.getSetOffX(GameMap.worldMapData[GameMap.worldMapIndex][0]);
				GameMap.setOffY = GameEngine.map.getSetOffY(GameMap.worldMapData[GameMap.worldMapIndex][1]);
			} else {
				GameMap.setOffX = GameEngine.map.getSetOffX(GameEngine.sprite[GameEngine.spriteIndex].x + 8);
				GameMap.setOffY = GameEngine.map.getSetOffY(GameEngine.sprite[GameEngine.spriteIndex].y - 8);
			}
		} else {
			GameMap.setOff(0, 0);

			// pick a random tip at the start of loading, then show it
			if (engine.initIndex == 1) {
				help = helpInfo[GameEngine.nextInt(helpInfo.length - 1)];
			} else {
				String[] helpLines = changeString(help, 11);
				for (int i = 0; i < helpLines.length; i++) {
					Tools.addString((byte) 4, helpLines[i], 240 / 2, 30 + i * 20, 33, 16775337, 3);
				}
			}
			Tools.addImage(185, 88, 242, 0, 0, 64, 64, 20, (byte) 0, 3);
			// The second copy of the bar image is clipped to initIndex * 64 / 40 pixels. It is
			// therefore half filled at step 20 and full at step 40.
			Tools.addImage(185, 88, 242, 64, 0, engine.initIndex * 64 / 40, 64, 20, (byte) 0, 3);
		}
	}

	static byte side = 15;

	static byte openIndex;

	// black columns shrink one after another to reveal the screen; true when finished
	static boolean drawOpenEft() {
		boolean end = false;

		byte columns = (byte) (240 / side + 1);
		byte speed = 3;
		if (openIndex <= columns + side / speed) {
			for (int i = 0; i < columns; i++) {
				if (openIndex >= i)
					Tools.addRect((byte) 1, GameMap.setOffX + speed * (openIndex - i) + i * side, GameMap.setOffY, Math.max(0, side - (openIndex - i) * speed), 320, true, 20, 0, 9999);
				else {
					// Columns not yet started stay fully black, so the screen stays covered until
					// the sweep reaches them.
					Tools.addRect((byte) 1, GameMap.setOffX + i * side, GameMap.setOffY, side, 320, true, 20, 0, 9999);
				}
			}
			openIndex = (byte) (openIndex + 1);
		} else {
			// openIndex is static and reset here, so the next caller of the effect starts from
			// frame 0.
			openIndex = 0;
			end = true;

			GameEngine.isScreenFlash = false;
		}

		return end;
	}

	private void drawStartEffect(Graphics g) {
		// Called every frame until the reveal completes. The state then changes and the loading
		// counter is cleared for the next load.
		if (drawOpenEft()) {
			setST(ST_READY);
			engine.initIndex = 0;
		}
	}

	static byte stopTime = 0;

	private void drawReady(Graphics g) {
		// Switches state at once without drawing. It sets stopTime to 3 and resets areaIndex.
		setST(ST_PLAY);
		stopTime = 3;
		engine.areaIndex = 0;
	}

	private void drawOver(int x, int y) {
		drawMenuBG();

		short w = 80;
		short h = 30;
		short sx = (short) (240 / 2 - w / 2);
		short sy = 148;

		drawBar((short) 258, barData, x + sx, y + sy, w, h, 810103, 1, false);

		Tools.addString((byte) 4, "游戏失败", x + 240 / 2, y + sy + 12, 33, 7208956, 2);

		Tools.addString((byte) 4, "按任意键回主菜单", x + 240 / 2, y + 320 - 30, 33, gameTime % 3 == 0 ? 16777215 : 12301493, 2);
	}

	// growing squares cover the screen, then the next state is chosen
	private void drawPassEffect(Graphics g) {
		// Cells are si = 30 pixels, in a grid of 11 rows by 9 columns. Each square is centered in
		// its cell and grows 4 pixels per frame, so at index 8 it is 32 pixels wide and overlaps
		// its cell fully.
		if (index <= 8) {
			int si = side * 2;
			for (int i = 0; i < 320 / si + 1; i++) {
				for (int j = 0; j < 240 / si + 1; j++) {
					Tools.addRect((byte) 1, GameMap.setOffX + j * si + si / 2 - index * 2, GameMap.setOffY + i * si + si / 2 - index * 2, index * 4, index * 4, true, 20, 0, 9999);
				}
			}
		} else {
			// Once covered, the whole screen is filled black, so the chosen state starts from a
			// blank frame.
			Tools.addRect((byte) 1, GameMap.setOffX, GameMap.setOffY, 240, 320, true, 20, 0, 9999);

			if (GameEngine.gameFinish) {
				setST(ST_PASS_GAME);
			} else if (GameEngine.isBattle) {
				// In a battle that may be lost, the team's stats are restored through
				// setMaxMotives and play goes on. Otherwise checkBattleFalse decides between state
				// 8 and continuing.
				if (Battle.canLose) {
					GameEngine.setMaxMotives(GameEngine.roleTeam);
					setST(ST_BATTLEOVER);
				} else {
					if (GameEngine.battle.checkBattleFalse()) {
						setST(ST_OVER);
					} else {
						setST(ST_BATTLEOVER);
					}
				}
			} else {
				setST(ST_LOAD);
			}
		}
		index++;
	}

	private void drawPassGame() {
		GameMap.setOff(0, 0);

		drawMenuBG();

		String[] str = { "辛苦了", "敬请期待下一部", "感谢使用！" };
		for (int i = 0; i < str.length; i++) {
			Tools.addString((byte) 4, str[i], 240 / 2, 130 + i * 20, 33, 16777215, 20);
		}

		index++;
		// Holds the closing text for 30 frames before switching to state 18.
		if (index >= 30)
			setST(ST_BACK);
	}

	private void drawInitBattle() {
		// The flash starts on frame 1. Frames 6 and 7 then draw the waiting screen, and the battle
		// is built on frame 7 so that the wait text has been shown at least once.
		if (index == 1) {
			GameEngine.setScreenFlash(2, 16777215);
		}

		if (index >= 6) {
			GameMap.setOff(0, 0);

			GameEngine.drawColorScreenBG(0, 9000);

			Tools.addString((byte) 4, "请稍候", GameMap.setOffX + 120, GameMap.setOffY + 320 - 50, 33, 16777215, 9000);
			Tools.addString((byte) 4, "0号键自动战斗", GameMap.setOffX + 120, GameMap.setOffY + 320 - 30, 33, 16777215, 9000);

			if (index == 7) {
				engine.initBattle();

				setST(ST_BATTLESTART);
			}
		}
		index++;
	}

	private void drawBattleStart() {
		// Uses the same static reveal as the start screen. When it ends, the battle's own
		// sub-state is set to its first step.
		if (drawOpenEft()) {
			setST(ST_BATTLE);
			GameEngine.battle.setBattleST(Battle.B_READY);
		}
	}


	/*
	 * A menu and status-screen renderer on a 240x320 MIDP canvas. Apart from drawCleanScreen, nothing
	 * paints straight to a Graphics; each image, rectangle, arc or string goes to Tools with a draw
	 * level. Tiled frames (drawBar, drawBarLine), the scroll indicator and row backgrounds are shared
	 * by the main menu and the task screen. Text is cut into fixed-width line arrays (changeString,
	 * changeJoinedString), and getChangeString fills the shared talk/colDat pair that drawTaskInfo reads.
	 * Task browsing relies on curTask, subTitleIndex, taskIndex and rowIndex being kept consistent.
	 */

	
	/**
	 * Ends a battle: refreshes role data, clears the battle flag, recentres the map on the current
	 * sprite, resumes map music only when Battle.canEscape is set, and then switches status.
	 */
	private void drawBattleOver() {
		engine.upDataRoleProperty();
		System.gc();
		GameEngine.isBattle = false;
		// The view is centred on the sprite's x plus 8 (16 / 2 in integer math) and its y minus 8.
		GameMap.setOffX = engine.map.getSetOffX(engine.sprite[engine.spriteIndex].x
				+ 16 / 2);
		GameMap.setOffY = engine.map.getSetOffY(engine.sprite[engine.spriteIndex].y
				- 8);
		if (Battle.canEscape) {
			soundPlayer.playmusic(engine.curMusic, -1);
		}
		// Any role left at 0 or less HP comes back with 1 HP, so nobody stays dead after the
		// fight.
		for (int i = 0; i < engine.role.length; i++) {
			if (engine.role[i].hp <= 0) {
				engine.role[i].hp = 1;
			}
		}
		setST(ST_START_EFFECT);
		}
	public void drawCleanScreen(Graphics g, int c) {

		g.setColor(c);
		g.fillRect(0, 0, 240, 320);
	}

	public void drawMenuBG() {

		engine.drawColorScreenBG(0, 0);
	}

	// 键提示
	public void drawKeyStr(int keyA, int keyB, boolean in) {
		// Two 54x24 source cells; keyA and keyB pick one of them by index, and -1 skips that slot.
		byte[][] imgInfoData = { { 0, 0, 54, 24 }, { 54, 0, 54, 24 } };
		// Row 0 (in false) puts the hints in the bottom corners at y 316; row 1 (in true) puts
		// them higher and further in, at y 258. Positions are offset by the map scroll.
		int[][] addXY = { { 4, 320 - 4, 182, 320 - 4 }, { 36, 320 - 62, 150, 320 - 62 } };

		if (keyA != -1) {
			Tools.addImage(256, GameMap.setOffX + addXY[in?1:0][0], GameMap.setOffY + addXY[in?1:0][1],
					imgInfoData[keyA], 36, (byte) 0, 9999);
		}
		if (keyB != -1) {
			Tools.addImage(256, GameMap.setOffX + addXY[in?1:0][2], GameMap.setOffY + addXY[in?1:0][3],
					imgInfoData[keyB], 36, (byte) 0, 9999);
		}

	}

	public void drawTitle(int x, int y, int ind, int dl) {

		// Anchor 20 is TOP|LEFT and 36 is BOTTOM|LEFT. The highlight frame goes behind a 39x21
		// entry taken from column 39 of image 277, which is the column drawMainMenu does not use.
		Tools.addImage(276, x - 13, y + 6, 0, 0, 69, 24, 20, (byte) 0, dl);
		Tools.addImage(277, x, y, 39, ind * 21, 39, 21, 20, (byte) 0, dl);

	}

	public void drawBar(short img, byte[][] imgData, int x, int y, int w, int h, int color, int drawLevel,
			boolean isCorner) {
		// The fill is inset 3 pixels so the edge tiles cover its border.
		Tools.addRect((byte) 1, x + 3, y + 3, w - 6, h - 6, true, 20, color, drawLevel);
		// This is the count of edge tiles between the two corners, rounded up. For w 236: 236/16 -
		// 2 = 12, and the remainder 12 adds one, giving 13.
		byte lenw = (byte) (w / imgData[0][2] - 2), lenh = (byte) (h / imgData[0][3] - 2);
		if (w % imgData[0][2] != 0)
			lenw++;
		if (h % imgData[0][3] != 0)
			lenh++;
		for (int i = 0; i < lenw; i++) {
			Tools.addImage(img, x + imgData[0][2] + i * imgData[0][2], y, imgData[1], 20, (byte) 0, drawLevel);
			// The bottom edge reuses the top tile with transform 2, and the right side reuses
			// imgData[6] with transform 1.
			Tools.addImage(img, x + imgData[0][2] + i * imgData[0][2], y + h - imgData[0][3], imgData[1], 20,
					(byte) 0x02, drawLevel);
		}
		for (int i = 0; i < lenh; i++) {
			Tools.addImage(img, x, y + imgData[0][3] + i * imgData[0][3], imgData[6], 20, (byte) 0, drawLevel);
			Tools.addImage(img, x + w - imgData[0][2], y + imgData[0][3] + i * imgData[0][3], imgData[6], 20,
					(byte) 1, drawLevel);
		}

		// The four corners are added last from one cell, using transforms 0 to 3, so the corners
		// sit over the ends of the edge runs.
		Tools.addImage(img, x, y, imgData[0], 20, (byte) 0, drawLevel);
		Tools.addImage(img, x + w - imgData[0][2], y, imgData[0], 20, (byte) 1, drawLevel);
		Tools.addImage(img, x, y + h - imgData[0][3], imgData[0], 20, (byte) 2, drawLevel);
		Tools.addImage(img, x + w - imgData[0][2], y + h - imgData[0][3], imgData[0], 20, (byte) 3, drawLevel);

	}

	public void drawBarLine(int x, int y, int length, boolean isVertical, int dl) {
		byte len = (byte) (length / barData[0][2] - 2);
		if (isVertical) {
			if (len % barData[0][3] != 0)
				len++;
			for (int i = 0; i < len; i++) {
				Tools.addImage(257, x, y + barData[0][3] + i * barData[0][3], barData[3], 20, (byte) 0, dl);
			}
			// Vertical lines use cap cell 2 at both ends, the bottom one with transform 2, and
			// middle cell 3. Horizontal lines use cap cell 4 and middle cell 5.
			Tools.addImage(257, x, y, barData[2], 20, (byte) 0, dl);
			Tools.addImage(257, x, y + length - barData[0][3], barData[2], 20, (byte) 0x02, dl);
		} else {
			if (len % barData[0][2] != 0)
				len++;
			for (int i = 0; i < len; i++) {
				Tools.addImage(257, x + barData[0][2] + i * barData[0][2], y, barData[5], 20, (byte) 0, dl);
			}
			Tools.addImage(257, x, y, barData[4], 20, (byte) 0, dl);
			Tools.addImage(257, x + length - barData[0][2], y, barData[4], 20, (byte) 1, dl);
		}
	}

	// dir 3 左 1 右
	public void drawMenuArrow(int x, int y, int dir, int drawLevel) {
		if (dir == 3 || dir == 1) {
			// Only dir 3 and 1 draw. In the first two of every four gameTime ticks, the arrow
			// moves 1 pixel outward. Dir 1 mirrors the same 19x16 cell, and the BOTTOM anchor at y
			// + 16 puts its top at y.
			Tools.addImage(255, x + (gameTime % 4 < 2 ? (dir == 3 ? -1 : 1) : 0), y + 16, 0, 0, 19, 16, Graphics.LEFT
					| Graphics.BOTTOM, (byte) (dir == 3 ? 0 : 1), drawLevel);
		}
	}

	// num个
	public void drawRoundrect(int num, int x, int y, int w, int h, int space, int color, int dl) {
		for (int i = 0; i < num; i++) {
			// Row i starts at y + space * i, drawn as a filled rounded rectangle with arc 2.
			Tools.addARC((byte) 0, x, y + space * i, w, h, 2, 2, true, 20, color, dl);
		}
	}

	byte infoRow;
	String[] allInfo;
	boolean isOil;

	/**
	 * Fills allInfo with 11-character lines and sets isOil; nothing is drawn here. On an early
	 * return, allInfo keeps its previous content.
	 */
	public void drawItemInfo(int x, int y, byte num, byte id, byte type, int drawLevel) {
		if (type != 0 && num == 0) {
			return;
		}
		if (type == 0 && id == -1) {
			return;
		}
		switch (type) {
		case 0:
			// Type 0 describes equipment id; num is an item index whose properties add an extra
			// line, and -1 means there is none.
			String str = GameEngine.getBasicInfo(id);
			String speicalInfo = GameEngine.getSpecialInfo(engine.equip[id].specialType,
					engine.equip[id].specialVaule);
			String oilInfo = num == -1 ? null : GameEngine.getSpecialInfo(engine.item[num].property1,
					engine.item[num].property2);
			isOil = num != -1;
			allInfo = changeJoinedString(str, speicalInfo, oilInfo, 11);
			break;
		case 1:
			String itemInfo = engine.getItemInfo(engine.item[id]);
			allInfo = changeString(itemInfo, 11);
			break;
		case 2:
			// Material ids up to 5 get one fixed description and higher ids get the other.
			if (id <= 5) {
				itemInfo = "草药类,用于炼制";
			} else {
				itemInfo = "鱼类,用于炼制";
			}
			allInfo = changeString(itemInfo, 11);
			break;
		case 3:
			allInfo = changeString(taskItemInfo[id], 11);
			break;
		}
	}

	public static String[] changeString(String str, int maxChar) {
		// Takes the ceiling of length / maxChar. For 25 characters and maxChar 11: 2 + 1 = 3
		// pieces, [0,11), [11,22) and [22,25). An empty string gives an empty array.
		byte len = (byte) (str.length() / maxChar + (str.length() % maxChar == 0 ? 0 : 1));
		String[] data = new String[len];
		for (int i = 0; i < len; i++) {
			data[i] = str.substring(i * maxChar, Math.min(i * maxChar + maxChar, str.length()));
		}
		return data;
	}

	// str1 与 str2 以逗号相连后分行，str3 单独占最后一行
	public static String[] changeJoinedString(String str1, String str2, String str3, int maxChar) {
		String str = connectTwoString(str1, str2, ',');
		byte len = (byte) (str.length() / maxChar + (str.length() % maxChar == 0 ? 0 : 1));
		// One extra slot is kept for str3, which is never wrapped.
		String[] data = new String[(str3 == null ? 0 : 1) + len];
		for (int i = 0; i < len; i++) {
			data[i] = str.substring(i * maxChar, Math.min(i * maxChar + maxChar, str.length()));
		}
		if (str3 != null) {
			data[len] = str3;
		}
		return data;
	}

	/**
	 * Returns the two strings joined by ch when both are present, the non-null one when only one
	 * is, and null when neither is.
	 */
	public static String connectTwoString(String str1, String str2, char ch) {
		String str = "";
		if (str1 != null) {
			if (str2 == null) {
				str = str1;
			} else {
				str = new StringBuffer().append(str1).append(ch).append(str2).toString();
			}
		} else if (str2 == null) {
			str = null;
		} else {
			str = str2;
		}
		return str;
	}

	public void drawScroll(int x, int y, int index, int count, int w, int h, int dl) {
		int per = 0;
		if (count == 1) {
			per = 0;
		} else {
			// per is the thumb step in tenths of a pixel. For h 70 and count 5: 62*10/4 = 155, so
			// index 2 gives dis 31.
			per = (h - 8) * 10 / (count - 1);
		}
		int dis = 0;
		if (index == count - 1) { // h-8-5
			// The last index is pinned to h - 13, so the 9-pixel thumb ends at y + h - 2. Other
			// indexes stop at h - 14, so only the last index reaches the bottom.
			dis = h - 13;
			if (count == 1)
				dis = 0;
		} else {
			dis = (per * index) / 10;
			dis = Math.min(h - 14, dis);
		}
		Tools.addRect((byte) 1, x, y, w, h, true, 20, 0x333e, dl);
		Tools.addRect((byte) 1, x + 1, y + 2 + dis, 4, 9, true, 20, 0x4d889a, dl);

		Tools.addImage(275, x, y - 1, 36, (byte) 0, dl);
		// The end cap above is anchored BOTTOM|LEFT and the one below TOP|LEFT, using transform 2.
		Tools.addImage(275, x, y + h + 1, 20, (byte) 2, dl);

	}
	byte mainMenuIndex;

	void drawTask(int x, int y) {
		drawMenuBG();
		drawMenuPanel(x, y, false, 1);
		drawTitle(x + 20, y + 4 + 3, 7, 1);
		drawTaskPanel(x + 2, y + 19 + 28, 1);
		byte num = 0;
		if (subTitleIndex == 0) {
			// Progress as a percentage: curTask 26 gives 26*100/52 = 50. Side tasks are measured
			// against 47.
			num = (byte) (curTask * 100 / 52);
		} else if (subTitleIndex == 1) {
			num = (byte) (subTaskOverNum * 100 / 47);
		}
		drawUiInfo(x + 120, y + 320 - 25, 1, num, true, 1);
		drawKeyStr(-1, 1, false);
	}

	void drawTaskPanel(int x, int y, int dl) {
		drawBar((short) 257, barData, x, y, 236, 246, 0x426b74, 1, false);
		// The separator 87 pixels down splits the four-row task list from the description below
		// it.
		drawBarLine(x, y + 87, 236, false, 1);
		drawSubTitle(x + 240 - 3, y - 23, 23, 24, subTitleNum, 1);
		drawTaskArea(x + 8, y + 7, 211, 1);
	}
	
	//当前任务ID
	static short curTask = 0;
	static byte subTaskOverNum;
	byte taskMaxNum;
	/**
	 * taskIndex is the selected entry's absolute index and rowIndex its row in the four-row
	 * window, so taskIndex - rowIndex is the first visible entry.
	 */
	byte taskIndex;
	byte subTitleIndex;
	byte subTitleNum;
	byte rowIndex;

	void drawTaskArea(int x, int y, int w, int dl) {

		drawRoundrect(4, x, y, w, 20, 21, 0x4b5e, dl);
		if ((curTask != -1 && subTitleIndex == 0) || (!engine.subTaskBag.isEmpty() && subTitleIndex == 1)) {
			// The highlight row is drawn only when the selected list has entries.
			drawRoundrect(1, x, y + rowIndex * 21, w, 20, 21, 0x1333e, dl);
		}
		drawTaskName(x + 20, y, dl);
		drawTaskInfo(x, y + 96, dl);
		drawScroll(x + w + 5, y + 6, taskIndex, taskMaxNum, 6, 70, dl);
	}

	void drawTaskName(int x, int y, int dl) {
		// Shows at most four entries from startInd. Text is anchored at its bottom at 10 +
		// strHeight/2, which centres it in each 20-pixel row.
		int startInd = taskIndex - rowIndex, endInd = 0;
		if (subTitleIndex == 0) {
			endInd = Math.min(startInd + 4, curTask + 1);
			String taskName;
			for (int i = startInd; (curTask != -1) && (i < endInd); i++) {
				taskName = GameData.taskInfo[i][0];
				Tools.addString((byte) 4, taskName, x, y + 10 + strHeight / 2 + (i - startInd) * 21,
						Graphics.LEFT | Graphics.BOTTOM, i == taskIndex ? 0xc7fffe : 0x68aba2, dl);
				// Every listed main task except curTask gets an extra 45x28 mark from image 255.
				if (i != curTask) {
					Tools.addImage(255, x + 120, y - 3 + (i - startInd) * 21, 19, 0, 45, 28, Graphics.LEFT
							| Graphics.TOP, (byte) 0, dl);
				}
			}
		} else if (subTitleIndex == 1) {
			endInd = Math.min(startInd + 4, engine.subTaskBag.size());
			String taskName;
			byte taskId;
			for (int i = startInd; (!engine.subTaskBag.isEmpty()) && (i < endInd); i++) {
				// subTaskBag holds Integer ids, and each one indexes GameData.subTaskInfo.
				taskId = ((Integer) engine.subTaskBag.elementAt(i)).byteValue();
				taskName = GameData.subTaskInfo[taskId][0];
				Tools.addString((byte) 4, taskName, x, y + 10 + strHeight / 2 + (i - startInd) * 21,
						Graphics.LEFT | Graphics.BOTTOM, i == taskIndex ? 0xc7fffe : 0x68aba2, dl);
			}
		}
	}

	void drawTaskInfo(int x, int y, int dl) {
		String[] task = null;
		if (subTitleIndex == 0) {
			if (curTask == -1)
				return;
			task = changeString(GameData.taskInfo[taskIndex][1], 11);
		} else if (subTitleIndex == 1) {
			if (engine.subTaskBag.isEmpty())
				return;
			byte taskId = ((Integer) engine.subTaskBag.elementAt(taskIndex)).byteValue();
			task = changeString(GameData.subTaskInfo[taskId][1], 11);
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < task.length; i++) {
			sb.append(task[i]);
		}
		// getChangeString fills talk and colDat. Each talk entry takes one strHeight-square cell
		// in a 10-column grid, so entry 13 sits in column 3 of row 1, and colDat[i] sets its
		// colour.
		getChangeString(Event.parseStr(sb.toString()));
		int count = 10;
		for (int i = 0; i < talk.length; i++) {
			Tools.addString((byte) 4, talk[i], x + (i % count) * strHeight, y + 10 + strHeight / 2 + (i / count)
					* strHeight, Graphics.LEFT | Graphics.BOTTOM, getColor(colDat[i]), 1);
		}
	}

	// withBox 为真时画底框
	public void drawUiInfo(int x, int y, int type, int num, boolean withBox, int dl) {
		if (withBox) {
			// The optional 88x18 box is centred on x.
			drawRoundrect(1, x - 44, y, 88, 18, 0, 0x436b73, dl);
		}
		Tools.addImage(263, x - 36, y + 3, 0, type * 12 + 36, 41, 12, 20, (byte) 0, dl);
		// The number is moved right 8 pixels for each position that getSeat(num) falls short of 3.
		Tools.drawnum(num, 274, 0, x + 7 + (3 - Tools.getSeat(num)) * 8, y + 9 + 4, 8, 7, 0, 3, dl);
		if (gameStatus == ST_TASK) {
			Tools.addImage(274, x + 7 + 24, y + 9 + 4, 80, 0, 8, 7, Graphics.BOTTOM | Graphics.LEFT, (byte) 0, dl);
		}
	}

	private void drawMainMenu(int x, int y, int dl) {
		drawMenuBG();
		drawMenuPanel(x, y, true, dl);
		// Menu slot i shows row motion[i] of image 277; row 5 is skipped and rows 7 and 6 come in
		// that order. The selected slot is drawn again through drawTitle.
		byte[] motion = { 0, 1, 2, 3, 4, 7, 6 };
		for (int i = 0; i < motion.length; i++) {
			Tools.addImage(277, x + 20, y + 39 + 32 * i, 0, motion[i] * 21, 39, 21, 20, (byte) 0, dl);
		}
		drawTitle(x + 20, y + 39 + 32 * mainMenuIndex, motion[mainMenuIndex], dl);
		for (int i = 0; i < engine.roleTeam.length; i++) {
			drawMainRoleValue(x + 78, y + 11 + i * 93, engine.role[engine.roleTeam[i]], dl);
		}
		drawMoney(x + 120 - 44, y + 320 - 25, dl);
		drawKeyStr(0, 1, false);
	}

	void drawMenuPanel(int x, int y, boolean isMain, int dl) {
		// The screen is built from two 120-pixel halves. Only the left half changes for the main
		// menu, and overlay 270 is mirrored for the right half.
		Tools.addImage(isMain ? 268 : 269, x, y, Graphics.TOP | Graphics.LEFT, (byte) 0, dl);
		Tools.addImage(269, x + 120, y, Graphics.TOP | Graphics.LEFT, (byte) 0, dl);
		Tools.addImage(270, x, y, 20, (byte) 0, dl);
		Tools.addImage(270, x + 120, y, 20, (byte) 1, dl);
	}

	void drawMainRoleValue(int x, int y, Fighter r, int drawLevel) {
		drawHeadBoxV(x, y, r, drawLevel);
		Tools.addImage(263, x + 94, y + 5, 41, 36, 30, 14, 20, (byte) 0, drawLevel);
		Tools.drawnum(r.level, 265, 0, x + 128, y + 6 + 12, 11, 12, 0, 3, drawLevel);
		drawValueNumAndLine(r, x + 91, y + 27, drawLevel);
		// The experience bar is shown only in statuses 29 and 31.
		if (gameStatus == ST_MAINMENU || (gameStatus == ST_QUALITY)) {
			drawExpNumAndLine(x + 1, y + 78, r, drawLevel);
		}
	}

	private void drawHeadBoxV(int x, int y, Fighter r, int dl) {
		drawRoleHead(x, y, r.type, dl);
		Tools.addImage(262, x, y, 20, (byte) 0, dl);
		for (int i = 0; i < r.name.length(); i++) {
			// Name glyphs come from the column of image 273 for r.type, one 19-pixel cell per
			// character, stacked downward. A three-character name starts at y + 9 and any other
			// length at y + 26.
			Tools.addImage(273, x + 63, y + (r.name.length() == 3 ? 9 : 26) + i * 19, r.type * 22, i * 19, 22, 19,
					20, (byte) 0, dl);
		}
	}

	void drawRoleHead(int x, int y, int roleType, int dl) {
		Tools.addRect((byte) 1, x + 7, y + 7, 76, 64, true, 20, 0x13952, dl);
		
		// Only role types 0 to 3 get a portrait. Each uses its own image and crop origin for a
		// 74x62 cut, and type 1 is mirrored.
		if ((roleType >= 0) && (roleType <= 3)) {
			short img = 0;
			byte[] headPos = null;
			switch (roleType) {
			case 0:
				img = 135;
				headPos = new byte[] { 26, 28 };
				break;
			case 1:
				img = 137;
				headPos = new byte[] { 25, 22 };
				break;
			case 2:
				img = 138;
				headPos = new byte[] { 43, 25 };
				break;
			case 3:
				img = 139;
				headPos = new byte[] { 44, 17 };
				break;
			}
			Tools.addImage(img, x + 8, y + 8, headPos[0], headPos[1], 74, 62, 20, roleType != 1 ? (byte) 0
					: (byte) 1, dl);
		}

	}

	void drawValueNumAndLine(Fighter f, int x, int y, int dl) {
		for (int i = 0; i < 3; i++) {
			Tools.addImage(266, x, y + 17 * i, 0, i * 13, 64, 13, 20, (byte) 0, dl);
			// The slash cell goes one level above so it sits over the row label.
			Tools.addImage(267, x + 28, y - 2 + 17 * i, 60, 0, 6, 7, 20, (byte) 0, dl + 1);
		}
		// Bars are scaled to 50 pixels: 30 of 120 HP gives 12. HP always shows at least 1 pixel,
		// while MP and EP at 0 show no bar.
		Tools.addImage(266, x + 7, y + 3, 0, 39, Math.max(1, f.hp * 50 / f.hp_max), 7, 20, (byte) 0, dl);
		Tools.addImage(266, x + 7, y + 3 + 17, 0, 46, f.mp == 0 ? 0 : Math.max(1, (f.mp * 50) / f.mp_max), 7, 20,
				(byte) 0, dl);
		Tools.addImage(266, x + 7, y + 3 + 34, 0, 53, f.ep == 0 ? 0 : Math.max(1, (f.ep * 50) / f.ep_max), 7, 20,
				(byte) 0, dl);

		Tools.drawnum(f.hp, 267, 0, x + 23, y - 2 + 7, 6, 7, -1, 1, dl);
		Tools.drawnum(f.hp_max, 267, 0, x + 23 + 10, y - 2 + 7, 6, 7, -1, 3, dl);
		Tools.drawnum(f.mp, 267, 0, x + 23, y - 2 + 7 + 17, 6, 7, -1, 1, dl);
		Tools.drawnum(f.mp_max, 267, 0, x + 23 + 10, y - 2 + 7 + 17, 6, 7, -1, 3, dl);
		Tools.drawnum(f.ep, 267, 0, x + 23, y - 2 + 7 + 34, 6, 7, -1, 1, dl);
		Tools.drawnum(f.ep_max, 267, 0, x + 23 + 10, y - 2 + 7 + 34, 6, 7, -1, 3, dl);

	}

	void drawExpNumAndLine(int x, int y, Fighter r, int drawLevel) {
		drawExpLine(x, y, r.exp, r.exp_max, drawLevel);
		Tools.drawnum(r.exp, 267, 0, x + 46 + 23, y - 2 + 7, 6, 7, -1, 1, drawLevel);
		Tools.addImage(267, x + 46 + 28, y - 2, 60, 0, 6, 7, 20, (byte) 0, drawLevel + 1);
		Tools.drawnum(r.exp_max, 267, 0, x + 44 + 35, y - 2 + 7, 6, 7, -1, 3, drawLevel);

	}

	public void drawExpLine(int x, int y, int cur, int max, int dl) {
		Tools.addImage(261, x, y, 0, 0, 77, 13, 20, (byte) 0, dl);
		Tools.addImage(261, x + 77, y, 0, 0, 77, 13, 20, (byte) 1, dl);
		// cur is the current amount and max the maximum, filling a 140-pixel bar in two
		// 70-pixel halves. For 75 of 100: 75*140/100 = 105, so 70 in the left half and 35 in the
		// right. A nonzero amount below max/140 still shows 1 pixel.
		Tools.addImage(261, x + 7, y + 3, 0, 13, cur != 0 && (cur * 140 < max) ? 1 : Math.min((cur * 140) / max,
				70), 7, 20, (byte) 0, dl);
		Tools.addImage(261, x + 7 + 70, y + 3, 0, 13, cur <= max / 2 ? 0 : Math.min((cur * 140) / max, 140) - 70,
				7, 20, (byte) 0, dl);
	}


	/*
	 * Builds the game's menu screens for a fighter: the quality (stats and skills) page, the bag page
	 * with its tabs and scrolling list, and the equipment page. Each draw method hands images, strings
	 * and numbers to Tools with a layer argument dl, and larger screens are composed from smaller
	 * helpers that share this canvas's cursor fields (itemIndex, rowIndex, subTitleIndex,
	 * equReplaceIndex and the like). Those fields decide which tab, row or replacement option is drawn
	 * highlighted. The equipment page branches on the static gameStatus to show slot browsing, option
	 * choice, replacement choice or oil choice.
	 */
	/**
	 * Status page for fighter r: base stats, five stat tiles with values, the skill grid in two
	 * columns, the decoration beside it, and left/right arrows only when the team has more than
	 * one member.
	 */
	private void drawQuality(int x, int y, Fighter r) {
		drawMenuBG();
		drawMenuPanel(x, y, false,1);
		drawTitle(x + 20, y + 7, 0, 1);
		drawMainRoleValue(x + 44, y + 35, r,1);
		drawValueTile(x + 16, y + 128,1);
		drawValueTileNum(x + 16, y + 128, r, 1);
		drawBar((short) 257, barData, x + 2, y + 165, 236, 128, 4352884,1,false);
		drawRoundrect(4, x + 10, y + 172, 108, 23, 25, 78654, 2);
		drawRoundrect(4, x + 120 + 2, y + 172, 108, 23, 25, 78654, 2);
		drawQualityDec(4, x + 111, y + 174, 25 ,2);
		drawViewIcon(x + 10, y + 172, 112, 25, r,2);
		if (GameEngine.roleTeam.length > 1) {
			drawMenuArrow(x + 14, y + 67, 3, 1);
			drawMenuArrow(x + 240 - 35, y + 67, 1,1);
		}
		drawKeyStr(-1, 1,false);

	}
	/**
	 * 画潜能加值五角图
	 * @param x
	 * @param y
	 * @param dl 画图层
	 */
	private void drawValueTile(int x, int y,int dl) {
		// Five tiles spaced 42 pixels apart; the second image takes source x 20*i, so each tile
		// shows its own 20x13 symbol, e.g. i=2 uses source x 40 and is drawn at x+90.
		for (int i = 0; i < 5; i++) {
			Tools.addImage(288, x + 42 * i, y, 20, (byte) 0,dl);
			Tools.addImage(287, x + 6 + 42 * i, y + 6, 20 * i, 0, 20, 13, 20, (byte) 0,dl);
		}
	}
	/**
	 * 画潜能值对应的图
	 * @param x
	 * @param y
	 * @param r 玩家
	 */
	private void drawValueTileNum(int x, int y, Fighter r,int dl) {
		// Values line up with the tiles from drawValueTile: column k sits at x+25+42*k, in the
		// order ass, def, mag, speed, luck.
		Tools.drawnum(r.ass, 274, 0, x + 25 + 0 * 42, y + 28, 8, 7,
				0, 1,dl);
		Tools.drawnum(r.def, 274, 0, x + 25 + 42, y + 28, 8, 7,
				0, 1,dl);
		Tools.drawnum(r.mag, 274, 0, x + 25 + 42 * 2, y + 28, 8, 7,
				0, 1,dl);
		Tools.drawnum(r.speed, 274, 0, x + 25 + 42 * 3, y + 28, 8, 7,
				0, 1,dl);
		Tools.drawnum(r.luck, 274, 0, x + 25 + 42 * 4, y + 28, 8, 7,
				0, 1,dl);
	}
	/**
	 * 画左右三角图标
	 * @param num 数量
	 * @param x 
	 * @param y
	 * @param space 间距
	 * @param dl
	 */
	private void drawQualityDec(int num, int x, int y, int space,int dl) {
		// Each row draws a pair of markers 112 pixels apart, stepping down by space; drawQuality
		// calls it with 4 rows and a 25-pixel step.
		for (int i = 0; i < num; i++) {
			Tools.addImage(259, x, y + i * space, 0, 0, 6, 19, 20, (byte) 0,dl);
			Tools.addImage(259, x + 112, y + i * space, 0, 0, 6, 19, 20, (byte) 0,dl);
		}
	}
	/**
	 * 画主角是否可用技能
	 * @param x
	 * @param y
	 * @param spaceW 列间距
	 * @param spaceH 行间距
	 * @param r 玩家
	 * @param dl
	 */
	public void drawViewIcon(int x, int y, int spaceW, int spaceH, Fighter r,int dl) {
		// Skills fill two columns: even i goes to the left column and odd i goes to the right one
		// at x+spaceW, with row i/2; e.g. i=3 lands at (x+spaceW, y+spaceH). A null skillData
		// draws nothing.
		for (int i = 0; r.skillData != null && i < r.skillData.length; i++) {
			byte iconId = GameEngine.sk[r.skillData[i]].skillIcon;
			drawViewIcon(x + (i % 2 == 0 ? 0 : spaceW), y + (i / 2) * spaceH,
					iconId, true,dl);
			// The name starts after the 23-pixel icon and centres a width of 4*strHeight inside 85
			// pixels; vertically it is centred in the 23-pixel row.
			drawSkillName(x + (i % 2 == 0 ? 0 : spaceW) + 23+ (85 - 4 * strHeight)/2,
					y + (i / 2) * spaceH + (23 - strHeight)/2,
					GameEngine.sk[ r.skillData[i]].name, true,dl);
		}
	}
	/**
	 * 画技能icon
	 * @param x
	 * @param y
	 * @param iconId
	 * @param canUse 是否可用
	 */
	void drawViewIcon(int x, int y, int iconId, boolean canUse,int dl) {
		short img = 0;
		// The tens digit picks the sheet (0..3 map to 280..283) and the units digit picks the
		// 23-pixel row. For example, iconId 27 uses sheet 282 at source y 161. An iconId of 40 or
		// more leaves img at 0.
		byte iconType = (byte) (iconId / 10);
		switch (iconType) {
		case 0:
			img = 280;
			break;
		case 1:
			img = 281;
			break;
		case 2:
			img = 282;
			break;
		case 3:
			img = 283;
			break;
		}
		byte iconIndex = (byte) (iconId - iconType * 10);
		// canUse selects source column 0, while the unusable variant is taken from column 23.
		Tools.addImage(img, x, y, canUse ? 0 : 23, iconIndex * 23, 23, 23, 20, (byte) 0,dl);
	}
/**
 * 画技能名字
 * @param x
 * @param y
 * @param name 名字
 * @param canUse
 * @param dl
 */
	void drawSkillName(int x, int y, String name, boolean canUse,int dl) {
		Tools.addString((byte) 4, name, x, y, 20, canUse?12976124:10066329, dl);
	}

	/**
	 * Displayed prices are price*pricePro/100 cast to short; at 100 the price is unchanged, and at
	 * 50 a price of 250 shows 125.
	 */
	static int pricePro = 100;// 出售价，按原价%

	Vector equipDataV;

	Vector oilDataV;

	/**
	 * Indexed by the id byte stored in taskItemBag entries; taskItemInfo is a parallel array and
	 * must keep the same order and length.
	 */
	static String[] taskItem = {
			"红鲤",// 0
			"天竺黄",// 1
			"木屑",// 2
			"硝石",// 3
			"硫磺",// 4
			"月境秘药",// 5
			"《新修本草》",// 6
			"《难经》",// 7
			"《神龙方》",// 8
			"龙牙草",// 9
			"岩鳞",// 10
			"沙参",// 11
			"茶道会请柬",// 12
			"破旧的琵琶",// 13
			"一块翡翠",// 14
			"巨大车前草",// 15
			"平气散",// 16
			"时令大补汤",// 17
	};

	static String[] taskItemInfo = { 
			"解毒上佳药引，为段芸解毒用",
			"清热解毒上佳药材，为段芸解毒用",
			"配制炸药的必须品",
			"配制炸药的必须品",
			"配制炸药的必须品",
			"神奇的丹药，传言可以打开月境之门",
			"医书，其中暗示如何用秘药进入月境之中",
			"医书，其中暗示了月境秘药的制作方法",
			"医书，其中暗示了月境的所在",
			"提神醒脑之良药，不宜过量使用",
			"配制月境秘药的必须品，神兽岩蛟身上的鳞片",
			"配制月境秘药的必须品，可遇不可求",
			"持者可以自由进出京都雅苑",
			"罗隐赠送给云雀的第一把琵琶",
			"如此大块并且质地均匀的翡翠实属罕见",
			"叶宽一尺，茎高三尺",
			"镇定安神，用于癫痫，狂躁焦虑症者",
			"乌鱼为主，加入田七何首乌等药材的滋补汤", };

	/**
	 * itemIndex is the absolute list position and rowIndex the visible row it occupies, so
	 * itemIndex-rowIndex is the first entry on screen.
	 */
	short itemIndex, itemMax;// 子标题下标
	byte ismIndex, ismIndexMax;// 小选单下标，最大值

	//装备
	byte roleEquIndex;// 装备栏位，下标
	byte equReplaceIndex;// 可替换装备，下标
	byte equOptionMax;// 行指示
	byte skillIndex;
	boolean canPress;
	boolean isSave;
	byte selectRoleIndex;
	boolean isPress;

	/**
	 * 画子标题页签，当前页签较高
	 */
	public void drawSubTitle(int x, int y, int clipX, int clipY, int num, int dl) {
		// The tabs extend leftwards from x, since the first one starts num*38 pixels to its left.
		// The current tab uses source x 0 and height 26, the others source x 37 and height 23; its
		// label is taken 46 pixels further right in the label sheet.
		int sx = 0 - num * 38;
		for (int i = 0; i < num; i++) {
			Tools.addImage(286, x + sx + 38 * i, y, subTitleIndex == i ? 0 : 37, 0, 37,
					subTitleIndex == i ? 26 : 23, 20, (byte) 0,dl);
			Tools.addImage(285, x + sx + 38 * i + 7, y + 7, clipX + (subTitleIndex == i ? 46 : 0),
					clipY + i * 12, 23, 12, 20, (byte) 0,dl);
		}
	}

	/**
	 * drawType 0 draws the list and details from this canvas, 1 delegates them to the battle
	 * object, and 10 lists mix-book names instead.
	 */
	void drawItem(int x, int y,int drawType,int drawLevel) {
		drawMenuBG();
		drawMenuPanel(x, y, false,drawLevel);
		drawTitle(x + 20, y + 7, 1,drawLevel);
		drawItemPanel(x + 2, y + 47,drawLevel);
		drawItemDetails(x + 3, y + 47, drawType,drawLevel);
		drawMoney(x + 120 - 44, y + 160 - 25 + 160,drawLevel);
		drawKeyStr(0,1, false);
	}

	void drawItemPanel(int x, int y,int dl) {
		drawBar((short) 257, barData, x, y, 236, 246, 4352884,dl,false);
		drawBarLine(x, y + 246 - 74, 236, false,dl);
		drawSubTitle(x + 240 - 3, y - 23, 0, 0, subTitleNum,dl);
	}

	void drawItemDetails(int x, int y, int dt,int dl) {
		int w = 211;
		drawItemTitle(x + 7, y + 7, w,dl);
		drawItemArea(x + 7, y + 7 + 21, 7, w, dt,dl);
		if (dt == 0) {
			drawItemDetailsInfo(x + 7, y + 182,dl);
		} else if (dt == 1) {
			GameEngine.battle.drawItemDetailsInfo(x + 7, y + 182,dl);
		}
	}

	void drawItemTitle(int x, int y, int w,int dl) {
		drawRoundrect(1, x, y, w, 20, 21, 78654,dl);
		// The three headers sit at w/6, 5w/8 and 7w/8, the same column anchors that drawOneItemNPN
		// uses for name, price and count.
		Tools.addImage(263, x + w / 6 - 12, y + 4, 46, 0, 23, 12, 20, (byte) 0,dl);
		Tools.addImage(263, x + w * 5 / 8 - 12, y + 4, 46, 12, 23, 12, 20, (byte) 0,dl);
		Tools.addImage(263, x + w * 7 / 8 - 12, y + 4, 46, 24, 23, 12, 20, (byte) 0,dl);
	}

	void drawItemArea(int x, int y, int row, int w, int dt,int dl) {
		drawRoundrect(row, x, y, w, 20, 21, 19294,dl);
		// The highlight bar is drawn only when the list is non-empty, at the visible row rowIndex.
		if (itemMax != 0) {
			drawRoundrect(1, x, y + rowIndex * 21, w, 20, 21, 78654,dl);
		}
		drawScroll(x + w + 5, y + 6, itemIndex, itemMax, 6, row * 21 - 14,dl);
		if (dt == 0) {
			drawItemNamePriceNum(x, y, w, 21,dl);
		} else if (dt == 1) {
			GameEngine.battle.drawItemNamePriceNum(x, y, w, 21,dl);
		} else if (dt == 10) {
			drawMixBookName(x + w / 2, y + 10, 21,dl);
		}
	}

	/**
	 * 画出背包名字价格数量
	 */
	private void drawItemNamePriceNum(int x, int y, int w, int space,int dl) {
		int pri = 0, num = 0;

		// Shows at most seven entries from startInd. For example, itemIndex 9 with rowIndex 3
		// shows entries 6 to 12, clipped to the bag size.
		int startInd = itemIndex - rowIndex;
		int endInd = 0;
		if (subTitleIndex == 0 && !GameEngine.itemBag.isEmpty()) {
			endInd = Math.min(startInd+7, GameEngine.itemBag.size());
			for (int i = startInd; i < endInd; i++) {
				byte[] entry = (byte[]) GameEngine.itemBag.elementAt(i);
				num = entry[0];
				Item ite = GameEngine.item[entry[1]];
				pri = (short) (ite.price * pricePro / 100);
				drawOneItemNPN(x, y + (i - startInd) * space, w, ite.name, pri,num, i == itemIndex ,dl);
			}
		}
		if (subTitleIndex == 1 && !GameEngine.equBag.isEmpty()) {
			endInd = Math.min(startInd+7, GameEngine.equBag.size());
			for (int i = startInd; i < endInd; i++) {
				byte[] entry = (byte[]) GameEngine.equBag.elementAt(i);
				Equipment equ = GameEngine.equip[entry[1]];
				pri = (short) (equ.price * pricePro / 100);
				// Equipment entries always show a count of 1, whatever the stored byte holds.
				drawOneItemNPN(x, y + (i - startInd) * space, w, equ.name, pri, 1,i == itemIndex,dl);
			}
		} else if (subTitleIndex == 2 && !GameEngine.fishBag.isEmpty()) {
			endInd = Math.min(startInd+7, GameEngine.fishBag.size());
			for (int i = startInd; i < endInd; i++) {
				byte[] entry = (byte[]) GameEngine.fishBag.elementAt(i);
				num = entry[0];
				String name = GameData.rawName[entry[1]];
				pri = (short) (GameData.rawPrice[entry[1]] * pricePro / 100);
				drawOneItemNPN(x, y + (i - startInd) * space, w, name, pri, num, i == itemIndex,dl);
			}
		} else if (subTitleIndex == 3 && !GameEngine.taskItemBag.isEmpty()) {
			endInd = Math.min(startInd+7, GameEngine.taskItemBag.size());
			for (int i = startInd; i < endInd; i++) {
				byte[] entry = (byte[]) GameEngine.taskItemBag.elementAt(i);
				num = entry[0];
				int id = entry[1];
				String name = taskItem[id];
				// Task items have no sale price, so 0 is shown.
				pri = 0;
				drawOneItemNPN(x, y + (i - startInd) * space, w, name, pri, num, i == itemIndex,dl);
			}

		}
	}
	
	/**
	 * 画一条装备或物品
	 * @param x 起边
	 * @param y
	 * @param w
	 * @param name 
	 * @param pri 价格
	 * @param num 数量
	 * @param isFocus 是否当前选项
	 */
	public void drawOneItemNPN(int x,int y,int w,String name,int pri,int num,boolean isFocus,int dl){
		Tools.addString((byte) 4, name, x + w / 6 - 12, y + 10 + strHeight / 2,
				36, isFocus ? 13107198 : 6859682,dl);
		// The number is shifted left by getSeat(pri)*4 pixels so that it spreads around the column
		// anchor.
		Tools.drawnum(pri, 274, 0, x + w * 5 / 8 - Tools.getSeat(pri) * 8 / 2,
				y + 7 + 6, 8, 7, 0, 0x1 | 0x2,dl);
		Tools.drawnum(num, 274, 0, x + w * 7 / 8 - Tools.getSeat(num) * 8 / 2,
				y + 7 + 6, 8, 7, 0, 0x1 | 0x2,dl);
	}

	void drawItemDetailsInfo(int x, int y,int dl) {
		// Nothing is shown when the active tab's bag is empty, so the getItem* lookups below only
		// run on a non-empty list.
		if (subTitleIndex == 0 && GameEngine.itemBag.isEmpty()) {
			return;
		}
		if (subTitleIndex == 1 && GameEngine.equBag.isEmpty()) {
			return;
		}
		if (subTitleIndex == 2 && GameEngine.fishBag.isEmpty()) {
			return;
		}
		if (subTitleIndex == 3 && GameEngine.taskItemBag.isEmpty()) {
			return;
		}
		byte num = getItemNum(itemIndex), id = getItemId(itemIndex), type = getItemType(itemIndex);
		if (num == 0) {
			return;
		}
		if (subTitleIndex == 1) {
			// For equipment the count is re-read from the equBag entry itself rather than taken
			// from getItemNum.
			num = ((byte[]) GameEngine.equBag.elementAt(itemIndex))[0];
		}
		drawItemInfo(x, y, num, id, type,dl);
		// Records how many info lines are now on screen; the equipment page sets 2 instead.
		infoRow = 3;// 信息有三行
	}

	void drawMoney(int x, int y,int dl) {
		drawRoundrect(1, x, y, 88, 18, 0, 4418419,dl);
		Tools.addImage(198, x + 5, y + 3, 20, (byte) 0,dl);
		// Right-aligns the amount within five 8-pixel digits. With 1234 (4 digits) the shift is 8;
		// above 99999 no shift is applied.
		int moneyX = GameEngine.money > 99999 ? 0 : (5 - Tools.getSeat(GameEngine.money)) * 8;
		Tools.drawnum(GameEngine.money, 274, 0, x + 44 - 20 + moneyX, y + 9 + 4, 8, 7, 0,
				0x1 | 0x2,dl);
	}

	/**
	 * 画物品界面小选单
	 */ 
	void drawItemSelectMenu(int x, int y) {
		// The menu's height grows with 17 pixels per option and its bottom edge is kept at y+160.
		// For example, ismIndexMax 1 gives height 48 and sy 112.
		int sx = 101, sy = 160 - (14 + 17 * (ismIndexMax + 1));
		drawBar((short) 257, barData, x + sx, y + sy, 39, 14 + 17 * (ismIndexMax + 1), 4352884,1,false);
		for (int i = 0; i < ismIndexMax + 1; i++) {
			drawRoundrect(1, x + sx + 6, y + sy + 7 + i * 17, 27, 16, 0, i == ismIndex ? 78654 : 19294,1);
			Tools.addImage(263, x + sx + 8, y + sy + 9 + i * 17, i == ismIndex ? 23 : 0,
					(ismIndexMax == 1 ? 12 : 0) + i * 12, 23, 12, 20, (byte) 0,1);
		}
	}

	private void drawEquipment(Graphics g, int x, int y, Fighter r) {
		drawMenuBG();
		drawMenuPanel(x, y, false,1);
		drawTitle(x + 20, y + 7, 2,1);
		drawMainRoleValue(x + 44, y + 35, r,1);
		drawValueTile(x + 16, y + 115,1);
		drawBar((short) 257, barData, x + 2, y + 152, 236, 141, 4352884,1,false);
		drawBarLine(x + 2, y + 239, 236, false,1);
		drawBarLine(x + 111, y + 152, 96, true,1);
		drawRoundrect(4, x + 10, y + 158, 103, 20, 21, 19294,1);
		drawRoundrect(4, x + 120 + 6, y + 158, 97, 20, 21, 19294,1);
		drawRoleEquName(x + 10, y + 158, r,1);
		// State 36 browses slots: it shows values, both option labels unhighlighted and the
		// current slot's item info, passing the slot's second byte before its first.
		if (gameStatus == ST_EQUIPMENT) {
			drawValueTileNum(x + 16, y + 115, r,1);
			drawScroll(x + 225, y + 165, rowIndex, equOptionMax, 6, 70,1);
			for (int i = 0; i < equOptionMax; i++) {
				Tools.addString((byte) 4, i == 0?"更换装备":"装备附魔" , x + 126 + 48,
						y + 158 + i * 21 + 10,  33, 6925726,1);
			}
			if (r.itemData[roleEquIndex] != null) {
				drawItemInfo(x + 10, y + 249, r.itemData[roleEquIndex][1],
						r.itemData[roleEquIndex][0], (byte) 0, 1);
				infoRow = 2;// 信息有两行
			}
			if (GameEngine.roleTeam.length > 1) {
				drawMenuArrow(x + 14, y + 67, 3,1);
				drawMenuArrow(x + 240 - 35, y + 67, 1,1);
			}
		}
		// State 37 highlights the option row rowIndex, between changing equipment (0) and
		// enchanting (1).
		if (gameStatus == ST_EQUOPTION) {
			drawValueTileNum(x + 16, y + 115, r,1);
			drawScroll(x + 225, y + 165, rowIndex, equOptionMax, 6, 70,1);
			drawRoundrect(1, x + 126, y + 158 + 21 * rowIndex, 97, 20, 21, 78654,1);
			for (int i = 0; i < equOptionMax; i++) {
				Tools.addString((byte) 4, i == 0?"更换装备":"装备附魔" , x + 126 + 48,
						y + 158 + i * 21 + 10,  33, rowIndex == i ? 13172478 : 6925726,1);
			}
		}
		if (gameStatus == ST_EQUREPLACE) {
			drawEquReplaceName(x + 126, y + 158, r,1);
			// The list has one extra entry at index 0 ahead of equipDataV, which is why the
			// elements below are read at equReplaceIndex-1.
			drawScroll(x + 225, y + 165, equReplaceIndex,
					equipDataV.size() + 1, 6, 70,1);
			if (equReplaceIndex == 0) {
				// On the extra entry, a slot whose first byte is -1 shows the plain values;
				// otherwise the five comparison arrows for it are drawn.
				if (r.itemData[roleEquIndex][0] == -1) {
					drawValueTileNum(x + 16, y + 115, r,1);
				} else {
					drawCompareFiveArrow(x + 44, y + 121, r,1);
				}
			} else {
				byte[] entry = (byte[]) equipDataV.elementAt(equReplaceIndex - 1);
				drawItemInfo(x + 10, y + 249, entry[0], entry[1], entry[2],1);
				infoRow = 2;// 信息有两行
				// Slot 3 never gets a stat comparison; it shows the plain values.
				if (roleEquIndex == 3) {
					drawValueTileNum(x + 16, y + 115, r,1);
				} else {
					drawEuqipCompare(x + 44, y + 121, r.itemData[roleEquIndex],
							(byte[]) equipDataV.elementAt(equReplaceIndex - 1),1);
				}

			}
		}
		if (gameStatus == ST_EQUUPDATE) {
			drawValueTileNum(x + 16, y + 115, r,1);
			drawOilName(x + 126, y + 158,1);
			// State 39 lists oils with no extra entry, so equReplaceIndex indexes oilDataV
			// directly, and info is drawn only when the list is non-empty.
			drawScroll(x + 225, y + 165, equReplaceIndex, oilDataV.size(), 6, 70,1);
			if (!oilDataV.isEmpty()) {
				byte[] entry = (byte[]) oilDataV.elementAt(equReplaceIndex);
				drawItemInfo(x + 10, y + 249, entry[0], entry[1], entry[2],1);
				infoRow = 2;// 信息有两行
			}
		}
		drawKeyStr(0,1, false);
	}


	/*
	 * Draws the equipment, enchanting and talent menu screens by passing images and strings to
	 * Tools.addImage and Tools.addString with a draw level. The equipped-slot list, the replacement
	 * list and the oil list share the cursor fields roleEquIndex, equReplaceIndex and rowIndex. Stat
	 * previews compute a per-stat delta: drawCompareArrow picks the arrow from its sign, and
	 * drawCompareNum draws the resulting total. The talent screen reads talentIndexArray by fighter
	 * type, places icons on a grid and greys out any talent that canClick_Tal rejects. The shared
	 * gameStatus decides which parts appear, and gameTime drives the blink and selection animations.
	 */
	/**
	 * talentIndexArray[type][slot] holds a talent id, or -1 for an empty grid cell;
	 * talentPointGroup[slot] is {clickLevel, maxLevel}, and a clickLevel of -1 hides the level
	 * badge.
	 */
	byte[][] talentIndexArray, talentPointGroup;

	/**
	 * Draws one 21 px row per slot in r.itemData; the slot icon comes from column i*18 of image
	 * 260, an empty slot (id -1) shows "无", and the selected row gets a highlight and a brighter
	 * text colour.
	 */
	private void drawRoleEquName(int ix, int iy, Fighter r, int drawLevel) {
		int x = ix, y = iy;
		for (int i = 0; i < r.itemData.length; i++) {
			final byte id = r.itemData[i][0];
			if (roleEquIndex == i) {
				drawRoundrect(1, x, y + 21 * i, 103, 20, 21, 78654, drawLevel);
			}

			Tools.addImage(260, x + 2, y + 1 + i * 21, i * 18, 0, 18, 18, 20, (byte) 0, drawLevel);
			Tools.addString((byte) 4, id == -1 ? "无" : engine.equip[id].name, x + 20 + 41, y + 10 + i * 21, 33,
					roleEquIndex == i ? 13172478 : 6925726, drawLevel);
		}
	}

	private void drawEquReplaceName(int ix, int iy, Fighter r, int drawLevel) {
		// List index 0 is the unequip entry, so list index i maps to equipDataV element i-1, which
		// is why the end bound is size() rather than size()-1. For equReplaceIndex 5 and rowIndex
		// 2 with 10 entries, rows 3..6 are drawn, showing elements 2..5.
		int startInd = equReplaceIndex - rowIndex;
		int endInd = Math.min(startInd + 3, equipDataV.size());
		int x = ix, y = iy;
		if (gameStatus == ST_EQUREPLACE) {
			drawRoundrect(1, x, y + 21 * rowIndex, 97, 20, 21, 78654, drawLevel);
		}

		for (int i = startInd; i <= endInd; i++) {
			if (i == 0) {
				Tools.addString((byte) 4, "卸下装备", x + 48, y + (i - startInd) * 21 + 10, 33,
						(gameStatus == ST_EQUREPLACE && equReplaceIndex == i) ? 13172478 : 6925726, drawLevel);
			} else {
				final byte[] entry = (byte[]) equipDataV.elementAt(i - 1);
				// Red marks equipment whose level is above the fighter's, and it takes priority
				// over the selection colour.
				Tools.addString((byte) 4, engine.equip[entry[1]].name, x + 48, y + (i - startInd) * 21 + 10, 33,
						(engine.equip[entry[1]].level > r.level) ? 16711680 : (gameStatus == ST_EQUREPLACE && equReplaceIndex == i)
						? 13172478 : 6925726, drawLevel);
			}
		}
	}

	private void drawOilName(int ix, int iy, int drawLevel) {
		int startInd = equReplaceIndex - rowIndex;
		// The oil list has no extra entry, so the inclusive bound is size()-1 and at most four
		// rows are drawn.
		int endInd = Math.min(startInd + 3, oilDataV.size() - 1);
		drawRoundrect(1, ix, iy + 21 * rowIndex, 97, 20, 21, 78654, drawLevel);
		for (int i = startInd; i <= endInd; i++) {
			final byte[] entry = (byte[]) oilDataV.elementAt(i);
			Tools.addString((byte) 4, engine.item[entry[1]].name, ix + 48, iy + (i - startInd) * 21 + 10, 33,
					(equReplaceIndex == i) ? 13172478 : 6925726, drawLevel);
		}
	}

	/**
	 * Previews unequipping the selected slot: each delta is the negative of the item's bonus, so a
	 * positive bonus shows a falling arrow and a lower total. An empty slot draws nothing.
	 */
	private void drawCompareFiveArrow(int ix, int iy, Fighter f, int drawLevel) {
		if (f.itemData[roleEquIndex][0] == -1) {
			return;
		}
		final byte id = f.itemData[roleEquIndex][0];
		int x = ix, y = iy;

		drawCompareArrow(x, y, engine.equip[id].ass == 0 ? 0 : (engine.equip[id].ass > 0) ? -1 : 1, drawLevel);
		drawCompareArrow(x + 42, y, engine.equip[id].def == 0 ? 0 : (engine.equip[id].def > 0) ? -1 : 1, drawLevel);
		drawCompareArrow(x + 84, y, engine.equip[id].mag == 0 ? 0 : (engine.equip[id].mag > 0) ? -1 : 1, drawLevel);
		drawCompareArrow(x + 126, y, engine.equip[id].speed == 0 ? 0 : (engine.equip[id].speed > 0) ? -1 : 1, drawLevel);
		drawCompareArrow(x + 168, y, engine.equip[id].luck == 0 ? 0 : (engine.equip[id].luck > 0) ? -1 : 1, drawLevel);

		drawCompareNum(x - 3, y + 22, f.ass, 0 - engine.equip[id].ass);
		drawCompareNum(x + 39, y + 22, f.def, 0 - engine.equip[id].def);
		drawCompareNum(x + 81, y + 22, f.mag, 0 - engine.equip[id].mag);
		drawCompareNum(x + 123, y + 22, f.speed, 0 - engine.equip[id].speed);
		drawCompareNum(x + 165, y + 22, f.luck, 0 - engine.equip[id].luck);
	}

	/**
	 * slot is the selected equipped slot, where element 0 is the worn id or -1, and candidate is
	 * a list entry whose element 1 is the candidate id. Items of type 6 get no comparison. Each
	 * delta is candidate minus worn, or the candidate's full value when the slot is empty; for
	 * example, candidate ass 12 against worn ass 8 gives +4, an upward arrow and f.ass+4.
	 */
	private void drawEuqipCompare(int ix, int iy, byte[] slot, byte[] candidate, int drawLevel) {
		int x = ix, y = iy;
		final byte type = engine.equip[candidate[1]].type;
		final byte id = slot[0];
		if (type == 6) {
			return;
		}
		final Fighter f = engine.role[engine.roleTeam[engine.roleIndex]];
		int delta = engine.equip[candidate[1]].ass - (id == -1 ? 0 : engine.equip[id].ass);
		delta = (id == -1) ? engine.equip[candidate[1]].ass : delta;
		drawCompareArrow(x, y, delta, drawLevel);
		drawCompareNum(x - 3, y + 22, f.ass, (id == -1) ? engine.equip[candidate[1]].ass : delta);

		delta = engine.equip[candidate[1]].def - (id == -1 ? 0 : engine.equip[id].def);
		delta = (id == -1) ? engine.equip[candidate[1]].def : delta;
		drawCompareArrow(x + 42, y, delta, drawLevel);
		drawCompareNum(x + 39, y + 22, f.def, (id == -1) ? engine.equip[candidate[1]].def : delta);

		delta = engine.equip[candidate[1]].mag - (id == -1 ? 0 : engine.equip[id].mag);
		delta = (id == -1) ? engine.equip[candidate[1]].mag : delta;
		drawCompareArrow(x + 84, y, delta, drawLevel);
		drawCompareNum(x + 81, y + 22, f.mag, (id == -1) ? engine.equip[candidate[1]].mag : delta);

		delta = engine.equip[candidate[1]].speed - (id == -1 ? 0 : engine.equip[id].speed);
		delta = (id == -1) ? engine.equip[candidate[1]].speed : delta;
		drawCompareArrow(x + 126, y, delta, drawLevel);
		drawCompareNum(x + 123, y + 22, f.speed, (id == -1) ? engine.equip[candidate[1]].speed : delta);

		delta = engine.equip[candidate[1]].luck - (id == -1 ? 0 : engine.equip[id].luck);
		delta = (id == -1) ? engine.equip[candidate[1]].luck : delta;
		drawCompareArrow(x + 168, y, delta, drawLevel);
		drawCompareNum(x + 165, y + 22, f.luck, (id == -1) ? engine.equip[candidate[1]].luck : delta);
	}

	/**
	 * Only the sign of type matters: a positive value uses clip x 7 at y, a negative value uses
	 * clip x 0 drawn 4 px lower, and zero draws nothing.
	 */
	private void drawCompareArrow(int x, int y, int type, int drawLevel) {
		if (type == 0) {
			return;
		}

		Tools.addImage(255, x, y + (type > 0 ? 0 : 4), type < 0 ? 0 : 7, 16, 7,
				9, 20, (byte) 0, drawLevel);
	}

	/**
	 * Style 2 is a gain, 1 a loss and 0 no change; the number drawn is the total after the change,
	 * not the delta.
	 */
	private void drawCompareNum(int x, int y, int fValue, int addNum) {
		byte numType = 0;
		if (addNum > 0) {
			numType = 2;
		} else if (addNum < 0) {
			numType = 1;
		} else {
			numType = 0;
		}
		Tools.drawnum(fValue + addNum, 274, numType, x, y, 8, 7, 0, 1, 5);
	}

	/**
	 * Confirmation box of 170x70 centred at (x+120, y+160), with the two 54x24 button images
	 * anchored to its bottom corners. The selected slot must be filled, because its id is used
	 * directly as an index into engine.equip.
	 */
	private void drawEquipmentDateSure(int x, int y, int drawLevel) {
		x += 120;
		y += 160;
		drawBar((short) 257, barData, x - 85, y - 35, 170, 70, 4352884, drawLevel, false);
		Tools.addImage(256, x - 85 + 3, y + 35 - 3, 0, 0, 54, 24, 20 + 16, (byte) 0, drawLevel);
		Tools.addImage(256, x + 85 - 3 - 54, y + 35 - 3, 54, 0, 54, 24, 20 + 16, (byte) 0, drawLevel);

		final String equipName = engine.equip[engine.role[engine.roleTeam[engine.roleIndex]].itemData[roleEquIndex][0]].name;
		final byte[] entry = (byte[]) oilDataV.elementAt(equReplaceIndex);
		final String oilName = engine.item[entry[1]].name;

		Tools.addString((byte) 4, "确定要为" + equipName, x, y - 35 + 12, 33, 13238271, drawLevel);
		Tools.addString((byte) 4, "附魔:", x - 30, y - 35 + 12 + 20, 33, 13238271, drawLevel);
		Tools.addString((byte) 4, oilName, x + 30, y - 35 + 12 + 20, 33, 16777104, drawLevel);
	}

	/**
	 * On calls 1 to 30 it draws the progress bar filled to index/30; on the 31st call it applies
	 * the oil, switches the state to 36 and resets the list cursors.
	 */
	private void drawEquipmentDateIng(int ix, int iy, int drawLevel) {
		int x = ix, y = iy;
		if (++index <= 30) {
			drawBar((short) 257, barData, x + 120 - 85, y + 160 + 20 - 50, 170, 50, 4352884, 1, false);
			Tools.addString((byte) 4, "附魔中", x + 120, y + 160 + 20 - 50 + 15, 33, 16777215, 1);
			drawExpLine(x + 43, y + 160, index, 30, 1);
		} else {
			// useOil reads equReplaceIndex, so the cursor must be reset only after this call.
			useOil(engine.role[engine.roleTeam[engine.roleIndex]], equReplaceIndex);
			setST(ST_EQUIPMENT);
			equReplaceIndex = 0;
			rowIndex = 0;
		}
	}

	void drawTalent(Fighter r, int x, int y, int drawLevel) {
		drawMenuBG();
		drawMenuPanel(x, y, false, 1);
		drawTitle(x + 20, y + 7, 3, 1);
		drawRoleSelect(x + 78, y, r, 1);
		drawTalentPanel(x + 2, y + 47 + 15, 1);
		drawTalentIcon(x + 3, y + 47 + 15, 78, 152, r, 1);
		drawTalentInfo(x + 10, y + 47 + 182, r, 1);
		// The talent point total comes from the static GameEngine.talentPoint.
		drawUiInfo(x + 240 - 44, y + 47 + 15 - 19, 0, GameEngine.talentPoint, false, 1);
		drawUiInfo1(x + 240 / 2, y + 320 - 25, 1);
		drawKeyStr(0, 1, false);
	}

	void drawRoleSelect(int x, int y, Fighter r, int drawLevel) {
		int sx = 18, sy = 10;
		Tools.addImage(272, x + sx, y + sy, 0, 0, 60, 30, 20, (byte) 0, drawLevel);
		Tools.addImage(272, x + sx + 60, y + sy, 0, 0, 60, 30, 20, (byte) 1, drawLevel);
		// The arrows for switching character appear only when the team has more than one member
		// and the state is 40.
		if (engine.roleTeam.length > 1 && gameStatus == ST_TALENT) {
			drawMenuArrow(x + sx - 11, y + sy + 7, 3, 1);
			drawMenuArrow(x + sx + 112, y + sy + 7, 1, 1);
		}

		// Each name character is a 22x19 glyph from image 273, in column r.type*22 and row i*19;
		// three-character names start 8 px in, and other lengths start 21 px in.
		for (int i = 0; i < r.name.length(); i++) {
			Tools.addImage(273, x + sx + 14 + (r.name.length() == 3 ? 8 : 21) + i * 27, y + sy + 5,
					r.type * 22, i * 19, 22, 19, 20, (byte) 0, drawLevel);
		}
	}

	void drawTalentPanel(int x, int y, int drawLevel) {
		drawBar((short) 257, barData, x, y, 236, 231, 4352884, 1, false);
		drawBarLine(x, y + 231 - 74, 236, false, 1);
		drawBarLine(x + 78 - 8, y, 166, true, 1);
		drawBarLine(x + 156 - 8, y, 166, true, 1);
		for (int i = 0; i < 3; i++) {
			Tools.addRect((byte) 1, x + 7 + i * 78, y + 10, 66, 149, true, 20, 0x4B5E, 1);
		}
	}

	void drawTalentIcon(int x, int y, int w, int h, Fighter r, int drawLevel) {
		short img = 0;
		for (int i = 0; i < talentIndexArray[r.type].length; i++) {
			if (talentIndexArray[r.type][i] != -1) {
				final byte iconIndex = engine.tal[talentIndexArray[r.type][i]].iconIndex;
				// The tens digit of iconIndex picks the sheet and the units digit picks a 23 px
				// row; for example, 23 selects sheet 282 with clipY 69.
				switch (iconIndex / 10) {
					case 0:
						img = 280;
						break;
					case 1:
						img = 281;
						break;
					case 2:
						img = 282;
						break;
					case 3:
						img = 283;
						break;
					case 4:
						img = 279;
						break;
				}
				final int iconId = (byte) (iconIndex - (iconIndex / 10) * 10);
				final int clipY = iconId * 23;
				// Slot i takes row i%4 (h/4 apart), half-column (i/4)%2 and column i/8. With w 78
				// and h 152, slot 5 is placed at sx 47 and sy 54.
				final int sx = 8 + (i / 4) % 2 * w / 2 + (i / 8) * w;
				final int sy = 16 + i % 4 * h / 4;
				final byte talId = talentIndexArray[r.type][i];

				final boolean canClick = canClick_Tal(r, talId);
				// Locked talents use the second 23 px column of the sheet.
				drawOneSkillIcon(x + sx, y + sy, canClick ? 0 : 23, clipY, img, drawLevel);
				drawNeedTalArrow(x + sx, y + sy, r, i, drawLevel);
				drawSkillIconSel(x + sx, y + sy, i == skillIndex, drawLevel);
				if (canClick) {
					drawTalentCurLevel(x + sx + 23, y + sy + 23, i, talId, r, drawLevel);
				}
			}
		}
	}

	void drawOneSkillIcon(int x, int y, int clipX, int clipY, short img, int drawLevel) {
		Tools.addImage(img, x, y, clipX, clipY, 23, 23, 20, (byte) 0, drawLevel);
	}

	/**
	 * A needTal of 100 means there is no prerequisite. The arrow shape depends on how many slots
	 * ahead of its prerequisite this talent sits: 1 gives a short vertical arrow, 2 a tall one and
	 * 4 a horizontal arrow from the left. Any other distance, including a prerequisite that is not
	 * found (-1), draws nothing.
	 */
	void drawNeedTalArrow(int x, int y, Fighter r, int curTalInd, int drawLevel) {
		final byte talId = talentIndexArray[r.type][curTalInd];
		final byte needTalentId = engine.tal[talId].needTal;
		if (needTalentId == 100) {
			return;
		}
		byte needTalInd = getTalIndByTalentIndexArray(r, needTalentId);
		if (curTalInd - needTalInd == 1) {
			Tools.addImage(278, x + 7, y - 1, 9, 0, 9, 13, 20 + 16, (byte) 0, drawLevel);
		} else if (curTalInd - needTalInd == 2) {
			Tools.addImage(278, x + 7, y - 1, 0, 0, 9, 51, 20 + 16, (byte) 0, drawLevel);
		} else if (curTalInd - needTalInd == 4) {
			Tools.addImage(278, x - 1 - 13, y + 7, 9, 13, 13, 9, 20, (byte) 0, drawLevel);
		}
	}

	void drawSkillIconSel(int x, int y, boolean isSelected, int drawLevel) {
		if (gameStatus == ST_TALENT) {
			return;
		}
		byte[] motion = new byte[]{0, 0, 1, 1, 2, 2};
		// Each animation frame lasts two game ticks (0,0,1,1,2,2); it is held on frame 0 when the
		// state is 19 and battle.curSt is 5.
		byte curInd = motion[gameTime % 6];
		if (gameStatus == ST_BATTLE && engine.battle.curSt == Battle.B_SELECTAIM) {
			curInd = 0;
		}
		if (isSelected) {
			Tools.addImage(284, x + 1, y + 1, curInd * 21, 0, 21, 21, 20, (byte) 0, drawLevel);
		}
	}

	void drawTalentCurLevel(int x, int y, int curTalInd, int talId, Fighter r, int drawLevel) {
		final byte clickLevel = talentPointGroup[curTalInd][0];
		final byte maxLevel = talentPointGroup[curTalInd][1];
		if (clickLevel == -1) {
			return;
		}

		final byte curLevel = getCurLevelByTalId(r, talId);
		drawRoundrect(1, x - 12, y - 9, 16, 9, 0, 0, drawLevel);
		// Digits are 6x7 cells of image 267. The clicked level uses row 0 when it equals the
		// current level and row 7 otherwise, and clip x 60 is the separator before the max level.
		Tools.addImage(267, x - 11, y - 1, clickLevel * 6, clickLevel == curLevel ? 0 : 7, 6, 7, 20 + 16, (byte) 0, drawLevel);
		Tools.addImage(267, x - 8, y - 1, 60, 0, 6, 7, 20 + 16, (byte) 0, drawLevel);
		Tools.addImage(267, x - 3, y - 1, maxLevel * 6, 0, 6, 7, 20 + 16, (byte) 0, drawLevel);
	}

	void drawTalentInfo(int x, int y, Fighter r, int drawLevel) {
		if (gameStatus == ST_TALENT) {
			return;
		}
		final int talentId = talentIndexArray[r.type][skillIndex];
		// Name and introduction are split by changeString with 11 and drawn 20 px apart.
		String[] info = changeString(engine.tal[talentId].name + "：" + engine.tal[talentId].introduction, 11);
		for (int i = 0; i < info.length; i++) {
			Tools.addString((byte) 4, info[i], x, y + 10 + strHeight / 2 + i * 20, 36,
					13238271, drawLevel);
		}
	}

	/**
	 * Shown only in state 41; every 4 ticks it switches between the two 84x12 strips of image 264.
	 */
	public void drawUiInfo1(int x, int y, int drawLevel) {
		if (gameStatus != ST_TALENT_INFO) {
			return;
		}
		drawRoundrect(1, x - 44, y, 88, 18, 0, 4418419, drawLevel);
		if (gameTime / 4 % 2 == 1) {
			Tools.addImage(264, x - 42, y + 3, 0, 0, 84, 12, 20, (byte) 0, drawLevel);
		} else {
			Tools.addImage(264, x - 42, y + 3, 0, 12, 84, 12, 20, (byte) 0, drawLevel);
		}
	}

	/**
	 * 检查是否能点击这个天赋
	 */
	boolean canClick_Tal(Fighter r, byte talId) {
		// The prerequisite is checked only when needTal is not 100 and before the level check;
		// both branches require the level check.
		final byte needTalentId = engine.tal[talId].needTal;
		if (needTalentId != 100) {
			if (!engine.checkNeedLevel(r, needTalentId)) {
				return false;
			}
			if (!engine.checkRoleLevel(r, engine.tal[talId].needLevel)) {
				return false;
			}
		} else {
			if (!engine.checkRoleLevel(r, engine.tal[talId].needLevel)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Linear search over the fighter type's slots: the first match wins, and -1 is returned when
	 * there is no match.
	 */
	byte getTalIndByTalentIndexArray(Fighter r, byte id) {
		for (int i = 0; i < talentIndexArray[r.type].length; i++) {
			if (talentIndexArray[r.type][i] == id) {
				return (byte) i;
			}
		}
		return -1;
	}


	/*
	 * Draws the game's menu screens on an LCDUI canvas and applies what the player confirms in them:
	 * talent detail pages, the crafting list with its quantity picker and progress bar, saving and
	 * loading, the item-use target picker, selling, and the shop lists. Each draw method runs once per
	 * frame, reads shared state in GameEngine, and acts only when the isPress flag is set, clearing it
	 * afterwards so each action runs once. Screens switch through setST, and lastStatus records where
	 * to return after a timed overlay. The static index drives both progress bars and the highlight in
	 * the middle menu. itemIndex, rowIndex and itemMax together describe a scrolling list cursor.
	 */

    static String strTP = "";
    static byte stateTP = 0;
    static boolean showTP = false;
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
            color = isFocus ? 0xc7fffe : 0x68aba2;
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
            Tools.addString((byte) 4, name + "X" + oneNum, x, y + 10 + strHeight / 2 + (i + 1) * space, 36, checkOneRawEnough(fishId, buyNum * oneNum) ? 0xc9ffff : 0xff0000, dl);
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
            setST(ST_MIX);
            if (extraText != "") {
                strTP = extraText;
                stateTP = ST_MIX;
                showTP = true;
                buyNum = 1;
            }
            isPress = false;
        }
    }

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
            setST(ST_LOAD);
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
        byte[] entry = (byte[]) GameEngine.itemBag.elementAt(itemIndex);
        switch (GameEngine.item[entry[1]].type) {
            case 0:
            case 1:
            case 2:
            case 5:
            case 6:
            case 7:
            case 8:
                setST(ST_ITEMUSE);
                selectRoleIndex = 0;
                isPress = false;
                break;
        }
    }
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
        byte[] entry = (byte[]) GameEngine.itemBag.elementAt(itemIndex);
        byte useObj = GameEngine.item[entry[1]].range;
        if (useObj == 1) {
            drawMenuArrow(x + 48, y + 39 + selectRoleIndex * 92, 1, dl);
        } else if (useObj == 3 || useObj == 0) {
            for (int i = 0; i < GameEngine.roleTeam.length; i++) {
                drawMenuArrow(x + 48, y + 39 + i * 92, 1, dl);
            }
        }
        if (isPress) {
            if (useObj == 1) {
                if (!engine.checkOneNeedItem(selectRoleIndex, GameEngine.item[entry[1]])) {
                    isPress = false;
                    return;
                }
                useItem(GameEngine.role[GameEngine.roleTeam[selectRoleIndex]], GameEngine.item[entry[1]]);
            } else if (useObj == 3) {
                if (!engine.checkAllNeedItem(GameEngine.item[entry[1]])) {
                    isPress = false;
                    return;
                }
                for (int i = 0; i < GameEngine.roleTeam.length; i++) {
                    useItem(GameEngine.role[GameEngine.roleTeam[i]], GameEngine.item[entry[1]]);
                }
            } else if (useObj == 0) {
                useItem(GameEngine.role[GameEngine.roleTeam[0]], GameEngine.item[entry[1]]);
                setInfo(new String[]{"使用了驱魔香"});
            }
            // Each itemBag entry is {count, id}. A stack above 1 loses one; the last one removes
            // the slot, goes back to the bag (status 32) and repairs the cursor.
            byte num = entry[0];
            if (num > 1) {
                engine.removeItemByIndex(1, (byte) 1, itemIndex);
            } else {
                engine.removeSelectItem(itemIndex, (byte) 1);
                setST(ST_ITEM);
                oneItemClearProcess();
            }
        }
    }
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
            setST(ST_ITEM);
            isPress = false;
        }
        pricePro = 100;
    }

    /**
     * The sell variant adds a 20-pixel title row and pushes the picker down. The total shown is
     * price times buyNum.
     */
    public void drawSalePanel(int x, int y, int sx, int sy, int price, boolean isSell, int dl) {
        drawBar((short) 257, barData, x + sx, y + sy, 100, 60 + (isSell ? 20 : 0), 0x426b74, dl, false);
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


	/*
	 * Runs the game screen as a state machine driven by the static gameStatus byte, which setST and
	 * other classes change to switch screens. Each paint call advances the frame counters and draws
	 * the sliding info banner when one is active. It then runs the branch for the current status and
	 * draws the top notice bar. Last, it renders the Tools draw list, sorted by drawLevel. The shop
	 * screens page through rows of {count, id, type} in itemBuyData, equipMentBuyData and rawBuyData,
	 * and each purchase is made inside a confirmation draw routine once isPress is set.
	 */
    
 	/**
 	 * The horizontal step between characters in drawInfo, which is wider or narrower than the
 	 * strHeight-based width used for centring.
 	 */
 	int strWidth = 20;
	public static byte infoTime;
	/**
	 * Parallel arrays filled by getChangeString: strInfo[i][j] is one character of line i as a
	 * string, and strInfoCol[i][j] is the colour code letter that getColor turns into its colour.
	 */
	public static String[][] strInfo;
	public static char[][] strInfoCol;
	/**
	 * drawInfo resets infoTime when it reaches this value, so Math.min(infoTime, infoLastTime)
	 * stays inside the 20-entry addX table.
	 */
	static final byte infoLastTime = 20;	
	public static boolean isInfo = false;
	//将所有汉字和颜色导入到相应的数组中
	public static void getChangeString( String[] str)
	{			
		strInfo = new String[str.length][];
		strInfoCol = new char[str.length][];
		for(int i=0;i<str.length;i++)
		{				
			int strLen = str[i].length();	
			int tempLen = strLen;
			for(int j=0;j<strLen;j++)
			{
				// Each '#' and its code letter take two characters but produce no slot, so the
				// array is sized to the visible characters only.
				if(str[i].charAt(j) == '#') tempLen -= 2;
			}			
			strInfo[i] = new String[tempLen];	
			strInfoCol[i] = new char[tempLen];	
			tempLen = 0;
			// The colour goes back to 'A' at the start of every line, so markup never carries from
			// one line to the next.
			char col = 'A';			
			for(int j=0;j<strLen;j++)
			{
				char c = str[i].charAt(j); 
				if(c == '#')
				{
					j++;
					col = str[i].charAt(j);
				}else{
					strInfo[i][tempLen] = c+"";
					strInfoCol[i][tempLen] = col;
					tempLen ++;
				}
			}																		
		}	
	}
	//设置需要出现并自动消除的提示
	public static void setInfo( String[] str)
	{			
		// Restarts the banner at frame 0; isInfo makes paint call drawInfo every frame until the
		// banner expires.
		infoTime = 0;
		getChangeString(str);
		isInfo = true;
	}
	/**
	 * Parses like setInfo but switches to status 26 instead of setting isInfo, so the banner is
	 * drawn over the battle or the map by that branch of paint.
	 */
	public static void ToAside( String[] str)
	{			
		infoTime = 0;
		getChangeString(str);
		setST(ST_ASIDE);
	}
	//画出来
    public void drawInfo()
	{	
		
		if(strInfo == null)return;
		int len = strInfo.length;
		// Box height grows by 20 per line; 2 lines give 50, centred on y 160, so the top edge is
		// at 135.
		int h = 10 + len * 20;
		// The x offset for each banner frame: it slides in from the right over frames 0 to 2,
		// holds at 0, then slides out to the left over frames 16 to 19.
		int [] addX = {120,60,30,0,0,0,0,0,0,0,0,0,0,0,0,0,-30,-60,-120,-240};
		drawBar((short)258,barData,GameMap.setOffX + addX[Math.min(infoTime,infoLastTime)],GameMap.setOffY+160-h/2,240,h,0x0C5C77,9000,false);	
		for(int i=0;i<len;i++)
		{			
			// Estimates the line width as character count times strHeight; the line starts half of
			// that left of x 120.
			int charWidth = strInfo[i].length * strHeight;			
			for(int j=0;j<strInfo[i].length;j++)
			{			
				Tools.addString((byte)4,strInfo[i][j],GameMap.setOffX + 120 - charWidth/2 + j*strWidth + addX[Math.min(infoTime,infoLastTime)],GameMap.setOffY+160-h/2+12+i*20+strHeight/2,36,getColor(strInfoCol[i][j]),9000);				
			
			}
			
		}
  		// In status 26 the counter stops at 4, which holds the banner in its resting position; in
  		// other statuses it advances every frame.
  		if(gameStatus==ST_ASIDE)
  		{
  			if(infoTime<4||infoTime>4)
  				infoTime ++;
  		}
  		else
  			infoTime ++;
		// On expiry in status 26, control goes back to the battle loop (19) when
		// GameEngine.isBattle is set, otherwise to the map (7).
		if(infoTime >= infoLastTime )
		{	
			infoTime = 0;
			isInfo = false;
			if(gameStatus==ST_ASIDE)
				setST(GameEngine.isBattle?ST_BATTLE:ST_PLAY);			
		}
		
		
	}
	int showIndex = 0;
    /**
     * Draws strTP in a 30-pixel bar at the top, flashing every third frame. After any banner has
     * gone it counts 26 frames (showIndex goes past 25), then clears showTP and switches to
     * stateTP.
     */
    public void drawGetTP()
	{	   		


        int h = 30;
        drawBar((short)258,barData,GameMap.setOffX,GameMap.setOffY,240,h,0x0C5C77,9000,false);

        Tools.addString((byte)4,strTP,GameMap.setOffX + 120,GameMap.setOffY+12,33,gameTime % 3 == 0 ? 0x7CDAFE : 0xffffff,9000);
		
		if(!isInfo)
		{
			showIndex++;			
			if(showIndex>25)
			{
				showIndex = 0;
				showTP = false;				
				setST(stateTP);						
			}			
		}	      
        
	}
	
	
	/**
	 * When set during status 7, paint switches to the pause screen 9, and the status 9 branch
	 * clears it.
	 */
	boolean isBreak = false;
	
	
	//商店标题
	void drawShopTitle(int x , int y ,int w ,int dl)
	{
		
		// The two labels from image 263 sit at 1/6 and 7/8 of the width, the same columns that
		// drawOneItemNP uses for names and prices.
		drawRoundrect(1,x,y,w,20,21,0x1333E,dl);
		Tools.addImage( 263,  x + w / 6 - 12 ,y+4,46,0,23,12, 20, (byte)0,dl);
		Tools.addImage( 263,  x + w * 7 / 8 - 12 ,y+4,46,12,23,12, 20, (byte)0,dl);
		
	}
	//
	void drawShopArea(int x , int y , int row , int w ,int bt,int dl )
	{
		
		// Row boxes are spaced 21 pixels apart; the highlight box is drawn at rowIndex only when
		// the list is not empty.
		drawRoundrect( row,x,y,w,20,21,0x4B5E,dl);
		
		if(itemMax!=0)
		drawRoundrect( 1,x,y+rowIndex*21,w,20,21,0x1333E,dl);

		drawScroll(x+w+5,y+6,itemIndex,itemMax,6,row*21-14,dl);
		
		drawShopNP(x,y,w,21,bt,dl);		
	}
	//物品，name & price
	private void drawShopNP(int x , int y , int w , int space,int bt,int dl)
	{
		// The first visible row is itemIndex minus rowIndex; with itemIndex 9 and rowIndex 3, rows
		// 6 to 12 are drawn, cut at itemMax.
		int startInd = itemIndex-rowIndex;
		int endInd = 0;
		if(bt==0)
		{			
			endInd = Math.min(startInd+7,itemMax);
			for(int i=startInd;i<endInd;i++)
			{
				Item ite = GameEngine.item[itemBuyData[i][1]];
				// The scaled price is cast to short before it is drawn, the same way the
				// confirmation routines compute the price they charge.
				short pri = (short)(ite.price*pricePro/100);
				drawOneItemNP(x,y+(i-startInd)*space,w,ite.name,pri,i==itemIndex,dl);
			}
			
		}
		else if(bt==1)
		{			
			endInd = Math.min(startInd + 7, itemMax);
			for(int i=startInd;i<endInd;i++)
			{
				Equipment equ = GameEngine.equip[equipMentBuyData[i][1]];
				short pri = (short)(equ.price*pricePro/100);
				drawOneItemNP(x,y+(i-startInd)*space,w,equ.name,pri,i==itemIndex,dl);
			}
		}
		else if(bt==2)
		{
			endInd = Math.min(startInd + 7, itemMax);
			for (int i = startInd ; i < endInd ; i++)
			{
				String name = GameData.rawName[rawBuyData[i][1]];
				short pri = (short)(GameData.rawPrice[rawBuyData[i][1]] * pricePro / 100);
				drawOneItemNP(x,y+(i-startInd)*space,w,name,pri,i==itemIndex,dl);
			}
		}
		
		
		
	}
	public void drawOneItemNP( int x , int y , int w ,String name , int pri , boolean isFocus,int dl)
	{
		Tools.addString((byte)4,name,x+w/6-12,y+10+strHeight/2,36,isFocus?0xC7FFFE:0x68ABA2,dl);
		// Centres the price on the 7/8 column by moving it left by half of its digit count times
		// the 8-pixel digit width.
		Tools.drawnum(pri,274,0,x+w*7/8-Tools.getSeat(pri)*8/2,y+7+6,8,7,0,3,dl);
	}
	/**
	 * Picks the selected row from the list named by bt (0 items, 1 equipment, 2 raw materials) and
	 * passes its count, id and type to drawItemInfo.
	 */
	public void drawShopDetailsInfo(int x , int y ,int bt,int dl)
	{
		
		byte num = 0,id = 0, type=0;
		if(bt==0)
		{
			num = itemBuyData[itemIndex][0];
			id = itemBuyData[itemIndex][1];
			type = itemBuyData[itemIndex][2];
		}
		else if(bt==1)
		{
			num = equipMentBuyData[itemIndex][0];
			id = equipMentBuyData[itemIndex][1];
			type = equipMentBuyData[itemIndex][2];
		}
		else if(bt==2){
			num = rawBuyData[itemIndex][0];
			id = rawBuyData[itemIndex][1];
			type = rawBuyData[itemIndex][2];
			}
		
		drawItemInfo(x,y,num,id,type,dl);
		
		infoRow = 3 ;
		
	}
	/**
	 * A row with count 0 goes straight back to lastStatus without drawing the panel.
	 */
	public void drawMakeSureItemBuy(int x , int y,int dl){
		byte num = itemBuyData[itemIndex][0];
		byte id = itemBuyData[itemIndex][1];
		if(num==0){
			setST(lastStatus);
			return;
		}
		
		short price = (short)(GameEngine.item[id].price*pricePro/100);
		int sx = 70;//偏离屏幕边距
        int sy= 135;
        drawSalePanel(x,y,sx,sy,price,false,dl);
        if(isPress){
        	
        	
        	// The status changes before the money check, so the screen goes back to the list in
        	// battle (battle status 12) or out of it (46) whether or not the purchase succeeds.
        	if(GameEngine.isBattle)
        	{
        		GameEngine.battle.setBattleST(Battle.B_SHOP);	
        	}
    		else
            setST(ST_ITEMBUY);
        	
            // The total is the unit price times buyNum; the message marks the name with 'B' and
            // goes back to 'A' for the "X" and the quantity.
            if (GameEngine.money>=price*buyNum) {
                GameEngine.money-=price*buyNum;
                GameEngine.addItem(buyNum, id, (byte)1);
                setInfo(new String[] { "买入 #B" + GameEngine.item[id].name + "#AX" + buyNum });
            }
            else {
                setInfo(new String[] { "钱不够了" });
            }
            
            isPress = false;	
        }
		
		
	}
	/**
	 * Unlike items and raw materials, there is no zero-count check here.
	 */
	public void drawMakeSureEquBuy(int x , int y ,int dl){
		
		
		byte id = equipMentBuyData[itemIndex][1];
		short price = (short)(GameEngine.equip[id].price*pricePro/100);
		int sx = 70;//偏离屏幕边距
		int sy= 135;
		drawSalePanel(x,y,sx,sy,price,false,dl);
		
		if(isPress)
        {
        	setST(ST_EQUBUY);
        	
            if (GameEngine.money>=price*buyNum) {
                GameEngine.money-=price*buyNum;
                // Equipment is added one piece per call, buyNum times, instead of as a single
                // stack.
                for(int i=0 ; i< buyNum; i++){
					GameEngine.addItem(-1,id,(byte)0);
				}
				setInfo( new String[]{
					"买入 #B" + GameEngine.equip[id].name+"#AX"+buyNum 
				});
            }
            else {
                setInfo(new String[] { "钱不够了" });
            }
            
            isPress = false;	
        }
	}
	public void drawMakeSureRawBuy(int x , int y ,int dl){
		
		byte num = rawBuyData[itemIndex][0];
		byte id = rawBuyData[itemIndex][1];
		
		if (num == 0) {
			setST(lastStatus);
			return;
		}
		
		// Uses the same pricing and payment flow as items, but takes the price and name from
		// GameData and returns to status 50.
		short price = (short)(GameData.rawPrice[id] * pricePro / 100);//原料单价
		int sx = 70; //偏离屏幕边距
		int sy = 135;
		drawSalePanel(x, y, sx, sy, price, false, dl);
		
		if (isPress) {
			setST(ST_RAWBUY);
			if (GameEngine.money >= price * buyNum) {
				GameEngine.money -= price * buyNum;
				GameEngine.addItem(buyNum, id, (byte)2);
				setInfo(new String[]{"买入 #B" + GameData.rawName[id] + "#AX" + buyNum});
			} else {
				setInfo(new String[]{"钱不够了"});
			}		
			isPress = false;
		}
		
	}
	// 图片宽
	public int getImgWidth(short imgIndex)
	{
		return Tools.getImage(imgIndex).getWidth();
	}

	// 图片高
	public int getImgHeight(short imgIndex)
	{
		return Tools.getImage(imgIndex).getHeight();
	}
	
	
	protected void paint(Graphics g)
	{
		// Frame counters tick before any drawing, so every branch below sees values already
		// updated for this frame.
		if (chargeDelay > 0)
			chargeDelay--;
		g.setFont(FONT_SMALL);
        if(stopTime > 0)
		    stopTime --;
		if(noBattleTime > 0 && gameStatus ==  ST_PLAY)
		{

			if(Script.curEvent == -1&&noBattleTime == 1)
			{
			}
			noBattleTime --;
		}
				
		
        gameTime++;
        // The banner is drawn before the state branch every frame that isInfo is set, whatever the
        // status.
        if(isInfo)
        	drawInfo();
        this.engine.drawScreenFlash();
        switch (gameStatus)
        {
            case ST_CLOSE_2:
                Extra.drawClose_2(g);
                break;

            case ST_CLOSE_1:
                Extra.drawClose_1(g);
                break;

            case ST_CLOSE_0:
                Extra.drawClose_0(g);
                break;
            case ST_M:
            	Extra.paint(g);
                break;
            case ST_SP:                
            	drawLogo(g,ST_SP);
                break;
            case ST_CP:

                drawLogo(g,ST_CP);
                break;
		     case ST_ISSOUND:  
                drawIsSound(g);
                break;            
			case ST_LOADOPEN:
				drawLogo(g,ST_LOADOPEN);
				break;
			case ST_OPEN:	
	                drawCleanScreen(g, 0x000000);
	                drawOpen(g);
				break;
		    case ST_LOAD:
			    drawCleanScreen(g, 0x000000);
			    drawLoad(g);
			    break;
            case ST_MENU:
				drawCleanScreen(g, 0x000000);
				drawMenu(g);
				break;
            case ST_MIDMENU:
				drawMidMenu(g,GameMap.setOffX,GameMap.setOffY);
                break;
			case ST_SETUP:
				drawOption(GameMap.setOffX, GameMap.setOffY);
				break;
			case ST_HELP:
				drawHelp(GameMap.setOffX,GameMap.setOffY);
				break;
			case ST_ABOUT:
				drawAbout(GameMap.setOffX,GameMap.setOffY);
				break;
            
            //地图和初始化游戏    
            case ST_PLAY:	
            	
				engine.runGame();
                engine.drawGame(g);
                if (isBreak)
                {
                    //暂停游戏，显示暂停panel
                    gameStatus = ST_PAUSE;
                }
			break;
			
            case ST_OVER:
             	drawCleanScreen(g, 0x000000);
 				drawOver(GameMap.setOffX,GameMap.setOffY);
				break;
	        // Draws straight to the Graphics over the full 240x320 area instead of through the
	        // Tools draw list, then clears isBreak.
	        case ST_PAUSE:               
	            g.setColor(0);
	            g.fillRect(0, 0, 240, 320);
	            g.setColor(gameTime % 3 == 0 ? 0xff0000 : 0xffffff);
	            g.drawString("暂 停", 120, 160, Graphics.TOP | Graphics.HCENTER );
	            g.drawString("按任意键返回", 120, 180 , Graphics.TOP | Graphics.HCENTER);	         		           
	            isBreak = false;
	            break;
         case ST_TALK:
                
                engine.moveSprite();
                engine.drawGame(g);              
                drawTalk(GameMap.setOffX,GameMap.setOffY,5000);
                break;
         case ST_CHOOSE:
                
                engine.moveSprite();
                engine.drawGame(g);
               drawShowChoose(GameMap.setOffX,GameMap.setOffY,5000);
                break;
         case ST_SAVE:
        	 drawSave(GameMap.setOffX,GameMap.setOffY,10);	         
        	 break;                
		 case ST_START_EFFECT:
                
			    engine.moveSprite();
			    engine.drawGame(g);
		        drawStartEffect(g);
		        break;
		 case ST_PASS_EFFECT:
				drawPassEffect(g);
				break;
		 case ST_READY:
                
			    drawReady(g);
		        engine.drawGame(g);
		        break;
         case ST_PASS_GAME:					
				drawCleanScreen(g, 0x000000);
				drawPassGame();	
				break;
		 case ST_QUIT:
				drawCleanScreen(g, 0x000000);
				drawQuit(GameMap.setOffX,GameMap.setOffY);	
				break;
	     case ST_BACK:			
				drawCleanScreen(g, 0x000000);
				drawExit(GameMap.setOffX,GameMap.setOffY);
	            break;            
         
		 case ST_BATTLE:
            Script.runBattleScript();
            GameEngine.battle.runBattle();
            GameEngine.battle.drawBattle();
            break;
			//以下是战斗中的各个状态
            case ST_INITBATTLE:
				engine.drawGame(g);
        		drawInitBattle();
            	break;
            case ST_BATTLETALK:
				GameEngine.battle.drawBattle();
            	drawTalk(GameMap.setOffX,GameMap.setOffY,5000);
            	break;
            case ST_BATTLESTART:
            	GameEngine.battle.runBattle();
            	GameEngine.battle.drawBattle();
            	drawBattleStart();
            	break;
            case ST_BATTLEOVER:
            	drawBattleOver();
            	break;
        	// Statuses 24 and 99 both hand the whole frame to msg.drawPP.
        	case 24:		//剧情单独处理
        	case 99:
        		msg.drawPP(g,GameMap.setOffX,GameMap.setOffY);
        	break;
            case ST_BLACKWORD:
            	drawBlack(GameMap.setOffX,GameMap.setOffY);
            	break;
        		
            case ST_FREE:
				drawFree();
				break;           
            // The status used by ToAside: it draws the battle or the map under the banner, then
            // advances it through drawInfo.
            case ST_ASIDE:
            	if(GameEngine.isBattle)
            		GameEngine.battle.drawBattle();
            	else{
            		engine.drawGame(g);
            	
            	}
            	drawInfo();
            	break;
            case ST_MAINMENU:    		
        		drawMainMenu(GameMap.setOffX,GameMap.setOffY,1);
        		break;
        	case ST_TASK:
        		drawTask(GameMap.setOffX,GameMap.setOffY);
        		break;    
        	case ST_QUALITY:	
                drawQuality(GameMap.setOffX,GameMap.setOffY,GameEngine.role[GameEngine.roleTeam[GameEngine.roleIndex]]);
        		break;
        	case ST_ITEM:
    			drawItem(GameMap.setOffX,GameMap.setOffY,0,1);
        		break;
        	case ST_ITEMMENU:	
        		drawItem(GameMap.setOffX,GameMap.setOffY,0,1);
        		drawItemSelectMenu(GameMap.setOffX,GameMap.setOffY);
        		break;
        	case ST_ITEMUSE:
	        	drawItemUse(GameMap.setOffX,GameMap.setOffY,1);
	        	break; 
        	case ST_SAIL:
	        	drawSale(GameMap.setOffX,GameMap.setOffY,10);
	        	break; 
        	case ST_EQUIPMENT:	
        	case ST_EQUOPTION:
        	case ST_EQUREPLACE:	
        	case ST_EQUUPDATE:
        		drawEquipment(g,GameMap.setOffX,GameMap.setOffY,GameEngine.role[GameEngine.roleTeam[GameEngine.roleIndex]]);
        		break;
        	case ST_TALENT:
        	case ST_TALENT_INFO:
        		drawTalent(GameEngine.role[GameEngine.roleTeam[GameEngine.roleIndex]],GameMap.setOffX,GameMap.setOffY,1);
        		break;
        	case ST_TALENT_DETAIL:
				drawTalentDetail(GameMap.setOffX,GameMap.setOffY,GameEngine.role[GameEngine.roleTeam[GameEngine.roleIndex]],1);			
				break;
        	case ST_MIX:
        		drawMix(GameMap.setOffX,GameMap.setOffY,1);
        		break;
        	case ST_MIXSURE:
        		drawMix(GameMap.setOffX,GameMap.setOffY,1);
        		drawMixsure(GameMap.setOffX,GameMap.setOffY,1);
        		break;
        	case ST_MIXLOADING:
        		drawMixLoading(GameMap.setOffX,GameMap.setOffY,1);
        		break;
        	case ST_ITEMBUY:
			    drawShopBuy(GameMap.setOffX,GameMap.setOffY,0,10);
        		break;
        	case ST_ITEMBUYSURE:
        		drawMakeSureItemBuy(GameMap.setOffX,GameMap.setOffY,10);
        		break;
        	case ST_EQUBUY:
	        	drawShopBuy(GameMap.setOffX,GameMap.setOffY,1,10);
	        	break; 
        	case ST_EQUBUYSURE:
	        	drawMakeSureEquBuy(GameMap.setOffX,GameMap.setOffY,10);
	        	break;
        	case ST_RAWBUY:
	        	drawShopBuy(GameMap.setOffX,GameMap.setOffY,2,10);
	        	break;
        	case ST_RAWBUYSURE:
	        	drawMakeSureRawBuy(GameMap.setOffX,GameMap.setOffY,10);
	        	break;		
			case ST_FISHGAME:
				engine.runFishGame();
				engine.drawFishGame(GameMap.setOffX,GameMap.setOffY,10);
				break;
			case ST_FISHGAMEOVER:
				engine.drawFishGameBG(GameMap.setOffX,GameMap.setOffY,10);				
				engine.drawFishMark(GameMap.setOffX + 5,GameMap.setOffY + 5,10);
				engine.drawFishGameOver(GameMap.setOffX,GameMap.setOffY,10);
				break;
			case ST_MEMORYGAMEREADY:		//记忆游戏预备
				engine.drawMemeryGameReady(GameMap.setOffX,GameMap.setOffY,10);
				break;
			case ST_MEMORYGAME:
				engine.drawMemeryGame(GameMap.setOffX,GameMap.setOffY,10);
				break;
			case ST_MEMORYGAMEOVER:
				engine.drawMemeryGame(GameMap.setOffX,GameMap.setOffY,10);
				engine.drawMixGameOver(GameMap.setOffX,GameMap.setOffY,10);
				break;	
        	case ST_EQUUPDATESURE:
        		drawEquipmentDateSure(GameMap.setOffX,GameMap.setOffY,2000);	         	
        		break;
        	case ST_EQUUPDATEING:
        		drawEquipment(g,GameMap.setOffX,GameMap.setOffY,GameEngine.role[GameEngine.roleTeam[GameEngine.roleIndex]]);
        		drawEquipmentDateIng(GameMap.setOffX,GameMap.setOffY,2000);
        		break;
        	case 59:
        		drawBuy(GameMap.setOffX,GameMap.setOffY);
        		break;
        	case ST_MOREGAME:
        		drawMoreGame(g,GameMap.setOffX,GameMap.setOffY);
        		break;
           
			default:
				break;
        }
        // The notice bar waits while an info banner is showing, so the two never overlap.
        if(showTP && !isInfo)
        	drawGetTP();
       // Runs after every branch, so everything queued this frame is drawn in drawLevel order.
       drawAll(g);
       drawAllInfo(g);
    }
	/**
	 * Saves the frame's object count in drawMax, then resets Tools.max_obj so the next frame
	 * starts with an empty list.
	 */
	private void drawAll(Graphics g)
	{
		sort();
		drawMax = Tools.max_obj;
		for(int i=0;i<Tools.max_obj;i++){	
			Tools.drawMe(g,Tools.drawObj[i]);
		}	
		Tools.max_obj = 0;
		
		
	}
	//按绘制层级插入排序
	private void sort()
	{
		int cout = 0;
		for (int i = 1; i < Tools.max_obj; i++)
		{
			if (Tools.drawLevel[Tools.drawObj[i]] < Tools.drawLevel[Tools.drawObj[i - 1]])
			{
				//将当前的下标设置为需要交换的下标
				int temp = Tools.drawObj[i];
				int j = i -1;
				// do-while is used because element i-1 is already known to be higher, so at least
				// one shift is always needed.
				do{
					Tools.drawObj[j + 1] = Tools.drawObj[j];
				}while( --j>=0 && Tools.drawLevel[temp] < Tools.drawLevel[Tools.drawObj[j]] );
				Tools.drawObj[j + 1] = temp;
			}
		}
	}
	/**
	 * Holds the number of objects drawn in the last frame, as saved by drawAll.
	 */
	static int drawMax;
	short allInfoInd;
	byte allInfoCount = 20;

    Vector dataIndexV;
	byte pendingPoint;
	static RecordStore db;


	/*
	 * Runs the game's menu logic on a canvas. It draws scrolling hint text and reads count, id and
	 * type from the engine's bag vectors, whose entries are byte arrays of [count, id, type]. It
	 * builds filtered lists of swappable equipment or oil, each with a matching list of bag positions.
	 * It keeps a 24-slot talent grid with pending points until they are written back to a Fighter,
	 * checks crafting ingredient totals, and stores notebook data in record 3 of a shared record
	 * store. Each filtered list and talent array must be built by its create or init method before use
	 * and is dropped by the matching clear method.
	 */


	/**
	 * The index fields subTitleIndex, roleEquIndex, equReplaceIndex and rowIndex are the selection
	 * state that key handling sets and the helper methods below read to choose a bag, an equipment
	 * slot or a list row.
	 */
	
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
      byte count = 0;
      if (ind == 0) {
          count = (byte) (curTask + 1);
      } else if (ind == 1) {
          count=(byte) engine.subTaskBag.size();
      }
      return count;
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
      byte num = 0; // 物品数量
      if (subTitleIndex == 0) {
          num = ((byte[]) engine.itemBag.elementAt(ind))[0];
      } else if (subTitleIndex == 1) {
          num = 1;
      } else if (subTitleIndex == 2) {
          num = ((byte[]) engine.fishBag.elementAt(ind))[0];
      } else if (subTitleIndex == 3) {
          num = ((byte[]) engine.taskItemBag.elementAt(ind))[0];
      }
      return num;
  }

  private byte getItemId(int ind) {
      byte id = 0;
      if (subTitleIndex == 0) {
          id = ((byte[]) engine.itemBag.elementAt(ind))[1];
      } else if (subTitleIndex == 1) {
          id = ((byte[]) engine.equBag.elementAt(ind))[1];
      } else if (subTitleIndex == 2) {
          id = ((byte[]) engine.fishBag.elementAt(ind))[1];
      } else if (subTitleIndex == 3) {
          id = ((byte[]) engine.taskItemBag.elementAt(ind))[1];
      }
      return id;
  }

  /**
   * Task items always report type 3 without reading the bag.
   */
  private byte getItemType(int ind) {
      byte type = 0; // 物品类型
      if (subTitleIndex == 0) {
          type = ((byte[]) engine.itemBag.elementAt(ind))[2];
      } else if (subTitleIndex == 1) {
          type = ((byte[]) engine.equBag.elementAt(ind))[2];
      } else if (subTitleIndex == 2) {
          type = ((byte[]) engine.fishBag.elementAt(ind))[2];
      } else if (subTitleIndex == 3) {
          return 3;
      }
      return type;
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
      return (byte) (getSelection(type, id) - 1);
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
      return (byte) (id != -1 && roleEquInd != 3 ? 2 : 1);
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
          byte[] entry = ((byte[]) equipDataV.elementAt(equReplaceIndex - 1));
          int equBagInd = ((Integer) dataIndexV.elementAt(equReplaceIndex - 1))
                  .intValue();
          int equLevel = engine.equip[entry[1]].level;
          if (equLevel <= r.level) {
              if (r.itemData[roleEquIndex][0] == -1) {
                  engine.removeSelectItem(equBagInd, (byte) 0);
                  dataIndexV.removeElementAt(equReplaceIndex - 1);
                  // The slot takes the bag entry's id into [0] and the entry's first byte into
                  // [1].
                  r.itemData[roleEquIndex][0] = entry[1];
                  r.itemData[roleEquIndex][1] = entry[0];
              } else {
                  // For an occupied slot, the old item is added back to the bag first, then the
                  // slot is overwritten and the chosen entry is removed.
                  engine.addItem(r.itemData[roleEquIndex][1],
                          r.itemData[roleEquIndex][0], (byte) 0);
                  r.itemData[roleEquIndex][0] = entry[1];
                  r.itemData[roleEquIndex][1] = entry[0];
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
          byte[] entry = ((byte[]) engine.equBag.elementAt(i));
          // 可更换的装备
          if (checkEquTypeV(type, engine.equip[entry[1]].type)) {
              equipDataV.addElement(entry);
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
          byte[] entry = ((byte[]) engine.itemBag.elementAt(i));
          // 油类物品
          if (engine.item[entry[1]].type == 6) {
              oilDataV.addElement(entry);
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
      byte[] entry = ((byte[]) oilDataV.elementAt(equReplaceInd));
      if (engine.item[entry[1]].type != 6)
          return;
      short itemInd = ((Integer) dataIndexV.elementAt(equReplaceInd))
              .shortValue();
      f.itemData[roleEquIndex][1] = entry[1];
      if (entry[0] > 1) {
      	engine.removeItemByIndex(1, (byte) 1, itemInd);
      } else if (entry[0] == 1) {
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
          case KEY_UP:
          case Canvas.KEY_NUM2:
              do {
                  sInd--;
              } while (sInd >= 0 && talentIndexArray[roleType][sInd] == -1);
              if (sInd == -1) // 更新到数上
                  sInd = skillInd;
              break;
          case KEY_DOWN:
          case Canvas.KEY_NUM8:
              do {
                  sInd++;

              } while (sInd < 24 && talentIndexArray[roleType][sInd] == -1);

              if (sInd == 24) // 更新到数上
                  sInd = skillInd;
              break;
          case KEY_LEFT:
          case Canvas.KEY_NUM4:
              do {
                  sInd -= 4;

              } while (sInd >= 0 && talentIndexArray[roleType][sInd] == -1);
              if (sInd < 0)
                  sInd = skillInd;
              break;
          case KEY_RIGHT:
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
      pendingPoint = 0;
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
      pendingPoint++;
      engine.talentPoint--;
      
  }

  void talentReset() {
      // Refunds the pending points and rebuilds the grid from the fighter's saved talentData,
      // which discards the pending levels.
      engine.talentPoint += pendingPoint;
      initTalentPointGroup(engine.role[engine.roleTeam[engine.roleIndex]]);
  }

  // 天赋升级
  void talentLevelUp(byte roleInd) {
      if (pendingPoint == 0)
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
      // against the old data. Rebuilding the grid afterwards sets pendingPoint back to 0, so the
      // points stay spent.
      r.talentData = getTalData(r);
      r.updateRoleProperty();
      r.updataRoleSkillByTalent();
      initTalentData();
  }

  // 获得当前武将天赋数据
  byte[][] getTalData(Fighter r) {
      byte[][] talData = null;
      byte count = 0;
      for (int i = 0; i < talentPointGroup.length; i++) {
          if (talentPointGroup[i][0] > 0) {
              count++;
          }
      }
      talData = new byte[count][2];
      byte num = 0;
      for (int i = 0; i < talentPointGroup.length; i++) {
          if (talentPointGroup[i][0] > 0) {
              talData[num][0] = talentIndexArray[r.type][i];
              talData[num][1] = talentPointGroup[i][0];
              num++;
          }
      }
      return talData;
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
      byte num = 0;
      if (ind == 0) {
          num = (byte) engine.foodBookBag.size();
      } else if (ind == 1) {
          num = (byte) engine.itemBookBag.size();
      }
      return num;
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
      byte[][] rawGroup = engine.item[itemId].rawGroup;
      for (int i = 0; i < rawGroup.length; i++) {
          byte fishId = rawGroup[i][0];
          byte oneFishNum = rawGroup[i][1];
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
   * data as record 3. If records already exist, it adds nothing. The store is closed either way.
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
      } catch (Exception e) {
          e.printStackTrace();
      } finally {
          closeDB();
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
          e.printStackTrace();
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
  byte[][] writeVec;


	/*
	 * Saves and restores one game slot in the MIDP record store, using record id slot+1, and keeps a
	 * per-slot summary of save date, team and levels in static arrays. writeDB is a step machine
	 * driven by writeIndex and must be called repeatedly: step 2 captures the player position and
	 * fills the slot summary, step 3 opens the store, step 4 serializes the whole game state and
	 * writes the record, and step 8 reports completion. readDB always reloads the slot summary and,
	 * when asked, decodes the rest of the record back into the engine's static fields. Both methods
	 * must read and write fields in exactly the same order and widths, or every later field shifts.
	 */


	/**
	 * Holds the save/load state shared by writeDB and readDB; nearly all of it is static, so the slot
	 * summaries outlive any one canvas instance.
	 */
	
	static byte payMoney;//花钱数目
      
	/**
	 * Builds the summary for slot i from cal and the live party; day is always 1 to 31 here, which
	 * readDB depends on to tell a used slot from an empty one.
	 */
	void setRecordInfo(int i) {
      	save[i][0] = (byte) (cal.get(Calendar.MONTH) + 1);
    	save[i][1] = (byte) (cal.get(Calendar.DAY_OF_MONTH));
    	save[i][2] = (byte) (cal.get(Calendar.HOUR_OF_DAY));
    	save[i][3] = (byte) (cal.get(Calendar.MINUTE));
    	// Stores the same array object as GameEngine.roleTeam, not a copy.
    	saveTeam[i] = GameEngine.roleTeam;
    	// Levels are looked up through the team ids, e.g. team {2,0} stores role[2].level then
    	// role[0].level.
    	saveLevel[i] = new byte[GameEngine.roleTeam.length];
    	for(int j = 0; j < GameEngine.roleTeam.length; j++) 
    		saveLevel[i][j] = GameEngine.role[GameEngine.roleTeam[j]].level;
    }
	
	/**
	 * Performs one step per call and returns true only once writeIndex reaches 8; failures in step
	 * 4 return false with writeIndex reset to 0, so the caller starts over.
	 */
	public boolean writeDB(int index){
		cal = Calendar.getInstance();
		ByteArrayOutputStream baos=null;
	    switch (writeIndex) {
		case 0:
			break;

		case 1:
			break;
			
		// Snapshots the active sprite's position, direction and visibility into GameEngine so step
		// 4 writes them out; step 4 assumes this step ran earlier in the same sequence.
		case 2: {
			GameEngine.setPlayXY(GameEngine.sprite[GameEngine.spriteIndex].getX()
					, GameEngine.sprite[GameEngine.spriteIndex].getY(),
					GameEngine.sprite[GameEngine.spriteIndex].dir, GameEngine.sprite[GameEngine.spriteIndex].visible);
			
			setRecordInfo(index);
		}
			break;
		case 3: {
			openDB();
			
		}
			break;
			
		// Serializes everything into memory first so that the store receives one complete record
		// in a single call.
		case 4: {
			try {
	            baos = new ByteArrayOutputStream();
	            DataOutputStream outputStream = new DataOutputStream(baos);
	            	
	            	// Header is written first and always 4 bytes, so readDB can decode it even
	            	// when it does not load the rest.
	            	for(int j = 0; j < save[index].length; j++)
	            	{
		            	outputStream.writeByte(save[index][j]);
	            	}
	            	
	            	// Team length as one byte, then team ids, then levels with no count of their
	            	// own, since there is one level per team member.
	            	outputStream.writeByte(saveTeam[index].length);
			        for(int j = 0; j < saveTeam[index].length; j++)
			        {
			        	outputStream.writeByte(saveTeam[index][j]);
			        }
			        
			        for(int j = 0; j < saveLevel[index].length; j++)
			        {
			        	outputStream.writeByte(saveLevel[index][j]);
			        }
			        
				        // Exactly 300 script variables are written; readDB allocates a 300-byte
				        // array to match.
				        for(int j = 0; j < 300; j++)
				        {
				        	outputStream.writeByte(Script.scriptVar[j]);
				        }
			        
			        outputStream.writeShort(GameEngine.playX);
			        outputStream.writeShort(GameEngine.playY);
			        outputStream.writeShort(GameEngine.playDir);
			        outputStream.writeBoolean(GameEngine.isVisible);
			        outputStream.writeByte(GameEngine.spriteIndex);
			        outputStream.writeByte(payMoney);
			        outputStream.writeByte(GameEngine.gameRank);
			        outputStream.writeShort(curTask);
			        outputStream.writeByte(subTaskOverNum);
			        
			        
			        // Each Vector is written as an int count followed by its entries; a count of 0
			        // writes nothing more, which readDB handles by leaving the new Vector empty.
			        int length = GameEngine.subTaskBag.size();
			        outputStream.writeInt(length);
			        if(length != 0)
			        {
			        	writeVec = new byte[1][GameEngine.subTaskBag.size()];
			        	
			        	for(int i = 0; i < GameEngine.subTaskBag.size(); i++)
				        {
			        		// Only the low 8 bits of each Integer are kept and readDB reads them
			        		// as signed bytes, so only values from -128 to 127 round-trip
			        		// unchanged; 200 comes back as -56.
			        		writeVec[0][i] = ((Integer) GameEngine.subTaskBag.elementAt(i)).byteValue();
				        }

			        	for(int i = 0; i < writeVec[0].length; i++)
			        	{
			        		outputStream.writeByte(writeVec[0][i]);
			        	}
			        }
			        
			        
			        outputStream.writeByte(GameMap.worldMapTileMax);
			        outputStream.writeInt(GameEngine.money);

			        outputStream.writeShort(GameEngine.talentPoint);
			        outputStream.writeByte(GameEngine.fishLevel);
			        outputStream.writeByte(GameEngine.hookMaxNum);
			        outputStream.writeShort(GameEngine.hookMaxWeight);
			        outputStream.writeByte(GameEngine.speed_lr);
			        outputStream.writeByte(GameEngine.speed_ud);
			        outputStream.writeShort(GameEngine.fishTime);
			        outputStream.writeByte(GameEngine.timeReduce);
				    outputStream.writeByte(GameEngine.mixLevel);
			        
			        
			        length = GameEngine.equBag.size();
			        outputStream.writeInt(length);
			        if(length != 0)
			        {
			        	// Every equipment entry takes exactly 3 bytes in the record; shorter
			        	// arrays are padded with zeros, and readDB always reads 3 bytes per entry.
			        	writeVec = new byte[GameEngine.equBag.size()][3];
			        	for(int i = 0; i < GameEngine.equBag.size(); i++)
			        	{
			        		byte[] entry = (byte[]) GameEngine.equBag.elementAt(i);
			        		for(int j = 0; j < entry.length; j++)
			        		{
			        			writeVec[i][j] = entry[j];
			        		}
			        	}
			        	for(int i = 0; i < writeVec.length; i++)
			        	{
			        		for(int j = 0; j < writeVec[i].length; j++)
			        		{
			        			outputStream.writeByte(writeVec[i][j]);
			        		}
			        	}
			        }
			        
			        
			        length = GameEngine.itemBag.size();
			        outputStream.writeInt(length);
			        if(length != 0)
			        {
			        	// Same fixed 3-byte layout as the equipment bag.
			        	writeVec = new byte[GameEngine.itemBag.size()][3];
			        	for(int i = 0; i < GameEngine.itemBag.size(); i++)
			        	{
			        		byte[] entry = (byte[]) GameEngine.itemBag.elementAt(i);
			        		for(int j = 0; j < entry.length; j++)
			        		{
			        			writeVec[i][j] = entry[j];
			        		}
			        	}
			        	for(int i = 0; i < writeVec.length; i++)
			        	{
			        		for(int j = 0; j < writeVec[i].length; j++)
			        		{
			        			outputStream.writeByte(writeVec[i][j]);
			        		}
			        	}
			        }
			        

			        
			        length = GameEngine.fishBag.size();
			        outputStream.writeInt(length);
			        if(length != 0)
			        {
			        	// Same fixed 3-byte layout as the equipment bag.
			        	writeVec = new byte[GameEngine.fishBag.size()][3];
			        	for(int i = 0; i < GameEngine.fishBag.size(); i++)
			        	{
			        		byte[] entry = (byte[]) GameEngine.fishBag.elementAt(i);
			        		for(int j = 0; j < entry.length; j++)
			        		{
			        			writeVec[i][j] = entry[j];
			        		}
			        	}
			        	for(int i = 0; i < writeVec.length; i++)
			        	{
			        		for(int j = 0; j < writeVec[i].length; j++)
			        		{
			        			outputStream.writeByte(writeVec[i][j]);
			        		}
			        	}
			        }
			        
			        length = GameEngine.taskItemBag.size();
			        outputStream.writeInt(length);
			        if(length != 0)
			        {
			        	// Same fixed 3-byte layout as the equipment bag.
			        	writeVec = new byte[GameEngine.taskItemBag.size()][3];
			        	for(int i = 0; i < GameEngine.taskItemBag.size(); i++)
			        	{
			        		byte[] entry = (byte[]) GameEngine.taskItemBag.elementAt(i);
			        		for(int j = 0; j < entry.length; j++)
			        		{
			        			writeVec[i][j] = entry[j];
			        		}
			        	}
			        	for(int i = 0; i < writeVec.length; i++)
			        	{
			        		for(int j = 0; j < writeVec[i].length; j++)
			        		{
			        			outputStream.writeByte(writeVec[i][j]);
			        		}
			        	}
			        }
			        
			        length = GameEngine.foodBookBag.size();
			        outputStream.writeInt(length);
			        if(length != 0)
			        {
			        	// Integer list stored one byte per entry, with the same -128 to 127
			        	// round-trip range as the subtask bag.
			        	writeVec = new byte[1][GameEngine.foodBookBag.size()];
			        	for(int i = 0; i < GameEngine.foodBookBag.size(); i++)
			        	{
			        		writeVec[0][i] = ((Integer)GameEngine.foodBookBag.elementAt(i)).byteValue();
			        	}
			        	for(int i = 0; i < writeVec[0].length; i++)
			        	{
			        		outputStream.writeByte(writeVec[0][i]);
			        	}
			        }
			        
			        
			        length = GameEngine.itemBookBag.size();
			        outputStream.writeInt(length);
			        if(length != 0)
			        {
			        	// Same one-byte-per-entry encoding as the food book.
			        	writeVec = new byte[1][GameEngine.itemBookBag.size()];
			        	for(int i = 0; i < GameEngine.itemBookBag.size(); i++)
			        	{
			        		writeVec[0][i] = ((Integer)GameEngine.itemBookBag.elementAt(i)).byteValue();
			        	}
			        	for(int i = 0; i < writeVec[0].length; i++)
			        	{
			        		outputStream.writeByte(writeVec[0][i]);
			        	}
			        }
			        
			        
			        
			        length = GameEngine.drugMapIndex.size();
			        outputStream.writeInt(length);
			        if(length != 0)
			        {
			        	// Same one-byte-per-entry encoding as the food book.
			        	writeVec = new byte[1][GameEngine.drugMapIndex.size()];
			        	for(int i = 0; i < GameEngine.drugMapIndex.size(); i++)
			        	{
			        		writeVec[0][i] = ((Integer)GameEngine.drugMapIndex.elementAt(i)).byteValue();
			        	}
			        	for(int i = 0; i < writeVec[0].length; i++)
			        	{
			        		outputStream.writeByte(writeVec[0][i]);
			        	}
			        }
			        
			        
			        
			        // Unlike the other bags, entries here vary in size, so each one is prefixed
			        // with its own int length.
			        length = GameEngine.drugVMS.size();
			        outputStream.writeInt(length);
			        if(length != 0)
			        {
			        	for(int i = 0; i < GameEngine.drugVMS.size(); i++)
			        	{
			        		byte[] entry = ((byte[])GameEngine.drugVMS.elementAt(i));
			        		outputStream.writeInt(entry.length);
			        		
			        		for(int j = 0; j < entry.length; j++)
			        		{
			        			outputStream.writeByte(entry[j]);
			        		}
			        	}
			        }
			        
			        
			        writeVec = null;
			        
			        
			        outputStream.writeByte(GameEngine.curMusic);
			        outputStream.writeInt(GameMap.infoMapId);
			        outputStream.writeInt(GameMap.infoX);
			        outputStream.writeInt(GameMap.infoY);
			        
			        
			        // No dimensions are written; readDB refills the existing array, so its shape
			        // must be the same when loading as when saving.
			        for(int j = 0; j < GameData.roleVauleData.length; j++)
			        {
			        	for(int k = 0; k < GameData.roleVauleData[j].length; k++)
			        	{
			        		outputStream.writeShort(GameData.roleVauleData[j][k]);
			        	}
			        }
			        
			        
			        // The team is written again here for the full load, separate from the summary
			        // copy in the header.
			        outputStream.writeByte(GameEngine.roleTeam.length);
			        for(int j = 0; j < GameEngine.roleTeam.length; j++)
			        {
			        	outputStream.writeByte(GameEngine.roleTeam[j]);
			        }
			        
			       
			        
			        // Always four roles, regardless of team size; itemData dimensions are not
			        // stored and readDB fills the role's existing arrays.
			        for(int j = 0; j < 4; j++)
			        {
			        	outputStream.writeByte(GameEngine.role[j].level);
			        	outputStream.writeShort(GameEngine.role[j].hp);
			        	outputStream.writeShort(GameEngine.role[j].mp);
			        	outputStream.writeShort(GameEngine.role[j].ep);
			        	outputStream.writeShort(GameEngine.role[j].exp);
			        	 
			        	for(int k = 0; k < GameEngine.role[j].itemData.length; k++)
			        	{
			        		for(int m = 0; m < GameEngine.role[j].itemData[k].length; m++)
			        		{
			        			outputStream.writeByte(GameEngine.role[j].itemData[k][m]);
			        		}
			        	}
			        	
			        	// A null array is written as length 0; readDB then leaves that role's
			        	// current array untouched.
			        	outputStream.writeByte(GameEngine.role[j].skillData == null ? 0 : GameEngine.role[j].skillData.length);
			        	if(GameEngine.role[j].skillData != null)
			        	{
			        		for(int k = 0; k < GameEngine.role[j].skillData.length; k++)
			        		{
			        			outputStream.writeByte(GameEngine.role[j].skillData[k]);
			        		}
			        	}
			        	
			        	// Talent rows are written flat after a row count; readDB rebuilds them as
			        	// rows of 2 bytes each.
			        	outputStream.writeByte(GameEngine.role[j].talentData == null ? 0 : GameEngine.role[j].talentData.length);
			        	if(GameEngine.role[j].talentData != null)
			        	{
			        		for(int k = 0; k < GameEngine.role[j].talentData.length; k++)
			        		{
			        			for(int m = 0; m < GameEngine.role[j].talentData[k].length; m++)
			        			{
			        				outputStream.writeByte(GameEngine.role[j].talentData[k][m]);
			        			}
			        		}
			        	}
			        }
			        
	            	byte[] data = baos.toByteArray();
	            	baos.close();
	            	outputStream.close();

	            	// overwrite the existing record, or add it if it does not exist yet
	        		try{
	            		// setRecord throws when record index+1 does not exist yet, and the
	            		// fallback then appends a new record instead.
	            		db.setRecord(index + 1, data, 0, data.length);
	            	}catch(Exception e){
	            		db.addRecord(data, 0, data.length);
	            	}
	      		    db.closeRecordStore();
				
			} catch (Exception e) {
				e.printStackTrace();
				closeDB();
				writeIndex = 0;
				isSave = false;
				setInfo(new String[] { "保存出错！" });
				return false;
			}

		}
			break;

		case 5:
			break;

		case 6:
			break;

		case 7:
			break;

		// The final step; writeIndex stays at 8, so further calls keep returning true.
		case 8: {
			return true;
		}

		default:
			break;
		}
		// Steps 0, 1 and 5 to 7 do nothing but advance the counter.
		writeIndex++;
		return false;
	}
	
	/**
	 * Returns true when the record was read; returns false for an empty slot, where the game is
	 * reset instead, and for any exception, such as a missing record.
	 */
	public boolean readDB(int index,boolean load){
		DataInputStream dis=null;
		ByteArrayInputStream bais=null;
		openDB();
		
		try {
			// Slot index maps to record id index+1, e.g. slot 0 is record 1.
			bais = new ByteArrayInputStream(db.getRecord(index+1));
	        dis = new DataInputStream(bais);
	        
	        byte len;
	        
            for(int j = 0; j < save[index].length; j++)
            {
            	save[index][j] = dis.readByte();
            }
            
    		// A corrupt negative length throws when the arrays are allocated, which ends up in the
    		// catch and returns false.
    		len = dis.readByte();
        	saveTeam[index] = new byte[len];
        	saveLevel[index] = new byte[len];
        	for(int j = 0; j < saveTeam[index].length; j++)
	        {
        		saveTeam[index][j] = dis.readByte();
	        }
	        
	        for(int j = 0; j < saveLevel[index].length; j++)
	        {
	        	saveLevel[index][j] = dis.readByte();
	        }
	        
			// With load false only the slot summary is refreshed, and the rest of the record is
			// left unread.
			if(load) {
				// setRecordInfo never stores day 0, so a zero day marks a slot that holds no real
				// save.
				if (save[index][1] == 0) { //清空数据 为新的游戏
					engine.allInit();
					bais.close();
					dis.close();
					db.closeRecordStore();
					return false;
				}
				// Replaces the array instead of filling it, so any other holder of the old
				// reference keeps the old values.
				Script.scriptVar = new byte[300];
				for (int i = 0; i < Script.scriptVar.length; i++) {
					Script.scriptVar[i] = dis.readByte();
				}
				GameEngine.playX = dis.readShort();
				GameEngine.playY = dis.readShort();
				GameEngine.playDir = dis.readShort();
				GameEngine.isVisible = dis.readBoolean();
				GameEngine.spriteIndex = dis.readByte();
				payMoney = dis.readByte();
				GameEngine.gameRank = dis.readByte();
				curTask = dis.readShort();
				subTaskOverNum = dis.readByte();

				// Each bag is rebuilt as a new Vector, so nothing from the session before the load
				// survives, even when the stored count is 0.
				GameEngine.subTaskBag = new Vector<Integer>();
				int length = dis.readInt();
				if (length != 0) {
					writeVec = new byte[1][length];
					for (int i = 0; i < length; i++) {
						writeVec[0][i] = dis.readByte();
						GameEngine.subTaskBag.addElement(new Integer(writeVec[0][i]));
					}
				}

				
				GameMap.worldMapTileMax = dis.readByte();
				GameEngine.money = dis.readInt();

				GameEngine.talentPoint = dis.readShort();
				GameEngine.fishLevel = dis.readByte();
				GameEngine.hookMaxNum = dis.readByte();
				GameEngine.hookMaxWeight = dis.readShort();
				GameEngine.speed_lr = dis.readByte();
				GameEngine.speed_ud = dis.readByte();
				GameEngine.fishTime = dis.readShort();
				GameEngine.timeReduce = dis.readByte();
				GameEngine.mixLevel = dis.readByte();

				GameEngine.equBag = new Vector<byte[]>();
				length = dis.readInt();
				if (length != 0) {
					// Reads the fixed 3 bytes per entry that writeDB emits and wraps each entry in
					// its own new array.
					writeVec = new byte[length][3];
					for (int i = 0; i < length; i++) {
						for (int j = 0; j < 3; j++) {
							writeVec[i][j] = dis.readByte();
						}
						GameEngine.equBag.addElement(new byte[] { writeVec[i][0], writeVec[i][1], writeVec[i][2] });
					}
				}

				GameEngine.itemBag = new Vector<byte[]>();
				length = dis.readInt();
				if (length != 0) {
					writeVec = new byte[length][3];
					for (int i = 0; i < length; i++) {
						for (int j = 0; j < 3; j++) {
							writeVec[i][j] = dis.readByte();
						}
						GameEngine.itemBag.addElement(new byte[] { writeVec[i][0], writeVec[i][1], writeVec[i][2] });
					}
				}

				GameEngine.fishBag = new Vector<byte[]>();
				length = dis.readInt();
				if (length != 0) {
					writeVec = new byte[length][3];
					for (int i = 0; i < length; i++) {
						for (int j = 0; j < 3; j++) {
							writeVec[i][j] = dis.readByte();
						}
						GameEngine.fishBag.addElement(new byte[] { writeVec[i][0], writeVec[i][1], writeVec[i][2] });
					}
				}

				GameEngine.taskItemBag = new Vector<byte[]>();
				length = dis.readInt();
				if (length != 0) {
					writeVec = new byte[length][3];
					for (int i = 0; i < length; i++) {
						for (int j = 0; j < 3; j++) {
							writeVec[i][j] = dis.readByte();
						}
						GameEngine.taskItemBag.addElement(new byte[] { writeVec[i][0], writeVec[i][1], writeVec[i][2] });
					}
				}

				GameEngine.foodBookBag = new Vector<Integer>();
				length = dis.readInt();
				if (length != 0) {
					writeVec = new byte[1][length];
					for (int i = 0; i < length; i++) {
						writeVec[0][i] = dis.readByte();
						GameEngine.foodBookBag.addElement(new Integer(writeVec[0][i]));
					}
				}

				GameEngine.itemBookBag = new Vector<Integer>();
				length = dis.readInt();
				if (length != 0) {
					writeVec = new byte[1][length];
					for (int i = 0; i < length; i++) {
						writeVec[0][i] = dis.readByte();
						GameEngine.itemBookBag.addElement(new Integer(writeVec[0][i]));
					}
				}

				GameEngine.drugMapIndex = new Vector<Integer>();
				length = dis.readInt();
				if (length != 0) {
					writeVec = new byte[1][length];
					for (int i = 0; i < length; i++) {
						writeVec[0][i] = dis.readByte();
						GameEngine.drugMapIndex.addElement(new Integer(writeVec[0][i]));
					}
				}

				GameEngine.drugVMS = new Vector<byte[]>();
				length = dis.readInt();
				if (length != 0) {
					for (int i = 0; i < length; i++) {
						// Each entry's length prefix is read first, matching the writeDB layout
						// for this bag.
						int entryLen = dis.readInt();
						byte[] entry = new byte[entryLen];
						for (int j = 0; j < entryLen; j++) {
							entry[j] = dis.readByte();
						}
						GameEngine.drugVMS.addElement(entry);
					}
				}

				writeVec = null;

				GameEngine.curMusic = dis.readByte();
				GameMap.infoMapId = dis.readInt();
				GameMap.infoX = dis.readInt();
				GameMap.infoY = dis.readInt();

				for (int j = 0; j < GameData.roleVauleData.length; j++) {
					for (int k = 0; k < GameData.roleVauleData[j].length; k++) {
						GameData.roleVauleData[j][k] = dis.readShort();
					}
				}

				// A team longer than 127 members cannot be stored in this byte.
				byte TeamLen = dis.readByte();
				GameEngine.roleTeam = new byte[TeamLen];
				for (int j = 0; j < GameEngine.roleTeam.length; j++) {
					GameEngine.roleTeam[j] = dis.readByte();
				}

				// Exactly four roles are read, matching the fixed loop in writeDB; role objects
				// and their itemData arrays must already exist.
				for (int j = 0; j < 4; j++) {
					GameEngine.role[j].level = dis.readByte();
					GameEngine.role[j].hp = dis.readShort();
					GameEngine.role[j].mp = dis.readShort();
					GameEngine.role[j].ep = dis.readShort();
					GameEngine.role[j].exp = dis.readShort();

					for (int k = 0; k < GameEngine.role[j].itemData.length; k++) {
						for (int m = 0; m < GameEngine.role[j].itemData[k].length; m++) {
							GameEngine.role[j].itemData[k][m] = dis.readByte();
						}
					}

					// A count of 0 keeps the role's current skillData, mirroring the null case on
					// the write side.
					byte skillLen = dis.readByte();
					if (skillLen != 0) {
						GameEngine.role[j].skillData = new byte[skillLen];
						for (int k = 0; k < GameEngine.role[j].skillData.length; k++) {
							GameEngine.role[j].skillData[k] = dis.readByte();
						}
					}

					byte talentLen = dis.readByte();
					if (talentLen != 0) {
						// Rows are rebuilt at 2 bytes each, so stored talent rows must have been 2
						// bytes wide for the following fields to line up.
						GameEngine.role[j].talentData = new byte[talentLen][2];

						for (int k = 0; k < GameEngine.role[j].talentData.length; k++) {
							for (int m = 0; m < GameEngine.role[j].talentData[k].length; m++) {
								GameEngine.role[j].talentData[k][m] = dis.readByte();
							}
						}
					}
				}
				noBattleTime = 0;
			}
			// The store is closed here on success, and in the catch on an exception.
			bais.close();
	        dis.close();
		    db.closeRecordStore();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			closeDB();
			
			return false;
		}
	}
	
	
    boolean keyPressUp = false;
    boolean keyPressDown = false;


	/*
	 * Routes each key press on the game screen to a handler chosen by gameStatus, a static byte state
	 * code. Each state either moves cursor fields (index, itemIndex, rowIndex, buyNum and others),
	 * switches state through setST, or hands the key to another object such as the engine, the battle,
	 * the world map, the message object or Extra. Many transitions set up the cursors and counts that
	 * the next state reads, so the order of a setST call and its surrounding resets matters. The flags
	 * keyPressed, confirmKey, talkkeyPressed and isPress are set here but never cleared by this
	 * method.
	 */


	/**
	 * Canvas subclass whose keyPressed override is the input entry point. Most of its state is static,
	 * so it is shared by every instance and visible to other classes without a reference.
	 */

    /**
     * State restored by any key in state 9.
     */
    byte pauseSt;

    /**
     * Entry count of the charge menu in state 59. With 3, index wraps over 0..2.
     */
    static byte chargeMax = 3;
    /**
     * Maps the charge-menu cursor to the value passed to toPayPoint. For example, index 1 sends 50
     * and index 2 sends 5, the latter only after engine.levMax() returns true.
     */
    int buyMotion[] = {6, 50, 5, 4};


    /**
     * Handles one key. It checks the blocking flags in order (showTP, then stopTime, then
     * chargeDelay and isInfo), sets the shared press flags, and then dispatches on gameStatus.
     * Each case reads only the key codes it lists; any other key falls through with nothing
     * changed except keyPressed and possibly confirmKey.
     */
    public void keyPressed(int keyCode) {
        // This check runs before stopTime, so it blocks input even when no stop delay is running.
        if (showTP)
            return;
        if (stopTime <= 0) {
            // An ignored key here sets neither confirmKey nor keyPressed.
            if (chargeDelay > 0 || isInfo) return;
            // The confirm flag is raised before the state handlers run, so a handler that changes
            // state does not stop the flag being seen.
            if (keyCode == KEY_OK || keyCode == '5' || keyCode == KEY_LS)
                confirmKey = true;
            keyPressed = true;
            switch (gameStatus) {
                // Two-choice prompt: -7 goes to state 2, and a confirm key calls download without
                // leaving the state.
                case ST_CLOSE_2:
                    switch (keyCode) {
                        case KEY_RS:
                            setST(ST_MENU);
                            break;
                        case KEY_LS:
                        case KEY_OK:
                        case '5':
                            GameMIDlet.instance.download();
                            break;
                    }
                    break;

                // Unlike state -52, both choices end the application; confirm first calls download
                // and then quitApp.
                case ST_CLOSE_1:
                    switch (keyCode) {
                        case KEY_RS:
                            GameMIDlet.quitApp();
                            break;
                        case KEY_LS:
                        case KEY_OK:
                        case '5':
                            GameMIDlet.instance.download();
                            GameMIDlet.quitApp();
                            break;
                    }
                    break;

                // -7 moves on to the exit prompt -51, and confirm returns to whatever state was
                // current before.
                case ST_CLOSE_0:
                    switch (keyCode) {
                        case KEY_RS:
                            setST(ST_CLOSE_1);
                            break;
                        case KEY_LS:
                        case KEY_OK:
                        case '5':
                            setST(lastStatus);
                            break;
                    }
                    break;

                // The starting state: every key goes to Extra.ctrl.
                case ST_M:
                    Extra.ctrl(keyCode);
                    break;

                // Any key moves on and releases the image kept under id 253.
                case ST_SP:
                    setST(ST_CP);
                    Tools.removeImage(253);
                    break;

                case ST_CP:
                    setST(ST_ISSOUND);
                    break;

                // Both choices start the same playmusic(0, -1) and go to state -1. The -7 key also
                // sets volume 0, so music starts silent.
                case ST_ISSOUND:
                    switch (keyCode) {
                        case KEY_RS:
                            soundPlayer.playmusic(0, -1);
                            soundPlayer.setVolume(0);
                            setST(ST_LOADOPEN);
                            break;
                        case KEY_LS:
                        case KEY_OK:
                        case '5':
                            soundPlayer.playmusic(0, -1);
                            setST(ST_LOADOPEN);
                            break;
                    }
                    break;

                // Only the -6 code leaves this state; every other key is ignored.
                case ST_OPEN:
                    switch (keyCode) {
                        case KEY_LS:
                            setST(ST_MENU);
                            break;
                    }
                    break;

                // Seven-entry horizontal list. -4 or '6' moves right and wraps from 6 to 0; -3 or
                // '4' moves left and wraps from 0 to 6.
                case ST_MENU:
                    switch (keyCode) {
                        case KEY_RIGHT:
                        case '6':
                            index = index == 6 ? 0 : index + 1;
                            break;
                        case KEY_LEFT:
                        case '4':
                            index = index == 0 ? 6 : index - 1;
                            break;
                        case KEY_OK:
                        case '5':
                        case KEY_LS:
                            switch (index) {
                                case 0:
                                    doReadDB();
                                    break;
                                case 1:
                                    // allInit runs before the state change, and isChangMap is
                                    // raised after it, so a new game starts from reset engine data
                                    // with a map load pending.
                                    engine.allInit();
                                    setST(ST_LOAD);
                                    GameEngine.isChangMap = true;
                                    break;
                                case 2:
                                    setST(ST_SETUP);
                                    break;
                                case 3:
                                    setST(ST_HELP);
                                    break;
                                case 4:
                                    setST(ST_ABOUT);
                                    break;
                                case 5:
                                    GameMIDlet.instance.download();
                                    break;
                                case 6:
                                    setST(ST_CLOSE_0);
                                    break;
                            }
                            break;
                    }
                    break;

                // Six-entry vertical list over index. -2 or '8' moves down and wraps 5 to 0, -1 or
                // '2' moves up, and -11 or -7 opens state 29.
                case ST_MIDMENU:
                    switch (keyCode) {
                        case KEY_BACK:
                        case KEY_RS:
                            setST(ST_MAINMENU);
                            break;
                        case KEY_LS:
                        case KEY_OK:
                        case '5':
                            switch (index) {
                                case 0:
                                    // mainMenuIndex is cleared so that state 7 starts with the
                                    // first menu entry selected when state 29 is opened later.
                                    mainMenuIndex = 0;
                                    setST(ST_PLAY);
                                    break;
                                case 1:
                                    setST(ST_SAVE);
                                    isSave = true;
                                    break;
                                case 2:
                                    doReadDB();
                                    break;
                                case 3:
                                    setST(ST_HELP);
                                    break;
                                case 4:
                                    setST(ST_SETUP);
                                    break;
                                case 5:
                                    setST(ST_BACK);
                                    break;
                            }
                            break;
                        case KEY_DOWN:
                        case '8':
                            index = index == 5 ? 0 : index + 1;
                            break;
                        case KEY_UP:
                        case '2':
                            index = index == 0 ? 5 : index - 1;
                            break;
                    }
                    break;

                // Volume changes in steps of 20. The ends stop at exactly 100 and 0, so the
                // clamping holds only while volume sits on a multiple of 20: for example 80 goes
                // to 100 and then stays at 100. Each change is also pushed to the sound player at
                // once.
                case ST_SETUP:
                    switch (keyCode) {
                        case KEY_BACK:
                        case KEY_RS:
                            setST(lastStatus);
                            break;
                        case KEY_RIGHT:
                        case '6':
                            SoundPlayerUtil.volume = (byte) (SoundPlayerUtil.volume == 100 ? 100 : SoundPlayerUtil.volume + 20);
                            soundPlayer.setVolume(SoundPlayerUtil.volume);
                            break;
                        case KEY_LEFT:
                        case '4':
                            SoundPlayerUtil.volume = (byte) (SoundPlayerUtil.volume == 0 ? 0 : SoundPlayerUtil.volume - 20);
                            soundPlayer.setVolume(SoundPlayerUtil.volume);
                            break;
                    }
                    break;

                // Paged screens share index as the page number, kept within 0..pages-1 without
                // wrapping.
                case ST_HELP:
                case ST_ABOUT:
                    switch (keyCode) {
                        case KEY_RS:
                            setST(lastStatus);
                            break;
                        case KEY_RIGHT:
                        case '6':
                            if (index < pages - 1)
                                index++;
                            break;
                        case KEY_LEFT:
                        case '4':
                            if (index > 0)
                                index--;
                            break;
                    }
                    break;

                // Map 80 sends keys to the world-map handler; every other map goes to
                // engine.ctrlPlay. The shortcut keys below are checked afterwards, so the same key
                // reaches the engine first.
                case ST_PLAY:
                    if (GameEngine.map.mapID == 80) {
                        GameEngine.map.ctrlWorldMap(keyCode);
                    } else
                        engine.ctrlPlay(keyCode);
                    // Shortcuts work only under user control and either on map 80 or when the
                    // current sprite has isFullTile set.
                    if (Script.isUserCtrl && (GameEngine.map.mapID == 80 || GameEngine.sprite[GameEngine.spriteIndex].isFullTile))
                        switch (keyCode) {
                            case KEY_LS:
                                setST(ST_FREE);
                                // toStates is written after setST(ST_FREE) to record where state 28
                                // should lead.
                                toStates = ST_MAINMENU;
                                break;
                            case '0':
                                // The jump to map 83 needs script variable 241 equal to 1. The
                                // current sprite is stopped before changeMap runs.
                                if (Script.scriptVar[241] == 1) {
                                    Event.toMap(83, 160, 288, 0, true);
                                    GameEngine.stopCurSprite();
                                    Event.changeMap();
                                }
                                break;
                            case '*':
                                setST(ST_FREE);
                                toStates = ST_TASK;
                                subTitleIndex = 0;
                                // Opens the task list positioned on the last task. With 5 tasks,
                                // taskIndex is 4 and rowIndex is capped at 3.
                                taskMaxNum = getTaskMaxNum(subTitleIndex);
                                taskIndex = (byte) (taskMaxNum - 1);
                                rowIndex = taskIndex >= 3 ? (byte) 3 : taskIndex;
                                subTitleNum = 2;
                                break;
                        }
                    break;

                case ST_OVER:
                    setST(ST_BACK);
                    break;

                // Any key resumes: the state saved in pauseSt is restored directly, without setST,
                // and the current music is played again.
                case ST_PAUSE:
                    gameStatus = pauseSt;
                    soundPlayer.playCurMusic();
                    break;

                // Confirm only sets talkkeyPressed. While black info is showing, it does so only
                // once isBlackInfoOver is true.
                case ST_TALK:
                case ST_BATTLETALK:
                    switch (keyCode) {
                        case KEY_OK:
                        case '5':
                            if (!isBlackInfo)
                                talkkeyPressed = true;
                            else if (isBlackInfoOver)
                                talkkeyPressed = true;
                            break;
                    }
                    break;

                // Confirm, -5, '5' or -6 all return to state 7 with the current choice kept.
                case ST_CHOOSE:
                    switch (keyCode) {
                        case KEY_LS:
                        case KEY_OK:
                        case '5':
                            setST(ST_PLAY);
                            break;
                        case KEY_DOWN:
                        case '8':
                            // Clamps rather than wraps. With three options, choice stops at 2.
                            choice = Math.min(choice + 1, option.length - 1);
                            break;
                        case KEY_UP:
                        case '2':
                            choice = Math.max(choice - 1, 0);
                            break;
                        case KEY_RS:
                            if (canUseRS) {
                                setST(ST_PLAY);
                                choice = -1;
                            }
                            break;
                    }
                    break;

                // All battle input is handled by the battle object.
                case ST_BATTLE:
                    GameEngine.battle.ctrlBattle(keyCode);
                    break;

                // -7 sets Battle.fujie to 7 before entering state 14. -6 calls toPayPoint(2).
                case 24:
                    switch (keyCode) {
                        case -7:
                            Battle.fujie = 7;
                            setST((byte) 14);
                            break;
                        case -6:
                            toPayPoint(2);
                            break;
                    }
                    break;

                // -6 returns to state 7. The other two keys change index by one, with no bound in
                // this method.
                case ST_BLACKWORD:
                    switch (keyCode) {
                        case KEY_LS:
                            setST(ST_PLAY);
                            break;
                        case KEY_DOWN:
                        case '8':
                            index--;
                            break;
                        case KEY_UP:
                        case '2':
                            index++;
                            break;
                    }
                    break;

                // Any key while infoTime equals 4 advances it to 10; other values are left alone.
                case ST_ASIDE:
                    if (infoTime == 4)
                        infoTime = 10;
                    break;

                // Menu of seven entries. -7 goes to state 28 with toStates 7, and confirm opens
                // the entry under mainMenuIndex after setting the cursors and counts that screen
                // reads.
                case ST_MAINMENU:
                    switch (keyCode) {
                        case KEY_RS:
                            setST(ST_FREE);
                            mainMenuIndex = 0;
                            toStates = ST_PLAY;
                            break;
                        case KEY_LS:
                        case '5':
                        case KEY_OK:
                            switch (mainMenuIndex) {
                                case 0:
                                    setST(ST_QUALITY);
                                    break;
                                // Item list: four tabs, starting at tab 0 with the first entry
                                // selected. itemMax is taken from the tab's current count.
                                case 1:
                                    setST(ST_ITEM);
                                    itemIndex = 0;
                                    rowIndex = 0;
                                    subTitleIndex = 0;
                                    subTitleNum = 4;
                                    pricePro = 100;
                                    itemMax = getNowItemMaxnum(subTitleIndex);
                                    break;
                                case 2:
                                    setST(ST_EQUIPMENT);
                                    // The equipment screen needs equOptionMax for the current role
                                    // and slot before its first key.
                                    equOptionMax = getEquOptionMax(GameEngine.roleIndex, roleEquIndex);
                                    break;
                                case 3:
                                    setST(ST_TALENT);
                                    initTalentData();
                                    break;
                                // Book list with two tabs; buyNum starts at 1 because confirm in
                                // state 43 checks canMix with it.
                                case 4:
                                    setST(ST_MIX);
                                    itemIndex = 0;
                                    rowIndex = 0;
                                    subTitleIndex = 0;
                                    subTitleNum = 2;
                                    itemMax = (short) getBookNum(subTitleIndex);
                                    buyNum = 1;
                                    break;
                                case 5:
                                    setST(ST_FREE);
                                    toStates = ST_TASK;
                                    subTitleIndex = 0;
                                    taskMaxNum = getTaskMaxNum(subTitleIndex);
                                    taskIndex = (byte) (taskMaxNum - 1);
                                    rowIndex = taskIndex >= 3 ? (byte) 3 : taskIndex;
                                    subTitleNum = 2;
                                    break;
                                case 6:
                                    setST(ST_MIDMENU);
                                    break;
                            }
                            break;
                        case KEY_DOWN:
                        case '8':
                            mainMenuIndex = (byte) (mainMenuIndex == 6 ? 0 : mainMenuIndex + 1);
                            break;
                        case KEY_UP:
                        case '2':
                            mainMenuIndex = (byte) (mainMenuIndex == 0 ? 6 : mainMenuIndex - 1);
                            break;
                    }
                    break;

                // Task list. Left and right switch between the two tabs and reload taskMaxNum; up
                // and down move taskIndex with the visible row capped at 3.
                case ST_TASK:
                    switch (keyCode) {
                        case KEY_RS:
                            subTitleIndex = 0;
                            // The task list returns to the menu only when it was opened from state
                            // 29; otherwise it returns to state 7.
                            if (lastStatus == ST_MAINMENU) {
                                setST(ST_MAINMENU);
                            } else {
                                setST(ST_PLAY);
                            }
                            break;
                        case KEY_UP:
                        case '2':
                            taskIndex = (byte) (taskIndex == 0 ? 0 : taskIndex - 1);
                            rowIndex = (byte) Math.max(rowIndex - 1, 0);
                            break;
                        case KEY_DOWN:
                        case '8':
                            // Returns from keyPressed when the tab has no tasks, so taskIndex is
                            // not moved.
                            if (taskMaxNum == 0) return;
                            taskIndex = (byte) Math.min(taskMaxNum - 1, taskIndex + 1);
                            rowIndex = (byte) Math.min(rowIndex + 1, Math.min(taskMaxNum - 1, 3));
                            break;
                        case KEY_LEFT:
                        case '4':
                            // The net effect is always to reset to tab 0, select its last task,
                            // and set the row to min(taskIndex, 3).
                            subTitleIndex = (byte) (subTitleIndex == 0 ? 0 : subTitleIndex - 1);
                            taskIndex = (byte) (taskMaxNum - 1);
                            subTitleIndex = 0;
                            taskMaxNum = getTaskMaxNum(subTitleIndex);
                            taskIndex = (byte) (taskMaxNum - 1);
                            rowIndex = taskIndex >= 3 ? (byte) 3 : taskIndex;
                            subTitleNum = 2;
                            break;
                        case KEY_RIGHT:
                        case '6':
                            // Moving right selects the first task of the new tab, not the last.
                            subTitleIndex = (byte) Math.min(subTitleNum - 1, subTitleIndex + 1);
                            taskIndex = 0;
                            rowIndex = 0;
                            taskMaxNum = getTaskMaxNum(subTitleIndex);
                            break;
                    }
                    break;

                // Cycles the shown role through roleTeam with wraparound. Leaving resets roleIndex
                // to 0 so the next screen starts on the first role.
                case ST_QUALITY:
                    switch (keyCode) {
                        case KEY_RS:
                            GameEngine.roleIndex = 0;
                            setST(ST_MAINMENU);
                            break;
                        case KEY_RIGHT:
                        case '6':
                            GameEngine.roleIndex = (byte) (GameEngine.roleIndex == GameEngine.roleTeam.length - 1 ? 0 : GameEngine.roleIndex + 1);
                            break;
                        case KEY_LEFT:
                        case '4':
                            GameEngine.roleIndex = (byte) (GameEngine.roleIndex == 0 ? GameEngine.roleTeam.length - 1 : GameEngine.roleIndex - 1);
                            break;
                    }
                    break;

                // Shared list handler. State 32 is the four-tab item list; states 46, 48 and 50
                // are single-list buy screens whose tab keys are ignored. Back clears the cursors,
                // and for a buy screen releases its buy table.
                case ST_ITEM:
                case ST_ITEMBUY:
                case ST_EQUBUY:
                case ST_RAWBUY:
                    switch (keyCode) {
                        case KEY_BACK:
                        case KEY_RS:
                            subTitleIndex = 0;
                            itemIndex = 0;
                            rowIndex = 0;
                            if (gameStatus == ST_ITEM) {
                                // From the item list, the exit depends on whether a battle is
                                // running: state 19 during battle, state 29 otherwise.
                                setST(GameEngine.isBattle ? ST_BATTLE : ST_MAINMENU);
                            } else if (gameStatus == ST_RAWBUY) {
                                setST(ST_PLAY);
                                rawBuyData = null;
                            } else if (gameStatus == ST_EQUBUY) {
                                setST(ST_PLAY);
                                equipMentBuyData = null;
                            } else if (gameStatus == ST_ITEMBUY) {
                                setST(GameEngine.isBattle ? ST_BATTLE : ST_PLAY);
                                itemBuyData = null;
                            }
                            break;
                        case KEY_LS:
                        case KEY_OK:
                        case '5':
                            // Tab 3 of the item list and any empty list ignore confirm. Otherwise
                            // confirm opens the option menu for an item, or a quantity picker
                            // starting at 1 for the buy screens.
                            if (gameStatus == ST_ITEM && subTitleIndex == 3) return;
                            if (itemMax == 0) return;
                            if (gameStatus == ST_ITEM) {
                                ismIndex = 0;
                                ismIndexMax = getIsmIndexMax(itemIndex);
                                setST(ST_ITEMMENU);
                            } else if (gameStatus == ST_RAWBUY) {
                                buyNum = 1;
                                setST(ST_RAWBUYSURE);
                            } else if (gameStatus == ST_EQUBUY) {
                                buyNum = 1;
                                setST(ST_EQUBUYSURE);
                            } else if (gameStatus == ST_ITEMBUY) {
                                buyNum = 1;
                                setST(ST_ITEMBUYSURE);
                            }
                            break;
                        case KEY_RIGHT:
                        case '6':
                            if (gameStatus == ST_EQUBUY || gameStatus == ST_ITEMBUY || gameStatus == ST_RAWBUY) return;
                            subTitleIndex = (byte) Math.min(subTitleNum - 1, subTitleIndex + 1);
                            itemMax = getNowItemMaxnum(subTitleIndex);
                            itemIndex = 0;
                            rowIndex = 0;
                            break;
                        case KEY_LEFT:
                        case '4':
                            if (gameStatus == ST_EQUBUY || gameStatus == ST_ITEMBUY || gameStatus == ST_RAWBUY) return;
                            subTitleIndex = (byte) (subTitleIndex == 0 ? 0 : subTitleIndex - 1);
                            itemMax = getNowItemMaxnum(subTitleIndex);
                            itemIndex = 0;
                            rowIndex = 0;
                            break;
                        case KEY_DOWN:
                        case '8':
                            // Moving down from the last entry wraps to the top. Otherwise the row
                            // grows to at most 6. For example, with itemMax 10 and itemIndex 8 at
                            // row 6, down gives itemIndex 9 and row min(7, min(9, 6)) = 6.
                            if (itemMax == 0) return;
                            if (itemIndex == itemMax - 1) {
                                itemIndex = 0;
                                rowIndex = 0;
                                break;
                            }
                            itemIndex = (short) Math.min(itemMax - 1, itemIndex + 1);
                            rowIndex = (byte) Math.min(rowIndex + 1, Math.min(itemMax - 1, 6));
                            break;
                        case KEY_UP:
                        case '2':
                            if (itemMax == 0) return;
                            // Moving up from the first entry jumps to the last and puts the row at
                            // min(itemMax-1, 6). With 10 entries that is row 6.
                            if (itemIndex == 0) {
                                itemIndex = (short) (itemMax - 1);
                                rowIndex = (byte) Math.min(itemMax - 1, 6);
                            } else {
                                itemIndex = (short) (itemIndex == 0 ? 0 : itemIndex - 1);
                                rowIndex = (byte) Math.max(rowIndex - 1, 0);
                            }
                            break;
                    }
                    break;

                // Item options. The set depends on ismIndexMax: with 2 the options are use, count,
                // back; otherwise they are count, back. The confirm branches shift to match.
                case ST_ITEMMENU:
                    switch (keyCode) {
                        case KEY_RS:
                            setST(ST_ITEM);
                            break;
                        case KEY_DOWN:
                        case '8':
                            // Wraps over 0..ismIndexMax inclusive, then refreshes ismIndexMax for
                            // the selected item.
                            ismIndex = (byte) (ismIndex == ismIndexMax ? 0 : ismIndex + 1);
                            ismIndexMax = getIsmIndexMax(itemIndex);
                            break;
                        case KEY_UP:
                        case '2':
                            ismIndex = (byte) (ismIndex == 0 ? ismIndexMax : ismIndex - 1);
                            ismIndexMax = getIsmIndexMax(itemIndex);
                            break;
                        case KEY_LS:
                        case KEY_OK:
                        case '5':
                            switch (ismIndex) {
                                case 0:
                                    if (ismIndexMax == 2) {
                                        setUseItem();
                                    } else {
                                        setST(ST_SAIL);
                                        // The quantity starts at the held count of the item, from
                                        // getItemNum.
                                        buyNum = getItemNum(itemIndex);
                                    }
                                    break;
                                case 1:
                                    if (ismIndexMax == 2) {
                                        setST(ST_SAIL);
                                        buyNum = getItemNum(itemIndex);
                                    } else {
                                        setST(ST_ITEM);
                                    }
                                    break;
                                case 2:
                                    setST(ST_ITEM);
                                    break;
                            }
                            break;
                    }
                    break;

                // Role picker. Returning to the item list recomputes itemMax because the action
                // taken here can change the tab's contents.
                case ST_ITEMUSE:
                    switch (keyCode) {
                        case KEY_RS:
                            setST(ST_ITEM);
                            itemMax = getNowItemMaxnum(subTitleIndex);
                            break;
                        case KEY_DOWN:
                        case '8':
                            selectRoleIndex = (byte) (selectRoleIndex == GameEngine.roleTeam.length - 1 ? 0 : selectRoleIndex + 1);
                            break;
                        case KEY_UP:
                        case '2':
                            selectRoleIndex = (byte) (selectRoleIndex == 0 ? GameEngine.roleTeam.length - 1 : selectRoleIndex - 1);
                            break;
                        case KEY_LS:
                        case KEY_OK:
                        case '5':
                            isPress = true;
                            break;
                    }
                    break;

                // Quantity pickers. State 35 is bounded by the held count and wraps between 1 and
                // that count; states 47, 49 and 51 are clamped to 1..99.
                case ST_SAIL:
                case ST_ITEMBUYSURE:
                case ST_EQUBUYSURE:
                case ST_RAWBUYSURE:
                    switch (keyCode) {
                        case KEY_RS:
                            if (gameStatus == ST_SAIL) {
                                setST(ST_ITEMMENU);
                            } else {
                                setST(lastStatus);
                            }
                            break;
                        case KEY_RIGHT:
                        case '6':
                            if (gameStatus == ST_SAIL) {
                                buyNum = (byte) (buyNum == getItemNum(itemIndex) ? 1 : buyNum + 1);
                            } else {
                                // Clamped at 99, which keeps the value inside a byte.
                                buyNum = (byte) Math.min(99, buyNum + 1);
                            }
                            break;
                        case KEY_LEFT:
                        case '4':
                            if (gameStatus == ST_SAIL) {
                                buyNum = (byte) (buyNum == 1 ? getItemNum(itemIndex) : buyNum - 1);
                            } else {
                                buyNum = (byte) Math.max(1, buyNum - 1);
                            }
                            break;
                        case KEY_DOWN:
                        case '8':
                            // Lowers by 10 with a floor of 1 in every picker state. For example, 7
                            // gives max(1, -3) = 1.
                            buyNum = (byte) Math.max(1, buyNum - 10);
                            break;
                        case KEY_UP:
                        case '2':
                            if (gameStatus == ST_SAIL) {
                                // Raises by 10 up to the held count in state 35. For example, with
                                // 25 held and buyNum 20, the result is min(25, 30) = 25.
                                buyNum = (byte) Math.min(getItemNum(itemIndex), buyNum + 10);
                            } else {
                                buyNum = (byte) Math.min(99, buyNum + 10);
                            }
                            break;
                        case KEY_LS:
                        case KEY_OK:
                        case '5':
                            isPress = true;
                            break;
                    }
                    break;

                // Equipment screen. Left and right cycle the role and up and down cycle slots
                // 0..3; each move recomputes equOptionMax for the new role and slot.
                case ST_EQUIPMENT:
                    switch (keyCode) {
                        case KEY_RS:
                        case KEY_BACK:
                            setST(ST_MAINMENU);
                            // Leaving clears the built replacement and oil data and resets
                            // roleIndex to 0.
                            replaceEquDataClear();
                            oilDataClear();
                            GameEngine.roleIndex = 0;
                            break;
                        case KEY_RIGHT:
                        case '6':
                            GameEngine.roleIndex = (byte) (GameEngine.roleIndex == GameEngine.roleTeam.length - 1 ? 0 : GameEngine.roleIndex + 1);
                            equOptionMax = getEquOptionMax(GameEngine.roleIndex, roleEquIndex);
                            break;
                        case KEY_LEFT:
                        case '4':
                            GameEngine.roleIndex = (byte) (GameEngine.roleIndex == 0 ? GameEngine.roleTeam.length - 1 : GameEngine.roleIndex - 1);
                            equOptionMax = getEquOptionMax(GameEngine.roleIndex, roleEquIndex);
                            break;
                        case KEY_DOWN:
                        case '8':
                            roleEquIndex = (byte) (roleEquIndex == 3 ? 0 : roleEquIndex + 1);
                            equOptionMax = getEquOptionMax(GameEngine.roleIndex, roleEquIndex);
                            break;
                        case KEY_UP:
                        case '2':
                            roleEquIndex = (byte) (roleEquIndex == 0 ? 3 : roleEquIndex - 1);
                            equOptionMax = getEquOptionMax(GameEngine.roleIndex, roleEquIndex);
                            break;
                        case KEY_OK:
                        case KEY_LS:
                        case '5':
                            setST(ST_EQUOPTION);
                            equReplaceIndex = 0;
                            rowIndex = 0;
                            break;
                    }
                    break;

                // Two-row choice: row 0 replaces the equipment, row 1 applies oil. Toggling is
                // capped at equOptionMax-1, so with one option the row stays at 0.
                case ST_EQUOPTION:
                    switch (keyCode) {
                        case KEY_RS:
                            setST(ST_EQUIPMENT);
                            rowIndex = 0;
                            break;
                        case KEY_UP:
                        case '2':
                        case '8':
                        case KEY_DOWN:
                            rowIndex = (byte) (rowIndex == 0 ? 1 : 0);
                            rowIndex = (byte) Math.min(equOptionMax - 1, rowIndex);
                            break;
                        case KEY_OK:
                        case KEY_LS:
                        case '5':
                            if (rowIndex == 0) {
                                setST(ST_EQUREPLACE);
                                // The candidate list is built from the replaceable type for the
                                // current slot before state 38 draws it.
                                createEuqipmentDataV(getReplaceEquTypeV());
                                equReplaceIndex = 0;
                                rowIndex = 0;
                            } else {
                                // The oil list is rebuilt every time. State 39 is opened only when
                                // it has entries; otherwise a message is shown and the state stays
                                // 37.
                                createOilDataV();
                                if (!oilDataV.isEmpty()) {
                                    setST(ST_EQUUPDATE);
                                    equReplaceIndex = 0;
                                    rowIndex = 0;
                                } else {
                                    setInfo(new String[]{"没有附魔油！"});
                                }
                            }
                            break;
                    }
                    break;

                // Equipment candidates. Confirm applies the selection to the role at
                // roleTeam[roleIndex], returns to the slot screen, and recomputes equOptionMax
                // because the slot changed.
                case ST_EQUREPLACE:
                    switch (keyCode) {
                        case KEY_RS:
                            setST(ST_EQUOPTION);
                            equReplaceIndex = 0;
                            rowIndex = 0;
                            break;
                        case '2':
                        case KEY_UP:
                            equReplaceIndex = (byte) Math.max(0, equReplaceIndex - 1);
                            rowIndex = (byte) Math.max(rowIndex - 1, 0);
                            break;
                        case KEY_DOWN:
                        case '8':
                            if (!equipDataV.isEmpty()) {
                                // The cursor can reach equipDataV.size(), one past the last
                                // element, and the row limit is min(size, 3).
                                equReplaceIndex = (byte) Math.min(equipDataV.size(), equReplaceIndex + 1);
                                rowIndex = (byte) Math.min(rowIndex + 1, Math.min(equipDataV.size(), 3));
                            }
                            break;
                        case KEY_OK:
                        case KEY_LS:
                        case '5':
                            equipmentReplaceV(GameEngine.role[GameEngine.roleTeam[GameEngine.roleIndex]]);
                            setST(ST_EQUIPMENT);
                            equOptionMax = getEquOptionMax(GameEngine.roleIndex, roleEquIndex);
                            equReplaceIndex = 0;
                            rowIndex = 0;
                            break;
                    }
                    break;

                // Oil list. The cursor is kept within 0..size-1, the row is capped at 3, and
                // confirm moves on to state 57.
                case ST_EQUUPDATE:
                    switch (keyCode) {
                        case KEY_RS:
                            setST(ST_EQUOPTION);
                            equReplaceIndex = 0;
                            rowIndex = 0;
                            break;
                        case KEY_UP:
                        case '2':
                            equReplaceIndex = (byte) Math.max(0, equReplaceIndex - 1);
                            rowIndex = (byte) Math.max(rowIndex - 1, 0);
                            break;
                        case KEY_DOWN:
                        case '8':
                            if (!oilDataV.isEmpty()) {
                                equReplaceIndex = (byte) Math.min(oilDataV.size() - 1, equReplaceIndex + 1);
                                rowIndex = (byte) Math.min(rowIndex + 1, Math.min(oilDataV.size() - 1, 3));
                            }
                            break;
                        case KEY_OK:
                        case KEY_LS:
                        case '5':
                            setST(ST_EQUUPDATESURE);
                            break;
                    }
                    break;

                // Talent screen per role. Switching role rebuilds that role's talent point group;
                // leaving clears talentIndexArray and resets roleIndex to 0.
                case ST_TALENT:
                    switch (keyCode) {
                        case KEY_RS:
                        case KEY_BACK:
                            GameEngine.roleIndex = 0;
                            setST(ST_MAINMENU);
                            talentIndexArrayClear();
                            break;
                        case KEY_RIGHT:
                        case '6':
                            GameEngine.roleIndex = (byte) (GameEngine.roleIndex == GameEngine.roleTeam.length - 1 ? 0 : GameEngine.roleIndex + 1);
                            initTalentPointGroup(GameEngine.role[GameEngine.roleTeam[GameEngine.roleIndex]]);
                            break;
                        case KEY_LEFT:
                        case '4':
                            GameEngine.roleIndex = (byte) (GameEngine.roleIndex == 0 ? GameEngine.roleTeam.length - 1 : GameEngine.roleIndex - 1);
                            initTalentPointGroup(GameEngine.role[GameEngine.roleTeam[GameEngine.roleIndex]]);
                            break;
                        case KEY_OK:
                        case KEY_LS:
                        case '5':
                            setST(ST_TALENT_INFO);
                            skillIndex = 0;
                            break;
                    }
                    break;

                // Skill selection. All eight direction codes go to setSkillIndex with the role id,
                // which returns the new skillIndex. '0' opens the paged state 42 at page 0.
                case ST_TALENT_INFO:
                    switch (keyCode) {
                        case KEY_UP:
                        case '2':
                        case KEY_DOWN:
                        case '8':
                        case KEY_LEFT:
                        case '4':
                        case KEY_RIGHT:
                        case '6':
                            skillIndex = setSkillIndex(keyCode, GameEngine.roleTeam[GameEngine.roleIndex], skillIndex);
                            break;
                        case KEY_RS:
                        case KEY_BACK:
                            setST(ST_TALENT);
                            // talentReset runs when backing out to state 40.
                            talentReset();
                            break;
                        case '0':
                            setST(ST_TALENT_DETAIL);
                            pageIndex = 0;
                            break;
                        case KEY_OK:
                        case KEY_LS:
                        case '5':
                            if (GameEngine.talentPoint == 0) {
                                setInfo(new String[]{"技能点不足！"});
                            } else {
                                // The talent id comes from the role's type row of talentIndexArray
                                // at skillIndex. A point is spent only if the engine allows
                                // leveling that talent.
                                final byte talentId = talentIndexArray[GameEngine.role[GameEngine.roleTeam[GameEngine.roleIndex]].type][skillIndex];
                                if (engine.canLevelUp_talent(GameEngine.role[GameEngine.roleTeam[GameEngine.roleIndex]], talentId)) {
                                    setTalentPoint(skillIndex);
                                }
                            }
                            // Runs on every confirm, including when there are no points or the
                            // engine refuses.
                            talentLevelUp(GameEngine.roleIndex);
                            break;
                    }
                    break;

                // Pages are bounded by pages without wrapping; back returns to state 41.
                case ST_TALENT_DETAIL:
                    switch (keyCode) {
                        case KEY_RS:
                        case KEY_BACK:
                            setST(ST_TALENT_INFO);
                            break;
                        case KEY_LEFT:
                        case '4':
                            if (pageIndex > 0)
                                pageIndex--;
                            break;
                        case KEY_RIGHT:
                        case '6':
                            if (pageIndex < pages - 1) {
                                pageIndex++;
                            }
                            break;
                    }
                    break;

                // Book list with two tabs and a row cap of 7. Switching tabs reloads itemMax from
                // getBookNum and resets the cursor to the top.
                case ST_MIX:
                    switch (keyCode) {
                        case KEY_BACK:
                        case KEY_RS:
                            setST(ST_MAINMENU);
                            break;
                        case KEY_LEFT:
                        case '4':
                            subTitleIndex = (byte) (subTitleIndex == 0 ? 0 : subTitleIndex - 1);
                            itemMax = (short) getBookNum(subTitleIndex);
                            itemIndex = 0;
                            rowIndex = 0;
                            break;
                        case KEY_RIGHT:
                        case '6':
                            subTitleIndex = (byte) Math.min(subTitleNum - 1, subTitleIndex + 1);
                            itemMax = (short) getBookNum(subTitleIndex);
                            itemIndex = 0;
                            rowIndex = 0;
                            break;
                        case KEY_DOWN:
                        case '8':
                            // Moving down from the last book wraps to the top. For example, with
                            // 12 books, itemIndex 10 at row 7 goes to itemIndex 11 and row min(8,
                            // min(11, 7)) = 7.
                            if (itemMax == 0) return;
                            if (itemIndex == itemMax - 1) {
                                itemIndex = 0;
                                rowIndex = 0;
                                break;
                            }
                            itemIndex = (short) Math.min(itemMax - 1, itemIndex + 1);
                            rowIndex = (byte) Math.min(rowIndex + 1, Math.min(itemMax - 1, 7));
                            break;
                        case KEY_UP:
                        case '2':
                            if (itemMax == 0) return;
                            if (itemIndex == 0) {
                                itemIndex = (short) (itemMax - 1);
                                rowIndex = (byte) Math.min(itemMax - 1, 7);
                            } else {
                                itemIndex = (short) (itemIndex == 0 ? 0 : itemIndex - 1);
                                rowIndex = (byte) Math.max(rowIndex - 1, 0);
                            }
                            break;
                        case KEY_LS:
                        case KEY_OK:
                        case '5':
                            // Confirm does nothing when nobook reports no recipe. Otherwise canMix
                            // checks the materials for the current buyNum before the count screen
                            // opens.
                            if (!nobook(subTitleIndex, (byte) itemIndex)) {
                                if (canMix(subTitleIndex, (byte) itemIndex, buyNum)) {
                                    setST(ST_MIXSURE);
                                } else {
                                    setInfo(new String[]{"材料不足！"});
                                }
                            }
                            break;
                    }
                    break;

                // Mix count. Left and right wrap over 1..99, up and down step by 10 clamped to
                // 1..99, and back resets the count to 1.
                case ST_MIXSURE:
                    switch (keyCode) {
                        case KEY_RS:
                            setST(ST_MIX);
                            buyNum = 1;
                            break;
                        case KEY_RIGHT:
                        case '6':
                            buyNum = (byte) (buyNum == 99 ? 1 : buyNum + 1);
                            break;
                        case KEY_LEFT:
                        case '4':
                            buyNum = (byte) (buyNum == 1 ? 99 : buyNum - 1);
                            break;
                        case KEY_DOWN:
                        case '8':
                            buyNum = (byte) Math.max(1, buyNum - 10);
                            break;
                        case KEY_UP:
                        case '2':
                            buyNum = (byte) Math.min(99, buyNum + 10);
                            break;
                        case KEY_LS:
                        case KEY_OK:
                        case '5':
                            // The materials are checked again with the chosen count, since it may
                            // differ from the count checked on entry.
                            if (canMix(subTitleIndex, (byte) itemIndex, buyNum)) {
                                setST(ST_MIXLOADING);
                            } else {
                                setInfo(new String[]{"材料不足！"});
                            }
                            break;
                    }
                    break;

                // Fishing input is handled entirely by the engine.
                case ST_FISHGAME:
                    engine.fishCtrl(keyCode);
                    break;

                // Keys are ignored until index passes 20. After that, any key returns to state 7,
                // grants the luck box, moves the fish to the bag, and finally clears the fishing
                // data after those calls.
                case ST_FISHGAMEOVER:
                    if (index > 20) {
                        setST(ST_PLAY);
                        engine.getLuckBox_fg();
                        engine.putFishToBag();
                        engine.clearFishGame();
                    }
                    break;

                case ST_MEMORYGAMEREADY:
                    engine.mgrCtrl(keyCode);
                    break;

                case ST_MEMORYGAME:
                    engine.mgCtrl(keyCode);
                    break;

                // Same index > 20 gate as state 53; any key then returns to state 7 and clears the
                // memory game.
                case ST_MEMORYGAMEOVER:
                    if (index > 20) {
                        setST(ST_PLAY);
                        engine.clearMemoryGame();
                    }
                    break;

                // Confirm step for the oil: -7 returns to the oil list and confirm moves on to
                // state 58.
                case ST_EQUUPDATESURE:
                    switch (keyCode) {
                        case KEY_RS:
                            setST(ST_EQUUPDATE);
                            break;
                        case KEY_LS:
                        case KEY_OK:
                        case '5':
                            setST(ST_EQUUPDATEING);
                            break;
                    }
                    break;

                // Charge menu. The cursor wraps over 0..chargeMax-1, and back returns to the
                // battle in state 19 or otherwise to state 7.
                case 59:
                    switch (keyCode) {
                        case -1:
                        case '2':
                            index = index == 0 ? chargeMax - 1 : index - 1;
                            break;
                        case -2:
                        case '8':
                            index = index == chargeMax - 1 ? 0 : index + 1;
                            break;
                        case -7:
                            if (GameEngine.isBattle) {
                                setST((byte) 19);
                            } else {
                                setST((byte) 7);
                            }
                            break;
                        case -6:
                        case -5:
                        case '5':
                            switch (index) {
                                case 2:
                                    // Entry 2 calls toPayPoint only when engine.levMax() returns
                                    // true; otherwise it shows a message.
                                    if (engine.levMax()) {
                                        toPayPoint(buyMotion[index]);
                                    } else {
                                        setInfo(new String[]{"等级已达到上限"});
                                    }
                                    break;
                                case 3:
                                    // Entry 3 calls toPayPoint only if MyMessage.canSendAgian(4)
                                    // returns true; otherwise it shows a message.
                                    if (MyMessage.canSendAgian(4)) {
                                        toPayPoint(buyMotion[index]);
                                    } else {
                                        setInfo(new String[]{"功能已开通"});
                                    }
                                    break;
                                default:
                                    toPayPoint(buyMotion[index]);
                                    break;
                            }
                            break;
                    }
                    break;

                // Every key goes to the message object's ctrlPP.
                case 99:
                    msg.ctrlPP(keyCode);
                    break;

                // Entry list over gamename. -6 passes the current index to download, and -7
                // releases the images and returns to state 2.
                case ST_MOREGAME:
                    switch (keyCode) {
                        case KEY_RS:
                            removeMoreImage();
                            setST(ST_MENU);
                            break;
                        case KEY_LS:
                            GameMIDlet.instance.download(index);
                            break;
                        case KEY_RIGHT:
                        case '6':
                            if (index < gamename.length - 1)
                                index++;
                            // removeMoreImage runs on every left or right press, even at either
                            // end where index does not change.
                            removeMoreImage();
                            break;
                        case KEY_LEFT:
                        case '4':
                            if (index > 0)
                                index--;
                            removeMoreImage();
                            break;
                    }
                    break;

                default:
                    break;
            }
            // Ends the branch that runs only when stopTime is not positive.
            return;
        }
    }


	/*
	 * A game canvas that routes key, touch and visibility events according to the shared static
	 * gameStatus byte, and queues shop-menu drawing through Tools calls. Key releases clear the shared
	 * key flags and then forward to engine in certain states. showNotify saves the running state in
	 * pauseSt and swaps it for 9. Pointer presses turn screen rectangles into key codes that are fed
	 * back into keyPressed. toPayPoint saves gameStatus in myStatus before handing a pay-point index
	 * to msg.
	 */

    /**
     * All held-key flags are cleared whatever the state, but the key code reaches engine only when
     * gameStatus is 7 or 52.
     */
    public void keyReleased(int keyCode) {
        keyPressed=false;
        keyPressUp=false;
        keyPressDown=false;
        confirmKey=false;
        switch(gameStatus){
           case ST_PLAY:
               engine.ctrlReleased(keyCode);
               break;

            case ST_FISHGAME:
                engine.fishCtrlReleased(keyCode);
                break;
        }
    }
    /**
     * Because gameStatus starts at -5, nothing is saved on the first show. Any positive state
     * other than 9 or 99 is stored in pauseSt and replaced by 9, while state 99 resumes the
     * current music instead.
     */
    public void showNotify() {
        if (gameStatus > 0 && gameStatus != 9 && gameStatus != 99) {
            pauseSt = gameStatus;
            gameStatus = ST_PAUSE;
        }
        if (gameStatus == 99) {
            soundPlayer.playCurMusic();
        }
        this.repaint();
    }

    public void hideNotify()
    {
        soundPlayer.pauseCurMusic();
        this.repaint();
    }

    int charIndex=0;
    /**
     * The scroll position is kept in charIndex so that it carries over between frames.
     */
    void drawPropShow(int x,int y,int length,int time,String str){
        charIndex=drawPropShow(x,y,length,time,str,charIndex);
    }

    /**
     * This draws a window of up to length characters, ending just before Index, with the
     * characters 18 px apart. For example, with str "abc", length 2 and Index 1, only i=0 is
     * drawn, at x+18. Index advances once every time ticks of gameTime and wraps to 0 at
     * strlenth+length (5 here), so the text slides fully in and then fully out.
     */
    static int drawPropShow(int x,int y,int length,int time,String str,int Index){
        int len= 0;
        int strlenth=str.length();
        if(Index>=strlenth+length){
            Index=0;
        }
        char[] strChar=new char[strlenth];
        strChar=str.toCharArray();
        for(int i=Index-length;i<Index;i++){
            if(i>=0&&i<strlenth){
                Tools.addString((byte)4,new String(new char[]{strChar[i]}), x+(i-Index+length)*18, y+strHeight/2, 36, 0xffffff, 9550);
            }
        }

        if(gameTime%time==0){
            Index++;
            if(Index>=strlenth+length){
                Index=0;
            }
        }
        return Index;
    }

    public void drawSelectBG(int x,int y,int w,int h,int leavel , boolean isChoose,String name){
        drawBar((short)258,barData,x,y,w,h,810103,leavel,false);
        Tools.addString((byte)4,name, x+w/2+1, y+h/2-1, 33, isChoose?0xffffff:7208956, leavel);
    }
    byte ADDLEVEL=8;
    public void drawBuy(int x,int y){
         Tools.addRect((byte)1,GameMap.setOffX,GameMap.setOffY+0,240,320,true,0x14,0,0);
         Tools.addImage(269,GameMap.setOffX+0,GameMap.setOffY+0,0x14,(byte)0,0);
         Tools.addImage(269,GameMap.setOffX+120,GameMap.setOffY+0,0x14,(byte)0,0);
        String[] str={"购买金钱","购买技能点","购买三级","踏雪无痕"};
        // Rows are 27 px apart, and the row whose number equals index is drawn with the
        // highlighted text colour.
        for(int i=0;i<chargeMax;i++){
            if(i==3){
                if(!MyMessage.canSendAgian(4)){
                    str[i]=str[i]+"已开通";
                }
                drawSelectBG(x+120-80,y+50+i*27,160,25,11,index==i,str[i]);
            }else{
                drawSelectBG(x+120-80,y+50+i*27,160,25,11,index==i,str[i]);
            }

        }

        Tools.addString((byte)4,"商   城",x+120,y+10,33,16637824,1);

        drawYesNo("查看","取消");
    }

    public void drawYesNo(String str1,String str2)
    {
        // A null label leaves that corner empty.
        if(str1!=null){
            Tools.addString((byte)4,str1,GameMap.setOffX +2,GameMap.setOffY+ 320-2,36,16775337,500);
        }
        if(str2!=null){
            Tools.addString((byte)4,str2,GameMap.setOffX +240-2,GameMap.setOffY+ 320-2,40,16775337,500);
        }
    }
    /**
     * Each row gives x, y, width and height for a touch area, and the edges count as inside. For
     * example, a tap at (20,300) matches row 2 and sends -6.
     */
    int[][] pointPos={{123,7,42,15},{19,8,50,14},{0,280,40,40},{200,280,40,40},{100,280,40,40}};
    public void pointerPressed(int x, int y) {
        for(int i=0;i<pointPos.length;i++){
            if(x>=pointPos[i][0]&&x<=pointPos[i][0]+pointPos[i][2]&&y>=pointPos[i][1]&&y<=pointPos[i][1]+pointPos[i][3]){
                switch(i){
                    case 0:
                        keyPressed(KEY_3);
                        break;
                    case 1:
                        keyPressed(KEY_0);
                        break;
                    case 2:
                        keyPressed(KEY_LS);
                        break;
                    case 3:
                        keyPressed(KEY_RS);
                        break;
                    case 4:
                        keyPressed(KEY_POUND);
                        break;

                }
            }
        }


    }
    Gauge gauge1 = new Gauge("",true,10,0);

    private void jbInit() throws Exception {
        gauge1.setLabel("gauge1");

    }


    public static void toPayPoint(int id){

        // msg must already be assigned. The current state is kept in myStatus before id is mapped
        // to a pay-point index and passed on.
        myStatus=gameStatus;
        msg.toSendState(MyMessage.getPPIndex(id));

    }
}
