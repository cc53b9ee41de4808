package unnamed;

public final class Crawler extends Actor {
	public Crawler() {
		objectType = 3;
		category = GameObject.KIND_A;
	}
	
	public final void update() {
		super.update();
	}
	
	public final void walk() {
		if (template == null) {
			return;
		}
		++frameIndex;
		// walkFrames plays in a loop, and frameIndex wraps to 0 at its length.
		if (frameIndex >= template.walkFrames.length) {
			frameIndex = 0;
		}
		frame = template.walkFrames[frameIndex];
	}
	
	public final void updateCorpse() {
		Effect.spawn(31, x, y, 0, 1);
		WorldScreen.monsters.removeElement(this);
	}
	
	public final void paint(ScaledGraphics g) {
		if (isOnScreen()) {
			if (active) {
				super.paintBody(g);
				paintLayers(g);
			}
		}
	}
	
	public final void hitPlayers() {
		Hero player;
		// Pushes the local player when in the same lane and within half the sprite width, along
		// the crawler's direction. A player in state 9 or 3, or immune, is not pushed.
		if (Hero.getPlayer().state != 9 && Hero.getPlayer().state != 3 && !Hero.getPlayer().immune) {
			// Lane comes from y. Example: floorY 100, floorOffset 50, y 230 gives lane 2.
			int playerLane = (Hero.getPlayer().y - World.floorY) / World.floorOffset;
			if (side == 0 || side == 1) {
				if (template != null && Geometry.absDiff(x, Hero.getPlayer().x) <= template.width / 2) {
					if (getLane() == playerLane) {
						Hero.getPlayer().pushBack(direction == -1 ? -1 : 1);
					}
				}
			}
		}

		for (int i = 0; i < WorldScreen.heroes.size(); ++i) {
			if ((player = (Hero) WorldScreen.heroes.elementAt(i)) != null && player.state != 9) {
				if (player != null && player.state != 3) {
					int lane = player.getLane();
					if (((side == 0) || side == 1)) {
						if (template != null && Geometry.absDiff(x, player.x) <= template.width / 2) {
							if (getLane() == lane) {
								player.pushBack(direction == -1 ? -1 : 1);
							}
						}
					}
				}
			}
		}
	}
	
	public final void paintHpBar(ScaledGraphics g, int x, int y) {
		// Drawn only while displayHp > 0 and hp < maxHp. The fill is a share of 30 px:
		// displayHp 50 with maxHp 100 gives 15 px.
		if (displayHp > 0) {
			if (hp < maxHp) {
				g.setColor(-16777216);
				g.fillRect(x - 16, y - 3, 32, 6);
				g.setColor(-4408646);
				g.fillRect(x - 15, y - 2, displayHp * 100 / maxHp * 30 / 100, 2);
			}
		}
	}
	
	/**
	 * A crawler always reports facing 1.
	 */
	public final byte getDirection() {
		return 1;
	}
	
	public final void updateAttack() {
		if (template != null && template.attackFrames != null) {
			// Attack frames play once. Then state becomes 9 and frameIndex restarts; without
			// attackFrames nothing happens.
			if (frameIndex >= template.attackFrames[0].length) {
				frameIndex = 0;
				state = 9;
			} else {
				frame = template.attackFrames[0][frameIndex];
				++frameIndex;
			}
		}
	}
	
	/**
	 * hp acts as the crawler's remaining value. Example: hp 100, dmg 30 gives 70, and an
	 * hpLimit of 50 while still above 0 sets 50. It clamps at 0, clearing decoration.
	 */
	public final void applyDamage(int hpLimit, int dmg, int hitType) {
		hp -= dmg;
		if (hpLimit != -1 && hp > 0) {
			hp = hpLimit;
		}
		if (hp <= 0) {
			hp = 0;
			decoration = null;
		}
		// No floating text in states 3 or 9. dmg -1 shows the fixed label, any other nonzero dmg
		// shows the negated amount, and dmg 0 shows nothing.
		if (state != 3 && state != 9) {
			if (dmg == -1) {
				effects.addElement(new FloatingText(x, y - height, Geometry.between(1, -1), Geometry.between(-1, -2), "\u0110\u1edf", 11));
			} else  if (dmg != 0) {
				damageFlag = 0;
				effects.addElement(new FloatingText(x, y - height, Geometry.between(1, -1), Geometry.between(-1, -2), -dmg, 0));
			}
		}
	}
}
