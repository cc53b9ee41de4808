/*
 * Stand-in for the game's server: a plain stand-in, not the real server. One client connection:
 * it reads the client's requests and answers each with data computed from it and from the
 * player it keeps in memory.
 */
package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.TimerTask;
import java.util.Vector;

/**
 * One connection. Frames are [byte command][int length][payload] both ways. Requests under the
 * commands 0x88 (account), 0x89 (lobby, social, shop) and 0x8a (in map, battle) start with a
 * sub-command byte; their replies carry the same command and sub-command. Messages the server
 * starts itself use the commands 0x01 to 0x16 and -79 (0xb1).
 */
final class Session implements Runnable
{
	// Messages of the server (network.md N4).
	static final int TOAST = 0x01, PLAYER = 0x02, LOADMAP = 0x03, HERO_ADD = 0x04, HERO_STATE = 0x05,
		HERO_DEL = 0x06, HERO_ACT = 0x07, MOB_ADD = 0x08, MOB_MOVE = 0x09, MOB_ATK = 0x0a, MOB_HIT = 0x0b,
		MOB_DIE = 0x0c, RESULT = 0x0d, WORLD = 0x0e, PARTY = 0x0f, PM = 0x10, PROMPT = 0x11, CLAN = 0x12,
		CLAN_CHAT = 0x13, CLAN_PRES = 0x14, ROOM_EVT = 0x15, PROFILE = 0x16, MENU = 0xb1;

	/** Home world map id; a battle map has the id of its world-map spot. */
	static final int HOME_MAP = 0;
	/** A battle that is not won by then is lost. */
	static final long BATTLE_MS = 120000L;
	static final int ROOM_SPOT = 2;
	/** Renewing an expired item: half its gold price, or this many gems. */
	static final int RENEW_GEMS = 1;
	/** The players' side and team; mobs are on the other (team 0). */
	static final int PLAYER_SIDE = 1, PLAYER_TEAM = 1;
	/** The item type worn on each drawn part: legs (boots), body, head, weapon (gun). */
	static final int[] PART_TYPES = {4, 1, 2, 3};
	static final int MAP_WIDTH = 720, BATTLE_WIDTH = 1200, LANES = 4, PLAYER_X = 60;

	private final GameServer server;
	private final Socket socket;
	private DataOutputStream out;
	/** Guards the output only, so that other sessions can write here while this one works. */
	private final Object outLock = new Object();
	Account account;
	Player player;

	// Battle of this session: its spot (-1 none), the mobs {id, type, x, lane, hp, maxHp}.
	private int battleSpot = -1;
	private final Vector mobs = new Vector();
	private int battleKills;
	private final int[] killsByKind = new int[4];
	private int battleDamage;
	private int battleShots;
	private long battleStart;
	private TimerTask battleEnd;
	private final java.util.Random random = new java.util.Random();

	// Waiting room: whether it is shown, whether the player joined, and its party id (-1 none).
	private boolean roomShown;
	private boolean inRoom;
	private int partyId = -1;
	// Id of the player whose request prompt is shown (-1 none).
	private int promptId = -1;
	// Whether the world map is shown: its list (89/b3) is the clan's, for a clan member.
	private boolean onWorldMap;
	// The clan member invited into the world map's party, which the player owns (-1 none).
	private int partyMember = -1;

	Session(GameServer server, Socket socket)
	{
		this.server = server;
		this.socket = socket;
	}

	public void run()
	{
		try
		{
			DataInputStream in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(socket.getOutputStream());
			while (true)
			{
				int command = in.readUnsignedByte();
				int length = in.readInt();
				byte[] payload = new byte[length];
				in.readFully(payload);
				try
				{
					handle(command, new DataInputStream(new ByteArrayInputStream(payload)));
				}
				catch (EOFException e)
				{
					GameServer.log("short request " + hex(command) + ": " + e);
				}
			}
		}
		catch (IOException e)
		{
			// the client left
		}
		finally
		{
			close();
		}
	}

	void close()
	{
		cancelBattle();
		server.removeSession(this);
		try
		{
			socket.close();
		}
		catch (IOException e)
		{
		}
	}

	/** Writes one frame; quietly drops it when the connection is gone. */
	void send(int command, byte[] payload)
	{
		try
		{
			synchronized (outLock)
			{
				if (out == null)
					return;
				out.writeByte(command);
				out.writeInt(payload.length);
				out.write(payload);
				out.flush();
			}
		}
		catch (IOException e)
		{
			close();
		}
	}

	void send(Msg m)
	{
		send(m.command, m.bytes());
	}

	/** A message being written. */
	static final class Msg extends DataOutputStream
	{
		final int command;

		Msg(int command)
		{
			super(new ByteArrayOutputStream());
			this.command = command;
		}

		/** A reply to a grouped request: command, then its sub-command. */
		Msg(int command, int sub) throws IOException
		{
			this(command);
			writeByte(sub);
		}

		byte[] bytes()
		{
			return ((ByteArrayOutputStream) out).toByteArray();
		}

		void text(String s) throws IOException
		{
			writeUTF(s == null ? "" : s);
		}
	}

	static String hex(int b)
	{
		return Integer.toHexString(b & 0xff);
	}

	// ------------------------------------------------------------------ dispatch

	/** One request; timed events lock the session too, so they never run in between. */
	private synchronized void handle(int command, DataInputStream in) throws IOException
	{
		switch (command)
		{
			case 0x81: // handshake, no body, no answer
			case 0x82: // login form closed
				return;
			case 0x84: // big image request: the stand-in has no images to send
				in.readByte();
				return;
			case 0x85: // map/data request after connecting
				dataReady();
				return;
			case 0x86: // client info: short, short, platform, version, scale, state
				in.readShort();
				in.readShort();
				GameServer.log("client " + in.readUTF() + " " + in.readUTF());
				return;
			case 0x94: // name request
				toast("Name: " + in.readUTF());
				return;
			case 0xa0: // the clan
				if (player != null)
					clanInfo();
				return;
			case MENU: // answer of a server menu: group, option, texts
				menuAnswer(in);
				return;
			case 0x88:
				account(in.readUnsignedByte(), in);
				return;
			case 0x89:
				lobby(in.readUnsignedByte(), in);
				return;
			case 0x8a:
				inMap(in.readUnsignedByte(), in);
				return;
			default:
				GameServer.log("unknown request " + hex(command));
		}
	}

	private void account(int sub, DataInputStream in) throws IOException
	{
		switch (sub)
		{
			case 0x88:
				login(in.readUTF(), in.readUTF());
				return;
			case 0x89:
				newAccount();
				return;
			case 0x8a: // exit
				close();
				return;
			default:
				GameServer.log("unknown request 88/" + hex(sub));
		}
	}

	private void lobby(int sub, DataInputStream in) throws IOException
	{
		if (sub != 0xad && player == null && sub != 0x88)
		{
			toast("Please log in first.");
			return;
		}
		switch (sub)
		{
			case 0x88: // character name and a 0 byte
				createCharacter(in.readUTF());
				return;
			case 0xad: // account info: name, code
				register(in.readUTF(), in.readUTF());
				return;
			// world map
			case 0xa0: // spot info: byte 1, short id
				in.readByte();
				spotInfo(in.readShort());
				return;
			case 0xa8: // enter a spot: type, spot, option
				in.readByte();
				enterSpot(in.readUnsignedByte());
				return;
			case 0xa3: // leave the map
				leaveBattle();
				return;
			// shop
			case 0x92:
				items(in.readByte());
				return;
			case 0xa9:
				itemDetail(in.readByte(), in.readByte(), in.readUnsignedByte());
				return;
			case 0x94:
				changePart(in.readByte(), in.readUnsignedByte());
				return;
			case 0x9c: // buy: id, price sub (0 gold, 1 gems), row
				buy(in.readShort(), in.readByte(), false);
				return;
			case 0xaa: // renew: list, slot, sub, row
				renew(in.readByte(), in.readUnsignedByte(), in.readByte(), in.readByte());
				return;
			case 0x90: // bag slots: 0 ask, 1 confirm
				unlockSlots(in.readByte());
				return;
			case 0xaf:
				improve(in.readByte(), in.readUnsignedByte(), in.readByte(), in.readByte());
				return;
			case 0x8d:
				disassemble(in.readInt());
				return;
			case 0xc1: // clan invite / guest invite (a player id), or drop the item in a slot
				intC1(in.readInt());
				return;
			// friends
			case 0xb3:
				friendList();
				return;
			case 0xa6:
				removeFriend(in.readInt());
				return;
			case 0xac:
				invite(in.readByte(), in.readInt());
				return;
			case 0xa4:
				privateChat(in);
				return;
			// clan
			case 0xbe:
				clanChat(in.readUTF());
				return;
			case 0xbf:
				clanPanelOpened();
				return;
			case 0xc0: // clan panel closed
				return;
			case 0xc7:
				clanRequests();
				return;
			case 0xbc:
				leaveClan();
				return;
			case 0xc2: // leaving the world map while in a clan: at home the party's member asks to join
				onWorldMap = false;
				if (partyMember >= 0)
					prompt(1, partyMember, who(partyMember) + " asks to join you.");
				partyMember = -1;
				return;
			case 0xc3:
				kick(in.readInt());
				return;
			case 0xc5:
				answerRequest(in.readInt(), false);
				return;
			case 0xc6:
				answerRequest(in.readInt(), true);
				return;
			// waiting room
			case 0xcd:
				room(false);
				return;
			case 0xb7:
			case 0xba:
				room(true);
				return;
			case 0xce:
				startRoomBattle();
				return;
			case 0x8b: // leave the room
				leaveRoom();
				return;
			// inbox, quests, achievements, in-app
			case 0xca:
				inbox();
				return;
			case 0xcb:
				acceptMail(in.readInt());
				return;
			case 0xcc:
				discardMail(in.readInt());
				return;
			case 0xcf:
				quests();
				return;
			case 0xd0:
				questAction(in.readByte(), in.available() > 0 ? in.readByte() : 0);
				return;
			case 0xc9:
				achievements();
				return;
			case 0xd1:
				inApp();
				return;
			default:
				GameServer.log("unknown request 89/" + hex(sub));
				toast("Not available.");
		}
	}

	private void inMap(int sub, DataInputStream in) throws IOException
	{
		if (player == null)
			return;
		switch (sub)
		{
			case 0x84: // shot or grenade: type, dir, count, count x (flag, id)
				attack(in);
				return;
			case 0x9a: // result closed
				loadMap(HOME_MAP);
				return;
			case 0xab: // a mob moved: id, x, lane
				mobMoved(in.readShort(), in.readInt(), in.readByte());
				return;
			case 0x81: // refresh a mob
				refreshMob(in.readShort());
				return;
			case 0xa5: // room chat
				roomChat(in.readUTF());
				return;
			case 0xa9: // shop catalogue of a mode
				shop(in.readByte());
				return;
			case 0xad: // the world map
				worldMap();
				return;
			case 0xa6: // the profile
				profile();
				return;
			case 0xb9: // buy (touch shop)
				buy(in.readShort(), 0, true);
				return;
			case 0x94: // use a worn item
				useItem(in.readUnsignedByte());
				return;
			case 0xbc:
				byteInt(in.readByte(), in.readInt());
				return;
			default:
				GameServer.log("unknown request 8a/" + hex(sub));
		}
	}

	// ------------------------------------------------------------------ account

	private void dataReady() throws IOException
	{
		// the item definitions: id, name, description, type, rarity, tier, icon, sprite, stats
		// (level needed), and the renewal row of an owned item (half the gold price, for ever)
		Msg m = new Msg(0x85);
		m.writeShort(Catalog.ITEMS.length);
		for (int i = 0; i < Catalog.ITEMS.length; i++)
		{
			int[] d = Catalog.ITEMS[i];
			m.writeShort(d[0]);
			m.text(Catalog.ITEM_NAMES[i]);
			m.text(d[0] == 0 ? "Gold." : "Power " + d[5] + ", level " + d[2] + ".");
			m.writeByte(d[1]);
			m.writeByte(d[6]);
			m.writeByte(0);
			m.writeShort(d[0]);
			// the part sprite: the default one of the part the item is worn on
			int sprite = 0;
			for (int part = 0; part < PART_TYPES.length; part++)
				if (PART_TYPES[part] == d[1])
					sprite = part;
			m.writeShort(sprite);
			int main = d[1] == 3 ? Catalog.KEY_ATTACK : Catalog.KEY_ARMOR;
			m.writeByte(2);
			m.writeByte(main);
			m.writeInt(d[5]);
			m.writeByte(Catalog.KEY_LEVEL);
			m.writeInt(d[2]);
			m.writeByte(1);
			m.writeInt(d[3] / 2);
			m.writeByte(1);
			m.writeInt(RENEW_GEMS);
			m.writeByte(1);
			m.writeByte(0);
		}
		send(m);
	}

	private void login(String user, String pass) throws IOException
	{
		Account a = (Account) server.accounts.get(user);
		Msg m = new Msg(0x88, 0x88);
		if (a == null || !a.pass.equals(pass))
		{
			m.writeByte(0);
			m.text("Wrong account or password.");
			send(m);
			return;
		}
		account = a;
		if (a.player == null)
		{
			m.writeByte(2);
			m.text("Welcome! Choose a name for your character.");
			send(m);
			return;
		}
		player = a.player;
		m.writeByte(1);
		send(m);
		enterGame();
	}

	private void newAccount() throws IOException
	{
		Account a = server.newAccount();
		Msg m = new Msg(0x88, 0x89);
		m.text(a.user);
		m.text(a.pass);
		send(m);
	}

	private void createCharacter(String name) throws IOException
	{
		Msg m = new Msg(0x89, 0x88);
		name = name.trim();
		if (account == null)
		{
			m.writeByte(0);
			m.text("Please log in first.");
		}
		else if (name.length() < 3 || name.length() > 12)
		{
			m.writeByte(0);
			m.text("A name has 3 to 12 letters.");
		}
		else if (server.findByName(name) != null)
		{
			m.writeByte(0);
			m.text("That name is taken.");
		}
		else
		{
			if (account.player == null)
				account.player = new Player(server.newId(), name);
			player = account.player;
			m.writeByte(1);
			send(m);
			enterGame();
			return;
		}
		send(m);
	}

	/** Updates the account's user name and password (or makes an account with them). */
	private void register(String user, String code) throws IOException
	{
		Msg m = new Msg(0x89, 0xad);
		user = user.trim();
		Account other = (Account) server.accounts.get(user);
		if (user.length() < 3 || code.length() < 3)
		{
			m.writeByte(0);
			m.text("Name and code need 3 letters or more.");
		}
		else if (other != null && other != account)
		{
			m.writeByte(0);
			m.text("That name is taken.");
		}
		else
		{
			synchronized (server)
			{
				if (account == null)
					account = new Account(user, code);
				else
					server.accounts.remove(account.user);
				account.user = user;
				account.pass = code;
				server.accounts.put(user, account);
			}
			m.writeByte(1);
			m.text("Account saved: " + user);
			m.text(user);
			m.text(code);
		}
		send(m);
	}

	/** After a login: the player, then the home world. */
	private void enterGame() throws IOException
	{
		sendPlayer();
		loadMap(HOME_MAP);
	}

	private void sendPlayer() throws IOException
	{
		Player p = player;
		Msg m = new Msg(PLAYER);
		m.writeInt(p.id);
		m.text(p.name);
		m.writeInt(p.level);
		boolean inClan = server.clan.members.contains(Integer.valueOf(p.id));
		m.writeInt(inClan ? Clan.ID : -1);
		m.writeInt(inClan ? Clan.ID : -1);
		m.writeInt(p.id);
		m.writeInt(p.gold);
		m.writeInt(p.gem);
		m.writeInt(p.level);
		m.writeShort(-1);
		writeParts(m, p);
		// stat limits: level and power
		m.writeByte(2);
		m.writeShort(p.level);
		m.writeShort(p.power());
		send(m);
	}

	/** The item ids worn on the four parts (legs, body, head, weapon); -1 for none. */
	static void writeParts(Msg m, Player p) throws IOException
	{
		for (int part = 0; part < PART_TYPES.length; part++)
		{
			Item it = p == null ? null : Player.find(p.equipped, PART_TYPES[part]);
			m.writeShort(it == null ? -1 : it.defId);
		}
	}

	// ------------------------------------------------------------------ world map and battle

	/** The world-map spot list. */
	void worldMap() throws IOException
	{
		onWorldMap = true;
		Msg m = new Msg(WORLD);
		m.writeShort(Catalog.SPOTS.length);
		for (int i = 0; i < Catalog.SPOTS.length; i++)
		{
			int[] s = Catalog.SPOTS[i];
			m.writeShort(s[0]);
			m.writeShort(s[1]);
			m.writeShort(s[2]);
			m.writeByte(s[3]);
			m.writeShort(s[4]);
			m.text(Catalog.SPOT_TITLES[i]);
			m.text(Catalog.SPOT_TEXTS[i]);
		}
		send(m);
	}

	private void spotInfo(int id) throws IOException
	{
		int[] s = Catalog.spot(id);
		Msg m = new Msg(0x89, 0xa0);
		m.writeShort(id);
		m.writeShort(s == null ? 0 : s[4]);
		int mobs = s == null || s[3] == 0 ? 0 : mobCount(id);
		m.writeByte(mobs);
		m.writeByte(0);
		if (s == null || s[3] == 0)
		{
			m.writeByte(0);
		}
		else
		{
			// one option: the battle, with its mobs and reward
			m.writeByte(1);
			m.writeByte(2);
			m.text(mobs + " monsters, level " + s[4]);
			m.text("Reward: " + reward(id) + " gold");
			m.writeByte(1);
			m.writeByte(player.level >= s[4] ? 1 : 0);
			m.text("Fight");
		}
		send(m);
	}

	private void enterSpot(int id) throws IOException
	{
		int[] s = Catalog.spot(id);
		if (s == null || s[3] == 0)
		{
			toast("Nothing to fight here.");
			return;
		}
		if (player.level < s[4])
		{
			toast("You need level " + s[4] + ".");
			return;
		}
		startBattle(id);
	}

	static int mobCount(int spot)
	{
		return 2 + spot;
	}

	static int reward(int spot)
	{
		return 50 * spot;
	}

	/** Loads a battle map for a spot and sends its mobs; the battle ends by kills or time. */
	private void startBattle(int spot) throws IOException
	{
		cancelBattle();
		battleSpot = spot;
		battleKills = 0;
		for (int i = 0; i < killsByKind.length; i++)
			killsByKind[i] = 0;
		battleDamage = 0;
		battleShots = 0;
		battleStart = System.currentTimeMillis();
		mobs.removeAllElements();
		int[] s = Catalog.spot(spot);
		int n = mobCount(spot);
		for (int i = 0; i < n; i++)
		{
			int hp = 60 + 40 * s[4];
			// within reach of the player's shot: 60 to 200 px ahead
			int x = PLAYER_X + 60 + 140 * i / Math.max(1, n - 1);
			mobs.addElement(new int[] {100 + i, 1 + i % 3, x, i % LANES, hp, hp});
		}
		loadMap(spot);
		Msg m = new Msg(MOB_ADD);
		m.writeShort(mobs.size());
		for (int i = 0; i < mobs.size(); i++)
		{
			int[] mob = (int[]) mobs.elementAt(i);
			m.writeInt(mob[0]);
			m.writeShort(mob[1]);
			m.writeShort(mob[2]);
			m.writeByte(mob[3]);
			m.writeInt(mob[4]);
			m.writeInt(mob[5]);
		}
		send(m);
		battleEnd = new TimerTask()
		{
			public void run()
			{
				try
				{
					finishBattle();
				}
				catch (IOException e)
				{
				}
			}
		};
		server.timer.schedule(battleEnd, BATTLE_MS);
	}

	private void cancelBattle()
	{
		if (battleEnd != null)
			battleEnd.cancel();
		battleEnd = null;
	}

	/** The map message: map id, then the body World.loadMap reads. */
	private void loadMap(int mapId) throws IOException
	{
		if (mapId == HOME_MAP)
		{
			cancelBattle();
			battleSpot = -1;
			mobs.removeAllElements();
		}
		// map id, mode (0 home, 1 battle), width, height, lane top, lane height, weather,
		// player x, lane, side, team, hp, max hp, then no buildings
		boolean home = mapId == HOME_MAP;
		roomShown = false;
		onWorldMap = false;
		Msg m = new Msg(LOADMAP);
		m.writeByte(mapId);
		m.writeByte(home ? 0 : 1);
		m.writeShort(home ? MAP_WIDTH : BATTLE_WIDTH);
		m.writeShort(320);
		m.writeShort(130);
		m.writeShort(40);
		m.writeByte(mapId == 3 ? 1 : mapId == 4 ? 0 : -1);
		m.writeShort(PLAYER_X);
		m.writeByte(1);
		m.writeByte(PLAYER_SIDE);
		m.writeInt(PLAYER_TEAM);
		m.writeInt(player.maxHp());
		m.writeInt(player.maxHp());
		m.writeShort(0);
		send(m);
	}

	/** A shot or grenade of the player: each hit mob loses the player's power. */
	private synchronized void attack(DataInputStream in) throws IOException
	{
		int type = in.readByte();
		in.readByte();
		int count = in.readUnsignedByte();
		battleShots++;
		for (int i = 0; i < count; i++)
		{
			int flag = in.readByte();
			int id = in.readInt();
			if (flag != 1 || battleSpot < 0)
				continue;
			int[] mob = findMob(id);
			if (mob == null || mob[4] <= 0)
				continue;
			int damage = player.power() + (type == 1 ? 10 : 0);
			mob[4] = Math.max(0, mob[4] - damage);
			battleDamage += damage;
			Msg hit = new Msg(MOB_HIT);
			hit.writeInt(id);
			hit.writeInt(mob[4]);
			hit.writeInt(damage);
			hit.writeInt(type);
			hit.writeInt(0);
			send(hit);
			if (mob[4] == 0)
			{
				battleKills++;
				killsByKind[mob[1]]++;
				Msg die = new Msg(MOB_DIE);
				die.writeInt(id);
				send(die);
			}
		}
		if (battleSpot >= 0 && aliveMobs() == 0)
			finishBattle();
	}

	private int[] findMob(int id)
	{
		for (int i = 0; i < mobs.size(); i++)
		{
			int[] mob = (int[]) mobs.elementAt(i);
			if (mob[0] == id)
				return mob;
		}
		return null;
	}

	private int aliveMobs()
	{
		int n = 0;
		for (int i = 0; i < mobs.size(); i++)
			if (((int[]) mobs.elementAt(i))[4] > 0)
				n++;
		return n;
	}

	private void mobMoved(int id, int x, int lane)
	{
		int[] mob = findMob(id);
		if (mob != null)
		{
			mob[2] = x;
			mob[3] = lane;
		}
	}

	private void refreshMob(int id) throws IOException
	{
		int[] mob = findMob(id);
		if (mob == null)
			return;
		Msg m = new Msg(MOB_MOVE);
		m.writeInt(id);
		m.writeShort(mob[2]);
		m.writeByte(mob[3]);
		m.writeByte(0);
		send(m);
	}

	/**
	 * Ends the battle: a win when every mob is dead, else a loss. The player gets gold and exp
	 * for the kills (and the spot's reward for a win), quests count the kills of their mob kind,
	 * and a win gives a medkit as the lucky-box bonus.
	 */
	private synchronized void finishBattle() throws IOException
	{
		if (battleSpot < 0)
			return;
		cancelBattle();
		Player p = player;
		boolean won = aliveMobs() == 0;
		int gold = battleKills * 10 + (won ? reward(battleSpot) : 0);
		int exp = 20 * battleKills + (won ? 30 : 0);
		int seconds = (int) ((System.currentTimeMillis() - battleStart) / 1000);
		p.gold += gold;
		p.addExp(exp);
		p.kills += battleKills;
		p.battles++;
		if (won)
			p.wins++;
		for (int i = 0; i < Catalog.QUESTS.length; i++)
		{
			int kind = Catalog.QUESTS[i][0];
			if (p.questState[i] == 1 && kind < killsByKind.length)
			{
				p.questProgress[i] = Math.min(Catalog.QUESTS[i][2], p.questProgress[i] + killsByKind[kind]);
				if (p.questProgress[i] >= Catalog.QUESTS[i][2])
					p.questState[i] = 2;
			}
		}
		battleSpot = -1;
		boolean box = won && p.addToBag(Catalog.GIFT_ITEM, 1);
		// type, kills, damage, shots, seconds, exp, gold; two goals with their checks; the bonus
		Msg m = new Msg(RESULT);
		m.writeByte(won ? 1 : -1);
		m.writeInt(battleKills);
		m.writeInt(battleDamage);
		m.writeInt(battleShots);
		m.writeInt(seconds);
		m.writeInt(exp);
		m.writeInt(gold);
		m.writeByte(2);
		m.text("Kill every monster");
		m.text("Win within 60 seconds");
		m.writeBoolean(won);
		m.writeBoolean(won && seconds <= 60);
		if (box)
		{
			m.writeInt(-1);
			m.writeInt(Catalog.GIFT_ITEM);
			m.writeInt(1);
		}
		else if (gold > 0)
		{
			m.writeInt(gold);
			m.writeInt(-1);
			m.writeInt(-1);
		}
		else
		{
			m.writeInt(-1);
			m.writeInt(-1);
			m.writeInt(-1);
		}
		send(m);
		sendPlayer();
	}

	/** Leaving a battle before its end counts as a loss without a result screen. */
	private void leaveBattle() throws IOException
	{
		if (battleSpot >= 0)
			player.battles++;
		loadMap(HOME_MAP);
	}

	// ------------------------------------------------------------------ shop

	/**
	 * An owned list: 0 worn, 1 the bag (every cell, open ones first), 10 the storage (every
	 * cell); 3, 4 and 5 the worn and bag items that can be upgraded, enchanted or disassembled;
	 * 6 the usable items. The bag goes first whenever another list is asked for.
	 */
	private void items(int list) throws IOException
	{
		if (list != 1)
			sendList(1);
		sendList(list);
	}

	private void sendList(int list) throws IOException
	{
		Player p = player;
		Vector cells = new Vector();
		int open = 0;
		if (list == 1 || list == 10)
		{
			int base = list == 1 ? Player.BAG_BASE : Player.STORAGE_BASE;
			int size = list == 1 ? Player.BAG_SIZE : Player.STORAGE_SIZE;
			open = list == 1 ? p.maxSlots : p.unlockedSlots;
			for (int s = base; s < base + size; s++)
				cells.addElement(s - base < open ? (Object) Player.find(p.list(list), s) : null);
		}
		else if (list == 0)
		{
			for (int i = 0; i < p.equipped.size(); i++)
				cells.addElement(p.equipped.elementAt(i));
		}
		else if (list >= 3 && list <= 6)
		{
			for (int k = 0; k < 2; k++)
			{
				Vector v = k == 0 ? p.equipped : p.bag;
				for (int i = 0; i < v.size(); i++)
				{
					Item it = (Item) v.elementAt(i);
					boolean usable = Catalog.type(it.defId) == 10 && Catalog.rarity(it.defId) < 100;
					if (list == 6 ? usable : Catalog.wearable(it.defId))
						cells.addElement(it);
				}
			}
		}
		Msg m = new Msg(0x89, 0x92);
		m.writeByte(list);
		m.writeByte(open);
		m.writeShort(cells.size());
		for (int i = 0; i < cells.size(); i++)
		{
			Item it = (Item) cells.elementAt(i);
			if (it == null)
			{
				// an empty cell: closed ones after the open ones
				int base = list == 1 ? Player.BAG_BASE : Player.STORAGE_BASE;
				m.writeShort(-1);
				m.writeByte(list);
				m.writeByte(base + i);
				m.writeInt(0);
				m.writeBoolean(i < open);
				m.writeByte(0);
				m.text("");
				continue;
			}
			it.openSeconds();
			m.writeShort(it.defId);
			m.writeByte(it.category());
			m.writeByte(it.slot);
			m.writeInt(it.count);
			m.writeBoolean(true);
			m.writeByte(it.stars);
			m.text(Catalog.itemName(it.defId));
			m.writeByte(Catalog.type(it.defId));
			m.writeByte(it.suffix);
			m.writeByte(it.stars);
			m.writeInt(it.tag);
			m.writeInt(0);
			m.writeInt(it.openSeconds());
			m.text(p.name);
			m.writeInt(it.disassembleRate());
			m.writeInt(Catalog.gold(it.defId));
		}
		send(m);
	}

	/** The shop catalogue of a mode: each offer with one price row, gold and gems, for ever. */
	private void shop(int mode) throws IOException
	{
		sendList(1);
		Vector offers = new Vector();
		for (int i = 0; i < Catalog.ITEMS.length; i++)
			if (Catalog.inShop(mode, Catalog.ITEMS[i][0]))
				offers.addElement(Catalog.ITEMS[i]);
		Msg m = new Msg(0x8a, 0xa9);
		m.writeByte(mode);
		m.writeShort(offers.size());
		for (int i = 0; i < offers.size(); i++)
		{
			int[] d = (int[]) offers.elementAt(i);
			m.writeShort(d[0]);
			m.writeInt(mode == 100 ? -1 : 1);
			m.writeByte(1);
			m.writeInt(d[3]);
			m.writeByte(1);
			m.writeInt(d[4]);
			m.writeByte(1);
			m.writeByte(0);
		}
		Vector owned = new Vector();
		for (int i = 0; i < player.equipped.size(); i++)
			owned.addElement(player.equipped.elementAt(i));
		for (int i = 0; i < player.bag.size(); i++)
			owned.addElement(player.bag.elementAt(i));
		m.writeShort(owned.size());
		for (int i = 0; i < owned.size(); i++)
			m.writeShort(((Item) owned.elementAt(i)).defId);
		send(m);
		if (mode == 7)
			shopMenu();
	}

	/**
	 * The shop's counters, offered with the HUD's shop (the keypad shop reaches the price choice,
	 * the workshop lists and the storage only through them).
	 */
	private void shopMenu() throws IOException
	{
		Msg m = new Msg(MENU);
		m.writeByte(2);
		m.text("Shop");
		m.writeBoolean(true);
		String[] names = {"Buy", "Upgrade", "Enhance", "Disassemble", "Storage"};
		int[] options = {1, 3, 4, 5, 10};
		m.writeByte(names.length);
		for (int i = 0; i < names.length; i++)
		{
			m.writeByte(options[i]);
			m.text(names[i]);
		}
		m.writeByte(0);
		send(m);
	}

	/** An owned item's detail, for its list: stats, and what upgrade (3) or enchant (4) gives. */
	private void itemDetail(int list, int category, int slot) throws IOException
	{
		Item it = player.find(slot);
		int defId = it == null ? 0 : it.defId;
		Msg m = new Msg(0x89, 0xa9);
		m.writeByte(list);
		m.writeByte(category);
		m.writeByte(slot);
		if (list == 5)
		{
			// disassembling gives metal: one piece, one more per upgrade
			m.writeByte(it == null ? 0 : it.suffix);
			m.writeByte(it == null ? 0 : it.stars);
			m.writeByte(1);
			m.writeShort(Catalog.MATERIAL);
			m.writeByte(1);
			m.writeShort(it == null ? 0 : 1 + it.suffix);
			m.writeInt(it == null ? 0 : it.disassembleRate());
			m.writeInt(Catalog.gold(defId) / 10);
			send(m);
			return;
		}
		int[][] stats = it == null ? new int[0][] : it.stats();
		m.writeByte(stats.length);
		for (int i = 0; i < stats.length; i++)
			m.writeByte(stats[i][0]);
		m.writeByte(stats.length);
		for (int i = 0; i < stats.length; i++)
			m.writeInt(stats[i][1]);
		int cost = 0;
		if (list == 3 && it != null)
		{
			// the same stats after one more upgrade
			m.writeByte(stats.length);
			for (int i = 0; i < stats.length; i++)
				m.writeByte(stats[i][0]);
			m.writeByte(stats.length);
			for (int i = 0; i < stats.length; i++)
				m.writeInt(stats[i][0] == Catalog.KEY_LEVEL ? stats[i][1]
					: i == 0 ? Catalog.power(defId) * (2 + it.suffix) : stats[i][1]);
			cost = it.upgradeCost();
		}
		else if (list == 4 && it != null)
		{
			// the stat an enchant adds while the item has none: critical
			int gain = it.stars == 0 ? 1 : 0;
			m.writeByte(gain);
			if (gain == 1)
				m.writeByte(Catalog.KEY_CRITICAL);
			m.writeByte(gain);
			if (gain == 1)
				m.writeInt(5);
			cost = it.upgradeCost();
		}
		else
		{
			m.writeByte(0);
			m.writeByte(0);
		}
		m.writeInt(cost);
		m.writeByte(it == null ? 0 : it.suffix);
		m.writeByte(it == null ? 0 : it.stars);
		m.writeInt(0);
		m.writeInt(0);
		// what the enchant button names: the stat it adds
		m.text(list == 4 ? "Critical" : "");
		m.text(it == null ? "" : Catalog.itemName(defId));
		send(m);
	}

	/**
	 * Moves an item: 0 worn to bag, 1 and 2 bag to worn, 6 use a bag item, 10 bag to storage,
	 * 20 storage to bag, 30 open a gift box.
	 */
	private void changePart(int part, int slot) throws IOException
	{
		Player p = player;
		String msg;
		boolean ok;
		switch (part)
		{
			case 0:
				ok = move(p.equipped, slot, p.bag, p.freeBagSlot());
				msg = ok ? "Taken off." : "The bag is full.";
				break;
			case 1:
			case 2:
				msg = equip(slot);
				ok = msg == null;
				if (ok)
					msg = "Worn.";
				break;
			case 6:
				useItem(slot);
				return;
			case 10:
				ok = move(p.bag, slot, p.storage, p.freeStorageSlot());
				msg = ok ? "Put in storage." : "The storage is full.";
				break;
			case 20:
				ok = move(p.storage, slot, p.bag, p.freeBagSlot());
				msg = ok ? "Taken out of storage." : "The bag is full.";
				break;
			case 30:
				msg = openGift(slot);
				ok = msg.startsWith("+");
				break;
			default:
				toast("Not available.");
				return;
		}
		toast(msg);
		if (!ok)
			return;
		if (part == 30)
			sendPlayer();
		if (part == 2)
		{
			sendPlayer();
			sendList(1);
			sendList(0);
		}
		if (part == 10 || part == 20)
			sendList(10);
	}

	/** Moves the item in a slot to another list's free slot; false when there is none. */
	private static boolean move(Vector from, int slot, Vector to, int free)
	{
		Item it = Player.find(from, slot);
		if (it == null || free < 0)
			return false;
		from.removeElement(it);
		it.slot = free;
		to.addElement(it);
		return true;
	}

	/** Wears the bag item in a slot; the worn item of its type goes to that bag slot. Null = done. */
	private String equip(int slot)
	{
		Player p = player;
		Item it = Player.find(p.bag, slot);
		if (it == null)
			return "No item there.";
		int type = Catalog.type(it.defId);
		if (type < 1 || type > 10 || type == 7 || Catalog.rarity(it.defId) >= 100)
			return "This item cannot be worn.";
		if (p.level < Catalog.level(it.defId))
			return "You need level " + Catalog.level(it.defId) + ".";
		int worn = Player.wornSlot(it.defId);
		Item old = Player.find(p.equipped, worn);
		p.bag.removeElement(it);
		if (old != null)
		{
			p.equipped.removeElement(old);
			old.slot = slot;
			p.bag.addElement(old);
		}
		it.slot = worn;
		p.equipped.addElement(it);
		return null;
	}

	/** A gift box gives gold and a medkit. */
	private String openGift(int slot)
	{
		Item it = Player.find(player.bag, slot);
		if (it == null || Catalog.rarity(it.defId) < 100)
			return "This is not a gift.";
		if (--it.count <= 0)
			player.bag.removeElement(it);
		player.gold += Catalog.GIFT_GOLD;
		player.addToBag(Catalog.GIFT_ITEM, 1);
		return "+" + Catalog.GIFT_GOLD + " gold, +1 " + Catalog.itemName(Catalog.GIFT_ITEM);
	}

	/**
	 * Buys an offer's price row: gold (sub 0) or gems (sub 1); the item goes into the first free
	 * open bag slot. Answered by PLAYER, the bag, a toast and the result (-1 done, 0 no room).
	 */
	private void buy(int defId, int sub, boolean event) throws IOException
	{
		Player p = player;
		int[] d = Catalog.item(defId);
		int price = d == null ? 0 : sub == 1 || event ? d[4] : d[3];
		String msg;
		short result = 0;
		if (d == null || price <= 0)
			msg = "Not for sale.";
		else if (p.level < d[2])
			msg = "You need level " + d[2] + ".";
		else if (sub == 1 || event ? p.gem < price : p.gold < price)
			msg = sub == 1 || event ? "Not enough gems." : "Not enough gold.";
		else if (!p.addToBag(defId, 1))
			msg = "The bag is full.";
		else
		{
			if (sub == 1 || event)
				p.gem -= price;
			else
				p.gold -= price;
			result = -1;
			msg = "Bought " + Catalog.itemName(defId) + ".";
		}
		sendPlayer();
		// the event shop closes after buying: no list
		if (!event)
			sendList(1);
		toast(msg);
		if (event)
			return;
		Msg m = new Msg(0x89, 0x9c);
		m.writeShort(result);
		send(m);
	}

	/** Renews an owned item (list, slot, sub, row): the row's price; the item is kept for ever. */
	private void renew(int list, int slot, int sub, int row) throws IOException
	{
		Player p = player;
		Item it = p.find(slot);
		int price = it == null ? 0 : Math.max(1, Catalog.gold(it.defId) / 2);
		int gems = RENEW_GEMS;
		short result = 0;
		String msg;
		if (it == null)
			msg = "No item there.";
		else if (sub == 1 ? p.gem < gems : p.gold < price)
			msg = sub == 1 ? "Not enough gems." : "Not enough gold.";
		else
		{
			if (sub == 1)
				p.gem -= gems;
			else
				p.gold -= price;
			it.tag = 0;
			result = -1;
			msg = "Renewed.";
		}
		sendPlayer();
		sendList(1);
		sendList(0);
		toast(msg);
		Msg m = new Msg(0x89, 0xaa);
		m.writeShort(result);
		send(m);
	}

	/** Bag slots: step 0 asks (price in gems), step 1 pays and opens five more. */
	private void unlockSlots(int step) throws IOException
	{
		Player p = player;
		int result;
		String msg;
		if (step == 0)
		{
			result = 0;
			msg = "Open " + Player.UNLOCK_STEP + " more bag slots?";
		}
		else if (p.maxSlots >= Player.BAG_SIZE)
		{
			result = 2;
			msg = "Every slot is open.";
		}
		else if (p.gem < Player.UNLOCK_COST)
		{
			result = 2;
			msg = "Not enough gems.";
		}
		else
		{
			p.gem -= Player.UNLOCK_COST;
			p.maxSlots = Math.min(Player.BAG_SIZE, p.maxSlots + Player.UNLOCK_STEP);
			result = 1;
			msg = "Slots opened.";
		}
		if (result == 1)
			sendPlayer();
		if (result == 2)
			toast(msg);
		Msg m = new Msg(0x89, 0x90);
		m.writeByte(result);
		m.text(msg);
		m.writeByte(p.maxSlots);
		m.writeInt(Player.UNLOCK_COST);
		send(m);
	}

	/** Upgrade (3: +1, gold), enchant (4: adds critical, gold), finish a timer (6: one gem). */
	private void improve(int list, int slot, int category, int sub) throws IOException
	{
		Player p = player;
		Item it = p.find(slot);
		int result = 0;
		String refusal = null;
		if (it == null || !Catalog.wearable(it.defId))
			refusal = "This item cannot be improved.";
		else if (list == 6)
		{
			if (p.gem < 1)
				refusal = "Not enough gems.";
			else
			{
				p.gem--;
				result = 1;
			}
		}
		else if (list == 4 && it.stars > 0)
			refusal = "Already enchanted.";
		else if (p.gold < it.upgradeCost())
			refusal = "Not enough gold.";
		else
		{
			p.gold -= it.upgradeCost();
			if (list == 3)
				it.suffix++;
			else
				it.stars++;
			result = 1;
		}
		sendPlayer();
		if (refusal != null)
			toast(refusal);
		Msg m = new Msg(0x89, 0xaf);
		m.writeByte(list == 3 ? 3 : 4);
		m.writeByte(category);
		m.writeByte(result);
		m.writeByte(slot);
		send(m);
	}

	/** Disassembles an item: the fee in gold; on success the item goes and metal comes. */
	private void disassemble(int slot) throws IOException
	{
		Player p = player;
		Item it = p.find(slot);
		int fee = it == null ? 0 : Catalog.gold(it.defId) / 10;
		int removed = -1;
		String msg;
		if (it == null || !Catalog.wearable(it.defId))
			msg = "This item cannot be disassembled.";
		else if (p.gold < fee)
			msg = "Not enough gold.";
		else
		{
			p.gold -= fee;
			if (random.nextInt(10000) < it.disassembleRate())
			{
				p.listOf(it).removeElement(it);
				p.addToBag(Catalog.MATERIAL, 1 + it.suffix);
				removed = slot;
				msg = "Disassembled: +" + (1 + it.suffix) + " " + Catalog.itemName(Catalog.MATERIAL) + ".";
			}
			else
				msg = "Disassembling failed.";
		}
		sendPlayer();
		Msg m = new Msg(0x89, 0x8d);
		m.writeByte(removed);
		m.text(msg);
		send(m);
	}

	/** 89/c1 carries only an int: the slot of a worn or bag item (sell it), else a player id. */
	private void intC1(int value) throws IOException
	{
		Player p = player;
		Item it = Player.find(p.equipped, value);
		if (it == null)
			it = Player.find(p.bag, value);
		if (it == null && nameOf(value) == null)
		{
			toast("Nothing to sell there.");
			return;
		}
		if (it == null)
		{
			// the invited clan member joins the world map's party: the player, who owns it, and the
			// member, each with a gun as its icon: the player's worn one, else a pistol
			partyMember = value;
			Item gun = Player.find(p.equipped, 3);
			int[] ids = {p.id, value};
			Msg m = new Msg(PARTY);
			m.writeByte(0);
			m.writeInt(p.id);
			m.writeByte(ids.length);
			for (int i = 0; i < ids.length; i++)
			{
				m.writeInt(ids[i]);
				m.text(who(ids[i]));
				m.writeShort(i == 0 && gun != null ? gun.defId : 1);
			}
			send(m);
			return;
		}
		int gold = it.sellPrice();
		p.listOf(it).removeElement(it);
		p.gold += gold;
		sendPlayer();
		sendList(1);
		sendList(0);
		toast("Sold: +" + gold + " gold.");
	}

	/** Uses a usable item (a worn one from list 0, or a bag one from list 6): heals for exp. */
	private void useItem(int slot) throws IOException
	{
		Player p = player;
		Item it = p.find(slot);
		String msg;
		if (it == null || Catalog.type(it.defId) != 10 || Catalog.rarity(it.defId) >= 100)
			msg = "This item cannot be used.";
		else
		{
			p.addExp(Catalog.power(it.defId));
			if (--it.count <= 0)
				p.listOf(it).removeElement(it);
			msg = "Used " + Catalog.itemName(it.defId) + ": +" + Catalog.power(it.defId) + " exp.";
			sendPlayer();
		}
		toast(msg);
	}

	/**
	 * 8a/bc (byte, int): a crate's timer (0 asks, 1 pays a gem to open it now), accepting a
	 * request prompt (1, its id), or joining a friend's battle (1, the friend's code).
	 */
	private void byteInt(int step, int value) throws IOException
	{
		Player p = player;
		Item it = Player.find(p.bag, value);
		if (step == 0 || it != null && it.openSeconds() > 0)
		{
			Msg m = new Msg(0x8a, 0xbc);
			if (it == null || it.openSeconds() == 0)
			{
				m.writeByte(2);
				m.text(Catalog.itemName(it == null ? 0 : it.defId));
				m.text("No timer runs on this item.");
			}
			else if (step == 0)
			{
				m.writeByte(0);
				m.text("Open now for 1 gem?");
				m.text(it.openSeconds() + " seconds left.");
			}
			else if (p.gem < 1)
			{
				m.writeByte(2);
				m.text(Catalog.itemName(it.defId));
				m.text("Not enough gems.");
			}
			else
			{
				p.gem--;
				it.openAt = 1;
				it.openSeconds();
				sendPlayer();
				m.writeByte(1);
				m.text(Catalog.itemName(it.defId));
				m.text("The crate is open: a gift box.");
			}
			send(m);
			return;
		}
		if (value == promptId)
		{
			// the member joins, then invites the player to fight together
			promptId = -1;
			toast(who(value) + " joins you.");
			prompt(0, value, who(value) + " invites you to fight together.");
			return;
		}
		// join a friend: the friend's battle
		startBattle(ROOM_SPOT);
	}

	// ------------------------------------------------------------------ friends

	/** The friends (mode 0), or on the world map the other clan members (mode 3) to invite. */
	private void friendList() throws IOException
	{
		Msg m = new Msg(0x89, 0xb3);
		boolean clan = onWorldMap && server.clan.members.contains(Integer.valueOf(player.id));
		Vector ids = new Vector(clan ? server.clan.members : player.friends);
		ids.removeElement(Integer.valueOf(player.id));
		m.writeByte(clan ? 3 : 0);
		m.writeShort(ids.size());
		for (int i = 0; i < ids.size(); i++)
		{
			int id = ((Integer) ids.elementAt(i)).intValue();
			m.writeInt(id);
			m.text(who(id));
			m.writeByte(1);
			m.writeByte(i == 0 ? 1 : 0);
			m.writeBoolean(true);
			m.writeShort(id);
			m.text("");
			m.writeShort(-1);
			m.writeShort(-1);
			m.writeShort(-1);
			m.writeShort(-1);
		}
		send(m);
	}

	/** A name to show for an id. */
	private String who(int id)
	{
		String name = nameOf(id);
		return name == null ? "Player " + id : name;
	}

	/** The name of a player or bot, or null for an unknown id. */
	private String nameOf(int id)
	{
		String bot = Player.botName(id);
		if (bot != null)
			return bot;
		synchronized (server)
		{
			for (java.util.Enumeration e = server.accounts.elements(); e.hasMoreElements();)
			{
				Account a = (Account) e.nextElement();
				if (a.player != null && a.player.id == id)
					return a.player.name;
			}
		}
		if (id >= 950 && id < 955)
			return "Soldier " + (id - 949);
		return null;
	}

	/** Removes a friend; on the world map's clan list the party's member leaves the party (still the player's). */
	private void removeFriend(int id) throws IOException
	{
		if (onWorldMap && id == partyMember)
		{
			partyMember = -1;
			Msg m = new Msg(PARTY);
			m.writeByte(1);
			m.writeInt(id);
			m.writeInt(player.id);
			send(m);
			return;
		}
		boolean removed = player.friends.removeElement(Integer.valueOf(id));
		toast(removed ? who(id) + " removed." : "Not a friend.");
	}

	/** An invite (0, id): the stand-in's bots accept at once. Accepting one (1, id) joins it. */
	/**
	 * An invite (0, id) is answered by the invited bot with a prompt inviting the player back;
	 * accepting that prompt (1, id) starts the battle together.
	 */
	private void invite(int val, int id) throws IOException
	{
		if (val == 1)
		{
			startBattle(ROOM_SPOT);
			return;
		}
		if (nameOf(id) == null)
		{
			toast("No such player.");
			return;
		}
		toast("Invite sent to " + nameOf(id) + ".");
		prompt(0, id, nameOf(id) + " invites you to fight together.");
	}

	/** A server prompt (0 invite, 1 request) from another player. */
	private void prompt(int kind, int id, String text) throws IOException
	{
		if (kind == 1)
			promptId = id;
		Msg m = new Msg(PROMPT);
		m.writeByte(kind);
		m.writeInt(id);
		m.text(text);
		send(m);
	}

	/** Private chat (type, text, [id]): the friend answers with an echo. */
	private void privateChat(DataInputStream in) throws IOException
	{
		int type = in.readByte();
		String text = in.readUTF();
		int id = type == 0 || type == 1 ? in.readInt() : -1;
		Msg m = new Msg(PM);
		m.writeInt(id);
		m.text("you said \"" + text + "\"");
		send(m);
	}

	// ------------------------------------------------------------------ clan

	/** The clan panel; a player outside the clan gets a server menu to join or found one. */
	void clanInfo() throws IOException
	{
		Clan c = server.clan;
		if (!c.members.contains(Integer.valueOf(player.id)))
		{
			clanMenu(false);
			return;
		}
		Msg m = new Msg(CLAN);
		synchronized (c)
		{
			m.text(c.title);
			m.writeInt(c.leaderId);
			m.writeShort(Clan.ID);
			m.writeShort(c.members.size());
			for (int i = 0; i < c.members.size(); i++)
			{
				int id = ((Integer) c.members.elementAt(i)).intValue();
				m.writeInt(id);
				m.text(who(id));
				m.writeShort(-1);
				m.writeShort(id == player.id ? player.level : 1 + id % 5);
				m.writeInt(id == player.id ? player.kills : 10 * (id % 7));
				m.writeInt(0);
				m.writeInt(0);
			}
		}
		send(m);
	}

	/**
	 * The clan menu: join or found; founding asks for the name in a form, whose text box the
	 * client confirms with the form's first option.
	 */
	private void clanMenu(boolean form) throws IOException
	{
		Msg m = new Msg(MENU);
		m.writeByte(1);
		m.text(form ? "Found a clan" : "Clan");
		m.writeBoolean(true);
		if (form)
		{
			m.writeByte(1);
			m.writeByte(2);
			m.text("Found");
			m.writeByte(1);
			m.text("Clan name");
		}
		else
		{
			m.writeByte(2);
			m.writeByte(1);
			m.text("Join " + server.clan.title);
			m.writeByte(2);
			m.text("Found a clan");
			m.writeByte(0);
		}
		send(m);
	}

	/** The answer of a server menu: group 1 = clan (option 1 join, 2 found: the form, then its name). */
	private void menuAnswer(DataInputStream in) throws IOException
	{
		int group = in.readByte();
		int option = in.readByte();
		boolean typed = in.available() > 0;
		String text = typed ? in.readUTF() : "";
		if (group == 2 && player != null)
		{
			// the shop's menu: 1 the clothes with their price choices, else the list of that number
			if (option == 1)
				shop(1);
			else
				items(option);
			return;
		}
		if (group != 1 || player == null)
		{
			toast("OK.");
			return;
		}
		if (option == 2 && !typed)
		{
			clanMenu(true);
			return;
		}
		Clan c = server.clan;
		synchronized (c)
		{
			if (option == 2)
			{
				if (text.trim().length() < 3)
				{
					toast("A clan name has 3 letters or more.");
					return;
				}
				c.title = text.trim();
				c.leaderId = player.id;
				c.members.removeAllElements();
				c.requests.removeAllElements();
				c.members.addElement(Integer.valueOf(player.id));
				c.members.addElement(Integer.valueOf(Player.BOT_IDS[0]));
				c.requests.addElement(Integer.valueOf(Player.BOT_IDS[1]));
				c.requests.addElement(Integer.valueOf(Player.BOT_IDS[2]));
			}
			else
			{
				if (c.members.isEmpty())
				{
					c.leaderId = Player.BOT_IDS[0];
					c.members.addElement(Integer.valueOf(Player.BOT_IDS[0]));
				}
				c.members.addElement(Integer.valueOf(player.id));
			}
		}
		sendPlayer();
		clanInfo();
	}

	private void clanChat(String text) throws IOException
	{
		Msg m = new Msg(CLAN_CHAT);
		m.writeInt(player.id);
		m.text(text);
		server.sendToClan(this, CLAN_CHAT, m.bytes());
		// a bot of the clan answers
		Msg echo = new Msg(CLAN_CHAT);
		echo.writeInt(Player.BOT_IDS[0]);
		echo.text(text);
		send(echo);
	}

	private void clanPanelOpened() throws IOException
	{
		Clan c = server.clan;
		synchronized (c)
		{
			for (int i = 0; i < c.members.size(); i++)
			{
				int id = ((Integer) c.members.elementAt(i)).intValue();
				if (id != player.id && Player.botName(id) != null)
				{
					Msg m = new Msg(CLAN_PRES);
					m.writeByte(1);
					m.writeInt(id);
					send(m);
				}
			}
		}
	}

	private void clanRequests() throws IOException
	{
		Clan c = server.clan;
		Msg m = new Msg(0x89, 0xc7);
		synchronized (c)
		{
			m.writeShort(c.requests.size());
			for (int i = 0; i < c.requests.size(); i++)
			{
				int id = ((Integer) c.requests.elementAt(i)).intValue();
				m.writeInt(id);
				m.text(who(id));
				m.writeShort(1 + id % 5);
				m.writeInt(10 * (id % 7));
			}
		}
		send(m);
	}

	private void leaveClan() throws IOException
	{
		Clan c = server.clan;
		synchronized (c)
		{
			c.members.removeElement(Integer.valueOf(player.id));
			if (c.leaderId == player.id)
				c.leaderId = c.members.isEmpty() ? -1 : ((Integer) c.members.elementAt(0)).intValue();
		}
		toast("You left the clan.");
		sendPlayer();
	}

	private void kick(int id) throws IOException
	{
		Clan c = server.clan;
		synchronized (c)
		{
			if (c.leaderId != player.id)
			{
				toast("Only the leader can do that.");
				return;
			}
			if (id == player.id || !c.members.removeElement(Integer.valueOf(id)))
			{
				toast("Not a member.");
				return;
			}
		}
		toast(who(id) + " left the clan.");
		clanInfo();
	}

	private void answerRequest(int id, boolean accept) throws IOException
	{
		Clan c = server.clan;
		synchronized (c)
		{
			if (c.leaderId != player.id || !c.requests.removeElement(Integer.valueOf(id)))
			{
				toast("No such request.");
				return;
			}
			if (accept)
				c.members.addElement(Integer.valueOf(id));
		}
		toast(who(id) + (accept ? " joined the clan." : " was refused."));
		if (accept)
			clanInfo();
		else
			clanRequests();
	}

	// ------------------------------------------------------------------ waiting room

	/** The team room: the player's view, and after joining the party of five ready to start. */
	private void room(boolean join) throws IOException
	{
		roomShown = true;
		if (join)
		{
			inRoom = true;
			partyId = player.id;
		}
		Msg m = new Msg(0x89, join ? 0xba : 0xcd);
		m.writeByte(1);
		int n = inRoom ? 5 : 2;
		m.writeByte(n);
		for (int i = 0; i < n; i++)
		{
			boolean me = inRoom && i == 0;
			m.writeInt(me ? player.id : 950 + i);
			writeHero(m, me ? player.name : "Soldier " + (i + 1), 40 + 40 * i, i % LANES, me ? player.maxHp() : 100,
				me ? player.level : 1 + i, me ? player : null);
		}
		m.writeInt(partyId);
		send(m);
	}

	/** A hero record: name, x, lane, side, hp, max hp, level, clan, worn parts. */
	private void writeHero(Msg m, String name, int x, int lane, int hp, int level, Player worn) throws IOException
	{
		m.text(name);
		m.writeShort(x);
		m.writeByte(lane);
		m.writeByte(PLAYER_SIDE);
		m.writeInt(hp);
		m.writeInt(hp);
		m.writeInt(level);
		m.writeInt(-1);
		writeParts(m, worn);
	}

	/** Chat: in the room a member answers; elsewhere it is the world chat, shown as a toast. */
	private void roomChat(String text) throws IOException
	{
		if (!roomShown)
		{
			toast(player.name + ": " + text);
			return;
		}
		Msg m = new Msg(ROOM_EVT);
		m.writeByte(1);
		m.writeInt(951);
		m.text("OK: " + text);
		send(m);
	}

	private void startRoomBattle() throws IOException
	{
		Msg m = new Msg(0x89, 0xce);
		if (!inRoom)
		{
			m.writeInt(-1);
			send(m);
			return;
		}
		final int ms = 5000;
		m.writeInt(ms);
		send(m);
		server.timer.schedule(new TimerTask()
		{
			public void run()
			{
				try
				{
					synchronized (Session.this)
					{
						if (!inRoom)
							return;
						inRoom = false;
						partyId = -1;
						startBattle(ROOM_SPOT);
						addAllies();
					}
				}
				catch (IOException e)
				{
				}
			}
		}, ms);
	}

	/** The other four of the team join the battle as heroes on the player's side. */
	private void addAllies() throws IOException
	{
		for (int i = 1; i < 5; i++)
		{
			Msg m = new Msg(HERO_ADD);
			m.writeInt(PLAYER_TEAM);
			m.writeInt(950 + i);
			writeHero(m, "Soldier " + (i + 1), 60 - 10 * i, i % LANES, 100 + 20 * i, 1 + i, null);
			send(m);
		}
	}

	private void leaveRoom() throws IOException
	{
		int id = player.id;
		inRoom = false;
		partyId = -1;
		Msg m = new Msg(ROOM_EVT);
		m.writeByte(2);
		m.writeInt(-1);
		m.writeInt(id);
		send(m);
		loadMap(HOME_MAP);
	}

	// ------------------------------------------------------------------ inbox, quests, lists

	private void inbox() throws IOException
	{
		Msg m = new Msg(0x89, 0xca);
		m.writeShort(player.inbox.size());
		for (int i = 0; i < player.inbox.size(); i++)
		{
			Player.Mail mail = (Player.Mail) player.inbox.elementAt(i);
			m.writeInt(mail.id);
			m.text(mail.title);
			m.text(mail.body);
			m.text(mail.sender);
			m.writeInt(mail.itemId);
			m.writeInt(mail.value);
		}
		send(m);
	}

	private Player.Mail findMail(int id)
	{
		for (int i = 0; i < player.inbox.size(); i++)
		{
			Player.Mail mail = (Player.Mail) player.inbox.elementAt(i);
			if (mail.id == id)
				return mail;
		}
		return null;
	}

	/** Accepting a message adds its gift to the player: gold, or items into the bag. */
	private void acceptMail(int id) throws IOException
	{
		Player.Mail mail = findMail(id);
		Msg m = new Msg(0x89, 0xcb);
		if (mail == null)
		{
			m.writeInt(-1);
			m.text("No such message.");
		}
		else if (mail.itemId != 0 && !player.addToBag(mail.itemId, mail.value))
		{
			m.writeInt(-1);
			m.text("The bag is full.");
		}
		else
		{
			if (mail.itemId == 0)
				player.gold += mail.value;
			player.inbox.removeElement(mail);
			m.writeInt(id);
			m.text(mail.itemId == 0 ? "+" + mail.value + " gold" : "+" + mail.value + " " + Catalog.itemName(mail.itemId));
		}
		send(m);
		sendPlayer();
	}

	private void discardMail(int id) throws IOException
	{
		Player.Mail mail = findMail(id);
		Msg m = new Msg(0x89, 0xcc);
		if (mail == null)
		{
			m.writeInt(-1);
			m.text("No such message.");
		}
		else
		{
			player.inbox.removeElement(mail);
			m.writeInt(id);
			m.text("Message discarded.");
		}
		send(m);
	}

	private void quests() throws IOException
	{
		Msg m = new Msg(0x89, 0xcf);
		m.writeByte(Catalog.QUESTS.length);
		for (int i = 0; i < Catalog.QUESTS.length; i++)
		{
			int[] q = Catalog.QUESTS[i];
			m.writeByte(player.questState[i]);
			m.writeShort(q[0]);
			m.writeInt(q[1]);
			m.writeInt(player.questProgress[i]);
			m.writeInt(q[2]);
			m.writeInt(q[3]);
		}
		send(m);
	}

	/** Quests: 1 claims every finished quest (exp), 2 takes the quest at an index. */
	private void questAction(int type, int index) throws IOException
	{
		String msg = null;
		if (type == 1)
		{
			// claim: the exp and half as much gold of every done quest; it can be taken again
			int exp = 0;
			for (int i = 0; i < Catalog.QUESTS.length; i++)
			{
				if (player.questState[i] == 2)
				{
					player.questState[i] = 0;
					player.questProgress[i] = 0;
					exp += Catalog.QUESTS[i][3];
				}
			}
			if (exp > 0)
			{
				player.addExp(exp);
				player.gold += exp / 2;
				msg = "Claimed: +" + exp + " exp, +" + exp / 2 + " gold.";
			}
		}
		else if (index >= 0 && index < Catalog.QUESTS.length && player.questState[index] == 0
			&& player.level >= Catalog.QUESTS[index][1])
		{
			player.questState[index] = 1;
			msg = "Quest taken.";
		}
		Msg m = new Msg(0x89, 0xd0);
		m.text(msg != null ? msg : type == 1 ? "Nothing to claim." : "You cannot take this quest.");
		send(m);
		if (msg == null)
			return;
		sendPlayer();
		quests();
	}

	private void achievements() throws IOException
	{
		boolean[] done = {player.battles > 0, player.kills >= 10, player.gold >= 5000};
		Msg m = new Msg(0x89, 0xc9);
		m.writeShort(Catalog.ACHIEVEMENTS.length);
		for (int i = 0; i < Catalog.ACHIEVEMENTS.length; i++)
		{
			m.text((done[i] ? "[x] " : "[ ] ") + Catalog.ACHIEVEMENTS[i]);
			m.text(Catalog.ACHIEVEMENT_HINTS[i]);
		}
		send(m);
	}

	/** The in-app offers. No real-money purchase is made: nothing is ever granted for them. */
	private void inApp() throws IOException
	{
		Msg m = new Msg(0x89, 0xd1);
		m.writeShort(Catalog.OFFERS.length);
		for (int i = 0; i < Catalog.OFFERS.length; i++)
		{
			m.text(Catalog.OFFERS[i]);
			m.text(Catalog.OFFER_HINTS[i]);
		}
		send(m);
	}

	/**
	 * The profile: name, element, health, attack and armor, the six counts (all exp points,
	 * matches, wins, defeats, kills, friends), the equipped guns with their progress, the other
	 * equipped items as units.
	 */
	void profile() throws IOException
	{
		Player p = player;
		Msg m = new Msg(PROFILE);
		m.text(p.name);
		m.writeByte(0);
		writeInts(m, new int[] {p.maxHp(), p.power(), p.armor()});
		writeInts(m, new int[] {50 * p.level * (p.level - 1) + p.exp, p.battles, p.wins, p.battles - p.wins, p.kills, p.friends.size()});
		Vector guns = new Vector();
		Vector units = new Vector();
		for (int i = 0; i < p.equipped.size(); i++)
		{
			Item it = (Item) p.equipped.elementAt(i);
			(Catalog.type(it.defId) == 3 ? guns : units).addElement(it);
		}
		m.writeByte(guns.size());
		for (int i = 0; i < guns.size(); i++)
		{
			Item it = (Item) guns.elementAt(i);
			m.writeByte(it.defId);
			m.writeInt(10 * it.suffix);
		}
		m.writeByte(units.size());
		for (int i = 0; i < units.size(); i++)
		{
			Item it = (Item) units.elementAt(i);
			m.writeShort(it.defId);
			m.writeByte(it.suffix);
			m.writeInt(it.power());
		}
		send(m);
	}

	private static void writeInts(Msg m, int[] a) throws IOException
	{
		m.writeByte(a.length);
		for (int i = 0; i < a.length; i++)
			m.writeInt(a[i]);
	}

	void toast(String text) throws IOException
	{
		Msg m = new Msg(TOAST);
		m.text(text);
		m.writeByte(0);
		send(m);
	}
}
