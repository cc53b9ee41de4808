/*
 * Plain data record for an item's kind, amount, texts and cost.
 */
package unnamed;

public final class ItemData {
	public int kind;
	public int amount;
	public String description;
	public String title;
	public String[] lines;
	public int cost;
}
