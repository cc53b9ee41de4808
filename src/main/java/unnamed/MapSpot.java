package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A spot on the world map. The position is in pixels at 6 per tile. kind 0 is a locked spot
 * with a price, 1 and 2 pick the marker. options, flags and labels arrive with the spot info
 * reply; infoPending marks that request as pending.
 */
public final class MapSpot {
	public short id;
	public short posX;
	public short posY;
	public byte kind;
	public String title = "";
	public String description = "";
	public short level;
	public boolean infoPending;
	public String[][] options;
	public String[] labels;
	public byte[][] flags;
	public int[] offsets;
	public int[] targetOffsets;
	public int[] offsetSpeeds;
	public Image icon;
	public EntryList tags = new EntryList();
	public int width;
}
