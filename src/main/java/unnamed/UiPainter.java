package unnamed;

import javax.microedition.lcdui.Image;

import main.GameCanvas;

/**
 * Painter for framed panels and the countdown clock.
 */
public final class UiPainter {
	public static Image clockImage;

	/**
	 * Gets the painter ready for a new screen: loads the clock image if it is not loaded yet.
	 */
	public static void reset() {
		if (clockImage == null) {
			clockImage = GameCanvas.loadImage("/img/clock.png");
		}
	}

	public static void paintPanel(ScaledGraphics g, int x, int y, int w, int h) {
		BoxPainter.drawBox(x, y, w, h, g);
	}
}
