package unnamed;

/**
 * A number, word or icon that drifts away from an object and disappears. GameObject.paintLayers
 * draws it by kind: 0 damage, 1 heal, 2 critical, 5 small and 8 bonus are texts; 4 and 11 are
 * 32x32 icons, frame n of the icon sheet.
 */
public final class FloatingText {
	/** Ticks a text stays up. */
	private static final int LIFETIME = 16;

	public int x;
	public int y;
	public int kind;
	public int frame;
	public String text;
	public boolean finished;
	private int vx;
	private int vy;
	private int age;

	public FloatingText(int x, int y, int vx, int vy, String text, int kind) {
		this.x = x;
		this.y = y;
		this.vx = vx;
		this.vy = vy;
		this.text = text;
		this.kind = kind;
	}

	/**
	 * A value shown as a number; for the icon kinds it is the icon frame.
	 */
	public FloatingText(int x, int y, int vx, int vy, int value, int kind) {
		this(x, y, vx, vy, String.valueOf(value), kind);
		this.frame = value < 0 ? 0 : value;
	}

	public final void update() {
		x += vx;
		y += vy;
		age++;
		if (age >= LIFETIME) {
			finished = true;
		}
	}
}
