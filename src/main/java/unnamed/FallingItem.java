/*
 * Rises 100 px above its start at growing speed, then hands the owner's dropItems to a Trail and
 * removes itself once that trail is finished.
 */
package unnamed;

public final class FallingItem extends Effect {
	private int restY;
	private byte riseSpeed;
	private Trail trail;
	private Hero owner;
	
	public FallingItem(short kind, int x, int y, Hero owner) {
		this.x = x;
		this.y = y;
		restY = y - 100;
		riseSpeed = 2;
		animationId = 48;
		layer = 5;
		this.owner = owner;
	}
	
	public final void update() {
		// Until the animation image is loaded, update only fetches it from AnimationCache. The
		// rise speed grows 2, 4, 6 per tick.
		if (animation != null && animation.image != null) {
			if (y > restY) {
				y -= riseSpeed;
				riseSpeed += 2;
				if (y <= restY) {
					y = restY;
					trail = new Trail();
					if (owner.dropItems.size() > 0) {
						trail.launch(x, y, owner, owner.dropItems, false, true);
					} else {
						trail.finished = true;
					}
					owner.dropItems = null;
				}
			}

			++frame;
			if (frame >= animation.frames.length) {
				frame = 0;
			}

			if (trail != null && trail.finished) {
				WorldScreen.effects.removeElement(this);
			}
			return;
		}

		animation = AnimationCache.get(animationId);
	}
}
