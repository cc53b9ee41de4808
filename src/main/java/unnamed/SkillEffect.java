package unnamed;

/**
 * The flash of a skill on the object it hit: animation 100 + skill played once on the target.
 * Kept in Target.skillEffects.
 */
public final class SkillEffect {
	public boolean finished;
	private Target target;
	private SpriteSheet animation;
	private int frame;

	public SkillEffect(Target target, int skill) {
		this.target = target;
		this.animation = AnimationCache.get(100 + skill);
		this.finished = animation.image == null;
	}

	public final void update() {
		if (finished) {
			return;
		}
		frame++;
		if (frame >= animation.frames.length) {
			finished = true;
		}
	}

	public final void paint(ScaledGraphics g) {
		if (!finished) {
			animation.drawFrameIfPresent(g, animation.frames[frame], 0, target.drawX,
					target.drawY - target.height / 2, 3);
		}
	}
}
