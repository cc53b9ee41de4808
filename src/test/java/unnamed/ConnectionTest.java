package unnamed;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

import main.GameCanvas;

/**
 * Job 2: the connection lost in game -> full reset to the login menu with "Mất kết nối"; then,
 * with the server down, Connect -> "Không thể kết nối." and the start menu with Connect again.
 */
public class ConnectionTest {
	@Test
	public void lostInGameResetsAndServerDownCannotConnect() throws Exception {
		LoginSteps.newPlayer("Lan");
		Client.server.stop();
		Client.waitFor("the login menu", () -> GameCanvas.currentScreen == LoginMenu.getInstance());
		Client.waitFor("the start menu", () -> Menu.has(Texts.connect));
		Client.waitFor("the lost toast", () -> toast("Mất kết nối"));
		assertFalse(NetworkFactory.getInstance().isConnected());
		assertFalse(ImageCache.ready);

		Menu.pick(Texts.connect);
		Client.waitFor("the cannot-connect toast", () -> toast("Không thể kết nối."));
		Client.waitFor("the start menu", () -> Menu.has(Texts.connect));
		assertFalse(NetworkFactory.getInstance().isConnected());
	}

	/** Whether the toast on screen reads this text. */
	static boolean toast(String text) {
		String[] lines = GameCanvas.toastLines;
		return lines != null && String.join(" ", lines).equals(text);
	}
}
