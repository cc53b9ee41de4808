package unnamed;

/**
 * A speech bubble over an object. It lives for a number of ticks: isFinished() is asked once a
 * tick and counts them down.
 */
public final class Decoration {
	private int ticks;
	private String[] lines;
	private int x;
	private int y;

	public Decoration(int ticks, String text) {
		this.ticks = ticks;
		this.lines = text == null ? new String[0] : Fonts.smallFont.wrap(text, 100);
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final boolean isFinished() {
		if (ticks > 0) {
			ticks--;
		}
		return ticks <= 0;
	}

	/**
	 * Draws the bubble with its bottom centre at the position.
	 */
	public final void paint(ScaledGraphics g) {
		int lineHeight = Fonts.smallFont.getHeight();
		int width = 0;
		for (int i = 0; i < lines.length; i++) {
			int w = Fonts.smallFont.stringWidth(lines[i]);
			if (w > width) {
				width = w;
			}
		}
		width += 8;
		int height = lines.length * lineHeight + 6;
		int left = x - width / 2;
		int top = y - height;
		g.setColor(0xFF000000);
		g.fillRect(left - 1, top - 1, width + 2, height + 2);
		g.setColor(0xFFFFFFFF);
		g.fillRect(left, top, width, height);
		for (int i = 0; i < lines.length; i++) {
			Fonts.smallFont.drawString(g, lines[i], x, top + 3 + i * lineHeight, 2);
		}
	}
}
