package unnamed;

/**
 * Data record for one item definition, with two key/value lookups and
 * two static value tables.
 */
public final class ItemDef {
	/**
	 * This table has 29 entries and limitTable has 20. statMaximum() indexes them without a bounds
	 * check.
	 */
	private static int[] statMaxima = {
			672, 1900, 144, 64,
			117, 3, 280, 64,
			110, 300, 110, 110,
			110, 69, 110, 110,
			110, 110, 144, 100,
			110, 110, 110, 110,
			110, 110, 110, 100,
			100
	};
	public int rate;
	private static int[] limitTable = {
			1000, 1000, 1, 1,
			1, 1, 1, 1,
			1, 170, 1, 1,
			1, 1, 1, 1,
			1, 1, 1, 1
	};
	public short level;
	public int maxCount;
	public String name;
	public short[] requiredAmounts = new short[2];
	public byte slot;
	public short iconId;
	public short id;
	public int serial;
	public byte rarity;
	public int fee;
	public int weight;
	public byte type;
	public byte tier;
	public String description;
	public String enchantLabel;
	public int upgradeSeconds;
	public byte[] effects;
	public int[] effectValues;
	public int[] effectIds;
	public byte[] keys;
	public byte[] lookupKeys;
	public int[] lookupValues;
	public int[] lookupResults;
	public byte flagA = 0;
	public byte flagB = 0;
	public boolean detailRequested;
	public byte category;
	/**
	 * Price lists of an owned item (renewal): prices are in gold, altPrices in the second currency,
	 * and rentalDays holds the days for each index (a negative value hides that index).
	 */
	public int[] prices;
	public int[] altPrices;
	public byte[] rentalDays;
	public byte suffix;
	public byte stars;
	/**
	 * Days left for an owned item: 0 means no time limit, below 0 expired.
	 */
	public int daysLeft;
	public int openSeconds;
	public String ownerName;
	public short spriteIndex;

	/**
	 * Index 1 is never set and stays 0.
	 */
	public static byte[] categoryMap = new byte[16];

	static {
		categoryMap[0] = -1;

		categoryMap[2] = 1;
		categoryMap[3] = 3;
		categoryMap[4] = 2;

		categoryMap[5] = 7;

		categoryMap[6] = 4;

		categoryMap[7] = -1;
		categoryMap[8] = -1;

		categoryMap[9] = -1;

		categoryMap[10] = 5;
		categoryMap[11] = 6;

		categoryMap[12] = -1;
		categoryMap[13] = -1;
		categoryMap[14] = -1;
		categoryMap[15] = -1;
	}

	/**
	 * Returns the value paired with {@code key} in {@code keys}, or 0 when
	 * there is none or {@code keys} is null.
	 */
	public final int lookupValue(int key) {

		if (this.keys != null) {
			for (int i = 0; i < this.keys.length; i++) {
				// Bytes are compared, so a key outside -128..127 never matches. The first match
				// wins, and lookupValues must be as long as keys.
				if (this.keys[i] == key) {
					return this.lookupValues[i];
				}
			}
			return 0;
		}
		return 0;
	}

	/**
	 * Returns the value paired with {@code key} in {@code lookupKeys}, or 0
	 * when there is none.
	 */
	public final int lookupResult(int key) {
		// Unlike keys in lookupValue(), lookupKeys must not be null here.
		for (int i = 0; i < this.lookupKeys.length; i++) {
			if (this.lookupKeys[i] == key) {
				return this.lookupResults[i];
			}
		}
		return 0;
	}

	public static byte defaultTier = 1;

	/**
	 * Returns {@code limitTable[key]} for type 6, else
	 * {@code statMaxima[key]}.
	 */
	public static int statMaximum(int type, int key) {
		// For type 6, key must be below 20; otherwise below 29. Larger keys throw
		// ArrayIndexOutOfBoundsException.
		switch (type) {
			case 6:
				return limitTable[key];
		}
		return statMaxima[key];
	}
}
