/*
 * Checks through the emulator that startup ends on the title menu with its data tables filled, and
 * that the repaint loop prints no stack trace from GameMIDlet.run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** The program starts in the emulator: logo, sound question, loading steps, title menu. */
public class StartTest {

    @Test
    public void startsAndReachesTitleMenuWithTablesLoaded() throws Exception {
        Game.toTitle(true);
        assertEquals(2, Phone.state());
        // The lengths are lower bounds: longer tables still pass, and the checks only show the
        // tables were loaded rather than left empty.
        assertTrue(((Object[]) Phone.get("GameEngine", "item")).length >= 16);
        assertTrue(((Object[]) Phone.get("GameEngine", "sk")).length >= 27);
        assertTrue(((Object[]) Phone.get("GameEngine", "tal")).length >= 60);
        assertTrue(((Object[]) Phone.get("GameData", "taskInfo")).length >= 1);
        // the title menu's cursor moves with the arrows
        int before = Phone.num("MyGameCanvas", "index");
        Phone.key(Phone.RIGHT);
        // The cursor wraps over seven entries, so from entry 6 one RIGHT gives 0.
        assertEquals((before + 1) % 7, Phone.num("MyGameCanvas", "index"));
    }

    @Test
    public void repaintLoopRunsWithoutErrors() throws Exception {
        // System.err is swapped for a buffer while the loop starts, so any printed trace is
        // captured; the finally restores it even if start throws.
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream old = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            Phone.start();
            Thread.sleep(1000);
        } finally {
            System.setErr(old);
        }
        // -1 means no trace line with a GameMIDlet.run frame appeared during the second the loop
        // ran.
        assertEquals(-1, err.toString().indexOf("at GameMIDlet.run"));
    }
}
