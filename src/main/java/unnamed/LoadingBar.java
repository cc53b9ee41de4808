package unnamed;

import main.GameCanvas;

/**
 * A screen transition: two black bars close from the top and bottom, then open again. While
 * barWidth is at least half the screen height plus one the layers under it are not drawn.
 */
public class LoadingBar extends GameScene {
	public int barWidth;
	private boolean closing = true;

	public void update() {
		int half = GameCanvas.screenHeight / 2 + 1;
		if (closing) {
			barWidth += 20;
			if (barWidth >= half) {
				barWidth = half;
				closing = false;
			}
		} else {
			barWidth -= 20;
			if (barWidth <= 0) {
				GameCanvas.transitionScreen = null;
			}
		}
	}

	public void render(ScaledGraphics g) {
		g.setColor(0);
		g.fillRect(0, 0, GameCanvas.screenWidth, barWidth);
		g.fillRect(0, GameCanvas.screenHeight - barWidth, GameCanvas.screenWidth, barWidth);
	}
}
