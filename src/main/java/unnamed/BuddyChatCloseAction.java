package unnamed;

/**
 * Menu action that passes command 1005 to the buddy list screen.
 */
final class BuddyChatCloseAction implements ActionHandler {
	/**
	 * The screen argument is not kept; execute() uses the singleton.
	 */
	BuddyChatCloseAction(BuddyListScreen buddyListScreen) {
	}

	public final void execute() {
		BuddyListScreen.getInstance().onCommand(1005);
	}
}
