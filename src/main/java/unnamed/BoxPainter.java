package unnamed;

/**
 * Draws the framed box used by toasts, forms and dialogs.
 */
public final class BoxPainter {
	public static void drawBox(int x, int y, int w, int h, ScaledGraphics g) {
		g.setColor(0x102030);
		g.fillRect(x, y, w, h);
		g.setColor(0x6A9AC8);
		g.drawFrame(x, y, w - 1, h - 1, false);
		g.setColor(0x2E4A6A);
		g.drawFrame(x + 2, y + 2, w - 5, h - 5, false);
	}
}
