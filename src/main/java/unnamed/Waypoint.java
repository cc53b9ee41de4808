package unnamed;

/**
 * A point of a route, with the facing to take there, or a state to switch to.
 */
public final class Waypoint {
	public int x;
	public int y;

	/**
	 * slot and type start at -1; the other fields start at zero.
	 */
	public int slot = -1;

	public byte type = -1;
	public byte state;
	public byte facing;
	public boolean visible;

	public Waypoint() {
	}

	public Waypoint(int x, int y, byte facing) {
		this.x = x;
		this.y = y;
		this.facing = facing;
	}
}
