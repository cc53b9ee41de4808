/*
 * Steers a projectile toward a target object in fixed-point steps and picks the sprite frame that
 * matches its heading. reset() places it and sets the start speed. Each step() then turns the
 * angle toward the target, speeds up, moves, and updates spriteFrame and spriteRow. setAngle() can
 * override the heading between steps. arrived becomes true when the target is null, when both axes
 * are within 16 pixels, or after more than 60 steps.
 */
package unnamed;

// 飞道具追踪对象的朝向、移动参数.
public final class HomingMover {

	public int x;
	public int y;

	public int angle;

	/**
	 * Fixed-point speed that is multiplied by Geometry.cos/sin and shifted right by 10 to give
	 * deltaX and deltaY.
	 */
	private short speed;
	private GameObject target;

	public int spriteFrame;
	public int spriteRow;

	private int deltaX;
	private int deltaY;
	private int sector = 0;
	private byte ticks = 0;
	private int steps;
	/**
	 * Degrees turned per step. It starts at 0 and grows by 2 each step while below maxTurnRate, so
	 * it tops out at 16.
	 */
	private byte turnRate;
	private static byte maxTurnRate = 15;
	public boolean arrived = false;
	private static short[] speedTable = {
			1, 20, 8, 1, 1, 16, 60, 18, 60
	};
	/**
	 * Starts of 18-degree sectors: sectorOf() returns i for angles in [bounds[i], bounds[i+1]),
	 * and 19 for the wrap-around sector below 9 or from 351 up.
	 */
	private static int[] sectorBounds = new int[]{
			9, 27, 45, 63, 81, 99, 117, 135, 153, 171, 189, 207, 225, 243, 261, 279, 297, 315, 333, 351
	};
	/**
	 * Sprite frame and row per sector, indexed by sectorOf(). Entries not set in the static block
	 * stay 0.
	 */
	public static int[] frameStepTable = new int[20];
	public static int[] frameRowTable = new int[20];

	static {
		frameStepTable[4] = 4;

		frameStepTable[0] = 3;
		frameStepTable[1] = 2;
		frameStepTable[2] = 1;

		frameStepTable[6] = 1;
		frameStepTable[7] = 2;
		frameStepTable[8] = 3;
		frameStepTable[9] = 4;
		frameStepTable[10] = 3;
		frameStepTable[11] = 2;

		frameStepTable[12] = 1;
		frameStepTable[14] = 4;

		frameStepTable[16] = 1;
		frameStepTable[17] = 2;
		frameStepTable[18] = 3;
		frameStepTable[19] = 4;

		frameRowTable[4] = 7;

		frameRowTable[5] = 2;
		frameRowTable[6] = 2;
		frameRowTable[7] = 2;
		frameRowTable[8] = 2;
		frameRowTable[9] = 2;

		frameRowTable[10] = 3;
		frameRowTable[11] = 3;

		frameRowTable[12] = 3;
		frameRowTable[13] = 3;

		frameRowTable[14] = 5;

		frameRowTable[15] = 1;
		frameRowTable[16] = 1;
		frameRowTable[17] = 1;
		frameRowTable[18] = 1;
	}

	public final void setAngle(int angle) {
		this.angle = angle;

		this.deltaX = (this.speed * Geometry.cos(this.angle)) >> 10;
		this.deltaY = (this.speed * Geometry.sin(this.angle)) >> 10;

		this.ticks = 0;
	}

	public final void reset(int x, int y, int angle, GameObject target) {
		this.x = x;
		this.y = y;
		this.target = target;
		this.angle = angle;
		// The start speed is 256 * 20 = 5120, in the same fixed point that step() raises toward
		// 13312.
		this.speed = (short) (256 * speedTable[1]);
		this.steps = 0;

		this.turnRate = 0;
		this.deltaX = (this.speed * Geometry.cos(this.angle)) >> 10;
		this.deltaY = (this.speed * Geometry.sin(this.angle)) >> 10;
	}

	/**
	 * Unlike the int overload, this leaves turnRate unchanged.
	 */
	public final void reset(int x, int y, short angle, GameObject target) {
		this.x = x;
		this.y = y;
		this.target = target;

		this.speed = (short) (256 * speedTable[1]);
		this.steps = 0;

		this.angle = angle;
		this.deltaX = (this.speed * Geometry.cos(angle)) >> 10;
		this.deltaY = (this.speed * Geometry.sin(angle)) >> 10;
	}

	public final void step() {
		this.ticks = (byte) (this.ticks + 1);
		if (this.target == null) {
			this.arrived = true;
			return;
		}

		int dx = this.target.x - this.x;
		// Aims at target.y minus half the target's height rather than at target.y itself.
		int dy = this.target.y - this.target.height / 2 - this.y;
		this.steps += 1;
		if (((Geometry.abs(dx) < 16) && (Geometry.abs(dy) < 16))
				|| (this.steps > 60)) {
			this.arrived = true;
			return;
		}

		boolean turn = false;

		int desired = Geometry.angleOf(dx, dy);
		// Turns only while the target is within 90 degrees of the heading or more than 64 pixels
		// away (64 squared is 4096).
		if ((Math.abs(desired - this.angle) < 90)
				|| ((dx * dx) + (dy * dy) > 4096)) {
			turn = true;
		}

		if (turn) {
			// Snaps to the desired angle when it is within one turn step. Otherwise it turns down
			// when the difference is in [-180, 0) or at least 180, and up in the other cases.
			if (Math.abs(desired - this.angle) < this.turnRate) {
				this.angle = desired;
			} else if (((desired - this.angle < 0) || (desired - this.angle >= 180))
					&& (desired - this.angle >= -180)) {
				this.angle = Geometry.normalizeAngle(this.angle - this.turnRate);
			} else {
				this.angle = Geometry.normalizeAngle(this.angle + this.turnRate);
			}
		}

		if (this.turnRate < maxTurnRate) {
			this.turnRate = (byte) (this.turnRate + 2);
		}

		// After 6 ticks, adds 2024 per step while speed is below 13312. For example, 5120 reaches
		// 15240 after five increases.
		if ((this.ticks > 6) && (this.speed < 13312))
			this.speed = (short) (this.speed + 2024);

		this.deltaX = ((this.speed * Geometry.cos(this.angle)) >> 10);
		this.deltaY = ((this.speed * Geometry.sin(this.angle)) >> 10);

		// Position moves by delta >> 10, so the speed times the trig value is shifted down 20 bits
		// in total.
		int xTraveled = this.deltaX >> 10;
		this.x += xTraveled;

		int yTraveled = this.deltaY >> 10;
		this.y += yTraveled;

		// The sector comes from the actual movement, with y negated before angleOf, not from
		// angle.
		this.sector = sectorOf(Geometry.angleOf(xTraveled, -yTraveled));

		this.spriteFrame = frameStepTable[this.sector];
		this.spriteRow = frameRowTable[this.sector];
	}

	public static int sectorOf(int angle) {
		for (int i = 0; i < sectorBounds.length - 1; i++) {
			if ((angle >= sectorBounds[i])
					&& (angle < sectorBounds[(i + 1)]))
				return i;
		}
		return 19;
	}
}
