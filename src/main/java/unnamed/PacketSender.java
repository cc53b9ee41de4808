/*
 * Builds client request packets and hands each one to a single shared connection. A public method
 * creates a Packet either directly with a top-level command byte or through one of three private
 * builders. Each builder fixes a group command (0x88, 0x89 or 0x8a) and starts the stream with a
 * sub-command byte. The method then appends its fields, and the order of those writes is the wire
 * layout. The connection comes from NetworkFactory in the constructor, and getInstance keeps one
 * lazily created sender. Most methods print and swallow exceptions, so callers get no result or
 * error back.
 */
package unnamed;

import main.GameCanvas;

public final class PacketSender
{

	/**
	 * Set once by the constructor; each send method passes its finished packet to this
	 * connection's handle method.
	 */
	Callback connection;
	/**
	 * Created on the first call to getInstance and returned unchanged on every later call.
	 */
	private static PacketSender instance;

	/**
	 * The constructor is public, so a sender built here asks NetworkFactory for its own connection
	 * instead of sharing the one held by the getInstance object.
	 */
	public PacketSender()
	{
		connection = NetworkFactory.create();
	}

	public static PacketSender getInstance()
	{
		if (instance == null)
			instance = new PacketSender();
		return instance;
	}

	// Packet of command 0x88 carrying the given sub-command; null on failure
	private static Packet buildPacketA(byte subCommand)
	{
		// When this returns, the stream already holds the sub-command, so a caller's writes follow
		// it. For example, buildPacketB(0x8b) plus writeByte(user) gives command 0x89 with stream
		// bytes 0x8b, user.
		Packet p = null;
		try
		{
			p = new Packet((byte) 0x88);
			p.stream().writeByte(subCommand);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Reset so that a packet whose sub-command write failed is never handed back half
			// built.
			p = null;
		}
		return p;
	}

	// Packet of command 0x89 carrying the given sub-command; null on failure
	private static Packet buildPacketB(byte subCommand)
	{
		Packet p = null;
		try
		{
			p = new Packet((byte) 0x89);
			p.stream().writeByte(subCommand);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			p = null;
		}
		return p;
	}

	// Packet of command 0x8a carrying the given sub-command; null on failure
	private static Packet buildPacketC(byte subCommand)
	{
		Packet p = null;
		try
		{
			p = new Packet((byte) 0x8a);
			p.stream().writeByte(subCommand);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			p = null;
		}
		return p;
	}

	/**
	 * Group 0x88, sub-command 0x88, then user and pass as UTF strings in that order. Only the user
	 * name goes to the log.
	 */
	public final void sendLogin(String user, String pass)
	{
		try
		{
			Logger.log("login: " + user);
			Packet p = buildPacketA((byte) 0x88);
			p.stream().writeUTF(user);
			p.stream().writeUTF(pass);
			connection.handle(p);
			// Among the methods here, only sendLogin and sendExit call finish, and they call it
			// after the packet has been handed to the connection.
			p.finish();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Group 0x88 with sub-command 0x89 and no payload after it.
	 */
	public final void sendLogout()
	{
		try
		{
			Packet p = buildPacketA((byte) 0x89);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void sendExit()
	{
		try
		{
			Packet p = buildPacketA((byte) 0x8a);
			connection.handle(p);
			p.finish();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Only the user value follows sub-command 0x8b in group 0x89.
	 */
	public final void sendLeaveRoom(int user, byte b1, byte b2, byte b3)
	{
		try
		{
			Packet p = buildPacketB((byte) 0x8b);
			p.stream().writeByte(user);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * The payload is the name as UTF followed by a constant zero byte.
	 */
	public final void sendNameAndIndex(String name, int index)
	{
		try
		{
			Packet p = buildPacketB((byte) 0x88);
			p.stream().writeUTF(name);
			p.stream().writeByte(0); // khong biet de lam gi
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Group 0x8a, sub-command 0x81, then target as a short.
	 */
	public final void sendRefresh(int target)
	{
		try
		{
			Packet p = buildPacketC((byte) 0x81);
			p.stream().writeShort(target);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Group 0x8a, sub-command 0x82, then target as a single byte.
	 */
	public final void sendTargetByte(int target)
	{
		try
		{
			Packet p = buildPacketC((byte) 0x82);
			p.stream().writeByte(target);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Group 0x8a, sub-command 0x83, then the type byte.
	 */
	public final void sendByteCommand(byte type)
	{
		try
		{
			Packet p = buildPacketC((byte) 0x83);
			p.stream().writeByte(type);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Same sub-command as sendAttack, written as a one-entry list: type, direction, count 1, then
	 * that entry's flag byte and int targetId.
	 */
	public final void sendSkillUse(int type, int direction, int flag, int targetId)
	{
		try
		{
			Packet p = buildPacketC((byte) 0x84);
			p.stream().writeByte(type);
			p.stream().writeByte(direction);
			p.stream().writeByte(1);
			p.stream().writeByte(flag);
			// targetId is written as a full int, unlike the single-byte fields before it.
			p.stream().writeInt(targetId);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void sendAttack(int type, int direction, EntryList targets)
	{
		try
		{
			// Layout after the sub-command: type, direction, a count byte, then count entries of (flag
			// byte, int targetId).
			Packet p = buildPacketC((byte) 0x84);
			p.stream().writeByte(type);
			p.stream().writeByte(direction);
			// A null list is handled like an empty one: the count byte is 0 and no entries follow.
			int count = 0;
			if (targets != null)
			{
				count = targets.size();
			}
			p.stream().writeByte(count);
			for (int i = 0; i < count; i++)
			{
				// Each element must be a Cell. Any other type throws ClassCastException, which the
				// catch below prints, and the packet is never handed to the connection.
				Cell cell = (Cell) targets.elementAt(i);
				// Any non-zero targetType is sent as 1, so the receiver only sees 0 or 1. For example,
				// two cells add 2 × (1 + 4) = 10 bytes after the three header bytes.
				if (cell.targetType == 0)
					p.stream().writeByte(0);
				else
					p.stream().writeByte(1);
				p.stream().writeInt(cell.targetId);
			}
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Group 0x89, sub-command 0x8d, then slot as a four-byte int.
	 */
	public final void sendIntRequest(int slot)
	{
		try
		{
			Packet p = buildPacketB((byte) 0x8d);
			p.stream().writeInt(slot);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void sendShortRequestA(short id)
	{
		try
		{
			// 0xa2 is a top-level command here with no sub-command byte. sendShortRequestC uses
			// the same value as a sub-command inside group 0x8a, and the two are told apart only
			// by the command byte.
			Packet p = new Packet((byte) 0xa2);
			p.stream().writeShort(id);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void sendShortRequestB(int type)
	{
		try
		{
			// Top-level command 0x93 followed by one short.
			Packet p = new Packet((byte) 0x93);
			p.stream().writeShort(type);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void sendBuy(int itemId, int priceType, int row)
	{
		try
		{
			// After sub-command 0x9c, the layout is itemId as a short and then priceType and row
			// as one byte each.
			Packet p = buildPacketB((byte) 0x9c);
			p.stream().writeShort(itemId);
			p.stream().writeByte(priceType);
			p.stream().writeByte(row);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void requestItems(int list)
	{
		try
		{
			// Group 0x89, sub-command 0x92, then the list byte.
			Packet p = buildPacketB((byte) 0x92);
			p.stream().writeByte(list);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void sendEquipRequest(int fType)
	{
		try
		{
			// The payload after sub-command 0x9e is the single constant byte 7.
			Packet p = buildPacketB((byte) 0x9e);
			p.stream().writeByte(7);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void sendChangePart(byte part, short slot)
	{
		try
		{
			// Logs part and slot to standard output, then writes them as two byte fields in that
			// order.
			System.out.println("changePart: " + part + "   " + slot);
			Packet p = buildPacketB((byte) 0x94);
			p.stream().writeByte(part);
			p.stream().writeByte(slot);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void sendResultClosed()
	{
		try
		{
			// Group 0x8a, sub-command 0x9a, no payload.
			Packet p = buildPacketC((byte) 0x9a);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void sendShortRequestC(int typeX)
	{
		try
		{
			// Group 0x8a, sub-command 0xa2, then one short.
			Packet p = buildPacketC((byte) 0xa2);
			p.stream().writeShort(typeX);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void sendUnlockSlots(int step, byte list)
	{
		try
		{
			// For example, step 1 with list 3 gives 0x90, 1, 3 after the group byte, while step 2
			// gives only 0x90, 2.
			Packet p = buildPacketB((byte) 0x90);
			p.stream().writeByte(step);
			// The extra byte follows only when step is 1; for any other step the packet ends
			// after the step byte.
			if (step == 1)
				p.stream().writeByte(list);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void sendTwoBytes(byte a1, byte a2)
	{
		try
		{
			// Group 0x89, sub-command 0x8f, then a1 and a2 in that order.
			Packet p = buildPacketB((byte) 0x8f);
			p.stream().writeByte(a1);
			p.stream().writeByte(a2);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void sendUseItem(int slot)
	{
		try
		{
			Logger.log("usingItem: " + slot);
			// 0x94 also appears as a sub-command in group 0x89 (sendChangePart) and as a top-level
			// command (sendNameRequest). Only the group byte separates these requests.
			Packet p = buildPacketC((byte) 0x94);
			p.stream().writeByte(slot);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void sendBigImageRequest(byte fType)
	{
		// The log call sits outside the try block. 0x84 is used here as a top-level command, while
		// sendAttack uses it as a sub-command of group 0x8a.
		Logger.log("requestBigImage: " + fType);
		try
		{
			Packet p = new Packet((byte) 0x84);
			p.stream().writeByte(fType);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void sendMapRequest()
	{
		try
		{
			// Top-level command 0x85 with no payload.
			Packet p = new Packet((byte) 0x85);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void sendClientInfo()
	{
		try
		{
			// Layout: two shorts of 320, the platform and version as UTF, then the scale and
			// stateDefault values as bytes.
			Packet p = new Packet((byte) 0x86);
			p.stream().writeShort(320);
			p.stream().writeShort(320);
			String platform = GameCanvas.getPlatform();
			// A null platform is sent as the text "null", so writeUTF always receives a string.
			if (platform == null)
				platform = "null";
			p.stream().writeUTF(platform);
			p.stream().writeUTF(GameCanvas.getVersion());
			p.stream().writeByte(ScaledGraphics.scale);
			p.stream().writeByte(GameCanvas.stateDefault);
			
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void sendLoginFormClosed()
	{
		try
		{
			// Top-level command 0x82 with no payload.
			Packet p = new Packet((byte)0x82);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void sendNumberList(EntryList points)
	{
		try
		{
			// A count short comes first, then one short per element. For example, ["12", "7"]
			// gives 2, 12, 7, which is six bytes.
			Packet p = new Packet((byte)0x9f);
			p.stream().writeShort(points.size());
			for (int j = 0; j < points.size(); j++)
			{
				String p1str = (String) points.elementAt(j);
				// Each element must be a String holding a decimal number. Otherwise the cast or
				// Integer.parseInt throws, the catch prints it, and nothing is sent. A null list
				// also ends up in the catch.
				p.stream().writeShort(Integer.parseInt(p1str));
			}
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void requestSpotInfo(short spotId, byte pHP)
	{
		try
		{
			// The payload is a constant byte 1 followed by spotId as a short.
			Packet p = buildPacketB((byte) 0xa0);
			p.stream().writeByte(1);
			p.stream().writeShort(spotId);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void sendJoinMap(byte typeRec, short msgid)
	{
		try
		{
			System.out.println("joinMap: " + typeRec + "   " + msgid + "   " + MapScreen.selectedSubIndex);
			Packet p = buildPacketB((byte) 0xa2);
			p.stream().writeByte(typeRec);
			p.stream().writeShort(msgid);
			// This is a reference comparison with the map screen instance. For example, from that
			// screen with selectedSubIndex 2 the last byte is 2, and from any other screen it is
			// 0.
			if (GameCanvas.currentScreen == MapScreen.instance)
			{
				p.stream().writeByte(MapScreen.selectedSubIndex);
			}
			else
			{
				p.stream().writeByte(0);
			}
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void sendLoadMap(int type, int spotId, int slot)
	{
		try
		{
			System.out.println("loadmap: " + type + "   " + spotId + "   " + slot);
			// Group 0x89, sub-command 0xa8, then type, spotId and slot as one byte each.
			Packet p = buildPacketB((byte) 0xa8);
			p.stream().writeByte(type);
			p.stream().writeByte(spotId);
			p.stream().writeByte(slot);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void sendLeaveMap(int mapId)
	{
		try
		{
			// The payload after sub-command 0xa3 is the constant byte 0.
			Packet p = buildPacketB((byte) 0xa3);
			p.stream().writeByte(0);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void sendShortRequestD(int playerID)
	{
		try
		{
			// Top-level command 0x92 followed by playerID as a short.
			Packet p = new Packet((byte) 0x92);
			p.stream().writeShort(playerID);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void requestProfile()
	{
		try
		{
			// Group 0x8a, sub-command 0xa6, no payload.
			Packet p = buildPacketC((byte) 0xa6);
			connection.handle(p);

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void sendChat(String chat)
	{
		try
		{
			// The chat text is logged before it is written as UTF after sub-command 0xa5.
			Logger.log("doChatpublic: " + chat);
			Packet p = buildPacketC((byte) 0xa5);
			p.stream().writeUTF(chat);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void sendIntRequestB(int intB)
	{
		try
		{
			// Group 0x89, sub-command 0x9d, then one int.
			Packet p = buildPacketB((byte) 0x9d);
			p.stream().writeInt(intB);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void sendPrivateChat(int typeChat, String text, int playerId)
	{
		try
		{
			Logger.log("chatPrivate: " + typeChat + "   " + text + "   " + playerId);
			// For example, typeChat 2 gives the type byte followed by the UTF text and no int,
			// while typeChat 0 adds the four-byte playerId at the end.
			Packet p = buildPacketB((byte) 0xa4);
			p.stream().writeByte(typeChat);
			p.stream().writeUTF(text);
			// The int is appended only for chat types 0 and 1; other types end after the text,
			// so the receiver has to branch on the type byte.
			if (typeChat == 1 || typeChat == 0)
			{
				p.stream().writeInt(playerId);
			}
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void requestShop(int mode)
	{
		try
		{
			// Group 0x8a, sub-command 0xa9, then the mode byte.
			Packet p = buildPacketC((byte) 0xa9);
			p.stream().writeByte(mode);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void sendMove(int mobId, int x, int lane)
	{
		try
		{
			// Layout: mobId as a short, x as an int, then lane as a byte, which is seven bytes
			// after the sub-command.
			Packet p = buildPacketC((byte) 0xab);
			p.stream().writeShort(mobId);
			p.stream().writeInt(x);
			p.stream().writeByte(lane);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void requestWorldMap()
	{
		try
		{
			// Group 0x8a, sub-command 0xad, no payload.
			Packet p = buildPacketC((byte) 0xad);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void sendItemDetail(int list, int category, int slot)
	{
		try
		{
			// The log shows list and category only, but the packet also carries slot as a third
			// byte.
			System.out.println("getItemInfo: " + list + "   " + category);
			Packet p = buildPacketB((byte) 0xa9);
			p.stream().writeByte(list);
			p.stream().writeByte(category);
			p.stream().writeByte(slot);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void sendRenew(byte list, byte slot, byte priceType, int row)
	{
		try
		{
			// Four single bytes in the order list, slot, priceType, row.
			Packet p = buildPacketB((byte) 0xaa);
			p.stream().writeByte(list);
			p.stream().writeByte(slot);
			p.stream().writeByte(priceType);
			p.stream().writeByte(row);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void sendByteRequestC(byte type)
	{
		try
		{
			// Group 0x89, sub-command 0xab, then the type byte.
			Packet p = buildPacketB((byte) 0xab);
			p.stream().writeByte(type);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void sendNameRequest(String name)
	{
		try
		{
			// Top-level command 0x94 followed by the name as UTF.
			Packet p = new Packet((byte) 0x94);
			p.stream().writeUTF(name);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void sendByteRequestD(byte type)
	{
		try
		{
			// Group 0x8a, sub-command 0xb0, then the type byte.
			Packet p = buildPacketC((byte) 0xb0);
			p.stream().writeByte(type);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void sendPlayerInvite(byte val, int playerId, byte val1)
	{
		try
		{
			Logger.log("playerInvite: " + val + "   " + val1);
			// For example, val 1 gives val, the four-byte playerId and val1, which is six bytes.
			// Any other val stops after the int, at five bytes.
			Packet p = buildPacketB((byte) 0xac);
			p.stream().writeByte(val);
			p.stream().writeInt(playerId);
			if (val == 1)
				p.stream().writeByte(val1);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void sendPlayerInviteByte(byte value, int playerId)
	{
		try
		{
			Logger.log("playerInvite: " + 0 + "   " + playerId);
			// The bytes match sendClanInvite: group 0x89, sub-command 0xc1, then playerId as an
			// int. The log always prints 0 in place of a value.
			Packet p = buildPacketB((byte) 0xc1);
			p.stream().writeInt(playerId);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void sendShopBuy(short itemId)
	{
		try
		{
			// Group 0x8a, sub-command 0xb9, then itemId as a short.
			Packet p = buildPacketC((byte) 0xb9);
			p.stream().writeShort(itemId);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void sendRegister(String name, String code)
	{
		try
		{
			// Two UTF strings follow sub-command 0xad: name first, then code.
			Packet p = buildPacketB((byte) 0xad);
			p.stream().writeUTF(name);
			p.stream().writeUTF(code);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void sendIntRequestC(int intC)
	{
		try
		{
			// Group 0x89, sub-command 0xae, then one int.
			Packet p = buildPacketB((byte) 0xae);
			p.stream().writeInt(intC);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void sendShortRequestF(int type)
	{
		try
		{
			// Group 0x8a, sub-command 0xbb, then one short.
			Packet p = buildPacketC((byte) 0xbb);
			p.stream().writeShort(type);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void requestClan()
	{
		try
		{
			// Top-level command 0xa0 with no payload. requestSpotInfo uses 0xa0 as a sub-command
			// of group 0x89 instead.
			Packet p = new Packet((byte) 0xa0);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void sendListCombat()
	{
		try
		{
			Logger.log("requestListCombat");
			// Group 0x89, sub-command 0xb3, with no payload.
			Packet p = buildPacketB((byte) 0xb3);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public final void sendListClanCombat()
	{
		try
		{
			Logger.log("requestListClanCombat");
			// Group 0x89, sub-command 0xcd, with no payload.
			Packet p = buildPacketB((byte) 0xcd);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void sendUpgrade(int list, int slot, int category, int priceType)
	{
		try
		{
			// The field order is list, slot, category, priceType. sendItemDetail orders its shared
			// fields as list, category, slot.
			Packet p = buildPacketB((byte) 0xaf);
			p.stream().writeByte(list);
			p.stream().writeByte(slot);
			p.stream().writeByte(category);
			p.stream().writeByte(priceType);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void sendByteInt(byte b, int i)
	{
		try
		{
			// Group 0x8a, sub-command 0xbc, then a byte followed by an int.
			Packet p = buildPacketC((byte) 0xbc);
			p.stream().writeByte(b);
			p.stream().writeInt(i);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void sendRemoveFriend(int playerId)
	{
		try
		{
			// Group 0x89, sub-command 0xa6, then playerId as an int.
			Packet p = buildPacketB((byte) 0xa6);
			p.stream().writeInt(playerId);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void sendTwoByteRequest(int twoByteType, int twoByte2)
	{
		try
		{
			// Group 0x8a, sub-command 0xbd, then two bytes.
			Packet p = buildPacketC((byte) 0xbd);
			p.stream().writeByte(twoByteType);
			p.stream().writeByte(twoByte2);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void sendRequestJ()
	{
		// There is no try block here, so anything thrown by connection.handle reaches the caller.
		Packet p = buildPacketC((byte) 0xbe);
		connection.handle(p);
	}

	public final void sendByteShort(int byteValue, int shortValue)
	{
		// The Packet is built before the try, so an exception from its constructor reaches the
		// caller. Only the writes and the send are guarded.
		Packet p = new Packet((byte) 0xa3);
		try
		{
			p.stream().writeByte(byteValue);
			p.stream().writeShort(shortValue);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void sendSpecialSkill()
	{
		System.out.println("specialSkill");
		// Prints to standard output, then sends group 0x8a with sub-command 0xc1 and no payload,
		// without a try block.
		Packet p = buildPacketC((byte) 0xc1);
		connection.handle(p);
	}

	public final void sendByteRequestE(int byteTypeE)
	{
		// The builder call sits outside the try, so only the write and the send are guarded.
		Packet p = buildPacketC((byte) 0xc2);
		try
		{
			p.stream().writeByte(byteTypeE);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void sendByteRequestF(int value)
	{
		// Group 0x89, sub-command 0xb5, then one byte.
		Packet p = buildPacketB((byte) 0xb5);
		try
		{
			p.stream().writeByte(value);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void sendTwoByteRequestB(byte a, byte b)
	{
		// Group 0x89, sub-command 0xb6, then a and b in that order.
		Packet p = buildPacketB((byte) 0xb6);
		try
		{
			p.stream().writeByte(a);
			p.stream().writeByte(b);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void requestJoinAsLeader()
	{
		// Group 0x89, sub-command 0xb7, no payload and no try block.
		Packet p = buildPacketB((byte) 0xb7);
		connection.handle(p);
	}

	public final void sendStringRequest(String name, int isFull, int command)
	{
		// For example, command 4 gives the byte 4, the UTF name and then isFull as a short. Any
		// other command ends after the name.
		Packet p = buildPacketB((byte) 0xb8);
		try
		{
			p.stream().writeByte(command);
			p.stream().writeUTF(name);
			if (command == 4)
				p.stream().writeShort(isFull);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		// handle runs after the catch, so it is reached whether or not the writes above succeeded.
		connection.handle(p);
	}

	public final void sendShortRequestG(int typeG)
	{
		// Same pattern as sendStringRequest: the send after the catch runs even when the short
		// write throws.
		Packet p = buildPacketB((byte) 0xb9);
		try
		{
			p.stream().writeShort(typeG);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		connection.handle(p);
	}

	public final void requestJoinAsMember()
	{
		// Group 0x89, sub-command 0xba, no payload.
		Packet p = buildPacketB((byte) 0xba);
		connection.handle(p);
	}

	public final void sendShortRequestH(int typeId)
	{
		// Top-level command 0xa4 followed by one short. sendPrivateChat uses 0xa4 as a sub-command
		// of group 0x89.
		Packet p = new Packet((byte) 0xa4);
		try
		{
			p.stream().writeShort(typeId);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void sendOtherOptions()
	{
		// Group 0x89, sub-command 0xbc, no payload.
		Packet p = buildPacketB((byte) 0xbc);
		connection.handle(p);
	}

	public final void sendClanInvite(int playerId)
	{
		// Group 0x89, sub-command 0xc1, then playerId as an int.
		Packet p = buildPacketB((byte) 0xc1);
		try
		{
			p.stream().writeInt(playerId);
			connection.handle(p);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void sendLeaveWorldMap()
	{
		// Group 0x89, sub-command 0xc2, no payload.
		Packet p = buildPacketB((byte) 0xc2);
		connection.handle(p);
	}

	public final void sendPanelOpened()
	{
		// Paired with sendPanelClosed: sub-commands 0xbf and 0xc0 of group 0x89, neither with a
		// payload.
		Packet p = buildPacketB((byte) 0xbf);
		connection.handle(p);
	}

	public final void sendPanelClosed()
	{
		Packet p = buildPacketB((byte) 0xc0);
		connection.handle(p);
	}

	public final void sendRemoveEntry(int memberId)
	{
		Packet p = buildPacketB((byte) 0xc3);
		try
		{
			p.stream().writeInt(memberId);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		connection.handle(p);
	}

	public final void sendShortRequestI(int typeI)
	{
		// The catch below is empty, so a failed write is not printed, and the packet is still sent
		// after it.
		Packet p = buildPacketB((byte) 0xc4);
		try
		{
			p.stream().writeShort(typeI);
		}
		catch (Exception ex)
		{
		}
		connection.handle(p);
	}

	public final void sendClanChat(String chat)
	{
		// Logging happens before the try, and the empty catch means a failed write or send leaves
		// no trace.
		Logger.log("chatClan: " + chat);
		try
		{
			Packet p = buildPacketB((byte) 0xbe);
			p.stream().writeUTF(chat);
			connection.handle(p);
		}
		catch (Exception ex)
		{
		}
	}

	public final void requestMessages()
	{
		try
		{
			// Group 0x89, sub-command 0xc7, with no payload, and failures are silently ignored.
			Packet p = buildPacketB((byte) 0xc7);
			connection.handle(p);
		}
		catch (Exception ex)
		{
		}
	}

	public final void sendDeleteMessage(int senderId)
	{
		// Sub-commands 0xc5 here and 0xc6 in sendReportMessage share one layout: a single int
		// senderId.
		Packet p = buildPacketB((byte) 0xc5);
		try
		{
			p.stream().writeInt(senderId);
			connection.handle(p);
		}
		catch (Exception ex)
		{
		}
	}

	public final void sendReportMessage(int senderId)
	{
		Packet p = buildPacketB((byte) 0xc6);
		try
		{
			p.stream().writeInt(senderId);
			connection.handle(p);
		}
		catch (Exception ex)
		{
		}
	}

	public final void sendListMsgItems()
	{
		Logger.log("requestListMsgItem");
		// Group 0x89, sub-command 0xca, no payload.
		Packet p = buildPacketB((byte) 0xca);
		connection.handle(p);
	}

	public final void acceptMessage(int id)
	{
		Logger.log("receiveMsgItem: " + id);
		// Paired with discardMessage: sub-commands 0xcb and 0xcc each carry one int id. The send
		// comes after the catch.
		Packet p = buildPacketB((byte) 0xcb);
		try
		{
			p.stream().writeInt(id);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		connection.handle(p);
	}

	public final void discardMessage(int id)
	{
		Logger.log("removeMsgItem: " + id);
		Packet p = buildPacketB((byte) 0xcc);
		try
		{
			p.stream().writeInt(id);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		connection.handle(p);
	}

	public final void sendRequestAchievement()
	{
		Logger.log("requestAchievement");
		// Group 0x89, sub-command 0xc9, no payload.
		Packet p = buildPacketB((byte) 0xc9);
		connection.handle(p);
	}
	
	public final void startBattle()
	{
		Logger.log("startBattleClan");
		// Group 0x89, sub-command 0xce, no payload.
		Packet p = buildPacketB((byte) 0xce);
		connection.handle(p);
	}
	
	public final void sendClanQuestList()
	{
		Logger.log("clanListQuest");
		// Group 0x89, sub-command 0xcf, no payload.
		Packet p = buildPacketB((byte) 0xcf);
		connection.handle(p);
	}
	
		public final void sendClanBuyQuest(int type, int level)
		{
            Logger.log("clanBuyQuest: " + type);
			Packet p = buildPacketB((byte) 0xd0);
			try{
				p.stream().writeByte(type);
				// For example, type 2 with level 5 sends 2, 5, while type 1 sends only 1. Level is
				// written only for type 2.
				if(type == 2){
				p.stream().writeByte(level);
				}
			}
			catch (Exception ex)
			{
			}
			connection.handle(p);
		}

	public final void sendRequestPurchase()
	{
		Logger.log("requestPurchase");
		// Group 0x89, sub-command 0xd1, no payload, sent without a try block.
		Packet p = buildPacketB((byte) 0xd1);
		connection.handle(p);
	}
	
}
