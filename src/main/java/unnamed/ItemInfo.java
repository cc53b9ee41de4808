package unnamed;

/**
 * One entry of RecordStorage's index: the store name, how it was stored and its load count.
 */
final class ItemInfo {
	String label;
	byte kind;
	byte level;
}
