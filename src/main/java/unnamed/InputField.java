package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import main.GameCanvas;
import main.GameMidlet;

/**
 * A one-line text field drawn by the game. Typed characters are appended, backspace and the
 * clear key delete the last one. With touchInput set, a tap on the field opens the phone's own
 * text box, whose OK copies the text back and runs closeAction.
 */
public class InputField implements CommandListener, javax.microedition.lcdui.CommandListener {
	private static final int CLEAR = 1;
	private static final int OK = 2;

	public int x;
	public int y;
	public int width;
	public int height;
	public String label = "";
	public String text = "";
	public boolean focused;
	public boolean enabled = true;
	public boolean touchInput;
	/**
	 * Deletes the last character.
	 */
	public MenuCommand clearCommand;
	/**
	 * Confirms the text: runs closeAction.
	 */
	public MenuCommand okCommand;
	public ActionHandler closeAction;
	/**
	 * 0 text, 2 password (drawn as '*'), 3 name (letters and digits only).
	 */
	private int mode;
	private int maxLength = 100;
	private int caretTimer;
	private TextBox textBox;

	public InputField() {
		clearCommand = new MenuCommand(Texts.delete, this, CLEAR);
		okCommand = new MenuCommand(Texts.ok, this, OK);
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
	}

	public void onCommand(int id) {
		if (id == CLEAR) {
			if (text.length() > 0) {
				text = text.substring(0, text.length() - 1);
			}
		} else if (id == OK && closeAction != null) {
			closeAction.execute();
		}
	}

	/**
	 * Blinks the caret; with touch input a tap on the field opens the text box.
	 */
	public void update() {
		caretTimer++;
		if (touchInput && enabled && GameCanvas.pointerReleasedNow[0] && GameCanvas.isPointerInRect(x, y, width, height)) {
			GameCanvas.pointerReleasedNow[0] = false;
			openTextBox();
		}
	}

	private void openTextBox() {
		textBox = new TextBox(label == null ? "" : label, text, maxLength, mode == 2 ? TextField.PASSWORD : TextField.ANY);
		textBox.addCommand(new Command(Texts.ok, Command.OK, 1));
		textBox.addCommand(new Command(Texts.cancel, Command.CANCEL, 2));
		textBox.setCommandListener(this);
		Display.getDisplay(GameMidlet.instance).setCurrent(textBox);
	}

	/**
	 * The text box's OK copies the text back and runs closeAction; both commands return to the
	 * game.
	 */
	public void commandAction(Command command, Displayable displayable) {
		Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
		if (command.getCommandType() == Command.OK) {
			setText(textBox.getString());
			if (closeAction != null) {
				closeAction.execute();
			}
		}
		textBox = null;
	}

	/**
	 * Key codes from the canvas: printable characters are appended, 8 (backspace) and -8 (clear)
	 * delete.
	 */
	public void handleKey(int keyCode) {
		if (!enabled) {
			return;
		}
		if (keyCode == 8 || keyCode == -8) {
			onCommand(CLEAR);
			return;
		}
		if (keyCode < 32 || keyCode == 127 || text.length() >= maxLength) {
			return;
		}
		char c = (char) keyCode;
		if (mode == 3 && !(Character.isDigit(c) || Character.isLowerCase(c) || Character.isUpperCase(c))) {
			return;
		}
		text += c;
	}

	/**
	 * The label above the field, the field's box and its text, with a blinking caret while
	 * focused.
	 */
	public void paint(ScaledGraphics g) {
		if (label != null && label.length() > 0) {
			Fonts.smallFont.drawString(g, label, x, y - Fonts.smallFont.getHeight() - 1, 0);
		}
		g.setColor(focused ? 0x0A1420 : 0x202020);
		g.fillRect(x, y, width, height);
		g.setColor(focused ? 0xA0C8F0 : 0x606060);
		g.drawFrame(x, y, width - 1, height - 1, false);
		String shown = text;
		if (mode == 2) {
			shown = "";
			for (int i = 0; i < text.length(); i++) {
				shown += "*";
			}
		}
		// keep the end of a long text visible
		while (shown.length() > 0 && Fonts.regular.stringWidth(shown) > width - 6) {
			shown = shown.substring(1);
		}
		int textY = y + (height - Fonts.regular.getHeight()) / 2;
		Fonts.textFont.drawString(g, shown, x + 3, textY, 0);
		if (focused && caretTimer / 5 % 2 == 0) {
			g.setColor(0xFFFFFF);
			g.fillRect(x + 3 + Fonts.regular.stringWidth(shown), y + 2, 1, height - 4);
		}
	}
}
