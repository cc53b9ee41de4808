package unnamed;

/**
 * One tag line under a world map spot: a type (index into Texts.spotTypeNames), a value and an
 * amount.
 */
public final class SpotEntry {
	public int typeIndex;
	public int value;
	public int amount;
}
