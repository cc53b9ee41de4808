package unnamed;

/**
 * An effect animation from AnimationCache, played at a point or on an object. It plays its frames
 * the given number of times and then marks itself removed.
 */
public class Effect extends Scene {
	public int animationId;
	/** 0 draws behind the objects (WorldScreen.effects), otherwise in front of them. */
	public byte layer;
	public int frame;
	public SpriteSheet animation;
	/** Passes left to play; each pass shows every frame once. */
	public int plays = 1;
	/** Object the effect follows, or null. */
	public GameObject anchor;
	/** Transform used to draw the frames (2 mirrors them). */
	public int transform;

	public Effect() {
	}

	public Effect(int id, int x, int y) {
		this.animationId = id;
		this.x = x;
		this.y = y;
	}

	/**
	 * Creates the effect id at (x, y) and registers it: layer 0 behind the objects, any other
	 * value in front; it plays {@code plays} passes (at least one).
	 */
	public static Effect spawn(int id, int x, int y, int layer, int plays) {
		Effect e = new Effect(id, x, y);
		e.layer = (byte) layer;
		e.plays = plays < 1 ? 1 : plays;
		if (layer == 0) {
			WorldScreen.effects.addElement(e);
		} else {
			WorldScreen.effectsFront.addElement(e);
		}
		return e;
	}

	/**
	 * Creates the effect id on an object, facing dir (-1 mirrors it). With front set it is drawn
	 * in front of the objects; extra adds passes.
	 */
	public static Effect spawnOnTarget(int id, GameObject target, byte dir, boolean front, int extra) {
		Effect e = spawn(id, target.x, target.y - target.height / 2, front ? 1 : 0, 1 + extra);
		e.anchor = target;
		e.transform = dir == -1 ? 2 : 0;
		return e;
	}

	public void update() {
		if (animation == null) {
			animation = AnimationCache.get(animationId);
		}
		if (animation.image == null) {
			// Nothing to show for an animation that has no image.
			removed = true;
			return;
		}
		if (anchor != null) {
			x = anchor.x;
			y = anchor.y - anchor.height / 2;
		}
		frame++;
		if (frame >= animation.frames.length) {
			frame = 0;
			plays--;
			if (plays <= 0) {
				removed = true;
			}
		}
	}

	public void paint(ScaledGraphics g) {
		if (removed || animation == null || animation.frames == null || frame >= animation.frames.length) {
			return;
		}
		if (main.GameCanvas.isInsideView(x, y)) {
			animation.drawFrameIfPresent(g, animation.frames[frame], transform, x, y, 3);
		}
	}
}
