package unnamed;

/**
 * Base class for game objects that interact with the battle scene.
 */
public abstract class GameObject extends Entity {

	public int x;
	public int y;
	public byte facing = 1;
	public boolean active = true;
	public SpriteSheet template;
	public int team;
	public int spawnX;
	public int height;
	public byte yOffset;
	public byte direction = 1;
	public String name = "";
	public byte attackRange = 4;
	public byte state;
	/** Field side (+1 or -1); the hp bar is red for the other side. */
	public byte side;
	public int hp;
	public EntryList effects = new EntryList();
	public Decoration decoration;
	public boolean dead;
	public int maxHp = 0;
	public int objectId = -1;
	public byte nameWidth;
	public byte flagH;
	public byte nearby;

	public static byte KIND_A = 1;
	public static byte KIND_B = 2;
	public static byte KIND_C = 3;

	/**
	 * KIND_B and KIND_C are copied when the class is initialised. Later changes to those fields do
	 * not reach this array.
	 */
	public static byte[] levelKinds = {
			KIND_B, KIND_C, 4, 5, 6, 10, 7
	};

	/**
	 * Sets the display name and pre-calculates the name width
	 * for rendering.
	 */
	public final void setName(String name) {
		this.name = name;
		// Stored as a byte, so widths above 127 wrap.
		this.nameWidth = (byte) Fonts.nameFont.stringWidth(this.name);

	}

	/**
	 * Moves the decoration above this object and drops it once it
	 * has finished.
	 */
	public final void updateDecoration() {
		if (decoration != null) {
			// Repositioned before the finished check, so it keeps following the object until the
			// frame it is dropped.
			decoration.setPosition(x, y - 45);

			if (decoration.isFinished()) {
				decoration = null;
			}
		}
	}

	/**
	 * Sets the nearby flag to 1 when this object is near the player,
	 * else to 0.
	 */
	public final void updateNearby() {
		if (Geometry.isNear(this, Hero.getPlayer())) {
			this.nearby = 1;
		} else {
			this.nearby = 0;
		}

	}

	/**
	 * Per-tick update. Updates the decoration and the floating texts,
	 * removing those that have finished.
	 */
	public void update() {
		updateDecoration();

		// Walks backwards so removing an element does not skip the next one.
		for (int i = this.effects.size() - 1; i >= 0; i--) {
			FloatingText effect = (FloatingText) this.effects.elementAt(i);
			effect.update();

			if (effect.finished)
				this.effects.removeElement(
						effect);
		}

	}

	/**
	 * Default paint; draws nothing.
	 */
	public void paint(ScaledGraphics g) {
	}

	/**
	 * Draws the decoration (when no overlay is open), the target marker
	 * when this object is the map screen's target, and the floating texts
	 * in view.
	 */
	public void paintLayers(ScaledGraphics gfx) {

		// The decoration is hidden while an overlay is open.
		if ((this.decoration != null)
				&& (main.GameCanvas.overlayScreen == null)) {
			this.decoration.paint(gfx);
		}
		// Objects of kind 3 never get the target marker.
		if (this.objectType != 3
				&& this == WorldScreen.target) {
			drawMarker(gfx, getX(), y
					+ this.yOffset - this.height);
		}
		for (int i = 0; i < this.effects.size(); i++) {
			FloatingText effect = (FloatingText) this.effects.elementAt(i);
			// Finished texts are skipped here; update() removes them.
			if (effect.finished)
				continue;
			if (main.GameCanvas.isInsideView(effect.x,
					effect.y)) {
				// Kinds 3, 6, 7, 9 and 10 draw nothing. Kinds 4 and 11 take 32x32 frames stacked
				// vertically, with frame n at y = 32n.
				switch (effect.kind) {
					case 0:
						Fonts.damageFont.drawString(gfx,
								effect.text, effect.x,
								effect.y, 2);
						break;
					case 1:
						Fonts.healFont.drawString(gfx,
								effect.text, effect.x,
								effect.y, 2);
						break;
					case 2:
						Fonts.criticalFont.drawString(gfx,
								effect.text, effect.x,
								effect.y, 2);
						break;
					case 5:
						Fonts.smallFont.drawString(gfx,
								effect.text, effect.x,
								effect.y, 2);
						break;
					case 8:
						Fonts.bonusFont.drawString(gfx,
								effect.text, effect.x,
								effect.y, 2);
						break;
					case 4:
						gfx.drawRegion(
								Resources.iconSheet, 0,
								32 * effect.frame, 32, 32, 0,
								effect.x, effect.y,
								3);
						break;
					case 11:
						gfx
								.drawRegion(
										Resources.iconSheetAlt, 0,
										32 * effect.frame, 32, 32, 0,
										effect.x, effect.y,
										3);
				}
			}
		}
	}

	/**
	 * Draws the target marker at the given point.
	 */
	public void drawMarker(ScaledGraphics g, int px, int py) {
		// 33 is HCENTER | BOTTOM in the MIDP anchor constants.
		g.drawImage(Resources.targetMarker, px, py, 33);
	}

	/**
	 * Lane index of this object's {@code y}, or -1 above the first lane.
	 */
	public final int getLane() {
		// Example: with floorY 100 and floorOffset 20, y 145 gives lane 2.
		if (this.y < World.floorY) {
			return -1;
		}
		return (this.y - World.floorY) / World.floorOffset;
	}

	/**
	 * Utility to convert any y-position into a row index.
	 */
	public static int indexOf(int py) {
		if (py < World.floorY) {
			return -1;
		}
		return (py - World.floorY) / World.floorOffset;
	}

	/**
	 * Returns 0 by default.
	 */
	public int getPriority() {
		return 0;
	}

	/**
	 * Default no-op.
	 */
	public void onDamage(int damageAmount) {
	}

	/**
	 * Default no-op.
	 */
	public void onEvent(int deltaAngle) {
	}

	/**
	 * Default no-op.
	 */
	public void onTick() {
	}

	/**
	 * Returns the current X position.
	 */
	public int getX() {
		return this.x;
	}

	/**
	 * Returns the current Y position.
	 */
	public int getY() {
		return this.y;
	}

	/**
	 * Returns {@code y}.
	 */
	public int getDepth() {
		return this.y;
	}

	/**
	 * Returns the player's rank.
	 */
	public int getRank() {
		// Always the player's rank, whatever this object is.
		return Hero.getPlayer().rank;
	}
}
