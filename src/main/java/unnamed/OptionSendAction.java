/*
 * Sends packet -79 holding the group and option bytes followed by one UTF string per input field,
 * then updates whichever screen is showing. On LevelScreen the menu is rebuilt without the select
 * entry, and on ShopScreen the menu is refreshed. Otherwise the overlay is closed. The popup is
 * cleared in every case.
 */
package unnamed;

import main.GameCanvas;

/**
 * Action handler that sends packet -79 with two bytes and the texts of
 * the given inputs, then refreshes or dismisses the current screen.
 */
final class OptionSendAction implements ActionHandler {
	private byte group;
	private byte option;
	private InputField[] inputs;

	/**
	 * Only group, option and inputs are kept; the other arguments are ignored.
	 */
	public OptionSendAction(PacketHandler handler, byte group,
	                        byte option, InputField[] inputs,
	                        EntryList items, String text,
	                        boolean flag) {
		this.group = group;
		this.option = option;
		this.inputs = inputs;
	}

	public final void execute() {
		String[] texts = null;
		if (inputs != null) {
			texts = new String[inputs.length];
			for (int i = 0; i < texts.length; i++) {
				texts[i] = inputs[i].getText();
			}
		}
		PacketSender sender = PacketSender.getInstance();
		try {
			Packet packet = new Packet((byte) -79);
			packet.stream().writeByte(this.group);
			packet.stream().writeByte(this.option);
			if (texts != null) {
				for (int i = 0; i < texts.length; i++) {
					packet.stream().writeUTF(texts[i]);
				}
			}
			sender.connection.handle(packet);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (GameCanvas.currentScreen == LevelScreen.instance) {
			LevelScreen.getInstance().showMenu(false);
		} else if (GameCanvas.dialogScreen == ShopScreen.getInstance()) {
			ShopScreen.getInstance().refreshMenu();
		} else {
			GameCanvas.overlayScreen = null;
		}
		GameCanvas.popupScreen = null;
	}
}
