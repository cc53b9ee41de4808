package unnamed;

import javax.microedition.lcdui.Image;

import main.GameCanvas;

/**
 * Glowing sparks that fly from one point to a set of points. launch() sends them to objects
 * (shots, gifts) and applies the hits they carry when they arrive; buildTrails() sends them to
 * fixed points (the flare's ring).
 */
public final class Trail extends Scene {
	/** Ticks a spark needs to arrive. */
	private static final int STEPS = 6;

	/** 14x15 frames in four rows. */
	public static Image glowImage;

	public boolean active;
	public boolean visible;
	public boolean finished;

	private EntryList cells = new EntryList();
	private int step;
	private boolean applyHits;
	private boolean loop;
	private Target owner;

	public Trail() {
		if (glowImage == null) {
			glowImage = GameCanvas.loadImage("/eff/glow.png");
		}
	}

	public final void reset() {
		cells.removeAllElements();
		step = 0;
		active = false;
		visible = false;
		finished = false;
		removed = false;
	}

	/**
	 * Sends one spark from (x, y) to the object of each cell (parentCol the id, state 0 a hero,
	 * otherwise a mob). With applyHits a cell with parentRow >= 0 deals that hp cap and cost as
	 * damage on arrival. The trail registers itself in WorldScreen.effects.
	 */
	public final void launch(int x, int y, Target owner, EntryList targets, boolean applyHits, boolean visible) {
		reset();
		this.x = x;
		this.y = y;
		this.owner = owner;
		this.applyHits = applyHits;
		this.visible = visible;
		this.loop = false;
		for (int i = 0; i < targets.size(); i++) {
			cells.addElement(targets.elementAt(i));
		}
		active = true;
		WorldScreen.effects.addElement(this);
	}

	/**
	 * Sparks from origin to each point (Cell x, y). With loop they start again on arrival.
	 */
	public final void buildTrails(EntryList points, Cell origin, boolean loop) {
		reset();
		this.x = origin.x;
		this.y = origin.y;
		this.loop = loop;
		this.applyHits = false;
		this.owner = null;
		for (int i = 0; i < points.size(); i++) {
			cells.addElement(points.elementAt(i));
		}
		active = true;
		visible = true;
	}

	private Target targetOf(Cell cell) {
		if (owner == null) {
			return null;
		}
		if (cell.targetType == 0) {
			return WorldScreen.findHeroById(cell.targetId);
		}
		return WorldScreen.findMobById(cell.targetId);
	}

	public final void update() {
		if (!active || finished) {
			return;
		}
		step++;
		if (step < STEPS) {
			return;
		}
		if (loop) {
			step = 0;
			return;
		}
		if (applyHits) {
			for (int i = 0; i < cells.size(); i++) {
				Cell cell = (Cell) cells.elementAt(i);
				Target target = targetOf(cell);
				if (target != null && cell.hpLimit >= 0) {
					target.applyDamage(cell.hpLimit, cell.damage, 0);
					target.onHit(0);
				}
			}
		}
		active = false;
		finished = true;
		removed = true;
	}

	public final void paint(ScaledGraphics g) {
		if (!active || !visible || glowImage == null) {
			return;
		}
		int row = GameCanvas.frameTicks % 4;
		for (int i = 0; i < cells.size(); i++) {
			Cell cell = (Cell) cells.elementAt(i);
			int tx = cell.x;
			int ty = cell.y;
			Target target = targetOf(cell);
			if (target != null) {
				tx = target.x;
				ty = target.y - target.height / 2;
			} else if (owner != null) {
				continue;
			}
			int px = x + (tx - x) * step / STEPS;
			int py = y + (ty - y) * step / STEPS;
			g.drawRegion(glowImage, 0, row * 15, 14, 15, 0, px, py, 3);
		}
	}
}
