import javax.microedition.lcdui.Graphics;

public final class GameEngine {

    /** 游戏界面 */
    MyGameCanvas canvas;

    /** 战斗地图 */
    public static GameMap map;

    /** 开场动画的播放帧索引，也用作萤火虫效果的计数 */
    int weatherIndex;

    /** 萤火虫颜色*/
    int[] fireFlyCol;
    /** 萤火虫坐标*/
    short[][] fireFlyData;

    /** 动画播放相关 */
    byte skillFinshTime, skillTime;

    /** 醒悟效果数据 */
    short[][] yjData;

    int s;

    public void initFireFly() {
        fireFlyCol = new int[] { 0x000000, 0x898989, 0x22468e, 0x8c96c6, 0xeff1f6 };
        fireFlyData = new short[20][3];
        for (int i = 0; i < fireFlyData.length; i++) {
            fireFlyData[i][0] = (short) nextInt(0, 200);
            // Needs map to be set, since the upper bound is the screen height.
            fireFlyData[i][1] = (short) nextInt(120, map.screenHeight);
            fireFlyData[i][2] = (short) nextInt(4);
        }
    }

    public void drawCG1(int dl) {
        Tools.addImage((short) 34, 0, 0, 20, (byte)0, dl);
        Tools.addImage((short) 34, 128, 0, 20, (byte) 1, dl);

        Tools.addImage((short) 33, 0, map.screenHeight, 36, (byte) 0, dl);

        drawFireFly(dl);
    }

    public void drawFireFly(int dl) {

        // weatherIndex is shared with the CG timing; the fireflies are rebuilt whenever it is 0,
        // and this method is the only one here that advances it for that use.
        if (weatherIndex == 0) {
            initFireFly();
        }

        for (int i = 0; i < fireFlyData.length; i++) {
            fireFlyData[i][0] += nextInt(-1, 1);
            fireFlyData[i][1] += nextInt(-1, 1);
            Tools.addRect((byte) 1, fireFlyData[i][0], fireFlyData[i][1], 1, 1, true, 36, fireFlyCol[fireFlyData[i][2]], dl);

            // The period 10 + i differs per firefly, so their colour changes do not happen
            // together.
            if (canvas.gameTime % (10 + i) == 0) {
                fireFlyData[i][2] = (short) nextInt(4);
            }
        }

        weatherIndex++;
    }

    /**
     * Drops the arrays; drawFireFly rebuilds them only when weatherIndex is 0.
     */
    public void fireFlyFree() {
        fireFlyCol = null;
        fireFlyData = null;
    }

    /**
     * 绘制CG场景一的扩展流程
     * 
     * @param g
     * @param x
     * @param y
     * @param dl
     */
    public void drawCG2(Graphics g, int x, int y, int dl) {
        // Clear first: every branch below draws only part of the screen, so old content would
        // otherwise show through.
        canvas.drawCleanScreen(g, 0);

        if (weatherIndex < 27) {
            // One entry per step 0..26, matching the weatherIndex < 27 bound; adding steps means
            // changing both.
            byte[] showHeight = { 0, 12, 22, 38, 44, 44, 44, 44, 38, 44, 22, 38, 44, 38, 22, 0, 12, 22, 38, 44, 48, 48, 48, 48, 48, 48, 48 };
            // Half the band height, so the band is centred on the screen middle, e.g. 44 gives 22
            // above and 22 below.
            byte sh = (byte) (showHeight[weatherIndex] / 2);

            Tools.addImage((short) 35, x, y + map.screenHeight/2 - sh, 0, 272, 240, showHeight[weatherIndex], 20, (byte) 0, dl);
            drawCG2_4(sh, x, y, dl);
        } else if (weatherIndex < 88) {

            g.setClip(0, map.screenHeight / 2 - 24, map.screenWidth, 48);
            // The image sits 2 px lower each step, e.g. step 87 is (87 - 27) * 2 = 120 px below
            // step 27, inside a fixed 48 px clip.
            g.drawImage(Tools.getImage((short) 35), 0, map.screenHeight / 2 + 24 + (weatherIndex - 27) * 2, 4 | 32);
            drawCG2_4(24, x, y, dl);
        } else if (weatherIndex < 96) {
            // Eight entries, indexed by weatherIndex - 88 for steps 88..95, opening the clip from
            // 72 to 244 px tall.
            short[] showHeight = { 72, 72, 106, 106, 166, 166, 244, 244 };
            // The byte cast keeps the value only while half the height is at most 127; the largest
            // here is 244 / 2 = 122.
            short sh = (byte) (showHeight[weatherIndex - 88] / 2);

            g.setClip(0, map.screenHeight / 2 - sh, map.screenWidth, sh * 2);
            // This continues the same downward drift as the middle phase, so the image does not
            // jump when the clip starts widening.
            g.drawImage(Tools.getImage((short) 35), 0, map.screenHeight / 2 + 24 + (weatherIndex - 27) * 2, 4 | 32);
            drawCG2_4(sh, x, y, dl);
        } else {
            Tools.addImage((weatherIndex < 99 ? (short) 35 : (short) 35), x, y, 20, (byte) 0, dl);
        }

        // Restore the full clip, since the branches above narrow it on the shared Graphics.
        g.setClip(0, 0, map.screenWidth, map.screenHeight);
        // The opening steps advance only every third game tick, which holds each band height for
        // three frames; later steps advance every call.
        if (weatherIndex < 27) {
            if (canvas.gameTime % 3 == 0) {
                weatherIndex++;
            }
        } else {
            weatherIndex++;
        }
    }

    void drawCG2_4(int sh, int x, int y, int dl) {

        Tools.addImage((short) 36, x, y + map.screenHeight/2 - sh, 20, (byte) 0, dl);
        Tools.addImage((short) 36, x, y + map.screenHeight/2 +sh, 36, (byte) 2, dl);
    }

    /**
     * 绘制CG场景三
     * 
     * @param g
     * @param x
     * @param y
     * @param dl
     */
    public void drawCG3(Graphics g, int x, int y, int dl) {
        Tools.addImage((short) 37, x, y, 20, (byte) 0, dl);

        // weatherIndex % 79 * 2 is the revealed width of the current row, from 0 up to 156, and
        // weatherIndex / 79 picks the row, 0..3, from the bottom up.
        for (int i = 0; i < 4; i++) {
            Tools.addImage((short) 38, x + 199 - weatherIndex % 79 * 2, y + 132 - weatherIndex / 79 * 33,
                    158 - weatherIndex % 79 * 2, (3 - weatherIndex / 79) * 23, weatherIndex % 79 * 2, 23, 20, (byte) 0, dl);
        }

        for (int i = 0; i < 4; i++) {
            // Rows already passed are drawn at their full 158 px width.
            if (weatherIndex / 79 > i) {
                Tools.addImage((short) 38, x + 41, y + 132 - i * 33, 0, (3 - i) * 23, 158, 23, 20, (byte) 0, dl);
            }
        }

        // 316 = 4 * 79: the count stops with all four rows full and the partial width back at 0.
        if (weatherIndex < 316) {
            weatherIndex++;
        }

    }

    /**
     * 绘制技能特效
     * 
     * @param type
     * @param isMir
     */
    public void drawSkillEft(int type, int isMir) {
        switch (type) {
        case 3:
            skillFinshTime = 43;
            // Special effects are set up on the first frame and cleared on frame 42, the last
            // frame before 43 ends the skill.
            if (skillTime == 0) {
                Effect.initSpecialEft();
            }
            if (skillTime >= 1 && skillTime <= 30) {
                drawColorScreenBG(0, 20);
            }
            drawTRSY(1, 78, 160);
            drawTRSY(3, 1, 190);
            drawTRSY(5, 48, 225);
            skillShakeEvent(7, 31);
            skillEvent(7, 107, 163, 25, 0, 191);
            skillEvent(9, 18, 193, 25, 0, 221);
            skillEvent(11, 65, 228, 25, 0, 256);
            if (skillTime == 42) {
                Effect.clearSpecialEft();
            }
            break;
        case 5:
            skillFinshTime = 26;
            skillEvent(0, 0, 190, 49, 0, 350);
            skillEvent(0, 120, 190, 49, 0, 350);
            skillEvent(18, 80, 135, 27, 0, 350);
            skillEvent(19, 120, 200, 27, 0, 352);
            skillEvent(21, 30, 180, 27, 0, 351);
            break;
        case 9:
            skillFinshTime = 32;
            skillEvent(1, 85, 146, 30, 0, 256);
            skillEvent(1, 85, 239, 30, 0, 256);
            skillEvent(5, 105, 152, 30, 0, 256);
            skillEvent(5, 105, 233, 30, 0, 256);
            skillEvent(9, map.screenWidth / 2, 158, 30, 0, 191);
            skillEvent(9, map.screenWidth / 2, 227, 30, 0, 256);
            skillEvent(13, map.screenWidth / 2 + 20, 166, 30, 0, 191);
            skillEvent(13, map.screenWidth / 2 + 20, 219, 30, 0, 256);
            skillEvent(17, map.screenWidth - 65 - 5, 169, 30, 0, 191);
            skillEvent(17, map.screenWidth - 65 - 5, 211, 30, 0, 221);
            skillEvent(21, map.screenWidth - 40 + 5, 175, 30, 0, 191);
            skillEvent(21, map.screenWidth - 40 + 5, 205, 30, 0, 221);
            skillEvent(25, map.screenWidth - 40 + 40, 190, 30, 0, 221);
            break;
        case 12:
            skillFinshTime = 45;
            drawColorScreenBG(0, 20);
            // The two fireball positions alternate in two-frame bursts, every 5 frames.
            if (skillTime == 1 || skillTime == 2 || skillTime == 6 || skillTime == 7 || skillTime == 11
                    || skillTime == 12 || skillTime == 16 || skillTime == 17 || skillTime == 21
                    || skillTime == 22) {
                drawFireBall(map.screenWidth / 2, 30, 190);
            }
            if (skillTime == 3 || skillTime == 4 || skillTime == 8 || skillTime == 9 || skillTime == 13
                    || skillTime == 14 || skillTime == 18 || skillTime == 19 || skillTime == 23
                    || skillTime == 24 || skillTime == 28 || skillTime == 29) {
                drawFireBall(map.screenWidth / 2 + 20, 95, 190);
            }
            skillEvent(5, map.screenWidth - 40 - 55, 175, 24, 0, 191);
            skillEvent(10, map.screenWidth - 65 + 50, 150, 24, 0, 191);
            skillEvent(15, map.screenWidth - 40 + 30, 215, 24, 0, 221);
            skillEvent(20, map.screenWidth - 40 - 5, 170, 24, 0, 191);
            skillEvent(25, map.screenWidth - 40 - 35, 210, 24, 0, 221);
            skillEvent(30, map.screenWidth - 65 + 35, 200, 24, 0, 221);
            skillShakeEvent(7, 5);
            skillShakeEvent(12, 5);
            skillShakeEvent(17, 5);
            skillShakeEvent(22, 5);
            skillShakeEvent(27, 5);
            skillShakeEvent(32, 5);
            break;
        case 13:
            skillFinshTime = 39;
            drawColorScreenBG(0, 20);
            // ZTR data is created on frame 0, drawn from frame 2, and freed on frame 38, the last
            // frame before 39.
            if (skillTime == 0) {
                initZTR_Data(8, map.screenWidth - 65 + 12, 190, 60, 1);
            }
            if (skillTime > 1) {
                drawZTR(map.screenWidth - 65 + 12, 190, 60, 1);
            }
            if (skillTime == 38) {
                ZTRDataFree();
            }
            break;
        case 17:
            skillFinshTime = 85;
            drawColorScreenBG(0, 20);
            skillShakeEvent(1, 75);
            // drawYJ builds yjData when given 0, so it must get frame 0 first. yjData is dropped
            // on frame 84, the last frame before 85.
            if (skillTime < 84) {
                drawYJ(skillTime);
            }
            if (skillTime == 84) {
                yjData = null;
            }
            break;
        case 18:
            skillFinshTime = 44;
            skillEvent(1, map.screenWidth - 65 - 130, 130, 42, 0, 191);
            skillEvent(1, map.screenWidth - 40 - 130, 160, 42, 0, 221);
            skillEvent(1, map.screenWidth - 65 - 130, 195, 42, 0, 256);
            break;
        case 24:
            skillFinshTime = 50;
            drawColorScreenBG(0, 20);
            skillShakeEvent(5, 40);
            // When isMir is 1, each x is measured from the right edge, mirroring the layout.
            skillEvent(2, isMir == 1 ? map.screenWidth - 40 : 40, 170, 41, 0, 30);
            skillEvent(6, isMir == 1 ? map.screenWidth - 70 : 70, 215, 41, 0, 30);
            skillEvent(10, isMir == 1 ? map.screenWidth - 55 : 55, 195, 41, 0, 30);
            skillEvent(14, isMir == 1 ? map.screenWidth - 20 : 20, 220, 41, 0, 30);
            skillEvent(18, isMir == 1 ? map.screenWidth - 60 : 60, 230, 41, 0, 30);
            skillEvent(22, isMir == 1 ? map.screenWidth - 35 : 35, 125, 41, 0, 30);
            skillEvent(26, isMir == 1 ? map.screenWidth - 50 : 50, 150, 41, 0, 30);
            skillEvent(30, isMir == 1 ? map.screenWidth - 65 : 65, 185, 41, 0, 30);
            skillEvent(34, isMir == 1 ? map.screenWidth - 38 : 38, 195, 41, 0, 30);
            skillEvent(38, isMir == 1 ? map.screenWidth - 55 : 55, 213, 41, 0, 30);
            skillEvent(42, isMir == 1 ? map.screenWidth - 25 : 25, 220, 41, 0, 30);
            break;
        case 25:
            skillFinshTime = 40;
            drawColorScreenBG(0, 20);
            skillEvent(17, isMir == 1 ? map.screenWidth - 40 : 40, 170, 44, 0, 30);
            skillEvent(21, isMir == 1 ? map.screenWidth - 70 : 70, 215, 44, 0, 30);
            skillEvent(23, isMir == 1 ? map.screenWidth - 55 : 55, 195, 44, 0, 30);
            skillEvent(24, isMir == 1 ? map.screenWidth - 20 : 20, 220, 44, 0, 30);
            skillEvent(26, isMir == 1 ? map.screenWidth - 60 : 60, 230, 44, 0, 30);
            skillEvent(30, isMir == 1 ? map.screenWidth - 35 : 35, 125, 44, 0, 30);
            skillEvent(31, isMir == 1 ? map.screenWidth - 50 : 50, 150, 44, 0, 30);
            skillEvent(32, isMir == 1 ? map.screenWidth - 65 : 65, 185, 44, 0, 30);
            skillEvent(33, isMir == 1 ? map.screenWidth - 38 : 38, 195, 44, 0, 30);
            skillEvent(34, isMir == 1 ? map.screenWidth - 55 : 55, 213, 44, 0, 30);
            skillEvent(35, isMir == 1 ? map.screenWidth - 25 : 25, 220, 44, 0, 30);
            break;
        default:
            break;
        }

        // Whichever case ran has already set skillFinshTime for this frame. For a type with no
        // case, the previous value is kept; if that is 0, the effect ends after one frame. Both
        // counters are reset before actionOver so the next effect starts at time 0.
        if (++skillTime >= skillFinshTime) {
            skillFinshTime = 0;
            skillTime = 0;
            actionOver();
            return;
        }
    }

    public void drawTRSY(int sTime, int x, int y) {

        // Each of the three stages shows for two frames, so one call covers frames sTime to sTime
        // + 5.
        if (skillTime == sTime || skillTime == sTime + 1) {
            Tools.drawFrame((short) 54, new byte[][] { { 0, 17, (byte) 130, 6, 0, 0, 6, (byte) 130, 17, 1, 0, 17, (byte) 246,
                    6, 0, 0, 6, (byte) 246, 17, 1, 1, 0, 0, 17, 0, 1, 17, 0, 0, 1 }, }, new byte[][] { { 0, 0, 11, 116, }, { 87,
                    117, 17, 58 }, }, x, 35, 0, false, 256);
        }

        if (skillTime == sTime + 2 || skillTime == sTime + 3) {
            Tools.drawFrame((short) 54, new byte[][] { { 0, 17, (byte) 130, 6, 0, 0, 6, (byte) 130, 17, 1, 0, 17, (byte) 246,
                    6, 0, 0, 6, (byte) 246, 17, 1, 1, 0, 0, 17, 0, 1, 17, 0, 0, 1 }, }, new byte[][] { { 0, 0, 11, 116, }, { 87,
                    117, 17, 58 }, }, x, 81, 0, false, 256);
        }

        if (skillTime == sTime + 4 || skillTime == sTime + 5) {
            Tools.drawFrame((short) 54, new byte[][] { { 0, 17, (byte) 130, 6, 0, 0, 6, (byte) 130, 17, 1, 0, 17, (byte) 246,
                    6, 0, 0, 6, (byte) 246, 17, 1, 1, 0, 0, 17, 0, 1, 17, 0, 0, 1 }, }, new byte[][] { { 0, 0, 11, 116, }, { 87,
                    117, 17, 58 }, }, x, y, 0, false, 256);
        }
    }

    /**
     * 绘制火球
     * 
     * @param x
     * @param y
     * @param dy
     */
    public void drawFireBall(int x, int y, int dy) {

        // Drawn at depth dy + 31, just above the given layer.
        Tools.drawFrame((short) 53, new byte[][] { { 0, 0, 0, 0, 0, 1, 18, (byte) 199, 14, 0, }, }, new byte[][] { { 0, 0, 46,
                57, }, { 121, 0, 14, 49 }, }, x, y, 0, false, dy + 30 + 1);

    }

    public void drawYJ(int playIndex) {
        byte[][] YJClipData = { { 0, 19, 24, 13 }, { 24, 19, 23, 13 }, { 47, 19, 24, 13 }, };

        int to = 7;
        // Integer division: 95 / 7 = 13, so the seven rows sit at y = 145, 158, ..., 223.
        int dis = 95 / to;
        if (playIndex == 0) {
            yjData = new short[7][4];
            for (int i = 0; i < yjData.length; i++) {
                // Start left of the screen at a random distance, so the items enter at different
                // times.
                yjData[i][0] = (short) (-nextInt(100));
                yjData[i][1] = (short) (145 + i * dis);
                yjData[i][2] = (short) nextInt(4, 10);
                yjData[i][3] = (short) nextInt(30);// callBackTime
            }

        } else {
            for (int i = 0; i < yjData.length; i++) {
                yjData[i][0] += yjData[i][2];
                // Each item spawns an effect whenever its own counter reaches 30, then restarts at
                // 0. The random start counter staggers these spawns, and the counter mod 3 picks
                // the clip frame.
                if (++yjData[i][3] >= 30) {
                    Effect.AddEffectList(yjData[i][0], yjData[i][1], (byte) 6, (byte) 0, yjData[i][1] + 30);
                    yjData[i][3] = 0;
                }
                // Depth is the row y plus 30, so lower rows draw over upper ones.
                Tools.addImage((short) 244, yjData[i][0] + map.setOffX, yjData[i][1] + map.setOffY, YJClipData[yjData[i][3] % 3], 36, (byte) 1, yjData[i][1] + 30);
            }
        }

    }

}
