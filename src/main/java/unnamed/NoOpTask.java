/*
 * An ActionHandler that ignores its screen argument and does nothing on execute.
 */
package unnamed;

final class NoOpTask implements ActionHandler {
	public NoOpTask(WorldScreen screen) {
	}

	public final void execute() {
	}
}
