/*
 * Plain holder pairing an index and image with an active flag.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageSlot
{

    public ImageSlot()
    {
    }

    public int index;
    public Image image;
    public boolean active;
}
