package unnamed;

/**
 * Step between a successful login and the game: the login menu waits, showing the loading text,
 * until the server's map message enters the world.
 */
public final class GameLoader {
	public static void prepare() {
		LoginMenu.getInstance().wait = true;
		DialogPanel.getInstance().open(new EntryList(), Texts.loading, true);
	}
}
