package unnamed;

/**
 * One entry of the gift and message inbox (ItemListScreen).
 */
public final class MessageEntry {
	public int id;
	public String title;
	/**
	 * The text; ItemListScreen wraps it into lines.
	 */
	public String body;
	public String[] lines;
	/**
	 * The attached item's definition id, for its icon.
	 */
	public short itemId;
	/**
	 * The value of the gift, shown after Texts.valuePrefix.
	 */
	public int value;
	/**
	 * Who sent it; null when there is no sender.
	 */
	public String sender;
}
