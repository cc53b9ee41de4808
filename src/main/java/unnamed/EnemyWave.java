/*
 * Runs a wave of flying units that cross the lanes and attack while inside a band around an owner.
 * The constructor spawns the first row in baseLane, and advance adds rows on neighbouring lanes.
 * update moves every unit, starts attacks and lifts units that pass rightBound until they leave
 * above the camera. Once no units remain, the scene marks itself removed, and paint draws whatever
 * is left.
 */
package unnamed;

public final class EnemyWave extends Scene {
	private int center;
	private int spacing;
	private int leftBound;
	private int rightBound;
	private byte baseLane;
	private byte tickCount;
	private byte stepCount;
	private EntryList units;
	private Target owner;
	private byte direction;

	public EnemyWave(int center, byte baseLane, short spacing, Target owner) {
		this.units = new EntryList();
		this.center = center;
		this.owner = owner;
		this.baseLane = baseLane;
		this.spacing = spacing;
		this.direction = owner.getDirection();
		spawnRow(baseLane);
		stepCount = 0;
	}

	/**
	 * Lanes outside 0..3 are skipped, so rows past the edges never appear. Each call also
	 * recomputes the bounds. Example: center 500, direction 1, spacing 200 gives leftBound 350,
	 * rightBound 700 and startX 400.
	 */
	private void spawnRow(int lane) {
		if (lane >= 0 && lane < 4) {
			Actor unit = new Actor();
			unit.direction = owner.direction;
			unit.team = owner.team;
			unit.facing = owner.facing;
			unit.kind = 12;
			leftBound = center - 150 * direction;
			rightBound = center + spacing * direction;
			int startX = center - 100 * direction;
			unit.x = startX;
			unit.startX = startX;
			int laneY = World.floorY + lane * World.floorOffset + World.floorOffset / 2;
			unit.y = laneY;
			unit.startY = laneY;
			unit.airOffset = -100;
			unit.prepare();
			unit.objectId = 100;
			unit.maxHp = 100;
			unit.hp = 100;
			unit.stage = 5;
			if (owner == Hero.getPlayer()) {
				unit.ownerId = owner.objectId;
			}

			units.addElement(unit);
		}
	}

	public final void update() {
		// Iterates backwards because units can be removed inside the loop.
		for (int i = units.size() - 1; i >= 0; --i) {
			Actor unit;
			(unit = (Actor) units.elementAt(i)).update();
			unit.direction = unit.getDirection();
			unit.x += 3 * unit.getDirection();
			if (direction == 1) {
				if (unit.x >= leftBound && unit.x <= rightBound && unit.state == 0) {
					unit.startAttack(0);
					unit.setAttack((byte) 0, (byte) 6, (short) 300);
				}
			} else if (unit.x <= leftBound && unit.x >= rightBound && unit.state == 0) {
				unit.startAttack(0);
				unit.setAttack((byte) 0, (byte) 6, (short) 300);
			}

			if (unit.x > rightBound && direction == 1 || unit.x < rightBound && direction == -1) {
				unit.airOffset -= 2;
				if (unit.y + unit.airOffset < WorldScreen.cameraY) {
					units.removeElement(unit);
				}
			}
		}

		if (units.size() == 0) {
			removed = true;
		}

	}

	public final void advance() {
		++tickCount;
		// Every second call adds one row on each side, at most twice. Example: baseLane 1 gives
		// lanes 0 and 2, then -1, which is skipped, and 3.
		if (tickCount % 2 == 0 && stepCount < 2) {
			++stepCount;
			spawnRow(baseLane - stepCount);
			spawnRow(baseLane + stepCount);
		}

	}

	public final void paint(ScaledGraphics g) {
		for (int i = 0; i < units.size(); ++i) {
			Actor unit = (Actor) units.elementAt(i);
			unit.paint(g);
		}

	}
}
