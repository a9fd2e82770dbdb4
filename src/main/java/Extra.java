/*
 * Runs the start-up sequence. Each paint call advances MyGameCanvas.index and shows, in turn, a
 * game logo, a sound prompt that ctrl answers by key, and an animated logo driven by the logoInfo
 * table. It then frees its images, starts music and switches to ST_LOADOPEN. The current stage is
 * kept in the static flags showGameLogo, showSoundAsk and showLogoEffect, and init must load the
 * images before paint draws them. The drawClose_ methods draw exit prompts, and drawYesNo hands
 * their two corner labels to Tools.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Extra
{

    public static boolean isResume;
    public static boolean enableSoundEffect = false;
    public static boolean showLogoEffect = true;
    public static boolean showGameLogo = true;
    public static boolean showSoundAsk = true;
    static Image transImg1 = null;
    static Image transImg2 = null;
    static Image gamelogo = null;
    static Image soundask = null;
    static Image last = null;
    static Image bg = null;
    static Image logo[] = null;

    /**
     * If any load throws, the message is printed and the fields not yet reached keep their earlier
     * values, null on a first run.
     */
    public static void init()
    {
        try
        {
            gamelogo = Image.createImage("/logo/gameLogo.png");
            soundask = Image.createImage("/logo/soundAsk.png");
            bg = Image.createImage("/logo/bg.png");
            logo = new Image[6];
            for(int i = 0; i < 6; i++)
                logo[i] = Image.createImage((new StringBuffer()).append("/logo/logo").append(i).append(".png").toString());

            transImg1 = Image.createImage("/logo/logo51.png");
            transImg2 = Image.createImage("/logo/logo52.png");
        }
        catch(Exception e)
        {
            System.out.println("there is a error when init");
        }
    }

    /**
     * Called by paint once every stage flag is false, just before the switch to ST_LOADOPEN.
     */
    private static void clear()
    {
        gamelogo = null;
        soundask = null;
        bg = null;
        logo = null;
        transImg1 = null;
        transImg2 = null;
    }

    static long lastTime = 0L;
    static int sleeptime = 40;
    /**
     * X centres of the three logo columns; the heioff values are y offsets added to 154.
     */
    static int widoff[] = {
        67, 120, 172
    };
    static int heioff0[] = {
        16, 14, 5, 1, -3, -2, 2
    };
    static int heioff2[] = {
        16, 12, 2, -8, -12
    };
    static int heioff1[] = {
        18, 15, -2, 0
    };
    static int hei5 = 72;
    /**
     * One row per animation step. Its first six values are three (image, y offset) pairs for the
     * columns at widoff[0..2], and an image of -1 leaves that column empty. The values are copied
     * when the class initializes, so later changes to sleeptime or the heioff arrays do not reach
     * this table.
     */
    static int logoInfo[][] = {
        {
            2, heioff0[6], 0, heioff0[6], 1, heioff0[6], 500
        }, {
            2, heioff0[2], 0, heioff0[2], 1, heioff0[2], sleeptime
        }, {
            2, heioff0[1], 0, heioff0[1], 1, heioff0[1], sleeptime
        }, {
            2, heioff0[0], 0, heioff0[0], 1, heioff0[0], sleeptime, 2
        }, {
            -1, heioff1[0], -1, heioff1[0], -1, heioff1[0], sleeptime
        }, {
            -1, heioff1[0], 5, heioff1[0], -1, heioff1[0], sleeptime
        }, {
            -1, heioff1[0], 5, heioff1[1], -1, heioff1[0], sleeptime
        }, {
            -1, heioff1[0], 5, heioff1[2], -1, heioff1[0], sleeptime
        }, {
            -1, heioff1[0], 5, heioff1[3], -1, heioff1[0], sleeptime
        }, {
            -1, heioff1[0], 5, heioff1[0], -1, heioff1[0], sleeptime
        }, {
            -1, heioff1[0], 5, heioff1[1], 5, heioff1[0], sleeptime, 1
        }, {
            -1, heioff1[0], 5, heioff1[2], 5, heioff1[1], sleeptime
        }, {
            5, heioff1[0], 5, heioff1[3], 5, heioff1[2], sleeptime
        }, {
            5, heioff1[1], 5, heioff1[0], 5, heioff1[3], sleeptime
        }, {
            5, heioff1[2], 5, heioff1[1], 5, heioff1[0], sleeptime
        }, {
            5, heioff1[3], 5, heioff1[2], 5, heioff1[1], sleeptime
        }, {
            5, heioff1[0], 5, heioff1[3], 5, heioff1[2], sleeptime
        }, {
            5, heioff1[1], 5, heioff1[0], 5, heioff1[3], sleeptime
        }, {
            5, heioff1[2], 2, heioff0[0], 5, heioff1[0], sleeptime
        }, {
            5, heioff1[3], 2, heioff0[1], 5, heioff1[1], sleeptime
        }, {
            5, heioff1[0], 2, heioff0[2], 5, heioff1[2], sleeptime
        }, {
            5, heioff1[1], 2, heioff0[3], 5, heioff1[3], sleeptime
        }, {
            5, heioff1[2], 2, heioff0[4], 5, heioff1[0], sleeptime
        }, {
            5, heioff1[3], 2, heioff0[5], 5, heioff1[1], sleeptime
        }, {
            3, heioff0[0], 2, heioff0[6], 5, heioff1[2], sleeptime
        }, {
            3, heioff0[1], 2, heioff0[6], 5, heioff1[3], sleeptime
        }, {
            3, heioff0[2], 2, heioff0[6], 5, heioff1[0], sleeptime
        }, {
            3, heioff0[3], 2, heioff0[6], 5, heioff1[1], sleeptime
        }, {
            3, heioff0[4], 2, heioff0[6], 5, heioff1[2], sleeptime
        }, {
            3, heioff0[5], 2, heioff0[6], 5, heioff1[3], sleeptime
        }, {
            4, heioff0[0], 2, heioff0[6], 3, heioff0[6], sleeptime
        }, {
            4, heioff0[1], 2, heioff0[6], 3, heioff0[6], sleeptime
        }, {
            4, heioff0[2], 2, heioff0[6], 3, heioff0[6], sleeptime
        }, {
            4, heioff0[6], 2, heioff0[6], 3, heioff0[6], 1000
        }
    };
    /**
     * Static and never reset here, so the hold on row 0 applies only to the first pass through the
     * logo animation.
     */
    static int draw2Calls = 0;

    private static void draw2(Graphics g)
    {
        int x = 0;
        int y = 0;
        draw2Calls++;
        // For the first 14 calls the row is forced to 0, holding the opening pose before the
        // animation starts counting.
        if(draw2Calls < 15)
            MyGameCanvas.index = 0;
        int index = MyGameCanvas.index;
        // The table has 34 rows, so index 33 and above keep showing the final row until paint ends
        // the stage at index 50.
        if(index >= logoInfo.length - 1)
            index = logoInfo.length - 1;
        g.setClip(0, 0, g.getClipWidth(), g.getClipHeight());
        g.setColor(0);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        g.drawImage(bg, 0 + x, 0 + y, 0);
        for(int i = 0; i < 3; i++)
            if(logoInfo[index][i * 2] != -1)
            {
                int columnX = widoff[i];
                // Images 3 and 4 ignore their column and sit at the left and right x. For example,
                // row 30 draws image 4 at x 172 and image 3 at x 67.
                if(logoInfo[index][i * 2] == 3)
                    columnX = widoff[0];
                else
                if(logoInfo[index][i * 2] == 4)
                    columnX = widoff[2];
                // Image 5 marks a transition keyed by its y value: 18 draws transImg1, 15 draws
                // logo[5] at y 154, -2 draws transImg2, and 0 draws nothing.
                if(logoInfo[index][i * 2] == 5)
                {
                    int jiaozhengx[] = {
                        0, -1, -1
                    };
                    // Nudges the transition images one pixel left in columns 1 and 2.
                    if(logoInfo[index][i * 2 + 1] == heioff1[0])
                        g.drawImage(transImg1, columnX + jiaozhengx[i] + x, 128 + y, 1 | 0x10);
                    else
                    if(logoInfo[index][i * 2 + 1] == heioff1[1])
                        g.drawImage(logo[logoInfo[index][i * 2]], columnX + x, 154 + y, 3);
                    else
                    if(logoInfo[index][i * 2 + 1] == heioff1[2])
                        g.drawImage(transImg2, columnX + jiaozhengx[i] + x, 128 + y, 1 | 0x10);
                } else
                {
                    // Anchor 3 is HCENTER|VCENTER. Example: row 3 puts logo[2], logo[0] and
                    // logo[1] centred at x 67, 120 and 172, all at y 170.
                    g.drawImage(logo[logoInfo[index][i * 2]], columnX + x, logoInfo[index][i * 2 + 1] + 154 + y, 3);
                }
            }

    }

    /**
     * index rises on every call and is reset to 0 at each stage change. Each stage ends when index
     * passes its limit or when ctrl changes the flags.
     */
    public static void paint(Graphics g)
    {
        MyGameCanvas.index++;
        g.setClip(0, 0, MyGameCanvas.SCREEN_WIDTH, MyGameCanvas.SCREEN_HEIGHT);
        if(showGameLogo)
        {
            g.setColor(0);
            g.fillRect(0, 0, MyGameCanvas.SCREEN_WIDTH, MyGameCanvas.SCREEN_HEIGHT);
            g.drawImage(gamelogo, 120, 190, 3);
            // The game logo stays for 21 paints, until index reaches 21.
            if(MyGameCanvas.index > 20)
            {
                MyGameCanvas.index = 0;
                showGameLogo = false;
                showSoundAsk = true;
            }
        } else
        if(showSoundAsk)
        {
            g.setColor(0);
            g.fillRect(0, 0, MyGameCanvas.SCREEN_WIDTH, MyGameCanvas.SCREEN_HEIGHT);
            g.drawImage(gamelogo, 120, 190, 3);
            g.drawImage(soundask, 0, 320, 36);
            // Together with the top increment, index rises by 2 per paint here, so ctrl starts
            // accepting keys after 11 paints on this screen.
            MyGameCanvas.index++;
        } else
        if(showLogoEffect)
        {
            draw2(g);
            // After draw2's 14 forced-zero calls, index climbs 1..50, so this stage lasts about 64
            // paints.
            if(MyGameCanvas.index >= 50)
            {
                MyGameCanvas.index = 0;
                showLogoEffect = false;
            }
        } else
        {
            clear();
            MyGameCanvas.soundPlayer.playmusic(0, -1);
            MyGameCanvas.setST(MyGameCanvas.ST_LOADOPEN);
        }
    }

    /**
     * Keys are ignored until the sound prompt has been up long enough for index to pass 20.
     */
    public static void ctrl(int keyCode)
    {
        if(MyGameCanvas.index > 20 && showSoundAsk)
            switch(keyCode)
            {
            default:
                break;

            case MyGameCanvas.KEY_5:
            case MyGameCanvas.KEY_LS:
            case MyGameCanvas.KEY_OK:
                // Both accepted branches start music and reset index so the logo animation counts
                // from zero. The KEY_RS branch also sets the volume to 0.
                MyGameCanvas.soundPlayer.playmusic(8, -1);
                showSoundAsk = false;
                showLogoEffect = true;
                MyGameCanvas.index = 0;
                break;

            case MyGameCanvas.KEY_RS:
                MyGameCanvas.soundPlayer.playmusic(0, -1);
                MyGameCanvas.soundPlayer.setVolume(0);
                showSoundAsk = false;
                showLogoEffect = true;
                MyGameCanvas.index = 0;
                break;
            }
    }

    /**
     * Fills the screen black, centres the prompt at x 120 with anchor 17 (TOP|HCENTER), then adds
     * the two labels.
     */
    public static void drawClose_0(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, MyGameCanvas.SCREEN_WIDTH, MyGameCanvas.SCREEN_HEIGHT);
        g.setColor(0xffffff);
        g.drawString("\u662F\u5426\u9000\u51FA\u6E38\u620F", 120, 160, 17);
        drawYesNo("\u5426", 0xff00, "\u662F", 0xff0000);
    }

    public static void drawClose_2(Graphics g)
    {
        g.setColor(0);
        try
        {
            // Loads the image into the shared field on every call. An IOException is swallowed and
            // last keeps its earlier value.
            last = Image.createImage("/logo/last.png");
        }
        catch(IOException ex) { }
        g.drawImage(last, 0, 0, 0);
        g.setColor(0xffffff);
        String str[] = {
            "\u8BBF\u95EE\u6E38\u620F\u9891\u9053", "\u5E76\u9000\u51FA\u6E38\u620F\u5417?"
        };
        for(int i = 0; i < str.length; i++)
            g.drawString(str[i], 120, 25 + i * 35, 17);

        drawYesNo("\u786E\u5B9A", 0xff0000, "\u8FD4\u56DE", 0xff00);
    }

    public static void drawClose_1(Graphics g)
    {
        g.setColor(0);
        try
        {
            last = Image.createImage("/logo/last.png");
        }
        catch(IOException ex) { }
        g.drawImage(last, 0, 0, 0);
        g.setColor(0xffffff);
        String str[] = {
            "\u66F4\u591A\u7CBE\u5F69\u6E38\u620F", "\u5C3D\u5728\u6E38\u620F\u9891\u9053", "wap.games.example"
        };
        // Lines are spaced 35 pixels apart from y 125, centred at x 120.
        for(int i = 0; i < str.length; i++)
            g.drawString(str[i], 120, 125 + i * 35, 17);

        drawYesNo("\u786E\u5B9A", 0xff0000, "\u9000\u51FA", 0xff00);
    }

    /**
     * Places str1 5 pixels in from the left and str2 5 pixels in from the right, both 5 pixels
     * above y 320 and shifted by GameMap.setOffX and setOffY. A null string skips that label.
     */
    public static void drawYesNo(String str1, int col1, String str2, int col2)
    {
        if(str1 != null)
            Tools.addObject(4, str1, GameMap.setOffX + 5 + 0, GameMap.setOffY + 320 - 5 + 0, 36, col1, 50);
        if(str2 != null)
            Tools.addObject(4, str2, GameMap.setOffX + 240 - 5 + 0, GameMap.setOffY + 320 - 5 + 0, 40, col2, 50);
    }




}
