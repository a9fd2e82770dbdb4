import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** New game, the first map and its story screens, tasks, saving and loading, the end. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest {

    @BeforeClass
    public static void newGame() throws Exception {
        // Runs once for the class; every test continues this single game.
        Game.newGame();
    }

    @Test
    public void a_newGameReachesPlayOnMapZeroWithTheOpeningsGifts() throws Exception {
        // State 7 is free play on a map, the state most steps here return to.
        assertEquals(7, Phone.state());
        assertEquals(0, Game.mapId());
        assertEquals(500, Phone.num("GameEngine", "money"));
        assertEquals(2, ((byte[]) Phone.get("GameEngine", "roleTeam")).length);
        assertTrue(((Vector) Phone.get("GameEngine", "equBag")).size() > 0);
        assertTrue(((Vector) Phone.get("GameEngine", "taskItemBag")).size() > 0);
        assertEquals(1, ((byte[]) Phone.get("Script", "scriptVar"))[0]);
    }

    @Test
    public void a_aUnaryMinusInASumNegatesItsFirstNumber() throws Exception {
        // map 0's first event sets event[21] to ^3+5
        assertEquals(2, ((byte[]) Phone.get("Script", "scriptVar"))[21]);
    }

    @Test
    public void b_facingTheNpcOpensTalkAndItsChoiceBranches() throws Exception {
        int points = Phone.num("GameEngine", "talentPoint");
        Game.talkToNpc();
        Game.choose(4);
        Game.choose(0);
        Game.settle();
        // Talk choice 4 then 0 grants 5 points; the change is compared, not an absolute, so
        // earlier gains don't matter.
        assertEquals(points + 5, Phone.num("GameEngine", "talentPoint"));
    }

    @Test
    public void c_taskScreenListsTheTasksTheScriptAdded() throws Exception {
        // Key '*' opens the task screen, state 30; SOFT_R must bring play back for the next test.
        Phone.key('*');
        Phone.waitState(30, 3000);
        assertEquals(1, Phone.num("MyGameCanvas", "curTask"));
        assertEquals(1, ((Vector) Phone.get("GameEngine", "subTaskBag")).size());
        Phone.key(Phone.SOFT_R);
        Phone.waitState(7, 3000);
    }

    @Test
    public void d_saveThenLoadRestoresMoneyAndPosition() throws Exception {
        // System menu entry 1 saves and entry 2 loads.
        Game.systemMenu(1);
        Phone.waitState(3, 10000);
        Phone.key(Phone.OK);
        Phone.waitState(7, 3000);
        int x = Game.playerX(), y = Game.playerY();
        Game.walk(Phone.UP, 2);
        // Money is overwritten after the save, so the load must bring back the saved 500.
        Phone.set("GameEngine", "money", new Integer(1));
        // Proves the walk moved the player; otherwise the position checks after loading would pass
        // trivially.
        assertTrue(Game.playerY() != y);
        Game.systemMenu(2);
        Game.settle();
        assertEquals(500, Phone.num("GameEngine", "money"));
        assertEquals(x, Game.playerX());
        assertEquals(y, Game.playerY());
    }

    @Test
    public void e_theLastChoiceFinishesTheGame() throws Exception {
        Game.talkToNpc();
        Game.choose(4);
        Game.choose(3);
        Game.choose(0);
        // The ending runs in state 16, then the game drops to the title menu, state 2.
        Phone.waitState(16, 10000);
        Phone.waitState(2, 30000);
        assertTrue(Boolean.TRUE.equals(Phone.get("GameEngine", "gameFinish")));
    }

    @Test
    public void f_continueThenBackToTitle() throws Exception {
        Phone.key(Phone.OK);
        Game.settle();
        assertEquals(0, Game.mapId());
        Game.systemMenu(5);
        Phone.waitState(2, 10000);
    }
}
