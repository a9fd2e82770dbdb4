/*
 * Keeps a shared list of running visual effects and draws them one step per call. AddEffectList
 * appends a seven-int record. Each drawEffect pass walks the list, finds the effect's image,
 * motion and clip tables in GameData, hands one frame to Tools, counts down the frame's hold time
 * and advances the frame. It drops records whose image is missing or whose motion has run out.
 * EFFECT_THUNDER_S and EFFECT_FIREFALL take their own drawing paths; the latter reads tables that
 * initSpecialEft builds and clearSpecialEft releases. All state is static, so every Effect
 * instance shares it.
 */
import java.util.Vector;

public final class Effect
{

    /**
     * Static, so each constructor call overwrites the engine seen by every instance.
     */
    static GameEngine engine;
    /**
     * Slot indexes into each EffectV record. The code reads slot 2 as the current motion frame and
     * slot 6 as the count of draws left on that frame, indexing both by number.
     */
    public static final byte EFT_X = 0;
    public static final byte EFT_Y = 1;
    public static final byte EFT_ID = 2;
    public static final byte EFT_TYPE = 3;
    public static final byte EFT_TRANS = 4;
    public static final byte EFT_DL = 5;
    public static final byte EFT_FRAME = 6;
    /**
     * Type codes stored in slot EFT_TYPE. drawEffect builds the image name from "eft" plus the
     * (possibly remapped) code and indexes GameData's effect tables with it, so each code used
     * must have a row there.
     */
    public static final byte EFFECT_NULL = 0;
    public static final byte EFFECT_MAGIC = 1;
    public static final byte EFFECT_MAGIC1 = 2;
    public static final byte EFFECT_KNIFELIGHT = 3;
    public static final byte EFFECT_MARK = 4;
    public static final byte EFFECT_BLOOD3 = 5;
    public static final byte EFFECT_DUST = 6;
    public static final byte EFFECT_ROLE3BSD = 7;
    public static final byte EFFECT_ROUNDBALL = 8;
    public static final byte EFFECT_KASA_ATTACK = 9;
    public static final byte EFFECT_ROLESD1 = 10;
    public static final byte EFFECT_ROLESD2 = 11;
    public static final byte EFFECT_GREENSMOKE = 12;
    public static final byte EFFECT_WATERFLOWER = 13;
    public static final byte EFFECT_MAPLIGHT = 14;
    public static final byte EFFECT_HCOMESD = 15;
    public static final byte EFFECT_HGOSD = 16;
    public static final byte EFFECT_VCOMESD = 17;
    public static final byte EFFECT_VGOLSD = 18;
    public static final byte EFFECT_RISKGAS = 19;
    public static final byte EFFECT_FACE0 = 20;
    public static final byte EFFECT_RAINFLOWER = 21;
    public static final byte EFFECT_SHAKE = 22;
    public static final byte EFFECT_THUNDER_S = 23;
    public static final byte EFFECT_FIREBALL = 24;
    public static final byte EFFECT_FIREFALL = 25;
    public static final byte EFFECT_BODYGAS = 26;
    public static final byte EFFECT_WATERSKY = 27;
    public static final byte EFFECT_SAKURA = 28;
    public static final byte EFFECT_BOXSTAR = 29;
    public static final byte EFFECT_GAS = 30;
    public static final byte EFFECT_CUT = 31;
    public static final byte EFFECT_BLOODEMY = 32;
    public static final byte EFFECT_MANYCUT = 33;
    public static final byte EFFECT_STORM = 34;
    public static final byte EFFECT_EMYMAGIC = 35;
    public static final byte EFFECT_HIT = 36;
    public static final byte EFFECT_FIRESPARK = 37;
    public static final byte EFFECT_FIREZHUZI = 38;
    public static final byte EFFECT_BFIREZHUZI = 39;
    public static final byte EFFECT_SHAKEDUST = 40;
    public static final byte EFFECT_FALLSTONE = 41;
    public static final byte EFFECT_ADOGEN = 42;
    public static final byte EFFECT_NET = 43;
    public static final byte EFFECT_ELECT = 44;
    public static final byte EFFECT_ONELIGHT = 45;
    public static final byte EFFECT_CURE = 46;
    public static final byte EFFECT_GOODBUFF = 47;
    public static final byte EFFECT_BADBUFF = 48;
    public static final byte EFFECT_WATER = 49;

    public Effect(GameEngine gameengine)
    {
        engine = gameengine;
    }
    /**
     * Live effect records, each an int[7] laid out by the EFT_ slots; drawEffect removes finished
     * records while it iterates.
     */
    public static Vector EffectV = new Vector();
    /**
     * Tables used only for EFFECT_FIREFALL; null until initSpecialEft runs and again after
     * clearSpecialEft.
     */
    static short frameDataSpe[][];
    static short clipd[][];

    /**
     * Draws every live record once and advances its timer, so the caller sets the animation speed
     * by how often it calls this.
     */
    public static void drawEffect()
    {
        for(int i = 0; i < EffectV.size(); i++)
        {
            byte curIndex = 0;
            byte trans = 0;
            byte imgId = 0;
            byte motionId = 0;
            byte clipId = 0;
            short adx = 0;
            short adxDGX = 0;
            short ady = 0;
            short imgIndex = -1;
            int entry[] = null;
            int drawLevel = 0;
            entry = (int[])EffectV.elementAt(i);
            byte id = (byte)entry[EFT_TYPE];
            clipId = imgId = motionId = id;
            // some effects share images, clips or motions with another effect id
            switch(id)
            {
            // MAGIC1, HGOSD and VGOLSD borrow the image and clips of MAGIC, HCOMESD and VCOMESD
            // but keep their own motion. BFIREZHUZI keeps its own image but takes FIREZHUZI's
            // clips and motion.
            case EFFECT_MAGIC1:
                imgId = (clipId = EFFECT_MAGIC);
                break;

            case EFFECT_HGOSD:
                imgId = (clipId = EFFECT_HCOMESD);
                break;

            case EFFECT_VGOLSD:
                clipId = (imgId = EFFECT_VCOMESD);
                break;

            case EFFECT_BFIREZHUZI:
                imgId = EFFECT_BFIREZHUZI;
                clipId = (motionId = EFFECT_FIREZHUZI);
                break;

            default:
                break;
            }
            id = imgId;
            imgIndex = GameEngine.getImageIndex((new StringBuffer()).append("eft").append(id).toString());
            if(imgIndex == -1)
            {
                // Removing at i shifts later records down one slot, so i-- makes the loop revisit
                // this index instead of skipping the next record.
                EffectV.removeElementAt(i);
                i--;
                continue;
            }
            id = motionId;
            drawLevel = entry[EFT_DL];
            // A motion frame row is read as: clip or frame index, flip flag, hold count, x offset,
            // x offset when mirrored, y offset.
            curIndex = GameData.effectMotionData[id][0][entry[2]][0];
            // Only a mirror flag of exactly 1 toggles the frame's flip bit by XOR: flip 0 becomes
            // 1 and 1 becomes 0.
            trans = (byte)(entry[EFT_TRANS] != 1 ? GameData.effectMotionData[id][0][entry[2]][1] : GameData.effectMotionData[id][0][entry[2]][1] ^ 1);
            // A countdown at or below zero means a frame was just entered (new records start at
            // 0), so it is loaded with that frame's hold count.
            if(entry[6] <= 0)
                entry[6] = GameData.effectMotionData[id][0][entry[2]][2];
            // Offsets are negated and narrowed to byte, so table values outside -128..127 wrap.
            adx = (byte)(-1 * GameData.effectMotionData[id][0][entry[2]][3]);
            adxDGX = (byte)(-1 * GameData.effectMotionData[id][0][entry[2]][4]);
            ady = (byte)(-1 * GameData.effectMotionData[id][0][entry[2]][5]);
            id = clipId;
            // Path choice: with no clip table the whole image is drawn. With clips but no frame
            // table a single clip is drawn. With both, a composed frame is drawn. Any nonzero
            // mirror flag switches to the mirrored x offset.
            if(GameData.effectClipData[id] == null)
            {
                Tools.addImage(imgIndex, entry[EFT_X] + (entry[EFT_TRANS] != 0 ? adxDGX : adx), entry[EFT_Y] + ady, 36, trans, drawLevel);
            } else
            if(GameData.effectFrameData[id] == null)
            {
                // EFFECT_THUNDER_S ignores its clip table contents and uses drawLGBD's own four
                // rectangles, so its frame index must be 0..3.
                if(id == EFFECT_THUNDER_S)
                    drawLGBD(imgIndex, entry[EFT_X] + (entry[EFT_TRANS] != 0 ? adxDGX : adx), entry[EFT_Y] + ady, curIndex, 36, trans, drawLevel);
                else
                    Tools.addImage(imgIndex, entry[EFT_X] + (entry[EFT_TRANS] != 0 ? adxDGX : adx), entry[EFT_Y] + ady, GameData.effectClipData[id][curIndex], 36, trans, drawLevel);
            } else
            if(id == EFFECT_FIREFALL)
                drawSpecialEft(imgIndex, entry[EFT_X] + (entry[EFT_TRANS] != 0 ? adxDGX : adx), entry[EFT_Y] + ady, curIndex, trans != 0, drawLevel);
            else
                Tools.drawFrame(imgIndex, GameData.effectFrameData[id], GameData.effectClipData[id], entry[EFT_X] + (entry[EFT_TRANS] != 0 ? adxDGX : adx), entry[EFT_Y] + ady, curIndex, trans != 0, drawLevel);
            // Example: a hold count of 3 is loaded on the first draw, counts 2, 1, 0, and the
            // frame advances after the third draw. A hold count of 0 or less still shows the frame
            // once.
            entry[6]--;
            if(entry[6] <= 0)
                entry[2]++;
            id = motionId;
            // Length comes from motionId's table, so a BFIREZHUZI record ends when FIREZHUZI's
            // motion does.
            if(entry[2] >= GameData.effectMotionData[id][0].length)
            {
                EffectV.removeElementAt(i);
                i--;
            }
        }

    }

    /**
     * Starts at frame 0 with countdown 0, so the first drawEffect loads the hold count. Slot order
     * must match the EFT_ constants.
     */
    public static void AddEffectList(int x, int y, int type, int isMirror, int drawLevel)
    {
        EffectV.addElement(new int[] {
            x, y, 0, type, isMirror, drawLevel, 0
        });
    }

    /**
     * Draws clip curInd twice, the second copy 130 pixels higher, so two copies of a clip about
     * 144 tall overlap into one taller strip.
     */
    public static void drawLGBD(int imgIndex, int x, int y, int curInd, int anchor, byte trans, int dl)
    {
        short clipD[][] = {
            {
                0, 0, 37, 143
            }, {
                37, 0, 35, 144
            }, {
                72, 0, 35, 144
            }, {
                107, 0, 32, 146
            }
        };
        Tools.addImage(imgIndex, x, y, clipD[curInd], anchor, trans, dl);
        Tools.addImage(imgIndex, x, y - 130, clipD[curInd], anchor, trans, dl);
    }

    /**
     * Builds the EFFECT_FIREFALL tables: eight frame rows, whose lengths are multiples of five,
     * and ten four-value clip rows. Tools.drawFrame reads both.
     */
    public static void initSpecialEft()
    {
        frameDataSpe = new short[][] {
            {
                0, 17, -126, 6, 0, 0, 6, -126, 17, 1, 
                0, 17, -10, 6, 0, 0, 6, -10, 17, 1, 8, 0, 0, 17, 
                0, 8, 17, 0, 0, 1
            }, {
                1, 35, -116, 35, 0, 1, 35, 0, 35, 0, 
                0, 59, -116, 24, 0, 0, 59, 0, 24, 0, 0, 24, -116, 59, 
                1, 0, 24, 0, 59, 1, 9, 47, 0, 0, 0, 9, 0, 0, 
                47, 1
            }, {
                1, 52, -116, 76, 0, 1, 76, -116, 52, 0, 
                1, 52, 0, 76, 0, 1, 76, 0, 52, 0, 0, 100, -116, 41, 
                0, 0, 100, 0, 41, 0, 0, 41, -116, 100, 1, 0, 41, 0, 
                100, 1, 2, 100, 0, 0, 0, 2, 0, 0, 100, 1
            }, {
                1, 51, -116, 75, 0, 1, 75, -116, 51, 0, 
                1, 51, 0, 75, 0, 1, 75, 0, 51, 0, 0, 99, -116, 40, 
                0, 0, 99, 0, 40, 0, 0, 40, -116, 99, 1, 0, 40, 0, 
                99, 1, 3, 99, -1, 0, 0, 3, 0, -1, 99, 1
            }, {
                1, 57, -116, 81, 0, 1, 81, -116, 57, 0, 
                1, 57, 0, 81, 0, 1, 81, 0, 57, 0, 0, 105, -116, 46, 
                0, 0, 105, 0, 46, 0, 0, 46, -116, 105, 1, 0, 46, 0, 
                105, 1, 4, 105, 0, 0, 0, 4, 0, 0, 105, 1
            }, {
                5, 36, -174, 0, 0, 5, 36, -116, 0, 0, 
                5, 36, -58, 0, 0, 5, 36, 0, 0, 0, 5, 0, -174, 36, 
                1, 5, 0, -116, 36, 1, 5, 0, -58, 36, 1, 5, 0, 0, 
                36, 1
            }, {
                6, 36, -174, 0, 0, 6, 36, -116, 0, 0, 
                6, 36, -58, 0, 0, 6, 36, 0, 0, 0, 6, 0, -174, 36, 
                1, 6, 0, -116, 36, 1, 6, 0, -58, 36, 1, 6, 0, 0, 
                36, 1
            }, {
                7, 0, -174, 0, 0, 7, 0, -116, 0, 0, 
                7, 0, -58, 0, 0, 7, 0, 0, 0, 0
            }
        };
        clipd = new short[][] {
            {
                0, 0, 11, 116
            }, {
                12, 0, 24, 116
            }, {
                37, 0, 52, 116
            }, {
                89, 0, 51, 115
            }, {
                140, 0, 57, 116
            }, {
                0, 117, 36, 58
            }, {
                36, 117, 36, 58
            }, {
                73, 117, 13, 58
            }, {
                87, 117, 17, 58
            }, {
                105, 117, 47, 29
            }
        };
    }

    /**
     * Releases both tables; after this, drawing an EFFECT_FIREFALL record would reach null tables
     * until initSpecialEft runs again.
     */
    public static void clearSpecialEft()
    {
        frameDataSpe = null;
        clipd = null;
    }

    /**
     * Passes the prebuilt tables in place of GameData's, with index choosing the frame row.
     */
    public static void drawSpecialEft(short imgIndex, int x, int y, int index, boolean isLeft, int drawLevel)
    {
        Tools.drawFrame(imgIndex, frameDataSpe, clipd, x, y, index, isLeft, drawLevel);
    }

}
