package unnamed;

/**
 * Menu action that passes command 1005 to the chat panel.
 */
final class MenuCloseAction implements ActionHandler {
	/**
	 * The panel argument is not kept; execute() uses the singleton.
	 */
	MenuCloseAction(ChatPanel chatPanel) {
	}

	public final void execute() {
		ChatPanel.getInstance().onCommand(1005);
	}
}
