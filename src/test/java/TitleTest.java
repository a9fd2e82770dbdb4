/*
 * Runs the title menu's entries in name order on one session started with sound off. Each test
 * must leave the game on the title menu, state 2, with the cursor back on entry 0, because open
 * asserts index 0 before pressing RIGHT entry times. Entries 2 to 6 reached this way open volume,
 * help, about, more games and quit. The last test ends the MIDlet, so it must stay last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** The title menu and the system jobs; one game, each test starting and ending on the title menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleTest {

    @BeforeClass
    public static void soundOff() throws Exception {
        // false answers the startup sound question so that test a finds volume 0.
        Game.toTitle(false);
    }

    /** Moves the title cursor from entry 0 to the entry and confirms it. */
    static void open(int entry) throws Exception {
        // Fails early if an earlier test left the cursor elsewhere, since the RIGHT presses would
        // then land on the wrong entry.
        assertEquals(0, Phone.num("MyGameCanvas", "index"));
        Phone.keys(Phone.RIGHT, entry);
        Phone.key(Phone.OK);
    }

    @Test
    public void a_soundOffStartsTheMusicSilent() throws Exception {
        assertEquals(0, Phone.num("SoundPlayerUtil", "volume"));
    }

    @Test
    public void b_volumeStepsByTwentyBetweenZeroAndHundred() throws Exception {
        open(2);
        assertEquals(4, Phone.state());
        // LEFT at 0 stays at 0 and six RIGHTs stop at 100 although five steps of 20 already reach
        // it, so both ends clamp; one LEFT then gives 80.
        Phone.key(Phone.LEFT);
        assertEquals(0, Phone.num("SoundPlayerUtil", "volume"));
        Phone.keys(Phone.RIGHT, 6);
        assertEquals(100, Phone.num("SoundPlayerUtil", "volume"));
        Phone.key(Phone.LEFT);
        assertEquals(80, Phone.num("SoundPlayerUtil", "volume"));
        Phone.key(Phone.SOFT_R);
        assertEquals(2, Phone.state());
    }

    @Test
    public void c_helpPagesTurnWithinTheirCount() throws Exception {
        open(3);
        assertEquals(5, Phone.state());
        // The page count is polled because it is read from the current screen after opening; more
        // than one page is needed to test turning.
        Phone.waitFor("help pages", 2000, new Phone.Check() {
            public boolean ok() throws Exception {
                return ((Integer) Phone.of(Phone.display().getCurrent(), "pages")).intValue() > 1;
            }
        });
        int pages = ((Integer) Phone.of(Phone.display().getCurrent(), "pages")).intValue();
        // LEFT on page 0 stays at 0; pages+1 RIGHTs overshoot by two, yet the index stops at the
        // last page, so 4 pages end at index 3.
        Phone.key(Phone.LEFT);
        assertEquals(0, Phone.num("MyGameCanvas", "index"));
        Phone.keys(Phone.RIGHT, pages + 1);
        assertEquals(pages - 1, Phone.num("MyGameCanvas", "index"));
        Phone.key(Phone.SOFT_R);
        assertEquals(2, Phone.state());
    }

    @Test
    public void d_aboutOpensAndCloses() throws Exception {
        open(4);
        assertEquals(6, Phone.state());
        Phone.key(Phone.SOFT_R);
        assertEquals(2, Phone.state());
    }

    @Test
    public void e_moreGamesAsksThePhoneToOpenThePortal() throws Exception {
        final StringBuffer seen = new StringBuffer();
        // The listener gathers emulator message texts; the platform request shows up as one
        // containing an http address. It is never removed, so it keeps collecting in later tests.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                seen.append(text);
            }
        });
        open(5);
        Phone.waitFor("the platform request", 3000, new Phone.Check() {
            public boolean ok() {
                return seen.indexOf("http://") >= 0;
            }
        });
        assertEquals(2, Phone.state());
        // Five LEFTs undo the five RIGHTs of open(5), putting the cursor back on entry 0 for the
        // next test.
        Phone.keys(Phone.LEFT, 5);
    }

    @Test
    public void f_hiddenGamePausesAndAnyKeyResumes() throws Exception {
        Display display = Phone.display().getDisplay();
        Displayable canvas = display.getCurrent();
        // Showing another screen hides the canvas, as a call would; on return the game waits in
        // state 9 until a key is pressed.
        display.setCurrent(new Form("call"));
        Thread.sleep(300);
        display.setCurrent(canvas);
        Phone.waitState(9, 3000);
        Phone.key(Phone.DOWN);
        assertEquals(2, Phone.state());
    }

    @Test
    public void g_touchAreasActAsSoftKeys() throws Exception {
        Phone.keys(Phone.RIGHT, 4);
        // A tap near the bottom left acts as the left soft key, opening about (state 6); one at
        // the bottom right backs out like the right soft key.
        Phone.display().pointerPressed(10, 300);
        Thread.sleep(200);
        assertEquals(6, Phone.state());
        Phone.display().pointerPressed(230, 300);
        Thread.sleep(200);
        assertEquals(2, Phone.state());
    }

    @Test
    public void h_quitAsksTwiceThenEndsTheMidlet() throws Exception {
        open(6);
        // State -50 is the first quit question and OK answers it back to the menu; asked again,
        // SOFT_R moves to -51 and a second SOFT_R ends the MIDlet, clearing GameMIDlet.instance.
        assertEquals(-50, Phone.state());
        Phone.key(Phone.OK);
        assertEquals(2, Phone.state());
        open(6);
        Phone.key(Phone.SOFT_R);
        assertEquals(-51, Phone.state());
        assertTrue(Phone.get("GameMIDlet", "instance") != null);
        Phone.key(Phone.SOFT_R);
        assertNull(Phone.get("GameMIDlet", "instance"));
    }
}
