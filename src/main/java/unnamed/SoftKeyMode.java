package unnamed;

/**
 * 0 or 2; a long press of '#' toggles it.
 */
public final class SoftKeyMode {
	public static int state;
}
