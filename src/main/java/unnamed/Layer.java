package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameCanvas;

/**
 * Base of every screen layer. GameCanvas calls update() on the topmost layer only, tick() on every
 * layer each frame, onKey(int) with raw key codes, render(g) for layers drawn over the current
 * screen and renderScene(g) for the current screen. The base handles the three soft-key commands.
 */
public class Layer {
	/**
	 * Height of the title bar at the top of a screen.
	 */
	public static int headerHeight = 30;
	/**
	 * Height of one text line; input fields are two pixels taller.
	 */
	public static int lineHeight = 12;
	public static int buttonHeight = 20;
	/**
	 * Toasts slide down to bottomMargin + 7.
	 */
	public static int bottomMargin = 20;
	/**
	 * Anchor for small screens (17 = HCENTER | TOP at 160 px or less).
	 */
	public static int anchorFlags = Graphics.TOP | Graphics.LEFT;

	public MenuCommand leftCommand;
	public MenuCommand centerCommand;
	public MenuCommand rightCommand;

	/**
	 * Input for the topmost layer: the left soft key, fire and the right soft key activate their
	 * commands, and with on-screen soft keys a tap on a label does the same. A key whose slot is
	 * empty is left for the layers below.
	 */
	public void update() {
		if (GameCanvas.keyPressedNow[12] && leftCommand != null) {
			GameCanvas.keyPressedNow[12] = false;
			fire(leftCommand);
		}
		if (GameCanvas.keyPressedNow[5] && centerCommand != null) {
			GameCanvas.keyPressedNow[5] = false;
			fire(centerCommand);
		}
		if (GameCanvas.keyPressedNow[13] && rightCommand != null) {
			GameCanvas.keyPressedNow[13] = false;
			fire(rightCommand);
		}
		if (SoftKeys.enabled && GameCanvas.pointerSupported && GameCanvas.pointerReleasedNow[0]) {
			int top = GameCanvas.screenHeight - buttonHeight;
			int third = GameCanvas.screenWidth / 3;
			if (leftCommand != null && GameCanvas.isPointerInRect(0, top, third, buttonHeight)) {
				GameCanvas.pointerReleasedNow[0] = false;
				fire(leftCommand);
			} else if (rightCommand != null && GameCanvas.isPointerInRect(GameCanvas.screenWidth - third, top, third, buttonHeight)) {
				GameCanvas.pointerReleasedNow[0] = false;
				fire(rightCommand);
			}
		}
	}

	private static void fire(MenuCommand command) {
		if (command != null && command.state != 2) {
			command.activate();
		}
	}

	public void tick() {
	}

	public void onKey(int keyCode) {
	}

	/**
	 * Draws the soft-key labels at the bottom corners and the centre, dim when disabled.
	 */
	public void render(ScaledGraphics g) {
		if (!SoftKeys.enabled || Fonts.regular == null) {
			return;
		}
		int offsetX = g.getOffsetX();
		int offsetY = g.getOffsetY();
		GameCanvas.centerCamera(g);
		int y = GameCanvas.screenHeight - Fonts.regular.getHeight() - 2;
		drawLabel(g, leftCommand, 3, y, 0);
		drawLabel(g, centerCommand, GameCanvas.screenWidth / 2, y, 2);
		drawLabel(g, rightCommand, GameCanvas.screenWidth - 3, y, 1);
		g.translate(offsetX, offsetY);
	}

	private static void drawLabel(ScaledGraphics g, MenuCommand command, int x, int y, int align) {
		if (command == null || command.label == null) {
			return;
		}
		BitmapFont font = command.state == 2 ? Fonts.smallFont : Fonts.boldFont;
		font.drawString(g, command.label, x, y, align);
	}

	public void renderScene(ScaledGraphics g) {
	}
}
