package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import main.GameCanvas;

/**
 * Effect animations by id. Animation n is the image /anim/n.png, a horizontal strip of square
 * frames (frame size = image height).
 */
public final class AnimationCache {
	private static Hashtable animations = new Hashtable();

	public static SpriteSheet get(int id) {
		Integer key = new Integer(id);
		SpriteSheet sheet = (SpriteSheet) animations.get(key);
		if (sheet == null) {
			sheet = new SpriteSheet();
			sheet.templateId = (short) id;
			Image image = GameCanvas.loadImageQuiet("/anim/" + id + ".png");
			if (image != null) {
				int size = ScaledGraphics.getImageHeight(image);
				int count = ScaledGraphics.getImageWidth(image) / size;
				sheet.frames = new FrameRect[count];
				for (int i = 0; i < count; i++) {
					sheet.frames[i] = new FrameRect(i * size, 0, size, size);
				}
				sheet.width = (short) size;
				sheet.height = (short) size;
				sheet.image = image;
				sheet.loaded = true;
			}
			animations.put(key, sheet);
		}
		return sheet;
	}
}
