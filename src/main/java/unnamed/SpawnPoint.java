package unnamed;

/**
 * Position record with a slot, type, stage and depth.
 */
public final class SpawnPoint {
	public int x;
	public int y;

	/**
	 * slot and type start at -1; the other fields start at zero.
	 */
	public int slot = -1;

	public byte type = -1;
	public byte stage;
	public byte depth;
	public boolean visible;

	public SpawnPoint() {
	}

	public SpawnPoint(int px, int py, byte depth) {
		this.x = px;
		this.y = py;
		this.depth = depth;
	}
}
