package unnamed;

/**
 * A layer drawn over the screens as GameCanvas.popupScreen. Subclasses draw in paint(g); the base
 * paint draws the soft keys.
 */
public class Popup extends GameScene {
	public static final byte INPUT_STYLE = 1;
	public static final byte RESULT_STYLE = 2;

	public byte style;

	public void paint(ScaledGraphics g) {
		super.render(g);
	}

	public void render(ScaledGraphics g) {
		paint(g);
	}
}
