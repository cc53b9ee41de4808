package unnamed;

/**
 * Plain data record; its fields are filled in and read by other classes.
 */
public final class ShopEntry {
	public int itemId;
	public int category;

	public byte[] pixelData;
	public byte flags;
	/**
	 * Starts at -1; the other fields start at zero, false or null.
	 */
	public byte slot = -1;
	public byte focusFrame;
	public byte hitBoxTop;
	public byte hitBoxSize;

	public int duration;
	public int[] prices;
	public int[] altPrices;
	public String label;
	public boolean visible;
	public String[] labels;
	public int count;
	public byte[] discounts;
	public int stars;
	public int defense;
	public byte type;
}
