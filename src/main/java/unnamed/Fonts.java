/*
 * Holds the game's shared text styles and the suffixes printed after numbers as static fields, and
 * every one of them is null until create() has run. create() fills them in a single pass. Each
 * font is built from a device font style, a size and an RGB text color. The suffix strings are
 * chosen in one step from the English or the other language's text, based on GameCanvas.language.
 */
package unnamed;

import javax.microedition.lcdui.Font;

import main.GameCanvas;

/**
 * The text styles of the game and the unit suffixes printed after numbers. create() runs from
 * Startup.loadAssets, after the texts are assigned and before the first paint.
 */
public final class Fonts {
	public static BitmapFont regular;
	public static BitmapFont boldFont;
	public static BitmapFont titleFont;
	public static BitmapFont smallFont;
	public static BitmapFont nameFont;
	public static BitmapFont bodyFont;
	public static BitmapFont detailFont;
	public static BitmapFont captionFont;
	public static BitmapFont metricsFont;
	public static BitmapFont textFont;
	public static BitmapFont itemFont;
	public static BitmapFont highlightFont;
	public static BitmapFont tinyFont;
	public static BitmapFont expFont;
	public static BitmapFont bonusFont;
	public static BitmapFont criticalFont;
	public static BitmapFont damageFont;
	public static BitmapFont healFont;
	public static BitmapFont popup;
	public static BitmapFont chatFont;
	public static BitmapFont labelFont;
	public static BitmapFont messageFont;
	public static BitmapFont hintFont;
	public static BitmapFont iconFont;
	public static BitmapFont largeFont;

	public static String unitText;
	public static String pointsSuffix;
	public static String suffixGold;
	public static String suffixLevel;
	public static String suffixGems;
	public static String suffixTickets;
	/**
	 * Unit after each of the 29 stat values (Texts.gunStatNames order).
	 */
	public static String[] unitSuffix;

	/**
	 * These are 24-bit RGB values shared by several fonts; the other colors are written inline.
	 */
	private static final int WHITE = 0xFFFFFF;
	private static final int YELLOW = 0xFFD800;

	public static void create() {
		// Several fonts share identical settings, such as regular, bodyFont and textFont, yet each
		// is a separate object, so they can be changed one at a time.
		regular = new BitmapFont(Font.STYLE_PLAIN, Font.SIZE_SMALL, WHITE);
		boldFont = new BitmapFont(Font.STYLE_BOLD, Font.SIZE_SMALL, WHITE);
		titleFont = new BitmapFont(Font.STYLE_BOLD, Font.SIZE_MEDIUM, YELLOW);
		smallFont = new BitmapFont(Font.STYLE_PLAIN, Font.SIZE_SMALL, 0xD0D0D0);
		nameFont = new BitmapFont(Font.STYLE_BOLD, Font.SIZE_SMALL, 0xFFFFA0);
		bodyFont = new BitmapFont(Font.STYLE_PLAIN, Font.SIZE_SMALL, WHITE);
		detailFont = new BitmapFont(Font.STYLE_PLAIN, Font.SIZE_SMALL, 0xC0E0FF);
		captionFont = new BitmapFont(Font.STYLE_BOLD, Font.SIZE_SMALL, YELLOW);
		metricsFont = new BitmapFont(Font.STYLE_PLAIN, Font.SIZE_SMALL, 0xA0FFA0);
		textFont = new BitmapFont(Font.STYLE_PLAIN, Font.SIZE_SMALL, WHITE);
		itemFont = new BitmapFont(Font.STYLE_PLAIN, Font.SIZE_SMALL, WHITE);
		highlightFont = new BitmapFont(Font.STYLE_BOLD, Font.SIZE_SMALL, YELLOW);
		tinyFont = new BitmapFont(Font.STYLE_PLAIN, Font.SIZE_SMALL, WHITE);
		expFont = new BitmapFont(Font.STYLE_BOLD, Font.SIZE_SMALL, 0x80FFFF);
		bonusFont = new BitmapFont(Font.STYLE_BOLD, Font.SIZE_SMALL, YELLOW);
		criticalFont = new BitmapFont(Font.STYLE_BOLD, Font.SIZE_MEDIUM, 0xFF8000);
		damageFont = new BitmapFont(Font.STYLE_BOLD, Font.SIZE_SMALL, 0xFF3030);
		healFont = new BitmapFont(Font.STYLE_BOLD, Font.SIZE_SMALL, 0x30FF30);
		popup = new BitmapFont(Font.STYLE_PLAIN, Font.SIZE_SMALL, WHITE);
		chatFont = new BitmapFont(Font.STYLE_PLAIN, Font.SIZE_SMALL, WHITE);
		labelFont = new BitmapFont(Font.STYLE_PLAIN, Font.SIZE_SMALL, WHITE);
		messageFont = new BitmapFont(Font.STYLE_PLAIN, Font.SIZE_SMALL, WHITE);
		// hintFont is the only italic style, and largeFont below is the only one at SIZE_LARGE.
		hintFont = new BitmapFont(Font.STYLE_ITALIC, Font.SIZE_SMALL, 0xC0C0C0);
		iconFont = new BitmapFont(Font.STYLE_BOLD, Font.SIZE_SMALL, WHITE);
		largeFont = new BitmapFont(Font.STYLE_BOLD, Font.SIZE_LARGE, WHITE);

		// Any language value other than languageEnglish gets the non-English suffixes, so a newly
		// added language falls into that branch until it is handled here.
		boolean english = GameCanvas.language == GameCanvas.languageEnglish;
		// unitText and suffixGold are assigned the same text in both languages.
		unitText = english ? " gold" : " vàng";
		pointsSuffix = english ? " pts" : " điểm";
		suffixGold = english ? " gold" : " vàng";
		suffixLevel = english ? " Lv" : " cấp";
		suffixGems = english ? " gems" : " ngọc";
		suffixTickets = english ? " tickets" : " vé";
		// Each entry is set to an empty string rather than left null, so appending a unit adds
		// nothing instead of the text null.
		unitSuffix = new String[29];
		for (int i = 0; i < unitSuffix.length; i++) {
			unitSuffix[i] = "";
		}
	}
}
