/*
 * Routes each key press on the game screen to a handler chosen by gameStatus, a static byte state
 * code. Each state either moves cursor fields (index, itemIndex, rowIndex, buyNum and others),
 * switches state through setST, or hands the key to another object such as the engine, the battle,
 * the world map, the message object or Extra. Many transitions set up the cursors and counts that
 * the next state reads, so the order of a setST call and its surrounding resets matters. The flags
 * keyPressed, confirmKey, talkkeyPressed and isPress are set here but never cleared by this
 * method.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * Canvas subclass whose keyPressed override is the input entry point. Most of its state is static,
 * so it is shared by every instance and visible to other classes without a reference.
 */
public final class MyGameCanvas extends Canvas {

    /**
     * Current state code that selects the branch in keyPressed. It starts at -5, so the first keys
     * go to Extra.ctrl until some other state is set.
     */
    static byte gameStatus = -5;
    /**
     * Previous state code. States 4, 5, 6 and -50, the quantity pickers 47/49/51, and the task
     * list all return to it, so it must hold a valid state whenever those screens are open.
     */
    static byte lastStatus = -5;
    /**
     * Shared cursor reused by many states. It ranges 0..6 in state 2, 0..5 in state 3, 0..pages-1
     * in states 5 and 6, 0..chargeMax-1 in state 59, and 0..gamename.length-1 in state 115. In
     * states 53 and 56 it is compared as a counter against 20. A state that reuses it must not
     * assume it still holds an earlier meaning.
     */
    static int index = 0;
    /**
     * While above zero, keyPressed drops every key before any flag is set.
     */
    static byte chargeDelay = 0;
    GameEngine engine;
    static SoundPlayerUtil soundPlayer = new SoundPlayerUtil();
    static MyMessage msg;
    /**
     * State that follows state 28. It is written right after setST(28), for example 29 to open the
     * menu or 30 to open the task list.
     */
    byte toStates;
    /**
     * Together with isBlackInfoOver, decides whether confirm in states 10 and 21 sets
     * talkkeyPressed. While black info is showing, the key counts only after isBlackInfoOver
     * becomes true.
     */
    static boolean isBlackInfo;
    static boolean isBlackInfoOver;
    static boolean talkkeyPressed;
    /**
     * Selected entry of option in state 11. It is kept within 0..option.length-1 while moving, and
     * set to -1 when the screen is left by the -7 key.
     */
    static int choice;
    /**
     * Entries that state 11 lets the player move through. Its length bounds choice, so it must be
     * non-null while state 11 is active.
     */
    static String[] option;
    /**
     * When false, the -7 key does nothing in state 11, so that screen can only be left by
     * confirming.
     */
    static boolean canUseRS;
    /**
     * Page count that bounds index in states 5 and 6 and pageIndex in state 42. The last reachable
     * page is pages-1.
     */
    int pages;
    /**
     * Only its length is read here: it caps index in state 115 at 2.
     */
    String[] gamename = {"篮球高手-大灌篮","武状元苏乞儿","拳王2009-南拳北腿"};
    /**
     * While greater than zero, keyPressed ignores all input.
     */
    static byte stopTime = 0;
    /**
     * Selected task in state 30, kept within 0..taskMaxNum-1 by the down key. The list opens on
     * the last task.
     */
    byte taskIndex;
    byte taskMaxNum;
    /**
     * Page shown in state 42. It is reset to 0 when state 42 is entered from 41, and kept within
     * 0..pages-1.
     */
    static byte pageIndex;
    /**
     * Cursor of the seven-entry list in state 29. It wraps 0..6 and is reset to 0 when that list
     * is opened from state 3 or left to state 28.
     */
    byte mainMenuIndex;
    /**
     * Selected entry in the scrolling lists of states 32/46/48/50 and 43. itemMax is the entry
     * count; moving past either end wraps to the other.
     */
    short itemIndex;
    short itemMax;
    /**
     * Selected tab in item, book and task lists. It is bounded by subTitleNum-1 and reset to 0 on
     * leaving a list.
     */
    byte subTitleIndex;
    byte subTitleNum;
    /**
     * Option cursor in state 33. It wraps over 0..ismIndexMax inclusive, so ismIndexMax is the
     * last index, not a count.
     */
    byte ismIndex;
    byte ismIndexMax;
    /**
     * Equipment slot chosen in state 36. It wraps over 0..3, so four slots are assumed.
     */
    byte roleEquIndex;
    /**
     * Selected entry of the equipment or oil vector in states 38 and 39. It is reset to 0 on each
     * entry and exit.
     */
    byte equReplaceIndex;
    /**
     * Option count for the current role and slot, from getEquOptionMax. It caps the two-row choice
     * in state 37.
     */
    byte equOptionMax;
    /**
     * Row of the highlighted entry within the visible window of a scrolling list. It is kept
     * separate from the list index so the window can scroll: it is capped at 6 in state 32, 7 in
     * state 43 and 3 in the task, equipment and oil lists.
     */
    byte rowIndex;
    byte skillIndex;
    /**
     * Set to true when state 12 is opened from option 1 of state 3; other options reach their
     * states without touching it.
     */
    boolean isSave;
    /**
     * Role cursor of state 34. It wraps over GameEngine.roleTeam.length.
     */
    byte selectRoleIndex;
    /**
     * Set by confirm in states 34, 35, 47, 49 and 51. The action it stands for is not carried out
     * in this method.
     */
    boolean isPress;
    /**
     * Reset to 100 each time state 32 is opened from state 29.
     */
    static int pricePro = 100;
    /**
     * Quantity chosen in the picker states and state 44. It stays within 1..99, or 1..getItemNum
     * in state 35, so the byte cast never overflows.
     */
    byte buyNum;
    /**
     * Buy tables for states 46, 48 and 50. Each is set to null when its list is closed with a back
     * key.
     */
    byte itemBuyData[][];
    byte equipMentBuyData[][];
    byte rawBuyData[][];
    /**
     * Checked against 4 in state 26, where any key raises it to 10.
     */
    public static byte infoTime;
    /**
     * While true, keyPressed ignores all input.
     */
    public static boolean isInfo;
    /**
     * When true, keyPressed returns before any other check, even before stopTime.
     */
    static boolean showTP = false;

    /**
     * Equipment candidates for state 38. They are built by createEuqipmentDataV when row 0 is
     * confirmed in state 37.
     */
    Vector equipDataV;
    /**
     * Oil entries for state 39. They are rebuilt by createOilDataV each time row 1 is confirmed in
     * state 37; an empty result keeps the player in state 37.
     */
    Vector oilDataV;
    /**
     * Talent ids indexed by role type and then skillIndex. State 41 uses it to find the talent to
     * level up.
     */
    byte talentIndexArray[][];

    /**
     * Set for every key that passes the stopTime, chargeDelay and isInfo checks, whatever the
     * state.
     */
    static boolean keyPressed;
    /**
     * Set only for the -5, '5' and -6 codes, before the state dispatch.
     */
    public static boolean confirmKey = false;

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
            if (keyCode == -5 || keyCode == '5' || keyCode == -6)
                confirmKey = true;
            keyPressed = true;
            switch (gameStatus) {
                // Two-choice prompt: -7 goes to state 2, and a confirm key calls download without
                // leaving the state.
                case -52:
                    switch (keyCode) {
                        case -7:
                            setST((byte) 2);
                            break;
                        case -6:
                        case -5:
                        case '5':
                            GameMIDlet.instance.download();
                            break;
                    }
                    break;

                // Unlike state -52, both choices end the application; confirm first calls download
                // and then quitApp.
                case -51:
                    switch (keyCode) {
                        case -7:
                            GameMIDlet.quitApp();
                            break;
                        case -6:
                        case -5:
                        case '5':
                            GameMIDlet.instance.download();
                            GameMIDlet.quitApp();
                            break;
                    }
                    break;

                // -7 moves on to the exit prompt -51, and confirm returns to whatever state was
                // current before.
                case -50:
                    switch (keyCode) {
                        case -7:
                            setST((byte) -51);
                            break;
                        case -6:
                        case -5:
                        case '5':
                            setST(lastStatus);
                            break;
                    }
                    break;

                // The starting state: every key goes to Extra.ctrl.
                case -5:
                    Extra.ctrl(keyCode);
                    break;

                // Any key moves on and releases the image kept under id 253.
                case -4:
                    setST((byte) -3);
                    Tools.removeImage(253);
                    break;

                case -3:
                    setST((byte) -2);
                    break;

                // Both choices start the same playmusic(0, -1) and go to state -1. The -7 key also
                // sets volume 0, so music starts silent.
                case -2:
                    switch (keyCode) {
                        case -7:
                            soundPlayer.playmusic(0, -1);
                            soundPlayer.setVolume(0);
                            setST((byte) -1);
                            break;
                        case -6:
                        case -5:
                        case '5':
                            soundPlayer.playmusic(0, -1);
                            setST((byte) -1);
                            break;
                    }
                    break;

                // Only the -6 code leaves this state; every other key is ignored.
                case 0:
                    switch (keyCode) {
                        case -6:
                            setST((byte) 2);
                            break;
                    }
                    break;

                // Seven-entry horizontal list. -4 or '6' moves right and wraps from 6 to 0; -3 or
                // '4' moves left and wraps from 0 to 6.
                case 2:
                    switch (keyCode) {
                        case -4:
                        case '6':
                            index = index == 6 ? 0 : index + 1;
                            break;
                        case -3:
                        case '4':
                            index = index == 0 ? 6 : index - 1;
                            break;
                        case -5:
                        case '5':
                        case -6:
                            switch (index) {
                                case 0:
                                    doReadDB();
                                    break;
                                case 1:
                                    // allInit runs before the state change, and isChangMap is
                                    // raised after it, so a new game starts from reset engine data
                                    // with a map load pending.
                                    engine.allInit();
                                    setST((byte) 1);
                                    GameEngine.isChangMap = true;
                                    break;
                                case 2:
                                    setST((byte) 4);
                                    break;
                                case 3:
                                    setST((byte) 5);
                                    break;
                                case 4:
                                    setST((byte) 6);
                                    break;
                                case 5:
                                    GameMIDlet.instance.download();
                                    break;
                                case 6:
                                    setST((byte) -50);
                                    break;
                            }
                            break;
                    }
                    break;

                // Six-entry vertical list over index. -2 or '8' moves down and wraps 5 to 0, -1 or
                // '2' moves up, and -11 or -7 opens state 29.
                case 3:
                    switch (keyCode) {
                        case -11:
                        case -7:
                            setST((byte) 29);
                            break;
                        case -6:
                        case -5:
                        case '5':
                            switch (index) {
                                case 0:
                                    // mainMenuIndex is cleared so that state 7 starts with the
                                    // first menu entry selected when state 29 is opened later.
                                    mainMenuIndex = 0;
                                    setST((byte) 7);
                                    break;
                                case 1:
                                    setST((byte) 12);
                                    isSave = true;
                                    break;
                                case 2:
                                    doReadDB();
                                    break;
                                case 3:
                                    setST((byte) 5);
                                    break;
                                case 4:
                                    setST((byte) 4);
                                    break;
                                case 5:
                                    setST((byte) 18);
                                    break;
                            }
                            break;
                        case -2:
                        case '8':
                            index = index == 5 ? 0 : index + 1;
                            break;
                        case -1:
                        case '2':
                            index = index == 0 ? 5 : index - 1;
                            break;
                    }
                    break;

                // Volume changes in steps of 20. The ends stop at exactly 100 and 0, so the
                // clamping holds only while volume sits on a multiple of 20: for example 80 goes
                // to 100 and then stays at 100. Each change is also pushed to the sound player at
                // once.
                case 4:
                    switch (keyCode) {
                        case -11:
                        case -7:
                            setST(lastStatus);
                            break;
                        case -4:
                        case '6':
                            SoundPlayerUtil.volume = (byte) (SoundPlayerUtil.volume == 100 ? 100 : SoundPlayerUtil.volume + 20);
                            soundPlayer.setVolume(SoundPlayerUtil.volume);
                            break;
                        case -3:
                        case '4':
                            SoundPlayerUtil.volume = (byte) (SoundPlayerUtil.volume == 0 ? 0 : SoundPlayerUtil.volume - 20);
                            soundPlayer.setVolume(SoundPlayerUtil.volume);
                            break;
                    }
                    break;

                // Paged screens share index as the page number, kept within 0..pages-1 without
                // wrapping.
                case 5:
                case 6:
                    switch (keyCode) {
                        case -7:
                            setST(lastStatus);
                            break;
                        case -4:
                        case '6':
                            if (index < pages - 1)
                                index++;
                            break;
                        case -3:
                        case '4':
                            if (index > 0)
                                index--;
                            break;
                    }
                    break;

                // Map 80 sends keys to the world-map handler; every other map goes to
                // engine.ctrlPlay. The shortcut keys below are checked afterwards, so the same key
                // reaches the engine first.
                case 7:
                    if (GameEngine.map.mapID == 80) {
                        GameEngine.map.ctrlWorldMap(keyCode);
                    } else
                        engine.ctrlPlay(keyCode);
                    // Shortcuts work only under user control and either on map 80 or when the
                    // current sprite has isFullTile set.
                    if (Script.isUserCtrl && (GameEngine.map.mapID == 80 || GameEngine.sprite[GameEngine.spriteIndex].isFullTile))
                        switch (keyCode) {
                            case -6:
                                setST((byte) 28);
                                // toStates is written after setST(28) to record where state 28
                                // should lead.
                                toStates = 29;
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
                                setST((byte) 28);
                                toStates = 30;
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

                case 8:
                    setST((byte) 18);
                    break;

                // Any key resumes: the state saved in pauseSt is restored directly, without setST,
                // and the current music is played again.
                case 9:
                    gameStatus = pauseSt;
                    soundPlayer.playCurMusic();
                    break;

                // Confirm only sets talkkeyPressed. While black info is showing, it does so only
                // once isBlackInfoOver is true.
                case 10:
                case 21:
                    switch (keyCode) {
                        case -5:
                        case '5':
                            if (!isBlackInfo)
                                talkkeyPressed = true;
                            else if (isBlackInfoOver)
                                talkkeyPressed = true;
                            break;
                    }
                    break;

                // Confirm, -5, '5' or -6 all return to state 7 with the current choice kept.
                case 11:
                    switch (keyCode) {
                        case -6:
                        case -5:
                        case '5':
                            setST((byte) 7);
                            break;
                        case -2:
                        case '8':
                            // Clamps rather than wraps. With three options, choice stops at 2.
                            choice = Math.min(choice + 1, option.length - 1);
                            break;
                        case -1:
                        case '2':
                            choice = Math.max(choice - 1, 0);
                            break;
                        case -7:
                            if (canUseRS) {
                                setST((byte) 7);
                                choice = -1;
                            }
                            break;
                    }
                    break;

                // All battle input is handled by the battle object.
                case 19:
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
                case 25:
                    switch (keyCode) {
                        case -6:
                            setST((byte) 7);
                            break;
                        case -2:
                        case '8':
                            index--;
                            break;
                        case -1:
                        case '2':
                            index++;
                            break;
                    }
                    break;

                // Any key while infoTime equals 4 advances it to 10; other values are left alone.
                case 26:
                    if (infoTime == 4)
                        infoTime = 10;
                    break;

                // Menu of seven entries. -7 goes to state 28 with toStates 7, and confirm opens
                // the entry under mainMenuIndex after setting the cursors and counts that screen
                // reads.
                case 29:
                    switch (keyCode) {
                        case -7:
                            setST((byte) 28);
                            mainMenuIndex = 0;
                            toStates = 7;
                            break;
                        case -6:
                        case '5':
                        case -5:
                            switch (mainMenuIndex) {
                                case 0:
                                    setST((byte) 31);
                                    break;
                                // Item list: four tabs, starting at tab 0 with the first entry
                                // selected. itemMax is taken from the tab's current count.
                                case 1:
                                    setST((byte) 32);
                                    itemIndex = 0;
                                    rowIndex = 0;
                                    subTitleIndex = 0;
                                    subTitleNum = 4;
                                    pricePro = 100;
                                    itemMax = getNowItemMaxnum(subTitleIndex);
                                    break;
                                case 2:
                                    setST((byte) 36);
                                    // The equipment screen needs equOptionMax for the current role
                                    // and slot before its first key.
                                    equOptionMax = getEquOptionMax(GameEngine.roleIndex, roleEquIndex);
                                    break;
                                case 3:
                                    setST((byte) 40);
                                    initTalentData();
                                    break;
                                // Book list with two tabs; buyNum starts at 1 because confirm in
                                // state 43 checks canMix with it.
                                case 4:
                                    setST((byte) 43);
                                    itemIndex = 0;
                                    rowIndex = 0;
                                    subTitleIndex = 0;
                                    subTitleNum = 2;
                                    itemMax = (short) getBookNum(subTitleIndex);
                                    buyNum = 1;
                                    break;
                                case 5:
                                    setST((byte) 28);
                                    toStates = 30;
                                    subTitleIndex = 0;
                                    taskMaxNum = getTaskMaxNum(subTitleIndex);
                                    taskIndex = (byte) (taskMaxNum - 1);
                                    rowIndex = taskIndex >= 3 ? (byte) 3 : taskIndex;
                                    subTitleNum = 2;
                                    break;
                                case 6:
                                    setST((byte) 3);
                                    break;
                            }
                            break;
                        case -2:
                        case '8':
                            mainMenuIndex = (byte) (mainMenuIndex == 6 ? 0 : mainMenuIndex + 1);
                            break;
                        case -1:
                        case '2':
                            mainMenuIndex = (byte) (mainMenuIndex == 0 ? 6 : mainMenuIndex - 1);
                            break;
                    }
                    break;

                // Task list. Left and right switch between the two tabs and reload taskMaxNum; up
                // and down move taskIndex with the visible row capped at 3.
                case 30:
                    switch (keyCode) {
                        case -7:
                            subTitleIndex = 0;
                            // The task list returns to the menu only when it was opened from state
                            // 29; otherwise it returns to state 7.
                            if (lastStatus == 29) {
                                setST((byte) 29);
                            } else {
                                setST((byte) 7);
                            }
                            break;
                        case -1:
                        case '2':
                            taskIndex = (byte) (taskIndex == 0 ? 0 : taskIndex - 1);
                            rowIndex = (byte) Math.max(rowIndex - 1, 0);
                            break;
                        case -2:
                        case '8':
                            // Returns from keyPressed when the tab has no tasks, so taskIndex is
                            // not moved.
                            if (taskMaxNum == 0) return;
                            taskIndex = (byte) Math.min(taskMaxNum - 1, taskIndex + 1);
                            rowIndex = (byte) Math.min(rowIndex + 1, Math.min(taskMaxNum - 1, 3));
                            break;
                        case -3:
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
                        case -4:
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
                case 31:
                    switch (keyCode) {
                        case -7:
                            GameEngine.roleIndex = 0;
                            setST((byte) 29);
                            break;
                        case -4:
                        case '6':
                            GameEngine.roleIndex = (byte) (GameEngine.roleIndex == GameEngine.roleTeam.length - 1 ? 0 : GameEngine.roleIndex + 1);
                            break;
                        case -3:
                        case '4':
                            GameEngine.roleIndex = (byte) (GameEngine.roleIndex == 0 ? GameEngine.roleTeam.length - 1 : GameEngine.roleIndex - 1);
                            break;
                    }
                    break;

                // Shared list handler. State 32 is the four-tab item list; states 46, 48 and 50
                // are single-list buy screens whose tab keys are ignored. Back clears the cursors,
                // and for a buy screen releases its buy table.
                case 32:
                case 46:
                case 48:
                case 50:
                    switch (keyCode) {
                        case -11:
                        case -7:
                            subTitleIndex = 0;
                            itemIndex = 0;
                            rowIndex = 0;
                            if (gameStatus == 32) {
                                // From the item list, the exit depends on whether a battle is
                                // running: state 19 during battle, state 29 otherwise.
                                setST(GameEngine.isBattle ? (byte) 19 : (byte) 29);
                            } else if (gameStatus == 50) {
                                setST((byte) 7);
                                rawBuyData = null;
                            } else if (gameStatus == 48) {
                                setST((byte) 7);
                                equipMentBuyData = null;
                            } else if (gameStatus == 46) {
                                setST(GameEngine.isBattle ? (byte) 19 : (byte) 7);
                                itemBuyData = null;
                            }
                            break;
                        case -6:
                        case -5:
                        case '5':
                            // Tab 3 of the item list and any empty list ignore confirm. Otherwise
                            // confirm opens the option menu for an item, or a quantity picker
                            // starting at 1 for the buy screens.
                            if (gameStatus == 32 && subTitleIndex == 3) return;
                            if (itemMax == 0) return;
                            if (gameStatus == 32) {
                                ismIndex = 0;
                                ismIndexMax = getIsmIndexMax(itemIndex);
                                setST((byte) 33);
                            } else if (gameStatus == 50) {
                                buyNum = 1;
                                setST((byte) 51);
                            } else if (gameStatus == 48) {
                                buyNum = 1;
                                setST((byte) 49);
                            } else if (gameStatus == 46) {
                                buyNum = 1;
                                setST((byte) 47);
                            }
                            break;
                        case -4:
                        case '6':
                            if (gameStatus == 48 || gameStatus == 46 || gameStatus == 50) return;
                            subTitleIndex = (byte) Math.min(subTitleNum - 1, subTitleIndex + 1);
                            itemMax = getNowItemMaxnum(subTitleIndex);
                            itemIndex = 0;
                            rowIndex = 0;
                            break;
                        case -3:
                        case '4':
                            if (gameStatus == 48 || gameStatus == 46 || gameStatus == 50) return;
                            subTitleIndex = (byte) (subTitleIndex == 0 ? 0 : subTitleIndex - 1);
                            itemMax = getNowItemMaxnum(subTitleIndex);
                            itemIndex = 0;
                            rowIndex = 0;
                            break;
                        case -2:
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
                        case -1:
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
                case 33:
                    switch (keyCode) {
                        case -7:
                            setST((byte) 32);
                            break;
                        case -2:
                        case '8':
                            // Wraps over 0..ismIndexMax inclusive, then refreshes ismIndexMax for
                            // the selected item.
                            ismIndex = (byte) (ismIndex == ismIndexMax ? 0 : ismIndex + 1);
                            ismIndexMax = getIsmIndexMax(itemIndex);
                            break;
                        case -1:
                        case '2':
                            ismIndex = (byte) (ismIndex == 0 ? ismIndexMax : ismIndex - 1);
                            ismIndexMax = getIsmIndexMax(itemIndex);
                            break;
                        case -6:
                        case -5:
                        case '5':
                            switch (ismIndex) {
                                case 0:
                                    if (ismIndexMax == 2) {
                                        setUseItem();
                                    } else {
                                        setST((byte) 35);
                                        // The quantity starts at the held count of the item, from
                                        // getItemNum.
                                        buyNum = getItemNum(itemIndex);
                                    }
                                    break;
                                case 1:
                                    if (ismIndexMax == 2) {
                                        setST((byte) 35);
                                        buyNum = getItemNum(itemIndex);
                                    } else {
                                        setST((byte) 32);
                                    }
                                    break;
                                case 2:
                                    setST((byte) 32);
                                    break;
                            }
                            break;
                    }
                    break;

                // Role picker. Returning to the item list recomputes itemMax because the action
                // taken here can change the tab's contents.
                case 34:
                    switch (keyCode) {
                        case -7:
                            setST((byte) 32);
                            itemMax = getNowItemMaxnum(subTitleIndex);
                            break;
                        case -2:
                        case '8':
                            selectRoleIndex = (byte) (selectRoleIndex == GameEngine.roleTeam.length - 1 ? 0 : selectRoleIndex + 1);
                            break;
                        case -1:
                        case '2':
                            selectRoleIndex = (byte) (selectRoleIndex == 0 ? GameEngine.roleTeam.length - 1 : selectRoleIndex - 1);
                            break;
                        case -6:
                        case -5:
                        case '5':
                            isPress = true;
                            break;
                    }
                    break;

                // Quantity pickers. State 35 is bounded by the held count and wraps between 1 and
                // that count; states 47, 49 and 51 are clamped to 1..99.
                case 35:
                case 47:
                case 49:
                case 51:
                    switch (keyCode) {
                        case -7:
                            if (gameStatus == 35) {
                                setST((byte) 33);
                            } else {
                                setST(lastStatus);
                            }
                            break;
                        case -4:
                        case '6':
                            if (gameStatus == 35) {
                                buyNum = (byte) (buyNum == getItemNum(itemIndex) ? 1 : buyNum + 1);
                            } else {
                                // Clamped at 99, which keeps the value inside a byte.
                                buyNum = (byte) Math.min(99, buyNum + 1);
                            }
                            break;
                        case -3:
                        case '4':
                            if (gameStatus == 35) {
                                buyNum = (byte) (buyNum == 1 ? getItemNum(itemIndex) : buyNum - 1);
                            } else {
                                buyNum = (byte) Math.max(1, buyNum - 1);
                            }
                            break;
                        case -2:
                        case '8':
                            // Lowers by 10 with a floor of 1 in every picker state. For example, 7
                            // gives max(1, -3) = 1.
                            buyNum = (byte) Math.max(1, buyNum - 10);
                            break;
                        case -1:
                        case '2':
                            if (gameStatus == 35) {
                                // Raises by 10 up to the held count in state 35. For example, with
                                // 25 held and buyNum 20, the result is min(25, 30) = 25.
                                buyNum = (byte) Math.min(getItemNum(itemIndex), buyNum + 10);
                            } else {
                                buyNum = (byte) Math.min(99, buyNum + 10);
                            }
                            break;
                        case -6:
                        case -5:
                        case '5':
                            isPress = true;
                            break;
                    }
                    break;

                // Equipment screen. Left and right cycle the role and up and down cycle slots
                // 0..3; each move recomputes equOptionMax for the new role and slot.
                case 36:
                    switch (keyCode) {
                        case -7:
                        case -11:
                            setST((byte) 29);
                            // Leaving clears the built replacement and oil data and resets
                            // roleIndex to 0.
                            replaceEquDataClear();
                            oilDataClear();
                            GameEngine.roleIndex = 0;
                            break;
                        case -4:
                        case '6':
                            GameEngine.roleIndex = (byte) (GameEngine.roleIndex == GameEngine.roleTeam.length - 1 ? 0 : GameEngine.roleIndex + 1);
                            equOptionMax = getEquOptionMax(GameEngine.roleIndex, roleEquIndex);
                            break;
                        case -3:
                        case '4':
                            GameEngine.roleIndex = (byte) (GameEngine.roleIndex == 0 ? GameEngine.roleTeam.length - 1 : GameEngine.roleIndex - 1);
                            equOptionMax = getEquOptionMax(GameEngine.roleIndex, roleEquIndex);
                            break;
                        case -2:
                        case '8':
                            roleEquIndex = (byte) (roleEquIndex == 3 ? 0 : roleEquIndex + 1);
                            equOptionMax = getEquOptionMax(GameEngine.roleIndex, roleEquIndex);
                            break;
                        case -1:
                        case '2':
                            roleEquIndex = (byte) (roleEquIndex == 0 ? 3 : roleEquIndex - 1);
                            equOptionMax = getEquOptionMax(GameEngine.roleIndex, roleEquIndex);
                            break;
                        case -5:
                        case -6:
                        case '5':
                            setST((byte) 37);
                            equReplaceIndex = 0;
                            rowIndex = 0;
                            break;
                    }
                    break;

                // Two-row choice: row 0 replaces the equipment, row 1 applies oil. Toggling is
                // capped at equOptionMax-1, so with one option the row stays at 0.
                case 37:
                    switch (keyCode) {
                        case -7:
                            setST((byte) 36);
                            rowIndex = 0;
                            break;
                        case -1:
                        case '2':
                        case '8':
                        case -2:
                            rowIndex = (byte) (rowIndex == 0 ? 1 : 0);
                            rowIndex = (byte) Math.min(equOptionMax - 1, rowIndex);
                            break;
                        case -5:
                        case -6:
                        case '5':
                            if (rowIndex == 0) {
                                setST((byte) 38);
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
                                    setST((byte) 39);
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
                case 38:
                    switch (keyCode) {
                        case -7:
                            setST((byte) 37);
                            equReplaceIndex = 0;
                            rowIndex = 0;
                            break;
                        case '2':
                        case -1:
                            equReplaceIndex = (byte) Math.max(0, equReplaceIndex - 1);
                            rowIndex = (byte) Math.max(rowIndex - 1, 0);
                            break;
                        case -2:
                        case '8':
                            if (!equipDataV.isEmpty()) {
                                // The cursor can reach equipDataV.size(), one past the last
                                // element, and the row limit is min(size, 3).
                                equReplaceIndex = (byte) Math.min(equipDataV.size(), equReplaceIndex + 1);
                                rowIndex = (byte) Math.min(rowIndex + 1, Math.min(equipDataV.size(), 3));
                            }
                            break;
                        case -5:
                        case -6:
                        case '5':
                            equipmentReplaceV(GameEngine.role[GameEngine.roleTeam[GameEngine.roleIndex]]);
                            setST((byte) 36);
                            equOptionMax = getEquOptionMax(GameEngine.roleIndex, roleEquIndex);
                            equReplaceIndex = 0;
                            rowIndex = 0;
                            break;
                    }
                    break;

                // Oil list. The cursor is kept within 0..size-1, the row is capped at 3, and
                // confirm moves on to state 57.
                case 39:
                    switch (keyCode) {
                        case -7:
                            setST((byte) 37);
                            equReplaceIndex = 0;
                            rowIndex = 0;
                            break;
                        case -1:
                        case '2':
                            equReplaceIndex = (byte) Math.max(0, equReplaceIndex - 1);
                            rowIndex = (byte) Math.max(rowIndex - 1, 0);
                            break;
                        case -2:
                        case '8':
                            if (!oilDataV.isEmpty()) {
                                equReplaceIndex = (byte) Math.min(oilDataV.size() - 1, equReplaceIndex + 1);
                                rowIndex = (byte) Math.min(rowIndex + 1, Math.min(oilDataV.size() - 1, 3));
                            }
                            break;
                        case -5:
                        case -6:
                        case '5':
                            setST((byte) 57);
                            break;
                    }
                    break;

                // Talent screen per role. Switching role rebuilds that role's talent point group;
                // leaving clears talentIndexArray and resets roleIndex to 0.
                case 40:
                    switch (keyCode) {
                        case -7:
                        case -11:
                            GameEngine.roleIndex = 0;
                            setST((byte) 29);
                            talentIndexArrayClear();
                            break;
                        case -4:
                        case '6':
                            GameEngine.roleIndex = (byte) (GameEngine.roleIndex == GameEngine.roleTeam.length - 1 ? 0 : GameEngine.roleIndex + 1);
                            initTalentPointGroup(GameEngine.role[GameEngine.roleTeam[GameEngine.roleIndex]]);
                            break;
                        case -3:
                        case '4':
                            GameEngine.roleIndex = (byte) (GameEngine.roleIndex == 0 ? GameEngine.roleTeam.length - 1 : GameEngine.roleIndex - 1);
                            initTalentPointGroup(GameEngine.role[GameEngine.roleTeam[GameEngine.roleIndex]]);
                            break;
                        case -5:
                        case -6:
                        case '5':
                            setST((byte) 41);
                            skillIndex = 0;
                            break;
                    }
                    break;

                // Skill selection. All eight direction codes go to setSkillIndex with the role id,
                // which returns the new skillIndex. '0' opens the paged state 42 at page 0.
                case 41:
                    switch (keyCode) {
                        case -1:
                        case '2':
                        case -2:
                        case '8':
                        case -3:
                        case '4':
                        case -4:
                        case '6':
                            skillIndex = setSkillIndex(keyCode, GameEngine.roleTeam[GameEngine.roleIndex], skillIndex);
                            break;
                        case -7:
                        case -11:
                            setST((byte) 40);
                            // talentReset runs when backing out to state 40.
                            talentReset();
                            break;
                        case '0':
                            setST((byte) 42);
                            pageIndex = 0;
                            break;
                        case -5:
                        case -6:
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
                case 42:
                    switch (keyCode) {
                        case -7:
                        case -11:
                            setST((byte) 41);
                            break;
                        case -3:
                        case '4':
                            if (pageIndex > 0)
                                pageIndex--;
                            break;
                        case -4:
                        case '6':
                            if (pageIndex < pages - 1) {
                                pageIndex++;
                            }
                            break;
                    }
                    break;

                // Book list with two tabs and a row cap of 7. Switching tabs reloads itemMax from
                // getBookNum and resets the cursor to the top.
                case 43:
                    switch (keyCode) {
                        case -11:
                        case -7:
                            setST((byte) 29);
                            break;
                        case -3:
                        case '4':
                            subTitleIndex = (byte) (subTitleIndex == 0 ? 0 : subTitleIndex - 1);
                            itemMax = (short) getBookNum(subTitleIndex);
                            itemIndex = 0;
                            rowIndex = 0;
                            break;
                        case -4:
                        case '6':
                            subTitleIndex = (byte) Math.min(subTitleNum - 1, subTitleIndex + 1);
                            itemMax = (short) getBookNum(subTitleIndex);
                            itemIndex = 0;
                            rowIndex = 0;
                            break;
                        case -2:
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
                        case -1:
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
                        case -6:
                        case -5:
                        case '5':
                            // Confirm does nothing when nobook reports no recipe. Otherwise canMix
                            // checks the materials for the current buyNum before the count screen
                            // opens.
                            if (!nobook(subTitleIndex, (byte) itemIndex)) {
                                if (canMix(subTitleIndex, (byte) itemIndex, buyNum)) {
                                    setST((byte) 44);
                                } else {
                                    setInfo(new String[]{"材料不足！"});
                                }
                            }
                            break;
                    }
                    break;

                // Mix count. Left and right wrap over 1..99, up and down step by 10 clamped to
                // 1..99, and back resets the count to 1.
                case 44:
                    switch (keyCode) {
                        case -7:
                            setST((byte) 43);
                            buyNum = 1;
                            break;
                        case -4:
                        case '6':
                            buyNum = (byte) (buyNum == 99 ? 1 : buyNum + 1);
                            break;
                        case -3:
                        case '4':
                            buyNum = (byte) (buyNum == 1 ? 99 : buyNum - 1);
                            break;
                        case -2:
                        case '8':
                            buyNum = (byte) Math.max(1, buyNum - 10);
                            break;
                        case -1:
                        case '2':
                            buyNum = (byte) Math.min(99, buyNum + 10);
                            break;
                        case -6:
                        case -5:
                        case '5':
                            // The materials are checked again with the chosen count, since it may
                            // differ from the count checked on entry.
                            if (canMix(subTitleIndex, (byte) itemIndex, buyNum)) {
                                setST((byte) 45);
                            } else {
                                setInfo(new String[]{"材料不足！"});
                            }
                            break;
                    }
                    break;

                // Fishing input is handled entirely by the engine.
                case 52:
                    engine.fishCtrl(keyCode);
                    break;

                // Keys are ignored until index passes 20. After that, any key returns to state 7,
                // grants the luck box, moves the fish to the bag, and finally clears the fishing
                // data after those calls.
                case 53:
                    if (index > 20) {
                        setST((byte) 7);
                        engine.getLuckBox_fg();
                        engine.putFishToBag();
                        engine.clearFishGame();
                    }
                    break;

                case 54:
                    engine.mgrCtrl(keyCode);
                    break;

                case 55:
                    engine.mgCtrl(keyCode);
                    break;

                // Same index > 20 gate as state 53; any key then returns to state 7 and clears the
                // memory game.
                case 56:
                    if (index > 20) {
                        setST((byte) 7);
                        engine.clearMemoryGame();
                    }
                    break;

                // Confirm step for the oil: -7 returns to the oil list and confirm moves on to
                // state 58.
                case 57:
                    switch (keyCode) {
                        case -7:
                            setST((byte) 39);
                            break;
                        case -6:
                        case -5:
                        case '5':
                            setST((byte) 58);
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
                case 115:
                    switch (keyCode) {
                        case -7:
                            removeMoreImage();
                            setST((byte) 2);
                            break;
                        case -6:
                            GameMIDlet.instance.download(index);
                            break;
                        case -4:
                        case '6':
                            if (index < gamename.length - 1)
                                index++;
                            // removeMoreImage runs on every left or right press, even at either
                            // end where index does not change.
                            removeMoreImage();
                            break;
                        case -3:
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

}
