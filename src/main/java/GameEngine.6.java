public final class GameEngine {
    
    public static GameMap map;
    
    
    static int shakeTime;
    byte skillFinshTime;
    byte skillTime;
    
    static byte[][] flowerClipData;
    
    int[][] bxy;
    int r;
    int[] startDrgee;
    int flowerIndexbt;
    int[][] rndxy;
    int f;
    
    /**
     * Draws one frame of skill effect type for every fighter in f and advances the shared
     * skillTime once per call, not once per fighter. Unknown types draw nothing but still count
     * frames against the previous skillFinshTime.
     */
    public void drawSkillEft(int type, Fighter[] f, int isMir) {
        for (int i = 0; i < f.length; i++) {
            switch (type) {
                case 1:
                    skillFinshTime = 30;
                    drawColorScreenBG(0x0000, 20);
                    skillEvent(1, f[i].bx, f[i].by, 22, 0, f[i].y + 24);
                    skillEvent(9, f[i].bx, f[i].by, 22, 0, f[i].y + 24);
                    skillEvent(17, f[i].bx, f[i].by, 22, 0, f[i].y + 24);
                    skillEvent(1, f[i].bx, f[i].by, 23, 0, f[i].y + 30 + 1);
                    skillEvent(9, f[i].bx, f[i].by, 23, 0, f[i].y + 30 + 1);
                    skillEvent(17, f[i].bx, f[i].by, 23, 0, f[i].y + 30 + 1);
                    break;
                case 2:
                    skillFinshTime = 29;
                    drawColorScreenBG(0x0000, 20);
                    // Projectile data is created at frame 0, drawn from frame 2 and freed at frame
                    // 28, one frame before this 29-frame effect ends.
                    if (skillTime == 0) {
                        initZTR_Data(3, f[i].bx, f[i].by, 20, f[i].isEnemy == true ? 0 : 1);
                    }
                    if (skillTime > 1) {
                        drawZTR(f[i].bx, f[i].by, 20, f[i].isEnemy == true ? 0 : 1);
                    }
                    if (skillTime == 28) {
                        ZTRDataFree();
                    }
                    break;
                case 4:
                    skillFinshTime = 40;
                    if (skillTime == 1) {
                        initBall();
                    }
                    // Frames 2..38 are passed as index 0..36, so the ring is only drawn between
                    // initBall at frame 1 and clearBallData at frame 39.
                    if (skillTime >= 2 && skillTime <= 38) {
                        drawSmallBall(f[i].x, f[i].y - 10, skillTime - 2);
                    }
                    skillEvent(20, f[i].bx, f[i].by - 10, 35, 0, f[i].by + 30 + 1);
                    skillEvent(27, f[i].x - 20, f[i].y - 10, 30, 0, f[i].y + 30 + 1);
                    skillEvent(31, f[i].x + 10, f[i].y - 5, 30, 0, f[i].y + 30 + 1);
                    skillEvent(34, f[i].x - 3, f[i].y + 2, 30, 0, f[i].y + 30 + 1);
                    if (skillTime == 39) {
                        clearBallData();
                    }
                    break;
                case 6:
                    skillFinshTime = 60;
                    
                    skillEvent(1, f[i].bx, f[i].by - 30, 28, 0, f[i].by + 30 + 1);
                    if (skillTime == 7) {
                        initBTFlowerData();
                    }
                    // Flower data is built at frame 7 and drawn from frame 8 until cleared at
                    // frame 59, inside the 60-frame duration.
                    if (skillTime >= 8) {
                        drawBTFlower(f[i].bx, f[i].by, f[i].by + 31);
                    }
                    if (skillTime == 59) {
                        clearBTFlowerData();
                    }
                    break;
                case 7:
                    skillFinshTime = 15;
                    skillEvent(1, f[i].x - 20, f[i].y - 10, 30, 0, f[i].y + 30 + 1);
                    skillEvent(5, f[i].x + 10, f[i].y - 5, 30, 0, f[i].y + 30 + 1);
                    skillEvent(8, f[i].x - 3, f[i].y + 2, 30, 0, f[i].y + 30 + 1);
                    break;
                case 8:
                    skillFinshTime = 19;
                    skillEvent(1, f[i].x - 5, f[i].y - 12, 31, 0, f[i].y + 31);
                    skillEvent(2, f[i].x, f[i].y, 31, 0, f[i].y + 31);
                    skillEvent(3, f[i].x + 5, f[i].y + 12, 31, 0, f[i].y + 31);
                    skillEvent(3, f[i].x, f[i].y - 15, 32, 1, f[i].y + 30 + 1);
                    skillEvent(7, f[i].x + 5, f[i].y - 12, 31, 1, f[i].y + 31);
                    skillEvent(8, f[i].x, f[i].y, 31, 1, f[i].y + 31);
                    skillEvent(9, f[i].x - 5, f[i].y + 12, 31, 1, f[i].y + 31);
                    skillEvent(9, f[i].x, f[i].y - 15, 32, 1, f[i].y + 31);
                    skillEvent(14, f[i].x, f[i].y - 12, 31, 0, f[i].y + 31);
                    skillEvent(14, f[i].x, f[i].y, 31, 0, f[i].y + 31);
                    skillEvent(14, f[i].x, f[i].y + 12, 31, 0, f[i].y + 31);
                    skillEvent(14, f[i].x, f[i].y - 12, 31, 1, f[i].y + 31);
                    skillEvent(14, f[i].x, f[i].y, 31, 1, f[i].y + 31);
                    skillEvent(14, f[i].x, f[i].y + 12, 31, 1, f[i].y + 31);
                    skillEvent(14, f[i].x, f[i].y - 15, 32, 1, f[i].y + 31);
                    break;
                case 10:
                // Type 29 is type 10 plus three extra bursts; both share the 32-frame timing, the
                // white flash at 16, the red flash at 19-20 and the drawQDWG frames 19-24.
                case 29:
                
                    skillFinshTime = 32;
                    drawColorScreenBG(0x0000, 20);
                    skillEvent(1, f[i].bx - 15, f[i].by - 30, 33, 0, f[i].y + 30 + 1);
                    
                    if (type == 29) {
                        skillEvent(3, f[i].x - 25, f[i].y - 15, 30, 0, f[i].y + 30 + 1);
                        skillEvent(7, f[i].x + 15, f[i].y - 8, 30, 0, f[i].y + 30 + 1);
                        skillEvent(10, f[i].x - 8, f[i].y + 2, 30, 0, f[i].y + 30 + 1);
                    }
                    
                    skillEvent(12, f[i].bx - 50, f[i].by - 25, 35, 0, f[i].y + 30 + 1);
                    if (skillTime == 16) {
                        drawColorScreenBG(0xffffff, 20);
                    }
                    if (skillTime == 19 || skillTime == 20) {
                        drawColorScreenBG(0xff0000, 20);
                    }
                    drawQDWG(19, f[i].bx - 10, f[i].by - 30);
                    break;
                case 11:
                    skillFinshTime = 36;
                    // Alternates black and red on even and odd frames, so the screen flickers
                    // every frame.
                    drawColorScreenBG(skillTime % 2 == 0 ? 0x0000 : 0xff0000, 20);
                    skillEvent(1, f[i].bx, f[i].by, 34, 0, f[i].y + 30 + 1);
                    break;
                case 14:
                    skillFinshTime = 29;
                    drawColorScreenBG(0x0000, 20);
                    if (skillTime == 1 || skillTime == 2 || skillTime == 6 || skillTime == 7
                            || skillTime == 11 || skillTime == 12) {
                        drawFireBall(f[i].bx - 30, 30, f[i].by);
                    }
                    if (skillTime == 3 || skillTime == 4 || skillTime == 8 || skillTime == 9
                            || skillTime == 13 || skillTime == 14) {
                        drawFireBall(f[i].bx - 15, f[i].by / 2, f[i].by);
                    }
                    // The three bursts shift 5 px right, or 5 px left when isMir is non-zero.
                    skillEvent(5, f[i].bx + (isMir == 0 ? 5 : -5) + 30, f[i].by - 15, 24,
                            0, f[i].by + 30 + 1);
                    skillEvent(10, f[i].bx + (isMir == 0 ? 5 : -5), f[i].by + 10, 24,
                            0, f[i].by + 30 + 1);
                    skillEvent(15, f[i].bx + (isMir == 0 ? 5 : -5) - 30, f[i].by - 5, 24,
                            0, f[i].by + 30 + 1);
                    skillShakeEvent(7, 5);
                    skillShakeEvent(12, 5);
                    skillShakeEvent(17, 5);
                    break;
                case 15:
                    skillFinshTime = 40;
                    drawColorScreenBG(0x0000, 20);
                    skillShakeEvent(7, 20);
                    skillEvent(9, f[i].bx, f[i].by, 40, 0, f[i].y + 30 + 1);
                    skillEvent(7, f[i].bx + 40, f[i].by, 38, 0, f[i].y + 30 + 1);
                    skillEvent(7, f[i].bx - 40, f[i].by, 38, 0, f[i].y + 30 + 1);
                    skillEvent(7, f[i].bx, f[i].by + 26, 38, 0, f[i].y - 2 + 30 + 1);
                    skillEvent(9, f[i].bx, f[i].by - 26, 38, 0, f[i].y - 30 + 30 + 1);
                    skillEvent(9, f[i].bx + 22, f[i].by - 14, 38, 0, f[i].y - 5 + 30 + 1);
                    skillEvent(9, f[i].bx - 22, f[i].by - 14, 38, 0, f[i].y - 5 + 30 + 1);
                    skillEvent(11, f[i].bx + 22, f[i].by + 14, 38, 0, f[i].y - 3 + 30 + 1);
                    skillEvent(11, f[i].bx - 22, f[i].by + 14, 38, 0, f[i].y - 3 + 30 + 1);
                    skillEvent(13, f[i].bx + 50, f[i].by, 38, 0, f[i].y + 30 + 1);
                    skillEvent(13, f[i].bx - 50, f[i].by, 38, 0, f[i].y + 30 + 1);
                    skillEvent(14, f[i].bx + 36, f[i].by - 22, 38, 0, f[i].y - 28 + 30 + 1);
                    skillEvent(14, f[i].bx + 36, f[i].by + 22, 38, 0, f[i].y - 2 + 30 + 1);
                    skillEvent(14, f[i].bx - 36, f[i].by + 22, 38, 0, f[i].y - 2 + 30 + 1);
                    skillEvent(14, f[i].bx - 36, f[i].by - 22, 38, 0, f[i].y - 28 + 30 + 1);
                    skillEvent(16, f[i].bx, f[i].by - 29, 38, 0, f[i].y - 35 + 30 + 1);
                    skillEvent(16, f[i].bx, f[i].by + 29, 38, 0, f[i].y - 1 + 30 + 1);
                    break;
                case 16:
                {
                    skillFinshTime = 20;
                    skillEvent(1, f[i].bx + 16, f[i].by - 12, 41, 0, f[i].y + 30 + 1);
                    skillEvent(5, f[i].bx + 4, f[i].by + 5, 41, 0, f[i].y + 30 + 1);
                    skillEvent(9, f[i].bx - 10, f[i].by - 3, 41, 0, f[i].y + 30 + 1);
                }
                break;
                case 19:
                    skillFinshTime = 26;
                    skillEvent(1, f[i].x, f[i].y, 44, 0, f[i].y + 31);
                    break;
                case 20:
                    skillFinshTime = 30;
                    drawColorScreenBG(0x0000, 20);
                    // These two effects use a fixed draw level of 256 instead of one derived from
                    // the fighter's y.
                    skillEvent(1, GameMap.screenWidth / 2, f[i].y - 30, 45, 0, 256);
                    skillEvent(1, 0, f[i].y - 30, 45, 0, 256);
                    skillEvent(4, f[i].x, f[i].y - 20, 32, 1, f[i].y + 30 + 1);
                    skillEvent(7, f[i].x, f[i].y - 20, 32, 1, f[i].y + 30 + 1);
                    skillEvent(10, f[i].x, f[i].y - 20, 32, 1, f[i].y + 30 + 1);
                    skillEvent(13, f[i].x, f[i].y - 20, 32, 1, f[i].y + 30 + 1);
                    skillEvent(16, f[i].x, f[i].y - 20, 32, 1, f[i].y + 30 + 1);
                    skillEvent(19, f[i].x, f[i].y - 20, 32, 1, f[i].y + 30 + 1);
                    break;
                case 21:
                    skillFinshTime = 15;
                    skillEvent(1, f[i].x, f[i].y, 46, 0, f[i].y + 30 + 1);
                    break;
                case 22:
                    skillFinshTime = 15;
                    skillEvent(1, f[i].x, f[i].y, 47, 0, f[i].y + 30 + 1);
                    break;
                case 23:
                    skillFinshTime = 15;
                    skillEvent(1, f[i].x, f[i].y, 48, 0, f[i].y + 30 + 1);
                    break;
                case 26:
                    skillFinshTime = 36;
                    drawColorScreenBG(skillTime % 2 == 0 ? 0x0000 : 0xff0000, 20);
                    skillEvent(4, f[i].x, f[i].y - 15, 31, 1, f[i].y + 31);
                    skillEvent(8, f[i].x, f[i].y - 15, 31, 0, f[i].y + 31);
                    skillEvent(12, f[i].x, f[i].y - 15, 31, 1, f[i].y + 31);
                    skillEvent(16, f[i].x, f[i].y - 15, 31, 0, f[i].y + 31);
                    skillEvent(20, f[i].x, f[i].y - 15, 31, 1, f[i].y + 31);
                    skillEvent(24, f[i].x, f[i].y - 15, 31, 0, f[i].y + 31);
                    skillEvent(28, f[i].x, f[i].y - 15, 31, 1, f[i].y + 31);
                    skillEvent(1, f[i].bx, f[i].by, 34, 0, f[i].y + 30 + 1);
                    break;
                case 27:
                    skillFinshTime = 18;
                    skillEvent(1, f[i].x, f[i].y - 15, 31, 1, f[i].y + 31);
                    skillEvent(1, f[i].x, f[i].y, 31, 1, f[i].y + 31);
                    skillEvent(1, f[i].x, f[i].y + 15, 31, 1, f[i].y + 31);
                    skillEvent(2, f[i].x - 5, f[i].y - 20, 36, 0, f[i].y + 31);
                    skillEvent(3, f[i].x - 15, f[i].y - 15, 36, 0, f[i].y + 31);
                    skillEvent(4, f[i].x + 10, f[i].y - 10, 36, 0, f[i].y + 31);
                    skillShakeEvent(8, 10);
                    skillFalshEvent(8, 0xff0000);
                    skillEvent(8, f[i].bx, f[i].by, 40, 0, f[i].y + 30 + 1);
                    break;
                case 28:
                    skillFinshTime = 9;
                    skillEvent(1, f[i].x, f[i].y, 31, 0, f[i].y + 31);
                    skillEvent(1, f[i].x, f[i].y, 31, 1, f[i].y + 31);
                    skillEvent(2, f[i].x - 5, f[i].y - 20, 36, 0, f[i].y + 31);
                    skillEvent(3, f[i].x - 15, f[i].y - 15, 36, 0, f[i].y + 31);
                    skillEvent(4, f[i].x + 10, f[i].y - 10, 36, 0, f[i].y + 31);
                    skillEvent(3, f[i].x, f[i].y - 15, 32, 1, f[i].y + 30 + 1);
                    break;
                default:
                    break;
            }
        }
        
        // The frame counter is a byte; every skillFinshTime set here is at most 60, so it never
        // wraps.
        skillTime++;
        // Reaching skillFinshTime resets both counters to 0 and calls actionOver once, so the next
        // call starts the effect again from frame 0; the duration is whatever the last fighter's
        // case stored.
        if (skillTime >= skillFinshTime) {
            skillFinshTime = 0;
            skillTime = 0;

            actionOver();
            return;
        }
    }
    

    
    private void initBall() {
        // Five balls start at angles 1314, 1242, 1170, 1098, 1026 (72 apart, a fifth of 360 if
        // units are tenths of a degree) on radius 60.
        bxy = new int[5][2];
        r = 60;
        startDrgee = new int[]{1314, 1242, 1170, 1098, 1026};
    }
    
    private void clearBallData() {
        bxy = null;
        startDrgee = null;
    }
    
    /**
     * Places each ball on the circle of radius r around (x, y); Tools.cos and Tools.sin are scaled
     * by 1000, so cos*60/1000 gives pixels. Example: cos = 500, r = 60 gives 30 px.
     */
    private void drawSmallBall(int x, int y, int index) {
        if (r <= 0) {
            return;
        }
        for (int i = 0; i < startDrgee.length; i++) {
            bxy[i][0] = (Tools.cos(startDrgee[i]) * r) / 1000;
            bxy[i][1] = (Tools.sin(startDrgee[i]) * r) / 1000;
            // The image clip cycles through three 12-px-wide cells, picked by (index + i) % 3, so
            // neighbouring balls show different frames.
            Tools.addImage(55, x + bxy[i][0], y + bxy[i][1], (index + i)
                    % 3 * 12, 0, 12, 12, 36, (byte) 0, y + 45);
        }
        for (int i = 0; i < startDrgee.length; i++) {
            // Rotates all balls by 10 units per frame.
            startDrgee[i] -= 10;
        }
        // From index 10 the radius shrinks faster each frame: by 2 at index 10, 3 at 11, and so
        // on. Once r reaches 0 or below, nothing more is drawn.
        if (index >= 10) {
            r -= index - 10 + 2;
        }
    }
    
    /**
     * Each row holds x, y and a remaining-run count that starts at 6. Row i starts i + 2 steps
     * away from the target, so projectiles arrive staggered.
     */
    private void initZTR_Data(int num, int aimX, int aimY, int ah, int isMir) {
        rndxy = new int[num][3];
        for (int i = 0; i < rndxy.length; i++) {
            initZTR_OneData(i, i + 2, aimX, aimY, ah, isMir);
            rndxy[i][2] = 6;
        }
    }
    
    private void initZTR_OneData(int ind, int time, int aimX, int aimY, int ah, int isMir) {
        // Start point is a random spot near the target pushed back time steps along the path; each
        // step is 60 px in x (sign set by isMir) and 45 px up. Example: time 2, isMir 0 gives 120
        // px right and 90 px up.
        rndxy[ind][0] = nextInt(aimX - 30, aimX + 30) + time * 60 * (isMir == 0 ? 1 : -1);
        rndxy[ind][1] = nextInt(aimY - ah, aimY + ah) - time * 45;
    }
    
    private void ZTRDataFree() {
        rndxy = null;
    }
    
    private void drawZTR(int x, int y, int ah, int isMir) {
        // frame index by distance to the target: 0 far, 1 near, 2 arrived
        int curInd = 0;
        
        // Rows with no runs left are skipped, so a projectile stops after its sixth arrival.
        for (int i = 0; i < rndxy.length; i++) {
            if (rndxy[i][2] > 0) {
                if (isMir == 0) {
                    // The last matching test sets curInd, so a point within 30 px of x gives 2
                    // even though it also meets the 90 px test.
                    if (rndxy[i][0] > x + 90) {
                        curInd = 0;
                    }
                    if (rndxy[i][0] <= x + 90) {
                        curInd = 1;
                    }
                    if (rndxy[i][0] <= x + 30) {
                        curInd = 2;
                        
                        Effect.AddEffectList(GameMap.setOffX + rndxy[i][0], GameMap.setOffY + rndxy[i][1], 37, 0, rndxy[i][1] + 30 + 1);
                    }
                } else {
                    if (rndxy[i][0] < x - 90) {
                        curInd = 0;
                    }
                    if (rndxy[i][0] >= x - 90) {
                        curInd = 1;
                    }
                    if (rndxy[i][0] >= x - 30) {
                        curInd = 2;
                        Effect.AddEffectList(GameMap.setOffX + rndxy[i][0], GameMap.setOffY + rndxy[i][1], 37, isMir, rndxy[i][1] + 30 + 1);
                    }
                }
                drawZTR_oneFrame(curInd, GameMap.setOffX + rndxy[i][0], GameMap.setOffY + rndxy[i][1], isMir, GameMap.setOffY
                        + rndxy[i][1]);
                // Moves the projectile one step toward the target: 60 px in x, opposite to its
                // start offset, and 45 px down.
                rndxy[i][0] -= 60 * (isMir == 0 ? 1 : -1);
                rndxy[i][1] += 45;
                // arrived: respawn further away and use up one of its remaining runs
                if (curInd == 2) {
                    // Respawns rndxy.length steps back so the next arrival stays in order behind
                    // the other projectiles.
                    initZTR_OneData(i, rndxy.length, x, y, ah, isMir);
                    rndxy[i][2]--;
                }
            }
        }
    }
    
    private void drawZTR_oneFrame(int curIndex, int x, int y, int isMir, int dy) {
        // Per-mirror x offsets for each of the three frames; mirrored drawing shifts left by 73,
        // 101 or 65.
        byte[][] motion = {{0, 0, 0}, {73, 101, 65}};
        
        Tools.drawFrame((short) 68, new short[][]{
            {0, 45, 0, 0, 0, 1, 23, -13, 28, 0, 2, 0, -27, 50, 0},
            {3, 68, 0, 0, 0, 4, 42, -14, 18, 0, 6, 0, -28, 59, 0},
            {7, 50, 0, 0, 0, 5, 0, -8, 15, 0}
        }, new short[][]{
            {22, 26, 28, 22}, {0, 26, 22, 19}, {0, 46, 23, 16}, {24, 48, 33, 14},
            {50, 31, 41, 17}, {0, 0, 50, 26}, {50, 0, 42, 25}, {77, 52, 15, 10}
        }, x - motion[isMir][curIndex], y, curIndex, isMir == 0, dy + 30 + 1);
    }
    
    /**
     * Draws three stages of two frames each, starting at skillTime sTime: frames sTime..sTime+5.
     * Outside that range nothing is drawn.
     */
    private void drawQDWG(int sTime, int x, int y) {
        if (skillTime == sTime || skillTime == sTime + 1) {
            Tools.drawFrame((short) 63, new short[][]{{0, 33, -1, 0, 0, 1, 0, -46, 13, 0, 2, 10, 0, 13, 0}}, new short[][]{
                {118, 0, 13, 72},
                {132, 0, 33, 27},
                {141, 51, 23, 19}
            }, x - 31, y + 24, 0, false, 256);
        }
        if (skillTime == sTime + 2 || skillTime == sTime + 3) {
            Tools.drawFrame((short) 63, new short[][]{{0, 16, -2, 0, 0, 1, 0, 0, 12, 0}},
                    new short[][]{{105, 19, 12,
                        50}, {149, 145, 16, 13}}, x - 5, y + 25, 0, false, 256);
        }
        if (skillTime == sTime + 4 || skillTime == sTime + 5) {
            Tools.drawFrame((short) 63, new short[][]{{0, 0, 0, 0, 0}}, new short[][]{{131, 28, 34, 22}}, x + 3, y + 27, 0,
                    false, 256);
        }
    }
    
    /**
     * Fires a one-shot effect only on the exact frame time, so each call spawns at most once per
     * skill run.
     */
    private void skillEvent(int time, int x, int y, int type, int isMir, int drawLevel) {
        if (skillTime == time) {
            Effect.AddEffectList(x, y, type, isMir, drawLevel);
        }
    }
    
    private void skillFalshEvent(int time, int color) {
        if (skillTime == time) {
            drawColorScreenBG(color, 20);
        }
    }
    
    private void skillShakeEvent(int time, int st) {
        if (skillTime == time) {
            // The shake duration is cast to byte, so values above 127 would wrap.
            shakeTime = (byte) st;
        }
    }
    
    /**
     * Does nothing until rndxy exists. It reads rndxy columns 0..3 for 20 rows, so the data must
     * have at least 20 rows of 4 ints.
     */
    private void drawBTFlower(int x, int y, int drawLevel) {
        if (rndxy == null) {
            return;
        }
        
        for (int i = 0; i < 20; i++) {
            // The first 20 calls draw the gathering effect, with radius growing by 2 per call from
            // 25. After that, petals scatter.
            if (flowerIndexbt < 20) {
                drawPickSoul(x, y - 30, 1290 - 20 * i, flowerIndexbt * 2 + 25);
            } else {
                if (flowerIndexbt < 24) {
                    // For counter values 20..23, horizontal speed spreads outward by petal index,
                    // so petal 10 stays still and the two sides move in opposite directions.
                    rndxy[i][2] += (i - 10) * (flowerIndexbt - 19) / 3;
                    rndxy[i][3] = nextInt(0, rndxy[i][1] <= 0 ? 20 : 5) * (rndxy[i][1] <= 0 ? -1 : 1);
                } else {
                    // From counter 24 on, petals drift at 0 or 1 px sideways, away from the
                    // centre, and fall 1 to 2 px per frame.
                    rndxy[i][2] = nextInt(0, 1) * (rndxy[i][0] >= 0 ? 1 : -1);
                    rndxy[i][3] = nextInt(1, 2);
                }
                rndxy[i][0] += rndxy[i][2];
                rndxy[i][1] += rndxy[i][3];
                Tools.addImage(292, x + rndxy[i][0], y + rndxy[i][1],
                        flowerClipData[nextInt(7)], 20, (byte) 0, drawLevel);
            }
        }
        // Counts calls, not skillTime, so the phases depend on how often this is drawn. It is
        // never reset here.
        flowerIndexbt++;
    }
}
