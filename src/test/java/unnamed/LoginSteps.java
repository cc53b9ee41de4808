package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import main.GameCanvas;

/** Steps of the login, map and room jobs, sent as keys like a user does, and readers of what shows. */
final class LoginSteps {
	/** Types the text into the focused field, a key per character. */
	static void type(String text) throws InterruptedException {
		for (int i = 0; i < text.length(); i++) {
			Client.key(text.charAt(i));
		}
	}

	/** Starts the game, plays new with this name (letters and digits) and waits for the home world. */
	static void newPlayer(String name) throws Exception {
		Client.start();
		newGame(name);
	}

	/** New game on the server menu, the character named, until the home world shows. */
	static void newGame(String name) throws Exception {
		Menu.pick(Texts.newGame);
		Client.waitFor("the name form", LoginSteps::nameForm);
		type(name);
		Menu.pick(Texts.ok);
		home();
	}

	/** The name form shows, its field ready for keys: the panel's title comes before the field. */
	static boolean nameForm() {
		return DialogPanel.getInstance().title == Texts.welcomeNewPlayer && (Boolean) get(LoginMenu.getInstance(), "nameFormVisible");
	}

	static void home() throws InterruptedException {
		Client.waitFor("the home world", () -> GameCanvas.currentScreen == WorldScreen.getInstance() && World.mapId == 0
				&& World.mode == 0 && GameCanvas.overlayScreen == null);
	}

	/** Joins the stand-in's clan from the HUD's clan menu and closes the clan panel. */
	static void joinClan() throws Exception {
		hud(Texts.clanTab);
		Menu.pick("Join Stand-in clan");
		Client.waitFor("the clan panel", () -> GameCanvas.dialogScreen instanceof ChatPanel);
		Client.key(Client.RIGHT_SOFT);
		Client.waitFor("the panel closed", () -> GameCanvas.dialogScreen == null);
	}

	/** Opens the world map, invites the clan's Scout from its clan list (fire) and goes back to the map. */
	static MapScreen party() throws Exception {
		hud(Texts.changeArea);
		Client.waitFor("the world map", () -> GameCanvas.currentScreen instanceof MapScreen && Menu.has(Texts.clanList));
		Client.key(Client.LEFT_SOFT);
		Client.waitFor("the clan list", () -> GameCanvas.currentScreen instanceof BuddyListScreen && Menu.has(Texts.invite));
		Client.key(Client.FIRE);
		Client.key(Client.RIGHT_SOFT);
		Client.waitFor("the world map", () -> GameCanvas.currentScreen instanceof MapScreen && Menu.has(Texts.clanList));
		return MapScreen.getInstance();
	}

	/** Whether a toast with the text is queued or showing. */
	static boolean toast(String text) {
		for (int i = 0; i < GameCanvas.toastQueue.size(); i++) {
			if (((ToastMessage) GameCanvas.toastQueue.elementAt(i)).text.equals(text)) {
				return true;
			}
		}
		String[] lines = GameCanvas.toastLines;
		return lines != null && String.join(" ", lines).equals(text);
	}

	/** The label of the command panel's entry that starts with the prefix (Continue ends with the account). */
	static String entry(String prefix) {
		EntryList items = DialogPanel.getInstance().items;
		for (int i = 0; items != null && i < items.size(); i++) {
			if (items.elementAt(i) instanceof MenuCommand && ((MenuCommand) items.elementAt(i)).label.startsWith(prefix)) {
				return ((MenuCommand) items.elementAt(i)).label;
			}
		}
		return null;
	}

	/** Exit in the HUD menu: the server closes the connection, the game resets to the login menu; Connect. */
	static void exitToLogin() throws Exception {
		hud(Texts.exitTab);
		Client.waitFor("the login menu with Connect", () -> GameCanvas.currentScreen == LoginMenu.getInstance()
				&& Menu.has(Texts.connect));
		Menu.pick(Texts.connect);
		Client.waitFor("the server menu", () -> Menu.has(Texts.newGame));
	}

	/** The saved account record "avlogin": typed user, typed password, quick user, quick password. */
	static String[] savedAccount() throws Exception {
		byte[] data = RecordStorage.readRecord("avlogin");
		if (data == null) {
			return null;
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		return new String[] {in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF()};
	}

	/** Opens the HUD menu of the map screen with the left soft key and runs the row with the label. */
	static void hud(String label) throws Exception {
		Client.waitFor("the menu closed", () -> !WorldScreen.menuOpen);
		Client.key(Client.LEFT_SOFT);
		Client.waitFor("the HUD menu", () -> WorldScreen.menuOpen);
		pickRow(label);
	}

	/** Moves the open HUD menu's highlight onto the row with the label and fires it. */
	static void pickRow(String label) throws Exception {
		Client.waitFor(label, () -> hasRow(label));
		while (field("menuIndex").getInt(null) != row(label)) {
			Client.key(Client.DOWN);
		}
		Client.key(Client.FIRE);
	}

	static boolean hasRow(String label) {
		return WorldScreen.menuOpen && row(label) >= 0;
	}

	private static int row(String label) {
		try {
			EntryList items = (EntryList) field("menuItems").get(null);
			for (int i = 0; i < items.size(); i++) {
				if (label.equals(((MenuCommand) items.elementAt(i)).label)) {
					return i;
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		return -1;
	}

	/** A private field of a screen (an instance, or a class for a static field). */
	static Object get(Object owner, String name) {
		try {
			Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner instanceof Class ? null : owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(String name) throws ReflectiveOperationException {
		Field f = WorldScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
