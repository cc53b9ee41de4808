package unnamed;

/**
 * One body part of a hero (legs, body, head, weapon) in all its frames. A frame is an icon of
 * ImageCache drawn at an offset from the part's anchor.
 */
public final class PartSprite {
	public Frame[] frames;

	public static final class Frame {
		/** ImageCache icon id. */
		public int image;
		public int offsetX;
		public int offsetY;
	}
}
