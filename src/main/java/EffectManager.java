/*
 * Keeps a shared list of running visual effects and draws and advances each one once per call to
 * updateEffects. Every effect is an int array appended by addEffect. On each update it looks up
 * the effect's image, reads the current frame's row from AnimTables, draws it by one of several
 * paths, counts down its tick counter and moves to the next frame. An effect leaves the list when
 * its image is missing or its last frame has played. initSheets must run before any effect of draw
 * type 25 is drawn, and clearSheets drops those tables again.
 */
import java.util.Vector;

public final class EffectManager
{
  /**
   * Shared with callers; each element is an int[7] laid out as described at addEffect.
   */
  public static Vector effects = new Vector();
  private static EffectPlayer owner;
  /**
   * Composite frame table used only by draw type 25; null until initSheets runs and again after
   * clearSheets.
   */
  private static short[][] specialFrames;
  private static short[][] specialClips;

  public EffectManager(EffectPlayer player)
  {
    owner = player;
  }

  public static void updateEffects()
  {
    // After a removal the index is stepped back by one, so the element that slid into that slot is
    // still visited this pass.
    for (short index = 0; index < effects.size(); index++)
    {
      short sceneIndex = 0;
      int[] effect = (int[])effects.elementAt(index);
      // The stored type is cut to a byte before use.
      short type = (byte)effect[3];
      short animType = type;
      short drawType = type;
      short nameType = type;
      // Some types borrow another type's image and draw tables but keep their own animation: type
      // 16 loads "eft15" and draws with table 15 while still animating with table 16. Type 39
      // keeps image 39 but both animates and draws with table 38.
      switch (type)
      {
      case 2:
        nameType = 1;
        drawType = 1;
        break;
      case 16:
        nameType = 15;
        drawType = 15;
        break;
      case 18:
        nameType = 17;
        drawType = 17;
        break;
      case 39:
        nameType = 39;
        drawType = 38;
        animType = 38;
        break;
      default:
        break;
      }
      // Returns -1 when no scene of that name exists, and the effect is then dropped.
      sceneIndex = EffectPlayer.findSceneIndex("eft" + nameType);
      if (sceneIndex == -1)
      {
        effects.removeElementAt(index);
        index = (short)(index - 1);
      }
      else
      {
        short animIndex = animType;
        int drawArg = effect[5];
        // The animation row for the current frame is read by column: 0 frame, 1 transform, 2 ticks
        // to hold, 3 and 4 x offsets for facing 0 and other facings, 5 y offset.
        byte frame = AnimTables.animations[animIndex][0][effect[2]][0];
        // When facing is 1, the low bit of the stored transform is flipped to mirror the frame.
        byte transform = (byte)(effect[4] == 1 ? AnimTables.animations[animIndex][0][effect[2]][1] ^ 0x1 : AnimTables.animations[animIndex][0][effect[2]][1]);
        // The counter is reloaded only once it has run out, so a frame holding 3 ticks is drawn on
        // three calls: 3→2, 2→1, 1→0, then the frame advances.
        if (effect[6] <= 0) effect[6] = AnimTables.animations[animIndex][0][effect[2]][2];
        // Offsets are stored negated. Facing 0 uses the left one and any other facing uses the
        // right one.
        byte offsetLeft = (byte)-AnimTables.animations[animIndex][0][effect[2]][3];
        byte offsetRight = (byte)-AnimTables.animations[animIndex][0][effect[2]][4];
        byte offsetY = (byte)-AnimTables.animations[animIndex][0][effect[2]][5];
        short drawIndex = drawType;
        // With no rectangle table the whole image is drawn. With rectangles but no parts a single
        // clip is drawn. With both, a multi-part frame is drawn.
        if (AnimTables.frameRects[drawIndex] == null) {
          Renderer.drawSprite(sceneIndex, effect[0] + (effect[4] == 0 ? offsetLeft : offsetRight), effect[1] + offsetY, 36, transform, drawArg);
        } else if (AnimTables.frameParts[drawIndex] == null)
        {
          if (drawIndex == 23)
          {
            // Draw type 23 uses these fixed clips instead of its table and draws the same clip
            // twice, the second copy 130 pixels higher.
            short[][] rects = new short[][] { { 0, 0, 37, 143 }, { 37, 0, 35, 144 }, { 72, 0, 35, 144 }, { 107, 0, 32, 146 } };
            Renderer.drawSprite(sceneIndex, effect[0] + (effect[4] == 0 ? offsetLeft : offsetRight), effect[1] + offsetY, rects[frame], 36, transform, drawArg);
            Renderer.drawSprite(sceneIndex, effect[0] + (effect[4] == 0 ? offsetLeft : offsetRight), effect[1] + offsetY - 130, rects[frame], 36, transform, drawArg);
          }
          else
          {
            Renderer.drawSprite(sceneIndex, effect[0] + (effect[4] == 0 ? offsetLeft : offsetRight), effect[1] + offsetY, AnimTables.frameRects[drawIndex][frame], 36, transform, drawArg);
          }
        }
        else if (drawIndex == 25)
        {
          // Type 25 uses the tables built by initSheets in place of AnimTables.
          Renderer.drawSprite(sceneIndex, specialFrames, specialClips, effect[0] + (effect[4] == 0 ? offsetLeft : offsetRight), effect[1] + offsetY, frame, transform != 0, drawArg);
        }
        else
        {
          Renderer.drawSprite(sceneIndex, AnimTables.frameParts[drawIndex], AnimTables.frameRects[drawIndex], effect[0] + (effect[4] == 0 ? offsetLeft : offsetRight), effect[1] + offsetY, frame, transform != 0, drawArg);
        }
        effect[6] -= 1;
        if (effect[6] <= 0) { effect[2] += 1;
        }
        // The effect is removed once the frame index passes the last row of its animation, after
        // that last row has been drawn.
        if (effect[2] >= AnimTables.animations[animIndex][0].length)
        {
          effects.removeElementAt(index);
          index = (short)(index - 1);
        }
      }
    }
  }

  // Entry layout: x, y, frame, type, facing, last draw argument, remaining frame ticks.
  public static void addEffect(int x, int y, int type, int facing, int drawArg)
  {
    // New entries start at frame 0 with a tick count of 0, so the first update loads that frame's
    // hold time from the table.
    effects.addElement(new int[] { x, y, 0, type, facing, drawArg, 0 });
  }

  public static void initSheets()
  {
    specialFrames = new short[][] { { 0, 17, -126, 6, 0, 0, 6, -126, 17, 1, 0, 17, -10, 6, 0, 0, 6, -10, 17, 1, 8, 0, 0, 17, 0, 8, 17, 0, 0, 1 }, { 1, 35, -116, 35, 0, 1, 35, 0, 35, 0, 0, 59, -116, 24, 0, 0, 59, 0, 24, 0, 0, 24, -116, 59, 1, 0, 24, 0, 59, 1, 9, 47, 0, 0, 0, 9, 0, 0, 47, 1 }, { 1, 52, -116, 76, 0, 1, 76, -116, 52, 0, 1, 52, 0, 76, 0, 1, 76, 0, 52, 0, 0, 100, -116, 41, 0, 0, 100, 0, 41, 0, 0, 41, -116, 100, 1, 0, 41, 0, 100, 1, 2, 100, 0, 0, 0, 2, 0, 0, 100, 1 }, { 1, 51, -116, 75, 0, 1, 75, -116, 51, 0, 1, 51, 0, 75, 0, 1, 75, 0, 51, 0, 0, 99, -116, 40, 0, 0, 99, 0, 40, 0, 0, 40, -116, 99, 1, 0, 40, 0, 99, 1, 3, 99, -1, 0, 0, 3, 0, -1, 99, 1 }, { 1, 57, -116, 81, 0, 1, 81, -116, 57, 0, 1, 57, 0, 81, 0, 1, 81, 0, 57, 0, 0, 105, -116, 46, 0, 0, 105, 0, 46, 0, 0, 46, -116, 105, 1, 0, 46, 0, 105, 1, 4, 105, 0, 0, 0, 4, 0, 0, 105, 1 }, { 5, 36, -174, 0, 0, 5, 36, -116, 0, 0, 5, 36, -58, 0, 0, 5, 36, 0, 0, 0, 5, 0, -174, 36, 1, 5, 0, -116, 36, 1, 5, 0, -58, 36, 1, 5, 0, 0, 36, 1 }, { 6, 36, -174, 0, 0, 6, 36, -116, 0, 0, 6, 36, -58, 0, 0, 6, 36, 0, 0, 0, 6, 0, -174, 36, 1, 6, 0, -116, 36, 1, 6, 0, -58, 36, 1, 6, 0, 0, 36, 1 }, { 7, 0, -174, 0, 0, 7, 0, -116, 0, 0, 7, 0, -58, 0, 0, 7, 0, 0, 0, 0 } };


    specialClips = new short[][] { { 0, 0, 11, 116 }, { 12, 0, 24, 116 }, { 37, 0, 52, 116 }, { 89, 0, 51, 115 }, { 140, 0, 57, 116 }, { 0, 117, 36, 58 }, { 36, 117, 36, 58 }, { 73, 117, 13, 58 }, { 87, 117, 17, 58 }, { 105, 117, 47, 29 } };
  }

  public static void clearSheets()
  {
    specialFrames = null;
    specialClips = null;
  }
}
