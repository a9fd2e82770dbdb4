import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs GameMIDlet in MicroEmulator (headless) inside the test JVM, as the phone does, and reaches
 * the game's classes through the MIDlet's class loader. One game per JVM (surefire forks per class).
 */
public final class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5, SOFT_L = -6, SOFT_R = -7;
    static MIDlet midlet;
    static DisplayAccess access;

    /** Starts the game once and waits until its canvas is on the display. */
    public static synchronized void start() throws Exception {
        if (midlet != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] { "--resizableDevice", "240", "320", "GameMIDlet" });
        long end = System.currentTimeMillis() + 20000;
        while ((midlet = MIDletBridge.getCurrentMIDlet()) == null || display().getCurrent() == null) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("GameMIDlet did not start");
            }
            Thread.sleep(50);
        }
        access = display();
    }

    /** The game's canvas, MyGameCanvas. */
    public static Object canvas() {
        return display().getCurrent();
    }

    public static DisplayAccess display() {
        return access != null ? access : MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    public static Class cls(String name) throws Exception {
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    static Field field(String cls, String name) throws Exception {
        Class c = cls(cls);
        for (Class k = c; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(cls + "." + name);
    }

    /** A static field, or a field of the object held by the static field path "Cls.a.b". */
    public static Object get(String cls, String name) throws Exception {
        return field(cls, name).get(null);
    }

    public static int num(String cls, String name) throws Exception {
        return ((Number) get(cls, name)).intValue();
    }

    public static Object of(Object obj, String name) throws Exception {
        for (Class k = obj.getClass(); k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(obj);
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static void set(String cls, String name, Object value) throws Exception {
        field(cls, name).set(null, value);
    }

    /** The game's current state, MyGameCanvas.gameStatus. */
    public static int state() throws Exception {
        return num("MyGameCanvas", "gameStatus");
    }

    /** Presses and releases a key through the phone's display, then lets a few frames pass. */
    public static void key(int code) throws Exception {
        waitFor("the game to take keys", 5000, new Check() {
            public boolean ok() throws Exception {
                return !Boolean.TRUE.equals(get("MyGameCanvas", "isInfo")) && !Boolean.TRUE.equals(get("MyGameCanvas", "showTP"))
                        && num("MyGameCanvas", "stopTime") <= 0 && num("MyGameCanvas", "chargeDelay") <= 0;
            }
        });
        display().keyPressed(code);
        Thread.sleep(60);
        display().keyReleased(code);
        Thread.sleep(140);
    }

    public static void keys(int code, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            key(code);
        }
    }

    public interface Check {
        boolean ok() throws Exception;
    }

    /** Waits up to ms for check, failing the test with what if it never holds. */
    public static void waitFor(String what, long ms, Check check) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (state " + state() + ")");
            }
            Thread.sleep(40);
        }
    }

    /** Waits until the game is in state st. */
    public static void waitState(final int st, long ms) throws Exception {
        waitFor("state " + st, ms, new Check() {
            public boolean ok() throws Exception {
                return state() == st;
            }
        });
    }
}
