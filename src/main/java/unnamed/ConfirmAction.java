package unnamed;

import main.GameCanvas;

/**
 * Menu action that sends the stored id with request type 1, shows a
 * notice and clears the map screen's options.
 */
final class ConfirmAction implements ActionHandler {
	private int id;

	/**
	 * The map screen argument is not kept; options are cleared through the static setter.
	 */
	public ConfirmAction(WorldScreen mapScreen2, int id) {
		this.id = id;
	}

	public final void execute() {
		PacketSender.getInstance().sendByteInt((byte) 1, this.id);
		GameCanvas.addToast(Texts.requestSent);
		WorldScreen.showMessages(null);
	}
}
