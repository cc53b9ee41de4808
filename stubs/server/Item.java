/*
 * Stand-in for the game's server: a plain stand-in, not the real server. One owned item.
 */
package server;

/**
 * An item a player owns. Slots are numbered across the containers so that a slot alone names
 * an item: worn 0 to 9 (the slot is the item type), bag 10 to 59, storage 60 to 99.
 */
final class Item
{
	/** Catalogue id, see {@link Catalog}. */
	short defId;
	int slot;
	int count;
	/** Upgrade level (+n), raised by upgrade. */
	int suffix;
	/** Enchant stars; the first enchant adds the critical stat. */
	int stars;
	/** Days left of a rented item: 0 for ever, below 0 expired. */
	int tag;
	/** When a crate opens (ms), 0 for none. */
	long openAt;

	Item(int defId, int slot, int count)
	{
		this.defId = (short) defId;
		this.slot = slot;
		this.count = count;
	}

	/** Seconds until a crate opens (0 none); an opened crate becomes a gift box. */
	int openSeconds()
	{
		if (openAt == 0)
			return 0;
		long left = openAt - System.currentTimeMillis();
		if (left > 0)
			return (int) ((left + 999) / 1000);
		openAt = 0;
		defId = Catalog.GIFT_BOX;
		return 0;
	}

	/** The container: 0 worn, 1 bag, 10 storage. */
	int category()
	{
		return slot < Player.BAG_BASE ? 0 : slot < Player.STORAGE_BASE ? 1 : 10;
	}

	/** The main stat (attack for guns, armor for the rest) with the upgrades. */
	int power()
	{
		return Catalog.power(defId) * (1 + suffix);
	}

	/** The item's stats: main stat, level needed and, once enchanted, critical. */
	int[][] stats()
	{
		int main = Catalog.type(defId) == 3 ? Catalog.KEY_ATTACK : Catalog.KEY_ARMOR;
		if (stars > 0)
			return new int[][] {{main, power()}, {Catalog.KEY_LEVEL, Catalog.level(defId)}, {Catalog.KEY_CRITICAL, 5 * stars}};
		return new int[][] {{main, power()}, {Catalog.KEY_LEVEL, Catalog.level(defId)}};
	}

	/** Selling gives half the gold price, more when upgraded. */
	int sellPrice()
	{
		return Catalog.gold(defId) / 2 * (1 + suffix) * Math.max(1, count);
	}

	/** Gold an upgrade costs. */
	int upgradeCost()
	{
		return Math.max(10, Catalog.gold(defId) / 2) * (1 + suffix);
	}

	/** Disassembly success rate in 1/100 %: 100 % for a plain item, 10 % less per upgrade. */
	int disassembleRate()
	{
		return Math.max(1000, 10000 - 1000 * suffix);
	}
}
