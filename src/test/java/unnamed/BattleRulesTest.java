package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Rules the battle rests on that the job tests do not reach: who can hit whom, other players' hits
 * landing, and map bodies with buildings. They run in the home world, whose frames run the objects.
 */
public class BattleRulesTest {
	@BeforeClass
	public static void home() throws Exception {
		LoginSteps.newPlayer("Rules");
	}

	@Before
	public void emptyMap() {
		synchronized (WorldScreen.lock) {
			World.mode = 1;
			WorldScreen.clearObjects();
		}
	}

	@Test
	public void whoCanHitWhom() {
		Hero me = hero(9001, 1), ally = hero(9002, 1), foe = hero(9003, 2);
		Actor mob = WorldScreen.spawnMonster(9100, (short) 1, 200, (byte) 1, 100, 100);
		assertFalse("not itself", Weapon.canHit(me, me));
		assertFalse("not the own team", Weapon.canHit(me, ally));
		assertTrue(Weapon.canHit(me, foe));
		assertTrue(Weapon.canHit(me, mob));
		assertTrue(Weapon.canHit(mob, me));
		assertFalse("mobs spare mobs", Weapon.canHit(mob, WorldScreen.spawnMonster(9101, (short) 1, 220, (byte) 1, 100, 100)));
		World.mode = World.pvpMode;
		Hero free = hero(9004, 10), safe = hero(9005, 7);
		assertTrue("team 10 fights everyone", Weapon.canHit(ally, free) && Weapon.canHit(free, me));
		assertFalse("team 7 is spared", Weapon.canHit(foe, safe) || Weapon.canHit(safe, foe));
		assertTrue(Weapon.canHit(me, foe));
		assertFalse(Weapon.canHit(me, ally));
		World.mode = 1;
	}

	/** Another player's shot carries the server's hits (Hit: kind 0 hero / 1 mob, id, hp cap, damage); they land with the spark. */
	@Test
	public void anotherPlayersShotLandsItsHitsOnHeroAndMob() throws Exception {
		Hero shooter = hero(9007, 2), victim = hero(9008, 1);
		Actor mob;
		synchronized (WorldScreen.lock) {
			WorldScreen.heroes.addElement(shooter);
			WorldScreen.heroes.addElement(victim);
			mob = WorldScreen.spawnMonster(9100, (short) 1, 200, (byte) 1, 100, 100);
			shooter.pendingHits.addElement(hit(1, 9100, 70, 30));
			shooter.pendingHits.addElement(hit(0, 9008, 85, 15));
			shooter.pendingHits.addElement(hit(1, 555, 0, 99));
			shooter.shoot(shooter.x, shooter.y - 20, false, (byte) 1, null, 0, false, (byte) 0);
			assertEquals(0, shooter.pendingHits.size());
			assertEquals("no hp lost before the spark arrives", 100, mob.hp);
		}
		Client.waitFor("the hits", () -> mob.hp == 70 && victim.hp == 85);
	}

	/** LOADMAP's body: the lanes, the player's place and the buildings (the stand-in sends none). */
	@Test
	public void loadMapReadsLanesPlayerAndBuildings() throws Exception {
		WorldScreen.spawnMonster(9100, (short) 1, 200, (byte) 1, 100, 100);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(1); // battle
		out.writeShort(900);
		out.writeShort(400);
		out.writeShort(150); // lane top
		out.writeShort(30); // lane height
		out.writeByte(-1); // no weather
		out.writeShort(80);
		out.writeByte(2); // player lane
		out.writeByte(1);
		out.writeInt(4); // team
		out.writeInt(90);
		out.writeInt(120);
		out.writeShort(2);
		for (int i = 0; i < 2; i++) {
			out.writeInt(500 + i);
			out.writeShort(3);
			out.writeShort(300 + 100 * i);
			out.writeShort(190);
			out.writeUTF("Tower " + i);
			out.writeInt(400 - i);
			out.writeInt(400);
		}
		World.loadMap(new Packet((byte) 3, bytes.toByteArray()));
		Hero me = Hero.getPlayer();
		assertEquals(0, WorldScreen.monsters.size());
		assertEquals(900, World.mapWidth);
		assertEquals(2, me.getLane());
		assertEquals(80, me.x);
		assertEquals(90, me.hp);
		assertEquals(120, me.maxHp);
		assertEquals(4, me.team);
		assertEquals(2, WorldScreen.buildings.size());
		MonsterSprite tower = (MonsterSprite) WorldScreen.buildings.elementAt(1);
		assertEquals(501, tower.objectId);
		assertEquals(400, tower.x);
		assertEquals("Tower 1", tower.name);
		assertEquals(399, tower.hp);
		assertEquals(1, tower.getLane());
	}

	/** HERO_ADD (team, id, record) lets a hero join once, and never the player's own record. */
	@Test
	public void heroesJoinOnceAndNeverAsThePlayer() throws Exception {
		int me = Hero.getPlayer().objectId;
		new EntityPacketHandler(null, heroRecord(9010)).execute();
		new EntityPacketHandler(null, heroRecord(9010)).execute();
		new EntityPacketHandler(null, heroRecord(me)).execute();
		assertEquals(1, WorldScreen.heroes.size());
		Hero ally = WorldScreen.findHeroById(9010);
		assertEquals("Ally", ally.name);
		assertEquals(3, ally.getLane());
		assertEquals(1, ally.team);
	}

	/** takeDamage, a step aside, a warrior after a player who left, and a crawler not yet loaded. */
	@Test
	public void actorsTakeDamageStepAndWaitForWhatIsMissing() {
		Actor mob = new Actor();
		mob.hp = 100;
		mob.takeDamage(30);
		assertEquals(70, mob.hp);
		mob.x = 200;
		mob.stepBy(-20, (byte) -1);
		mob.stepBy(30, (byte) 1);
		Waypoint left = (Waypoint) mob.waypoints.elementAt(0), right = (Waypoint) mob.waypoints.elementAt(1);
		assertEquals("180 -1 230 1", left.x + " " + left.facing + " " + right.x + " " + right.facing);
		Actor warrior = new Actor();
		warrior.template = sheet(3, 2);
		warrior.targetId = 4242;
		warrior.hp = 100;
		synchronized (WorldScreen.lock) {
			for (int i = 0; i < 200; i++) {
				warrior.update();
			}
		}
		new Crawler().walk();
	}

	/** A body whose death animation outlasts its effects still finishes dying and is removed. */
	@Test
	public void aLongDeathAnimationEnds() throws Exception {
		Actor mob;
		synchronized (WorldScreen.lock) {
			mob = WorldScreen.spawnMonster(9100, (short) 1, 200, (byte) 1, 0, 100);
			mob.template = sheet(1, 12);
			mob.stage = 5;
		}
		Client.waitFor("the body's removal", () -> !WorldScreen.monsters.contains(mob));
	}

	/** Mob kind 1's sheet with another type and a death animation of the given length. */
	private static SpriteSheet sheet(int type, int deathFrames) {
		SpriteSheet mob = MobTemplate.findTemplate(1), s = new SpriteSheet();
		s.type = (byte) type;
		s.image = mob.image;
		s.frames = mob.frames;
		s.parts = mob.parts;
		s.idleFrames = mob.idleFrames;
		s.walkFrames = mob.walkFrames;
		s.attackFrames = mob.attackFrames;
		s.attackOffsets = mob.attackOffsets;
		s.deathFrames = new byte[deathFrames];
		s.loaded = true;
		return s;
	}

	private static Packet heroRecord(int id) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(1);
		out.writeInt(id);
		out.writeUTF("Ally");
		out.writeShort(50);
		out.writeByte(3);
		out.writeByte(1);
		out.writeInt(120);
		out.writeInt(150);
		out.writeInt(2);
		out.writeInt(-1);
		for (int i = 0; i < 4; i++) {
			out.writeShort(-1);
		}
		return new Packet((byte) 4, bytes.toByteArray());
	}

	private static Hero hero(int id, int team) {
		Hero b = new Hero();
		b.objectId = id;
		b.team = team;
		b.x = 100;
		b.y = World.laneY(1);
		return b;
	}

	private static Hit hit(int kind, int id, int cap, int damage) {
		Hit b = new Hit();
		b.targetKind = (byte) kind;
		b.targetId = id;
		b.hpLimit = cap;
		b.damage = damage;
		return b;
	}
}
