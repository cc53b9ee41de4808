package unnamed;

/**
 * Base of the visual effects kept in WorldScreen.effects and WorldScreen.effectsFront. The map
 * screen calls update() and advance() every tick, paint() every frame, and drops a scene once
 * removed is set.
 */
public abstract class Scene {
	public int x;
	public int y;
	public boolean removed;

	public void update() {
	}

	/**
	 * Second per-tick step, for scenes that count a lifetime down apart from their animation.
	 */
	public void advance() {
	}

	public void paint(ScaledGraphics g) {
	}
}
