package unnamed;

/**
 * Flags of a room request in flight: set when a join is sent, cleared when the room reply arrives.
 */
public final class RequestState {
	private static RequestState instance;
	public boolean waiting;
	public boolean locked;

	public static RequestState getInstance() {
		if (instance == null) {
			instance = new RequestState();
		}
		return instance;
	}
}
