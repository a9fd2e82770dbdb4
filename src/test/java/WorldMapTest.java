/*
 * Drives one new game in name order over the world map: each test starts on the map where the
 * previous one ended, so none can run alone or reordered. arrive is the shared wait after every
 * map change: it polls until play state 7 is on the wanted map id, then lets the game settle. The
 * tests check node moves and arrival points, the guard's patrol on map 8, key 0 going home only
 * after a talk choice allows it, and gathering and regrowing a herb on map 7.
 */
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** World map travel, going home with key 0 and back, herbs on map 7. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldMapTest {

    @BeforeClass
    public static void newGame() throws Exception {
        // Runs once; all tests share this game.
        Game.newGame();
    }

    static int node() throws Exception {
        return Phone.num("GameMap", "worldMapIndex");
    }

    /** Waits for map id to be loaded and the player free on it. */
    private static void arrive(final int id) throws Exception {
        // Checking state 7 as well as the id keeps a test from acting while the new map is still
        // loading or fading in; 20 s covers the load.
        Phone.waitFor("map " + id, 20000, new Phone.Check() {
            public boolean ok() throws Exception {
                return Phone.state() == 7 && Game.mapId() == id;
            }
        });
        Game.settle();
    }

    /** The village head's 出行 → 世界地图. */
    private static void toWorldMap() throws Exception {
        Game.talkToNpc();
        // Talk choice 3 then 0 opens the world map, which is map 80.
        Game.choose(3);
        Game.choose(0);
        arrive(80);
    }

    private static int raws(int id) throws Exception {
        Vector bag = (Vector) Phone.get("GameEngine", "fishBag");
        int n = 0;
        for (int i = 0; i < bag.size(); i++) {
            byte[] e = (byte[]) bag.elementAt(i);
            // Unlike the shop tests' count, an entry adds its e[0] as is, with no minimum of one.
            n += e[1] == id ? e[0] : 0;
        }
        return n;
    }

    @Test
    public void a_choosingANodeOnTheWorldMapReachesItsMap() throws Exception {
        toWorldMap();
        assertEquals(0, node());
        // RIGHT from node 0 gives node 1, whose map is 8, entered at (16,192).
        Phone.key(Phone.RIGHT);
        assertEquals(1, node());
        Phone.key(Phone.OK);
        arrive(8);
        assertEquals(16, Game.playerX());
        assertEquals(192, Game.playerY());
        // map 8's guard walks his route: to (144,112), back to (96,112), and round again
        final Object guard = ((Object[]) Phone.get("GameEngine", "sprite"))[1];
        // Waiting for step 1 and then step 0 follows both waypoints in order; both lie on y 112,
        // so the y check holds after either.
        for (int i = 1; i >= 0; i--) {
            final int step = i;
            Phone.waitFor("the guard's waypoint", 20000, new Phone.Check() {
                public boolean ok() throws Exception {
                    return ((Number) Phone.of(guard, "runStep")).intValue() == step;
                }
            });
        }
        assertEquals(112, ((Number) Phone.of(guard, "y")).intValue());
        // map 8's way out, one tile right: back to the village
        Game.walk(Phone.RIGHT, 1);
        // Stepping on the exit asks a question; choice 0 goes back to map 0 at (80,176).
        Game.choose(0);
        arrive(0);
        assertEquals(80, Game.playerX());
        assertEquals(176, Game.playerY());
    }

    @Test
    public void b_keyZeroGoesHomeOnlyWithTheFlagAndLeavingReturns() throws Exception {
        // Without the flag key 0 does nothing: 300 ms later play is still on map 0.
        Phone.key('0');
        Thread.sleep(300);
        assertEquals(7, Phone.state());
        assertEquals(0, Game.mapId());
        Game.talkToNpc();
        // Talk choice 4 then 1 sets the flag; the spot recorded next is where leaving home must
        // put the player back.
        Game.choose(4);
        Game.choose(1);
        Game.settle();
        int x = Game.playerX(), y = Game.playerY();
        Phone.key('0');
        // Home is map 83, entered at (160,288).
        arrive(83);
        assertEquals(160, Game.playerX());
        assertEquals(288, Game.playerY());
        Game.walk(Phone.DOWN, 1);
        // Choice 1 on the home exit's question leaves, and the player must reappear exactly where
        // key 0 was pressed.
        Game.choose(1);
        arrive(0);
        assertEquals(x, Game.playerX());
        assertEquals(y, Game.playerY());
        Game.walk(Phone.LEFT, 1);
    }

    @Test
    public void c_arrowsWithoutALinkKeepTheNode() throws Exception {
        toWorldMap();
        // At node 0 UP, DOWN and LEFT have no link; from node 1 a further RIGHT and UP have none
        // either, and LEFT returns to node 0, whose map is 7.
        Phone.key(Phone.UP);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.LEFT);
        assertEquals(0, node());
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.UP);
        assertEquals(1, node());
        Phone.key(Phone.LEFT);
        assertEquals(0, node());
        Phone.key(Phone.OK);
        arrive(7);
        assertEquals(288, Game.playerX());
        assertEquals(64, Game.playerY());
    }

    @Test
    public void d_gatheringAHerbAddsItsRawAndItRegrows() throws Exception {
        // herb 5 stands at (224,144): its gathering tile (14,9) is faced from (15,9) looking left
        Game.walk(Phone.DOWN, 6);
        Game.walk(Phone.LEFT, 3);
        final int before = raws(5);
        // a tap is not enough: the bar needs OK held for 50 frames
        Phone.key(Phone.OK);
        assertEquals(before, raws(5));
        // keyPressed without keyReleased keeps OK down across frames until the raw count rises; it
        // is released only afterwards.
        Phone.display().keyPressed(Phone.OK);
        Phone.waitFor("the herb's raw", 10000, new Phone.Check() {
            public boolean ok() throws Exception {
                return raws(5) > before;
            }
        });
        Phone.display().keyReleased(Phone.OK);
        // One gathering adds exactly one raw.
        assertEquals(before + 1, raws(5));
        final Object map = Phone.get("GameEngine", "map");
        // entityActive[5] at 0 marks herb 5 as gathered and gone from the map.
        assertEquals(0, ((byte[]) Phone.of(map, "entityActive"))[5]);
        // herbs regrow after 5000 frames (200 s) on the map: skip most of that wait
        Phone.field("GameMap", "tickCounter").set(map, new Short((short) 4990));
        Phone.waitFor("the herb to regrow", 5000, new Phone.Check() {
            public boolean ok() throws Exception {
                return ((byte[]) Phone.of(map, "entityActive"))[5] == 1;
            }
        });
    }
}
