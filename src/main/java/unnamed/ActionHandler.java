package unnamed;

/**
 * A deferred action without arguments: a MenuCommand's own action, a countdown expiry or a closing text
 * box.
 */
public interface ActionHandler {
	void execute();
}
