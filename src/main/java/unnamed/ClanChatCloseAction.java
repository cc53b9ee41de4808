package unnamed;

/**
 * Menu action that passes command 1005 to the chat panel.
 */
final class ClanChatCloseAction implements ActionHandler {
	/**
	 * The panel argument is not kept; execute() uses the singleton.
	 */
	ClanChatCloseAction(ChatPanel chatPanel) {
	}

	public final void execute() {
		ChatPanel.getInstance().onCommand(1005);
	}
}
