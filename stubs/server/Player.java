/*
 * Stand-in for the game's server: a plain stand-in, not the real server. A player's character
 * with its money, items and lists, kept in memory.
 */
package server;

import java.util.Vector;

/** A character and everything the stand-in keeps for it. */
final class Player
{
	/** Bots: players that exist only in the stand-in, as friends and clan members. */
	static final int[] BOT_IDS = {901, 902, 903};
	static final String[] BOT_NAMES = {"Scout", "Ranger", "Medic"};

	/** First slot of the bag and of the storage (worn items use 0 to 9). */
	static final int BAG_BASE = 10, STORAGE_BASE = 60;
	static final int BAG_SIZE = 20;
	static final int STORAGE_SIZE = 12;
	/** Gems to open more bag slots, and how many. */
	static final int UNLOCK_COST = 5, UNLOCK_STEP = 5;

	final int id;
	String name;
	int level = 1;
	int exp;
	int gold = 1000;
	int gem = 10;
	/** Open bag slots; unlocking raises it. */
	int maxSlots = 10;
	/** Open storage slots. */
	int unlockedSlots = 4;
	int kills;
	int battles;
	int wins;
	/** List 0: one worn item per type, in the slot of its type. */
	final Vector equipped = new Vector();
	/** List 1. */
	final Vector bag = new Vector();
	/** List 10. */
	final Vector storage = new Vector();
	/** Friend ids (Integer). */
	final Vector friends = new Vector();
	/** Inbox. */
	final Vector inbox = new Vector();
	/** Per quest of Catalog.QUESTS: 0 open, 1 taken, 2 done (claimable). */
	final byte[] questState = new byte[Catalog.QUESTS.length];
	final int[] questProgress = new int[Catalog.QUESTS.length];
	private int nextMail = 1;

	Player(int id, String name)
	{
		this.id = id;
		this.name = name;
		// worn: a pistol and a medkit; bag: a helmet, medkits, grenades, a gift box, an expired
		// vest and a crate that opens later
		equipped.addElement(new Item(1, wornSlot(1), 1));
		equipped.addElement(new Item(11, wornSlot(11), 2));
		bag.addElement(new Item(4, BAG_BASE, 1));
		bag.addElement(new Item(11, BAG_BASE + 1, 3));
		bag.addElement(new Item(10, BAG_BASE + 2, 2));
		bag.addElement(new Item(Catalog.GIFT_BOX, BAG_BASE + 3, 1));
		Item vest = new Item(5, BAG_BASE + 4, 1);
		vest.tag = -1;
		bag.addElement(vest);
		Item crate = new Item(Catalog.CRATE, BAG_BASE + 5, 1);
		crate.openAt = System.currentTimeMillis() + 1000L * Catalog.CRATE_SECONDS;
		bag.addElement(crate);
		for (int i = 0; i < BOT_IDS.length; i++)
			friends.addElement(Integer.valueOf(BOT_IDS[i]));
		addMail("Welcome", "A gift to start with.", BOT_NAMES[0], 0, 200);
		addMail("Supplies", "Two medkits.", BOT_NAMES[2], 11, 2);
	}

	/** A message; a gift of gold when itemId is 0, else of value pieces of that item. */
	Mail addMail(String title, String body, String sender, int itemId, int value)
	{
		Mail m = new Mail(nextMail++, title, body, sender, itemId, value);
		inbox.addElement(m);
		return m;
	}

	/** The worn slot of an item: its type, 0 for usable items. */
	static int wornSlot(int defId)
	{
		int t = Catalog.type(defId);
		return t == 10 ? 0 : t;
	}

	/** The item in a slot of any container, or null. */
	Item find(int slot)
	{
		Item it = find(equipped, slot);
		if (it == null)
			it = find(bag, slot);
		if (it == null)
			it = find(storage, slot);
		return it;
	}

	/** The container holding an item. */
	Vector listOf(Item it)
	{
		return equipped.contains(it) ? equipped : bag.contains(it) ? bag : storage;
	}

	/** The list by its shop number: 0 equipment, 1 bag, 10 storage, else null. */
	Vector list(int n)
	{
		if (n == 0)
			return equipped;
		if (n == 1)
			return bag;
		if (n == 10)
			return storage;
		return null;
	}

	static Item find(Vector list, int slot)
	{
		if (list == null)
			return null;
		for (int i = 0; i < list.size(); i++)
		{
			Item it = (Item) list.elementAt(i);
			if (it.slot == slot)
				return it;
		}
		return null;
	}

	/** The first free slot of a list among its open slots from base, or -1. */
	static int freeSlot(Vector list, int base, int open)
	{
		for (int s = base; s < base + open; s++)
			if (find(list, s) == null)
				return s;
		return -1;
	}

	int freeBagSlot()
	{
		return freeSlot(bag, BAG_BASE, maxSlots);
	}

	int freeStorageSlot()
	{
		return freeSlot(storage, STORAGE_BASE, unlockedSlots);
	}

	/** Puts an item into the bag, stacking on the same id; false when the bag is full. */
	boolean addToBag(int defId, int count)
	{
		for (int i = 0; i < bag.size(); i++)
		{
			Item it = (Item) bag.elementAt(i);
			if (it.defId == defId && !Catalog.wearable(defId))
			{
				it.count += count;
				return true;
			}
		}
		int s = freeBagSlot();
		if (s < 0)
			return false;
		bag.addElement(new Item(defId, s, count));
		return true;
	}

	/** Adds experience; each level needs 100 x level. */
	void addExp(int n)
	{
		exp += n;
		while (exp >= 100 * level)
		{
			exp -= 100 * level;
			level++;
		}
	}

	/** Health in battle: grows with the level and the armor worn. */
	int maxHp()
	{
		return 100 + 20 * level + 5 * armor();
	}

	/** Armor: the power of the worn clothes. */
	int armor()
	{
		int a = 0;
		for (int i = 0; i < equipped.size(); i++)
		{
			Item it = (Item) equipped.elementAt(i);
			if (Catalog.wearable(it.defId) && Catalog.type(it.defId) != 3)
				a += it.power();
		}
		return a;
	}

	/** Attack power: the level plus the power of the equipped items. */
	int power()
	{
		int p = 10 + 2 * level;
		for (int i = 0; i < equipped.size(); i++)
		{
			Item it = (Item) equipped.elementAt(i);
			if (Catalog.wearable(it.defId))
				p += it.power() + it.stars * 5;
		}
		return p;
	}

	static String botName(int id)
	{
		for (int i = 0; i < BOT_IDS.length; i++)
			if (BOT_IDS[i] == id)
				return BOT_NAMES[i];
		return null;
	}

	/** An inbox message. */
	static final class Mail
	{
		final int id;
		final String title;
		final String body;
		final String sender;
		final int itemId;
		final int value;

		Mail(int id, String title, String body, String sender, int itemId, int value)
		{
			this.id = id;
			this.title = title;
			this.body = body;
			this.sender = sender;
			this.itemId = itemId;
			this.value = value;
		}
	}
}
