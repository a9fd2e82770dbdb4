/**
 * Plain record of text, cost, size, offset, category and level fields; constructor sets nothing.
 */
public final class ProductInfo {

    String title;
    byte costType;
    byte flag;
    short baseValue;
    short width;
    short height;
    short offsetX;
    short offsetY;
    byte category;
    byte level;
    short cost;

    public ProductInfo(GameEngine g) {
    }
}
