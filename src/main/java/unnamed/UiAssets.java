package unnamed;

import javax.microedition.lcdui.Image;

import main.GameCanvas;

/**
 * Shared interface art and the painters for the title bar and buttons. The images are loaded by
 * Startup.loadAssets.
 */
public final class UiAssets {
	/**
	 * [0] the 44x46 background tile, [1] the 11x70 side piece of the command panel.
	 */
	public static Image[] panelImages = new Image[2];
	/**
	 * Pieces of the command panel's top edge: [0] the name plate, [1] the left corner, [2] a 19 px
	 * wide strip.
	 */
	public static Image[] headerImages = new Image[3];
	/**
	 * 15x9 arrow pointing up.
	 */
	public static Image arrowImage;
	/**
	 * [0] open, [1] done.
	 */
	public static Image[] statusIcons = new Image[2];
	public static int lineSpacing;

	static void loadImages() {
		panelImages[0] = GameCanvas.loadImage("/img/tile.png");
		panelImages[1] = GameCanvas.loadImage("/img/side.png");
		for (int i = 0; i < headerImages.length; i++) {
			headerImages[i] = GameCanvas.loadImage("/img/header" + i + ".png");
		}
		arrowImage = GameCanvas.loadImage("/img/arrow.png");
		for (int i = 0; i < statusIcons.length; i++) {
			statusIcons[i] = GameCanvas.loadImage("/img/status" + i + ".png");
		}
	}

	/**
	 * The title bar across the top of a screen, Layer.headerHeight high. Style 0 is the only one
	 * the screens use; other styles draw it darker.
	 */
	public static void drawBackdrop(ScaledGraphics g, int style) {
		g.setColor(style == 0 ? 0x1E3A5A : 0x10202F);
		g.fillRect(0, 0, GameCanvas.screenWidth, Layer.headerHeight);
		g.setColor(0x6A9AC8);
		g.fillRect(0, Layer.headerHeight - 2, GameCanvas.screenWidth, 2);
	}

	/**
	 * The marks at the right end of the title bar, right edge at x and centred on y: a frame when
	 * framed is set, and the left and right arrows when their flags are set.
	 */
	public static void drawBanner(ScaledGraphics g, int x, int y, boolean framed, boolean left, boolean right) {
		if (framed) {
			g.setColor(0x6A9AC8);
			g.drawFrame(x - 40, y - 9, 40, 18, false);
		}
		if (arrowImage == null) {
			return;
		}
		if (left) {
			g.drawRegion(arrowImage, 0, 0, 15, 9, 4, x - 30, y, 3);
		}
		if (right) {
			g.drawRegion(arrowImage, 0, 0, 15, 9, 7, x - 10, y, 3);
		}
	}

	/**
	 * A command button: style 0 normal, 1 selected, 2 disabled; glow widens the lit border.
	 */
	public static void drawButton(ScaledGraphics g, int x, int y, int w, int h, int style, byte glow) {
		g.setColor(style == 1 ? 0x2E6AA0 : style == 2 ? 0x404040 : 0x1E3A5A);
		g.fillRect(x, y, w, h);
		g.setColor(style == 2 ? 0x808080 : 0xA0C8F0);
		g.drawFrame(x, y, w - 1, h - 1, false);
		for (int i = 1; i <= glow && i < 4; i++) {
			g.drawFrame(x - i, y - i, w - 1 + 2 * i, h - 1 + 2 * i, false);
		}
	}
}
