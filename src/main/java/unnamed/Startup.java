package unnamed;

/**
 * One-time setup run from GameCanvas's constructor once the texts are assigned: the fonts, the
 * layout metrics that follow from them and the shared interface images.
 */
public final class Startup {
	public static void loadAssets() {
		Fonts.create();
		Layer.lineHeight = Fonts.regular.getHeight();
		Layer.buttonHeight = Fonts.boldFont.getHeight() + 8;
		UiAssets.lineSpacing = Fonts.bodyFont.getHeight();
		UiAssets.loadImages();
		CheckBoxImages.loadImages();
		UiPainter.reset();
	}
}
