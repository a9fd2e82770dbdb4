import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The village head's shops, the fishing game and the memory game (jobs J27-J29). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopsGamesTest {

    @BeforeClass
    public static void newGame() throws Exception {
        Game.newGame();
    }

    /** Talks to the village head and picks top choice top, then sub choice sub. */
    static void npc(int top, int sub) throws Exception {
        Game.talkToNpc();
        Game.choose(top);
        Game.choose(sub);
    }

    /** How many of id a bag holds (an equipment entry counts one). */
    static int count(String bag, int id) throws Exception {
        Vector v = (Vector) Phone.get("GameEngine", bag);
        int n = 0;
        for (int i = 0; i < v.size(); i++) {
            byte[] e = (byte[]) v.elementAt(i);
            n += e[1] == id ? Math.max(1, e[0]) : 0;
        }
        return n;
    }

    static int money() throws Exception {
        return Phone.num("GameEngine", "money");
    }

    /** The text of the info banner or aside. */
    static String info() throws Exception {
        String[] s = ((String[][]) Phone.get("MyGameCanvas", "strInfo"))[0];
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length; i++) {
            b.append(s[i]);
        }
        return b.toString();
    }

    /** On a shop list: confirm row, raise the quantity with right and up, confirm; back to list. */
    static void buy(int list, int right, int up) throws Exception {
        Phone.key(Phone.OK);
        Phone.waitState(list + 1, 3000);
        Phone.keys(Phone.RIGHT, right);
        Phone.keys(Phone.UP, up);
        Phone.key(Phone.OK);
        Phone.waitState(list, 3000);
    }

    @Test
    public void a_itemShopSellsWhatMoneyCoversAndRefusesTheRest() throws Exception {
        npc(1, 0);
        Phone.waitState(46, 5000);
        int m = money(), n = count("itemBag", 0);
        buy(46, 1, 0);
        assertEquals("买入 金创药X2", info());
        assertEquals(m - 40, money());
        assertEquals(n + 2, count("itemBag", 0));
        buy(46, 0, 10);
        assertEquals("钱不够了", info());
        assertEquals(m - 40, money());
        assertEquals(n + 2, count("itemBag", 0));
        Phone.key(Phone.SOFT_R);
        Game.settle();
    }

    @Test
    public void b_equipmentAndRawShopsAddToTheirBags() throws Exception {
        npc(1, 1);
        Phone.waitState(48, 5000);
        int m = money(), n = count("equBag", 7);
        Phone.key(Phone.UP);
        buy(48, 1, 0);
        assertEquals(m - 400, money());
        assertEquals(n + 2, count("equBag", 7));
        Phone.key(Phone.SOFT_R);
        Game.settle();
        npc(1, 2);
        Phone.waitState(50, 5000);
        n = count("fishBag", 2);
        Phone.keys(Phone.DOWN, 2);
        buy(50, 0, 0);
        assertEquals("买入 人参X1", info());
        assertEquals(m - 410, money());
        assertEquals(n + 1, count("fishBag", 2));
        Phone.key(Phone.SOFT_R);
        Game.settle();
    }

    static void hold(int key, boolean down) {
        if (down) {
            Phone.display().keyPressed(key);
        } else {
            Phone.display().keyReleased(key);
        }
    }

    /** True once a fish (not rubbish or the box) hangs on the hook. */
    static boolean hooked(Object e) throws Exception {
        Vector v = (Vector) Phone.of(e, "fishResultV");
        for (int i = 0; i < v.size(); i++) {
            if (((int[]) v.elementAt(i))[2] < 6) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fishes as a player who watches: OK held lowers the line, released it reels in; the hook is
     * kept where lanes 0 and 1 meet and the fisher walks toward the nearest fish swimming at it.
     */
    static void fish() throws Exception {
        Object e = Phone.get("GameEngine", "me");
        boolean ok = false;
        int dir = 0, walk = Phone.RIGHT;
        while (Phone.state() == 52 && !hooked(e)) {
            int line = Phone.num("GameEngine", "fishLine"), hook = 33 + Phone.num("GameEngine", "fx");
            boolean want = line < 58 || (ok && line < 68);
            if (want != ok) {
                hold(Phone.OK, ok = want);
            }
            short[][] pos = (short[][]) Phone.of(e, "startPos_fg");
            byte[] mir = (byte[]) Phone.of(e, "fishMir");
            int best = 999;
            for (int i = 0; i < 2; i++) {
                int d = pos[i][0] + 13 - hook;
                if ((d > 0) == (mir[i] != 1) && Math.abs(d) < Math.abs(best)) {
                    best = d;
                }
            }
            // With no fish to meet, walk edge to edge: a fisher who stands still is struck by thunder.
            int fx = hook - 33;
            walk = fx >= 195 ? Phone.LEFT : fx <= -30 ? Phone.RIGHT : walk;
            int nd = line < 50 || best == 999 ? walk : Math.abs(best) < 8 ? 0 : best > 0 ? Phone.RIGHT : Phone.LEFT;
            if (nd != dir) {
                if (dir != 0) {
                    hold(dir, false);
                }
                if ((dir = nd) != 0) {
                    hold(dir, true);
                }
            }
            Thread.sleep(10);
        }
        hold(Phone.OK, false);
        if (dir != 0) {
            hold(dir, false);
        }
        // While the catch is reeled in, keep walking so the cloud's thunder can't eat the time.
        dir = Phone.num("GameEngine", "fx") < 82 ? Phone.RIGHT : Phone.LEFT;
        hold(dir, true);
        Phone.waitFor("the line reeled in", 10000, new Phone.Check() {
            public boolean ok() throws Exception {
                return Phone.state() != 52 || Phone.num("GameEngine", "fishLine") == 0;
            }
        });
        hold(dir, false);
    }

    @Test
    public void c_fishingRoundEndsWithItsResultAndTheCatchInTheBag() throws Exception {
        npc(2, 0);
        Phone.waitState(52, 5000);
        fish();
        Phone.waitState(53, 30000);
        Object e = Phone.get("GameEngine", "me");
        byte[] got = (byte[]) ((byte[]) Phone.of(e, "fishResult")).clone();
        byte[] extra = (byte[]) Phone.of(e, "fishExtraResult");
        int[] had = new int[6];
        int sum = 0;
        for (int i = 0; i < 6; i++) {
            had[i] = count("fishBag", 6 + i);
            sum += got[i];
        }
        assertTrue(sum > 0);
        assertTrue("时间耗尽|重量达到上限".indexOf((String) Phone.of(e, "str_mg")) >= 0);
        Thread.sleep(1000); // the result panel sets isSuccess and the total as it is drawn
        assertTrue(Boolean.TRUE.equals(Phone.get("GameEngine", "isSuccess")));
        int price = Phone.num("GameEngine", "fishTotalPrice"), m = money();
        assertTrue(price > 0);
        for (int i = 0; i < 6; i++) {
            got[i] += extra[i];
        }
        Game.settle();
        for (int i = 0; i < 6; i++) {
            assertEquals(had[i] + got[i], count("fishBag", 6 + i));
        }
        assertEquals(m + price, money());
    }

    /** Memory game: waits for the player's turn, walks to slot with the arrows and picks it. */
    static void pick(int slot) throws Exception {
        final Object e = Phone.get("GameEngine", "me");
        Phone.waitFor("the player's turn", 10000, new Phone.Check() {
            public boolean ok() throws Exception {
                return Boolean.FALSE.equals(Phone.of(e, "isAuto_mg")) && Boolean.TRUE.equals(Phone.of(Phone.canvas(), "canPress"));
            }
        });
        int at = ((Number) Phone.of(e, "mgIndex")).intValue();
        Phone.keys(slot > at ? Phone.RIGHT : Phone.LEFT, Math.abs(slot - at));
        Phone.key(Phone.OK);
    }

    static byte[] startMemory() throws Exception {
        npc(2, 1);
        Phone.waitState(54, 5000);
        Phone.key(Phone.OK);
        Phone.waitState(55, 3000);
        return (byte[]) Phone.of(Phone.get("GameEngine", "me"), "memoryNum");
    }

    @Test
    public void d_memoryGameWrongPickFails() throws Exception {
        int n = count("fishBag", 1);
        byte[] order = startMemory();
        pick(order[0] == 0 ? 1 : 0);
        Phone.waitState(56, 3000);
        assertEquals("拿错药材了！", Phone.of(Phone.get("GameEngine", "me"), "str_mg"));
        assertFalse(Boolean.TRUE.equals(Phone.get("GameEngine", "isSuccess")));
        Phone.waitFor("the aside", 10000, new Phone.Check() {
            public boolean ok() throws Exception {
                if (Phone.state() == 56) {
                    Phone.key(Phone.OK);
                }
                return Phone.state() == 26;
            }
        });
        assertEquals("采药失败", info());
        Game.settle();
        assertEquals(n, count("fishBag", 1));
    }

    @Test
    public void e_memoryGameRightPicksSucceed() throws Exception {
        int n = count("fishBag", 1);
        byte[] order = startMemory();
        for (int i = 0; i < order.length; i++) {
            pick(order[i]);
        }
        Phone.waitState(56, 3000);
        assertEquals("全部正确！", Phone.of(Phone.get("GameEngine", "me"), "str_mg"));
        assertTrue(Boolean.TRUE.equals(Phone.get("GameEngine", "isSuccess")));
        Game.settle();
        assertEquals(n + 2, count("fishBag", 1));
    }
}
