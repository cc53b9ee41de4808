/*
 * Builds a centred popup with two stacked input fields and opens the shared DialogPanel with
 * confirm (1001) and back (1002) commands. update moves focus between the fields and onKey routes
 * keys to the focused one. onCommand then sends both texts, clears one field, or closes
 * everything.
 */
package unnamed;

/**
 * Popup with a name field and a password field; confirming sends both as a pair request.
 */
public final class NameEntryScreen extends Popup implements CommandListener {
	public NameEntryScreen() {
		style = Popup.INPUT_STYLE;
		boxWidth = 160;
		boxHeight = 100;
		// On a 240×320 screen the box sits at (40, 60): centred horizontally and 50 above the
		// vertical centre.
		boxX = (main.GameCanvas.screenWidth - boxWidth)
				/ 2;
		boxY = (main.GameCanvas.screenHeight - boxHeight)
				/ 2 - 50;
		nameField = new InputField();
		nameField.label = Texts.emailOrPhone;
		nameField.setWidth(boxWidth - 20);
		nameField.height = Layer.lineHeight + 2;
		nameField.focused = true;
		nameField.setMode(0);
		passwordField = new InputField();
		passwordField.label = Texts.password;
		passwordField.setWidth(boxWidth - 20);
		passwordField.height = Layer.lineHeight + 2;
		passwordField.focused = false;
		passwordField.setMode(2);
		nameField.x = boxX + 10;
		// The two fields share the spare height in three equal gaps. With boxHeight 100 and field
		// height 14, gap = 24: name at boxY+24, password at boxY+62.
		nameField.y = boxY
				+ (boxHeight - (nameField.height << 1)) / 3;
		passwordField.x = boxX + 10;
		passwordField.y = boxY
				+ ((boxHeight - (nameField.height << 1)) / 3 << 1)
				+ nameField.height;

		// The overlay and pendingDialogId 1 stay set until onCommand closes the popup.
		main.GameCanvas.overlayScreen = DialogPanel.getInstance();
		WorldScreen.pendingDialogId = 1;

		EntryList items = new EntryList();
		items.addElement(new MenuCommand(Texts.updateInfo, this, 1001));
		items.addElement(new MenuCommand(Texts.back, this, 1002));
		DialogPanel.getInstance().openWithAvatar(items,
				Texts.resetPasswordInfo, "train", true);
	}

	public final void tick() {
	}

	public final void update() {
		nameField.update();
		passwordField.update();

		// Keys 2 and 8 both toggle focus between the fields, and rightCommand becomes the newly
		// focused field's clear command.
		if (main.GameCanvas.keyPressedNow[2] || main.GameCanvas.keyPressedNow[8]) {
			main.GameCanvas.keyPressedNow[2] = false;
			main.GameCanvas.keyPressedNow[8] = false;
			if (nameField.focused) {
				nameField.focused = false;
				passwordField.focused = true;
				rightCommand = passwordField.clearCommand;
				return;
			}
			if (passwordField.focused) {
				nameField.focused = true;
				passwordField.focused = false;
				rightCommand = nameField.clearCommand;
				return;
			}
		}
	}

	public final void onKey(int key) {
		if (nameField.focused) {
			nameField.handleKey(key);
		} else {
			if (passwordField.focused) {
				passwordField.handleKey(key);
			}
		}

		super.onKey(key);
	}

	public final void paint(ScaledGraphics graphics) {
		UiPainter.paintPanel(graphics, boxX, boxY, boxWidth, boxHeight);
		main.GameCanvas.centerCamera(graphics);
		nameField.paint(graphics);
		passwordField.paint(graphics);
		main.GameCanvas.centerCamera(graphics);

		super.paint(graphics);
	}

	public final void onCommand(int command) {
		switch (command) {
		case 1002:
			// Back first clears a non-empty focused field and keeps the popup open; only when the
			// focused field is empty does it fall through and close.
			if (nameField.focused && !nameField.getText().equals("")) {
				nameField.clearCommand.activate();
				return;
			}

			if (passwordField.focused && !passwordField.getText().equals("")) {
				passwordField.clearCommand.activate();
				return;
			}
			break;

		case 1001:
			// Confirm does nothing unless both fields hold text; after sending, the popup closes.
			if (nameField.getText().equals("")
					|| passwordField.getText().equals("")) {
				return;
			} else {
				PacketSender.getInstance().sendRegister(nameField.getText(), passwordField.getText());

			}
			break;

		default:
			return;
		}
		// Closing clears both popup and overlay and resets pendingDialogId to −1, undoing what the
		// constructor set.
		main.GameCanvas.popupScreen = null;
		main.GameCanvas.overlayScreen = null;
		WorldScreen.pendingDialogId = -1;
	}

	private InputField nameField;
	private InputField passwordField;
	private int boxX;
	private int boxY;
	private int boxWidth;
	private int boxHeight;
}
