package unnamed;

/**
 * Mob kinds that are drawn differently.
 */
public final class MobKinds {
	/** A flying mob: light shadow and a bobbing marker. */
	public static int FLYING = 17;
}
