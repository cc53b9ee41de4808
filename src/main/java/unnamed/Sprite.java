package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameCanvas;

/**
 * Base of every screen layer. GameCanvas calls update() on the topmost layer only, tick() on every
 * layer each frame, onKey(int) with raw key codes, render(g) for layers drawn over the current
 * screen and renderScene(g) for the current screen. The base handles the three soft-key commands.
 */
public class Sprite {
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

	public MenuCommand leftStage;
	public MenuCommand centerStage;
	public MenuCommand rightStage;

	/**
	 * Input for the topmost layer: the left soft key, fire and the right soft key activate their
	 * commands, and with on-screen soft keys a tap on a label does the same. A key whose slot is
	 * empty is left for the layers below.
	 */
	public void update() {
		if (GameCanvas.keyPressedNow[12] && leftStage != null) {
			GameCanvas.keyPressedNow[12] = false;
			fire(leftStage);
		}
		if (GameCanvas.keyPressedNow[5] && centerStage != null) {
			GameCanvas.keyPressedNow[5] = false;
			fire(centerStage);
		}
		if (GameCanvas.keyPressedNow[13] && rightStage != null) {
			GameCanvas.keyPressedNow[13] = false;
			fire(rightStage);
		}
		if (SoftKeys.enabled && GameCanvas.pointerSupported && GameCanvas.pointerReleasedNow[0]) {
			int top = GameCanvas.screenHeight - buttonHeight;
			int third = GameCanvas.screenWidth / 3;
			if (leftStage != null && GameCanvas.isPointerInRect(0, top, third, buttonHeight)) {
				GameCanvas.pointerReleasedNow[0] = false;
				fire(leftStage);
			} else if (rightStage != null && GameCanvas.isPointerInRect(GameCanvas.screenWidth - third, top, third, buttonHeight)) {
				GameCanvas.pointerReleasedNow[0] = false;
				fire(rightStage);
			}
		}
	}

	private static void fire(MenuCommand stage) {
		if (stage != null && stage.state != 2) {
			stage.activate();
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
		drawLabel(g, leftStage, 3, y, 0);
		drawLabel(g, centerStage, GameCanvas.screenWidth / 2, y, 2);
		drawLabel(g, rightStage, GameCanvas.screenWidth - 3, y, 1);
		g.translate(offsetX, offsetY);
	}

	private static void drawLabel(ScaledGraphics g, MenuCommand stage, int x, int y, int align) {
		if (stage == null || stage.label == null) {
			return;
		}
		BitmapFont font = stage.state == 2 ? Fonts.smallFont : Fonts.boldFont;
		font.drawString(g, stage.label, x, y, align);
	}

	public void renderScene(ScaledGraphics g) {
	}
}
