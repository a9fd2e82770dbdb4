import java.util.Vector;

public final class GameEngine {
    MyGameCanvas canvas;
    public static GameEngine me;
    int[] type;
    static byte hookMaxNum = 4;
    static short hookMaxWeight = 30;
    static byte speed_lr = 2;
    static byte speed_ud = 2;
    static short fishTime = 350;
    static byte timeReduce = 60;
    static boolean tureFish = false;
    static byte[][][] fishClipData;
    byte[][][] fishIndent;
    byte[][] roleClipData_fg;
    byte[][] rubbishClipData_fg;
    byte[] fishMir;
    short[][] startPos_fg;
    byte[] fishType;
    byte[] fishIndex;
    byte[] rubMir;
    short[][] rubPos_fg;
    byte[] rubType;
    byte[] rubSpeed;
    byte[] rubIndex;
    short[][] foreGrassPos;
    short[][] backGrassPos;
    byte[] foreGrassType;
    byte[] backGrassType;
    byte[] foreGrassInd;
    byte[] backGrassInd;
    short[] foreCoralPos;
    short[] backCoralPos;
    short[] shellPos;
    short[] boxPos;
    static short fx;
    byte fishSt;
    byte fisherDir;
    public Vector fishResultV;
    byte[] fishResult;
    byte[] fishExtraResult;
    byte count;
    boolean isThunder;
    byte thunderInd;
    int f;
    int d;
    int s;
    static short fishLine;
    boolean isFish;
    static short fishTotalPrice;
    String str_mg;
    public static boolean isSuccess = false;

    public void drawFishMark(int x, int y, int dl) {
        Tools.addImage(115, x, y, 26, 0, 13, 25, 20, (byte) 0, dl);
        drawNum_mixg(x + 20 + Tools.getSeat(countAllWeight()) * 10, y + 11, countAllWeight(), hookMaxWeight, dl);
        drawNum_mixg(x + 20 + Tools.getSeat(fishResultV.size()) * 10, y + 24, fishResultV.size(), (int) hookMaxNum, dl);
    }

    private void drawFisher(int x, int y, int dl) {
        Tools.addImage(128, x, y + 114, this.roleClipData_fg[0], 36, (byte) 0, dl);
        if (!this.isThunder) {
            Tools.addImage(128, x + 30, (y + 114) - 14, this.roleClipData_fg[1], 36, (byte) 0, dl);
        } else {
            Tools.addImage(128, x + 28, (y + 114) - 14, this.roleClipData_fg[MyGameCanvas.gameTime % 2 == 0 ? (byte) 2 : (byte) 3], 36, (byte) 0, dl);
            if (this.thunderInd == 5) {
                // thunder uses up part of the remaining fishing time, capped at the limit
                MyGameCanvas.index = Math.min((int) fishTime, MyGameCanvas.index + ((fishTime * ((int) timeReduce)) / 100));
            }
            this.thunderInd = (byte) (this.thunderInd + 1);
            // A thunder lasts 10 drawn frames and then the fisher returns to normal.
            if (this.thunderInd == 10) {
                this.thunderInd = (byte) 0;
                this.isThunder = false;
            }
        }
    }

    private void drawFishCloud(int x, int y, int dl) {
        if (!this.isThunder) {
            Tools.addImage(117, x, y + 35, 0, 0, 62, 32, 36, (byte) 0, dl);
            if (this.count > 0) {
                // The source x of the countdown digit moves every 10 ticks of count. For example,
                // count 30 to 21 uses x 24, and count 10 to 1 uses x 72.
                Tools.addImage(23, x + 21, ((y + 35) - 16) + 13, ((30 - this.count) / 10 + 1) * 24, 0, 24, 32, 36, (byte) 0, dl);
            }
        } else {
            Tools.addImage(117, x, y + 35, 0, MyGameCanvas.gameTime % 2 == 0 ? 0 : 32, 62, 32, 36, (byte) 0, dl);
            Tools.addImage(117, x + 20, y + 20, MyGameCanvas.gameTime % 2 == 0 ? 62 : 76, 0, 14, 75, 20, (byte) 0, dl);
            Tools.addImage(117, x + 34, y + 20, MyGameCanvas.gameTime % 2 == 0 ? 62 : 76, 0, 14, 75, 20, (byte) 0, dl);
            // The flash overlay shows only on thunder frames 1 to 3.
            if (this.thunderInd > 0 && this.thunderInd <= 3) {
                Tools.addImage(23, x + 21, ((y + 35) - 16) + 13, 0, 0, 24, 32, 36, (byte) 0, dl);
            }
        }
        Ai_cloud();
    }

    private void drawFishSwim(int x, int y, int dl) {
        drawBackGrass(x, y, dl);
        for (int i = 0; i < 10; i++) {
            byte type = this.fishType[i];
            setFishGameMotionValue(i, dl, this.fishMir[i] == 1);
            byte curIndex = this.fishIndex[i];
            Tools.addImage(getFishImg(type), x + this.startPos_fg[i][0] + this.fishIndent[type][curIndex][this.fishMir[i] == 1 ? (byte) 2 : 0], (y + this.startPos_fg[i][1]) + this.fishIndent[type][curIndex][this.fishMir[i] == 1 ? (byte) 3 : 1], fishClipData[type][this.fishIndex[i]], 36, this.fishMir[i] == 1 ? (byte) 1 : (byte) 0, this.startPos_fg[i][1] + dl);
            // Mirrored fish swim right and respawn at x >= 395. Others swim left and respawn at x
            // <= -75.
            if (this.fishMir[i] == 1) {
                if (this.startPos_fg[i][0] >= 395) {
                    initOneFishData(i);
                }
            } else if (this.startPos_fg[i][0] <= -75) {
                initOneFishData(i);
            }
        }
        drawRubbish_fg(x, y, dl);
        drawForeGrass(x, y, dl);
    }

    private void drawRubbish_fg(int x, int y, int dl) {
        for (int i = 0; i < this.rubIndex.length; i++) {
            // rubMir decides the direction, +1 or -1, and rubSpeed is pixels per frame. The
            // respawn bounds match the fish.
            this.rubPos_fg[i][0] = (short) (this.rubPos_fg[i][0] + ((this.rubMir[i] == 1 ? 1 : -1) * this.rubSpeed[i]));
            Tools.addImage(129, x + this.rubPos_fg[i][0], y + this.rubPos_fg[i][1], this.rubbishClipData_fg[this.rubType[i]], 36, this.rubMir[i] == 1 ? (byte) 1 : 0, this.rubPos_fg[i][1] + dl);
            if (this.rubMir[i] == 1) {
                if (this.rubPos_fg[i][0] >= 395) {
                    initOneRubbishData(i);
                }
            } else if (this.rubPos_fg[i][0] <= -75) {
                initOneRubbishData(i);
            }
        }
    }

    private void drawBackGrass(int x, int y, int dl) {
        for (int i = 0; i < this.backGrassType.length; i++) {
            changeImage(getGrassImg(this.backGrassType[i]), x + this.backGrassPos[i][0], y + this.backGrassPos[i][1], this.backGrassInd[i], dl);
            // Grass i advances one frame every 2 + 2i game ticks, so later tufts sway more slowly.
            if (MyGameCanvas.gameTime % (2 + (i * 2)) == 0) {
                byte ind = this.backGrassInd[i];
                this.backGrassInd[i] = (byte) (ind + 1);
                // The test uses the value before the increment, so the index runs 0..10 and then
                // returns to 0.
                if (ind > 9) {
                    this.backGrassInd[i] = 0;
                }
            }
        }
    }

    private void drawForeGrass(int x, int y, int dl) {
        for (int i = 0; i < this.foreGrassType.length; i++) {
            changeImage(getGrassImg(this.foreGrassType[i]), x + this.foreGrassPos[i][0], y + this.foreGrassPos[i][1], this.foreGrassInd[i], this.foreGrassPos[i][1] + dl);
            if (MyGameCanvas.gameTime % (2 + (i * 2)) == 0) {
                byte ind = this.foreGrassInd[i];
                this.foreGrassInd[i] = (byte) (ind + 1);
                if (ind > 9) {
                    this.foreGrassInd[i] = 0;
                    // When the sway cycle wraps, a bubble may appear from a random point on the
                    // tuft.
                    if (nextInt(100) > 70) {
                        boolean isSea = this.foreGrassType[i] == 0;
                        int grassBubbleX = getGrassBubbleX(isSea);
                        AddBubbleList((this.foreGrassPos[i][0] + grassBubbleX) - 4, this.foreGrassPos[i][1] - getGrassBubbleY(grassBubbleX, isSea));
                    }
                }
            }
        }
    }

    private int getGrassBubbleX(boolean sea) {
        return nextInt(sea ? 42 : 25);
    }

    private int getGrassBubbleY(int x, boolean sea) {
        if (sea) {
            return nextInt(109);
        }
        // For non-sea grass, points at x >= 22 get a lower height range (0..36) than points left
        // of 22 (37..114).
        if (x >= 22) {
            return nextInt(37);
        }
        return nextInt(78) + 37;
    }

    // draws the image in 2-pixel rows shifted sideways by a sine wave so it sways
    public void changeImage(short img, int x, int y, int tempTime, int dl) {
        int width = this.canvas.getImgWidth(img);
        int height = this.canvas.getImgHeight(img) - 4;
        // Strips are taken top-down. getchangeD gives the largest shift to the top rows.
        for (int i = 0; i < height / 2; i++) {
            this.d = getchangeD(i, height / 2);
            Tools.addImage(img, (x - 4) + ((Tools.sineTimes256((i * this.f) + (tempTime * this.s)) * this.d) >> 16), (y - height) + (i * 2), (width >>> 1) - (width / 2), i * 2, width, 2, 20, (byte) 0, dl);
        }
        Tools.addImage(img, x - 4, y - 2, 0, height, width, 4, 20, (byte) 0, dl);
    }

    /**
     * This returns the sway amplitude for strip i of len. For len 20: i 0..5 gives 3, 6..10 gives
     * 2, 11..15 gives 1, and 16..19 gives 0.
     */
    private int getchangeD(int i, int len) {
        if (i > ((len / 4) * 3)) {
            return 0;
        }
        if (i > len / 2) {
            return 1;
        }
        if (i > len / 4) {
            return 2;
        }
        return 3;
    }

    private void drawCoralorShell(int x, int y, int dl) {
        if (this.shellPos != null) {
            Tools.addImage(115, x + this.shellPos[0], y + this.shellPos[1], 0, 25, 23, 15, 36, (byte) 0, dl);
            if (MyGameCanvas.gameTime % 100 > 85 && nextInt(100) > 85) {
                AddBubbleList(this.shellPos[0] + nextInt(23), this.shellPos[1] - nextInt(15));
            }
        }
        if (this.backCoralPos != null) {
            Tools.addImage(118, x + this.backCoralPos[0], y + this.backCoralPos[1], 45, 0, 21, 26, 36, (byte) 0, dl);
        }
        if (this.foreCoralPos != null) {
            Tools.addImage(118, x + this.foreCoralPos[0], y + this.foreCoralPos[1], this.foreCoralPos[2] == 0 ? 0 : 26, 0, this.foreCoralPos[2] == 0 ? 26 : 19, this.foreCoralPos[2] == 0 ? 34 : 31, 36, (byte) 0, this.foreCoralPos[1] + dl);
            if (MyGameCanvas.gameTime % 100 > 85 && nextInt(100) > 75) {
                AddBubbleList(this.foreCoralPos[0] + nextInt(19), this.foreCoralPos[1] - nextInt(31));
            }
        }
    }

    private void drawFishLine(int x, int y, int dl) {
        Tools.addRect((byte) 1, (x + 30) + fx, y + 49, 1, 20 + fishLine, true, 20, 16777215, dl);
        Tools.addImage(115, ((x + 30) + fx) - 1, (y + 69) + fishLine, 23, 25, 6, 13, 20, (byte) 0, dl);
    }

    public void runFishGame() {
        // The fisher moves only while a direction key is held (fishSt == 1). fx stays within
        // -30..195.
        if (this.fishSt == 1) {
            if (this.fisherDir == 1) {
                fx = (short) (fx + speed_lr);
                fx = (short) Math.min(240 - 45, (int) fx);
            } else if (this.fisherDir == 3) {
                fx = (short) (fx - speed_lr);
                fx = (short) Math.max(-30, (int) fx);
            }
        }
        // While isFish is set the line lowers, otherwise it reels in. The length stays within
        // 0..220.
        if (this.isFish) {
            fishLine = (short) (fishLine + speed_ud);
            fishLine = (short) Math.min(220, (int) fishLine);
        } else {
            fishLine = (short) (fishLine - speed_ud);
            fishLine = (short) Math.max(0, (int) fishLine);
        }
        // Hit testing runs before banking so a catch made on the last upward step is counted in
        // the same frame.
        fishOk();
        fishSuccess();
    }

    public void fishOk() {
        // Catches happen only while the line is not being lowered, which is on the way up or at
        // rest. canFishing() is checked once per frame, so several overlaps in that frame can all
        // be added even if they pass a cap.
        if (!this.isFish && canFishing()) {
            // This is the same hook origin that drawFishLine draws at x + 30 + fx and y + 69 +
            // fishLine, with a 6x13 hit box.
            short hookX = (short) (30 + fx);
            short hookY = (short) (69 + fishLine);
            for (int i = 0; i < this.startPos_fg.length; i++) {
                short w = (short) fishClipData[this.fishType[i]][0][2];
                short h = (short) fishClipData[this.fishType[i]][0][3];
                short fishX = this.startPos_fg[i][0];
                // Fish positions are bottom-anchored, so the top of the hit box is y - h. Only the
                // clip of frame 0 sets the box size.
                short fishY = (short) (this.startPos_fg[i][1] - h);
                if (Tools.hit(hookX, hookY, 6, 13, fishX, fishY, w, h)) {
                    AddFishResult(setUpFishX(i), nextInt(11), this.fishType[i], this.fishMir[i] == 1 ? 1 : 0);
                    // The caught fish is respawned immediately so it cannot be hit again on the
                    // next frame.
                    initOneFishData(i);
                }
            }
            for (int i = 0; i < this.rubPos_fg.length; i++) {
                short w = (short) this.rubbishClipData_fg[this.rubType[i]][2];
                short h = (short) this.rubbishClipData_fg[this.rubType[i]][3];
                short rubX = this.rubPos_fg[i][0];
                short rubY = (short) (this.rubPos_fg[i][1] - h);
                if (Tools.hit(hookX, hookY, 6, 13, rubX, rubY, w, h)) {
                    AddFishResult(-17, nextInt(11), 6 + this.rubType[i], 0);
                    initOneRubbishData(i);
                }
            }
            if (this.boxPos != null && Tools.hit(hookX, hookY, 6, 13, this.boxPos[0], this.boxPos[1] - 25, 26, 25)) {
                AddFishResult(-13, nextInt(11), 9, 0);
                for (int i = 0; i < nextInt(4, 7); i++) {
                    AddBubbleList(this.boxPos[0] + nextInt(26), this.boxPos[1] - nextInt(10, 18));
                }
                // Clearing boxPos makes the box catchable once per game, and drawing and hits skip
                // it from then on.
                this.boxPos = null;
            }
        }
    }

    /**
     * A new catch is refused when the hook already holds hookMaxNum items, or when the held items
     * plus countAllWeight() reach hookMaxWeight.
     */
    private boolean canFishing() {
        if (this.fishResultV.size() >= hookMaxNum) {
            return false;
        }
        byte[] kgtmp = new byte[10];
        for (int i = 0; i < this.fishResultV.size(); i++) {
            int[] temp = (int[]) this.fishResultV.elementAt(i);
            // Result type temp[2] must lie in 0..9. Fish use 0..5, rubbish uses 6 + rubType, and
            // the box uses 9.
            kgtmp[temp[2]]++;
        }
        // An item of type t weighs t + 1. For example, two type-2 fish and the box give 3 + 3 + 10
        // = 16.
        byte[] fishWeight = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        int num = 0;
        for (int i = 0; i < kgtmp.length; i++) {
            num += kgtmp[i] * fishWeight[i];
        }
        if (num + countAllWeight() >= hookMaxWeight) {
            return false;
        }
        return true;
    }

    /**
     * The returned x offset places the hooked fish on the hook. It is a per-type, per-direction
     * indent plus a small random jitter.
     */
    public int setUpFishX(int i) {
        int indent;
        byte type = this.fishType[i];
        boolean isMir = this.fishMir[i] == 1;
        switch (type) {
            case 0:
                indent = isMir ? -16 : -4;
                break;
            case 1:
                indent = isMir ? -13 : -4;
                break;
            case 2:
                indent = isMir ? -12 : -4;
                break;
            case 3:
                indent = isMir ? -11 : -4;
                break;
            case 4:
                indent = isMir ? -15 : -14;
                break;
            case 5:
                indent = isMir ? -12 : -12;
                break;
            default:
                indent = 0;
                break;
        }
        return nextInt(6) - 1 + indent;
    }

    private void fishSuccess() {
        byte multiple;
        // Results are banked only once the line is fully reeled in (fishLine == 0) and the fire
        // key is not held.
        if (!this.isFish && fishLine == 0) {
            if (checkHookSameFish()) {
                short fishIndex_fg = (short) (((int[]) this.fishResultV.elementAt(0))[2]);
                byte size = (byte) this.fishResultV.size();
                // The bonus multiple depends on how many identical fish are on the hook. Two to
                // four fish give 2. Sizes above four only occur if hookMaxNum is raised above its
                // default of 4.
                switch (size) {
                    case 5:
                        multiple = 3;
                        break;
                    case 6:
                        multiple = 4;
                        break;
                    case 7:
                        multiple = 6;
                        break;
                    case 8:
                        multiple = 8;
                        break;
                    default:
                        multiple = 2;
                        break;
                }
                addExtraNum((short) (30 + fx), 82, multiple);
                // Adding size * (multiple - 1) on top of the per-fish counts makes the final count
                // size * multiple. For example, three identical fish give an extra 3, so 6 are
                // counted. Five give an extra 10, so 15 are counted.
                this.fishExtraResult[fishIndex_fg] = (byte) (this.fishExtraResult[fishIndex_fg] + (this.fishResultV.size() * (multiple - 1)));
            }
            for (int i = 0; i < this.fishResultV.size(); i++) {
                int[] temp = (int[]) this.fishResultV.elementAt(i);
                this.fishResult[temp[2]]++;
            }
            // The hook is emptied every time it reaches the top, so each result is counted exactly
            // once.
            this.fishResultV.removeAllElements();
            // The end of the game is checked only when the hook is at the top, so a running catch
            // is never cut off.
            if (checkTimeout_fg()) {
                fishTimeout();
            }
        }
    }

    private boolean checkHookSameFish() {
        // A single item, or an empty hook, never counts as a same-fish catch.
        if (this.fishResultV.size() <= 1) {
            return false;
        }
        int first = ((int[]) this.fishResultV.elementAt(0))[2];
        for (int i = 1; i < this.fishResultV.size(); i++) {
            if (first != ((int[]) this.fishResultV.elementAt(i))[2]) {
                return false;
            }
        }
        // Rubbish (6..8) and the box (9) never earn the same-catch bonus.
        if (first >= 6) {
            return false;
        }
        return true;
    }

    /**
     * str_mg receives the reason text that drawFishGameOver shows.
     */
    public boolean checkTimeout_fg() {
        if (MyGameCanvas.index >= fishTime) {
            this.str_mg = "时间耗尽";
            return true;
        }
        if (countAllWeight() >= hookMaxWeight) {
            this.str_mg = "重量达到上限";
            return true;
        }
        return false;
    }

    public void fishTimeout() {
        MyGameCanvas.setST((byte) 53);
    }

    /**
     * Keys -5 and 53 lower the line, but only if another catch is still allowed. Keys -4 and 54
     * move right, and keys -3 and 52 move left.
     */
    public void fishCtrl(int key) {
        switch (key) {
            case -5:
            case 53:
                this.isFish = canFishing();
                return;
            case -4:
            case 54:
                this.fishSt = (byte) 1;
                this.fisherDir = (byte) 1;
                return;
            case -3:
            case 52:
                this.fishSt = (byte) 1;
                this.fisherDir = (byte) 3;
                return;
            default:
                return;
        }
    }

    /**
     * Releasing any key other than fire stops horizontal movement.
     */
    public void fishCtrlReleased(int key) {
        if (key == 53 || key == -5) {
            this.isFish = false;
        } else {
            this.fishSt = 0;
        }
    }

    /**
     * The count covers fish types 0..5 and the box (9). Rubbish types 6..8 get no row on the
     * result panel.
     */
    private byte countFishResult() {
        byte n = 0;
        for (int i = 0; i < 6; i++) {
            if (this.fishResult[i] != 0) {
                n = (byte) (n + 1);
            }
        }
        if (this.fishResult[9] != 0) {
            return (byte) (n + 1);
        }
        return n;
    }

    public void drawFishGameOver(int x, int y, int dl) {
        byte count = countFishResult();
        int sx = (240 - 176) / 2;
        // Each result row is 30 pixels tall, plus 30 for the title and 30 for the total, and the
        // panel is centred vertically on a 320-pixel-high screen.
        int sy = (320 - count * 30 - 30 - 30) / 2;
        // An empty result marks the game as failed and shows only the reason and a result image.
        if (count == 0) {
            isSuccess = false;
            this.canvas.drawBar((short) 257, this.canvas.barData, x + sx, y + 30, 176, 30, 4352884, dl, false);
            Tools.addString((byte) 4, this.str_mg, x + (240 / 2), y + 45, 33, 16777215, dl);
            drawResultImg(x + (240 / 2), y + ((320 - 36) / 2), 1, dl);
        } else {
            isSuccess = true;
            this.canvas.drawBar((short) 257, this.canvas.barData, x + sx, y + sy, 176, (count * 30) + 30 + 30, 4352884, dl, false);
            Tools.addString((byte) 4, this.str_mg, x + (240 / 2), y + sy + 15, 33, 16777215, dl);
            byte num = 0;
            // These are per-type vertical offsets that line each fish image up with its row.
            byte[] motion = {5, 7, 7, 8, 2, 5};
            for (int i = 0; i < 6 && i < this.fishResult.length; i++) {
                if (this.fishResult[i] != 0) {
                    Tools.addImage(getFishImg((short) i), x + sx + 20, y + sy + 25 + motion[i] + (num * 30), fishClipData[i][0], 20, (byte) 0, dl);
                    drawOneFishNP(x + sx + 20, y + sy + 25 + (num * 30), this.fishResult[i] + this.fishExtraResult[i], dl);
                    drawOneFishPrice(x + sx + 120, y + sy + 25 + (num * 30), (int) GameData.rawPrice[i + 6], dl);
                    num++;
                }
            }
            if (this.fishResult[9] != 0) {
                Tools.addImage(115, x + sx + 20, y + sy + 25 + 2 + (num * 30), 0, 0, 26, 25, 20, (byte) 0, dl);
                drawOneFishNP(x + sx + 20, y + sy + 25 + (num * 30), this.fishResult[9], dl);
                num++;
            }
            drawFishTotalPrice(x + sx, y + sy + 25 + (num * 30), dl);
        }
        // This is called every frame, so the shared counter keeps advancing while the result
        // screen is shown.
        MyGameCanvas.index++;
    }

    private void drawOneFishNP(int x, int y, int num, int dl) {
        Tools.addImage(197, x + 60, y + 20, 110, 0, 10, 10, 36, (byte) 0, dl);
        Tools.drawnum(num, 197, 0, x + 70, y + 20, 10, 10, 0, 3, dl);
    }

    private void drawOneFishPrice(int x, int y, int num, int dl) {
        Tools.addImage(198, x, y + 22, 36, (byte) 0, dl);
        Tools.drawnum(num, 274, 0, x + 15, y + 19, 8, 7, 0, 3, dl);
    }

    private void drawFishTotalPrice(int x, int y, int dl) {
        Tools.addRect((byte) 1, x + 8, y + 2, 160, 1, true, 20, 16777215, dl);
        Tools.addImage(198, x + 120, y + 22, 36, (byte) 0, dl);
        // The total is narrowed to short, so totals above 32767 wrap.
        fishTotalPrice = (short) countFishTotalPrice();
        Tools.drawnum(fishTotalPrice, 274, 0, x + 135, y + 19, 8, 7, 0, 3, dl);
    }

    private int countFishTotalPrice() {
        int num = 0;
        for (int i = 0; i < 6; i++) {
            // Fish type i is priced and stored as item i + 6. Bonus fish are paid like caught
            // fish.
            num += GameData.rawPrice[i + 6] * (this.fishResult[i] + this.fishExtraResult[i]);
        }
        return num;
    }

    public void getLuckBox_fg() {
        if (!tureFish) {
            return;
        }
        if (this.fishResult[9] != 0) {
            MyGameCanvas.setInfo(new String[]{"获得宝箱"});
        }
    }

    /**
     * Nothing is stored unless tureFish is set. Rubbish is never added to the bag.
     */
    public void putFishToBag() {
        if (!tureFish) {
            return;
        }
        for (int i = 0; i < 6; i++) {
            if (this.fishResult[i] != 0) {
                addItem(this.fishResult[i] + this.fishExtraResult[i], (byte) (i + 6), (byte) 2);
            }
        }
    }

    public void clearFishGame() {
        this.str_mg = null;
        clearClipData_fg();
        clearFishData();
        clearBubbleV();
        clearFishResult();
        clearRubbish_fg();
        clearGrass_fg();
        clearBox_fg();
    }

    public void drawMemeryGameReady(int x, int y, int dl) {
        drawMemoryGamePanel(x, y, dl);
        Tools.addString((byte) 4, "按任意键即可开始", x + (240 / 2), y + (320 / 2), 33, 16711680, dl);
    }

    public void mgrCtrl(int key) {
        MyGameCanvas.setST((byte) 55);
    }
}
