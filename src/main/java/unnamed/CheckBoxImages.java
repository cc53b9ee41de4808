package unnamed;

import javax.microedition.lcdui.Image;

import main.GameCanvas;

/**
 * Check box images: [0] the empty box, [1] the tick drawn over it.
 */
public final class CheckBoxImages {
	public static Image[] checkImages;

	public static void loadImages() {
		if (checkImages == null) {
			checkImages = new Image[2];
			checkImages[0] = GameCanvas.loadImage("/img/check0.png");
			checkImages[1] = GameCanvas.loadImage("/img/check1.png");
		}
	}
}
