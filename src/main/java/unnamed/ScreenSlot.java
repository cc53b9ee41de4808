package unnamed;

/**
 * A positioned image placement.
 */
public final class ScreenSlot {
	public ImageSlot sprite;
	public short positionX;
	public short positionY;
	public short extent;
	public boolean selected;

	/**
	 * Whether the image overlaps the screen-wide column starting at
	 * {@code columnX}; false when there is no image.
	 */
	public final boolean overlapsColumn(int columnX) {
		// The column is [columnX, columnX + screenWidth]. Touching an edge counts as overlap, and
		// only x is checked.
		if ((this.sprite == null)
				|| (this.sprite.image == null)
				|| (this.positionX > columnX + main.GameCanvas.screenWidth)
				|| (this.positionX + this.sprite.image.getWidth() < columnX))
			return false;
		return true;
	}
}
