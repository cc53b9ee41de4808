package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import main.GameCanvas;

/**
 * Item and avatar icons. Icon id n is the 24x24 cell n % 100 (10 per row) of the sheet
 * /icon/(n / 100).png; sheets load on first use and stay until clear().
 */
public final class ImageCache {
	public static final int ICON_COUNT = 2000;
	private static final int ICON_SIZE = 24;
	private static final int ICONS_PER_SHEET = 100;

	/**
	 * False until the server has sent the game data; set false again on disconnect.
	 */
	public static boolean ready;
	/**
	 * Big images still to be fetched from the server.
	 */
	public static EntryList bigImages = new EntryList();
	/**
	 * Per icon id: sheet, x, y, width, height.
	 */
	public static int[][] frameRects = new int[ICON_COUNT][5];
	private static Hashtable sheets = new Hashtable();

	static {
		for (int id = 0; id < ICON_COUNT; id++) {
			int cell = id % ICONS_PER_SHEET;
			frameRects[id][0] = id / ICONS_PER_SHEET;
			frameRects[id][1] = cell % 10 * ICON_SIZE;
			frameRects[id][2] = cell / 10 * ICON_SIZE;
			frameRects[id][3] = ICON_SIZE;
			frameRects[id][4] = ICON_SIZE;
		}
	}

	/**
	 * Drops the loaded sheets and the list of pending big images.
	 */
	public static void clear() {
		sheets.clear();
		bigImages.removeAllElements();
	}

	private static Image sheet(int index) {
		Integer key = new Integer(index);
		Image image = (Image) sheets.get(key);
		if (image == null) {
			image = GameCanvas.loadImageSilent("/icon/" + index + ".png");
			if (image != null) {
				sheets.put(key, image);
			}
		}
		return image;
	}

	/**
	 * Draws icon id; nothing is drawn for an unknown id or a missing sheet.
	 */
	public static void drawIcon(ScaledGraphics g, int id, int x, int y, int transform, int anchor) {
		if (id < 0 || id >= ICON_COUNT) {
			return;
		}
		int[] rect = frameRects[id];
		Image image = sheet(rect[0]);
		if (image != null) {
			g.drawRegion(image, rect[1], rect[2], rect[3], rect[4], transform, x, y, anchor);
		}
	}
}
