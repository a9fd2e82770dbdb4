import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The draw queue, the image table and small helpers.
 * Every add... call queues one item with a draw level; MyGameCanvas sorts the queue by level
 * and calls drawMe for each item, then sets max_obj back to 0. Queued positions are map
 * coordinates, turned into screen coordinates when queued.
 */
public final class Tools {

	/** Image files are IMG_PATH + name + ".png"; map tiles use the names given to registerLayer. */
	static final String IMG_PATH = "/img/";

	/**
	 * Image id -> file name. Ids 0..294 are drawn by number; 40..78 are the effect images
	 * eft11..eft49 (49 is drawn with effect 20's frames, 53 and 54 with those of 24 and 25).
	 * The other names looked up by GameEngine.getImageIndex follow from 295.
	 */
	public static String[] FILESNAME = new String[295 + 11 + 60 + 26 + 10 + 4];
	static {
		int i, n = 295;
		for (i = 0; i < 295; i++)
			FILESNAME[i] = "" + i;
		for (i = 11; i < 50; i++)
			FILESNAME[29 + i] = "eft" + i;
		for (i = 0; i < 11; i++)
			FILESNAME[n++] = "eft" + i;
		for (i = 0; i < 60; i++)
			FILESNAME[n++] = "s" + i;
		for (i = 0; i < 26; i++)
			FILESNAME[n++] = "f" + i;
		for (i = 0; i < 10; i++)
			FILESNAME[n++] = "head" + i;
		for (i = 0; i < 4; i++)
			FILESNAME[n++] = "r" + i;
	}

	private static Image[] imgs = new Image[FILESNAME.length];
	// group images: group g holds image g*1000+i (1 = upper map layer, 2 = ground layer)
	private static String[][] groupName = new String[3][];
	private static Image[][] groupImg = new Image[3][];

	// game transform code (bit 0 mirror left-right, bit 1 flip top-bottom) -> Sprite transform
	private static final int[] TRANS = { Sprite.TRANS_NONE, Sprite.TRANS_MIRROR,
			Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_ROT180 };

	// ---------------------------------------------------------------- draw queue

	/** Number of queued items; MyGameCanvas.drawAll sets it back to 0. */
	public static int max_obj;
	/** Slot order, sorted by MyGameCanvas by drawLevel[slot]. */
	public static int[] drawObj = new int[1000];
	/** Draw level of each slot. */
	public static int[] drawLevel = new int[1000];

	// kinds: 0 round rect, 1 rect, 2 arc, 3 image part, 4 string, 5 whole image
	private static final int K_IMAGE = 3, K_STRING = 4, K_WHOLE = 5;
	// per slot: kind, img, x, y, cx/a, cy/b, w, h, anchor, trans/fill, color, edge color
	private static final int N = 12;
	private static int[] obj = new int[1000 * N];
	private static String[] objStr = new String[1000];

	/** Vertical offsets of the digits of drawWaveNum. */
	public static int[] wave = { -3, -6, -8, -6, -3, 0 };
	/** Frame of drawWaveNum; the caller sets it to 0 when its number is gone. */
	public static int waveIndex;

	private static Random rnd = new Random();

	private static int[] grow(int[] a, int len) {
		int[] b = new int[len];
		System.arraycopy(a, 0, b, 0, a.length);
		return b;
	}

	// takes the next slot and returns the index of its data in obj
	private static int newObj(int kind, int x, int y, int anchor, int level) {
		int k = max_obj;
		if (k >= drawObj.length) {
			drawObj = grow(drawObj, k * 2);
			drawLevel = grow(drawLevel, k * 2);
			obj = grow(obj, k * 2 * N);
			String[] s = new String[k * 2];
			System.arraycopy(objStr, 0, s, 0, k);
			objStr = s;
		}
		drawObj[k] = k;
		drawLevel[k] = level;
		int p = k * N;
		obj[p] = kind;
		obj[p + 2] = x - GameMap.setOffX;
		obj[p + 3] = y - GameMap.setOffY;
		obj[p + 8] = anchor;
		max_obj++;
		return p;
	}

	/** Whole image. */
	public static void addImage(int img, int x, int y, int anchor, int trans, int level) {
		int p = newObj(K_WHOLE, x, y, anchor, level);
		obj[p + 1] = img;
		obj[p + 9] = trans;
	}

	/** Part {cx, cy, cw, ch} of the image. */
	public static void addImage(int img, int x, int y, byte[] clip, int anchor, int trans, int level) {
		addImage(img, x, y, clip[0] & 0xff, clip[1] & 0xff, clip[2] & 0xff, clip[3] & 0xff, anchor, trans, level);
	}

	public static void addImage(int img, int x, int y, short[] clip, int anchor, int trans, int level) {
		addImage(img, x, y, clip[0], clip[1], clip[2], clip[3], anchor, trans, level);
	}

	public static void addImage(int img, int x, int y, int cx, int cy, int cw, int ch, int anchor, int trans,
			int level) {
		int p = newObj(K_IMAGE, x, y, anchor, level);
		obj[p + 1] = img;
		obj[p + 4] = cx;
		obj[p + 5] = cy;
		obj[p + 6] = cw;
		obj[p + 7] = ch;
		obj[p + 9] = trans;
	}

	public static void addString(int kind, String s, int x, int y, int anchor, int color, int level) {
		addObject(kind, s, x, y, anchor, color, level);
	}

	public static void addObject(int kind, String s, int x, int y, int anchor, int color, int level) {
		addColorString(kind, s, x, y, anchor, -1, color, level);
	}

	/** Text in color with a one-pixel outline in edgeColor (-1: none). */
	public static void addColorString(int kind, String s, int x, int y, int anchor, int edgeColor, int color,
			int level) {
		int p = newObj(kind, x, y, anchor, level);
		objStr[p / N] = s;
		obj[p + 10] = color;
		obj[p + 11] = edgeColor;
	}

	/** Kind 1: a rectangle, filled or outlined. */
	public static void addRect(int kind, int x, int y, int w, int h, boolean fill, int anchor, int color, int level) {
		addARC(kind, x, y, w, h, 0, 0, fill, anchor, color, level);
	}

	/** Kind 0: round rectangle with arc size a, b; kind 2: arc from angle a over b degrees. */
	public static void addARC(int kind, int x, int y, int w, int h, int a, int b, boolean fill, int anchor,
			int color, int level) {
		int p = newObj(kind, x, y, anchor, level);
		obj[p + 4] = a;
		obj[p + 5] = b;
		obj[p + 6] = w;
		obj[p + 7] = h;
		obj[p + 9] = fill ? 1 : 0;
		obj[p + 10] = color;
	}

	/** Draws queued item o. */
	public static void drawMe(Graphics g, int o) {
		int p = o * N;
		int kind = obj[p], x = obj[p + 2], y = obj[p + 3], w = obj[p + 6], h = obj[p + 7], anchor = obj[p + 8];
		g.setClip(0, 0, MyGameCanvas.SCREEN_WIDTH, MyGameCanvas.SCREEN_HEIGHT);
		if (kind == K_IMAGE || kind == K_WHOLE) {
			Image img = getImage(obj[p + 1]);
			if (img == null)
				return;
			if (kind == K_WHOLE)
				drawRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), obj[p + 9], x, y, anchor);
			else
				drawRegion(g, img, obj[p + 4], obj[p + 5], w, h, obj[p + 9], x, y, anchor);
			return;
		}
		if (kind == K_STRING) {
			String s = objStr[o];
			if (obj[p + 11] >= 0) {
				g.setColor(obj[p + 11]);
				g.drawString(s, x - 1, y, anchor);
				g.drawString(s, x + 1, y, anchor);
				g.drawString(s, x, y - 1, anchor);
				g.drawString(s, x, y + 1, anchor);
			}
			g.setColor(obj[p + 10]);
			g.drawString(s, x, y, anchor);
			return;
		}
		if (w <= 0 || h <= 0)
			return;
		if ((anchor & Graphics.HCENTER) != 0)
			x -= w / 2;
		else if ((anchor & Graphics.RIGHT) != 0)
			x -= w;
		if ((anchor & Graphics.VCENTER) != 0)
			y -= h / 2;
		else if ((anchor & Graphics.BOTTOM) != 0)
			y -= h;
		boolean fill = obj[p + 9] != 0;
		int a = obj[p + 4], b = obj[p + 5];
		g.setColor(obj[p + 10]);
		if (kind == 0) {
			if (fill)
				g.fillRoundRect(x, y, w, h, a, b);
			else
				g.drawRoundRect(x, y, w, h, a, b);
		} else if (kind == 2) {
			if (fill)
				g.fillArc(x, y, w, h, a, b);
			else
				g.drawArc(x, y, w, h, a, b);
		} else {
			if (fill)
				g.fillRect(x, y, w, h);
			else
				g.drawRect(x, y, w, h);
		}
	}

	// drawRegion with the part cut to the image; empty parts draw nothing
	private static void drawRegion(Graphics g, Image img, int cx, int cy, int cw, int ch, int trans, int x, int y,
			int anchor) {
		if (cx + cw > img.getWidth())
			cw = img.getWidth() - cx;
		if (cy + ch > img.getHeight())
			ch = img.getHeight() - cy;
		if (cx < 0 || cy < 0 || cw <= 0 || ch <= 0)
			return;
		g.drawRegion(img, cx, cy, cw, ch, TRANS[trans & 3], x, y, anchor);
	}

	/** Draws part of an image at once onto g, at g's own coordinates (the map buffer). */
	public static void drawClipImage(Graphics g, int img, int x, int y, int cx, int cy, int cw, int ch, int anchor,
			int trans) {
		Image im = getImage(img);
		if (im != null)
			drawRegion(g, im, cx, cy, cw, ch, trans, x, y, anchor);
	}

	/**
	 * Queues frame f: each part is 5 values {clip, x, y, mirrored x, trans}, drawn bottom-left at
	 * (x + part x, y + part y); mirror uses the mirrored x and flips each part left-right.
	 */
	public static void drawFrame(int img, byte[][] frames, byte[][] clips, int x, int y, int f, boolean mirror,
			int level) {
		byte[] d = frames[f];
		for (int i = 0; i + 4 < d.length; i += 5) {
			addImage(img, x + (mirror ? d[i + 3] : d[i + 1]), y + d[i + 2], clips[d[i] & 0xff], 36,
					mirror ? d[i + 4] ^ 1 : d[i + 4], level);
		}
	}

	public static void drawFrame(int img, short[][] frames, short[][] clips, int x, int y, int f, boolean mirror,
			int level) {
		short[] d = frames[f];
		for (int i = 0; i + 4 < d.length; i += 5) {
			addImage(img, x + (mirror ? d[i + 3] : d[i + 1]), y + d[i + 2], clips[d[i]], 36,
					mirror ? d[i + 4] ^ 1 : d[i + 4], level);
		}
	}

	/**
	 * Queues num in digits of w x h from row type of image img, bottom-left anchored, space pixels
	 * apart. dir with bit 2 set: x is the left of the first digit; otherwise the left of the last.
	 */
	public static void drawnum(int num, int img, int type, int x, int y, int w, int h, int space, int dir, int level) {
		String s = String.valueOf(num);
		int n = s.length();
		if ((dir & 2) == 0)
			x -= (n - 1) * (w + space);
		for (int i = 0; i < n; i++)
			addImage(img, x + i * (w + space), y, (s.charAt(i) - '0') * w, type * h, w, h, 36, 0, level);
	}

	/** As drawnum, with digit i raised by wave[waveIndex - i]; waveIndex steps once a call. */
	public static void drawWaveNum(int num, int img, int type, int x, int y, int w, int h, int space, int dir,
			int level) {
		String s = String.valueOf(num);
		int n = s.length();
		if ((dir & 2) == 0)
			x -= (n - 1) * (w + space);
		for (int i = 0; i < n; i++) {
			int k = waveIndex - i;
			addImage(img, x + i * (w + space), y + (k >= 0 && k < wave.length ? wave[k] : 0),
					(s.charAt(i) - '0') * w, type * h, w, h, 36, 0, level);
		}
		waveIndex++;
	}

	/** Number of decimal digits of n. */
	public static int getSeat(int n) {
		int s = 1;
		if (n < 0)
			n = -n;
		while (n >= 10) {
			n /= 10;
			s++;
		}
		return s;
	}

	// ---------------------------------------------------------------- images

	/** The image with this id, loaded when first asked for; ids from 1000 are map tiles. */
	public static Image getImage(int id) {
		Image[] cache = imgs;
		String name;
		int i = id;
		if (id >= 1000) {
			cache = groupImg[id / 1000];
			i = id % 1000;
			name = groupName[id / 1000][i];
		} else {
			name = FILESNAME[id];
		}
		if (cache[i] == null) {
			try {
				cache[i] = Image.createImage(IMG_PATH + name + ".png");
			} catch (Exception e) {
				System.out.println("image " + id + " " + name + ": " + e);
			}
		}
		return cache[i];
	}

	public static void removeImage(int id) {
		imgs[id] = null;
	}

	/** Drops every loaded image of id below 1000. */
	public static void removeAllSinleImage() {
		removeAllSinleImage(null);
	}

	/** Drops every loaded image of id below 1000 except those in keepIds. */
	public static void removeAllSinleImage(int[] keepIds) {
		for (int i = 0; i < imgs.length; i++) {
			if (!has(keepIds, i))
				imgs[i] = null;
		}
	}

	/** Drops every loaded map tile image; the names stay, so they load again when drawn. */
	public static void removeAllGroupImage() {
		removeAllGroupImage(null);
	}

	public static void removeAllGroupImage(int[] keepIds) {
		for (int g = 0; g < groupImg.length; g++) {
			for (int i = 0; groupImg[g] != null && i < groupImg[g].length; i++) {
				if (!has(keepIds, g * 1000 + i))
					groupImg[g][i] = null;
			}
		}
	}

	private static boolean has(int[] ids, int id) {
		for (int i = 0; ids != null && i < ids.length; i++) {
			if (ids[i] == id)
				return true;
		}
		return false;
	}

	/** Makes names[i] image group*1000+i (the tiles of a map layer). */
	public static void registerLayer(String[] names, int group) {
		groupName[group] = names;
		groupImg[group] = new Image[names.length];
	}

	// ---------------------------------------------------------------- maths

	/** True when the rectangles overlap (a point has w = h = 0). */
	public static boolean hit(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return x1 < x2 + w2 && x1 + w1 > x2 && y1 < y2 + h2 && y1 + h1 > y2;
	}

	/** True with a chance of p percent. */
	public static boolean percent(int p) {
		return Math.abs(rnd.nextInt() % 100) < p;
	}

	// sin of 0..90 degrees x 1000
	private static final short[] SIN = { 0, 17, 35, 52, 70, 87, 105, 122, 139, 156, 174, 191, 208, 225, 242, 259,
			276, 292, 309, 326, 342, 358, 375, 391, 407, 423, 438, 454, 469, 485, 500, 515, 530, 545, 559, 574, 588,
			602, 616, 629, 643, 656, 669, 682, 695, 707, 719, 731, 743, 755, 766, 777, 788, 799, 809, 819, 829, 839,
			848, 857, 866, 875, 883, 891, 899, 906, 914, 921, 927, 934, 940, 946, 951, 956, 961, 966, 970, 974, 978,
			982, 985, 988, 990, 993, 995, 996, 998, 999, 999, 1000, 1000 };

	/** Sine of deg degrees x 1000. */
	public static int sin(int deg) {
		deg = (deg % 360 + 360) % 360;
		if (deg <= 90)
			return SIN[deg];
		if (deg <= 180)
			return SIN[180 - deg];
		if (deg <= 270)
			return -SIN[deg - 180];
		return -SIN[360 - deg];
	}

	/** Cosine of deg degrees x 1000. */
	public static int cos(int deg) {
		return sin(deg + 90);
	}

	/** Sine of deg degrees as 16.16 fixed point (the caller shifts the product right by 16). */
	public static int sineTimes65536(int deg) {
		return sin(deg) * 65536 / 1000;
	}

	/** True when attr has every bit of mask (a map tile's walk attribute). */
	public static boolean isPassable(int attr, int mask) {
		return (attr & mask) == mask;
	}

	// ---------------------------------------------------------------- data

	/** The whole map data file "/map/" + name + ".dat", or null when there is none. */
	public static byte[] getMapDataEX(String name) {
		InputStream is = "".getClass().getResourceAsStream("/map/" + name + ".dat");
		if (is == null)
			return null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) > 0)
				baos.write(buffer, 0, len);
			is.close();
			return baos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
