package unnamed;

/**
 * Menu action that passes command 1005 to the buddy list screen.
 */
final class ChannelCloseAction implements ActionHandler {
	/**
	 * The screen argument is not kept; execute() uses the singleton.
	 */
	ChannelCloseAction(BuddyListScreen buddyListScreen) {
	}

	public final void execute() {
		BuddyListScreen.getInstance().onCommand(1005);
	}
}
