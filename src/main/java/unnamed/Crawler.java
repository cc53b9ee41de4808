package unnamed;

public final class Crawler extends Actor {
	public Crawler() {
		objectType = 3;
		category = GameObject.crawlerCategory;
	}
	
	public final void updateAi() {
		super.updateAi();
	}
	
	public final void moveTowardTarget() {
		++actionTimer;
		// moveFrames plays in a loop, and actionTimer wraps to 0 at its length.
		if (sprite != null && actionTimer >= sprite.moveFrames.length) {
			actionTimer = 0;
		}
		state = sprite.moveFrames[actionTimer];
	}
	
	public final void die() {
		Effect.spawn(31, curX, y, 0, 1);
		MapScreen2.monsters.removeElement(this);
	}
	
	public final void draw(Config paint) {
		if (isOnScreen()) {
			if (active) {
				super.drawStatus(paint);
				paintLayers(paint);
			}
		}
	}
	
	public final void attackNearby() {
		Battle player;
		// Pushes the local player when in the same lane and within half the sprite width, along
		// the crawler's direction. A player in phase 9 or 3, or shielded, is not pushed.
		if (Battle.getPlayer().phase != 9 && Battle.getPlayer().phase != 3 && !Battle.getPlayer().shielded) {
			// Lane comes from curY. Example: top 100, laneHeight 50, curY 230 gives lane 2.
			int playerLane = (Battle.getPlayer().curY - LaneGrid.top) / LaneGrid.laneHeight;
			if (side == 0 || side == 1) {
				if (sprite != null && Geometry.absDiff(curX, Battle.getPlayer().x) <= sprite.width / 2) {
					if (getLane() == playerLane) {
						Battle.getPlayer().pushBack(direction == -1 ? -1 : 1);
					}
				}
			}
		}

		for (int i = 0; i < MapScreen2.heroes.size(); ++i) {
			if ((player = (Battle) MapScreen2.heroes.elementAt(i)) != null && player.phase != 9) {
				if (player != null && player.phase != 3) {
					int lane = player.computeLane();
					if (((side == 0) || side == 1)) {
						if (sprite != null && Geometry.absDiff(curX, player.x) <= sprite.width / 2) {
							if (player.getLane() == lane) {
								player.pushBack(direction == -1 ? -1 : 1);
							}
						}
					}
				}
			}
		}
	}
	
	public final void drawHealthBar(Config paint, int x, int y) {
		// Drawn only while damageFlag > 0 and timer < hitCount. The fill is a share of 30 px:
		// damageFlag 50 with hitCount 100 gives 15 px.
		if (damageFlag > 0) {
			if (timer < hitCount) {
				paint.setColor(-16777216);
				paint.fillRect(x - 16, y - 3, 32, 6);
				paint.setColor(-4408646);
				paint.fillRect(x - 15, y - 2, damageFlag * 100 / hitCount * 30 / 100, 2);
			}
		}
	}
	
	/**
	 * A crawler always reports facing 1.
	 */
	public final byte getFacing() {
		return 1;
	}
	
	public final void updateAttack() {
		if (sprite != null && sprite.attackData != null) {
			// Attack frames play once. Then phase becomes 9 and actionTimer restarts; without
			// attackData nothing happens.
			if (actionTimer >= sprite.attackFrames.length) {
				actionTimer = 0;
				phase = 9;
			} else {
				state = sprite.attackFrames[actionTimer];
				++actionTimer;
			}
		}
	}
	
	/**
	 * timer acts as the crawler's remaining value. Example: timer 100, dmg 30 gives 70, and an
	 * hpOverride of 50 while still above 0 sets 50. It clamps at 0, clearing decoration.
	 */
	public final void takeDamage(int hpOverride, int dmg, int source) {
		timer -= dmg;
		if (hpOverride != -1 && timer > 0) {
			timer = hpOverride;
		}
		if (timer <= 0) {
			timer = 0;
			decoration = null;
		}
		// No floating text in phases 3 or 9. dmg -1 shows the fixed label, any other nonzero dmg
		// shows the negated amount, and dmg 0 shows nothing.
		if (phase != 3 && phase != 9) {
			if (dmg == -1) {
				effects.addElement(new FloatingText(x, y - height, Rand.random(1, -1), Rand.random(-1, -2), "\u0110\u1edf", 11));
			} else  if (dmg != 0) {
				restTicks = 0;
				effects.addElement(new FloatingText(x, y - height, Rand.random(1, -1), Rand.random(-1, -2), -dmg, 0));
			}
		}
	}
}
