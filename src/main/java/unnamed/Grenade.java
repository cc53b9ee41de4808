/*
 * Simulates a thrown projectile on a fixed-point arc that ends on a floor line at the owner's y,
 * with at most one bounce before the final impact. The constructors pick the angle, speed and
 * contact count, and they report the local player's throws through PacketSender. update advances
 * the arc, handles the bounce and resolves damage on the last contact, and render draws the
 * spinning frame. Damage is resolved in one of three ways, chosen by owner, target and finished: a
 * direct hit, pending hits plus proximity checks, or Weapon.applyAreaDamage.
 */
package unnamed;

public final class Grenade extends Weapon {
	private int startX;
	private int startY;
	private byte speed;
	private int angle;
	private int floorY;
	private byte frame;
	private byte bounces;
	private byte gravity;
	private byte elapsed;
	private byte maxTime;
	private byte kind;
	private Target target;
	private byte lootIndex;
	public boolean hasSecondary;
	/**
	 * Indexed by frame 0..7. frameCells picks the source cell offset by image width.
	 * frameTransforms is passed as drawRegion's sixth argument, the transform.
	 */
	private static int[] frameTransforms;
	private static int[] frameCells;
	
	static {
		frameTransforms = new int[]{ 0, 0, 7, 5, 3, 3, 4, 6 };
		frameCells = new int[]{ 0, 1, 0, 1, 0, 1, 0, 1 };
	}
	
	/**
	 * Untargeted throw at speed 20 and angle 50 facing right or 130 facing left, with two
	 * contacts, so it bounces once. Throws of kind 1 are not reported.
	 */
	public Grenade(int startX, int startY, int dir, Target owner, int damage, byte kind) {
		this.frame = 7;
		this.bounces = 0;
		this.elapsed = 0;
		this.maxTime = 8;
		this.lootIndex = -1;
		this.owner = owner;
		this.startY = startY;
		this.startX = startX;
		this.gravity = 5;
		this.speed = 20;
		this.direction = (byte) dir;
		if (dir == 1) {
			this.angle = 50;
		} else {
			this.angle = 130;
		}

		this.bounces = 2;
		this.posX = startX;
		this.posY = startY;
		this.elapsed = 0;
		this.floorY = owner.y;
		Weapon.loadImages(1, false);
		this.kind = kind;
		if (this.owner.objectType == 0 && this.owner.objectId == Hero.getPlayer().objectId && kind != 1) {
			PacketSender.getInstance().sendSkillUse(Hero.getPlayer().side, Hero.getPlayer().getDirection(), 0, 0);
		}
	}

	public Grenade(int startX, int startY, int dir, int distance, Target owner, Target target, int damage, byte kind) {
		this.frame = 7;
		this.bounces = 0;
		this.elapsed = 0;
		this.maxTime = 8;
		this.lootIndex = -1;
		this.owner = owner;
		this.startY = startY;
		this.startX = startX;
		this.gravity = 5;
		this.speed = 20;
		this.target = target;
		this.direction = (byte) dir;
		// Throws under 80 px use the steeper 70 or 110 degrees.
		if (distance < 80) {
			if (dir == 1) {
				this.angle = 70;
			} else {
				this.angle = 110;
			}
		} else if (dir == 1) {
			this.angle = 50;
		} else {
			this.angle = 130;
		}

		this.posX = startX;
		this.posY = startY;
		// elapsed briefly holds maxTime so it can serve as the flight time in the speed formula,
		// and it is reset to 0 right after.
		this.elapsed = this.maxTime;
		// With a target there is a single contact and no bounce.
		if (target != null) {
			this.bounces = 1;
		} else {
			this.bounces = 2;
		}

		// launch speed that lands the projectile at the given distance after maxTime ticks
		this.speed = (byte)((this.posX + distance * dir - startX) * 10000 / (Geometry.cos(this.angle) * this.elapsed));
		this.elapsed = 0;
		this.floorY = owner.y;
		Weapon.loadImages(1, false);
		this.kind = kind;
		if (this.owner.objectType == 0 && this.owner.objectId == Hero.getPlayer().objectId && kind != 1) {
			if (target == null) {
				PacketSender.getInstance().sendSkillUse(Hero.getPlayer().side, Hero.getPlayer().getDirection(), -1, -1);
			} else {
				PacketSender.getInstance().sendSkillUse(Hero.getPlayer().side, Hero.getPlayer().getDirection(), target.objectType == 0 ? 0 : 1, target.objectId);
			}

		}
	}

	public final void update() {
		// done is set on the final contact. From then on the projectile neither moves nor
		// draws.
		if (done) {
			return;
		}

		// Animates on odd frameTicks only, stepping by direction and wrapping within 0..7.
		if (main.GameCanvas.frameTicks % 2 == 1) {
			frame += direction;
			byte last;
			if (frame == (last = (byte) (frameCells.length - 1)) + 1) {
				frame = 0;
			} else if (frame < 0) {
				frame = last;
			}
		}

		// Example: speed 20 and angle 50 at elapsed 8 give offsetX 658*20*8/10000 = 10 and offsetY
		// 12 - 5*64/2 = -148, so the arc is already below its start.
		++elapsed;
		int offsetX = Geometry.cos(angle) * speed * elapsed / 10000;
		int offsetY = speed * Geometry.sin(angle) * elapsed / 10000 - gravity * elapsed * elapsed / 2;
		posX = startX + offsetX;
		posY = startY - offsetY;
		// Contact happens when the flight time runs out or the arc drops below floorY, and posY is
		// clamped to the floor in both cases.
		if (elapsed == maxTime || posY > floorY) {
			posY = floorY;
			// bounces counts the contacts left and drops by one after each, so 2 means one bounce
			// then impact, and 1 means impact now.
			if (bounces == 1) {
				done = true;
				posY = floorY;
				// When lootIndex is set, lootIndex - 1 goes into both eventTimer and
				// eventSlots[0], starting a 40-tick event at frame 0.
				if (lootIndex != -1) {
					WorldScreen.eventTimer = Hero.getPlayer().eventSlots[0] = (byte) (lootIndex - 1);
					WorldScreen.eventFrame = 0;
					WorldScreen.eventDuration = 40;
				}

				int i;
				// On impact, the player's targeted throw hits the target directly. If finished is
				// set, area damage is resolved. Otherwise Weapon.applyAreaDamage takes over.
				if (owner == Hero.getPlayer() && target != null) {
					target.onHit(direction);
					Hero.reportHit(target);
				} else if (finished) {
					if (owner != Hero.getPlayer() && owner.pendingHits != null) {
						// Runs backwards because matched hits are removed. A hit lands only when
						// its victim is within 60 px of the impact. Hits whose victim cannot be
						// found are dropped, and the others stay pending.
						for (i = owner.pendingHits.size() - 1; i >= 0; --i) {
							Hit hit;
							Target victim;
							if ((hit = (Hit) owner.pendingHits.elementAt(i)).targetKind == 0) {
								victim = WorldScreen.findHeroById(hit.targetId);
							} else {
								victim = WorldScreen.findMobById(hit.targetId);
							}

							if (victim != null) {
								if (Geometry.distance(victim.x, victim.y, posX, posY) <= 60) {
									victim.applyDamage(hit.hpLimit, hit.damage, hit.hitType);
									victim.onHit(direction);
									owner.pendingHits.removeElement(hit);
								}
							} else {
								owner.pendingHits.removeElement(hit);
							}
						}
					}

					Target monster;
					// Monsters within 40 px are hit, except the owner, immune ones, and those in
					// state 3, 9 or 14.
					for (i = 0; i < WorldScreen.monsters.size(); ++i) {
						if ((monster = (Target) WorldScreen.monsters.elementAt(i)) != null && owner != monster && monster.status == 0 && monster.state != 3 && monster.state != 14 && monster.state != 9) {
							if (Weapon.canHit(owner, monster) && Geometry.distance(monster.x, monster.y, posX, posY) <= 40) {
								if (owner == Hero.getPlayer()) {
									monster.onHit(direction);
									Hero.reportHit(monster);
								} else {
									monster.applyDamage(-1, 0, -1);
								}
							}
						}
					}

					// The local player, when not the owner, is hit only within a strict 40 px,
					// unlike the inclusive 40 used for monsters and heroes.
					if (owner != Hero.getPlayer() && Weapon.canHit(owner, Hero.getPlayer()) && Hero.getPlayer().state != 3 && Geometry.distance(Hero.getPlayer().x, Hero.getPlayer().y, posX, posY) < 40) {
						Hero.getPlayer().onHit(direction);
					}

					Hero hero;
					for (i = 0; i < WorldScreen.heroes.size(); ++i) {
						hero = (Hero) WorldScreen.heroes.elementAt(i);
						if (Weapon.canHit(owner, hero) && Geometry.distance(hero.x, hero.y, posX, posY) <= 40) {
							if (owner == Hero.getPlayer()) {
								hero.onHit(direction);
								Hero.reportHit(hero);
							} else {
								hero.applyDamage(-1, 0, -1);
							}
						}
					}
				} else {
					Weapon.applyAreaDamage(this.posX, this.posY, this.owner, this.direction);
				}

				// Kinds 2 and 5 spawn effect 43, plus two more 24 px above and below when
				// hasSecondary is set. Other kinds spawn debris instead.
				if (kind == 2 || kind == 5) {
					Effect.spawn(43, posX, posY, 1, 1);
					if (hasSecondary) {
						Effect.spawn(43, posX, posY - 24, 1, 1);
						Effect.spawn(43, posX, posY + 24, 1, 1);
					}
				} else {
					Resources.spawnDebris(this.posX, this.posY, 0, 0);
				}
			} else {
				//Nơi xử lý bounce

				elapsed = 0;
				gravity = 8;
				startX = posX;
				startY = posY;
				maxTime = 4;
				Effect.spawn(28, this.posX, this.posY, 1, 1);
			}

			--bounces;
		}
	}

	public final void render(ScaledGraphics c) {
		if (isOnScreen() && !done) {
			// Draws a square cell, its side equal to the image width, moved down by
			// frameCells[frame] cells and turned by that frame's transform. Anchor 3 centres it on
			// posX, posY.
			c.drawRegion(Weapon.luudanFrames[kind], 0, frameCells[frame] * ScaledGraphics.getImageWidth(Weapon.luudanFrames[kind]), ScaledGraphics.getImageWidth(Weapon.luudanFrames[kind]), ScaledGraphics.getImageWidth(Weapon.luudanFrames[kind]), frameTransforms[frame], posX, posY, 3);
		}
	}
}
