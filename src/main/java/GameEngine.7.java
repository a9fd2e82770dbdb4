import java.util.Vector;

public final class GameEngine {
    public static GameMap map;
    int[] type;
    int[][] rndxy;

    public static void drawPickSoul(int x, int y, int startDegree, int radius) {
        // Tools.cos and Tools.sin return values scaled by 1000, so dividing by 1000 gives pixels.
        // For example, radius 40 at a cosine of 1000 gives sx = 40.
        int sx = (Tools.cos(startDegree) * radius) / 1000;
        int sy = (Tools.sin(startDegree) * radius) / 1000;
        // A random clip from flowerClipData is chosen every call, so the petal flickers between
        // frames. initBTFlowerData must have run first, or flowerClipData is null.
        Tools.addImage(292, x + sx, y + sy, flowerClipData[nextInt(7)], 20, (byte) 0, 9999);
    }

    void initBTFlowerData() {
        rndxy = new int[20][4];
        for (int i = 0; i < 20; i++) {
            // Each offset gets a random magnitude and a random sign. The y offset is also shifted
            // up by 10, so petals tend to spread above the anchor point.
            rndxy[i][0] = nextInt(20) * (nextInt(0, 1) != 0 ? -1 : 1);
            rndxy[i][1] = (nextInt(20) * (nextInt(0, 1) != 0 ? -1 : 1)) - 10;
        }

        // These are eight 6x5 clips laid side by side in one strip, each 6 pixels further along x.
        flowerClipData = (new byte[][]{ {
                    0, 0, 6, 5
                }, {
                    6, 0, 6, 5
                }, {
                    12, 0, 6, 5
                }, {
                    18, 0, 6, 5
                }, {
                    24, 0, 6, 5
                }, {
                    30, 0, 6, 5
                }, {
                    36, 0, 6, 5
                }, {
                    42, 0, 6, 5
                }
            });
    }

    void clearBTFlowerData() {
        // Releasing the arrays here means initBTFlowerData must run again before flowers are
        // drawn.
        rndxy = (int[][]) null;
        flowerIndexbt = 0;
    }

    private void drawResultImg(int x, int y, int type, int dl) {
        // imgInd grows by 3 per frame until index reaches 11, then stays at 33. The middle piece
        // is cut from x = 41 - imgInd with width imgInd * 2, so it widens symmetrically around x.
        // For example, index 5 gives imgInd 15: a 30 pixel middle cut from source x 26.
        int imgInd = MyGameCanvas.index < 11 ? MyGameCanvas.index * 3 : 33;
        Tools.addImage(134, x - imgInd, y, 41 - imgInd, type * 36, imgInd * 2, 36, 20, (byte) 0, dl);
        // The two 8 pixel end caps follow the opening edges. The right cap reuses the left clip,
        // drawn mirrored with transform 1.
        Tools.addImage(134, (x - 8) - imgInd, y, 0, type * 36, 8, 36, 20, (byte) 0, dl);
        Tools.addImage(134, x + imgInd, y, 0, type * 36, 8, 36, 20, (byte) 1, dl);
    }
    MyGameCanvas canvas;

    public void initFishGame(boolean isTest) {
        isSuccess = false;
        // Order matters here. initRubbish reads fishMir, so initFishData must run before it.
        initClipData_fg();
        initFishData();
        // The rubbish count must not exceed 10, because initOneRubbishData indexes fishMir, which
        // always has 10 entries.
        initRubbish(hookMaxNum / 2);
        initGrass_fg(Tools.percent(50));
        initFisher();
        initBubble();
        initFishResult();
        tureFish = isTest;
    }
    static byte flowerClipData[][];
    int flowerIndexbt;

    private void initClipData_fg() {
        roleClipData_fg = (new byte[][]{ {
                    0, 0, 75, 31
                }, {
                    0, 31, 26, 51
                }, {
                    26, 31, 30, 53
                }, {
                    56, 31, 30, 53
                }
            });
        fishClipData = (new byte[][][]{

                    {
                        {
                            0, 0, 27, 20
                        }, {
                            0, 20, 26, 20
                        }, {
                            0, 0, 27, 20
                        }, {
                            0, 40, 26, 20
                        }, {
                            27, 0, 20, 27
                        }
                    }, {
                        {
                            0, 0, 30, 17
                        }, {
                            1, 17, 29, 16
                        }, {
                            0, 0, 30, 17
                        }, {
                            1, 34, 29, 17
                        }, {
                            30, 0, 17, 30
                        }
                    }, {
                        {
                            0, 0, 49, 17
                        }, {
                            0, 17, 47, 18
                        }, {
                            0, 0, 49, 17
                        }, {
                            0, 35, 47, 17
                        }, {
                            49, 0, 17, 49
                        }
                    }, {
                        {
                            0, 0, 33, 15
                        }, {
                            0, 15, 31, 15
                        }, {
                            0, 0, 33, 15
                        }, {
                            0, 30, 31, 15
                        }, {
                            33, 0, 15, 33
                        }
                    }, {
                        {
                            0, 0, 29, 26
                        }, {
                            29, 0, 31, 26
                        }, {
                            0, 0, 29, 26
                        }, {
                            60, 0, 31, 26
                        }, {
                            0, 0, 29, 26
                        }
                    }, {
                        {
                            0, 0, 35, 20
                        }, {
                            0, 20, 35, 20
                        }, {
                            0, 0, 35, 20
                        }, {
                            0, 40, 35, 20
                        }, {
                            35, 0, 24, 33
                        }
                    }
                });
        fishIndent = (new byte[][][]{

                    {
                        {
                            0, 0, 0, 0
                        }, {
                            0, 0, 1, 0
                        }, {
                            0, 0, 0, 0
                        }, {
                            0, 0, 1, 0
                        }
                    }, {
                        {
                            0, 0, 0, 0
                        }, {
                            0, -1, 1, -1
                        }, {
                            0, 0, 0, 0
                        }, {
                            0, 0, 1, 0
                        }
                    }, {
                        {
                            0, 0, 0, 0
                        }, {
                            0, 1, 2, 1
                        }, {
                            0, 0, 0, 0
                        }, {
                            0, 0, 2, 0
                        }
                    }, {
                        {
                            0, 0, 0, 0
                        }, {
                            0, 0, 2, 0
                        }, {
                            0, 0, 0, 0
                        }, {
                            0, 0, 2, 0
                        }
                    }, {
                        {
                            0, 0, 0, 0
                        }, {
                            -2, 0, 0, 0
                        }, {
                            0, 0, 0, 0
                        }, {
                            0, 0, -2, 0
                        }
                    }, {
                        {
                            0, 0, 0, 0
                        }, {
                            0, 0, 0, 0
                        }, {
                            0, 0, 0, 0
                        }, {
                            0, 0, 0, 0
                        }
                    }
                });
        rubbishClipData_fg = (new byte[][]{ {
                    0, 1, 27, 29
                }, {
                    27, 0, 31, 30
                }, {
                    0, 30, 39, 22
                }
            });
    }

    private void clearClipData_fg() {
        // After this call, any draw that uses these clips fails until initClipData_fg runs again.
        fishClipData = (byte[][][]) null;
        fishIndent = (byte[][][]) null;
        roleClipData_fg = (byte[][]) null;
        rubbishClipData_fg = (byte[][]) null;
    }

    public void initFishData() {
        str_mg = null;
        fishMir = new byte[10];
        startPos_fg = new short[10][2];
        fishType = new byte[10];
        fishSpeed = new byte[10];
        fishIndex = new byte[10];
        fishChangeSpeed = new byte[10];
        for (int i = 0; i < 10; i++) {
            initOneFishData(i);
        }

        fishTotalPrice = 0;
    }

    public void initOneFishData(int i) {
        fishMir[i] = setFishMir(i);
        // Fish start off screen, at 315 on the right or -75 on the left. Mirrored fish (1) start
        // on the left and move right, since setFishGameMotionValue adds speed when mirrored.
        startPos_fg[i][0] = (short) (fishMir[i] != 1 ? 315 : -75);
        // Each fish has its own lane, 18 pixels apart, starting at 140. For example, fish 9 swims
        // at y = 302.
        startPos_fg[i][1] = (short) (140 + (i * 18));
        fishType[i] = setFishType(i);
        fishSpeed[i] = setFishSpeed(fishType[i]);
        fishIndex[i] = 0;
        fishChangeSpeed[i] = setFishChangeSpeed(fishType[i]);
    }

    private byte setFishMir(int i) {
        byte num = 0;
        // This counts the other fish facing direction 0. More than 7 forces this fish to 1, and
        // fewer than 3 forces it to 0, which keeps both sides populated. During initFishData,
        // entries not yet set are still 0 and are counted too.
        for (int j = 0; j < fishMir.length; j++) {
            if (i != j && fishMir[j] == 0) {
                num++;
            }
        }

        if (num > 7) {
            return 1;
        }

        if (num < 3) {
            return 0;
        } else {
            return (byte) nextInt(1);
        }
    }

    private byte setFishType(int i) {
        // Only the last lane (i = 9) may roll the higher types, up to 5. The other lanes are
        // capped at 3. Both caps are further limited by fishLevel.
        return (byte) nextInt(
                i > 8 ? Math.min(5, fishLevel) : Math.min(3, fishLevel));
    }

    private byte setFishSpeed(int type) {
        byte motion[] = null;
        switch (type) {
            case 0:
                motion = (new byte[]{
                            0, 2, 2, 2, 2, 2, 3, 3
                        });
                break;

            case 1:
                motion = (new byte[]{
                            0, 2, 2, 2, 3, 3, 3, 3
                        });
                break;

            case 2:
                motion = (new byte[]{
                            0, 4, 4, 5, 5, 6, 6, 6
                        });
                break;

            case 3:
                motion = (new byte[]{
                            0, 3, 3, 4, 4, 4, 5, 5
                        });
                break;

            case 4:
            case 5:
                motion = (new byte[]{
                            0, 0, 1, 1, 1, 1, 1, 2
                        });
                break;
        }
        // A 0 entry means the fish pauses. setFishGameMotionValue emits a bubble only when the
        // rerolled speed is 0.
        return motion[nextInt(motion.length - 1)];
    }

    private byte setFishChangeSpeed(int type) {
        switch (type) {
            case 0:
                return 3;

            case 1:
                return 2;

            case 2:
                return 5;

            case 3:
                return 4;

            case 4:
            case 5:
                return 7;
        }
        // Any type outside 0..5 falls back to the type 0 interval.
        return 3;
    }

    private void clearFishData() {
        fishMir = null;
        startPos_fg = (short[][]) null;
        fishType = null;
        fishSpeed = null;
        fishIndex = null;
        fishChangeSpeed = null;
    }

    public void initRubbish(int num) {
        rubMir = new byte[num];
        rubPos_fg = new short[num][2];
        rubType = new byte[num];
        rubSpeed = new byte[num];
        rubIndex = new byte[num];
        for (int j = 0; j < num; j++) {
            initOneRubbishData(j);
        }

    }

    public void initOneRubbishData(int i) {
        rubMir[i] = (byte) nextInt(1);
        // The start side is taken from the fish in the same slot, not from rubMir.
        rubPos_fg[i][0] = (short) (fishMir[i] != 1 ? 315 : -75);
        rubPos_fg[i][1] = (short) nextInt(160, 300);
        rubType[i] = (byte) nextInt(2);
        rubSpeed[i] = (byte) nextInt(3, 5);
        rubIndex[i] = 0;
    }

    private void clearRubbish_fg() {
        rubMir = null;
        rubPos_fg = (short[][]) null;
        rubType = null;
        rubSpeed = null;
        rubIndex = null;
    }

    private void initGrass_fg(boolean isSea) {
        int grassNum = nextInt(1, 2);
        foreGrassPos = new short[grassNum][2];
        foreGrassType = new byte[grassNum];
        foreGrassInd = new byte[grassNum];
        for (int j = 0; j < grassNum; j++) {
            // The 240 pixel width is split into grassNum equal slots, and each item is jittered
            // within the first half of its slot. For example, with 2 items the slots are 120 wide
            // and the jitter is nextInt(60).
            foreGrassPos[j][0] = (short) (((240 / grassNum) * j) + nextInt(120 / grassNum));
            foreGrassPos[j][1] = (short) (286 + nextInt(20));
            foreGrassType[j] = (byte) (isSea ? 0 : 2);
            foreGrassInd[j] = (byte) nextInt(9);
        }

        grassNum = nextInt(1, 3);
        backGrassPos = new short[grassNum][2];
        backGrassType = new byte[grassNum];
        backGrassInd = new byte[grassNum];
        for (int k = 0; k < grassNum; k++) {
            backGrassPos[k][0] = (short) (((240 / grassNum) * k) + nextInt(120 / grassNum));
            backGrassPos[k][1] = (short) (260 + nextInt(10));
            backGrassType[k] = (byte) (isSea ? 1 : nextInt(3, 4));
            backGrassInd[k] = (byte) nextInt(9);
        }

        initCoralorShell(isSea);
    }

    private void initCoralorShell(boolean isSea) {
        if (isSea) {
            // Each decoration appears only when its roll exceeds 50. Otherwise its array stays as
            // before, and drawing code must allow for null.
            if (nextInt(100) > 50) {
                foreCoralPos = new short[3];
                foreCoralPos[0] = (short) nextInt(240);
                foreCoralPos[1] = (short) (294 + nextInt(10));
                foreCoralPos[2] = (short) nextInt(1);
            }
            if (nextInt(100) > 50) {
                backCoralPos = new short[2];
                backCoralPos[0] = (short) nextInt(240);
                backCoralPos[1] = (short) (268 + nextInt(10));
            }
        } else if (nextInt(100) > 50) {
            shellPos = new short[2];
            shellPos[0] = (short) nextInt(240);
            shellPos[1] = (short) (294 + nextInt(10));
        }
    }

    private void clearGrass_fg() {
        foreGrassPos = (short[][]) null;
        backGrassPos = (short[][]) null;
        foreGrassType = null;
        backGrassType = null;
        foreCoralPos = null;
        backCoralPos = null;
        shellPos = null;
    }

    private void initBox_fg(boolean haveBox) {
        if (!haveBox) {
            return;
        } else {
            boxPos = new short[2];
            boxPos[0] = (short) nextInt(0, 210);
            boxPos[1] = (short) (282 + nextInt(22));
            return;
        }
    }

    private void clearBox_fg() {
        boxPos = null;
    }

    public void initFisher() {
        fx = 0;
        fishSt = 0;
        fisherDir = 1;
        cx = (short) nextInt(240);
        isThunder = false;
        isFish = false;
        fishLine = 0;
    }
    static byte fishLevel = Byte.valueOf(String.valueOf(1)).byteValue();
    static byte hookMaxNum = Byte.valueOf(String.valueOf(4)).byteValue();
    static short hookMaxWeight = Short.valueOf(String.valueOf(30)).shortValue();
    static byte speed_lr = Byte.valueOf(String.valueOf(2)).byteValue();
    static byte speed_ud = Byte.valueOf(String.valueOf(2)).byteValue();
    static short fishTime = Short.valueOf(String.valueOf(350)).shortValue();
    static byte timeReduce = Byte.valueOf(String.valueOf(60)).byteValue();
    byte fishIndent[][][];
    byte roleClipData_fg[][];
    byte rubbishClipData_fg[][];
    static boolean tureFish = false;
    byte fishMir[];
    short startPos_fg[][];
    byte fishType[];
    byte fishSpeed[];
    byte fishIndex[];
    byte fishChangeSpeed[];
    byte rubMir[];
    short rubPos_fg[][];
    byte rubType[];
    byte rubSpeed[];
    byte rubIndex[];
    short foreGrassPos[][];
    short backGrassPos[][];
    byte foreGrassType[];
    byte backGrassType[];
    byte foreGrassInd[];
    byte backGrassInd[];
    short foreCoralPos[];
    short backCoralPos[];
    short shellPos[];
    short boxPos[];
    static short fx = 0;
    byte fishSt;
    byte fisherDir;
    short cx;
    public static Vector bubbleV;
    static byte bubbleClipData[][];
    static byte bubbleIndent[][];
    public Vector fishResultV;
    byte fishResult[];
    byte fishExtraResult[];
    Vector extraNumV;
    byte count;
    boolean isThunder;
    byte thunderInd;
    int tempTime;
    int f;
    int d;
    int s;
    static short fishLine;
    boolean isFish;
    static short fishTotalPrice;
    byte memoryNum[];
    byte numInd;
    byte mgIndex;

    public static void initBubble() {
        bubbleV = new Vector();
        bubbleClipData = (new byte[][]{ {
                    4, 7, 3, 3
                }, {
                    8, 6, 4, 4
                }, {
                    7, 0, 5, 5
                }, {
                    0, 0, 7, 7
                }
            });
        bubbleIndent = (new byte[][]{ {
                    4, -4, 23, -4
                }, {
                    4, -4, 28, -4
                }, {
                    4, -4, 45, -4
                }, {
                    4, -4, 29, -4
                }, {
                    13, -10, 14, -10
                }, {
                    3, -6, 29, -6
                }
            });
    }

    public static void drawBubble(int dl) {

        for (int j = 0; j < bubbleV.size(); j++) {
            int temp[] = (int[]) (int[]) bubbleV.elementAt(j);
            // The bubble grows one clip size every 20 frames, clamped to the 4 clips in
            // bubbleClipData.
            int k = Math.min(temp[2] / 20, 3);
            Tools.addImage(116, temp[0] + GameMap.setOffX, temp[1] + (GameMap.setOffY + 0), bubbleClipData[k], 20, (byte) 0, dl);
            temp[2]++;
            temp[1]--;
            // The bubble rises exactly 1 pixel per frame and is removed only on equality with 110.
            // It must therefore be added below y = 110, or it is never removed.
            if (temp[1] == 110) {
                bubbleV.removeElementAt(j);
                // This steps back so the element shifted into slot j is not skipped.
                j--;
            }
        }
    }

    public static void AddBubbleList(int x, int y) {
        bubbleV.addElement(new int[]{x, y, 0});
    }

    public void clearBubbleV() {
        bubbleV = null;
        bubbleClipData = (byte[][]) null;
        bubbleIndent = (byte[][]) null;
    }

    public void initFishResult() {
        fishResultV = new Vector();
        fishResult = new byte[10];
        fishExtraResult = new byte[6];
        extraNumV = new Vector();
    }

    public void drawHookedFish(int dl) {

        for (int j = 0; j < fishResultV.size(); j++) {
            int temp[] = (int[]) (int[]) fishResultV.elementAt(j);
            // Entry layout is {x, y, type, isMir}. Types 0..5 are fish, 6..8 are rubbish (index
            // type - 6), and 9 is the box. Positions are relative to the hook, so they follow fx
            // and fishLine.
            if (temp[2] >= 0 && temp[2] < 6) {
                Tools.addImage(getFishImg(temp[2]), (temp[0] + (GameMap.setOffX + 0)) + fx + 30, temp[1] + (GameMap.setOffY + 0) + 69 + fishLine, fishClipData[temp[2]][4], 20, temp[3] != 0 ? (byte) 1 : 0, dl);
            } else if (temp[2] >= 6 && temp[2] < 9) {
                Tools.addImage(129, (temp[0] + (GameMap.setOffX + 0)) + fx + 30, temp[1] + (GameMap.setOffY + 0) + 69 + fishLine, rubbishClipData_fg[temp[2] - 6], 20, (byte) 0, dl);
            } else if (temp[2] == 9) {
                Tools.addImage(115, (temp[0] + (GameMap.setOffX + 0)) + fx + 30, temp[1] + (GameMap.setOffY + 0) + 69 + fishLine, 0, 0, 26, 25, 20, (byte) 0, dl);
            }
        }
    }

    public void AddFishResult(int x, int y, int type, int isMir) {
        fishResultV.addElement(new int[]{x, y, type, isMir});
    }

    private void drawExtraNum() {
        for (int i = 0; i < extraNumV.size(); i++) {
            int temp[] = (int[]) (int[]) extraNumV.elementAt(i);
            Tools.addImage(22, (temp[0] + (GameMap.setOffX + 0)) - 16, (temp[1] + (GameMap.setOffY + 0)) - temp[3], 160, 0, 16, 21, 36, (byte) 0, 999);
            Tools.drawnum(temp[2], 22, 0, temp[0] + (GameMap.setOffX + 0), (temp[1] + (GameMap.setOffY + 0)) - temp[3], 16, 21, 0, 3, 999);
            temp[3]++;
            // The number floats up 1 pixel per frame and disappears after 20 frames. Entry layout
            // is {x, y, num, rise}.
            if (temp[3] == 20) {
                extraNumV.removeElementAt(i);
                i--;
            }
        }

    }

    public void addExtraNum(int x, int y, int num) {
        extraNumV.addElement(new int[]{x, y, num, 0});
    }

    public void clearFishResult() {
        fishResultV = null;
        fishResult = null;
        fishExtraResult = null;
        extraNumV = null;
    }

    private static short getFishImg(int fishType) {
        switch (fishType) {
            case 0:
                return 119;

            case 1:
                return 120;

            case 2:
                return 121;

            case 3:
                return 122;

            case 4:
                return 123;

            case 5:
                return 124;
        }
        return 0;
    }

    public short countAllWeight() {
        int num = 0;
        byte fishWeight[] = (new byte[]{
                    1, 2, 3, 4, 5, 6, 7, 8, 9, 10
                });
        for (int j = 0; j < fishResult.length; j++) {
            // Slot j weighs j + 1 units. For example, 2 catches in slot 3 add 8. The cast on
            // return truncates anything above the short range.
            num += fishResult[j] * fishWeight[j];
        }

        return (short) num;
    }
    String str_mg;
    boolean onfocus;
    short drugPos[][];
    boolean isAuto_mg;
    boolean isTimeOut;
    byte showNum_mg;
    public static boolean isSuccess;
    byte showTime_mg;
    short totalTime;

    void Ai_cloud() {
        if (isThunder) {
            return;
        }
        // The cloud chases the point 16 pixels right of the fisher at 1 pixel per frame. Thunder
        // triggers only after 30 consecutive frames aligned there, because any movement resets
        // count.
        if (cx == fx + 16) {
            if (++count == 30) {
                count = 0;
                isThunder = true;
            }
            return;
        } else {
            if (cx > fx + 16) {
                cx--;
            } else if (cx < fx + 16) {
                cx++;
            }
            count = 0;
            return;
        }
    }

    private void setFishGameMotionValue(int i, int dl, boolean isMir) {
        startPos_fg[i][0] += (isMir ? 1 : -1) * fishSpeed[i];

        // The animation frame advances every 5 game ticks and cycles through 4 frames. Each full
        // cycle uses up one fishChangeSpeed step, and when that goes negative the speed and
        // interval are rerolled.
        if (MyGameCanvas.gameTime % 5 == 0) {
            if (++fishIndex[i] == 4) {
                fishIndex[i] = 0;
                if (--fishChangeSpeed[i] < 0) {
                    byte type = fishType[i];
                    fishChangeSpeed[i] = setFishChangeSpeed(type);
                    fishSpeed[i] = setFishSpeed(type);
                    if (fishSpeed[i] == 0) {
                        AddBubbleList(startPos_fg[i][0] + getBubbleIndentX(type, isMir), startPos_fg[i][1] + getBubbleIndentY(type, isMir));
                    }
                }
            }
        }
    }

    private short getBubbleIndentX(int type, boolean isMir) {
        // Each bubbleIndent row is {x, y, mirroredX, mirroredY} for one fish type.
        return (short) bubbleIndent[type][isMir ? 2 : 0];
    }

    private short getBubbleIndentY(int type, boolean isMir) {
        return (short) bubbleIndent[type][isMir ? 3 : 1];
    }

    private short getGrassImg(int grassType) {
        switch (grassType) {
            case 0:
                return 130;

            case 1:
                return 131;

            case 2:
                return 125;

            case 3:
                return 126;

            case 4:
                return 127;
        }
        return 0;
    }

    public void drawFishGame(int x, int y, int dl) {

        drawFishGameBG(x, y, dl);
        drawFishGameFG(x, y, dl);
        drawFishSwim(x, y, dl);
        drawCoralorShell(x, y, dl);
        // These fixed layer offsets keep bubbles below the line and the line below the hooked
        // catch.
        drawBubble(dl + 320);
        drawFishLine(x, y, dl + 330);
        drawHookedFish(dl + 340);
        drawExtraNum();
    }

    public void drawFishGameBG(int x, int y, int dl) {
        Tools.addImage(113, x, y, 20, (byte) 0, dl);
        Tools.addImage(114, x, y + 320, 36, (byte) 0, dl);
        Tools.addImage(114, x + 60, y + 320, 36, (byte) 0, dl);
        Tools.addImage(114, x + 120, y + 320, 36, (byte) 0, dl);
        Tools.addImage(114, x + 180, y + 320, 36, (byte) 0, dl);
    }

    private void drawFishGameFG(int x, int y, int dl) {
        drawFisher(x + fx, y, dl);
        drawFishCloud(x + cx, y, dl);
        drawFishMark(x + 5, y + 5, dl);

        // Each phase lasts 5 frames across a 25 frame cycle, so the strip shifts 16 pixels at a
        // time, up to 64, one tile width.
        byte motion[] =
                {
                    0, 0, 0, 0, 0, 1, 1, 1, 1, 1,
                    2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4
                };

        // Five 64 pixel tiles starting at -64 cover the 240 pixel width even at the maximum 64
        // pixel shift.
        for (int k = 0; k < 5; k++) {
            Tools.addImage(132, (x + (k * 64)) - 64 + (motion[MyGameCanvas.gameTime % motion.length] * 16), y + 106, 20, (byte) 0, dl);
        }

        // The bar shows the remaining frames. index is advanced here, so drawing this layer is
        // what makes the timer run.
        canvas.drawExpLine(x + 43, (y + 320) - 13, fishTime - MyGameCanvas.index, fishTime, dl);
        MyGameCanvas.index++;
        if (MyGameCanvas.index >= fishTime) {
            str_mg = "时间耗尽";
            // During thunder, the timeout waits until thunderInd passes 3, so the strike animation
            // can finish first.
            if (isThunder) {
                if (thunderInd > 3) {
                    fishTimeout();
                }
            } else {
                fishTimeout();
            }
        }
    }

}
