package unnamed;

/**
 * Edition switch of the shop screen. The touch edition prices the catalogue in the event currency
 * and filters it by group; this build is the keypad edition, and nothing changes it at run time.
 */
final class Platform {
	public static final int PLATFORM_KEYPAD = 0;
	public static final int PLATFORM_TOUCH = 1;

	public static int current = PLATFORM_KEYPAD;
}
