/*
 * A homing projectile. The constructor starts a HomingMover from the given point toward the
 * target, and update steps the mover and copies its position. On arrival, the last entry in the
 * shooter's pendingHits is applied to its victim, an impact effect spawns and done is set. render
 * draws the image only until then.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class BulletSprite extends Weapon {

	public BulletSprite(int x, int y, Target shooter, Target target, int level, int animIndex) {

		this.target = target;
		owner = shooter;
		if (image == null) {
			image = main.GameCanvas.loadImage("/bullet/dantru.png");
		}
		posX = x;
		posY = y;
		path = new HomingMover();
		// reset receives 240 when animIndex is 0 and 320 otherwise.
		path.reset(x, y, (short) (animIndex == 0 ? 240 : 320), target);

	}

	public final void update() {
		// done set to true ends the bullet; render draws only while it is false.
		if (target == null) {
			done = true;
			return;
		} 
		
		// Arrival is also forced within 10 units of the target's vertical midpoint, which is y
		// minus half its height.
		if (Geometry.distance(posX, posY, target.x, target.y - target.height / 2) < 10) {
			path.arrived = true;
		}

		if (path != null) {
			path.step();
			if (path.arrived) {
				if (!done) {
					int i;
					// Only the last queued hit is used. Kind 0 is looked up among heroes and any
					// other kind among mobs, and the hit is removed even when no victim is found.
					if (owner.pendingHits != null && (i = owner.pendingHits.size() - 1) >= 0) {
						Hit hit;
						Target victim;
						if ((hit = (Hit) owner.pendingHits.elementAt(i)).targetKind == 0) {
							victim = WorldScreen.findHeroById(hit.targetId);
						} else {
							victim = WorldScreen.findMobById(hit.targetId);
						}
						if (victim != null) {
							if (victim.objectId != Hero.getPlayer().objectId) {
								victim.applyDamage(hit.hpLimit, hit.damage, hit.hitType);
							} else {
								victim.forceDamage(hit.hpLimit, hit.damage, hit.hitType);
							}
							victim.onHit(direction);
						}

						owner.pendingHits.removeElement(hit);
					}

					Effect.spawn(3, posX, posY, 0, 1);

				}
				done = true;
				return;
			} 
			posX = path.x;
			posY = path.y;
		}
	}

	public final void render(ScaledGraphics graphics) {
		if ((isOnScreen()) && !done) {
			graphics.drawImage(image, posX, posY, 3);
			return;
		}
	}


	private HomingMover path;
	private Target target;
	private Image image;
}
