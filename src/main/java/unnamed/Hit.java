package unnamed;

/**
 * One hit the server sent for an attack: the target's kind (0 a hero) and id, the hp cap (-1 for
 * none), the damage and the hit type.
 */
public final class Hit {
	public int damage;
	public int targetId;
	public int hpLimit;
	public byte kind;
	public byte targetKind;
	/**
	 * hitType starts at -1; the other fields start at zero.
	 */
	public byte hitType = -1;
}
