package unnamed;

/**
 * A fighting object: a monster or unit (Actor) or a hero (Hero). It adds to GameObject the draw
 * position, the animation state, the attack in progress, the route it walks and the damage API.
 */
public abstract class Target extends GameObject {
	/** Where the object is drawn: x, and y lifted by airOffset. */
	public int drawX;
	public int drawY;
	/** Height above the ground (negative is up) and the speed it falls back with. */
	public int airOffset;
	public int fallSpeed;

	/** Current pose and its index in the running sequence. */
	public byte frame;
	public byte frameIndex;
	/** Skill flash overlay: state 5 while it plays. */
	public byte effectState;
	public byte effectFrame;
	public byte effectFrameIndex;

	/** Hp shown by the bar; it runs down to hp. lagHp is the hp shown before the last hit. */
	public int displayHp;
	public int lagHp = -1;

	/** 0 when it can be targeted. */
	public byte status;
	/** Hits the server sent for this object's attack, applied when the shot lands. */
	public EntryList pendingHits = new EntryList();

	public byte attackType;
	public byte attackStyle;
	public short attackPower;
	public Target attackTarget;

	public int chargeTime;
	public int chargeTimer;
	public int holdTimer;
	public int lifeTimer;
	public int blinkTimer;

	public byte markerFrame;
	public byte shadowSize;

	/** Route: the points still to walk and the one walked to now. */
	public EntryList waypoints = new EntryList();
	public Waypoint destination;

	public EntryList skillEffects = new EntryList();
	public SpriteEffect overlay;

	/** Id of the object that summoned this one. */
	public int ownerId;

	public byte getDirection() {
		return facing;
	}

	/**
	 * Per-tick timers.
	 */
	public void think() {
		if (holdTimer > 0) {
			holdTimer--;
		}
		if (blinkTimer > 0) {
			blinkTimer--;
		}
	}

	/**
	 * Takes the next point of the route: a point with a state sets that state, any other becomes
	 * the destination and sets the facing.
	 */
	public void move() {
		if (destination != null) {
			return;
		}
		if (waypoints.size() > 0) {
			Waypoint point = (Waypoint) waypoints.elementAt(0);
			waypoints.removeElementAt(0);
			if (point.state != 0) {
				state = point.state;
				frameIndex = 0;
			} else {
				destination = point;
				if (point.facing != 0) {
					facing = point.facing;
				}
			}
		} else if (state == 1 || state == 2) {
			state = 0;
			frameIndex = 0;
		}
	}

	public void update() {
		drawX = x;
		drawY = y + airOffset;

		// The bar runs down to the real hp; lagHp keeps showing the hp before the hit meanwhile.
		if (displayHp > hp) {
			if (lagHp < displayHp) {
				lagHp = displayHp;
			}
			int step = (displayHp - hp) / 3;
			displayHp -= step < 1 ? 1 : step;
		} else if (displayHp < hp) {
			displayHp = hp;
		} else if (lagHp != -1) {
			int step = maxHp / 50;
			lagHp -= step < 1 ? 1 : step;
			if (lagHp <= displayHp) {
				lagHp = -1;
			}
		}
		super.update();
	}

	public int updateHeight() {
		return height;
	}

	public void turn(int power, byte flipped) {
	}

	public int getWidth() {
		return 0;
	}

	/**
	 * Toward the attack target, or the facing when there is none.
	 */
	public byte getAttackDirection() {
		if (attackTarget != null && attackTarget.x != x) {
			return (byte) (attackTarget.x < x ? -1 : 1);
		}
		return getDirection();
	}

	/**
	 * Steps away from monsters standing on this one in the same lane: within 10 px, or 20 px for
	 * mode 1.
	 */
	public void separate(int mode) {
		int gap = mode == 1 ? 20 : 10;
		int lane = getLane();
		for (int i = 0; i < WorldScreen.monsters.size(); i++) {
			Target other = (Target) WorldScreen.monsters.elementAt(i);
			if (other != this && other.getLane() == lane && Geometry.absDiff(other.x, x) < gap) {
				x += other.x > x ? -1 : 1;
			}
		}
	}

	/**
	 * Pushes heroes in its way aside while walking.
	 */
	public void pushAside() {
		int lane = getLane();
		int reach = getWidth() / 2 + 5;
		Hero player = Hero.getPlayer();
		if (player != null && player != this && player.getLane() == lane && Geometry.absDiff(player.x, x) < reach) {
			player.pushBack(player.x < x ? -1 : 1);
		}
		for (int i = 0; i < WorldScreen.heroes.size(); i++) {
			Hero hero = (Hero) WorldScreen.heroes.elementAt(i);
			if (hero != this && hero.getLane() == lane && Geometry.absDiff(hero.x, x) < reach) {
				hero.pushBack(hero.x < x ? -1 : 1);
			}
		}
	}

	/**
	 * Shoves monsters standing in front of it one pixel along its facing.
	 */
	public void pushOthers() {
		int lane = getLane();
		for (int i = 0; i < WorldScreen.monsters.size(); i++) {
			Target other = (Target) WorldScreen.monsters.elementAt(i);
			if (other != this && other.getLane() == lane && Geometry.absDiff(other.x, x) < 10
					&& (other.x - x) * facing >= 0) {
				other.x += facing;
			}
		}
	}

	/**
	 * Advances the skill flashes and drops the finished ones and a finished overlay.
	 */
	public void updateEffects() {
		for (int i = skillEffects.size() - 1; i >= 0; i--) {
			SkillEffect effect = (SkillEffect) skillEffects.elementAt(i);
			effect.update();
			if (effect.finished) {
				skillEffects.removeElementAt(i);
			}
		}
		if (overlay != null && overlay.removed) {
			overlay = null;
		}
	}

	/**
	 * A corpse keeps blinking.
	 */
	public void updateFade() {
		if (blinkTimer <= 1) {
			blinkTimer = 30;
		}
	}

	/**
	 * Dizzy (state 14) ends with holdTimer.
	 */
	public void updateDizzy() {
		if (holdTimer <= 0) {
			state = 0;
			frameIndex = 0;
		}
	}

	/**
	 * Fires a shot from (x, y) toward dir. The hits the server sent for it (pendingHits) land
	 * when it arrives.
	 */
	public void shoot(int x, int y, boolean special, byte dir, Target target, int offset, boolean fromPlayer, byte type) {
		attackType = type;
		attackTarget = target;
		new AutoWeapon(x, y, this, dir, (short) 150, fromPlayer, offset);
		if (special) {
			Effect.spawn(2, x, y, 1, 1);
		}
	}

	/**
	 * Loses dmg hp, then hp is capped at hpLimit (-1 for none); shows the damage.
	 */
	public void applyDamage(int hpLimit, int dmg, int hitType) {
		forceDamage(hpLimit, dmg, hitType);
	}

	public void forceDamage(int hpLimit, int dmg, int hitType) {
		if (dmg > 0) {
			hp -= dmg;
		}
		if (hpLimit != -1 && hp > 0 && hpLimit < hp) {
			hp = hpLimit;
		}
		if (hp < 0) {
			hp = 0;
		}
		if (main.GameCanvas.isInsideView(drawX, drawY)) {
			effects.addElement(new FloatingText(drawX, drawY - height, Geometry.between(-1, 1), Geometry.between(-2, -1),
					dmg == -1 ? Texts.defend : String.valueOf(-dmg), dmg == -1 ? 11 : (hitType == 2 ? 2 : 0)));
		}
	}

	/**
	 * Hit reaction: a short blink.
	 */
	public void onHit(int dir) {
		blinkTimer = 6;
	}

	public void paintHpBar(ScaledGraphics g, int px, int py) {
		if (maxHp <= 0) {
			return;
		}
		g.setColor(0xFF000000);
		g.fillRect(px - 16, py - 3, 32, 5);
		g.setColor(side != Hero.getPlayer().side ? 0xFFFF0000 : 0xFF1EFF00);
		g.fillRect(px - 15, py - 2, displayHp * 30 / maxHp, 3);
	}

	/**
	 * Skill flashes, then the decoration, marker and floating texts.
	 */
	public void paintExtras(ScaledGraphics g) {
		for (int i = 0; i < skillEffects.size(); i++) {
			((SkillEffect) skillEffects.elementAt(i)).paint(g);
		}
		paintLayers(g);
	}
}
