package unnamed;

/**
 * A region of a sprite sheet image.
 */
public final class FrameRect {
	public int x;
	public int y;
	public int width;
	public int height;

	public FrameRect() {
	}

	public FrameRect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
