package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Image with frame rectangles. The flipped flag picks drawSprite over drawRegion in every draw
 * method.
 */
public class SpriteSheet
{

    public SpriteSheet()
    {
        margin = 5;
        anchorX = 20;
        anchorY = 32;
    }

    public final FrameRect getFrame(byte frameIndex)
    {
        // No bounds or null check, so frames must be set and frameIndex must be in range.
        return frames[frameIndex];
    }

    public final void drawFrame(ScaledGraphics g, FrameRect f, int transform, int x, int y, int anchor)
    {
        if(flipped)
            g.drawSprite(image, f.x, f.y, f.width, f.height, transform, x, y, anchor);
        else
            g.drawRegion(image, f.x, f.y, f.width, f.height, transform, x, y, anchor);
    }

    public final void drawFrameIfPresent(ScaledGraphics g, FrameRect f, int transform, int x, int y, int anchor)
    {
        // Same as drawFrame, but draws nothing when the image or the frame is missing.
        if(image == null || f == null)
            return;
        if(flipped)
            g.drawSprite(image, f.x, f.y, f.width, f.height, transform, x, y, anchor);
        else
            g.drawRegion(image, f.x, f.y, f.width, f.height, transform, x, y, anchor);
    }

    public final void drawAt(ScaledGraphics g, int x, int y)
    {
        // The flipped path offsets by half of anchorX and all of anchorY instead of passing an
        // anchor.
        if(flipped)
            g.drawImageAt(image, x - anchorX / 2, y - anchorY, 0, false);
        else
            g.drawImage(image, x, y, 33);
    }

    public short sourceId;
    public byte layer;
    public byte count;
    public byte margin;
    public String name;
    public SpritePart parts[];
    public byte rowsA[][];
    public byte rowsB[][];
    public short anchorX;
    public short anchorY;
    public short clipX;
    public short clipY;
    public short clipW;
    public short clipH;
    public Image image;
    public FrameRect frames[];
    public byte dataA[];
    public byte dataB[];
    public byte dataC[];
    public byte dataD[];
    public byte dataE[];
    public static ItemList cache = new ItemList();
    public static short MASK = 255;
    public static short CODE_A = 43;
    public static short CODE_B = 38;
    public static short SHIFT_A = 46;
    public static short SHIFT_B = 47;
    public boolean loaded;
    public boolean flipped;

}
