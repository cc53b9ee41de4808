/*
 * Wraps an LCDUI Graphics so that callers draw in unscaled units: each draw, clip and translate
 * call multiplies its coordinates and sizes by the static scale before passing them to the wrapped
 * Graphics, and the offset and image-size getters divide by it to convert back. The graphics field
 * must be set before any drawing call, and scale applies to every instance at once.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScaledGraphics
{
	public Graphics graphics;
	/**
	 * With the default of 1, coordinates pass through unchanged; with 2, a call at (10, 5) lands
	 * on pixel (20, 10), and the getters below turn pixel values back by integer division.
	 */
	public static int scale = 1;
	/**
	 * Drawing mode: 1 draws the aim arrow with lines, 0 with its image.
	 */
	public static int mode;
	
	public final void drawImage(Image image, int x, int y, int anchor)
	{
		int tx = x * scale;
		int ty = y * scale;
		graphics.drawImage(image, tx, ty, anchor);
	}
	
	public final void drawLine(int x1, int y1, int x2, int y2)
	{
		int tx1 = x1 * scale;
		int ty1 = y1 * scale;
		
		int tx2 = x2 * scale;
		int ty2 = y2 * scale;
		
		graphics.drawLine(tx1, ty1, tx2, ty2);
	}
	
	/**
	 * Builds the outline from four one-unit fillRect strips; the bottom strip is width + 1 long so
	 * it reaches the corner at (x + width, y + height), e.g. x=0, y=0, width=10, height=5 gives
	 * columns at x 0 and 10 and a bottom row from 0 to 10 at y 5.
	 */
	public final void drawFrame(int x, int y, int width, int height, boolean flag)
	{
		fillRect(x, y, 1, height);
		fillRect(x + width, y, 1, height);
		fillRect(x, y, width, 1);
		fillRect(x, y + height, width + 1, 1);
	}
	
	/**
	 * The source rectangle is scaled as well, so source coordinates are given in the same unscaled
	 * units as the destination.
	 */
	public final void drawRegion(Image image, int x_src, int y_src, int w_source, int h_source, int trans, int x_dest, int y_dest, int anchor_g)
	{
		int tx = x_dest * scale;
		int ty = y_dest * scale;
		int x = x_src * scale;
		int y = y_src * scale;
		int w = w_source * scale;
		int h = h_source * scale;
		graphics.drawRegion(image, x, y, w, h, trans, tx, ty, anchor_g);
	}
	
	/**
	 * Same scaling as drawRegion, with the transform passed through unchanged.
	 */
	public final void drawSprite(Image image, int x_src, int y_src, int w_source, int h_source, int transform, int x_dest, int y_dest, int anchor)
	{
		int tx = x_dest * scale;
		int ty = y_dest * scale;
		int x = x_src * scale;
		int y = y_src * scale;
		int w = w_source * scale;
		int h = h_source * scale;
		graphics.drawRegion(image, x, y, w, h, transform, tx, ty, anchor);
	}
	
	public final void fillRect(int x, int y, int width, int height)
	{
		int tx = x * scale;
		int ty = y * scale;
		int tw = width * scale;
		int th = height * scale;
		graphics.fillRect(tx, ty, tw, th);
	}
	
	/**
	 * Integer division rounds toward zero: with scale 2 and a translation of 7 pixels this returns
	 * 3.
	 */
	public final int getOffsetX()
	{
		return graphics.getTranslateX() / scale;
	}
	
	public final int getOffsetY()
	{
		return graphics.getTranslateY() / scale;
	}
	
	public final void setClip(int x, int y, int width, int height)
	{
		int tx = x * scale;
		int ty = y * scale;
		int tw = width * scale;
		int th = height * scale;
		graphics.setClip(tx, ty, tw, th);
	}
	
	public final void setColor(int color)
	{
		graphics.setColor(color);
	}
	
	public final void translate(int x, int y)
	{
		int tx = x * scale;
		int ty = y * scale;
		graphics.translate(tx, ty);
	}
	
	/**
	 * Gives the image size in unscaled units, e.g. a 64-pixel-wide image at scale 2 reports 32.
	 */
	public static int getImageWidth(Image image)
	{
		return image.getWidth() / scale;
	}
	
	public static int getImageHeight(Image image)
	{
		return image.getHeight() / scale;
	}
	
	public static int getScaledWidth(Image image)
	{
		return image.getWidth() / scale;
	}
	
	public static int getScaledHeight(Image image)
	{
		return image.getHeight() / scale;
	}
	
	/**
	 * Nothing is drawn when Geometry.rotateImage returns null.
	 */
	public final void drawImageVariant(Image image, int x, int y, int variant, int anchor)
	{
		// Only the position is scaled; the rotated image is drawn at its own pixel size.
		int tx = x * scale;
		int ty = y * scale;
		Image img = Geometry.rotateImage(image, variant, false);
		if (img != null)
			graphics.drawImage(img, tx, ty, anchor);
	}
	
	/**
	 * Draws at the scaled position with anchor 0, so variant and flag do not change the output.
	 */
	public final void drawImageAt(Image image, int x, int y, int variant, boolean flag)
	{
		drawImage(image, x, y, 0);
	}
}
