package unnamed;

import main.GameCanvas;

/**
 * A full screen shown as GameCanvas's dialog layer (or entered as the current screen). Subclasses
 * draw in paint(g); the base paint draws the soft keys.
 */
public class BaseScreen extends GameScene {
	/**
	 * Makes this screen the dialog layer.
	 */
	public void show() {
		GameCanvas.dialogScreen = this;
	}

	public void paint(ScaledGraphics g) {
		super.render(g);
	}

	public void render(ScaledGraphics g) {
		paint(g);
	}

	public void renderScene(ScaledGraphics g) {
		paint(g);
	}
}
