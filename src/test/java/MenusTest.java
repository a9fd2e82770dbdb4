/*
 * Drives one running game through its character menus by pressing keys and reading the game's
 * fields by reflection. The tests depend on one another: each one starts from the screen, bag
 * contents, money and talent points that the test before it left. The class setup starts a single
 * new game, so the fixed name order (a_ to n_) is the order of play, and running one test alone or
 * reordering them breaks the later ones. The helpers read a team member, a canvas number, an item
 * count or the last banner, and says checks both a banner and the state that follows it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The character menus from the map's main menu: status, bag, equipment, enchanting, talents, crafting. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest {
    /**
     * BACK is the right soft key, which each screen here treats as leaving it.
     */
    static final int U = Phone.UP, D = Phone.DOWN, L = Phone.LEFT, R = Phone.RIGHT, OK = Phone.OK, BACK = Phone.SOFT_R;

    @BeforeClass
    public static void newGame() throws Exception {
        // Game.newGame only returns once settle has seen the player free on the map (state 7),
        // which is where the first test opens the main menu.
        Game.newGame();
    }

    /** Team member i (a Fighter). */
    static Object role(int i) throws Exception {
        // roleTeam maps a team slot to an index into role, so role(0) is the first team member and
        // not necessarily role[0]; for example, if roleTeam is {2, 0}, role(0) is role[2].
        return ((Object[]) Phone.get("GameEngine", "role"))[((byte[]) Phone.get("GameEngine", "roleTeam"))[i]];
    }

    /**
     * Phone.of also searches superclasses, so this reads inherited numeric fields as well as
     * declared ones.
     */
    static int num(Object o, String name) throws Exception {
        return ((Number) Phone.of(o, name)).intValue();
    }

    /**
     * Reads from the canvas on display at the moment of the call, so the value follows whichever
     * screen the last key left open.
     */
    static int cv(String name) throws Exception {
        return num(Phone.canvas(), name);
    }

    static Vector bag(String name) throws Exception {
        return (Vector) Phone.get("GameEngine", name);
    }

    /** Count of item id in a bag of {count, id, type} entries, or -1 when it has none. */
    static int held(String name, int id) throws Exception {
        Vector v = bag(name);
        for (int i = 0; i < v.size(); i++) {
            // Entries are compared by the id byte only, so the first entry with that id wins if a
            // bag ever holds it twice.
            if (((byte[]) v.elementAt(i))[1] == id) {
                return ((byte[]) v.elementAt(i))[0];
            }
        }
        // -1 marks a missing item, which keeps it distinct from an entry whose count byte is 0.
        return -1;
    }

    /** The text of the last banner MyGameCanvas.setInfo showed (first line, colour codes dropped). */
    static String banner() throws Exception {
        String[][] s = (String[][]) Phone.get("MyGameCanvas", "strInfo");
        StringBuffer b = new StringBuffer();
        // Only row 0 is joined; a null strInfo yields the empty string, which says depends on.
        for (int i = 0; s != null && i < s[0].length; i++) {
            b.append(s[0][i]);
        }
        return b.toString();
    }

    /** Presses a key that raises the banner text (a refusal or a result), the state staying st. */
    static void says(int key, String text, int st) throws Exception {
        // The earlier banner must end first, or its text could be read as the answer to this key.
        Phone.waitFor("the last banner to end", 5000, new Phone.Check() {
            public boolean ok() throws Exception {
                return !Boolean.TRUE.equals(Phone.get("MyGameCanvas", "isInfo"));
            }
        });
        // With strInfo cleared, banner() is empty until this key raises new text, so the wait
        // below cannot pass on stale text.
        Phone.set("MyGameCanvas", "strInfo", null);
        Phone.key(key);
        Phone.waitFor("a banner", 2000, new Phone.Check() {
            public boolean ok() throws Exception {
                return banner().length() > 0;
            }
        });
        assertEquals(text, banner());
        // The state check shows that a refusal kept the player on the same screen.
        assertEquals(st, Phone.state());
    }

    /** From the main menu (29) back to the map. */
    static void toMap() throws Exception {
        Phone.key(BACK);
        Phone.waitState(7, 5000);
    }

    @Test
    public void a_statusPageCyclesTheTeam() throws Exception {
        Game.mainMenu(0);
        assertEquals(31, Phone.state());
        // With a two-member team, right goes 0 to 1 and then wraps to 0, and left from 0 wraps to
        // 1.
        Phone.key(R);
        assertEquals(1, Phone.num("GameEngine", "roleIndex"));
        Phone.key(R);
        assertEquals(0, Phone.num("GameEngine", "roleIndex"));
        Phone.key(L);
        assertEquals(1, Phone.num("GameEngine", "roleIndex"));
        Phone.key(BACK);
        assertEquals(29, Phone.state());
        // Leaving the status page puts roleIndex back to 0 even though the page was left showing
        // member 1.
        assertEquals(0, Phone.num("GameEngine", "roleIndex"));
        toMap();
    }

    @Test
    public void b_bagTabsAndEntriesWrap() throws Exception {
        Game.mainMenu(1);
        assertEquals(32, Phone.state());
        assertEquals(4, cv("itemMax"));
        // On the first tab's 4 entries, up from 0 wraps to 3 and down from 3 wraps to 0.
        Phone.key(U);
        assertEquals(3, cv("itemIndex"));
        Phone.key(D);
        assertEquals(0, cv("itemIndex"));
        // Entry counts of the second, third and fourth tabs, each checked right after a right
        // press moves onto it.
        int[] sizes = { 6, 2, 1 };
        for (int t = 0; t < 3; t++) {
            Phone.key(R);
            assertEquals(sizes[t], cv("itemMax"));
        }
        Phone.key(R);
        // A fourth right press leaves the tab index at 3.
        assertEquals(3, cv("subTitleIndex"));
        Phone.key(BACK);
        assertEquals(29, Phone.state());
        toMap();
    }

    @Test
    public void c_healingItemRefusedAtFullHpThenHeals() throws Exception {
        Object r = role(0);
        Game.mainMenu(1);
        Phone.key(OK);
        assertEquals(33, Phone.state());
        Phone.key(OK);
        assertEquals(34, Phone.state());
        says(OK, "生命已满", 34);
        // The refusal did not use up the potion: the count is still 3.
        assertEquals(3, held("itemBag", 0));
        // HP is only lost in battle; lower it directly.
        java.lang.reflect.Field hp = r.getClass().getDeclaredField("hp");
        hp.setAccessible(true);
        // setInt only succeeds if hp is an int field (or a wider primitive), otherwise reflection
        // throws IllegalArgumentException.
        hp.setInt(r, 10);
        Phone.key(OK);
        // The heal takes effect on the game's own thread, so the test waits for the count to drop
        // from 3 to 2.
        Phone.waitFor("the heal", 2000, new Phone.Check() {
            public boolean ok() throws Exception {
                return held("itemBag", 0) == 2;
            }
        });
        assertTrue(num(r, "hp") > 10);
        assertEquals(34, Phone.state());
        Phone.key(BACK);
        assertEquals(32, Phone.state());
    }

    @Test
    public void d_statPillAndIncenseAreUsedFromTheBag() throws Exception {
        Object r = role(0);
        int ass = num(r, "ass");
        // Starts on the bag list that test c returned to; the third OK confirms the use.
        Phone.keys(D, 3);
        Phone.keys(OK, 3);
        Phone.waitState(32, 2000);
        assertEquals(ass + 2, num(r, "ass"));
        assertEquals(-1, held("itemBag", 5));
        // The pill's entry is gone, so the cursor now rests on index 2.
        assertEquals(2, cv("itemIndex"));
        Phone.keys(OK, 3);
        Phone.waitState(32, 2000);
        assertEquals(2000, Phone.num("MyGameCanvas", "noBattleTime"));
        assertEquals("使用了驱魔香", banner());
        assertEquals(-1, held("itemBag", 4));
    }

    @Test
    public void e_sellingPaysHalfPriceButNotForTaskItems() throws Exception {
        // Prices are halved with integer division: the potion pays 10, 草鞋 30/2 = 15 (running total
        // +25) and 甘草 5/2 = 2 (total +27).
        int money = Phone.num("GameEngine", "money");
        Phone.key(U);
        Phone.key(OK);
        Phone.key(D);
        Phone.key(OK);
        assertEquals(35, Phone.state());
        // The amount offered starts at the whole stack of 2, and the left press lowers it to 1.
        assertEquals(2, cv("buyNum"));
        Phone.key(L);
        Phone.key(OK);
        Phone.waitState(32, 2000);
        assertEquals(money + 10, Phone.num("GameEngine", "money"));
        assertEquals(1, held("itemBag", 0));
        // equipment: 草鞋 (price 30) sells alone
        Phone.key(R);
        Phone.keys(D, 3);
        Phone.keys(OK, 2);
        assertEquals(1, cv("buyNum"));
        Phone.key(OK);
        Phone.waitState(32, 2000);
        assertEquals(money + 25, Phone.num("GameEngine", "money"));
        assertEquals(-1, held("equBag", 5));
        // raw material: 甘草 (price 5) pays 2
        Phone.key(R);
        Phone.keys(OK, 2);
        Phone.key(L);
        Phone.key(OK);
        Phone.waitState(32, 2000);
        assertEquals(money + 27, Phone.num("GameEngine", "money"));
        assertEquals(1, held("fishBag", 0));
        Phone.key(R);
        Phone.key(OK);
        // On the task-item tab OK sells nothing and the bag list stays open.
        assertEquals(32, Phone.state());
        Phone.key(BACK);
        toMap();
    }

    @Test
    public void f_equippingChecksTheLevel() throws Exception {
        Object r = role(0);
        int ass = num(r, "ass");
        Game.mainMenu(2);
        assertEquals(36, Phone.state());
        Phone.keys(OK, 2);
        assertEquals(38, Phone.state());
        Phone.keys(D, 2);
        // The entry two rows down needs a higher level; the refusal returns to state 36 and slot 0
        // stays empty (-1).
        says(OK, "等级不够", 36);
        byte[][] slots = (byte[][]) Phone.of(r, "itemData");
        assertEquals(-1, slots[0][0]);
        Phone.keys(OK, 2);
        Phone.key(D);
        Phone.key(OK);
        assertEquals(36, Phone.state());
        // The same slots array now reads weapon id 0, so the game changed it in place, which tests
        // g and h also rely on.
        assertEquals(0, slots[0][0]);
        assertEquals(ass + 8, num(r, "ass"));
        assertEquals(-1, held("equBag", 0));
    }

    @Test
    public void g_enchantingUsesTheOilThenHasNone() throws Exception {
        byte[][] slots = (byte[][]) Phone.of(role(0), "itemData");
        Phone.key(OK);
        Phone.key(D);
        Phone.key(OK);
        assertEquals(39, Phone.state());
        Phone.key(OK);
        assertEquals(57, Phone.state());
        Phone.key(OK);
        Phone.waitState(36, 5000);
        // Slot byte 1 now holds the oil's id 3, and the only oil was used up.
        assertEquals(3, slots[0][1]);
        assertEquals(-1, held("itemBag", 3));
        Phone.key(OK);
        Phone.key(D);
        // A second enchant finds no oil and leaves the screen in state 37.
        says(OK, "没有附魔油！", 37);
        Phone.key(BACK);
    }

    @Test
    public void h_takingOffReturnsTheWeaponWithItsOil() throws Exception {
        byte[][] slots = (byte[][]) Phone.of(role(0), "itemData");
        Phone.keys(OK, 3);
        assertEquals(36, Phone.state());
        assertEquals(-1, slots[0][0]);
        // held reads the entry's first byte, which is 3 for the returned weapon, the same value as
        // the oil put on it in test g.
        assertEquals(3, held("equBag", 0));
        Phone.key(BACK);
        toMap();
    }

    @Test
    public void i_talentsRefusedWithoutPoints() throws Exception {
        assertEquals(0, Phone.num("GameEngine", "talentPoint"));
        Game.mainMenu(3);
        assertEquals(40, Phone.state());
        Phone.key(OK);
        assertEquals(41, Phone.state());
        says(OK, "技能点不足！", 41);
        Phone.keys(BACK, 2);
        toMap();
        // Choices 4 and then 0 in the village head's talk grant 5 talent points, which tests j and
        // k spend.
        Game.talkToNpc();
        Game.choose(4);
        Game.choose(0);
        Game.settle();
        assertEquals(5, Phone.num("GameEngine", "talentPoint"));
    }

    @Test
    public void j_talentsCheckPrerequisiteAndLevel() throws Exception {
        Game.mainMenu(3);
        Phone.key(OK);
        Phone.key(D);
        assertEquals(2, cv("skillIndex"));
        // One down press lands on index 2; that skill and the one below it are refused for
        // different reasons, and no point is spent.
        says(OK, "前置技能未激活!", 41);
        Phone.key(D);
        says(OK, "需要等级10级!", 41);
        assertEquals(5, Phone.num("GameEngine", "talentPoint"));
    }

    @Test
    public void k_aPointLearnsASkillUpToTheMaximum() throws Exception {
        Object r = role(0);
        Phone.keys(U, 2);
        // Two up presses reach the first skill; learning it costs one point (5 to 4) and adds a
        // skill entry of 1.
        says(OK, "学会习破军", 41);
        assertEquals(4, Phone.num("GameEngine", "talentPoint"));
        byte[][] tal = (byte[][]) Phone.of(r, "talentData");
        assertEquals(0, tal[0][0]);
        assertEquals(1, tal[0][1]);
        byte[] sk = (byte[]) Phone.of(r, "skillData");
        assertEquals(1, sk[sk.length - 1]);
        // The same skill at its top level is refused without costing a point, and the skill below
        // then takes the next point.
        says(OK, "已达最高级别!", 41);
        Phone.key(D);
        Phone.key(OK);
        assertEquals(3, Phone.num("GameEngine", "talentPoint"));
    }

    @Test
    public void l_talentDetailPagesPerLevel() throws Exception {
        // Key '0' (code 48) opens the detail pages of the selected talent.
        Phone.key('0');
        assertEquals(42, Phone.state());
        Phone.keys(R, 2);
        assertEquals(1, cv("pageIndex"));
        Phone.key(BACK);
        assertEquals(41, Phone.state());
        Phone.keys(BACK, 2);
        toMap();
    }

    @Test
    public void m_craftingUsesRawMaterialsAndRefusesWithoutThem() throws Exception {
        Game.mainMenu(4);
        assertEquals(43, Phone.state());
        Phone.key(R);
        Phone.key(OK);
        assertEquals(44, Phone.state());
        Phone.key(R);
        // The second recipe lacks materials; the first one uses up raw item 6 and makes one item
        // 2.
        says(OK, "材料不足！", 44);
        Phone.key(L);
        Phone.key(OK);
        Phone.waitState(43, 5000);
        assertEquals("解毒丸X1炼制成功", banner());
        assertEquals(1, held("itemBag", 2));
        assertEquals(-1, held("fishBag", 6));
        // With the material gone, the same recipe is now refused from state 43.
        says(OK, "材料不足！", 43);
        Phone.key(BACK);
        toMap();
    }

    @Test
    public void n_craftingAtAHigherMixLevelGivesExtra() throws Exception {
        // a second 甘草 from the raw shop
        Game.talkToNpc();
        Game.choose(1);
        Game.choose(2);
        Phone.waitState(50, 5000);
        Phone.key(OK);
        says(OK, "买入 甘草X1", 50);
        Phone.key(BACK);
        Game.settle();
        // Raw item 0 goes from the single 甘草 left by test e to 2.
        assertEquals(2, held("fishBag", 0));
        // Only a story script raises mixLevel; this story never does.
        Phone.set("GameEngine", "mixLevel", new Byte((byte) 5));
        Game.mainMenu(4);
        Phone.key(OK);
        Phone.key(R);
        // Two 甘草 allow an amount of 2, which uses up both.
        assertEquals(2, cv("buyNum"));
        Phone.key(OK);
        Phone.waitFor("the extra reward", 5000, new Phone.Check() {
            public boolean ok() throws Exception {
                return Boolean.TRUE.equals(Phone.get("MyGameCanvas", "showTP"));
            }
        });
        assertEquals("回气散X2炼制成功", banner());
        assertEquals("额外奖励回气散X1", Phone.of(Phone.canvas(), "strTP"));
        // Two crafted plus one extra reward gives 3 of item 1.
        assertEquals(3, held("itemBag", 1));
        assertEquals(-1, held("fishBag", 0));
        Phone.key(BACK);
        assertEquals(29, Phone.state());
        toMap();
    }
}
