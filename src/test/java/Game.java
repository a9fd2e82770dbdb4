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
}
