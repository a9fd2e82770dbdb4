/**
 * Holds one sprite's frame bytes, name, origin and other per-sprite fields.
 */
public final class SpriteData
{
  byte[][] frames;
  String name;
  byte kind;
  byte group;
  byte slot;
  short originX;
  short originY;
  byte flags;
  short duration;

  public SpriteData(GameEngine engine)
  {
  }
}
