/** Routes a player takes through the game, built on Phone. */
public final class Game {

    /** Starts the game, answers the sound question (on or off) and waits for the title menu. */
    public static void toTitle(boolean soundOn) throws Exception {
        Phone.start();
        Phone.waitFor("the sound question", 20000, new Phone.Check() {
            public boolean ok() throws Exception {
                return Boolean.TRUE.equals(Phone.get("Extra", "showSoundAsk"))
                        && Phone.num("MyGameCanvas", "index") > 20;
            }
        });
        Phone.key(soundOn ? Phone.OK : Phone.SOFT_R);
        Phone.waitState(2, 30000);
    }

    /** From the title menu: a new game, played through its opening until the player is free. */
    public static void newGame() throws Exception {
        toTitle(true);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.OK);
        settle();
    }

    /** True while a story event runs. */
    static boolean eventRunning() throws Exception {
        Object[] events = (Object[]) Phone.get("Script", "events");
        for (int i = 0; events != null && i < events.length; i++) {
            if (Boolean.TRUE.equals(Phone.of(events[i], "eventIsAlive"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pages through talk, asides and other screens that wait for a key until the player walks the
     * map again with no story event running. Fails on a choice: the test must make it.
     */
    public static void settle() throws Exception {
        long end = System.currentTimeMillis() + 60000;
        int calm = 0;
        while (calm < 5) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("game did not settle (state " + Phone.state() + ")");
            }
            int st = Phone.state();
            if (st == 11) {
                throw new AssertionError("a choice is open");
            }
            if (st == 7 && !eventRunning()) {
                calm++;
            } else {
                calm = 0;
            }
            if (st == 10 || st == 26 || st == 21 || st == 56 || st == 53 || st == 8) {
                Phone.key(Phone.OK);
            } else {
                Thread.sleep(100);
            }
        }
    }

    /** Waits for the choice screen and picks option n. */
    public static void choose(int n) throws Exception {
        Phone.waitState(11, 10000);
        Thread.sleep(200);
        Phone.keys(Phone.DOWN, n);
        Phone.key(Phone.OK);
    }

    /** The id of the map loaded now. */
    public static int mapId() throws Exception {
        return ((Number) Phone.of(Phone.get("GameEngine", "map"), "mapID")).intValue();
    }

    /** The player's sprite. */
    public static Object player() throws Exception {
        Object[] sprites = (Object[]) Phone.get("GameEngine", "sprite");
        return sprites[Phone.num("GameEngine", "spriteIndex")];
    }

    public static int playerX() throws Exception {
        return ((Number) Phone.of(player(), "x")).intValue();
    }

    public static int playerY() throws Exception {
        return ((Number) Phone.of(player(), "y")).intValue();
    }

    /** Walks the player n tiles in a direction and waits until it stands on a whole tile. */
    public static void walk(int dir, int n) throws Exception {
        for (int i = 0; i < n; i++) {
            Phone.key(dir);
            int x = -1, y = -1, same = 0;
            while (same < 3) {
                Thread.sleep(60);
                same = x == playerX() && y == playerY() ? same + 1 : 0;
                x = playerX();
                y = playerY();
            }
        }
    }

    /** From the map, the left soft key opens the main menu; entry n of it is confirmed. */
    public static void mainMenu(int n) throws Exception {
        Phone.key(Phone.SOFT_L);
        Phone.waitState(29, 5000);
        while (((Number) Phone.of(Phone.canvas(), "mainMenuIndex")).intValue() != n) {
            Phone.key(Phone.DOWN);
        }
        Phone.key(Phone.OK);
    }

    /** From the map: main menu, system menu (entry 6), then entry n of the system menu. */
    public static void systemMenu(int n) throws Exception {
        mainMenu(6);
        Phone.waitState(3, 5000);
        Phone.keys(Phone.DOWN, n);
        Phone.key(Phone.OK);
    }

    /** Walks one tile right from the start to face the village head and talks to him. */
    public static void talkToNpc() throws Exception {
        if (playerX() == 64) {
            walk(Phone.RIGHT, 1);
        }
        Phone.key(Phone.OK);
        Phone.waitState(10, 5000);
        Phone.key(Phone.OK);
        Phone.key(Phone.OK);
    }
}
