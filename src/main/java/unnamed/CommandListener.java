package unnamed;

/**
 * Target of a MenuCommand built with a command id: activate() passes the id here.
 */
public interface CommandListener {
	void onCommand(int id);
}
