/*
 * Drives the running game through the Phone reflection helpers: it opens battles from the NPC's
 * menu, answers the command bar with keys, and checks the battle's and roles' fields. All tests
 * share one game started once, and JUnit runs them in name order, so level, money, items and map
 * carry from one test to the next. Each test ends back on the map, mostly through autoToMap, so
 * the next test can talk to the NPC again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Story battles and a wandering monster: commands, shop, escape, winning and losing. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {
    /**
     * Values of the battle's curSt, as the tests below see them: 3 a role's command bar, 5
     * choosing a target, 10 the skill list, 11 the results, 12 the shop.
     */
    static final int FRACTION = 3, SELECTAIM = 5, SKILL = 10, OVER = 11, SHOP = 12;

    /**
     * Runs once for the whole class, so nothing is reset between tests.
     */
    @BeforeClass
    public static void newGame() throws Exception {
        Game.newGame();
    }

    /**
     * Read again on every call rather than kept, so each helper sees whatever battle object
     * GameEngine holds now.
     */
    static Object battle() throws Exception {
        return Phone.get("GameEngine", "battle");
    }

    static int bst() throws Exception {
        return ((Number) Phone.of(battle(), "curSt")).intValue();
    }

    static Object role(int i) throws Exception {
        return ((Object[]) Phone.get("GameEngine", "role"))[i];
    }

    /**
     * Goes through Number so the same helper reads byte, short and int fields alike.
     */
    static int val(Object o, String f) throws Exception {
        return ((Number) Phone.of(o, f)).intValue();
    }

    /** The NPC's battle menu, entry n (0 normal, 1 boss, 2 may not be lost); waits for the fight. */
    static void fight(int n) throws Exception {
        // Entry 0 of the NPC's menu leads to the battle menu; state 19 is the one the fight is
        // waited for in, and the other helpers treat leaving it as the end of the fight.
        Game.talkToNpc();
        Game.choose(0);
        Game.choose(n);
        Phone.waitState(19, 10000);
    }

    /** Waits for a role's command bar and returns its slot, or -1 once the fight is over. */
    static int turn() throws Exception {
        // Stops on the command bar, on the results screen or once the game has left state 19.
        Phone.waitFor("a role's turn", 60000, new Phone.Check() {
            public boolean ok() throws Exception {
                return Phone.state() != 19 || bst() == FRACTION || bst() == OVER;
            }
        });
        // The slot is read only while the command bar is still up.
        return Phone.state() == 19 && bst() == FRACTION ? val(battle(), "actionIndex") : -1;
    }

    /** Picks command n on the bar (0 attack, 1 skill, 2 item, 3 shop, 4 escape). */
    static void command(int n) throws Exception {
        // One key at a time, reading frIndex again after each, so the loop works from any starting
        // entry.
        while (Phone.num("Battle", "frIndex") != n) {
            Phone.key(Phone.num("Battle", "frIndex") < n ? Phone.RIGHT : Phone.LEFT);
        }
        Phone.key(Phone.OK);
    }

    /** From a role's turn: auto battle to the end, pages the results and waits for the map. */
    static void autoToMap() throws Exception {
        turn();
        // The '0' key hands the rest of the fight to auto battle; the loop then presses OK on each
        // results page and polls every 100 ms until the game leaves state 19.
        Phone.key('0');
        while (Phone.state() == 19) {
            if (bst() == OVER) {
                Phone.key(Phone.OK);
            } else {
                Thread.sleep(100);
            }
        }
        Game.settle();
    }

    /**
     * Joins the first row of strInfo, the message text the assertions compare against.
     */
    static String info() throws Exception {
        String[][] s = (String[][]) Phone.get("MyGameCanvas", "strInfo");
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s[0].length; i++) {
            b.append(s[0][i]);
        }
        return b.toString();
    }

    @Test
    public void a_aWonStoryBattleGivesExperienceAndReturnsToTheMap() throws Exception {
        int exp = val(role(0), "exp");
        fight(0);
        // A normal fight from this NPC holds exactly one monster.
        assertEquals(1, ((Object[]) Phone.of(battle(), "fl")).length);
        turn();
        command(0);
        assertEquals(SELECTAIM, bst());
        Phone.key(Phone.OK);
        // Confirming the target leaves target selection, so the attack has started.
        assertTrue(bst() != SELECTAIM);
        autoToMap();
        assertEquals(1, Phone.num("Battle", "battleResult"));
        // A win is battleResult 1; the experience gained shows in role 0's exp field.
        assertTrue(val(role(0), "exp") > exp);
        assertEquals(0, Game.mapId());
    }

    @Test
    public void b_escapeLeavesANormalBattle() throws Exception {
        fight(0);
        // Escape may fail, so it is tried again on every role turn until the fight is over.
        while (turn() != -1) {
            command(4);
        }
        Game.settle();
        Object[] fl = (Object[]) Phone.of(battle(), "fl");
        // The monster is still alive, so the fight ended by escaping rather than by winning.
        assertTrue(val(fl[0], "hp") > 0);
    }

    @Test
    public void c_aBossCannotBeEscapedAndItsWinLevelsUp() throws Exception {
        int points = Phone.num("GameEngine", "talentPoint");
        fight(1);
        turn();
        command(4);
        assertEquals("不能逃跑！", info());
        // The refusal keeps the role on its command bar.
        assertEquals(FRACTION, bst());
        autoToMap();
        // This boss win is expected to take role 0 from level 1 to level 2 after the earlier
        // tests.
        assertEquals(2, val(role(0), "level"));
        // one point for reaching level 2, as the banner says
        assertEquals(points + 1, Phone.num("GameEngine", "talentPoint"));
    }

    @Test
    public void d_aSkillIsRefusedWithoutInnerPowerAndCostsItWhenUsed() throws Exception {
        // Main menu entry 3 is left with role 0 holding exactly one skill, as the check after
        // these keys requires.
        Game.mainMenu(3);
        Phone.waitState(40, 3000);
        Phone.key(Phone.OK);
        Phone.key(Phone.OK);
        Phone.keys(Phone.SOFT_R, 3);
        Game.settle();
        assertEquals(1, ((byte[]) Phone.of(role(0), "skillData")).length);
        fight(0);
        // Slot 1's turns are answered with an attack until it is role 0's turn (slot 0).
        while (turn() == 1) {
            command(0);
            Phone.key(Phone.OK);
        }
        // Kept to put back after the refusal, so the real cost can be measured from it.
        Object mp = Phone.of(role(0), "mp");
        // draining the inner power by play would take many skills
        Phone.field("Fighter", "mp").set(role(0), new Short((short) 4));
        command(1);
        Phone.key(Phone.OK);
        assertEquals("内力不够", info());
        // A refused skill stays on the skill list instead of moving to target selection.
        assertEquals(SKILL, bst());
        Phone.field("Fighter", "mp").set(role(0), mp);
        Phone.key(Phone.OK);
        assertEquals(SELECTAIM, bst());
        Phone.key(Phone.OK);
        // The skill costs 5 inner power, taken when it is cast.
        assertEquals(((Number) mp).intValue() - 5, val(role(0), "mp"));
        autoToMap();
    }

    @Test
    public void d_bACostReductionLeavesAFreeResourceFree() throws Exception {
        fight(0);
        while (turn() == 1) {
            command(0);
            Phone.key(Phone.OK);
        }
        Object r = role(0), mp = Phone.of(r, "mp_max");
        // the skill costs 5 inner power and no energy; a 20% reduction makes it 4 and 0
        Phone.field("Fighter", "mp").set(r, mp);
        // ep 0 shows that an energy cost of 0 stays 0 and the skill is still allowed.
        Phone.field("Fighter", "reduce").set(r, new Short((short) 20));
        Phone.field("Fighter", "ep").set(r, new Short((short) 0));
        command(1);
        Phone.key(Phone.OK);
        assertEquals(SELECTAIM, bst());
        Phone.key(Phone.OK);
        assertEquals(((Number) mp).intValue() - 4, val(r, "mp"));
        // Put back because the role object, and with it this field, lives on into later tests.
        Phone.field("Fighter", "reduce").set(r, new Short((short) 0));
        autoToMap();
    }

    @Test
    public void d_cTheFastestOfFiveStartsOnTheTopStepAndAProjectileSkillHitsAll() throws Exception {
        java.lang.reflect.Method add = Phone.cls("GameEngine").getMethod("addEnemy",
                new Class[] { int.class, int.class, int.class, String.class });
        add.setAccessible(true);
        // Two more enemies join the next battle; the NPC's own monster comes after them, at index
        // 2.
        for (int i = 0; i < 2; i++) {
            add.invoke(null, new Object[] { new Integer(1), new Integer(100), new Integer(1), "石头怪" });
        }
        // the village head's monster joins last: make it the fastest by far
        short[][] data = (short[][]) Phone.get("GameData", "fighterVauleData");
        short speed = data[0][3];
        data[0][3] = 60;
        try {
            fight(0);
        } finally {
            // Restored as soon as the fight has started, since the monster's speed is read when it
            // is created.
            data[0][3] = speed;
        }
        Object[] fl = (Object[]) Phone.of(battle(), "fl");
        assertEquals(3, fl.length);
        assertEquals(9, val(fl[2], "speedStep"));
        // a skill drawn with the projectile effect (type 2) on every monster
        Object sk = ((Object[]) Phone.get("GameEngine", "sk"))[1];
        // The skill object is shared by the whole game, so its fields are saved and put back in
        // finally.
        Object fashion = Phone.of(sk, "fashion"), effect = Phone.of(sk, "effectType"), range = Phone.of(sk, "range");
        Phone.field("Skill", "fashion").set(sk, new Byte((byte) 4));
        Phone.field("Skill", "effectType").set(sk, new Byte((byte) 2));
        Phone.field("Skill", "range").set(sk, new Byte((byte) 6));
        try {
            for (int i = 0; i < fl.length; i++) {
                // 30000 HP keeps every target alive while the skill plays out.
                Phone.field("Fighter", "hp").set(fl[i], new Integer(30000));
            }
            while (turn() == 1) {
                command(0);
                Phone.key(Phone.OK);
            }
            Phone.field("Fighter", "mp").set(role(0), Phone.of(role(0), "mp_max"));
            command(1);
            Phone.key(Phone.OK);
            Phone.key(Phone.OK);
            // Range 6 aims at all three monsters.
            assertEquals(3, ((Object[]) Phone.of(battle(), "aimTeam")).length);
            Phone.waitFor("the skill to end", 20000, new Phone.Check() {
                public boolean ok() throws Exception {
                    // curSt stays 7 while the skill is acting.
                    return bst() != 7;
                }
            });
        } finally {
            Phone.field("Skill", "fashion").set(sk, fashion);
            Phone.field("Skill", "effectType").set(sk, effect);
            Phone.field("Skill", "range").set(sk, range);
        }
        for (int i = 0; i < fl.length; i++) {
            // HP 1 lets auto battle end the fight quickly.
            Phone.field("Fighter", "hp").set(fl[i], new Integer(1));
        }
        autoToMap();
    }

    /** Answers role turns with attacks until the enemy e acts on its turn n; returns its skill. */
    static Object enemySkill(final Object e, final int n) throws Exception {
        // A one-slot array, so the anonymous Check can hand back the skill.
        final Object[] skill = new Object[1];
        Phone.waitFor("the monster's turn " + n, 60000, new Phone.Check() {
            public boolean ok() throws Exception {
                // Captures the battle's current skill when curSt is 7, actionIndex is 10 and e's
                // turnBT has reached n.
                if (bst() == 7 && val(battle(), "actionIndex") == 10 && val(e, "turnBT") == n) {
                    skill[0] = Phone.of(battle(), "skill");
                    return true;
                }
                // Role turns are answered with an attack so the fight moves on to the monster.
                if (bst() == FRACTION) {
                    command(0);
                    Phone.key(Phone.OK);
                }
                return false;
            }
        });
        return skill[0];
    }

    @Test
    public void d_dMonstersOfAiTypesFiveToSevenUseTheirSecondSkillOnItsTurns() throws Exception {
        fight(0);
        Object e = ((Object[]) Phone.of(battle(), "fl"))[0];
        // HP, level and four skills make the monster last through all three rounds and give it a
        // second skill to pick.
        Phone.field("Fighter", "hp").set(e, new Integer(30000));
        Phone.field("Fighter", "level").set(e, new Byte((byte) 10));
        Phone.field("Fighter", "skillData").set(e, new byte[] { 0, 1, 2, 3 });
        Object second = ((Object[]) Phone.get("GameEngine", "sk"))[1];
        // AI type and a turn of its six-turn round on which skill 1 is due
        int[][] due = { { 5, 1 }, { 6, 6 }, { 7, 3 } };
        for (int i = 0; i < due.length; i++) {
            // Waiting for a role's turn first sets AItype and turnBT before the monster acts
            // again.
            turn();
            Phone.field("Fighter", "AItype").set(e, new Byte((byte) due[i][0]));
            // Set one below n, so the monster's next turn is turn n.
            Phone.field("Fighter", "turnBT").set(e, new Short((short) (due[i][1] - 1)));
            // Compared by identity against sk[1], the shared second skill.
            assertTrue("AI type " + due[i][0], enemySkill(e, due[i][1]) == second);
        }
        Phone.field("Fighter", "hp").set(e, new Integer(1));
        autoToMap();
    }

    @Test
    public void e_theBattleShopSellsForMoneyAndRefusesWithoutAndItemsHeal() throws Exception {
        fight(0);
        turn();
        command(3);
        assertEquals(SHOP, bst());
        int money = Phone.num("GameEngine", "money");
        Phone.key(Phone.OK);
        Phone.key(Phone.OK);
        assertEquals("买入 金创药X1", info());
        // The first shop entry costs 30.
        assertEquals(money - 30, Phone.num("GameEngine", "money"));
        Phone.key(Phone.OK);
        // Two steps up reaches an entry costing more than the money left; the refusal keeps the
        // shop open.
        Phone.keys(Phone.UP, 2);
        Phone.key(Phone.OK);
        assertEquals("钱不够了", info());
        assertEquals(money - 30, Phone.num("GameEngine", "money"));
        assertEquals(SHOP, bst());
        Phone.key(Phone.SOFT_R);
        assertEquals(FRACTION, bst());
        Object r = role(0);
        // the monster's aim is random: wound the first role (the item's first target) directly
        Phone.field("Fighter", "hp").set(r, new Integer(10));
        // Entry 0 of the bag holds its count at index 0.
        int count = ((byte[]) ((Vector) Phone.get("GameEngine", "itemBag")).elementAt(0))[0];
        command(2);
        Phone.key(Phone.OK);
        // The first item is used on its first target, role 0.
        Phone.key(Phone.OK);
        assertEquals(count - 1, ((byte[]) ((Vector) Phone.get("GameEngine", "itemBag")).elementAt(0))[0]);
        turn();
        // The heal is checked only at the next turn, once the item has acted.
        assertTrue(val(r, "hp") > 10);
        autoToMap();
    }

    @Test
    public void e_bARevivalItemForTheWholeTeamHealsEveryone() throws Exception {
        Object item = ((Object[]) Phone.get("GameEngine", "item"))[6];
        Object range = Phone.of(item, "range");
        // Range 3 makes the item act on the whole team; it is put back in finally because the item
        // is shared.
        Phone.field("Item", "range").set(item, new Byte((byte) 3));
        ((Vector) Phone.get("GameEngine", "itemBag")).addElement(new byte[] { 1, 6, 1 });
        fight(0);
        try {
            turn();
            final Object[] fr = (Object[]) Phone.of(battle(), "fr");
            for (int i = 0; i < fr.length; i++) {
                Phone.field("Fighter", "hp").set(fr[i], new Integer(10));
            }
            command(2);
            Vector list = (Vector) Phone.of(battle(), "itemDataBTV");
            // Steps down until the highlighted entry holds item 6.
            while (((byte[]) list.elementAt(val(Phone.canvas(), "itemIndex")))[1] != 6) {
                Phone.key(Phone.DOWN);
            }
            Phone.key(Phone.OK);
            Phone.key(Phone.OK);
            Phone.waitFor("both roles healed", 10000, new Phone.Check() {
                public boolean ok() throws Exception {
                    return val(fr[0], "hp") > 10 && val(fr[1], "hp") > 10;
                }
            });
        } finally {
            Phone.field("Item", "range").set(item, range);
        }
        autoToMap();
    }

    @Test
    public void f_aWanderingMonsterOnMapSevenStartsABattle() throws Exception {
        Game.talkToNpc();
        // These menu entries lead to map 7, as the assertion below checks.
        Game.choose(3);
        Game.choose(1);
        Game.settle();
        // Walking there meets a wandering monster, which starts the fight.
        Game.walk(Phone.DOWN, 3);
        Phone.waitState(19, 10000);
        String name = (String) Phone.of(((Object[]) Phone.of(battle(), "fl"))[0], "name");
        assertTrue(name.equals("果冻怪") || name.equals("石头怪"));
        autoToMap();
        assertEquals(7, Game.mapId());
        // Retraces the steps and takes entry 0, so the later tests can talk to the same NPC again.
        Game.walk(Phone.UP, 3);
        Game.walk(Phone.LEFT, 1);
        Game.choose(0);
        Game.settle();
    }

    @Test
    public void f_bABattleEventWaitsForTheSkillEffectItShows() throws Exception {
        fight(3);
        // the battle's event shows a skill, then completes event 22
        Phone.waitFor("the battle event", 20000, new Phone.Check() {
            public boolean ok() throws Exception {
                // Event 22 is marked done only after the event's skill has been shown.
                return ((byte[]) Phone.get("Script", "scriptVar"))[22] == 1;
            }
        });
        // The flag is off again once the effect has been shown.
        assertEquals(Boolean.FALSE, Phone.of(battle(), "isShowEftByEvent"));
        autoToMap();
    }

    @Test
    public void g_losingABattleThatMayNotBeLostEndsTheGame() throws Exception {
        // Runs last by name, because the lost fight leaves the game at state 2 and no later test
        // could run.
        fight(2);
        // the team far outclasses these monsters: make it a fight the team loses
        Object[] fr = (Object[]) Phone.of(battle(), "fr"), fl = (Object[]) Phone.of(battle(), "fl");
        // Both sides hold at least two fighters; roles at 1 HP against monsters at 30000 make the
        // team lose.
        for (int i = 0; i < 2; i++) {
            Phone.field("Fighter", "hp").set(fr[i], new Integer(1));
            Phone.field("Fighter", "hp").set(fl[i], new Integer(30000));
        }
        turn();
        Phone.key('0');
        // After up to 120 s of auto battle the loss screen (state 8) comes up; OK leads on to
        // state 2.
        Phone.waitState(8, 120000);
        Phone.key(Phone.OK);
        Phone.waitState(2, 10000);
    }
}
