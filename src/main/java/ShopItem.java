/**
 * Plain record of title, text and small numeric fields; constructor sets nothing.
 */
public final class ShopItem {

    String title;
    byte kind;
    byte level;
    byte quality;
    byte rank;
    String description;
    String tip;
    byte count;

    public ShopItem(GameEngine g) {
    }
}
