package unnamed;

import javax.microedition.lcdui.Image;

import main.GameCanvas;

/**
 * Shop images that only ShopScreen draws: the mark for a look the player does not own (mode 100)
 * and the fill of the stat bars. Loaded when the class is first used.
 */
final class Images {
	public static Image emptyIcon = GameCanvas.loadImageQuiet("/shop/empty.png");
	public static Image barFill = GameCanvas.loadImageQuiet("/game/manaPer0.png");
}
