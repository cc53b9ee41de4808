package unnamed;

/**
 * Root of every object on the battle field. objectType tells the kinds apart: 0 is a hero
 * (Hero), 2 a building or NPC (MonsterSprite), 3 a monster or unit (Actor).
 */
public abstract class Entity {
	public byte objectType;
}
