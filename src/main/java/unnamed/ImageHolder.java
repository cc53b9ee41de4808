package unnamed;

import javax.microedition.lcdui.Image;

// simple mutable holder for an Image
public final class ImageHolder
{
    /**
     * Starts as null; nothing in this class assigns it.
     */
    public Image image;

    public ImageHolder()
    {}
}
