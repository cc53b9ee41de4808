package unnamed;

/**
 * One entry of RecordStorage's index: the store name, how often the index was loaded and how
 * often the store was read.
 */
final class StoreEntry {
	String storeName;
	byte loadCount;
	byte readCount;
}
