package unnamed;

/**
 * Action handler that sends packet -79 with two bytes and the texts of
 * the given inputs, then refreshes or dismisses the current screen.
 */
final class OptionSendAction implements ActionHandler {
	private byte group;
	private byte option;
	private TextInput[] inputs;

	/**
	 * Only group, option and inputs are kept; the other arguments are ignored.
	 */
	public OptionSendAction(PacketHandler handler, byte group,
	                        byte option, TextInput[] inputs,
	                        ItemList items, String text,
	                        boolean flag) {
		this.group = group;
		this.option = option;
		this.inputs = inputs;
	}

	public final void run() {
		String[] texts = null;
		if (inputs != null) {
			texts = new String[inputs.length];
			// inputs must have no null elements.
			for (int i = 0; i < texts.length; i++) {
				texts[i] = inputs[i].getText();
			}
		}
		PacketSender sender = PacketSender.getInstance();
		// A failed send is only printed; the screen is still updated below.
		try {
			Packet packet = new Packet((byte) -79);
			packet.output().writeByte(this.group);
			packet.output().writeByte(this.option);
			if (texts != null) {
				for (int i = 0; i < texts.length; i++) {
					packet.output().writeUTF(texts[i]);
				}
			}
			sender.connection.send(packet);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The level screen rebuilds its menu without the 1003 entry and the shop refreshes. Any
		// other screen loses its overlay. The popup is cleared in every case.
		if (main.instance.currentScreen == LevelScreen.instance) {
			LevelScreen.getInstance().showMenu(false);
		} else if (main.instance.dialogScreen == ShopScreen.getInstance()) {
			ShopScreen.getInstance().refreshMenu();
		} else {
			main.instance.overlayScreen = null;
		}
		main.instance.popupScreen = null;
	}
}
