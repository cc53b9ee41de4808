package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import server.GameServer;

/**
 * Job 5: with two servers listed, the header's server panel opens the chooser; picking the other
 * server switches to it and reconnects there.
 */
public class ServerChoiceTest {
	@Test
	public void chooserSwitchesAndReconnects() throws Exception {
		GameServer second = new GameServer(0);
		second.start();
		LoginMenu.serverHosts = new String[] {LoginMenu.serverHosts[0], LoginMenu.serverHosts[0]};
		LoginMenu.serverPorts = new int[] {0, second.getPort()};
		Client.start();
		Client.waitFor("the server menu", () -> Menu.has(Texts.newGame));

		Client.key(Client.UP);
		Client.key(Client.LEFT_SOFT);
		Client.waitFor("the chooser", () -> DialogPanel.getInstance().title == Texts.askServer);
		Menu.pick("Server 2");
		Client.waitFor("the server menu again", () -> Menu.has(Texts.newGame));
		assertEquals(1, LoginMenu.getServerIndex(LoginMenu.getInstance()));

		// the game now talks to the second server only: it plays on when the first goes down
		Client.server.stop();
		Menu.pick(Texts.newGame);
		Client.waitFor("the name form", LoginSteps::nameForm);
	}
}
