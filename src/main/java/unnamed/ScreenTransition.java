package unnamed;

import main.GameCanvas;

/**
 * A screen transition: two black bars close from the top and bottom, then open again. While
 * barHeight is at least half the screen height plus one the layers under it are not drawn.
 */
public class ScreenTransition extends GameScene {
	public int barHeight;
	private boolean closing = true;

	public void update() {
		int half = GameCanvas.screenHeight / 2 + 1;
		if (closing) {
			barHeight += 20;
			if (barHeight >= half) {
				barHeight = half;
				closing = false;
			}
		} else {
			barHeight -= 20;
			if (barHeight <= 0) {
				GameCanvas.transitionScreen = null;
			}
		}
	}

	public void render(ScaledGraphics g) {
		g.setColor(0);
		g.fillRect(0, 0, GameCanvas.screenWidth, barHeight);
		g.fillRect(0, GameCanvas.screenHeight - barHeight, GameCanvas.screenWidth, barHeight);
	}
}
