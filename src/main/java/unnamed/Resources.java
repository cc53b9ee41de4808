package unnamed;

import javax.microedition.lcdui.Image;

import main.GameCanvas;

/**
 * Images shared by the battle objects: shadows, target markers, the floating icon sheets and the
 * small effect strips. They are loaded when the class is first used; the aiming arrow only on
 * demand.
 */
public final class Resources {
	/** [size][kind]: kind 0 normal, 1 light (flying), 2 large. */
	public static Image[][] shadowImages;
	/** Arrow over a selected object (HCENTER | BOTTOM). */
	public static Image targetMarker;
	/** Ring under a selected mob: two 35x37 rows. */
	public static Image markerImage;
	/** 32x32 icons stacked vertically, for floating texts of kind 4 and 11. */
	public static Image iconSheet;
	public static Image iconSheetAlt;
	public static Image arrowImage;
	/** Vertical three-frame explosion strips. */
	public static Image[] burstImages;
	public static Image dizzyImage;
	/** Walking dust: four 34x20 rows. */
	public static Image dustStrip;
	/** Vertical five-frame teleport strip. */
	public static Image teleportImage;
	public static Image newMessageIcon;

	static {
		loadImages();
	}

	public static void loadImages() {
		shadowImages = new Image[1][3];
		for (int i = 0; i < 3; i++) {
			shadowImages[0][i] = GameCanvas.loadImage("/game/shadow" + i + ".png");
		}
		targetMarker = GameCanvas.loadImage("/game/target.png");
		markerImage = GameCanvas.loadImage("/game/marker.png");
		iconSheet = GameCanvas.loadImage("/game/icons.png");
		iconSheetAlt = GameCanvas.loadImage("/game/icons2.png");
		burstImages = new Image[2];
		for (int i = 0; i < 2; i++) {
			burstImages[i] = GameCanvas.loadImage("/eff/burst" + i + ".png");
		}
		dizzyImage = GameCanvas.loadImage("/eff/dizzy.png");
		dustStrip = GameCanvas.loadImage("/game/dust.png");
		teleportImage = GameCanvas.loadImage("/eff/teleport.png");
		newMessageIcon = GameCanvas.loadImage("/game/newmsg.png");
	}

	/**
	 * Loads the aiming arrow once.
	 */
	public static void loadArrowImage() {
		if (arrowImage == null) {
			arrowImage = GameCanvas.loadImage("/game/aim.png");
		}
	}

	/**
	 * Explosion debris at (x, y): the small burst, plus the large one when big is non-zero, in
	 * front of the objects. dy lifts the second burst.
	 */
	public static void spawnDebris(int x, int y, int big, int dy) {
		WorldScreen.effectsFront.addElement(new SpriteEffect(x, y, burstImages[0], 3, -1, 1, 0));
		if (big != 0) {
			WorldScreen.effectsFront.addElement(new SpriteEffect(x, y - dy, burstImages[1], 3, -1, 1, 0));
		}
	}
}
