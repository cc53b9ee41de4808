package unnamed;

/**
 * One pose of a sprite sheet: the frames it is built from (partIds, indices into
 * SpriteSheet.frames) and where each is drawn relative to the object's foot point.
 */
public final class SpritePart {
	public short[] dx;
	public short[] dy;
	public byte[] partIds;
}
