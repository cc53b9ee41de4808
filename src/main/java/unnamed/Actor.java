/*
 * Actor is a mob or NPC in the world, driven each frame through think(), tickTimers() and
 * update(). update() runs a state machine on `state`: idle AI (0), walking (1, 2), dying (3),
 * attacking (4), corpse (9), landing (6), dizzy (14), a stage 12 routine (10) and leaving (12),
 * and then calls super.update(). Movement comes from queued waypoints and `destination`; walk()
 * steps toward the destination and arrive() returns the actor to idle. Damage enters through
 * applyDamage, forceDamage and knock; zero hp leads from state 3 through playDeath to state 9, and
 * updateCorpse finally removes the actor from WorldScreen.monsters. Painting draws the template
 * parts of the current frame, and updateHeight caches the pose height that the bars and texts are
 * placed against.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Actor extends Target
{
	/**
	 * kind picks the template through MobTemplate.findTemplate when none is loaded, and is
	 * compared against typeCode, flagCode and fixed values to pick special behaviour throughout
	 * the class.
	 */
	public int startX, startY, kind;

	/**
	 * Compared with GameObject.KIND_A in move() to choose pushAside, and with GameObject.KIND_B in
	 * paintMarker() to choose the base-class marker.
	 */
	public byte category;
	// id of the player this actor is after
	public int targetId = -1;
	/**
	 * Row of template.attackFrames and template.attackOffsets used by updateAttack for non-type-3
	 * templates; set through setAttack.
	 */
	public byte animIndex;
	/**
	 * Decremented by tickTimers while positive. A positive value or -1 draws the stun bar. A
	 * positive value also makes the type 3 AI skip chasing its target.
	 */
	public byte stunTimer = 0;
	/**
	 * Divisor for the stun bar length, so it must be nonzero whenever stunTimer is positive.
	 */
	public byte maxStunTimer;

	/**
	 * Kind value that gets a larger shadow and is excluded from skill effects; template.category
	 * is also compared with it to pick the plain death effect.
	 */
	public static byte typeCode = 12;
	/**
	 * Actors of this kind draw no shadow and no HP bar; they show an attackCooldown bar instead.
	 */
	public static byte flagCode = 5;

	// 0 : normal
	// -1 : knocked down
	// -2 : leaving
	public byte sideState = 0;

	/**
	 * Added to every paint position. The leaving state decreases both by 2 per update until the
	 * actor is removed.
	 */
	public byte offsetX, offsetY;

	/**
	 * Variant selector read across movement, death, painting and damage. For example, stage 3
	 * actors are removed as soon as hp hits zero, and stage 1 corpses linger.
	 */
	public byte stage;

	public int[] actionFrames;

	public EntryList stats = new EntryList();

	// set when the corpse starts waiting to be removed
	private long corpseTime = 0;
	/**
	 * Reset to 0 by showDamage whenever a real damage number is shown.
	 */
	public byte damageFlag = 0;
	/**
	 * -1 means idle. tickTimers decrements any other value, so 0 becomes -1 on the next tick and
	 * counting stops there. Flag actors draw the bar only while it is not -1.
	 */
	public byte attackCooldown = -1;
	/**
	 * Divisor for the flag cooldown bar length while attackCooldown is positive.
	 */
	public byte maxAttackCooldown;

	// counts down while the local player is near, then notifies the server
	private byte syncTimer = -1;

	/**
	 * -1 hides the direction arrow. Otherwise update adds 10 each tick, wrapping past 360, until
	 * angle equals targetAngle. From 350 toward 20 it goes 360, 10, 20.
	 */
	public int angle = -1;
	private int targetAngle;
	/**
	 * Chooses the hand-drawn bar in paintHpBar instead of the base class version.
	 */
	public boolean drawCustom;
	/**
	 * -1 means not started. playDeath seeds it for some kinds and spends one unit for each burst
	 * spawned over the body.
	 */
	private int actionTimer = -1;
	// frame whose height was computed last
	private byte cachedFrame = -1;

	public Actor()
	{
		objectType = 3;
	}

	public void prepare() {}

	/**
	 * Runs the life and sync countdowns, then the base think().
	 */
	public void think()
	{
		// counts down, then the actor dies
		if(lifeTimer > 0)
		{
			lifeTimer--;
			if(lifeTimer == 0)
			{
				// Zero hp with state 3 sends the next update into playDeath. Setting lifeTimer to
				// -1 keeps this block from firing again.
				hp = 0;
				state = 3;
				lifeTimer = -1;
			}
		}

		// Counting only happens while syncTimer is above zero, so after one refresh nothing more
		// is sent until update re-arms the timer.
		if(syncTimer > 0 && Geometry.distance(Hero.getPlayer().x, Hero.getPlayer().y, x, y) < (main.GameCanvas.screenWidth))
		{
			syncTimer--;
			if(syncTimer == 0)
				PacketSender.getInstance().sendRefresh(objectId);
		}
		super.think();
	}

	/**
	 * Only counts down; none of these timers is reset here.
	 */
	public void tickTimers()
	{
		if(attackCooldown != -1)
			attackCooldown--;

		if(chargeTimer > 0)
			chargeTimer--;

		if(stunTimer > 0)
			stunTimer--;
	}

	/**
	 * Rotates the direction arrow and animates the marker. It then either runs the state machine,
	 * or loads the template if it is still missing.
	 */
	public void update()
	{
		// turn towards the target angle in steps of 10 degrees
		if(angle != -1)
		{
			if(angle == targetAngle);
			else if(angle < targetAngle)
			{
				angle += 10;
				if(angle > targetAngle)
					angle = targetAngle;
			}
			else
			{
				angle += 10;
				if(angle > 360)
					angle -= 360;
			}
		}

		// Advances on odd frameTicks only and cycles 0 to 5. paintMarker shows row markerFrame / 3,
		// so each of the two 37-pixel rows lasts three steps.
		markerFrame += (byte) (main.GameCanvas.frameTicks % 2);
		if(markerFrame > 5)
			markerFrame = 0;

		if(template != null && template.parts != null)
		{
			updateHeight();

			if(overlay != null)
				overlay.update();

			// Death is detected only when both hp and displayHp are at or below zero. Actors
			// already dying or dead are skipped, as are stage 3 actors with a nonzero sideState.
			if(state != 9 && state != 3 && !(stage == 3 && sideState != 0))
			{
				state = (hp <= 0 && displayHp <= 0) ? 3 : state;

				if(state == 3)
					frameIndex = 0;
			}

			// Any non-idle state, or an open exit screen, re-arms the refresh countdown that
			// think() runs down.
			if(state != 0 || WorldScreen.exitScreen != null)
				syncTimer = 6;

			updateEffects();

			// walk() returns at once without a destination, so calling it every tick is harmless
			// when idle.
			if(state != 16 && holdTimer <= 0)
				walk();

			switch(state)
			{
				case 0:
					// A queued waypoint switches the actor to walking; move() then handles it on
					// later ticks.
					if(waypoints.size() > 0)
					{
						state = 2;
						break;
					}

					// field enemy AI
					if(template.idleFrames != null && template != null)
					{
						// Type 3 actors that are not leaving act on their own. With a target and
						// no stun, a roll of 5 out of 20 runs at the target and a roll of 10 shows
						// a hint bubble.
						if(template.type == 3 && sideState != -2)
						{
							if(targetId != -1 && stunTimer <= 0)
							{
								int rand = Geometry.nextInt(20);
								GameObject target;
								if(rand == 5 && (target = WorldScreen.findHeroById(targetId)) != null)
								{
									// run at the target
									int targetY = target.y - (5) + Geometry.nextInt(10);
									// Aims to the left of the target, at a random distance, on a y
									// near the target's. The move packet sends the lane index
									// (targetY - floorY) / floorOffset instead of a pixel y.
									Waypoint waypoint = new Waypoint(
											target.x - 16 - Geometry.nextInt(80),
											targetY,
											(byte) 0);
									destination = waypoint;

									// Send movement
									PacketSender.getInstance().sendMove(objectId, waypoint.x, (targetY - World.floorY) / World.floorOffset);
								}
								else if(rand == 10)
								{
									if(decoration == null)
									{
										decoration = new Decoration(50, Texts.hurryToCar);
									}
								}
							}
							else
							{
								// local player close to the enemy
								if(Geometry.distance(x, y, Hero.getPlayer().x, Hero.getPlayer().y) < ((main.GameCanvas.screenWidth) / 2))
								{
									// startAttack(0) sets state 4, so the state == 0 check below
									// then fails. Otherwise startAttack(1) runs. Either way the
									// actor leaves idle this tick.
									int rand = Geometry.nextInt(4);
									if(rand == 2)
									{
										startAttack(0);
									}
									else
									{
										if(World.state != World.STATE_SCROLL)
										{
											decoration = new Decoration(50, Texts.help);
										}
									}
								}

								if(state == 0)
								{
									startAttack(1);
									// Random start frame for the attack; the break skips the idle
									// frame advance below.
									frameIndex = (byte) Geometry.nextInt(10);
									break;
								}
							}
						}
						// Idle animation cycles through template.idleFrames, wrapping to 0.
						frameIndex++;
						if(frameIndex >= template.idleFrames.length)
							frameIndex = 0;
						frame = template.idleFrames[frameIndex];
					}

					break;
				case 2:
				case 1:
					move();
					break;
				case 3: // dying
					playDeath();
					break;
				case 4: // attacking
					updateAttack();
					break;
				case 9: // dead
					updateCorpse();
					break;
				// Landing after a jump: fallSpeed grows by one every third tick and is added to
				// airOffset until it reaches zero. Two teleport sprites then appear 10 pixels to
				// each side, and the actor goes idle.
				case 6:
					// rise until back on the ground, then show the teleport effect
					if(main.GameCanvas.frameTicks % 3 == 0)
						fallSpeed++;
					if(airOffset < 0)
					{
						airOffset += fallSpeed;
						frame = template.skillFrames[template.skillFrames.length - 1];
					}
					else
					{
						SpriteEffect teleport = new SpriteEffect(drawX - 10, drawY + 10, Resources.teleportImage, 5, -1, 1, 2);
						WorldScreen.effects.addElement(teleport);
						teleport = new SpriteEffect(drawX + 10, drawY + 10, Resources.teleportImage, 5, -1, 1, 0);
						WorldScreen.effects.addElement(teleport);
						state = 0;
					}
					break;
				case 14: // dizzy
					updateDizzy();
					break;
				case 10:
					// Only stage 12 animates here, playing attack row 2 once and then returning to
					// idle; other stages stay in state 10 unchanged.
					if(stage == 12)
					{
						if(frameIndex >= template.attackFrames[2].length)
						{
							frameIndex = 0;
							state = 0;
						}
						else
						{
							frame = template.attackFrames[2][frameIndex];
							frameIndex++;
						}
					}
					break;
				case 12:
					// leaving: walk away and drop off the screen
					if(frameIndex == 0)
					{
						decoration = new Decoration(50, Texts.thanks);

						Image stick = main.GameCanvas.loadImage("/eff/thungxe.png");
						GameObject npc = WorldScreen.getNpc(5);
						SpriteEffect effect = new SpriteEffect(npc.x + 9, npc.y - 47, stick, 1, -1, 100);
						WorldScreen.effects.addElement(effect);
					}
					frame = template.walkFrames[frameIndex];
					frameIndex++;
					if(frameIndex >= template.walkFrames.length)
						frameIndex = 0;

					offsetX -= 2;
					offsetY -= 2;
					facing = -1;
					// Starting from offsetX 0, the actor is removed after 16 updates (-2 each, -32
					// is below -30).
					if(offsetX < -30)
						WorldScreen.monsters.removeElement(this);
					break;
			}

			// skill effect animation
			if(effectState == 5)
			{
				if(effectFrameIndex >= template.skillFrames.length)
				{
					// Type 2 templates keep looping the skill frames; all other types drop back to
					// effectState 0 after one pass.
					if(template.type != 2)
						effectState = 0;
					effectFrameIndex = 0;
				}
				else
				{
					effectFrame = template.skillFrames[effectFrameIndex];
					effectFrameIndex++;
				}
			}
			super.update();
		}
		else
		{
			// Until a template is found, no state logic runs. The random frameIndex gives each
			// actor a different start frame.
			template = MobTemplate.findTemplate(kind);
			frameIndex = (byte) Geometry.nextInt(10);
		}
	}

	/**
	 * Runs each update in state 9. The first call (corpseTime 0) spawns the death effect and
	 * clears targeting. It then either starts the corpse timer or removes the actor. Later calls
	 * only handle the camera and the 10000 ms removal.
	 */
	public void updateCorpse()
	{
		updateFade();

		if(corpseTime != 0)
		{
			// In the finish state, the camera stays centred on this corpse while the local player
			// cannot hit it.
			if(World.state == World.STATE_FINISH && !Weapon.canHit(this, Hero.getPlayer()))
			{
				WorldScreen.cameraX = x - main.GameCanvas.screenWidth / 2;
				WorldScreen.cameraMoved = true;
			}
			if(main.GameCanvas.currentTimeMillis() - corpseTime > 10000)
				WorldScreen.monsters.removeElement(this);
			return;
		}

		if(kind == 41 || kind == 42)
		{
			SpriteEffect burst = new SpriteEffect(x, y, Resources.burstImages[0], 3, -1, 1, 0);
			burst.lifetime = 100;
			WorldScreen.effects.addElement(burst);
		}

		// death effect
		if(kind == 24)
			Effect.spawn(42, drawX, drawY, 0, 1);
		else if(template.type == 2)
		{
			// Type 2 actors explode: area damage in their attack direction, plus debris and an
			// effect.
			byte dir = getAttackDirection();
			Weapon.applyAreaDamage(drawX, drawY, this, dir);
			Resources.spawnDebris(drawX, drawY, 0, 0);
			Effect.spawn(42, drawX, drawY, 0, 1);
		}
		else if(template.subType == 1 || template.subType == 3 || stage == 8)
			Effect.spawn(22, x, drawY, 0, 1);
		else if(template.type == 11)
			Effect.spawn(31, drawX, drawY, 0, 1);
		else if(template.type == 5)
			Effect.spawn(22, x, drawY, 0, 1);
		else
		if(template.category == typeCode)
			Effect.spawn(2, x, drawY, 0, 1);

		// A dead actor cannot stay the selected target, and clearing it also drops the hero's
		// aggro.
		if(this == WorldScreen.target)
		{
			WorldScreen.target = null;
			Hero.aggro = false;
		}

		// Only stage 1 actors with subType 0 leave a corpse; every other actor is removed on the
		// first corpse tick.
		if(corpseTime == 0 && stage == 1 && template.subType == 0)
			// keep the corpse for a while before removing it
			corpseTime = main.GameCanvas.currentTimeMillis();
		else
			WorldScreen.monsters.removeElement(this);
	}

	/**
	 * Resolves overlap before the base movement runs. Type 5 and stage 7 actors skip it entirely.
	 * While walking horizontally, stage 4 or KIND_A actors (other than kind 9) push others aside.
	 * Everyone else separates and shoves.
	 */
	public final void move()
	{
		if(template.type != 5 && (stage != 7))
		{
			if(state == 2)
			{
				if((stage == 4 || category == GameObject.KIND_A) && kind != 9)
				{
					pushAside();
				}
				else
				{
					collide();
					pushOthers();
				}
			}
			else
			{
				if(stage != 4)
					collide();
			}
		}
		super.move();
	}

	public void collide()
	{
		// Stage 19 never separates; type 11 passes 1 to separate, all others 0.
		if(stage == 19);
		else
			separate(template.type == 11 ? 1 : 0);
	}

	/**
	 * Moves by template.speed per tick, vertically and horizontally in the same call. A horizontal
	 * step overrides state 1 with 2. Each axis is clamped so it never overshoots: at y 100 toward
	 * 97 with speed 5, y lands on 97, not 95.
	 */
	public void walk()
	{
		if(destination == null || template == null)
			return;

		// walking animation
		frameIndex++;

		if(frameIndex >= template.walkFrames.length)
			frameIndex = 0;
		frame = template.walkFrames[frameIndex];

		// vertical movement first
		if(destination.y != y)
		{
			state = 1;
			if(y > destination.y)
			{
				y -= template.speed;
				if(y < destination.y)
					y = destination.y;
			}
			else
			{
				y += template.speed;
				if(y > destination.y)
					y = destination.y;
			}
		}

		if(destination.x != x)
		{
			state = 2;
			if(x > destination.x)
			{
				x -= template.speed;
				if(x <= destination.x)
					x = destination.x;
			}
			else
			{
				x += template.speed;
				if(x >= destination.x)
					x = destination.x;
			}
		}

		// if arrived, finish route
		if(destination != null && destination.x == x && destination.y == y)
		{
			// With no waypoints left the actor goes idle through arrive(); otherwise only the
			// destination is cleared and the queue is left as is.
			if(waypoints.size() == 0)
			{
				arrive();
			}
			else
				destination = null;
		}

		// Type 4 templates damage players they walk through on every step.
		if(template.type == 4)
			hitPlayers();
	}

	/**
	 * Hits the local player and then each entry of WorldScreen.heroes. A player is hit if not
	 * dying, dead or immune, the hit is allowed (or stage is 6), attackType is 0 or 1, the
	 * horizontal gap is within half the template width, and both share a lane.
	 */
	public void hitPlayers()
	{
		if(Hero.getPlayer().state != 9
				&& Hero.getPlayer().state != 3
				&& !Hero.getPlayer().immune
				&& (Weapon.canHit(this, Hero.getPlayer())
						|| stage == 6)
				&& (attackType == 0 || attackType == 1)
				&& Geometry.absDiff(x, Hero.getPlayer().drawX) <= (template.width / 2)
				&& Hero.getPlayer().getLane() == getLane())
		{
			Hero.getPlayer().onHit(0);
		}

		// other players
		for(int i = 0; i < WorldScreen.heroes.size(); i++)
		{
			Hero player = null;
			if((player = (Hero) WorldScreen.heroes.elementAt(i)) != null
					&&
					!player.immune
					&&
					player.state != 9
					&& player != null && player.state != 3
					&& (Weapon.canHit(player, this) || stage == 6)
					&& (attackType == 0 || attackType == 1)
					&&
					Geometry.absDiff(x, player.drawX) <= (template.width / 2) && player.getLane() ==
					getLane())
			{
				player.onHit(0);
			}
		}
	}

	/**
	 * Plays the death frames. Some kinds and stages also spawn bursts over the body, and the state
	 * moves on to 9 or back to 0 when the frames run out.
	 */
	public void playDeath()
	{
		if(template == null || template.parts == null)return;

		// Kind 20 skips the animation and becomes a corpse at once with effect 24.
		if(kind == 20)
		{
			frameIndex = 0;
			actionTimer = -1;
			state = 9;
			Effect e = new Effect(24, drawX, drawY);
			WorldScreen.effects.addElement(e);
			return;
		}

		if(actionTimer == -1 && (kind == 255 || stage == 5 || stage == 8 || stage == 7 || template.subType == 1 || stage == 6 || stage == 8 || template.type == 15))
		{
			// Burst count grows with width: width 50 and a roll of 30 gives 30 / 5 + 5 = 11. If
			// the call throws, actionTimer stays -1 and a plain death plays.
			try { actionTimer = Geometry.nextInt(template.width) / 5 + 5; } catch(Exception ex) {}
		}

		if(frameIndex >= template.deathFrames.length)
		{
			// A knocked-down or leaving type 3 actor gets back up to idle instead of dying.
			if(template.type == 3 && sideState < 0)
			{
				state = 0;
				frameIndex = 0;
			}
			else
			{
				frameIndex = 0;
				actionTimer = -1;
				state = 9;

				// stop at the last frame
				frameIndex = (byte) (template.deathFrames.length - 1);
				frame = template.deathFrames[frameIndex];
			}
		}
		else
		{
			frame = template.deathFrames[frameIndex];

			// While bursts remain, frames advance only on even ticks, and frameIndex is pulled
			// back from the end so the bursts finish before state 9 is entered.
			if((actionTimer <= 0) || (actionTimer > 0 && main.GameCanvas.frameTicks % 2 == 0))
				frameIndex++;

			// spawn effects over the body while the timer runs
			if(actionTimer > 0 && main.GameCanvas.frameTicks % 2 == 0)
			{
				int dy = 0;
				try
				{
					dy = Geometry.nextInt(height);
				}
				catch(Exception ex) {}
				Effect.spawn(2, drawX - template.width / 2
						+ Geometry.nextInt(template.width) + 20, drawY - height + dy + 10, 1, 0);
				actionTimer--;

				if(actionTimer > 0 && frameIndex >= template.deathFrames.length)
					frameIndex--;
			}
		}
	}

	/**
	 * Advances the attack animation and fires on a frame chosen by attackStyle or attackType. When
	 * the row ends, non-type-3 actors go idle and type 3 actors may chain another attack.
	 */
	public void updateAttack()
	{
		if(frameIndex >= template.attackFrames[animIndex].length)
		{
			frameIndex = 0;
			if(template.type != 3)
			{
				arrive();
				return;
			}
			else if(template.type == 3 && sideState != -2)
			{
				// Same decision as the idle AI: near the local player, 1 in 4 attacks with type 0;
				// otherwise attack type 1 starts if the actor is still idle.
				if(targetId == -1 || stunTimer > 0)
				{
					// attack if close enough
					if(Geometry.distance(x, y, Hero.getPlayer().x,
							Hero.getPlayer().y) < ((main.GameCanvas.screenWidth) / 2))
					{
						int rand = Geometry.nextInt(4);
						if(rand == 2)
							startAttack(0);
						else
						{
							if(World.state != World.STATE_SCROLL)
							{
								if(stunTimer <= 0)
									decoration = new Decoration(50, Texts.help);
								else
									decoration = null;
							}
						}
					}
					if(state == 0)
						startAttack(1);
				}
			}
		}
		if(template.type != 3)
		{
			boolean fire = false;
			// Style 14 fires a bullet into the actor's lane list once, right after the first frame
			// is drawn.
			if(attackStyle == 14)
			{
				frame = template.attackFrames[animIndex][frameIndex];
				frameIndex++;
				// fire a bullet on the first frame
				if(frameIndex == 1)
				{
					BulletSprite bullet = new BulletSprite(
							drawX + template.attackOffsets[animIndex][0],
							drawY + template.attackOffsets[animIndex][1], this, attackTarget, 0, animIndex);
					WorldScreen.laneObjects[getLane()].addElement(bullet);
				}
			}
			else
			{
				frame = template.attackFrames[animIndex][frameIndex];
				frameIndex++;

				// decide on which frame the attack is fired
				if(attackStyle == 3)
				{
					if(frameIndex == 4)
						fire = true;
				}
				else if(attackStyle == 15)
				{
					if(frameIndex % 5 == 0)
						fire = true;
				}
				else if(attackStyle == 4)
				{
					if(frameIndex % 6 == 0)
						fire = true;
				}
				else if(attackStyle == 6)
				{
					if(frameIndex == (template.attackFrames[animIndex].length / 2))
						fire = true;
				}
				else if(attackType == 2 || attackType == 3)
				{
					if(frameIndex == (template.attackFrames[animIndex].length - 1))
						fire = true;
				}
				else if(frameIndex == 1)
					fire = true;
			}
			if(fire)
			{
				byte dir = getAttackDirection();
				switch(attackType)
				{
					case 0:
					case 1:
						// The x offset is flipped by -facing so the shot leaves from the side the
						// actor faces.
						shoot(
								drawX
								+ ((template.attackOffsets[animIndex][0])) * -facing,
								drawY + template.attackOffsets[animIndex][1],
								false, dir, attackTarget, 0, false, attackType);
						break;
					case 2:
					case 3:
						Grenade projectile = new Grenade(drawX + 2, drawY - 30, dir, this, 5, (byte) 0);
						WorldScreen.laneObjects[getLane()].addElement(projectile);
						break;

					case 4:
					case 5:
						// apply the queued hits
						if(pendingHits != null && pendingHits.size() > 0)
							if(pendingHits != null)
								for(int i = pendingHits.size() - 1; i >= 0; i--)
								{
									Hit hit = (Hit) pendingHits.elementAt(i);
									Target victim = null;
									if(hit.targetKind == 0)
										victim = WorldScreen.findHeroById(hit.targetId);
									else
										victim = WorldScreen.findMobById(hit.targetId);
									if(victim != null)
									{
										victim.onHit(getAttackDirection());
										victim.applyDamage(hit.hpLimit, hit.damage, hit.hitType);
									}
									pendingHits.removeElement(hit);
								}

						break;
				}

				// Any fire consumes the chosen target, so the next attack needs a new one.
				attackTarget = null;
			}
		}
		else
		{
			// Type 3 actors always play row 0 and never fire here.
			frame = template.attackFrames[0][frameIndex];
			frameIndex++;
		}
	}

	/**
	 * Ends movement in idle. Type 3 actors turn toward their target hero when it is found.
	 */
	public void arrive()
	{
		destination = null;
		frameIndex = 0;
		state = 0;
		GameObject target;
		if(template.type == 3 && targetId != -1 && (target = WorldScreen.findHeroById(targetId)) != null)
		{
			// face the target
			if(x < target.x)
				facing = 1;
			else
				facing = -1;
		}
	}

	/**
	 * Queues a waypoint n pixels along x. The flipped argument is replaced by the sign of n, and n
	 * == 0 or a dying or dead actor queues nothing.
	 */
	public final void stepBy(int n, byte flipped)
	{
		if(state == 3 || state == 9 || n == 0)
			return;

		if(n < 0) flipped = -1;
		else if(n > 0) flipped = 1;

		state = 2;
		frameIndex = 0;

		waypoints.addElement(new Waypoint(x + n, y, flipped));
	}

	/**
	 * n is in 16-pixel units and lane is converted to the lane centre. With n 5, floorY 100,
	 * floorOffset 20 and lane 2, the waypoint is (80, 150). Nothing is queued if the actor is
	 * already there or is dying or dead.
	 */
	public void moveTo(int n, int lane, byte flipped)
	{
		if(state == 3 || state == 9
				|| (n << 4) == x && lane
				== getLane())
			return;

		if((n << 4) < x) flipped = -1;
		else if((n << 4) > x) flipped = 1;

		state = 2;

		waypoints.addElement(new Waypoint(n << 4, World.floorY
				+ World.floorOffset / 2 + lane * World.floorOffset, flipped));
	}

	public void startAttack(int n)
	{
		if(state == 3 || state == 9)
			return;

		// An attack during a walk snaps the actor to its walk target, so it attacks from where it
		// was heading.
		if(destination != null)
		{
			x = destination.x;
			y = destination.y;
			destination = null;
		}

		chargeTimer = chargeTime;

		attackType = (byte) n;
		state = 4;
		facing = getAttackDirection();
		frameIndex = 0;
	}

	/**
	 * hpLimit -1 applies the plain damage; hitType -1 keeps the number from being split.
	 */
	public final void takeDamage(int n) {
		this.applyDamage(-1, n, -1);
	}

	public void applyDamage(int hpLimit, int dmg, int hitType)
	{
		// hp drops only while it is above hpLimit. A still-positive hp is then capped at hpLimit: with
		// hp 100, hpLimit 60 and dmg 10, hp goes to 90 and then to 60. An hpLimit of -1 applies the
		// plain dmg.
		if(hp > hpLimit)
		{
			hp -= dmg;
			if(hpLimit != -1 && hp > 0 && hpLimit < hp)
			{
				this.hp = hpLimit;
			}

		}

		// Stage 3 actors vanish immediately at zero hp, with no death animation or number.
		if(hp <= 0)
		{
			hp = 0;
			decoration = null;

			if(stage == 3)
			{
				WorldScreen.monsters.removeElement(this);
				return;
			}
		}

		// No number is shown for actors already dying or dead, or for those outside the view.
		if(state == 3 || state == 9 || !main.GameCanvas.isInsideView(drawX, drawY))return;

		showDamage(dmg, hitType);
	}

	/**
	 * Unlike applyDamage, damage is applied even when hp is at or below hpLimit. Without pointer
	 * support, no text is added while other texts are still showing.
	 */
	public final void forceDamage(int hpLimit, int dmg, int hitType)
	{
		hp -= dmg;
		if(hpLimit != -1 && hp > 0 && hpLimit < hp)
			hp = hpLimit;

		if(hp <= 0)
		{
			hp = 0;
			decoration = null;

			if(stage == 3)
			{
				WorldScreen.monsters.removeElement(this);
				return;
			}
		}

		if(state == 3 || state == 9 || !main.GameCanvas.isInsideView(drawX, drawY))return;

		if(!main.GameCanvas.pointerSupported && effects.size() > 0)return;

		showDamage(dmg, hitType);
	}

	// adds the floating damage text
	private void showDamage(int dmg, int hitType)
	{
		// -1 shows the defend text and 0 shows a zero. Other values float as negative numbers.
		if(dmg == -1)
			effects.addElement(new FloatingText(drawX, drawY - height, Geometry.between(1, -1), Geometry.between(-1, -2), Texts.defend, 11));
		else if(dmg == 0)
			effects.addElement(new FloatingText(drawX, drawY - height, Geometry.between(1, -1), Geometry.between(-1, -2), 0, 4));
		else
		{
			damageFlag = 0;

			// big hits are split into three numbers
			if(dmg > 10 && !main.GameCanvas.lowMemory && (hitType == 0 || hitType == 2))
			{
				// Uses integer division, so 25 damage shows three numbers of 8.
				for(int i = 0; i < 3; i++)

					effects.addElement(new FloatingText(drawX, drawY - height, Geometry.between(1, -1), Geometry.between(-1, -2), -(dmg / 3), 0));
			}
			else
				effects.addElement(new FloatingText(drawX, drawY - height, Geometry.between(1, -1), Geometry.between(-1, -2), -dmg, 0));
		}
	}

	/**
	 * Restarts the hit animation in the skill frames. A nonzero skill also attaches a SkillEffect,
	 * except for the excluded kinds, types and stages.
	 */
	public final void onHit(int skill)
	{
		if(template == null || template.parts == null)return;

		if(state == 3 || state == 9)
			return;

		effectState = 5;
		// restart the skill effect
		effectFrameIndex = 0;

		if(skill != 0  && kind != typeCode && template.type != 5 && template.type != 3 && kind != flagCode && stage != 8 && stage != 7 && kind != 41
				&& kind != 42)
		{
			SkillEffect effect = new SkillEffect(this, skill);
			skillEffects.addElement(effect);
		}
	}

	public final void knock(int knockTime)
	{
		// For type 3, knockTime -1 clears the stun and releases the hero it was after, falling
		// back to the local player by id. Every other call sets hp to zero.
		if(template.type == 3 && knockTime == -1)
		{
			stunTimer = 0;
			Hero hero = WorldScreen.findHeroById(targetId);
			// fall back to the local player
			if(hero == null && targetId == Hero.getPlayer().objectId)
				hero = Hero.getPlayer();
			if(hero != null)
				hero.engaged = false;
		}
		else
			hp = 0;

		if(template.type == 3 && (knockTime < 0))
		{
			if(knockTime == -1)
			{
				sideState = (byte) knockTime;

				state = 3;
				frameIndex = 0;
				chargeTimer = 0;
				// Knocked-down actors switch sides.
				if(side == 1)
					side = -1;
				else
					side = 1;

				if(!World.localMode)
				{
					WorldScreen.lastKillX = x;
					WorldScreen.getInstance().onWarriorKnocked();
				}

				WorldScreen.target = null;
			}
			else if(knockTime == -2)
			{
				sideState = (byte) knockTime;
				GameObject npc = WorldScreen.getNpc(5);

				// drop the current route
				waypoints.removeAllElements();
				destination = null;
				state = 0;

				Waypoint waypoint = new Waypoint(npc.x + 60, npc.y,
						(byte) -1);
				waypoints.addElement(waypoint);

				// then switch to state 12
				waypoint = new Waypoint();
				waypoint.state = 12;
				waypoints.addElement(waypoint);

				if(!World.localMode)
				{
					WorldScreen.getInstance().onWarriorFled();
				}
			}
		}
		else if(template.type == 3)
		{
			state = 3;
			sideState = 0;
		}
		frameIndex = 0;
		// The knock value itself floats above the actor's head.
		effects.addElement(new FloatingText(drawX, drawY
				- template.height, Geometry.between(1, -1), Geometry.between(-1, -2), knockTime, 0));
	}

	public final boolean isOnScreen()
	{
		if(template == null || template.parts == null)
			return false;

		return main.GameCanvas.isInsideViewWide(drawX, drawY,
				getWidth());
	}

	/**
	 * A nonzero side overrides facing, except for type 3 templates.
	 */
	public byte getDirection()
	{
		byte dir = facing;
		if(side != 0 && template != null && template.type != 3)
		{
			dir = (byte) side;
		}
		return dir;
	}

	public final void paintShadow(ScaledGraphics gfx) {
		if(main.GameCanvas.lowMemory || kind == flagCode)return;

		// Shadow variant: 2 for subType 1 or typeCode, 1 for type 5, FLYING or stage 7, otherwise
		// 0. It is anchored at y, not drawY.
		int shadow = 0;
		if(template.subType == 1)
			shadow = 2;
		else if(kind == typeCode)
			shadow = 2;
		else if(template.type == 5 || kind == MobKinds.FLYING || stage == 7)
			shadow = 1;
		gfx.drawImage(Resources.shadowImages[shadowSize][shadow],
				drawX + offsetX,
				y + offsetY + 1, 3);
	}

	public void paint(ScaledGraphics gfx)
	{
		if(!isOnScreen())
			return;

		// blink while the blink timer runs
		if(active && (blinkTimer == 0 || state == 6 || state == 10
				|| main.GameCanvas.frameTicks % 6 != 3))
		{
			paintShadow(gfx);
			paintBody(gfx);
			paintExtras(gfx);
		}

		if(overlay != null)
			overlay.paint(gfx);
	}

	public final void paintDirection(ScaledGraphics gfx)
	{
		if(angle == -1 || state == 3 || state == 9)return;

		// outline
		if(ScaledGraphics.mode == 1)
		{
			// Length is 100 along the horizontal axis and 55 along the vertical one. For example,
			// angle 90 gives 100 - 45 = 55.
			int len;
			if(angle <= 90)
			len = 100 - angle/2;
			else if(angle > 90 && angle <= 180)
			len = 100 -(180-angle)/2;
			else if(angle > 180 && angle < 270)
			len = 100 -(angle-180)/2;
			else
			len = 100 -(90-(angle-270))/2;
			// Corners at angle ±20 degrees; the right shift by 10 removes the fixed-point scale of
			// Geometry.cos and sin, and y is negated because screen y grows downward.
			int x = len * Geometry.cos(Geometry.normalizeAngle(angle+20))>>10;
			int y = -(len * Geometry.sin(Geometry.normalizeAngle(angle+20)))>>10;
			int x2 = len * Geometry.cos(Geometry.normalizeAngle(angle-20))>>10;
			int y2 = -(len * Geometry.sin(Geometry.normalizeAngle(angle-20)))>>10;
			int col = 0xFF00A200;
			gfx.setColor(col);
			gfx.drawLine(this.x, this.y-15, this.x + x, this.y + y - 15);
			gfx.drawLine(this.x, this.y-15, this.x + x2, this.y + y2 - 15);
			gfx.drawLine(this.x + x, this.y + y-15, this.x + x2, this.y + y2-15);
		}
		else if(Resources.arrowImage != null)
		{
			gfx.drawImageVariant(Resources.arrowImage,
				x,
				y - 15, angle, 0);
		}
	}

	public final void paintBody(ScaledGraphics gfx)
	{
		if(state == 14)
		{
			gfx.drawImage(Resources.dizzyImage, drawX, drawY - height
					/ 2, 33);
		}

		byte facingCache = facing;
		if(stage == 6)
			facingCache = getDirection();

		byte frameCache = frame;

		// While a skill effect plays, its frame replaces the normal pose.
		if(effectState == 5)
		{
			frameCache = effectFrame;
		}
		if(template.loaded && frameCache < template.parts.length)
		{
			SpritePart pose = template.parts[frameCache];

			for(int i = 0; i < pose.dx.length; i++)
			{
				FrameRect part = template.getFrame(pose.partIds[i]);

				// Parts are mirrored by subtracting dx and using transform 2. The anchors 20 and
				// 24 match Graphics TOP|LEFT and TOP|RIGHT.
				if(facingCache == -1)
					template.drawFrame(gfx,
							part, 0, x
							+ offsetX + pose.dx[i], drawY + offsetY
							+ pose.dy[i] + 1,
							20);
				else
					template.drawFrame(gfx,
							part, 2, x
							+ offsetX - pose.dx[i], drawY + offsetY
							+ pose.dy[i] + 1,
							24);
			}
		}

		if(active && template.loaded)
		{
			if(main.GameCanvas.lowMemory && airOffset == 0
					&& template.type != 8)
			{
				if(state == 2 || state == 1)
					gfx.drawRegion(Resources.dustStrip, 0, (main.GameCanvas.frameTicks % 2 + 2) * 20, 34, 20, 0, drawX
							+ offsetX,
							y + offsetY + 5, Graphics.BOTTOM | Graphics.HCENTER);
				else
					gfx.drawRegion(Resources.dustStrip, 0, main.GameCanvas.frameTicks % 2 * 20, 34, 20, 0, drawX
							+ offsetX,
							drawY + offsetY + 5, Graphics.BOTTOM | Graphics.HCENTER);
			}

			if(objectId >= 0)
			{
				if(kind != flagCode)
				{
					if(name != null && !name.equals(""))

						Fonts.regular.drawString(gfx, name,
								drawX,
								drawY + offsetY
								- height - (20), 2);
					// HP
					paintHpBar(gfx,
						drawX + offsetX,
						drawY + offsetY + template.hpBarOffset);

					if(stunTimer > 0 || stunTimer == -1)
					{
						// stun bar
						int barWidth = 30;
						gfx.setColor(0x00000000);
						gfx.fillRect(drawX - 2
								- barWidth / 2 + offsetX, drawY + offsetY
								- height - (15),
								barWidth, 5);

						int barLength = barWidth;
						// Example: stunTimer 20 with maxStunTimer 40 gives 50 percent of 30, that
						// is 15 pixels. A stunTimer of -1 keeps the full bar.
						if(stunTimer > 0)
							barLength = (stunTimer * 100 / maxStunTimer * barWidth / 100);
						final int barHeight = 3;
						gfx.setColor(0xFF0943D5);

						int barX = (drawX - 2
								- barWidth / 2 + 1 + offsetX);
						int barY = (drawY + offsetY
								- height - (15)
								+ 1);
						gfx.fillRect(barX, barY,
								barLength, barHeight);

						if(stunTimer > 0)
							Fonts.smallFont.drawString(gfx, stunTimer + " " + sideState,
								(drawX - 2
									- barWidth / 2 + 1 + offsetX + 31),
								(drawY + offsetY
										- height - (15)
										+ 1 + 1) - Fonts.smallFont.getHeight() / 2, 0);
					}
					else if(targetId == -1 && sideState == 0 && this == WorldScreen.target)
					{
						paintMarker(gfx, drawX + offsetX - 2, drawY + offsetY
					 			- template.height - (10));
					}
				}
				// flag
				else
				{
					if(attackCooldown == -1)
						return;

					// Flag cooldown bar, 20 pixels wide, with a number of attackCooldown / 10.
					int barWidth = 20;
					gfx.setColor(0x00000000);
					gfx.fillRect(drawX - 2
							- barWidth / 2 + offsetX, drawY + offsetY
							- height - (15),
							barWidth, 4);
					int barLength = barWidth;
					if(attackCooldown > 0)
						barLength = (attackCooldown * 100 / maxAttackCooldown * barWidth / 100);
					final int barHeight = 3;
					gfx.setColor(0xFF0943D5);

					int barX = (drawX - 2
							- barWidth / 2 + 1 + offsetX);

					int barY = (drawY + offsetY
							- height - (15)
							+ 1);

					gfx.fillRect(barX, barY,
							barLength, barHeight);

					if(attackCooldown > 0)
						Fonts.smallFont.drawString(gfx, (attackCooldown / 10) + "",
							(drawX - 2
								- barWidth / 2 + 1 + offsetX + 21),
							(drawY + offsetY
									- height - (15)
									+ 1 + 1) - Fonts.smallFont.getHeight() / 2, 0);
				}
			}
		}
	}
	// hp bar
	public void paintHpBar(ScaledGraphics gfx, final int px, final int py)
	{
		// Shown only while displayHp is above zero and the actor is hurt or charging.
		if(drawCustom)
		{
			if(displayHp > 0 && (hp < maxHp || chargeTimer > 0))
			{
				int barWidth = 42;
				int left = px - barWidth/2;
				gfx.setColor(0xFF000000);
				// One pixel taller when the charge bar is drawn below.
				gfx.fillRect(left, py-4, 42, chargeTime > 0 && chargeTimer >= 0 ? 7 : 6);

				int barX = (left
							+ 1);
				int barY = (py - 3);

				// previous hp
				if(lagHp != -1)
				{
					gfx.setColor(0xFFE07604);
					// The orange lagHp bar is drawn first, so it shows only where it is longer
					// than the current bar.
					gfx.fillRect(barX, barY, lagHp * 100 / maxHp * 40 / 100, 3);
				}

				// enemies red, allies green
				if(side != Hero.getPlayer().side)
					gfx.setColor(0xFFFF0000);
				else
					gfx.setColor(0xFF1EFF00);
				// Scaled to 40 pixels through a percentage: displayHp 30 of maxHp 120 gives 25,
				// that is 10 pixels.
				final int barLength = (displayHp * 100 / maxHp * (barWidth - 2) / 100);
				final int barHeight = 3;
				gfx.fillRect(barX, barY,
					barLength, barHeight);

				if(side != Hero.getPlayer().side)
					gfx.setColor(0xFF8E0303);
				else
					gfx.setColor(0xFF106904);
				// Dark ticks every 8 pixels inside the filled part: a 20-pixel bar gets count 2
				// and one tick, at 8.
				int count = barLength/8;
				for(int i = 1; i < count; i++)
					gfx.fillRect(barX + i*8, barY, 1, 4);

				// charge bar, 40 pixels long
				if(chargeTime > 0 && chargeTimer >= 0)
				{
					// Fills as chargeTimer runs down: 0 gives the full 40 pixels.
					final int chargeLength = (40-(chargeTimer * 100 / chargeTime * 40 / 100));
					gfx.setColor(0xFFDDE006);
					gfx.fillRect(barX, barY + 4,
						chargeLength, barHeight - 2);
				}
			}
		}
		else if(displayHp > 0 && (hp < maxHp
				|| chargeTimer > 0))
			super.paintHpBar(gfx, px, py);
	}

	public final void paintMarker(ScaledGraphics gfx, int px, int py)
	{
		// Stage 3 and KIND_B actors use the base-class marker; FLYING actors bob it by
		// markerFrame.
		if(stage == 3 || category == GameObject.KIND_B)
		{
			super.drawMarker(gfx, px, py);
		}
		else if(state != 3 && Resources.markerImage != null)
		{
			if(kind == MobKinds.FLYING)
				super.drawMarker(gfx,
					drawX, drawY - height - markerFrame);
			else
				gfx.drawRegion(Resources.markerImage, 0, (markerFrame / 3) * 37, 35, 37, 0,
					drawX, drawY - height / 2,
					Graphics.VCENTER | Graphics.HCENTER);
		}
	}

	/**
	 * Sets the row, style and power that updateAttack uses for the next attack.
	 */
	public void setAttack(byte animIndex, byte attackStyle, short attackPower)
	{
		this.animIndex = animIndex;
		this.attackStyle = attackStyle;
		this.attackPower = attackPower;
	}
	@Override
	public int updateHeight() {
		if(template != null && template.parts != null)
		{
			byte frameCache = frame;
			if(effectState == 5)
				frameCache = effectFrame;
			if(cachedFrame != -1 && cachedFrame == frameCache)
				return height;
			cachedFrame = frameCache;
			SpritePart pose = template.parts[frameCache];
			short top = 1000;
			if(pose.dy == null)
				return 0;
			// height is taken from the highest part of the pose
			for(int i = 0; i < pose.dy.length; i++)
			{
				if(pose.dy[i] < top)
					top = pose.dy[i];
			}
			// The topmost part gives the height: dy values {-40, -12, 3} give 40.
			height = (short) Geometry.abs(top);
			return height;
		}
		return 0;
	}
	@Override
	public void turn(int power, byte flipped) {
	}
	public final boolean isInLane(int lane)
	{
		// Lane is (y - floorY) / floorOffset in integer division, the same formula used for the
		// move packet.
		if(lane == (y - World.floorY)
				/ World.floorOffset)
			return true;

		return false;
	}
	@Override
	public int getWidth()
	{
		if(template == null)
			return 0;
		return template.width;
	}
	public final void setAngle(int angle)
	{
		// The first call jumps straight to the angle and loads the arrow image; later calls only
		// set targetAngle, and update rotates toward it.
		if(this.angle == -1)
		{
		this.angle = angle;
		Resources.loadArrowImage();
		}
		targetAngle = angle;
	}
}
