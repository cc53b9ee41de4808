package unnamed;

/**
 * Holder of the session state; leaving the world map resets it to 0.
 */
public final class Session {
	private static Session instance;
	public int sessionState;

	public static Session getInstance() {
		if (instance == null) {
			instance = new Session();
		}
		return instance;
	}
}
