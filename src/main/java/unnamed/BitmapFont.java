package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text style: a MIDP font and a colour. Strings may hold '\n', which starts a new line.
 */
public final class BitmapFont {
	private final Font font;
	private final int color;

	public BitmapFont(int style, int size, int color) {
		this.font = Font.getFont(Font.FACE_SYSTEM, style, size);
		this.color = color;
	}

	/**
	 * Draws the text with its top at y; align 0 puts x at the left edge, 1 at the right edge and 2
	 * at the centre of each line.
	 */
	public void drawString(ScaledGraphics g, String text, int x, int y, int align) {
		if (text == null) {
			return;
		}
		int anchor = align == 1 ? Graphics.RIGHT : align == 2 ? Graphics.HCENTER : Graphics.LEFT;
		g.graphics.setFont(font);
		g.graphics.setColor(color);
		int start = 0;
		int line = 0;
		while (true) {
			int end = text.indexOf('\n', start);
			String part = end < 0 ? text.substring(start) : text.substring(start, end);
			g.graphics.drawString(part, x * ScaledGraphics.scale, (y + line * getHeight()) * ScaledGraphics.scale, anchor | Graphics.TOP);
			if (end < 0) {
				break;
			}
			start = end + 1;
			line++;
		}
	}

	public int getHeight() {
		return font.getHeight() / ScaledGraphics.scale;
	}

	/**
	 * Width of the widest line.
	 */
	public int stringWidth(String text) {
		int widest = 0;
		int start = 0;
		while (true) {
			int end = text.indexOf('\n', start);
			String part = end < 0 ? text.substring(start) : text.substring(start, end);
			widest = Math.max(widest, font.stringWidth(part) / ScaledGraphics.scale);
			if (end < 0) {
				return widest;
			}
			start = end + 1;
		}
	}

	/**
	 * Splits the text into lines no wider than width, breaking at '\n' and between words; a word
	 * wider than the line is broken between characters.
	 */
	public String[] wrap(String text, int width) {
		Vector lines = new Vector();
		if (text == null) {
			text = "";
		}
		int start = 0;
		while (true) {
			int end = text.indexOf('\n', start);
			wrapLine(end < 0 ? text.substring(start) : text.substring(start, end), width, lines);
			if (end < 0) {
				break;
			}
			start = end + 1;
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	private void wrapLine(String text, int width, Vector lines) {
		String line = "";
		int i = 0;
		while (i < text.length()) {
			int next = text.indexOf(' ', i);
			String word = next < 0 ? text.substring(i) : text.substring(i, next + 1);
			i = next < 0 ? text.length() : next + 1;
			if (line.length() > 0 && stringWidth((line + word).trim()) > width) {
				lines.addElement(line.trim());
				line = "";
			}
			while (stringWidth(word.trim()) > width && word.length() > 1) {
				int cut = word.length() - 1;
				while (cut > 1 && stringWidth(word.substring(0, cut)) > width) {
					cut--;
				}
				lines.addElement(word.substring(0, cut));
				word = word.substring(cut);
			}
			line += word;
		}
		lines.addElement(line.trim());
	}
}
