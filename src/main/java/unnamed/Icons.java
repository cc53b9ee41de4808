package unnamed;

import javax.microedition.lcdui.Image;

import main.GameCanvas;

/**
 * Small reward icons shown next to the values of the end-of-match dialog. Each array holds two
 * 16x16 icons; they load the first time the class is used.
 */
public final class Icons {
	/**
	 * [0] gold, [1] the second currency.
	 */
	public static Image[] currencyIcons = new Image[2];
	/**
	 * [0] and [1]: the two reward kinds.
	 */
	public static Image[] rewardIcons = new Image[2];

	static {
		for (int i = 0; i < 2; i++) {
			currencyIcons[i] = GameCanvas.loadImage("/game/currency" + i + ".png");
			rewardIcons[i] = GameCanvas.loadImage("/game/reward" + i + ".png");
		}
	}
}
