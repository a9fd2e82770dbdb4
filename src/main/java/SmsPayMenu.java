/*
 * Runs a paid-feature menu that sends SMS messages through the wireless messaging API. The
 * constructor reads pay points from "/payPoint.txt" into parallel static arrays indexed by entry.
 * select picks an entry, paint shows its paged prompt, and handleKey pages through it or confirms.
 * After confirmation, paint drives a tick-counted dialog that starts a worker thread to run
 * sendSms, then settles the result: applyEffect or onSendFailed. selectedIndex, running and sendOk
 * are static state shared by the UI thread and the worker, so select must run before paint reads
 * any entry.
 */
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsPayMenu implements Runnable {

    private static EffectPlayer game;
    private static String serviceCode = "83";
    private static String spCode = "138";
    private static String productCode = "Z600";
    private static String feeCode;
    private static String indexText;
    /**
     * False only while a send is pending: paint clears it before starting the worker, and run sets
     * it back after sending.
     */
    private static boolean running = true;
    private Thread worker = null;
    private static byte[] typeCodes;
    /**
     * Sends still needed per entry, starting at totalFee / unitPrice and counting down one per
     * successful send.
     */
    static byte[] remainingSends;
    private static String[] featureNames;
    private static String[] promptTexts;
    private static byte[] totalFee;
    private static byte[] unitPrice;
    private static String[] smsContents;
    private static String[] smsNumbers;
    private static byte[] autoRefill;
    private static boolean showHint;
    private static boolean confirmMode;
    /**
     * Dialog frame counter advanced by paint; 5 starts the send, 20 shows the result text, and 40
     * settles it.
     */
    private int tickCount;
    private static int selectedIndex;
    private boolean showingDialog;
    private int pageCount;
    private int pageIndex;
    private static boolean sendOk = true;
    private int pageSize = 15;
    private int charsPerLine = 11;

    public SmsPayMenu(EffectPlayer game) {
        loadConfig();
        this.game = game;
    }

    /**
     * Expects two "key=value" lines whose values are compared to "true", then one '#'-separated
     * line per entry with at least eight fields. An entry with unitPrice 0 throws
     * ArithmeticException on the division below.
     */
    private void loadConfig() {
        String[] parts = StringUtil.split(ScriptLoader.readResource("/payPoint.txt"), "\n");
        showHint = StringUtil.split(parts[0], "=")[1].equals("true");
        confirmMode = StringUtil.split(parts[1], "=")[1].equals("true");
        int count = parts.length - 2;
        remainingSends = new byte[count];
        unitPrice = new byte[count];
        smsContents = new String[count];
        smsNumbers = new String[count];
        typeCodes = new byte[count];
        totalFee = new byte[count];
        autoRefill = new byte[count];
        featureNames = new String[count];
        promptTexts = new String[count];
        for (int i = 0; i < count; i++) {
            String[] fields = StringUtil.split(parts[i + 2], "#");
            unitPrice[i] = Byte.parseByte(fields[0]);
            smsContents[i] = fields[1];
            smsNumbers[i] = fields[2];
            typeCodes[i] = Byte.parseByte(fields[3]);
            totalFee[i] = Byte.parseByte(fields[4]);
            autoRefill[i] = Byte.parseByte(fields[5]);
            featureNames[i] = fields[6];
            // For example, totalFee 6 and unitPrice 2 give 3 sends.
            remainingSends[i] = (byte) (totalFee[i] / unitPrice[i]);
            switch (typeCodes[i]) {
                case 0:
                    feeCode = "13";
                    break;
                case 1:
                    feeCode = "14";
                    break;
                case 2:
                    feeCode = "02";
                    break;
                case 3:
                    feeCode = "09";
                    break;
                case 4:
                    feeCode = "10";
                    break;
                case 5:
                    feeCode = "15";
                    break;
                case 6:
                    feeCode = "06";
                    break;
                case 10:
                case 11:
                    feeCode = "01";
                    break;
                case 20:
                    feeCode = "11";
                    break;
                case 30:
                    feeCode = "04";
                    break;
                case 50:
                    feeCode = "03";
                    break;
                case 80:
                    feeCode = "10";
                    break;
                case 82:
                    feeCode = "10";
                    break;
                default:
                    feeCode = "17";
                    break;
            }
            // Pads the entry index to two digits, so 3 becomes "03" while 12 stays "12".
            if (i < 10) {
                indexText = "0".concat(Integer.toString(i));
            } else {
                indexText = Integer.toString(i);
            }
            smsNumbers[i] = null;
            smsContents[i] = (String) null + " " + serviceCode + " " + spCode + " " + productCode + " " + (String) null + " " + (String) null + " " + (String) null + " " + (String) null + " " + (String) null + " " + feeCode + " " + indexText + " " + productCode;
            // Prompt text embeds the entry's total fee, required send count and unit price, and is
            // appended to the eighth field.
            String reqFmt = "\u9700\u652f\u4ed8\u4fe1\u606f\u8d39" + totalFee[i] + "\u5143\uff0c\u9700\u53d1\u9001" + remainingSends[i] + "\u6761\u77ed\u4fe1\uff0c" + unitPrice[i] + "\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\uff0c\u662f\u5426\u53d1\u9001\uff1f";
            if (confirmMode) {
                promptTexts[i] = fields[7] + reqFmt;
            } else {
                promptTexts[i] = fields[7] + reqFmt;
            }
        }
    }

    /**
     * Passing -1 keeps the current screen and entry and only clears the paging and dialog state.
     * This is how a partial payment restarts the prompt for the next send.
     */
    public final void select(int index) {
        if (index != -1) {
            GameCanvas.setScreen((byte) 99);
            selectedIndex = index;
        }
        resetState();
    }

    private void resetState() {
        showingDialog = false;
        pageCount = 0;
        pageIndex = 0;
        tickCount = 0;
    }

    /**
     * Called every frame. Besides drawing, it advances tickCount and finalises the payment once
     * the dialog has been open long enough.
     */
    public final void paint(int x, int y) {
        Painter2.fillRect((byte) 1, x, y, 240, 320, true, 20, 0, 0);
        Painter2.fillRect((byte) 1, Camera.viewX, Camera.viewY, 240, 320, true, 20, 0, 0);
        Painter2.drawImage(269, Camera.viewX, Camera.viewY, 20, (byte) 0, 0);
        Painter2.drawImage(269, Camera.viewX + 120, Camera.viewY, 20, (byte) 0, 0);

        String text = promptTexts[selectedIndex];
        // Once at least one send has succeeded, a progress message replaces the stored prompt. For
        // example, with total 3 and remaining 2, it reports 1 sent and asks about send number 2.
        if (remainingSends[selectedIndex] != totalFee[selectedIndex] / unitPrice[selectedIndex]) {
            int total = totalFee[selectedIndex] / unitPrice[selectedIndex];
            text = "\u60a8\u9009\u62e9[" + featureNames[selectedIndex] + "]\u529f\u80fd\uff0c\u9700\u652f\u4ed8\u4fe1\u606f\u8d39" + totalFee[selectedIndex] + "\u5143\uff0c\u9700\u53d1\u9001" + total
                    + "\u6761\u77ed\u4fe1, " + unitPrice[selectedIndex] + "\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\u3002\u60a8\u5df2\u7ecf\u53d1\u9001\u4e86" + (total - remainingSends[selectedIndex])
                    + "\u6761\u77ed\u4fe1\uff0c\u662f\u5426\u7ee7\u7eed\u53d1\u9001\u7b2c" + (total - remainingSends[selectedIndex] + 1) + "\u6761\uff1f";
        }

        String[] lines = GameCanvas.wrapText(text, charsPerLine);
        // Integer ceiling of lines / pageSize: 16 lines give (15)/15+1 = 2 pages, and 0 lines
        // still give 1 page because -1/15 truncates to 0.
        pageCount = (lines.length - 1) / pageSize + 1;
        if (pageIndex >= pageCount || pageIndex < 0) {
            // Wraps a stale index into range after the text changes length: with 2 pages, index 2
            // becomes 0 and index -1 becomes 1.
            pageIndex = (pageIndex + pageCount) % pageCount;
        }
        int startLine = pageIndex * pageSize;
        for (int i = 0; i < pageSize && startLine + i < lines.length; i++) {
            Painter2.drawString((byte) 4, lines[startLine + i], x + 120, y + 10 + i * 19, 17, 0xFFF8A9, 10);
        }
        if (pageIndex != 0) {
            // The page arrows blink by switching colour on every third animation frame.
            Painter2.drawString((byte) 4, "<<", x + 120 - 1, y + 320 - 1, 36 + 4, GameCanvas.animFrame % 3 == 0 ? 0xFFFFFF : 0xFF0000, 10);
        }
        if (pageIndex != pageCount - 1) {
            Painter2.drawString((byte) 4, ">>", x + 120 + 1, y + 320 - 1, 36, GameCanvas.animFrame % 3 == 0 ? 0xFFFFFF : 0xFF0000, 10);
        }

        if (showingDialog) {
            Painter2.fillRect((byte) 1, x + 120 - 60, y + 160 - 10, 60 * 2 + 4, 24 + 4, true, 20, 0, 1150);
            Painter2.fillRect((byte) 1, x + 120 - 60 + 1, y + 160 - 10 + 1, 60 * 2 + 2, 24 + 2, true, 20, 7254271, 1150);
            Painter2.fillRect((byte) 1, x + 120 - 60 + 2, y + 160 - 10 + 2, 60 * 2, 24, true, 20, 0, 1150);
            // The worker is started exactly once, on the tick after 5, because tickCount moves
            // past 5 straight away.
            if (tickCount == 5) {
                running = false;
                worker = new Thread(this);
                worker.start();
                try {
                    GameMIDlet.instance.thread.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tickCount++;
            } else if (tickCount != 6 || running) {
                // stays at tick 6 until the send thread has finished
                tickCount++;
            }

            String msgText = tickCount < 20 ? "请稍候" : (sendOk ? "发送成功" : "发送失败");
            Painter2.drawString((byte) 4, msgText, x + 120, y + 160 - 10 + 2, 17, 0xFFFFFF, 1200);

            // Settles once at tick 40. On success the send count drops; the last send applies the
            // feature, and an earlier one re-prompts through select(-1). resetState then closes
            // the dialog.
            if (tickCount >= 40) {
                if (sendOk) {
                    remainingSends[selectedIndex]--;
                    if (remainingSends[selectedIndex] <= 0) {
                        applyEffect();
                    } else {
                        select(-1);
                        tickCount = 0;
                    }
                    GameCanvas.saveProgress();
                } else {
                    onSendFailed();
                }
                resetState();
            }
        }

        // Mirrors handleKey: with showHint on, confirm is drawn and accepted only on the last
        // page.
        if (!showHint || pageIndex == pageCount - 1) {
            Painter2.drawString((byte) 4, "\u786e\u5b9a", x + 2, y + 320 - 2, 36, 0xFFF8A9, 20 + 480);
        }
        Painter2.drawString((byte) 4, "\u8fd4\u56de", x + 240 - 2, y + 320 - 2, 36 + 4, 0xFFF8A9, 20 + 480);
    }

    /**
     * Ignores all input while the send dialog is showing, so the pending payment cannot be
     * cancelled or repeated.
     */
    public final void handleKey(int key) {
        if (showingDialog) {
            return;
        }
        switch (key) {
            case -7: // right soft key: back
                GameCanvas.setScreen((byte) 59);
                // Backing out takes the same return path as a failed send, so each feature's
                // screen routing lives only in onSendFailed.
                onSendFailed();
                break;
            case -6: // left soft key: confirm once the last page is shown
                if (showHint && pageIndex != pageCount - 1) {
                    break;
                }
                showingDialog = true;
                return;
            // 54 and 52 are the MIDP key codes for the '6' and '4' number keys, which page
            // alongside the two directional codes.
            case -4:
            case 54:
                if (pageIndex < pageCount - 1) {
                    pageIndex++;
                    return;
                }
                break;
            case -3:
            case 52:
                if (pageIndex > 0) {
                    pageIndex--;
                    return;
                }
                break;
            default:
                break;
        }
    }

    static boolean canSend(int type) {
        byte idx = indexOfType(4);
        return remainingSends[idx] > 0;
    }

    /**
     * Returns the first entry with the given type code. It also returns 0 when none match, so an
     * unknown type is indistinguishable from entry 0.
     */
    static byte indexOfType(int type) {
        for (int i = 0; i < typeCodes.length; i++) {
            if (typeCodes[i] == type) {
                return (byte) i;
            }
        }
        return 0;
    }

    /**
     * The loop body runs once per started thread, because it ends by setting running to true. That
     * is the signal paint waits for at tick 6.
     */
    public final void run() {
        while (!running) {
            sendSms();
            try {
                GameMIDlet.instance.thread.notifyAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
            running = true;
        }
    }

    /**
     * An entry with a blank number fails at once, without opening a connection.
     */
    private static boolean sendSms() {
        if (smsNumbers[selectedIndex].trim().equals("")) {
            sendOk = false;
            return false;
        }
        sendOk = true;
        try {
            java.lang.String number = "sms://" + smsNumbers[selectedIndex];
            java.lang.String sms = smsContents[selectedIndex];
            MessageConnection conn = (MessageConnection) Connector.open(number);
            TextMessage msg = (TextMessage) conn.newMessage("text");
            msg.setAddress(number);
            msg.setPayloadText(sms);
            conn.send(msg);
        } catch (Exception e) {
            sendOk = false;
            e.printStackTrace();
            System.out.println("message null");
        }
        return sendOk;
    }

    /**
     * Runs after the last required send. It unlocks or applies the feature chosen by the entry's
     * type code, then may rearm the entry and save progress.
     */
    private void applyEffect() {
        switch (typeCodes[selectedIndex]) {
            case 0://三倍经验
                GameCanvas.showText(new String[]{"三倍经验状态开启"});
                break;
            case 1://三倍金钱
                GameCanvas.showText(new String[]{"三倍金钱状态开启"});
                break;
            case 2://回复气血
                EffectPlayer.recoverAll();
                GameCanvas.setScreen((byte) 19);
                break;
            case 3://随时保存
                GameCanvas.showText(new String[]{"随时保存开启"});
                break;
            case 4://踏雪无痕
                GameCanvas.showText(new String[]{"踏雪无痕开启"});
                GameCanvas.setScreen((byte) 59);
                break;
            case 5://全体加点
                // sp collects extra skill points from the level gains below.
                int sp = 0;
                for (int i = 0; i < EffectPlayer.choices.length; i++) {
                    if (EffectPlayer.actors2[EffectPlayer.choices[i]].level < 70) {
                        byte oldLevel = EffectPlayer.actors2[EffectPlayer.choices[i]].level;
                        EffectPlayer.actors2[EffectPlayer.choices[i]].level += 3;
                        EffectPlayer.actors2[EffectPlayer.choices[i]].level = (byte) (EffectPlayer.actors2[EffectPlayer.choices[i]].level > 70 ? 70 : EffectPlayer.actors2[EffectPlayer.choices[i]].level);
                        // A full 3-level gain adds 2 points if the new level is even and 1 if odd,
                        // and a gain shortened by the cap adds 1. For example, 60→63 adds 1, 61→64
                        // adds 2 and 68→70 adds 1.
                        if (EffectPlayer.actors2[EffectPlayer.choices[i]].level - oldLevel == 3) {
                            if (EffectPlayer.actors2[EffectPlayer.choices[i]].level % 2 == 0) {
                                sp += 2;
                            } else {
                                sp += 1;
                            }
                        } else if (EffectPlayer.actors2[EffectPlayer.choices[i]].level - oldLevel != 0) {
                            sp += 1;
                        }
                        // Stats are recomputed before HP and MP are refilled, so the refill uses
                        // the new maximums.
                        EffectPlayer.actors2[EffectPlayer.choices[i]].updateStats();
                        EffectPlayer.actors2[EffectPlayer.choices[i]].hp = EffectPlayer.actors2[EffectPlayer.choices[i]].maxHp;
                        EffectPlayer.actors2[EffectPlayer.choices[i]].mp = EffectPlayer.actors2[EffectPlayer.choices[i]].maxMp;
                    }
                }
                GameCanvas.setScreen((byte) 59);
                EffectPlayer.addSkillPoints(3 + sp, (byte) 59);
                GameCanvas.showText(new String[]{"提升#B3#A级", "#C请及时存档"});
                break;
            case 6:
                EffectPlayer.count += 5000;
                GameCanvas.showText(new String[]{"获得5000金钱", "#C请及时存档"});
                switch (GameCanvas.phase2) {
                    case 19:
                        GameCanvas.setScreen((byte) 19);
                        break;
                    default:
                        GameCanvas.setScreen((byte) 59);
                        break;
                }
                break;
            case 10:
                GameCanvas.setScreen((byte) 7);
                break;
            case 50:
                GameCanvas.setScreen((byte) 59);
                EffectPlayer.addSkillPoints(10, (byte) 59);
                GameCanvas.showText(new String[]{"#C请及时存档"});
                break;
            case 80:
                EffectPlayer.stage.open(47);
                EffectPlayer.stage.enter(EffectPlayer.stage.target);
                EffectPlayer.stage.select(EffectPlayer.stage.entries[EffectPlayer.stage.entryIndex]);
                EffectPlayer.stage.setState((byte) 7);
                GameCanvas.setScreen((byte) 19);
                ListMenu.scroll = 0;
                break;
            case 81:
                GameCanvas.setScreen((byte) 7);
                break;
            case 82://百货公司
                GameCanvas.showText(new String[]{"\u767e\u8d27\u516c\u53f8\u5f00\u901a"});
                break;
            default:
                break;
        }
        // With autoRefill set, the send counter is reset to the full count so the feature can be
        // bought again; otherwise it stays at 0.
        if (autoRefill[selectedIndex] != 0) {
            remainingSends[selectedIndex] = (byte) (totalFee[selectedIndex] / unitPrice[selectedIndex]);
        }
        GameCanvas.saveProgress();
    }

    /**
     * Picks the screen to return to after a failed or cancelled payment. Types 3, 82 and any type
     * without a case leave the screen unchanged.
     */
    private static void onSendFailed() {
        switch (typeCodes[selectedIndex]) {
            case 2://回复气血
                GameCanvas.setScreen((byte) 14);
                return;
            case 3://随时保存
                return;
            case 4://踏雪无痕
                GameCanvas.setScreen((byte) 59);
                return;
            case 5://全体加点
                GameCanvas.setScreen((byte) 59);
                break;
            case 6:
                // For type 6, the return screen depends on the stage mode, and otherwise comes
                // from GameCanvas.itemKind.
                if (EffectPlayer.stage.mode == 12) {
                    GameCanvas.setScreen((byte) 19);
                    return;
                }
                GameCanvas.setScreen(GameCanvas.itemKind);
                return;
            case 10:
                GameCanvas.setScreen((byte) 7);
                return;
            case 20:
                GameCanvas.setScreen((byte) 7);
                return;
            case 50:
                GameCanvas.setScreen((byte) 59);
                return;
            case 80:
                GameCanvas.setScreen((byte) 19);
                return;
            case 81:
                GameCanvas.setScreen((byte) 7);
                return;
            case 82://百货公司
                return;
            default:
                break;
        }
    }
}
