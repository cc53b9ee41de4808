package unnamed;

import main.GameCanvas;

/**
 * A popup with a close button below its content. focusIndex 1 means the button has the focus.
 */
public class BaseDialog extends Popup {
	public static final byte TYPE_RESULT = RESULT_STYLE;

	public byte dialogType;
	public MenuCommand closeBtn;
	public int focusIndex;

	/**
	 * Fire activates the close button while it has the focus, and so does a tap on it; then the
	 * soft keys are handled.
	 */
	public void update() {
		if (closeBtn != null) {
			if (focusIndex == 1 && GameCanvas.keyPressedNow[5]) {
				GameCanvas.keyPressedNow[5] = false;
				closeBtn.activate();
			} else if (GameCanvas.pointerReleasedNow[0] && GameCanvas.isPointerInRect(closeBtn.x - buttonWidth() / 2, closeBtn.y - buttonHeight / 2, buttonWidth(), buttonHeight)) {
				GameCanvas.pointerReleasedNow[0] = false;
				closeBtn.activate();
			}
		}
		super.update();
	}

	private int buttonWidth() {
		return Fonts.boldFont.stringWidth(closeBtn.label) + 20;
	}

	/**
	 * Draws the close button centred on its x, y, lit while focused.
	 */
	public void paint(ScaledGraphics g) {
		if (closeBtn != null) {
			int w = buttonWidth();
			UiAssets.drawButton(g, closeBtn.x - w / 2, closeBtn.y - buttonHeight / 2, w, buttonHeight, 0, (byte) (focusIndex == 1 ? 1 : 0));
			Fonts.boldFont.drawString(g, closeBtn.label, closeBtn.x, closeBtn.y - Fonts.boldFont.getHeight() / 2, 2);
		}
		super.paint(g);
	}
}
