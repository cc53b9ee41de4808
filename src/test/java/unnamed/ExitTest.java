package unnamed;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

import main.GameCanvas;

/**
 * Job 22: Exit in the home world's menu sends exit; the server closes the connection and the
 * game is back on the login menu, offering Connect.
 */
public class ExitTest {
	@Test
	public void exitSendsExitAndTheConnectionCloses() throws Exception {
		LoginSteps.newPlayer("Tam");
		Client.key(Client.LEFT_SOFT);
		Client.waitFor("the HUD menu", () -> WorldScreen.menuOpen);
		Client.key(Client.UP);
		Client.key(Client.FIRE);
		Client.waitFor("the login menu", () -> GameCanvas.currentScreen == LoginMenu.getInstance());
		Client.waitFor("the start menu", () -> Menu.has(Texts.connect));
		assertFalse(NetworkFactory.getInstance().isConnected());
	}
}
