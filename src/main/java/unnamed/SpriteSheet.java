/*
 * Holds one sprite image with its frame rectangles, size, speed and per-action frame tables, plus
 * a static shared list. The drawing methods send frames through drawSprite when flipped is set and
 * through drawRegion otherwise.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class SpriteSheet
{

    public SpriteSheet()
    {
        // Defaults of speed 5 and a 20 by 32 size, used by drawAt's flipped path.
        speed = 5;
        width = 20;
        height = 32;
    }

    public final FrameRect getFrame(byte frameIndex)
    {
        // Indexes frames directly, so an index outside the array throws.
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
        // Unlike drawFrame, this returns quietly when the image or frame is missing.
        if(image == null || f == null)
            return;
        if(flipped)
            g.drawSprite(image, f.x, f.y, f.width, f.height, transform, x, y, anchor);
        else
            g.drawRegion(image, f.x, f.y, f.width, f.height, transform, x, y, anchor);
    }

    public final void drawAt(ScaledGraphics g, int x, int y)
    {
        // The flipped path offsets by half of width and all of height instead of passing an
        // anchor.
        if(flipped)
            g.drawImageAt(image, x - width / 2, y - height, 0, false);
        else
            g.drawImage(image, x, y, 33);
    }

    public short templateId;
    public byte type;
    public byte subType;
    public byte speed;
    public String name;
    public SpritePart parts[];
    public byte attackFrames[][];
    public byte attackOffsets[][];
    public short width;
    public short height;
    public short hpBarOffset;
    public short labelOffset;
    public short viewRadius;
    public short animType;
    public byte category;
    public Image image;
    public FrameRect frames[];
    public byte idleFrames[];
    public byte walkFrames[];
    public byte skillFrames[];
    public byte deathFrames[];
    public byte dataE[];
    /**
     * Static, so one list is shared by every SpriteSheet.
     */
    public static EntryList cache = new EntryList();
    public static short MASK = 255;
    public static short lockedKind = 43;
    public static short alwaysHitKind = 38;
    public static short SHIFT_A = 46;
    public static short SHIFT_B = 47;
    public boolean loaded;
    public boolean flipped;

}
