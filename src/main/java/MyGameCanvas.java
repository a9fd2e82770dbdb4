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
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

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
    static byte chargeDelay;
    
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
                            Graphics.LEFT | Graphics.TOP, 0xffffff, 20);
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
        setST((byte) (isBattle ? ST_BATTLETALK : ST_TALK));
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
        setST( (byte) (GameEngine.isBattle ? ST_BATTLE : ST_PLAY));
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
            String content = str.substring(start, end);
            Tools.addString((byte) 4, content, x,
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
        int w = chooseMax * strHeight + +4; //边框的宽度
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
        case -1:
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
  
}
