/*
 * Decodes each server message by reading its fields from the packet's DataInputStream in exact
 * wire order, then passes the values to the screens or to static world state. onMessage switches
 * on the command byte. Battle commands go through onBattle while WorldScreen.lock is held. The
 * grouped commands read a second byte and go to onAccount, onLobby or onMap. Shared readers
 * (readHits, readInts, readEntity) keep the same record layout wherever a message embeds that
 * record. A read that throws ends the message where it failed, and fields already stored stay
 * stored. The three connection callbacks only set flags that other code acts on later.
 */
package unnamed;

import java.io.DataInputStream;

import main.GameCanvas;

/**
 * Listener of the connection: told when the socket opens, fails or drops, and given every frame
 * the server sends. onMessage switches on the command byte (and on the sub-command byte for the
 * groups 0x88, 0x89 and 0x8a, whose replies carry the request's two bytes), reads the fields and
 * hands them to the screen concerned. It runs on the game thread (NetworkFactory.dispatch).
 */
public final class PacketHandler
{
	/**
	 * One shared handler, created on the first getInstance call and reused after that.
	 */
	private static PacketHandler instance;

	public static PacketHandler getInstance()
	{
		if (instance == null)
			instance = new PacketHandler();
		return instance;
	}

	/** The socket is open: queued requests may flow, and the login menu goes on. */
	public final void onConnected()
	{
		NetworkFactory.getInstance().connected = true;
		LoginMenu.answered = true;
	}

	public final void onConnectFailed()
	{
		// Only a flag is set; the return to the menu happens wherever GameCanvas checks
		// returnToMenuPending.
		GameCanvas.returnToMenuPending = true;
	}

	public final void onDisconnected()
	{
		// Like onConnectFailed, this only raises a flag for GameCanvas to act on later.
		GameCanvas.disconnectPending = true;
	}

	/** Reads one server message; a message that fails to read is printed and dropped. */
	public final void onMessage(Packet p)
	{
		try
		{
			// Only a packet built with the payload constructor has an input stream; for an
			// outgoing packet this is null, and the first read throws into the catch below.
			DataInputStream in = p.getInput();
			switch (p.command)
			{
			case 0x01:
				// Java evaluates arguments left to right, so the text is read before the kind
				// byte, matching the wire order; the multi-argument calls below rely on the same
				// rule.
				GameCanvas.addToastKind(in.readUTF(), in.readByte());
				break;
			case 0x02:
				readPlayer(in);
				break;
			case 0x03:
				// The whole packet is handed on, so the map payload is read by LoadMapAction
				// rather than here.
				new LoadMapAction(this, p).execute();
				break;
			case 0x04:
			case 0x05:
			case 0x06:
			case 0x07:
			case 0x08:
			case 0x09:
			case 0x0a:
			case 0x0b:
			case 0x0c:
				// The game thread walks the battle lists under this lock.
				synchronized (WorldScreen.lock)
				{
					onBattle(p, in);
				}
				break;
			case 0x0d:
				readResult(in);
				break;
			case 0x0e:
			{
				EntryList spots = new EntryList();
				// The count is a signed short; a negative value skips the loop and the map opens
				// with an empty list.
				short n = in.readShort();
				for (int i = 0; i < n; i++)
				{
					MapSpot spot = new MapSpot();
					spot.id = in.readShort();
					spot.posX = in.readShort();
					spot.posY = in.readShort();
					spot.kind = in.readByte();
					spot.level = in.readShort();
					spot.title = in.readUTF();
					spot.description = in.readUTF();
					spots.addElement(spot);
				}
				MapScreen.getInstance().enter(spots);
				break;
			}
			case 0x0f:
				readParty(in);
				break;
			case 0x10:
				BuddyListScreen.getInstance().addBuddyMessage(in.readInt(), in.readUTF());
				break;
			case 0x11:
				WorldScreen.getInstance().showPrompt(in.readByte(), in.readInt(), in.readUTF());
				break;
			case 0x12:
			{
				// Clan layout: title, leader id, key, then a short count of member records.
				String title = in.readUTF();
				int leaderId = in.readInt();
				short clanKey = in.readShort();
				EntryList members = new EntryList();
				short n = in.readShort();
				for (int i = 0; i < n; i++)
				{
					MemberInfo member = new MemberInfo();
					member.id = in.readInt();
					member.name = in.readUTF();
					member.avatarId = in.readShort();
					member.level = in.readShort();
					member.points = in.readInt();
					member.firstStat = in.readInt();
					member.secondStat = in.readInt();
					members.addElement(member);
				}
				ChatPanel.getInstance().open(title, leaderId, clanKey, members);
				break;
			}
			case 0x13:
				ChatPanel.getInstance().onChat(in.readInt(), in.readUTF());
				break;
			case 0x14:
				// Both branches read one int id after the flag byte; 1 means a user joined, and
				// any other value means a user left.
				if (in.readByte() == 1)
					ChatPanel.getInstance().onUserChat(in.readInt());
				else
					ChatPanel.getInstance().onUserLeaveChat(in.readInt());
				break;
			case 0x15:
				readRoomEvent(in);
				break;
			case 0x16:
				readProfile(in);
				break;
			// The cast is needed because 0x85 is 133 as an int, which is outside the byte range;
			// as a byte it is -123, which is what p.command holds.
			case (byte) 0x85:
				readItemDefs(in);
				// These two steps run only if the whole catalogue was read; if readItemDefs
				// throws, ready stays false and the server menu is not shown.
				ImageCache.ready = true;
				LoginMenu.getInstance().showServerMenu();
				break;
			case (byte) 0x88:
				onAccount(in.readByte(), in);
				break;
			case (byte) 0x89:
				onLobby(in.readByte(), in);
				break;
			case (byte) 0x8a:
				onMap(in.readByte(), in);
				break;
			// -79 is the same byte as 0xb1 (256 - 79 = 177).
			case -79:
				readMenu(in);
				break;
			default:
				// The unread payload needs no skipping, because each packet has its own input
				// stream.
				Logger.log("unknown message: " + p.command);
				break;
			}
		}
		catch (Exception e)
		{
			// Whatever was applied before the failing read stays in effect; the rest of the
			// message is lost.
			e.printStackTrace();
		}
	}

	/** Heroes and monsters of the map (0x04 - 0x0c). */
	private void onBattle(Packet p, DataInputStream in) throws Exception
	{
		switch (p.command)
		{
		case 0x04:
			new EntityPacketHandler(this, p).execute();
			break;
		case 0x05:
			new PlayerStateUpdater(this, p).execute();
			break;
		case 0x06:
		{
			// An id with no matching hero leaves the list unchanged.
			Hero hero = WorldScreen.findHeroById(in.readInt());
			if (hero != null)
				WorldScreen.heroes.removeElement(hero);
			break;
		}
		case 0x07:
			readHeroAction(in);
			break;
		case 0x08:
			readMonsters(in);
			break;
		case 0x09:
		{
			// All fields are read even when the monster is unknown; in that case the message has
			// no effect.
			Actor actor = WorldScreen.findMobById(in.readInt());
			short x = in.readShort();
			byte lane = in.readByte();
			byte flip = in.readByte();
			if (actor != null)
				actor.moveTo(x, lane, flip);
			break;
		}
		case 0x0a:
		{
			Actor actor = WorldScreen.findMobById(in.readInt());
			byte anim = in.readByte();
			byte style = in.readByte();
			short power = in.readShort();
			int targetId = in.readInt();
			byte attackType = in.readByte();
			// The hits are read before the null check, so the record is consumed the same way
			// whether or not the monster exists.
			EntryList hits = readHits(in);
			if (actor != null)
			{
				actor.targetId = targetId;
				// findHeroById gives null when the target is not on the map, so attackTarget may
				// be null while targetId still holds the id.
				actor.attackTarget = WorldScreen.findHeroById(targetId);
				actor.setAttack(anim, style, power);
				actor.startAttack(attackType);
				// Hits are appended, so any earlier pending hits on the monster stay queued ahead
				// of them.
				for (int i = 0; i < hits.size(); i++)
					actor.pendingHits.addElement(hits.elementAt(i));
			}
			break;
		}
		case 0x0b:
		{
			Actor actor = WorldScreen.findMobById(in.readInt());
			int power = in.readInt();
			int damage = in.readInt();
			int skillId = in.readInt();
			int knock = in.readInt();
			if (actor != null)
			{
				actor.forceDamage(power, damage, skillId);
				// A knock of 0 means no knock-back; only the damage is applied.
				if (knock != 0)
					actor.knock(knock);
			}
			break;
		}
		case 0x0c:
		{
			// At hp 0 the monster plays its death and leaves the list itself.
			Actor actor = WorldScreen.findMobById(in.readInt());
			if (actor != null && actor.hp > 0)
				actor.hp = 0;
			break;
		}
		}
	}

	/** Replies to the account requests (command 0x88). */
	private void onAccount(byte sub, DataInputStream in) throws Exception
	{
		switch (sub)
		{
		case (byte) 0x88:
			// The 0x88 group reuses 0x88 as the login sub-command; the result byte comes next, and
			// the rest depends on it.
			onLoginResult(in.readByte(), in);
			break;
		case (byte) 0x89:
			// The first string read is the first argument; the third argument is always 0 for this
			// reply.
			LoginMenu.getInstance().setCredentials(in.readUTF(), in.readUTF(), (byte) 0);
			break;
		default:
			Logger.log("unknown 0x88 reply: " + sub);
			break;
		}
	}

	/**
	 * Result 0 refuses with a message, 2 asks for a character name, 1 accepts: the player and the
	 * map follow as their own messages.
	 */
	private void onLoginResult(byte result, DataInputStream in) throws Exception
	{
		// Only 0 and 2 are checked, so 1 and any other value take the accepting branch.
		if (result == 0)
		{
			// This branch does not clear wait.
			LoginMenu.getInstance().showLoginError(in.readUTF());
		}
		else if (result == 2)
		{
			LoginMenu.getInstance().wait = false;
			LoginMenu.getInstance().showNameForm(in.readUTF());
		}
		else
		{
			LoginMenu.getInstance().wait = false;
		}
	}

	/** Replies to the lobby, social and shop requests (command 0x89). */
	private void onLobby(byte sub, DataInputStream in) throws Exception
	{
		switch (sub)
		{
		case (byte) 0x88:
			// A refused name asks again; an accepted one is followed by the player and the map.
			if (in.readByte() == 0)
				LoginMenu.getInstance().showNameForm(in.readUTF());
			else
				LoginMenu.getInstance().wait = false;
			break;
		case (byte) 0xad:
		{
			// Only a result of 1 carries the two credential strings after the message; other
			// results end after the message text.
			byte result = in.readByte();
			GameCanvas.addToast(in.readUTF());
			if (result == 1)
				LoginMenu.storeCredentials(in.readUTF(), in.readUTF());
			break;
		}
		case (byte) 0xa0:
			readSpot(in);
			break;
		case (byte) 0xb3:
		{
			byte mode = in.readByte();
			EntryList list = new EntryList();
			short n = in.readShort();
			for (int i = 0; i < n; i++)
			{
				// Buddy record: int code, caption, mode and phase bytes, a visibility flag, a
				// short timer, the last message, and four short part ids.
				BuddyEntry part = new BuddyEntry();
				part.code = in.readInt();
				part.caption = in.readUTF();
				part.mode = in.readByte();
				part.phase = in.readByte();
				part.visible = in.readBoolean();
				part.timer = in.readShort();
				part.lastMessage = in.readUTF();
				part.part0Id = in.readShort();
				part.part1Id = in.readShort();
				part.part2Id = in.readShort();
				part.part3Id = in.readShort();
				list.addElement(part);
			}
			BuddyListScreen buddyList = BuddyListScreen.getInstance();
			// The list and the reload flag are stored before openMode is called.
			buddyList.m_buddies = list;
			buddyList.m_needsReload = true;
			buddyList.openMode(mode);
			break;
		}
		case (byte) 0xc7:
		{
			EntryList list = new EntryList();
			short n = in.readShort();
			for (int i = 0; i < n; i++)
			{
				MemberInfo member = new MemberInfo();
				member.id = in.readInt();
				member.name = in.readUTF();
				member.level = in.readShort();
				member.points = in.readInt();
				list.addElement(member);
			}
			ChatPanel.getInstance().onListReceived(list);
			break;
		}
		case (byte) 0xcd:
		case (byte) 0xb7:
		case (byte) 0xba:
			readRoom(in);
			break;
		case (byte) 0xce:
			WaitingRoom.getInstance().onStartBattle(in.readInt());
			break;
		case (byte) 0xcf:
		{
			// The count is a byte, so a negative value makes the array allocation throw
			// NegativeArraySizeException, which onMessage catches; each index i describes one
			// entry across the six parallel arrays.
			byte n = in.readByte();
			byte[] state = new byte[n];
			short[] ids = new short[n];
			int[] levels = new int[n];
			int[] cur = new int[n];
			int[] max = new int[n];
			int[] exp = new int[n];
			for (int i = 0; i < n; i++)
			{
				state[i] = in.readByte();
				ids[i] = in.readShort();
				levels[i] = in.readInt();
				cur[i] = in.readInt();
				max[i] = in.readInt();
				exp[i] = in.readInt();
			}
			LevelScreen.getInstance().open(state, ids, levels, cur, max, exp);
			break;
		}
		case (byte) 0xd0:
			GameCanvas.addToast(in.readUTF());
			break;
		case (byte) 0xca:
		{
			EntryList list = new EntryList();
			short n = in.readShort();
			for (int i = 0; i < n; i++)
			{
				MessageEntry entry = new MessageEntry();
				entry.id = in.readInt();
				entry.title = in.readUTF();
				entry.body = in.readUTF();
				entry.sender = in.readUTF();
				// An empty sender string is stored as null.
				if (entry.sender.length() == 0)
					entry.sender = null;
				// The id arrives as an int and is cut to a short; for example, 70000 becomes 4464
				// (70000 - 65536).
				entry.itemId = (short) in.readInt();
				entry.value = in.readInt();
				list.addElement(entry);
			}
			ItemListScreen.getInstance().open(list);
			break;
		}
		case (byte) 0xcb:
			ItemListScreen.getInstance().onReceiveMsg(in.readInt(), in.readUTF());
			break;
		case (byte) 0xcc:
			ItemListScreen.getInstance().onRemoveMsg(in.readInt(), in.readUTF());
			break;
		case (byte) 0xc9:
		case (byte) 0xd1:
		{
			// A negative short count makes the allocation throw, unlike the list loops above,
			// which simply read nothing.
			short n = in.readShort();
			String[] texts = new String[n];
			String[] hints = new String[n];
			for (int i = 0; i < n; i++)
			{
				texts[i] = in.readUTF();
				hints[i] = in.readUTF();
			}
			// The menu gets parallel text and hint arrays; the ListMenu object is not kept here.
			new ListMenu().setItems(texts, hints);
			break;
		}
		case (byte) 0x92:
			readItems(in);
			break;
		case (byte) 0xa9:
			readItemDetail(in);
			break;
		case (byte) 0xaf:
			ShopScreen.getInstance().onImproveResult(in.readByte(), in.readByte(), in.readByte(), in.readByte());
			break;
		case (byte) 0x90:
			ShopScreen.getInstance().onUnlockResult(in.readByte(), in.readUTF(), in.readByte(), in.readInt());
			break;
		case (byte) 0x9c:
		case (byte) 0xaa:
			// Both sub-commands share one reply shape, a single short.
			ShopScreen.getInstance().onBuyResult(in.readShort());
			break;
		case (byte) 0x8d:
			ShopScreen.getInstance().onDisassembleResult(in.readByte(), in.readUTF());
			break;
		default:
			Logger.log("unknown 0x89 reply: " + sub);
			break;
		}
	}

	/** Replies to the in-map requests (command 0x8a). */
	private void onMap(byte sub, DataInputStream in) throws Exception
	{
		switch (sub)
		{
		case (byte) 0xa9:
			readShop(in);
			break;
		case (byte) 0xbc:
			ShopScreen.getInstance().onDialogResult(in.readByte(), in.readUTF(), in.readUTF());
			break;
		default:
			Logger.log("unknown 0x8a reply: " + sub);
			break;
		}
	}

	/** The local player's identity and purse (0x02). */
	private void readPlayer(DataInputStream in) throws Exception
	{
		// The local player object is updated in place, field by field, in wire order.
		Hero me = Hero.getPlayer();
		me.objectId = in.readInt();
		me.characterName = in.readUTF();
		me.setName(me.characterName);
		me.level = in.readInt();
		me.clanId = in.readInt();
		me.groupKey = in.readInt();
		me.ownerId = in.readInt();
		me.gold = in.readInt();
		me.gems = in.readInt();
		// The gem count is also copied to the static Hero.gemBalance.
		Hero.gemBalance = me.gems;
		me.levelLimit = in.readInt();
		me.selectedId = in.readShort();
		// No count is sent for equipment; the loop reads as many shorts as the array holds, so
		// both sides must agree on that length.
		for (int i = 0; i < me.equipment.length; i++)
			me.equipment[i] = in.readShort();
		// The stat limits are a byte count followed by shorts; a count of 0 gives an empty array.
		short[] limits = new short[in.readByte()];
		for (int i = 0; i < limits.length; i++)
			limits[i] = in.readShort();
		me.statLimits = limits;
	}

	/**
	 * Reads the rest of a hero record after its objectId: name, position, side, hp, level,
	 * clan and the four worn parts.
	 * Returns false for the local player or a hero already on the map.
	 */
	static boolean updateEntity(Hero hero, Packet p) throws Exception
	{
		// The caller must already have read objectId into hero, because the duplicate checks
		// compare against it.
		return readEntity(hero, p.getInput());
	}

	private static boolean readEntity(Hero hero, DataInputStream in) throws Exception
	{
		hero.setName(in.readUTF());
		hero.x = in.readShort();
		// The wire carries a lane byte, which World.laneY turns into a y coordinate.
		hero.y = World.laneY(in.readByte());
		hero.side = in.readByte();
		// The shown hp starts equal to the real hp.
		hero.hp = hero.displayHp = in.readInt();
		hero.maxHp = in.readInt();
		hero.level = in.readInt();
		hero.clanId = in.readInt();
		for (int i = 0; i < hero.equipment.length; i++)
			hero.equipment[i] = in.readShort();
		// The whole record is read before either return, so the stream stays aligned; readRoom
		// depends on this when it reads several records in a row.
		if (Hero.current != null && hero.objectId == Hero.current.objectId)
			return false;
		// Returns true only when no hero with this id is on the map yet.
		return WorldScreen.findHeroById(hero.objectId) == null;
	}

	/** Another player's move or attack (0x07); the hits wait on the hero for its weapon. */
	private void readHeroAction(DataInputStream in) throws Exception
	{
		Hero hero = WorldScreen.findHeroById(in.readInt());
		short x = in.readShort();
		short y = in.readShort();
		byte attackType = in.readByte();
		byte dir = in.readByte();
		EntryList hits = readHits(in);
		if (hero != null)
		{
			// The hero gets a waypoint to walk to; the third argument is always 0 here.
			hero.destination = new Waypoint(x, y, (byte) 0);
			hero.attackType = attackType;
			hero.facing = dir;
			for (int i = 0; i < hits.size(); i++)
				hero.pendingHits.addElement(hits.elementAt(i));
			// Attack types at or below 1 fire a shot at once, starting 20 units above the hero's
			// position and facing dir.
			if (attackType <= 1)
				hero.shoot(hero.x, hero.y - 20, false, dir, null, 0, false, attackType);
		}
	}

	/**
	 * A byte count of hits: target kind (targetKind, 0 hero), target id (targetId), hp cap
	 * (hpLimit, -1 none), damage and hit type (hitType).
	 */
	private static EntryList readHits(DataInputStream in) throws Exception
	{
		EntryList hits = new EntryList();
		// A count at or below 0 gives an empty list, because no array is sized from it.
		byte n = in.readByte();
		for (int i = 0; i < n; i++)
		{
			Hit hit = new Hit();
			hit.targetKind = in.readByte();
			hit.targetId = in.readInt();
			hit.hpLimit = in.readInt();
			hit.damage = in.readInt();
			hit.hitType = in.readByte();
			hits.addElement(hit);
		}
		return hits;
	}

	/** New monsters and buildings of the battle (0x08). */
	private void readMonsters(DataInputStream in) throws Exception
	{
		short n = in.readShort();
		for (int i = 0; i < n; i++)
		{
			int id = in.readInt();
			short typeId = in.readShort();
			short x = in.readShort();
			byte lane = in.readByte();
			int hp = in.readInt();
			int maxHp = in.readInt();
			// Each monster is spawned as soon as its record is read, so a failure midway keeps the
			// ones already spawned.
			WorldScreen.spawnMonster(id, typeId, x, lane, hp, maxHp);
		}
	}

	/** The end of a battle (0x0d). */
	private void readResult(DataInputStream in) throws Exception
	{
		byte type = in.readByte();
		int sp = in.readInt();
		int def = in.readInt();
		int intValue = in.readInt();
		int attr = in.readInt();
		int kaw = in.readInt();
		int aways = in.readInt();
		byte n = in.readByte();
		String[] labels = new String[n];
		boolean[] apps = new boolean[n];
		// All labels come first, then all flags; for n = 2 the wire holds label, label, flag,
		// flag.
		for (int i = 0; i < n; i++)
			labels[i] = in.readUTF();
		for (int i = 0; i < n; i++)
			apps[i] = in.readBoolean();
		int bonusGold = in.readInt();
		int bonusItem = in.readInt();
		int bonusQty = in.readInt();
		// The world state is set to finished before the result popup is installed.
		World.state = World.STATE_FINISH;
		GameCanvas.popupScreen = new ResultDialog(type, sp, def, intValue, attr, kaw, aways, labels, apps, bonusGold, bonusItem, bonusQty);
	}

	/** Party invitations on the world map (0x0f): 0 the party list, 1 a member leaving. */
	private void readParty(DataInputStream in) throws Exception
	{
		// 0 carries the invite list; any other value carries two ints for a member who left.
		if (in.readByte() == 0)
		{
			int ownerId = in.readInt();
			byte n = in.readByte();
			int[] ids = new int[n];
			String[] names = new String[n];
			short[] icons = new short[n];
			for (int i = 0; i < n; i++)
			{
				ids[i] = in.readInt();
				names[i] = in.readUTF();
				icons[i] = in.readShort();
			}
			// ownerId is read first but passed last.
			MapScreen.getInstance().onInvite(ids, names, icons, ownerId);
		}
		else
		{
			MapScreen.getInstance().onLeavePlayer(in.readInt(), in.readInt());
		}
	}

	/** Details of a world-map spot (89/a0); no options gives null arrays. */
	private void readSpot(DataInputStream in) throws Exception
	{
		short spotId = in.readShort();
		short level = in.readShort();
		byte total = in.readByte();
		byte current = in.readByte();
		byte n = in.readByte();
		// With no options, all three arrays stay null.
		String[][] options = null;
		byte[][] flags = null;
		String[] labels = null;
		if (n > 0)
		{
			options = new String[n][];
			flags = new byte[n][];
			labels = new String[n];
			// Each option holds a count and its strings, then a count and its flag bytes; the
			// labels follow only after every option. For n = 2 the order is strings0, flags0,
			// strings1, flags1, label0, label1.
			for (int i = 0; i < n; i++)
			{
				options[i] = new String[in.readByte()];
				for (int j = 0; j < options[i].length; j++)
					options[i][j] = in.readUTF();
				flags[i] = new byte[in.readByte()];
				for (int j = 0; j < flags[i].length; j++)
					flags[i][j] = in.readByte();
			}
			for (int i = 0; i < n; i++)
				labels[i] = in.readUTF();
		}
		// The argument order differs from the read order: total, current and level are read before
		// the count but passed after flags.
		MapScreen.getInstance().updateSpotData(spotId, options, flags, total, current, level, labels);
	}

	/** The waiting room's members (89/cd, 89/b7, 89/ba). */
	private void readRoom(DataInputStream in) throws Exception
	{
		byte role = in.readByte();
		EntryList members = new EntryList();
		byte n = in.readByte();
		for (int i = 0; i < n; i++)
		{
			Hero member = new Hero();
			// objectId is read here because readEntity expects it to be set; the result of
			// readEntity is ignored, so the local player and heroes already on the map are still
			// listed.
			member.objectId = in.readInt();
			readEntity(member, in);
			members.addElement(member);
		}
		int partyId = in.readInt();
		// Both request flags are cleared before the room switches.
		RequestState.getInstance().waiting = false;
		RequestState.getInstance().locked = false;
		WaitingRoom room = WaitingRoom.getInstance();
		// partyId is set before switchToMe runs.
		room.partyId = partyId;
		room.switchToMe(members, role);
	}

	/** Waiting-room events (0x15): 0 a member left, 1 a member speaks, 2 the party changed. */
	private void readRoomEvent(DataInputStream in) throws Exception
	{
		byte kind = in.readByte();
		// Any kind other than 0 or 1 is treated as a party change that carries two ints.
		if (kind == 0)
			WaitingRoom.getInstance().removeMemberById(in.readInt());
		else if (kind == 1)
			WaitingRoom.getInstance().setMemberMessage(in.readInt(), in.readUTF());
		else
			WaitingRoom.getInstance().onLeaveParty(in.readInt(), in.readInt());
	}

	/** A player's profile (0x16). */
	private void readProfile(DataInputStream in) throws Exception
	{
		String name = in.readUTF();
		byte element = in.readByte();
		// Each array is sized by its own byte count; a negative count throws
		// NegativeArraySizeException, which onMessage catches.
		int[] levels = new int[in.readByte()];
		for (int i = 0; i < levels.length; i++)
			levels[i] = in.readInt();
		int[] costs = new int[in.readByte()];
		for (int i = 0; i < costs.length; i++)
			costs[i] = in.readInt();
		byte n = in.readByte();
		byte[] guns = new byte[n];
		int[] progress = new int[n];
		for (int i = 0; i < n; i++)
		{
			guns[i] = in.readByte();
			progress[i] = in.readInt();
		}
		// n is reused for the unit list, which follows the gun list.
		n = in.readByte();
		short[] units = new short[n];
		byte[] unitLevels = new byte[n];
		int[] unitHealth = new int[n];
		for (int i = 0; i < n; i++)
		{
			units[i] = in.readShort();
			unitLevels[i] = in.readByte();
			unitHealth[i] = in.readInt();
		}
		// ready is set before setup is called.
		UpgradeMenu.ready = true;
		UpgradeMenu.getInstance().setup(name, element, levels, costs, guns, progress, units, unitLevels, unitHealth);
	}

	/** The item catalogue that comes with DATA_READY (0x85). */
	private void readItemDefs(DataInputStream in) throws Exception
	{
		// The count is a short; a negative value throws before anything is stored, and
		// Hero.itemDefs keeps its old catalogue.
		ItemDef[] defs = new ItemDef[in.readShort()];
		for (int i = 0; i < defs.length; i++)
		{
			ItemDef def = new ItemDef();
			def.id = in.readShort();
			def.name = in.readUTF();
			def.description = in.readUTF();
			def.type = in.readByte();
			def.rarity = in.readByte();
			def.tier = in.readByte();
			def.iconId = in.readShort();
			def.spriteIndex = in.readShort();
			def.keys = new byte[in.readByte()];
			// lookupValues[j] pairs with keys[j].
			def.lookupValues = new int[def.keys.length];
			for (int j = 0; j < def.keys.length; j++)
			{
				def.keys[j] = in.readByte();
				def.lookupValues[j] = in.readInt();
			}
			def.prices = readInts(in);
			def.altPrices = readInts(in);
			def.rentalDays = new byte[in.readByte()];
			for (int j = 0; j < def.rentalDays.length; j++)
				def.rentalDays[j] = in.readByte();
			defs[i] = def;
		}
		// The catalogue is replaced in one step after every entry has been read.
		Hero.itemDefs = defs;
	}

	/** A byte count followed by that many ints. */
	private static int[] readInts(DataInputStream in) throws Exception
	{
		// A negative count throws NegativeArraySizeException, which reaches onMessage's catch.
		int[] values = new int[in.readByte()];
		for (int i = 0; i < values.length; i++)
			values[i] = in.readInt();
		return values;
	}

	/**
	 * A list of item cells (89/92): 0 worn, 1 bag, 10 storage, or a workshop list. Each filled
	 * cell brings the owned item, kept for WorldScreen.findItemAt(slot, category).
	 */
	private void readItems(DataInputStream in) throws Exception
	{
		// The shop's constructor sets the cell width the labels are wrapped to.
		ShopScreen shop = ShopScreen.getInstance();
		byte list = in.readByte();
		// This byte is the open slot count for the bag (1) or storage (10); other lists read it
		// and ignore it.
		byte open = in.readByte();
		if (list == 1)
			WorldScreen.maxSlots = open;
		else if (list == 10)
			WorldScreen.unlockedSlots = open;
		EntryList cells = new EntryList();
		// The shown cells keep their items until the new cells are swapped in.
		EntryList fresh = new EntryList();
		short n = in.readShort();
		for (int i = 0; i < n; i++)
		{
			ShopEntry cell = new ShopEntry();
			cell.itemId = in.readShort();
			cell.category = in.readByte();
			cell.slot = in.readByte();
			cell.count = in.readInt();
			cell.visible = in.readBoolean();
			cell.stars = in.readByte();
			String name = in.readUTF();
			// The name is wrapped to the cell width minus 20; an empty name gives no label lines.
			cell.labels = name.length() == 0 ? new String[0] : Fonts.iconFont.wrap(name, ShopScreen.cellSize - 20);
			// A negative id marks an empty cell, and no item fields follow, so that record is
			// shorter.
			if (cell.itemId >= 0)
			{
				ItemDef item = new ItemDef();
				item.id = (short) cell.itemId;
				item.category = (byte) cell.category;
				item.slot = cell.slot;
				item.name = name;
				item.type = in.readByte();
				item.suffix = in.readByte();
				item.stars = in.readByte();
				item.daysLeft = in.readInt();
				item.upgradeSeconds = in.readInt();
				item.openSeconds = in.readInt();
				item.ownerName = in.readUTF();
				item.rate = in.readInt();
				item.fee = in.readInt();
				// The old item is looked up before the new one is added, so the lookup cannot
				// return the new item.
				ItemDef old = WorldScreen.findItemAt(item.slot, item.category);
				WorldScreen.ownedItems.addElement(item);
				if (old != null)
					WorldScreen.ownedItems.removeElement(old);
				fresh.addElement(item);
			}
			cells.addElement(cell);
		}
		shop.setItems(cells, list);
		if (list == 0 || list == 1 || list == 10)
		{
			// For the worn, bag and storage lists, owned items whose category equals the list
			// number but that this message did not resend are dropped. The loop runs backwards so
			// removals do not skip elements.
			for (int i = WorldScreen.ownedItems.size() - 1; i >= 0; i--)
				if (((ItemDef) WorldScreen.ownedItems.elementAt(i)).category == list && !fresh.contains(WorldScreen.ownedItems.elementAt(i)))
					WorldScreen.ownedItems.removeElementAt(i);
		}
		// The bag list (1) never opens the shop; other lists open it unless it is already the
		// dialog screen.
		if (list != 1 && GameCanvas.dialogScreen != shop)
			shop.show();
	}

	/** The shop's offers (8a/a9); every offered id must be in the catalogue. */
	private void readShop(DataInputStream in) throws Exception
	{
		byte mode = in.readByte();
		EntryList offers = new EntryList();
		short n = in.readShort();
		for (int i = 0; i < n; i++)
		{
			ShopEntry offer = new ShopEntry();
			offer.itemId = in.readShort();
			offer.count = in.readInt();
			offer.prices = readInts(in);
			offer.altPrices = readInts(in);
			offer.discounts = new byte[in.readByte()];
			for (int j = 0; j < offer.discounts.length; j++)
				offer.discounts[j] = in.readByte();
			offers.addElement(offer);
		}
		// The owned ids come after all offers, as a short count followed by shorts.
		short[] owned = new short[in.readShort()];
		for (int i = 0; i < owned.length; i++)
			owned[i] = in.readShort();
		ShopScreen.getInstance().openItems(mode, offers, owned);
	}

	/** An item's detail (89/a9): the disassemble list (5) gets its materials, the others the data. */
	private void readItemDetail(DataInputStream in) throws Exception
	{
		byte list = in.readByte();
		byte category = in.readByte();
		byte slot = in.readByte();
		// List 5 has its own layout, with suffix and label first and cost and speed last; the
		// other lists send keys, values and lookups first.
		if (list == 5)
		{
			byte suffix = in.readByte();
			byte fixedLabel = in.readByte();
			short[] values = new short[in.readByte()];
			for (int i = 0; i < values.length; i++)
				values[i] = in.readShort();
			short[] range = new short[in.readByte()];
			for (int i = 0; i < range.length; i++)
				range[i] = in.readShort();
			int cost = in.readInt();
			int speed = in.readInt();
			ShopScreen.getInstance().updateItemStats(category, slot, suffix, fixedLabel, values, range, cost, speed);
		}
		else
		{
			byte[] keys = new byte[in.readByte()];
			for (int i = 0; i < keys.length; i++)
				keys[i] = in.readByte();
			int[] values = readInts(in);
			byte[] lookupKeys = new byte[in.readByte()];
			for (int i = 0; i < lookupKeys.length; i++)
				lookupKeys[i] = in.readByte();
			int[] lookupResults = readInts(in);
			int speed = in.readInt();
			byte suffix = in.readByte();
			byte fixedLabel = in.readByte();
			int stackLimit = in.readInt();
			int requirement = in.readInt();
			String iconName = in.readUTF();
			String name = in.readUTF();
			// An empty name is passed on as null.
			if (name.length() == 0)
				name = null;
			ShopScreen.getInstance().updateItemData(list, category, slot, keys, values, lookupKeys, lookupResults, speed,
					suffix, fixedLabel, stackLimit, requirement, iconName, name);
		}
	}

	/**
	 * A server menu or form (-79): each option becomes a command that sends the group, the
	 * option and the typed text back. A form uses the panel's own text box.
	 */
	private void readMenu(DataInputStream in) throws Exception
	{
		byte group = in.readByte();
		String title = in.readUTF();
		boolean canSelect = in.readBoolean();
		byte n = in.readByte();
		byte[] options = new byte[n];
		MenuCommand[] commands = new MenuCommand[n];
		EntryList items = new EntryList();
		for (int i = 0; i < n; i++)
		{
			options[i] = in.readByte();
			// Handlers start as null and are filled in below, once it is known whether the menu is
			// a form.
			commands[i] = new MenuCommand(in.readUTF(), (ActionHandler) null);
			items.addElement(commands[i]);
		}
		String[] fieldLabels = new String[in.readByte()];
		for (int i = 0; i < fieldLabels.length; i++)
			fieldLabels[i] = in.readUTF();
		DialogPanel menu = DialogPanel.getInstance();
		// The panel becomes the overlay only when no other overlay is set.
		if (GameCanvas.overlayScreen == null)
			GameCanvas.overlayScreen = menu;
		menu.open(items, title, canSelect);
		InputField[] inputs = null;
		// A form needs at least one field label and one option, and the first option's command is
		// used to initialise it.
		if (fieldLabels.length > 0 && n > 0)
		{
			menu.init(commands[0]);
			inputs = new InputField[] { DialogPanel.popup };
			menu.setLines(fieldLabels);
		}
		for (int i = 0; i < n; i++)
			commands[i].handler = new OptionSendAction(this, group, options[i], inputs, items, title, canSelect);
		if (inputs != null)
			DialogPanel.popup.closeAction = commands[0].handler;
	}
}
