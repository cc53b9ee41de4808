/*
 * Stand-in for the game's server: a plain stand-in, not the real server. The fixed tables it
 * serves: item catalogue, world-map spots, quests and achievements.
 */
package server;

/** Fixed data of the stand-in world. */
final class Catalog
{
	/** Stat keys (the index into the client's stat names). */
	static final int KEY_ATTACK = 0, KEY_CRITICAL = 3, KEY_ARMOR = 4, KEY_LEVEL = 8;

	/**
	 * Items: id, type, level needed, gold price, gem price, power, rarity; names below. Types are
	 * the client's: 1, 2, 4 clothes, 3 gun, 5 ammo (for the gun of equal rarity), 6 grenade,
	 * 10 usable; 7 here is a material. Id 0 is gold (inbox gifts of gold). Ids run 0 to n-1.
	 */
	static final int[][] ITEMS = {
		{0, 0, 0, 0, 0, 0, 0},
		{1, 3, 1, 100, 0, 10, 1},
		{2, 3, 3, 400, 0, 25, 2},
		{3, 3, 6, 1200, 5, 60, 3},
		{4, 1, 1, 80, 2, 5, 1},
		{5, 2, 2, 150, 0, 12, 1},
		{6, 4, 1, 60, 0, 4, 1},
		{7, 5, 1, 20, 0, 0, 1},
		{8, 5, 1, 40, 0, 0, 2},
		{9, 5, 1, 80, 0, 0, 3},
		{10, 6, 1, 50, 0, 30, 1},
		{11, 10, 1, 20, 0, 50, 1},
		{12, 10, 1, 0, 2, 0, 100},
		{13, 7, 1, 10, 0, 0, 1},
		{14, 7, 1, 10, 0, 0, 1},
	};
	static final String[] ITEM_NAMES = {
		"Gold", "Pistol", "Rifle", "Rocket", "Helmet", "Vest", "Boots", "Pistol ammo", "Rifle ammo",
		"Rockets", "Grenade", "Medkit", "Gift box", "Metal", "Crate"
	};
	/** What disassembling gives: the material. */
	static final int MATERIAL = 13;
	/** What a gift box holds: gold and a medkit. */
	static final int GIFT_BOX = 12, GIFT_GOLD = 100, GIFT_ITEM = 11;
	/** A crate opens (becomes a gift box) after a while, or at once for a gem. */
	static final int CRATE = 14, CRATE_SECONDS = 600;

	// World-map spots: id, x px, y px (6 px a tile, on land), kind (0 locked, 1 and 2 battles),
	// level needed.
	static final int[][] SPOTS = {
		{1, 60, 60, 1, 1},
		{2, 150, 90, 1, 1},
		{3, 240, 150, 1, 2},
		{4, 330, 210, 2, 4},
		{5, 420, 270, 0, 10},
	};
	static final String[] SPOT_TITLES = {"Outpost", "Camp", "River", "Hills", "Fortress"};
	static final String[] SPOT_TEXTS = {
		"A few scouts.", "The team battle camp.", "Crawlers by the river.", "Hill gunners.", "Locked."
	};

	// Quests: mob kind to kill, level needed, how many, exp reward.
	static final int[][] QUESTS = {
		{1, 1, 5, 50},
		{2, 2, 10, 120},
		{3, 4, 20, 300},
	};

	static final String[] ACHIEVEMENTS = {"First battle", "Ten kills", "Rich"};
	static final String[] ACHIEVEMENT_HINTS = {"Finish a battle.", "Kill ten monsters.", "Own 5000 gold."};

	/** In-app offers listed after a purchase request; none is ever paid for or granted. */
	static final String[] OFFERS = {"100 gems", "500 gems"};
	static final String[] OFFER_HINTS = {"Not available here.", "Not available here."};

	static int[] item(int id)
	{
		for (int i = 0; i < ITEMS.length; i++)
			if (ITEMS[i][0] == id)
				return ITEMS[i];
		return null;
	}

	static String itemName(int id)
	{
		for (int i = 0; i < ITEMS.length; i++)
			if (ITEMS[i][0] == id)
				return ITEM_NAMES[i];
		return "?";
	}

	static int level(int id)
	{
		int[] d = item(id);
		return d == null ? 0 : d[2];
	}

	static int power(int id)
	{
		int[] d = item(id);
		return d == null ? 0 : d[5];
	}

	static int rarity(int id)
	{
		int[] d = item(id);
		return d == null ? 0 : d[6];
	}

	/** Whether the item is worn and can be upgraded, enchanted or disassembled. */
	static boolean wearable(int id)
	{
		int t = type(id);
		return t >= 1 && t <= 4;
	}

	/** Whether a shop mode offers the item: 1 clothes, 2 guns and ammo, 3 items, others all. */
	static boolean inShop(int mode, int id)
	{
		int t = type(id);
		if (id == 0 || t == 7)
			return false;
		if (mode == 1)
			return t == 1 || t == 2 || t == 4;
		if (mode == 2)
			return t == 3 || t == 5;
		if (mode == 3)
			return t == 6 || t == 10;
		return true;
	}

	static int type(int id)
	{
		int[] d = item(id);
		return d == null ? 0 : d[1];
	}

	static int gold(int id)
	{
		int[] d = item(id);
		return d == null ? 0 : d[3];
	}

	static int gem(int id)
	{
		int[] d = item(id);
		return d == null ? 0 : d[4];
	}

	static int[] spot(int id)
	{
		for (int i = 0; i < SPOTS.length; i++)
			if (SPOTS[i][0] == id)
				return SPOTS[i];
		return null;
	}

	static int[] quest(int id)
	{
		for (int i = 0; i < QUESTS.length; i++)
			if (QUESTS[i][0] == id)
				return QUESTS[i];
		return null;
	}
}
