package unnamed;

import main.GameCanvas;

/**
 * A text-entry box drawn over everything (chat and the like). While visible GameCanvas passes it
 * the keys, which edit its field. The left button deletes a character, or closes the box when the
 * text is empty; the right button or fire confirms and hands the text to the listener.
 */
public final class InputDialog implements CommandListener {
	private static final int LEFT = 1;
	private static final int RIGHT = 2;
	private static InputDialog instance;

	public boolean visible;
	public InputField input = new InputField();
	public MenuCommand leftButton = new MenuCommand(Texts.close, this, LEFT);
	private MenuCommand rightButton = new MenuCommand(Texts.ok, this, RIGHT);
	private TextInputListener listener;

	public static InputDialog getInstance() {
		if (instance == null) {
			instance = new InputDialog();
		}
		return instance;
	}

	/**
	 * Shows the box with the given text; mode is the field's input mode (0 text, 2 password,
	 * 3 name).
	 */
	public void open(TextInputListener listener, String initialText, int mode) {
		this.listener = listener;
		input.setText(initialText);
		input.setMode(mode);
		input.focused = true;
		input.touchInput = GameCanvas.pointerSupported;
		leftButton.label = input.getText().equals("") ? Texts.close : Texts.delete;
		rightButton.label = Texts.ok;
		layout();
		visible = true;
	}

	private void layout() {
		input.setWidth(GameCanvas.screenWidth - 40);
		input.height = Layer.lineHeight + 2;
		input.x = 20;
		input.y = GameCanvas.screenHeight / 2 - input.height / 2;
	}

	public void onCommand(int id) {
		if (id == LEFT) {
			if (input.getText().equals("")) {
				visible = false;
			} else {
				input.clearCommand.activate();
			}
		} else if (id == RIGHT) {
			visible = false;
			if (listener != null) {
				listener.onChat(input.getText());
			}
			input.setText("");
		}
		leftButton.label = input.getText().equals("") ? Texts.close : Texts.delete;
	}

	public void update() {
		if (GameCanvas.keyPressedNow[12]) {
			GameCanvas.keyPressedNow[12] = false;
			leftButton.activate();
		} else if (GameCanvas.keyPressedNow[13] || GameCanvas.keyPressedNow[5]) {
			GameCanvas.keyPressedNow[13] = false;
			GameCanvas.keyPressedNow[5] = false;
			rightButton.activate();
		} else if (GameCanvas.pointerReleasedNow[0]) {
			int top = GameCanvas.screenHeight - Layer.buttonHeight;
			if (GameCanvas.isPointerInRect(0, top, GameCanvas.screenWidth / 3, Layer.buttonHeight)) {
				GameCanvas.pointerReleasedNow[0] = false;
				leftButton.activate();
			} else if (GameCanvas.isPointerInRect(GameCanvas.screenWidth * 2 / 3, top, GameCanvas.screenWidth / 3, Layer.buttonHeight)) {
				GameCanvas.pointerReleasedNow[0] = false;
				rightButton.activate();
			}
		}
	}

	public void tick() {
		input.update();
	}

	/**
	 * Dims the screen, then draws the box with the field and the two buttons at the bottom.
	 */
	public void render(ScaledGraphics g) {
		GameCanvas.centerCamera(g);
		int boxHeight = input.height + Fonts.smallFont.getHeight() + 20;
		BoxPainter.drawBox(10, input.y - boxHeight + input.height + 8, GameCanvas.screenWidth - 20, boxHeight, g);
		input.paint(g);
		int y = GameCanvas.screenHeight - Layer.buttonHeight;
		int w = GameCanvas.screenWidth / 3;
		UiAssets.drawButton(g, 0, y, w, Layer.buttonHeight, 0, (byte) 0);
		UiAssets.drawButton(g, GameCanvas.screenWidth - w, y, w, Layer.buttonHeight, 0, (byte) 0);
		int textY = y + (Layer.buttonHeight - Fonts.boldFont.getHeight()) / 2;
		Fonts.boldFont.drawString(g, leftButton.label, w / 2, textY, 2);
		Fonts.boldFont.drawString(g, rightButton.label, GameCanvas.screenWidth - w / 2, textY, 2);
	}
}
