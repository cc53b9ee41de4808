package unnamed;

import main.GameCanvas;

/**
 * The map screen, for the home world and for battles alike: it holds the objects of the loaded
 * map, moves the camera, runs and draws every object each frame, takes the player's input and
 * draws the HUD with its pop-down menu. Server prompts are shown in that menu.
 */
public final class WorldScreen extends GameScene implements CommandListener, TextInputListener {
	/** Guards the object lists; the network thread loads maps and adds objects under it. */
	public static final Object lock = new Object();

	private static WorldScreen instance;

	public static int cameraX;
	public static int cameraY;
	/** Where the camera eases to, and the largest cameraY. */
	public static int targetX;
	public static int targetY;
	public static int maxCameraY;
	/** Set when something else (the finish view) steers the camera. */
	public static boolean cameraMoved;

	public static EntryList monsters = new EntryList();
	public static EntryList heroes = new EntryList();
	public static EntryList buildings = new EntryList();
	/** Scenes drawn behind and in front of the objects. */
	public static EntryList effects = new EntryList();
	public static EntryList effectsFront = new EntryList();

	/** One bucket of objects to draw per lane, and the shots flying in each lane. */
	public static int layerCount = World.LANE_COUNT;
	public static EntryList[] renderLayers = new EntryList[layerCount];
	public static EntryList[] laneObjects = new EntryList[layerCount];

	/** The selected object; it gets the marker. */
	public static GameObject target;
	public static int lastKillX;
	/** Non-null while the leave screen shows. */
	public static Object exitScreen;
	public static Weather battleBanner;

	/** Loot event popup: the item slot shown, and its frame count. */
	public static byte eventTimer;
	public static int eventFrame;
	public static int eventDuration;

	/** Which dialog to reopen: -1 none. */
	public static int pendingDialogId = -1;

	public static int maxSlots;
	public static int unlockedSlots;
	public static boolean needsRefresh;
	/** The player's items (ItemDef with slot and category set). */
	public static EntryList ownedItems = new EntryList();

	/** The pop-down command menu under the header. */
	public static boolean menuOpen;
	public static int itemRowHeight = 20;
	public static int chatOffsetY = 2;
	private static EntryList menuItems = new EntryList();
	private static int menuIndex;
	/** Prompt lines shown above the menu rows. */
	private static String[] messages;

	public int menuHeight;
	/** 0 while the header is pressed, else -1. */
	public int hudPressIndex = -1;

	private int shotCooldown;
	private boolean headerPressed;
	/** 0 after a reset: the welcome is shown on the next visit home. */
	private int tutorialStep;

	private static final int CMD_MENU = 1000;
	private static final int CMD_WORLD = 1001;
	private static final int CMD_INVENTORY = 1002;
	private static final int CMD_SHOP = 1003;
	private static final int CMD_PROFILE = 1004;
	private static final int CMD_FRIENDS = 1005;
	private static final int CMD_MESSAGES = 1006;
	private static final int CMD_ACHIEVEMENT = 1007;
	private static final int CMD_CLAN = 1008;
	private static final int CMD_QUESTS = 1009;
	private static final int CMD_CHALLENGE = 1010;
	private static final int CMD_CHAT = 1011;
	private static final int CMD_SETTINGS = 1012;
	private static final int CMD_LEAVE = 1014;
	private static final int CMD_REGISTER = 1015;
	private static final int CMD_PURCHASE = 1016;

	static {
		for (int i = 0; i < layerCount; i++) {
			renderLayers[i] = new EntryList();
			laneObjects[i] = new EntryList();
		}
	}

	public static WorldScreen getInstance() {
		if (instance == null) {
			instance = new WorldScreen();
		}
		return instance;
	}

	private WorldScreen() {
		leftCommand = new MenuCommand(Texts.optionsTab, this, CMD_MENU);
	}

	/**
	 * Becomes the current screen over whatever waited for the map.
	 */
	public void enter() {
		GameCanvas.overlayScreen = null;
		GameCanvas.dialogScreen = null;
		menuOpen = false;
		menuHeight = 0;
		cameraMoved = false;
		Hero player = Hero.getPlayer();
		cameraX = targetX = player.x - GameCanvas.screenWidth / 2;
		maxCameraY = World.mapHeight - GameCanvas.screenHeight;
		if (maxCameraY < 0) {
			maxCameraY = 0;
		}
		cameraY = targetY = maxCameraY;
		if (World.state == World.STATE_SCROLL) {
			// The fight starts after the camera has swept in from the far end of the field.
			cameraX = World.mapWidth - GameCanvas.screenWidth;
		}
		if (World.mode == 0 && tutorialStep == 0) {
			tutorialStep = 1;
			GameCanvas.addToast(Texts.welcomeLines[0] + player.name + Texts.welcomeLines[1]);
		}
		super.enter();
	}

	/**
	 * Empties every object list (a new map is coming).
	 */
	public static void clearObjects() {
		monsters.removeAllElements();
		heroes.removeAllElements();
		buildings.removeAllElements();
		effects.removeAllElements();
		effectsFront.removeAllElements();
		for (int i = 0; i < layerCount; i++) {
			renderLayers[i].removeAllElements();
			laneObjects[i].removeAllElements();
		}
		target = null;
		Hero.aggro = false;
		exitScreen = null;
		eventTimer = 0;
	}

	/**
	 * After a lost connection: forget the session's map state and show the welcome again.
	 */
	public void resetTutorial() {
		synchronized (lock) {
			clearObjects();
		}
		messages = null;
		menuOpen = false;
		menuHeight = 0;
		World.state = World.STATE_PLAY;
		World.mode = 0;
		tutorialStep = 0;
	}

	// ---- camera ----

	/**
	 * Eases the camera toward targetX/targetY and keeps cameraY within 0..maxCameraY.
	 */
	public static void updateCamera() {
		cameraX += (targetX - cameraX) / 4;
		if (Geometry.abs(targetX - cameraX) < 4) {
			cameraX = targetX;
		}
		cameraY += (targetY - cameraY) / 4;
		if (Geometry.abs(targetY - cameraY) < 4) {
			cameraY = targetY;
		}
		if (cameraY > maxCameraY) {
			cameraY = maxCameraY;
		}
		if (cameraY < 0) {
			cameraY = 0;
		}
	}

	// ---- lookups ----

	/**
	 * A hero by id, the local player included.
	 */
	public static Hero findHeroById(int id) {
		Hero player = Hero.getPlayer();
		return player.objectId == id ? player : (Hero) findById(heroes, id);
	}

	public static Actor findMobById(int id) {
		return (Actor) findById(monsters, id);
	}

	/**
	 * A building or NPC by id.
	 */
	public static GameObject getNpc(int id) {
		return findById(buildings, id);
	}

	private static GameObject findById(EntryList objects, int id) {
		for (int i = 0; i < objects.size(); i++) {
			GameObject object = (GameObject) objects.elementAt(i);
			if (object.objectId == id) {
				return object;
			}
		}
		return null;
	}

	/**
	 * An item definition by id.
	 */
	public static ItemDef findItemById(short id) {
		for (int i = 0; i < Hero.itemDefs.length; i++) {
			if (Hero.itemDefs[i] != null && Hero.itemDefs[i].id == id) {
				return Hero.itemDefs[i];
			}
		}
		return null;
	}

	/**
	 * The player's item in an inventory slot of a category.
	 */
	public static ItemDef findItemAt(int slot, int category) {
		for (int i = 0; i < ownedItems.size(); i++) {
			ItemDef item = (ItemDef) ownedItems.elementAt(i);
			if (item.slot == slot && item.category == category) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Name of the selected object, else of the map.
	 */
	public static String getMobName() {
		if (target != null && target.name != null && target.name.length() > 0) {
			return target.name;
		}
		return Texts.zonePrefix + World.mapId;
	}

	/**
	 * A mob of kind typeId arrives in a lane (MOB_ADD); it fights for the side opposite the
	 * player.
	 */
	public static Actor spawnMonster(int id, short typeId, int x, byte lane, int hp, int maxHp) {
		Actor mob = new Actor();
		mob.objectId = id;
		mob.kind = typeId;
		mob.x = x;
		mob.y = World.laneY(lane);
		mob.startX = mob.x;
		mob.startY = mob.y;
		mob.hp = hp;
		mob.maxHp = maxHp;
		mob.side = (byte) -Hero.getPlayer().side;
		mob.stage = 1;
		mob.facing = (byte) (x < Hero.getPlayer().x ? 1 : -1);
		synchronized (lock) {
			monsters.addElement(mob);
		}
		return mob;
	}

	/**
	 * Drops finished effects.
	 */
	public static void removeDeadEffects() {
		synchronized (lock) {
			for (int i = effects.size() - 1; i >= 0; i--) {
				if (((Scene) effects.elementAt(i)).removed) {
					effects.removeElementAt(i);
				}
			}
			for (int i = effectsFront.size() - 1; i >= 0; i--) {
				if (((Scene) effectsFront.elementAt(i)).removed) {
					effectsFront.removeElementAt(i);
				}
			}
		}
	}

	/**
	 * Hook for a warrior knocked down by the player (online play).
	 */
	public void onWarriorKnocked() {
		Effect.spawn(2, lastKillX, Hero.getPlayer().y, 1, 1);
	}

	/**
	 * Hook for a warrior fleeing to the vehicle (online play).
	 */
	public void onWarriorFled() {
		GameCanvas.addToast(Texts.takeHostageToCar);
	}

	// ---- menu and prompts ----

	/**
	 * Opens the pop-down menu with these commands (MenuCommand).
	 */
	public static void showMenu(EntryList commands) {
		menuItems = commands;
		menuIndex = 0;
		menuOpen = true;
		getInstance().menuHeight = 0;
	}

	private static void closeMenu() {
		menuOpen = false;
		getInstance().menuHeight = 0;
	}

	/**
	 * Sets the prompt lines shown above the menu; null clears them.
	 */
	public static void showMessages(String[] lines) {
		messages = lines;
	}

	/**
	 * A server prompt (invite, join request or challenge): its text, with accept and refuse.
	 * Kind 0 is an invite, any other kind a request.
	 */
	public void showPrompt(byte kind, int id, String text) {
		showMessages(Fonts.regular.wrap(text, GameCanvas.screenWidth - 16));
		EntryList commands = new EntryList();
		if (kind == 0) {
			commands.addElement(new MenuCommand(Texts.accept, new CommandTask(this, id, (byte) 1)));
		} else {
			commands.addElement(new MenuCommand(Texts.accept, new ConfirmAction(this, id)));
		}
		commands.addElement(new MenuCommand(Texts.refuse, new NoOpTask(this)));
		itemRowHeight = 20;
		showMenu(commands);
	}

	private void openHudMenu() {
		EntryList commands = new EntryList();
		messages = null;
		if (World.mode == 0) {
			commands.addElement(new MenuCommand(Texts.changeArea, this, CMD_WORLD));
			commands.addElement(new MenuCommand(Texts.inventoryTab, this, CMD_INVENTORY));
			commands.addElement(new MenuCommand(Texts.menuTabs[2], this, CMD_SHOP));
			commands.addElement(new MenuCommand(Texts.profileTab, this, CMD_PROFILE));
			commands.addElement(new MenuCommand(Texts.friends, this, CMD_FRIENDS));
			commands.addElement(new MenuCommand(Texts.messages, this, CMD_MESSAGES));
			commands.addElement(new MenuCommand(Texts.achievement, this, CMD_ACHIEVEMENT));
			commands.addElement(new MenuCommand(Texts.clanTab, this, CMD_CLAN));
			commands.addElement(new MenuCommand(Texts.clanInfo, this, CMD_QUESTS));
			commands.addElement(new MenuCommand(Texts.challenge, this, CMD_CHALLENGE));
			commands.addElement(new MenuCommand(Texts.worldChat, this, CMD_CHAT));
			commands.addElement(new MenuCommand(Texts.buy, this, CMD_PURCHASE));
			commands.addElement(new MenuCommand(Texts.registerTab, this, CMD_REGISTER));
			commands.addElement(new MenuCommand(Texts.settings, this, CMD_SETTINGS));
			commands.addElement(new MenuCommand(Texts.exitTab, GameCanvas.instance, 8886));
		} else {
			commands.addElement(new MenuCommand(Texts.exitTab, this, CMD_LEAVE));
			commands.addElement(new MenuCommand(Texts.settings, this, CMD_SETTINGS));
		}
		itemRowHeight = 20;
		showMenu(commands);
	}

	/**
	 * The HUD menu's commands. Each sends the request whose reply opens its screen, or opens the
	 * screen itself where there is no request.
	 */
	public void onCommand(int id) {
		PacketSender sender = PacketSender.getInstance();
		switch (id) {
		case CMD_MENU:
			if (menuOpen) {
				closeMenu();
			} else {
				openHudMenu();
			}
			break;
		case CMD_WORLD:
			sender.requestWorldMap();
			break;
		case CMD_INVENTORY:
			sender.requestItems(0);
			break;
		case CMD_SHOP:
			ShopScreen.openShop();
			break;
		case CMD_PROFILE:
			sender.requestProfile();
			break;
		case CMD_FRIENDS:
			sender.sendListCombat();
			break;
		case CMD_MESSAGES:
			sender.sendListMsgItems();
			break;
		case CMD_ACHIEVEMENT:
			sender.sendRequestAchievement();
			break;
		case CMD_CLAN:
			sender.requestClan();
			break;
		case CMD_QUESTS:
			sender.sendClanQuestList();
			break;
		case CMD_CHALLENGE:
			sender.sendListClanCombat();
			break;
		case CMD_CHAT:
			InputDialog.getInstance().open(this, "", 0);
			break;
		case CMD_SETTINGS:
			OptionsMenu.getInstance().openMenu();
			break;
		case CMD_LEAVE:
			sender.sendLeaveMap(World.mapId);
			break;
		case CMD_REGISTER:
			GameCanvas.popupScreen = new NameEntryScreen();
			break;
		case CMD_PURCHASE:
			sender.sendRequestPurchase();
			break;
		}
	}

	/**
	 * World chat typed in the input dialog.
	 */
	public void onChat(String text) {
		if (text != null && text.length() > 0) {
			PacketSender.getInstance().sendChat(text);
		}
	}

	/**
	 * Grows the open menu toward its full height.
	 */
	public void tickMenu() {
		if (!menuOpen) {
			menuHeight = 0;
			return;
		}
		int full = menuRowsTop() - Layer.headerHeight + menuItems.size() * itemRowHeight + 4;
		int room = GameCanvas.screenHeight - Layer.headerHeight - Layer.buttonHeight;
		if (full > room) {
			full = room;
		}
		menuHeight += (full - menuHeight) / 2 + 1;
		if (menuHeight > full) {
			menuHeight = full;
		}
	}

	private static int menuRowsTop() {
		int top = Layer.headerHeight + 2;
		if (messages != null) {
			top += messages.length * Fonts.regular.getHeight() + 4;
		}
		return top;
	}

	/**
	 * Menu input: up and down pick a row, fire or a tap runs it, the right soft key or a tap
	 * outside closes the menu.
	 */
	public void updateMenuScroll() {
		int count = menuItems.size();
		if (GameCanvas.keyPressedNow[2]) {
			GameCanvas.keyPressedNow[2] = false;
			menuIndex = menuIndex <= 0 ? count - 1 : menuIndex - 1;
		}
		if (GameCanvas.keyPressedNow[8]) {
			GameCanvas.keyPressedNow[8] = false;
			menuIndex = menuIndex >= count - 1 ? 0 : menuIndex + 1;
		}
		if (GameCanvas.keyPressedNow[5]) {
			GameCanvas.keyPressedNow[5] = false;
			runMenuItem(menuIndex);
			return;
		}
		if (GameCanvas.keyPressedNow[13]) {
			GameCanvas.keyPressedNow[13] = false;
			closeMenu();
			return;
		}
		if (GameCanvas.pointerReleasedNow[0]) {
			GameCanvas.pointerReleasedNow[0] = false;
			int y = GameCanvas.pointerY[0];
			int top = menuRowsTop() + menuScroll();
			if (y > Layer.headerHeight && y < Layer.headerHeight + menuHeight) {
				int row = (y - top) / itemRowHeight;
				if (y >= top && row >= 0 && row < count) {
					runMenuItem(row);
				}
			} else if (y > Layer.headerHeight) {
				closeMenu();
			}
		}
	}

	/** Rows scroll up so the picked row stays in the panel. */
	private int menuScroll() {
		int bottom = menuRowsTop() + (menuIndex + 1) * itemRowHeight;
		int limit = Layer.headerHeight + menuHeight;
		return bottom > limit ? limit - bottom : 0;
	}

	private void runMenuItem(int index) {
		if (index < 0 || index >= menuItems.size()) {
			return;
		}
		MenuCommand command = (MenuCommand) menuItems.elementAt(index);
		if (command.state == 2) {
			return;
		}
		menuIndex = index;
		closeMenu();
		command.activate();
	}

	/**
	 * The pop-down menu: prompt lines, then one row per command, the picked one highlighted.
	 */
	public void paintMenu(ScaledGraphics g) {
		if (!menuOpen) {
			return;
		}
		int top = Layer.headerHeight;
		int width = GameCanvas.screenWidth;
		g.setColor(0xFF1C2A1C);
		g.fillRect(0, top, width, menuHeight);
		g.setColor(0xFF9CB48C);
		g.fillRect(0, top + menuHeight - 1, width, 1);
		g.setClip(0, top, width, menuHeight);
		int y = top + 2;
		if (messages != null) {
			for (int i = 0; i < messages.length; i++) {
				Fonts.regular.drawString(g, messages[i], width / 2, y, 2);
				y += Fonts.regular.getHeight();
			}
		}
		y = menuRowsTop() + menuScroll();
		for (int i = 0; i < menuItems.size(); i++) {
			MenuCommand command = (MenuCommand) menuItems.elementAt(i);
			if (i == menuIndex) {
				g.setColor(0xFF4E6B3A);
				g.fillRect(4, y, width - 8, itemRowHeight - 2);
			}
			String[] lines = Fonts.regular.wrap(command.label.replace('\n', ' '), width - 12);
			int textTop = y + (itemRowHeight - lines.length * Fonts.regular.getHeight()) / 2;
			for (int l = 0; l < lines.length; l++) {
				Fonts.regular.drawString(g, lines[l], width / 2, textTop + l * Fonts.regular.getHeight(), 2);
			}
			y += itemRowHeight;
		}
		GameCanvas.centerCamera(g);
	}

	/**
	 * Header: the player's name and level, gold on the right; in a battle the player's hp bar.
	 * Also the loot popup.
	 */
	public void paintHud(ScaledGraphics g) {
		Hero player = Hero.getPlayer();
		int width = GameCanvas.screenWidth;
		g.setColor(hudPressIndex == 0 ? 0xFF4E6B3A : 0xFF1C2A1C);
		g.fillRect(0, 0, width, Layer.headerHeight);
		g.setColor(0xFF9CB48C);
		g.fillRect(0, Layer.headerHeight - 1, width, 1);
		int textY = (Layer.headerHeight - Fonts.regular.getHeight()) / 2;
		String title = player.name;
		if (World.mode == 0) {
			title = title + " " + Fonts.suffixLevel + player.level;
		}
		Fonts.regular.drawString(g, title, 4, textY, 0);
		if (World.mode == 0) {
			Fonts.regular.drawString(g, player.gold + Fonts.suffixGold, width - 4, textY, 1);
		} else if (player.maxHp > 0) {
			int barWidth = width / 3;
			int x = width - barWidth - 4;
			g.setColor(0xFF000000);
			g.fillRect(x, Layer.headerHeight / 2 - 3, barWidth, 6);
			g.setColor(0xFF1EFF00);
			g.fillRect(x + 1, Layer.headerHeight / 2 - 2, (barWidth - 2) * player.displayHp / player.maxHp, 4);
		}
		if (eventDuration > 0 && eventFrame < eventDuration) {
			String text = Texts.youReceived + (eventTimer + 1);
			int w = Fonts.regular.stringWidth(text) + 10;
			int y = GameCanvas.screenHeight / 3;
			g.setColor(0xFF1C2A1C);
			g.fillRect((width - w) / 2, y, w, Fonts.regular.getHeight() + 6);
			Fonts.regular.drawString(g, text, width / 2, y + 3, 2);
		}
	}

	// ---- per frame ----

	/**
	 * Input of the topmost screen: arrows walk (left/right) and change lane (up/down), fire
	 * shoots in a battle, 0 throws a grenade, a tap on the header opens the menu and a tap on
	 * the field walks there.
	 */
	public void update() {
		if (menuOpen) {
			updateMenuScroll();
			super.update();
			return;
		}
		Hero player = Hero.getPlayer();
		if (GameCanvas.pointerActive[0] && GameCanvas.isPointerOver(0, 0, GameCanvas.screenWidth, Layer.headerHeight)) {
			GameCanvas.pointerActive[0] = false;
			headerPressed = true;
			hudPressIndex = 0;
		}
		if (headerPressed && GameCanvas.pointerReleasedNow[0]) {
			GameCanvas.pointerReleasedNow[0] = false;
			headerPressed = false;
			hudPressIndex = -1;
			openHudMenu();
			super.update();
			return;
		}
		if (player.state != 3 && player.state != 9 && World.state != World.STATE_SCROLL) {
			int lane = player.getLane();
			if (GameCanvas.keyDownState[4]) {
				player.destination = null;
				player.x -= 5;
				player.facing = -1;
				player.state = 2;
			} else if (GameCanvas.keyDownState[6]) {
				player.destination = null;
				player.x += 5;
				player.facing = 1;
				player.state = 2;
			}
			if (player.x < 10) {
				player.x = 10;
			} else if (player.x > World.mapWidth - 10) {
				player.x = World.mapWidth - 10;
			}
			if (GameCanvas.keyPressedNow[2]) {
				GameCanvas.keyPressedNow[2] = false;
				if (lane > 0) {
					player.y = World.laneY(lane - 1);
				}
			} else if (GameCanvas.keyPressedNow[8]) {
				GameCanvas.keyPressedNow[8] = false;
				if (lane < World.LANE_COUNT - 1) {
					player.y = World.laneY(lane + 1);
				}
			}
			if (World.mode != 0) {
				if (GameCanvas.keyPressedNow[5]) {
					GameCanvas.keyPressedNow[5] = false;
					fire();
				}
				if (GameCanvas.keyPressedNow[0]) {
					GameCanvas.keyPressedNow[0] = false;
					throwGrenade();
				}
			}
			if (GameCanvas.pointerReleasedNow[0] && GameCanvas.pointerY[0] > Layer.headerHeight
					&& GameCanvas.pointerY[0] < GameCanvas.screenHeight - Layer.buttonHeight) {
				GameCanvas.pointerReleasedNow[0] = false;
				tapField(GameCanvas.pointerX[0] + cameraX, GameCanvas.pointerY[0] + cameraY);
			}
		}
		super.update();
	}

	/**
	 * A tap on a mob shoots it (in a battle); anywhere else the player walks there.
	 */
	private void tapField(int x, int y) {
		Hero player = Hero.getPlayer();
		if (World.mode != 0) {
			for (int i = 0; i < monsters.size(); i++) {
				Actor mob = (Actor) monsters.elementAt(i);
				if (Geometry.absDiff(mob.x, x) < 20 && y < mob.y + 5 && y > mob.y - mob.height - 5) {
					target = mob;
					player.facing = (byte) (mob.x < player.x ? -1 : 1);
					fire();
					return;
				}
			}
		}
		int lane = (y - World.floorY) / World.floorOffset;
		if (y < World.floorY) {
			lane = 0;
		} else if (lane >= World.LANE_COUNT) {
			lane = World.LANE_COUNT - 1;
		}
		player.destination = new Waypoint(x, World.laneY(lane), (byte) 0);
	}

	private void fire() {
		if (shotCooldown > 0) {
			return;
		}
		shotCooldown = 4;
		Hero player = Hero.getPlayer();
		player.attackType = 0;
		new AutoWeapon(player.x + 12 * player.facing, player.y - player.height / 2, player, player.facing, (short) 150, true, 0);
		Effect.spawn(2, player.x + 14 * player.facing, player.y - player.height / 2, 1, 1);
	}

	private void throwGrenade() {
		Hero player = Hero.getPlayer();
		// Without a picked target (keypad play) the grenade flies at the nearest one ahead in the lane.
		Target aim = target instanceof Target && ((Target) target).state != 9 ? (Target) target : Weapon.findNearestTarget(player, 150);
		int distance = aim == null ? 120 : Geometry.absDiff(aim.x, player.x);
		if (aim != null) {
			player.facing = (byte) (aim.x < player.x ? -1 : 1);
		}
		Grenade grenade = new Grenade(player.x, player.y - 30, player.facing, distance, player, aim, 0, (byte) 0);
		laneObjects[laneOf(player)].addElement(grenade);
	}

	private static int laneOf(GameObject o) {
		int lane = o.getLane();
		if (lane < 0) {
			return 0;
		}
		return lane >= layerCount ? layerCount - 1 : lane;
	}

	/**
	 * Every frame: runs every object, the shots, the effects, the weather and the camera, then
	 * sorts the objects into their lanes for drawing.
	 */
	public void tick() {
		synchronized (lock) {
			if (shotCooldown > 0) {
				shotCooldown--;
			}
			Hero player = Hero.getPlayer();

			for (int i = monsters.size() - 1; i >= 0; i--) {
				if (i >= monsters.size()) {
					continue;
				}
				Actor mob = (Actor) monsters.elementAt(i);
				mob.think();
				mob.tickTimers();
				mob.update();
			}
			player.think();
			player.update();
			for (int i = heroes.size() - 1; i >= 0; i--) {
				Hero hero = (Hero) heroes.elementAt(i);
				hero.think();
				hero.update();
			}
			for (int i = 0; i < buildings.size(); i++) {
				((MonsterSprite) buildings.elementAt(i)).update();
			}
			for (int lane = 0; lane < layerCount; lane++) {
				EntryList shots = laneObjects[lane];
				for (int i = shots.size() - 1; i >= 0; i--) {
					Weapon shot = (Weapon) shots.elementAt(i);
					shot.update();
					if (shot.done) {
						shots.removeElementAt(i);
					}
				}
			}
			tickScenes(effects);
			tickScenes(effectsFront);
			if (battleBanner != null) {
				battleBanner.update();
			}
			if (eventFrame < eventDuration) {
				eventFrame++;
			}

			if (target instanceof Target && (((Target) target).state == 9 || !monsters.contains(target) && !heroes.contains(target))) {
				target = null;
				Hero.aggro = false;
			}
			if (Hero.aggro && target != null && target.x != player.x) {
				player.facing = (byte) (target.x < player.x ? -1 : 1);
			}

			if (!cameraMoved) {
				targetX = player.x - GameCanvas.screenWidth / 2;
				if (targetX > World.mapWidth - GameCanvas.screenWidth) {
					targetX = World.mapWidth - GameCanvas.screenWidth;
				}
				if (targetX < 0) {
					targetX = 0;
				}
				targetY = player.y - GameCanvas.screenHeight * 2 / 3;
			}
			if (World.state == World.STATE_SCROLL && Geometry.absDiff(cameraX, targetX) < 8) {
				World.state = World.STATE_PLAY;
			}
			updateCamera();

			for (int i = 0; i < layerCount; i++) {
				renderLayers[i].removeAllElements();
			}
			for (int i = 0; i < buildings.size(); i++) {
				addToLayer((GameObject) buildings.elementAt(i));
			}
			for (int i = 0; i < monsters.size(); i++) {
				addToLayer((GameObject) monsters.elementAt(i));
			}
			for (int i = 0; i < heroes.size(); i++) {
				addToLayer((GameObject) heroes.elementAt(i));
			}
			addToLayer(player);
			tickMenu();
		}
	}

	private static void tickScenes(EntryList scenes) {
		for (int i = scenes.size() - 1; i >= 0; i--) {
			if (i >= scenes.size()) {
				continue;
			}
			Scene scene = (Scene) scenes.elementAt(i);
			scene.update();
			scene.advance();
			if (scene.removed) {
				scenes.removeElement(scene);
			}
		}
	}

	/**
	 * Files the object under its lane, keeping each lane sorted by y so nearer objects are drawn
	 * last.
	 */
	private static void addToLayer(GameObject o) {
		EntryList layer = renderLayers[laneOf(o)];
		int at = layer.size();
		while (at > 0 && ((GameObject) layer.elementAt(at - 1)).y > o.y) {
			at--;
		}
		layer.insertElementAt(o, at);
	}

	/**
	 * Ground, then lane by lane the objects and their shots, the effects, the front of the map,
	 * the weather and the HUD.
	 */
	public void renderScene(ScaledGraphics g) {
		synchronized (lock) {
			World.drawBackground(g);
			for (int i = 0; i <= World.LANE_COUNT; i++) {
				World.drawLayer(g, i);
			}
			GameCanvas.centerCamera(g);
			g.translate(-cameraX, -cameraY);
			for (int i = 0; i < effects.size(); i++) {
				((Scene) effects.elementAt(i)).paint(g);
			}
			for (int lane = 0; lane < layerCount; lane++) {
				for (int i = 0; i < renderLayers[lane].size(); i++) {
					((GameObject) renderLayers[lane].elementAt(i)).paint(g);
				}
				for (int i = 0; i < laneObjects[lane].size(); i++) {
					((Weapon) laneObjects[lane].elementAt(i)).render(g);
				}
			}
			for (int i = 0; i < effectsFront.size(); i++) {
				((Scene) effectsFront.elementAt(i)).paint(g);
			}
			World.drawLayer(g, World.LANE_COUNT + 1);
			World.drawForeground(g);
			if (battleBanner != null) {
				battleBanner.paint(g);
			}
			GameCanvas.centerCamera(g);
			paintHud(g);
			if (menuHeight > 5) {
				paintMenu(g);
			}
		}
		render(g);
	}
}
